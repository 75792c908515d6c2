/*
 * Binds chat messages to rows of a RecyclerView. Each row may show a date header, then shows
 * either the sent or the received layout with text, a Glide-loaded image, or an audio clip. Audio
 * plays from a file in the public Documents folder; if the file is absent, a click downloads it
 * with DownloadManager and a receiver rebinds the list when that download finishes. All rows share
 * one "previous" player, one button and one seek-bar runnable, so starting one clip pauses the
 * other. Every player created is kept in a list so detaching can release them. Binding a received
 * broadcast also writes this user's seen time to Firebase.
 */
package com.brinorix.games2.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.activity.ChatActivity;
import com.brinorix.games2.model.ChatModel;
import com.brinorix.games2.utils.AppConstant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyView> {
    Context context;
    /**
     * Root reference of the Firebase database at the URL from AppConstant; READ_BROADCAST builds
     * its paths from it.
     */
    DatabaseReference ROOT;

    /**
     * Held by reference, not copied, so the caller's later changes appear after a notify call.
     */
    private List<ChatModel> MODEL;
    /**
     * Posts seek-bar updates onto the UI thread, where the bar and text views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The player whose button was last clicked. A click on another row pauses it first. It is set
     * to null on completion and on detach, so a later click does not pause a finished or released
     * player.
     */
    private MediaPlayer prevMediaPlayer = null;
    /**
     * Button paired with prevMediaPlayer; its icon is set back to play when that player is paused
     * from another row.
     */
    private ImageView prevBtnChatAudio = null;
    /**
     * The most recently started polling runnable. stopSeekBarUpdate removes and clears only this
     * one.
     */
    private Runnable updateSeekbarRunnable;
    /**
     * Every player created by the two audio handlers is added here, so onDetachedFromRecyclerView
     * can release them all.
     */
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    public ChatAdapter(List<ChatModel> horizontalList, Context context) {
        MODEL = horizontalList;
        this.context = context;
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        // Order of steps: date header first, then the sent or received layout, then the seen tick
        // for messages whose unread flag is cleared.
        ChatModel message = MODEL.get(position);

        // Set date visibility
        if (isDifferentDay(position)) {
            holder.CARD_PAGE_DATE.setVisibility(View.VISIBLE);
            // The header is shown in "dd-MMM-yyyy" form, while isDifferentDay compares
            // "dd-MM-yyyy" strings only to detect a day change.
            holder.TXT_PAGE_DATE.setText(AppConstant.formatDate(message.getTime(), "dd-MMM-yyyy"));
        } else {
            holder.CARD_PAGE_DATE.setVisibility(View.GONE);
        }

        // Set up message view based on sender
        if (message.isSentByMe()) {
            setUpSentMessage(holder, position);
        } else {
            setUpReceivedMessage(holder, position);
        }

        // Set message seen status
        if (!message.isUnRead()) {
            holder.IMG_CHAT_SEEN.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_double_tick));
            holder.IMG_CHAT_SEEN.setColorFilter(ContextCompat.getColor(context, R.color.GREEN), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows a header whenever two neighbouring messages fall on different calendar days. For
     * example, messages at 23:50 and 00:10 the next day give different "dd-MM-yyyy" strings, so
     * the second one gets a header. If MODEL were not in time order, headers would repeat for the
     * same day.
     */
    private boolean isDifferentDay(int position) {
        if (position == 0) {
            return true; // Always show date for the first message
        }
        String prevDate = AppConstant.formatDate(MODEL.get(position - 1).getTime(), "dd-MM-yyyy");
        String currentDate = AppConstant.formatDate(MODEL.get(position).getTime(), "dd-MM-yyyy");
        return !prevDate.equals(currentDate); // Compare previous and current dates
    }

    /**
     * Hides the received layout and every optional card first, then the switch reveals only the
     * card for this message type. getMsg() must not be null, because isEmpty is called on it.
     */
    private void setUpSentMessage(MyView holder, int position) {
        holder.LAYOUT_SENT_CHAT.setVisibility(View.VISIBLE);
        holder.LAYOUT_RECEIVED_CHAT.setVisibility(View.GONE);

        holder.CARD_SENT_IMAGE.setVisibility(View.GONE);
        holder.CARD_SENT_AUDIO.setVisibility(View.GONE);
        holder.PROGRESS_SENT_AUDIO.setVisibility(View.GONE);

        if (MODEL.get(position).getMsg().isEmpty()) {
            holder.TXT_SENT_IMG_NOTE.setVisibility(View.GONE);
        }
        // Formats the time in 12-hour form with the device locale; for example, 13:05 becomes
        // "01:05" plus the locale's PM marker.
        holder.TXT_SENT_TIME.setText(new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(new Date(MODEL.get(position).getTime())));
        holder.TXT_SENT_IMG_NOTE.setText(MODEL.get(position).getMsg());

        // Types other than "image" and "audio" match no case, so the row shows only the text note
        // and time.
        switch (MODEL.get(position).getType()) {
            case "image":
                loadImage(holder.PB_SENT, holder.IMG_SENT_IMAGE, position);
                holder.CARD_SENT_IMAGE.setVisibility(View.VISIBLE);
                break;
            case "audio":
                handleSentAudio(holder, position);
                break;
        }
    }

    /**
     * Mirrors setUpSentMessage for the received layout, and adds the broadcast read step.
     */
    private void setUpReceivedMessage(MyView holder, int position) {
        holder.LAYOUT_RECEIVED_CHAT.setVisibility(View.VISIBLE);
        holder.LAYOUT_SENT_CHAT.setVisibility(View.GONE);

        holder.CARD_RECEIVED_IMAGE.setVisibility(View.GONE);
        holder.CARD_RECEIVED_AUDIO.setVisibility(View.GONE);
        holder.PROGRESS_RECEIVED_AUDIO.setVisibility(View.GONE);

        // Uses an English locale rather than the device locale, so the am/pm marker here is always
        // in English.
        holder.TXT_RECEIVED_TIME.setText(new SimpleDateFormat("hh:mm aa", new Locale("EN")).format(new Date(MODEL.get(position).getTime())));
        holder.TXT_RECEIVED_IMG_NOTE.setText(MODEL.get(position).getMsg());

        if (MODEL.get(position).getMsg().isEmpty()) {
            holder.TXT_RECEIVED_IMG_NOTE.setVisibility(View.GONE);
        }

        // Runs on every bind of a broadcast row. READ_BROADCAST writes seenAt only while it is
        // still 0, so later binds keep the first seen time.
        if (MODEL.get(position).isBroadcast()) {
            READ_BROADCAST(position);
        }

        switch (MODEL.get(position).getType()) {
            case "image":
                loadImage(holder.PB_RECEIVED, holder.IMG_RECEIVED_IMAGE, position);
                holder.CARD_RECEIVED_IMAGE.setVisibility(View.VISIBLE);
                break;
            case "audio":
                handleReceivedAudio(holder, position);
                break;
        }
    }

    /**
     * For audio, the message text serves as the file name inside the storage folder, so the text
     * note is hidden.
     */
    private void handleSentAudio(MyView holder, int position) {
        holder.CARD_SENT_AUDIO.setVisibility(View.VISIBLE);
        holder.TXT_SENT_IMG_NOTE.setVisibility(View.GONE);

        // Audio is cached in the public Documents/BrinoRix folder. The same file is the
        // DownloadManager destination below, so a finished download makes file.exists() true on
        // the next bind.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BrinoRix");
        // The result of mkdirs is not checked; if the folder cannot be made, file.exists() stays
        // false and the download branch is offered.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // audioFileIn returns null for a name that resolves outside the folder. In that case the
        // audio card is shown but no click listener is set in this bind.
        File file = audioFileIn(storageDir, MODEL.get(position).getMsg());
        if (file == null) {
            return;
        }

        if (file.exists()) {
            try {
                // The player is created only on the first bind of this holder; later binds only
                // replace the click listener. This relies on getItemViewType, which keeps each
                // holder tied to one position and therefore one file.
                if (holder.AUDIO_PLAYER_SENT_CHAT == null) {
                    holder.BTN_SENT_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                    holder.AUDIO_PLAYER_SENT_CHAT = new MediaPlayer();
                    mediaPlayers.add(holder.AUDIO_PLAYER_SENT_CHAT);
                    holder.AUDIO_PLAYER_SENT_CHAT.setDataSource(file.getAbsolutePath());
                    // prepareAsync returns at once; the duration is only read later, in
                    // onPrepared.
                    holder.AUDIO_PLAYER_SENT_CHAT.prepareAsync();
                    holder.AUDIO_PLAYER_SENT_CHAT.setOnPreparedListener(mp -> {
                        // The maximum is in milliseconds, the same unit getCurrentPosition
                        // returns, so the polled progress fits the bar directly.
                        holder.SEEK_BAR_SENT.setMax(holder.AUDIO_PLAYER_SENT_CHAT.getDuration());
                        holder.TXT_SENT_MAX_AUDIO_DURATION.setText(AppConstant.DURATION_MM_SS(holder.AUDIO_PLAYER_SENT_CHAT.getDuration()));
                    });
                    // After completion, the player is reset to idle, given the same file and
                    // prepared again, so the next click plays from the start. Clearing
                    // prevMediaPlayer keeps a later click on another row from pausing this player.
                    holder.AUDIO_PLAYER_SENT_CHAT.setOnCompletionListener(mp -> {
                        prevMediaPlayer = null;
                        holder.AUDIO_PLAYER_SENT_CHAT.reset();
                        try {
                            holder.AUDIO_PLAYER_SENT_CHAT.setDataSource(file.getAbsolutePath());
                            holder.AUDIO_PLAYER_SENT_CHAT.prepareAsync();
                        } catch (IOException e) {
                            Log.e("ChatAdapter", "Error resetting MediaPlayer", e);
                        }
                        holder.BTN_SENT_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                    });
                }

                // Example: row A is playing and B is clicked. A is paused, its icon becomes play
                // and polling stops. prev then becomes B, and B is not playing, so it starts, its
                // bar is polled and its icon becomes pause. A second click on B skips the first
                // branch and pauses B.
                holder.BTN_SENT_AUDIO.setOnClickListener(v -> {
                    if (prevMediaPlayer != null && prevMediaPlayer != holder.AUDIO_PLAYER_SENT_CHAT) {
                        prevMediaPlayer.pause();
                        prevBtnChatAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                        stopSeekBarUpdate();
                    }

                    prevMediaPlayer = holder.AUDIO_PLAYER_SENT_CHAT;
                    prevBtnChatAudio = holder.BTN_SENT_AUDIO;

                    if (prevMediaPlayer.isPlaying()) {
                        prevMediaPlayer.pause();
                        stopSeekBarUpdate();
                        prevBtnChatAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                    } else {
                        prevMediaPlayer.start();
                        startSeekBarUpdate(holder, prevMediaPlayer, holder.SEEK_BAR_SENT, position);
                        prevBtnChatAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_pause));
                    }
                });
            } catch (Exception e) {
                Log.e("ChatAdapter", "Error setting up MediaPlayer", e);
            }
        } else {
            // The file is missing, so the button shows a download icon and the click enqueues a
            // download into the same file path that is checked above.
            holder.BTN_SENT_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_download));
            holder.BTN_SENT_AUDIO.setOnClickListener(v -> {
                holder.BTN_SENT_AUDIO.setVisibility(View.GONE);
                holder.PROGRESS_SENT_AUDIO.setVisibility(View.VISIBLE);
                DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The model is read by the holder's position at click time, not by the bound
                // position. The download URL comes from getImg_url even for audio.
                Uri uri = Uri.parse(MODEL.get(holder.getAdapterPosition()).getImg_url());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(MODEL.get(holder.getAdapterPosition()).getMsg());
                request.setDestinationUri(Uri.fromFile(file));
                long downloadID = downloadmanager.enqueue(request);

                // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so the id filters for
                // the one enqueued by this click.
                BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (downloadID == id) {
                            holder.BTN_SENT_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                            holder.BTN_SENT_AUDIO.setVisibility(View.VISIBLE);
                            holder.PROGRESS_SENT_AUDIO.setVisibility(View.GONE);
                            // Inside onReceive, "context" names the parameter, so the adapter's
                            // field is used to unregister on the same context that registered the
                            // receiver. notifyDataSetChanged then rebinds, and file.exists() now
                            // takes the player branch.
                            ChatAdapter.this.context.unregisterReceiver(this);
                            notifyDataSetChanged();
                        }
                    }
                };
                // A new receiver is registered on every click, each paired with its own enqueued
                // download.
                context.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            });
        }
    }

    /**
     * Matches handleSentAudio step for step, using the received-side views and
     * AUDIO_PLAYER_RECEIVED_CHAT. Both sides share prevMediaPlayer, so a sent clip and a received
     * clip also pause each other.
     */
    private void handleReceivedAudio(MyView holder, int position) {
        holder.CARD_RECEIVED_AUDIO.setVisibility(View.VISIBLE);
        holder.TXT_RECEIVED_IMG_NOTE.setVisibility(View.GONE);

        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BrinoRix");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File file = audioFileIn(storageDir, MODEL.get(position).getMsg());
        if (file == null) {
            return;
        }

        if (file.exists()) {
            try {
                if (holder.AUDIO_PLAYER_RECEIVED_CHAT == null) {
                    holder.BTN_RECEIVED_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                    holder.AUDIO_PLAYER_RECEIVED_CHAT = new MediaPlayer();
                    mediaPlayers.add(holder.AUDIO_PLAYER_RECEIVED_CHAT);
                    holder.AUDIO_PLAYER_RECEIVED_CHAT.setDataSource(file.getAbsolutePath());
                    holder.AUDIO_PLAYER_RECEIVED_CHAT.prepareAsync();
                    holder.AUDIO_PLAYER_RECEIVED_CHAT.setOnPreparedListener(mp -> {
                        holder.SEEK_BAR_RECEIVED.setMax(holder.AUDIO_PLAYER_RECEIVED_CHAT.getDuration());
                        holder.TXT_RECEIVED_MAX_AUDIO_DURATION.setText(AppConstant.DURATION_MM_SS(holder.AUDIO_PLAYER_RECEIVED_CHAT.getDuration()));
                    });
                    holder.AUDIO_PLAYER_RECEIVED_CHAT.setOnCompletionListener(mp -> {
                        prevMediaPlayer = null;
                        holder.AUDIO_PLAYER_RECEIVED_CHAT.reset();
                        try {
                            holder.AUDIO_PLAYER_RECEIVED_CHAT.setDataSource(file.getAbsolutePath());
                            holder.AUDIO_PLAYER_RECEIVED_CHAT.prepareAsync();
                        } catch (IOException e) {
                            Log.e("ChatAdapter", "Error resetting MediaPlayer", e);
                        }
                        holder.BTN_RECEIVED_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                    });
                }

                holder.BTN_RECEIVED_AUDIO.setOnClickListener(v -> {
                    if (prevMediaPlayer != null && prevMediaPlayer != holder.AUDIO_PLAYER_RECEIVED_CHAT) {
                        prevMediaPlayer.pause();
                        prevBtnChatAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                        stopSeekBarUpdate();
                    }

                    prevMediaPlayer = holder.AUDIO_PLAYER_RECEIVED_CHAT;
                    prevBtnChatAudio = holder.BTN_RECEIVED_AUDIO;

                    if (prevMediaPlayer.isPlaying()) {
                        prevMediaPlayer.pause();
                        stopSeekBarUpdate();
                        prevBtnChatAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                    } else {
                        prevMediaPlayer.start();
                        startSeekBarUpdate(holder, prevMediaPlayer, holder.SEEK_BAR_RECEIVED, position);
                        prevBtnChatAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_pause));
                    }
                });
            } catch (Exception e) {
                Log.e("ChatAdapter", "Error setting up MediaPlayer", e);
            }
        } else {
            holder.BTN_RECEIVED_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_download));
            holder.BTN_RECEIVED_AUDIO.setOnClickListener(v -> {
                holder.BTN_RECEIVED_AUDIO.setVisibility(View.GONE);
                holder.PROGRESS_RECEIVED_AUDIO.setVisibility(View.VISIBLE);
                DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(MODEL.get(holder.getAdapterPosition()).getImg_url());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(MODEL.get(holder.getAdapterPosition()).getMsg());
                request.setDestinationUri(Uri.fromFile(file));
                long downloadID = downloadmanager.enqueue(request);

                BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (downloadID == id) {
                            holder.BTN_RECEIVED_AUDIO.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_play));
                            holder.BTN_RECEIVED_AUDIO.setVisibility(View.VISIBLE);
                            holder.PROGRESS_RECEIVED_AUDIO.setVisibility(View.GONE);
                            // Same as the sent side: the adapter's context, not the shadowing
                            // parameter, unregisters the receiver before the list is rebound.
                            ChatAdapter.this.context.unregisterReceiver(this);
                            notifyDataSetChanged();
                        }
                    }
                };
                context.registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            });
        }
    }

    /**
     * Canonical paths resolve ".." segments and links before the prefix check. For example, the
     * name "a.mp3" resolves to ".../BrinoRix/a.mp3", which passes, while "../x.mp3" resolves into
     * Documents itself and yields null. An IOException also yields null.
     */
    private File audioFileIn(File storageDir, String name) {
        try {
            String base = storageDir.getCanonicalPath();
            String target = new File(storageDir, name).getCanonicalPath();
            // The separator is appended so that a sibling folder sharing the prefix, such as
            // "BrinoRix2", does not pass the check.
            if (target.startsWith(base + File.separator)) {
                return new File(storageDir, name);
            }
        } catch (IOException e) {
            Log.e("ChatAdapter", "Error resolving audio file", e);
        }
        return null;
    }

    /**
     * Loads the message's image URL at its original size with center crop, caching it on disk. The
     * progress bar is hidden on both success and failure.
     */
    private void loadImage(ProgressBar progressBar, ImageView imgChatSentImage, int position) {
        Glide.with(context)
                .load(MODEL.get(position).getImg_url())
                .apply(new RequestOptions()
                        .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false;
                    }
                })
                .into(imgChatSentImage);
    }

    /**
     * The node path is CHAT/<g_id>/admin/<message time>/MEMBERS, so the message time acts as the
     * key. The member check runs inside the first callback, so it starts only after this user's
     * seenAt has been read and, if it was 0, written.
     */
    public void READ_BROADCAST(int position) {
        // Mark the broadcast as seen and clear its unread flag once every member has seen it
        ROOT.child("CHAT").child(MODEL.get(position).getG_id()).child("admin").child(MODEL.get(position).getTime() + "").child("MEMBERS").child(ChatActivity.UID).child("seenAt")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // The stored value's string form is parsed as a long, so seenAt must be
                        // stored as a whole number. A missing node writes nothing.
                        if (dataSnapshot.exists() && Long.valueOf(dataSnapshot.getValue().toString()) == 0) {
                            ROOT.child("CHAT").child(MODEL.get(position).getG_id()).child("admin").child(MODEL.get(position).getTime() + "").child("MEMBERS").child(ChatActivity.UID).child("seenAt").setValue(System.currentTimeMillis());
                            ROOT.child("CHAT").child(MODEL.get(position).getG_id()).child("admin").child(MODEL.get(position).getTime() + "").child("MEMBERS").child(ChatActivity.UID).child("seenAt").setValue(System.currentTimeMillis());
                        }


                        // Looks for members whose seenAt is still 0. An empty result means every
                        // member has seen the message, so unRead is set to false.
                        Query query = ROOT.child("CHAT").child(MODEL.get(position).getG_id()).child("admin").child(MODEL.get(position).getTime() + "").child("MEMBERS").orderByChild("seenAt").equalTo(0.0);
                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (!dataSnapshot.exists()) {
                                    ROOT.child("CHAT").child(MODEL.get(position).getG_id()).child("admin").child(MODEL.get(position).getTime() + "").child("unRead").setValue(false);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The runnable sets the bar to the current position, for example 4200 ms gives progress 4200,
     * and updates the matching time text. It then reposts itself every 300 ms while the player is
     * playing. When playback has stopped, it does one final update and is not posted again.
     */
    public void startSeekBarUpdate(final MyView holder, final MediaPlayer audioPlayer, final SeekBar seekBar, int position) {
        updateSeekbarRunnable = new Runnable() {
            @Override
            public void run() {
                if (audioPlayer != null) {
                    int currentPositionInMilli = audioPlayer.getCurrentPosition();

                    seekBar.setProgress(currentPositionInMilli);
                    // The sent or received text view is chosen by the message at the bound
                    // position.
                    if (MODEL.get(position).isSentByMe()) {
                        holder.TXT_SENT_CURRENT_AUDIO_DURATION.setText(AppConstant.DURATION_MM_SS(currentPositionInMilli));
                    } else {
                        holder.TXT_RECEIVED_CURRENT_AUDIO_DURATION.setText(AppConstant.DURATION_MM_SS(currentPositionInMilli));
                    }

                    if (audioPlayer.isPlaying()) {
                        mainHandler.postDelayed(this, 300);
                    }
                }
            }
        };
        mainHandler.post(updateSeekbarRunnable);
    }

    /**
     * Only the runnable stored in the field can be removed; nulling the field makes a second call
     * do nothing.
     */
    public void stopSeekBarUpdate() {
        if (updateSeekbarRunnable != null) {
            mainHandler.removeCallbacks(updateSeekbarRunnable);
            updateSeekbarRunnable = null;
        }
    }

    /**
     * Releases every player created by this adapter, and stops polling first so the runnable
     * does not query a released player.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopSeekBarUpdate();
        for (MediaPlayer player : mediaPlayers) {
            player.reset();
            player.release();
        }
        mediaPlayers.clear();
        // Cleared so a later click does not call pause on a released player.
        prevMediaPlayer = null;
    }


    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id follows the position rather than the message.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type. RecyclerView reuses holders only within one type,
        // so a holder and its MediaPlayer only ever bind the same position. The audio handlers'
        // create-once player setup depends on this.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.MODEL.size();
    }

    /**
     * Caches the row's view references once per holder. The two MediaPlayer fields are not views:
     * they stay null until an audio handler binds a row whose file exists.
     */
    public class MyView extends RecyclerView.ViewHolder {

        ImageView IMG_CHAT_SEEN;
        TextView TXT_PAGE_DATE;
        CardView CARD_PAGE_DATE;
        TextView TXT_SENT_IMG_NOTE, TXT_SENT_TIME;
        ConstraintLayout LAYOUT_SENT_CHAT;
        CardView CARD_SENT_IMAGE;
        ImageView IMG_SENT_IMAGE;
        ProgressBar PB_SENT;
        TextView TXT_RECEIVED_IMG_NOTE, TXT_RECEIVED_TIME;
        ConstraintLayout LAYOUT_RECEIVED_CHAT;
        CardView CARD_RECEIVED_IMAGE;
        ImageView IMG_RECEIVED_IMAGE;
        ProgressBar PB_RECEIVED;

        TextView TXT_SENT_MAX_AUDIO_DURATION, TXT_SENT_CURRENT_AUDIO_DURATION;
        CardView CARD_SENT_AUDIO;
        ImageView BTN_SENT_AUDIO;
        SeekBar SEEK_BAR_SENT;
        ProgressBar PROGRESS_SENT_AUDIO;
        MediaPlayer AUDIO_PLAYER_SENT_CHAT;

        TextView TXT_RECEIVED_MAX_AUDIO_DURATION, TXT_RECEIVED_CURRENT_AUDIO_DURATION;
        CardView CARD_RECEIVED_AUDIO;
        ImageView BTN_RECEIVED_AUDIO;
        SeekBar SEEK_BAR_RECEIVED;
        ProgressBar PROGRESS_RECEIVED_AUDIO;
        MediaPlayer AUDIO_PLAYER_RECEIVED_CHAT;

        /**
         * Each lookup needs the id to exist in chat_item; an id that is absent leaves its field
         * null.
         */
        public MyView(View view) {
            super(view);

            IMG_CHAT_SEEN = view.findViewById(R.id.IMG_CHAT_SEEN);
            TXT_PAGE_DATE = view.findViewById(R.id.TXT_PAGE_DATE);
            CARD_PAGE_DATE = view.findViewById(R.id.CARD_PAGE_DATE);
            TXT_SENT_IMG_NOTE = view.findViewById(R.id.TXT_SENT_IMG_NOTE);
            TXT_SENT_TIME = view.findViewById(R.id.TXT_SENT_TIME);
            LAYOUT_SENT_CHAT = view.findViewById(R.id.LAYOUT_SENT_CHAT);
            CARD_SENT_IMAGE = view.findViewById(R.id.CARD_SENT_IMAGE);
            IMG_SENT_IMAGE = view.findViewById(R.id.IMG_SENT_IMAGE);
            PB_SENT = view.findViewById(R.id.PB_SENT);
            TXT_RECEIVED_IMG_NOTE = view.findViewById(R.id.TXT_RECEIVED_IMG_NOTE);
            TXT_RECEIVED_TIME = view.findViewById(R.id.TXT_RECEIVED_TIME);
            LAYOUT_RECEIVED_CHAT = view.findViewById(R.id.LAYOUT_RECEIVED_CHAT);
            CARD_RECEIVED_IMAGE = view.findViewById(R.id.CARD_RECEIVED_IMAGE);
            IMG_RECEIVED_IMAGE = view.findViewById(R.id.IMG_RECEIVED_IMAGE);
            PB_RECEIVED = view.findViewById(R.id.PB_RECEIVED);

            TXT_SENT_MAX_AUDIO_DURATION = view.findViewById(R.id.TXT_SENT_MAX_AUDIO_DURATION);
            TXT_SENT_CURRENT_AUDIO_DURATION = view.findViewById(R.id.TXT_SENT_CURRENT_AUDIO_DURATION);
            CARD_SENT_AUDIO = view.findViewById(R.id.CARD_SENT_AUDIO);
            BTN_SENT_AUDIO = view.findViewById(R.id.BTN_SENT_AUDIO);
            SEEK_BAR_SENT = view.findViewById(R.id.SEEK_BAR_SENT);
            PROGRESS_SENT_AUDIO = view.findViewById(R.id.PROGRESS_SENT_AUDIO);
            TXT_RECEIVED_MAX_AUDIO_DURATION = view.findViewById(R.id.TXT_RECEIVED_MAX_AUDIO_DURATION);
            TXT_RECEIVED_CURRENT_AUDIO_DURATION = view.findViewById(R.id.TXT_RECEIVED_CURRENT_AUDIO_DURATION);
            CARD_RECEIVED_AUDIO = view.findViewById(R.id.CARD_RECEIVED_AUDIO);
            BTN_RECEIVED_AUDIO = view.findViewById(R.id.BTN_RECEIVED_AUDIO);
            SEEK_BAR_RECEIVED = view.findViewById(R.id.SEEK_BAR_RECEIVED);
            PROGRESS_RECEIVED_AUDIO = view.findViewById(R.id.PROGRESS_RECEIVED_AUDIO);
        }
    }
}
