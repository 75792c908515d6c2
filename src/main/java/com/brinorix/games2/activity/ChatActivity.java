/*
 * Runs a one-to-one support chat between the signed-in user and an admin, using Firebase Realtime
 * Database for messages and Firebase Storage for image and voice-note attachments. onCreate asks
 * for microphone access and calls init. init binds the views, reads the user key, wires the
 * handlers in onClick, loads the user's name before attaching the message listener, and separately
 * watches the admin's last-seen timestamp. Each outgoing text, image or audio message is added to
 * CHAT_LIST at once for display and then written under CHAT/<UID>/admin, keyed by its send time,
 * with a summary row in CHAT/CHAT_USERS and a notification to the admin. The Firebase listeners
 * registered here are detached again in onDestroy.
 */
package com.brinorix.games2.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.ChatAdapter;
import com.brinorix.games2.model.ChatModel;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.SendNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the view handles, Firebase references and recording state shared by the click handlers and
 * the database callbacks. Firebase listeners and Task callbacks are added here without an
 * executor, so they run on the main thread alongside the UI handlers.
 */
public class ChatActivity extends AppCompatActivity {
    private FirebaseStorage storage;
    private StorageReference storageReference;
    private DatabaseReference ROOT;
    /**
     * Static and public, so it keeps the last value read from preferences across instances. It is
     * the node key for this user's messages, profile, storage folders and summary row, and it is
     * also written as the summary's phone field.
     */
    public static String UID = "";
    private String NAME = "";
    private String ADMIN_PHONE_NUMBER = "";
    private EditText ET_CHAT;
    private ImageView BTN_BACK;
    private RecyclerView RECYCLE_CHAT;
    private List<ChatModel> CHAT_LIST;
    private ChatAdapter CHAT_ADAPTER;
    private TextView TXT_LAST_SEEN;
    private ImageView BTN_CALL_ADMIN;
    private ImageView BTN_PHOTO_PICKER;
    private CardView CARD_CHAT_FILE;
    private ImageView IMG_CHAT_IMAGE;
    private EditText ET_CHAT_IMAGE_TXT;
    private CardView BTN_CHAT_FILE_SEND;
    private Uri FILE_PATH;
    private Uri AUDIO_PATH;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Device time of the most recent "online" result. LAST_SEEN_SERVICE measures from it to decide
     * when to switch the header to a last-seen time.
     */
    private long LAST_SEEN_LAST_CHECK = System.currentTimeMillis();
    /**
     * True while no LAST_SEEN_SERVICE loop is pending. It is cleared when a loop starts and set
     * again when the loop ends, so only one loop runs at a time.
     */
    private boolean isFetchLastSeenCheck = true;
    /**
     * False while the initial batch from CHAT_LISTENER is still being replayed. Once it is true,
     * onChildAdded adds only messages not sent by this user, because the send paths have already
     * added those locally.
     */
    private boolean hasAllChatsFetched = false;
    /**
     * Created during field initialisation with the no-argument constructor, so it posts to the
     * looper of the thread building the activity, which is the main thread.
     */
    private Handler lastSeenService = new Handler();
    private Query CHAT_QUERY;
    private ChildEventListener CHAT_CHILD_LISTENER;
    private ValueEventListener LAST_SEEN_LISTENER;
    private MediaRecorder AUDIO_RECORD;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the microphone request.
     */
    private final int PERMISSION_CODE = 100;
    private ConstraintLayout LAYOUT_ET_AUDIO;
    /**
     * Database push key used as the file name of the next voice note, both on local storage and in
     * Firebase Storage. It is renewed only after an audio upload succeeds.
     */
    private String AUDIO_PUSH_KEY = "";
    private TextView TXT_ET_AUDIO_COUNTER;
    /**
     * Holds the recording start time while recording. After the finger lifts, it is overwritten
     * with the elapsed milliseconds.
     */
    long RECORDING_TIME = 0;
    private CardView BTN_SEND;
    boolean isRecording = false;
    ImageView IMG_CHAT_SEND;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);


        Window window = getWindow();
        // Turns off the translucent status bar and lets the window paint a white one; the
        // light-status-bar flag on the next lines then switches its icons to dark so they stay
        // visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Resizes the layout when the keyboard opens, so the input row stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Asks for microphone access up front. The long-press handler checks the permission again
        // before it records.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE);
        }

        init();
    }

    private void init() {
        BTN_BACK = findViewById(R.id.BTN_BACK);
        BTN_SEND = findViewById(R.id.BTN_SEND);
        ET_CHAT = findViewById(R.id.ET_CHAT);
        TXT_LAST_SEEN = findViewById(R.id.TXT_LAST_SEEN);
        RECYCLE_CHAT = findViewById(R.id.RECYCLE_CHAT);
        BTN_CALL_ADMIN = findViewById(R.id.BTN_CALL_ADMIN);
        BTN_PHOTO_PICKER = findViewById(R.id.BTN_PHOTO_PICKER);
        CARD_CHAT_FILE = findViewById(R.id.CARD_CHAT_FILE);
        IMG_CHAT_IMAGE = findViewById(R.id.IMG_CHAT_IMAGE);
        ET_CHAT_IMAGE_TXT = findViewById(R.id.ET_CHAT_IMAGE_TXT);
        BTN_CHAT_FILE_SEND = findViewById(R.id.BTN_CHAT_FILE_SEND);
        LAYOUT_ET_AUDIO = findViewById(R.id.LAYOUT_ET_AUDIO);
        TXT_ET_AUDIO_COUNTER = findViewById(R.id.TXT_ET_AUDIO_COUNTER);
        IMG_CHAT_SEND = findViewById(R.id.IMG_CHAT_SEND);

        //get username
        SharedPreferences sp = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        // Every database and storage path in this activity is built from this stored username.
        UID = sp.getString("USERNAME", "");

        //get admin phone num
        ADMIN_PHONE_NUMBER = getIntent().getStringExtra("PHONE");

        // Uses the database instance at the URL supplied by AppConstant rather than the default
        // instance.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // push() creates the unique key on the client without writing anything, so this only
        // reserves a name for the first voice note.
        AUDIO_PUSH_KEY = ROOT.child("USERS").child(UID).push().getKey();

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        // The attachment preview card and the recording overlay stay hidden until an image is
        // picked or a recording starts.
        CARD_CHAT_FILE.setVisibility(View.GONE);
        LAYOUT_ET_AUDIO.setVisibility(View.GONE);

        CHAT_LIST = new ArrayList<>();
        // The adapter shares the CHAT_LIST reference. Every add to the list is therefore followed
        // by notifyItemInserted so the new row appears.
        CHAT_ADAPTER = new ChatAdapter(CHAT_LIST, getApplicationContext());
        RECYCLE_CHAT.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        RECYCLE_CHAT.setAdapter(CHAT_ADAPTER);

        // Registered during onCreate because the Activity Result API requires registration before
        // the activity starts. A successful pick stores the URI, shows a preview and reveals the
        // send card.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {

                FILE_PATH = result.getData().getData();

                try {
                    // Decodes the full bitmap only for the preview. The upload decodes the image
                    // again in getCompressedFile.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), FILE_PATH);
                    IMG_CHAT_IMAGE.setImageBitmap(bitmap);
                    CARD_CHAT_FILE.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error occurring while selecting image", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // onClick runs before the loads. FETCH_USER starts CHAT_LISTENER only after the name read
        // returns, while RETRIEVE_LAST_SEEN runs independently of both.
        onClick();
        FETCH_USER();
        RETRIEVE_LAST_SEEN();
    }

    /**
     * Reads the user's NAME once and then starts CHAT_LISTENER whether or not the node exists, so
     * a user without a name keeps an empty NAME. If the read is cancelled, only a toast is shown
     * and no messages are loaded.
     */
    private void FETCH_USER() {
        ROOT.child("USERS").child(UID).child("NAME").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    NAME = snapshot.getValue().toString();
                }
                CHAT_LISTENER();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onClick() {
        BTN_BACK.setOnClickListener(v -> finish());

        ET_CHAT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same button sends on tap and records on long press. The icon shows a mic
                // while the box is blank (whitespace counts as blank) and a send arrow otherwise.
                if (ET_CHAT.getText().toString().trim().isEmpty()) {
                    IMG_CHAT_SEND.setImageDrawable(ContextCompat.getDrawable(ChatActivity.this, R.drawable.ic_mic));
                } else {
                    IMG_CHAT_SEND.setImageDrawable(ContextCompat.getDrawable(ChatActivity.this, R.drawable.ic_send));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        BTN_SEND.setOnClickListener(v -> {
            // A blank box makes a tap do nothing, which also covers the click that follows a long
            // press returning false.
            if (ET_CHAT.getText().toString().trim().isEmpty()) return;

            // The same millisecond value is both the message's key under CHAT/<UID>/admin and its
            // time field.
            long time = System.currentTimeMillis();
            String type = "text";
            String msg = ET_CHAT.getText().toString().trim();

            // Shown immediately, before any write completes. The arguments follow the order
            // CHAT_LISTENER reads them: time, msg, image url, type, group id, sent by me, unread,
            // broadcast.
            CHAT_LIST.add(new ChatModel(time, msg, "", type, "", true, true, false));
            CHAT_ADAPTER.notifyItemInserted(CHAT_LIST.size() - 1);
            RECYCLE_CHAT.scrollToPosition(CHAT_LIST.size() - 1);
            ET_CHAT.setText("");

            HashMap<String, Object> MAP = new HashMap<>();
            MAP.put("time", time);
            MAP.put("msg", msg);
            // "NA" fills the image field on text messages. Image and audio messages put a download
            // URL here.
            MAP.put("img_url", "NA");
            MAP.put("sendByMe", true);
            MAP.put("unRead", true);
            MAP.put("type", type);

            ROOT.child("CHAT").child(UID).child("admin").child("" + time).setValue(MAP);
            // Adds this user to the set of users with unread messages kept under ANALYTICS.
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("CHAT ANALYTICS").child("TOTAL_UNREAD_MESSAGE").child(UID).setValue(true);

            MAP = new HashMap<>();
            MAP.put("lastMsg", msg);
            MAP.put("time", time);
            // The server applies the increment atomically, so concurrent sends add up instead of
            // overwriting each other.
            MAP.put("unreadMsg", ServerValue.increment(1));
            MAP.put("phone", UID);
            MAP.put("name", NAME);

            // updateChildren leaves the entry's other children in place, and unreadMsg is
            // incremented on the server, as on the image path.
            ROOT.child("CHAT").child("CHAT_USERS").child(UID).updateChildren(MAP).addOnSuccessListener(unused -> {
                        // Notifies the admin only after the summary row is written, using the
                        // title "Chat Support" and the message text as body.
                        SendNotification.getInstance().sendNotificationToDevice(getApplicationContext(), "ADMIN", "Chat Support", msg);
                    }
            ).addOnFailureListener(e -> {
                        Toast.makeText(getApplicationContext(), "Failure while sending message! Please try again", Toast.LENGTH_SHORT).show();
                    }
            );

        });

        // Returning true consumes the long press, so no click fires on release. Returning false
        // when permission is missing lets a normal click follow, which sends the typed text or
        // does nothing on a blank box.
        BTN_SEND.setOnLongClickListener(v -> {

            // Check if RECORD_AUDIO permission is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted, notify the user
                Toast.makeText(getApplicationContext(), "Permission required to record audio", Toast.LENGTH_SHORT).show();

                // Open app settings to let the user manually enable the permission
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's own details page in system settings, where the permission can
                // be granted.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                LAYOUT_ET_AUDIO.setVisibility(View.GONE);
                return false;
            }

            // STOP_RECORDING reads this counter. If it still shows "00:00" at release, because the
            // finger lifted before the first one-second tick, the take is discarded.
            TXT_ET_AUDIO_COUNTER.setText("00:00");
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_left);
            LAYOUT_ET_AUDIO.setVisibility(View.VISIBLE);
            LAYOUT_ET_AUDIO.startAnimation(animation);

            // Set before START_RECORDING, which turns it back to false if the recorder fails to
            // prepare; that also stops the counter loop.
            isRecording = true;

            START_RECORDING();
            // The start time is captured after the recorder starts. SET_RECORDING_COUNTER then
            // ticks once a second from this value.
            RECORDING_TIME = System.currentTimeMillis();
            SET_RECORDING_COUNTER();

            return true;
        });

        // Returns false so the view still performs its own click and long-click handling. This
        // listener only watches for the finger lifting.
        BTN_SEND.setOnTouchListener((v, event) -> {

            // Loaded on every touch event but used only when a release ends a recording.
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);

            if (event.getAction() == MotionEvent.ACTION_UP) {

                // A release ends a recording only if one is running, so an ordinary tap passes
                // straight through to the click handler.
                if (isRecording) {
                    STOP_RECORDING();
                    // Turns the stored start time into the elapsed duration in milliseconds.
                    RECORDING_TIME = System.currentTimeMillis() - RECORDING_TIME;
                    LAYOUT_ET_AUDIO.setVisibility(View.GONE);
                    LAYOUT_ET_AUDIO.startAnimation(animation);
                }
            }
            return false;
        });

        // Asks any app that can supply an image via ACTION_GET_CONTENT, through a chooser. The
        // chosen URI comes back in resultLauncher.
        BTN_PHOTO_PICKER.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            resultLauncher.launch(Intent.createChooser(intent, "Select image..."));
        });

        BTN_CHAT_FILE_SEND.setOnClickListener(v -> {

            // Each send resets FILE_PATH to an empty URI, so an empty string means no image is
            // waiting.
            if (FILE_PATH.toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Unknown error occurred", Toast.LENGTH_SHORT).show();
                return;
            }

            long time = System.currentTimeMillis();
            String type = "image";
            // The caption is optional. With a blank caption box the message goes out with an empty
            // msg.
            String MSG = "";

            if (!ET_CHAT_IMAGE_TXT.getText().toString().trim().isEmpty()) {
                MSG = ET_CHAT_IMAGE_TXT.getText().toString().trim();
            }
            // Captured at click time for the upload callbacks, as the caption box is cleared below.
            String finalMSG = MSG;

            // The local row shows the picked content URI as its image. The database record gets
            // the download URL once the upload finishes.
            CHAT_LIST.add(new ChatModel(time, MSG, FILE_PATH.toString(), type, "", true, true, false));
            CHAT_ADAPTER.notifyItemInserted(CHAT_LIST.size() - 1);
            RECYCLE_CHAT.scrollToPosition(CHAT_LIST.size() - 1);
            CARD_CHAT_FILE.setVisibility(View.GONE);

            // The storage file name uses a fresh timestamp, taken separately from the time used as
            // the message key.
            StorageReference ref = storageReference.child("chat_image/" + UID + "/" + System.currentTimeMillis() + ".jpeg");

            // The message record, summary, notification and analytics flag are written only after
            // both the upload and the download-URL lookup succeed.
            ref.putBytes(getCompressedFile(FILE_PATH)).addOnSuccessListener(taskSnapshot -> {
                ref.getDownloadUrl().addOnSuccessListener(downloadUrl -> {

                    HashMap<String, Object> MAP = new HashMap<>();
                    MAP.put("time", time);
                    MAP.put("msg", finalMSG);
                    MAP.put("img_url", downloadUrl.toString());
                    MAP.put("sendByMe", true);
                    MAP.put("unRead", true);
                    MAP.put("type", type);

                    // Same record shape as a text message, except for the type and the real image
                    // URL.
                    ROOT.child("CHAT").child(UID).child("admin").child("" + time).setValue(MAP);

                    // Each summary field is written separately, so the entry's other children are
                    // left in place and each field succeeds or fails on its own.
                    ROOT.child("CHAT").child("CHAT_USERS").child(UID).child("lastMsg").setValue(finalMSG);
                    ROOT.child("CHAT").child("CHAT_USERS").child(UID).child("time").setValue(time);
                    ROOT.child("CHAT").child("CHAT_USERS").child(UID).child("unreadMsg").setValue(ServerValue.increment(1L));
                    ROOT.child("CHAT").child("CHAT_USERS").child(UID).child("phone").setValue(UID);
                    ROOT.child("CHAT").child("CHAT_USERS").child(UID).child("name").setValue(NAME);
                    // Unlike the text and audio paths, this notification uses the sender's NAME as
                    // its title.
                    SendNotification.getInstance().sendNotificationToDevice(getApplicationContext(), "ADMIN", NAME, finalMSG);

                    ROOT.child("ANALYTICS").child("TOTAL DATA").child("CHAT ANALYTICS").child("TOTAL_UNREAD_MESSAGE").child(UID).setValue(true);
                });
            });

            // Cleared once the upload has its bytes, so an image picked while it runs is kept.
            ET_CHAT.setText("");
            ET_CHAT_IMAGE_TXT.setText("");

            //remove the image
            FILE_PATH = Uri.parse("");
            // Clears the preview so the next opening of the card starts empty.
            IMG_CHAT_IMAGE.setImageDrawable(null);
        });

        BTN_CALL_ADMIN.setOnClickListener(v -> {
            // ACTION_DIAL opens the dialer with the number filled in and places no call itself, so
            // no call permission is needed. The stored number is prefixed with "+91 ".
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+91 " + ADMIN_PHONE_NUMBER));
            startActivity(intent);
        });

    }


    /**
     * Decodes the image at filePath and re-encodes it as JPEG at quality 65. It uses ImageDecoder
     * on API 28 and later and MediaStore on older versions. Any IOException, including the
     * null-bitmap case converted into one, returns an empty array.
     */
    private byte[] getCompressedFile(Uri filePath) {

        try {
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), filePath);
                bitmap = ImageDecoder.decodeBitmap(source);
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
            }

            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality runs from 0 to 100. Every input format is re-encoded as JPEG, matching
                // the .jpeg name used for the upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos); // Reduced quality
                return baos.toByteArray();
            } else {
                throw new IOException("Failed to decode bitmap from Uri: " + filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Loads the newest 50 messages and then follows new ones. A one-time read first counts what
     * the window holds. The child listener replays those items as onChildAdded calls, and
     * hasAllChatsFetched turns true when CHAT_LIST reaches that count. From then on, messages this
     * user sent are skipped because the send paths already added them.
     */
    private void CHAT_LISTENER() {
        // A one-element array so the anonymous listener can update the count from inside a lambda
        // scope that needs an effectively final variable.
        final long[] COUNT = {0};

        // With no explicit ordering the query orders by key. The keys are send times in
        // milliseconds, so the last 50 are the most recent.
        Query query = ROOT.child("CHAT").child(UID).child("admin").limitToLast(50);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    COUNT[0] = snapshot.getChildrenCount();
                } else {
                    // An empty chat has nothing to replay, so from the first event only incoming
                    // messages are added.
                    hasAllChatsFetched = true;
                }


                // Kept so onDestroy can detach this listener.
                CHAT_QUERY = query;
                CHAT_CHILD_LISTENER = query.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                        // During the replay every message is added. Afterwards only messages whose
                        // sendByMe field is false are added. The stored boolean's toString gives
                        // "true" or "false", which is what these checks compare against.
                        if (!hasAllChatsFetched || snapshot.child("sendByMe").getValue().toString().equals("false")) {
                            String g_id = "NA";
                            boolean isBroadcast = false;

                            // g_id and isBroadcast are optional fields and default to "NA" and
                            // false when absent.
                            if (snapshot.child("g_id").exists()) {
                                g_id = snapshot.child("g_id").getValue().toString();
                            }

                            if (snapshot.child("isBroadcast").exists()) {
                                isBroadcast = Boolean.parseBoolean(snapshot.child("isBroadcast").getValue().toString());
                            }

                            CHAT_LIST.add(new ChatModel(Long.parseLong(snapshot.child("time").getValue().toString()),
                                    snapshot.child("msg").getValue().toString(),
                                    snapshot.child("img_url").getValue().toString(),
                                    snapshot.child("type").getValue().toString(),
                                    g_id,
                                    Boolean.parseBoolean(snapshot.child("sendByMe").getValue().toString()),
                                    Boolean.parseBoolean(snapshot.child("unRead").getValue().toString()),
                                    isBroadcast));

                            // Displaying an admin message marks it read in the database.
                            if (snapshot.child("sendByMe").getValue().toString().equals("false")) {
                                snapshot.getRef().child("unRead").setValue(false);
                            }

                            RECYCLE_CHAT.scrollToPosition(CHAT_LIST.size() - 1);
                            CHAT_ADAPTER.notifyItemInserted(CHAT_LIST.size() - 1);
                        }

                        // Example: the first read counts 3 messages. The third replayed
                        // onChildAdded brings CHAT_LIST to size 3, and the flag turns true.
                        if (COUNT[0] == CHAT_LIST.size()) {
                            hasAllChatsFetched = true;
                        }
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                        // When any of this user's own messages changes, every local sent message
                        // still marked unread is set to read and redrawn. Each such change writes
                        // unRead false to the changed record only.
                        if (snapshot.child("sendByMe").getValue().toString().equals("true")) {
                            for (int i = 0; i < CHAT_LIST.size(); i++) {
                                ChatModel message = CHAT_LIST.get(i);

                                if (message.isSentByMe() && message.isUnRead()) {
                                    message.setUnRead(false);
                                    snapshot.getRef().child("unRead").setValue(false);

                                    CHAT_ADAPTER.notifyItemChanged(i);
                                }
                            }
                        }
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Follows ADMIN/LAST_SEEN, a millisecond timestamp, and sets the header. It shows "online"
     * when the timestamp is on today's date and within 10 seconds of now, otherwise today's time
     * or a date. An "online" result also starts LAST_SEEN_SERVICE, which switches the header back
     * once updates stop arriving.
     */
    public void RETRIEVE_LAST_SEEN() {

        LAST_SEEN_LISTENER = ROOT.child("ADMIN").child("LAST_SEEN").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    // The stored value is parsed through its string form, so it must be a whole
                    // number of milliseconds.
                    long lastSeenMill = Long.valueOf(snapshot.getValue().toString());

                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    // Compares the two calendar days as formatted strings in the device's default
                    // time zone.
                    if (df.format(new Date()).equals(df.format(new Date(lastSeenMill)))) {

                        long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                        long userSeconds = TimeUnit.MILLISECONDS.toSeconds(lastSeenMill);

                        // Compares whole seconds. Example: now is 1000 s and the last seen is 995
                        // s, a gap of 5, so the header shows "online". A last seen of 985 s gives
                        // a gap of 15, so it shows "last seen today at" and the time.
                        if (currentSeconds - userSeconds <= 10) {
                            // Stores the device's current time rather than lastSeenMill, so the
                            // loop measures from when the latest "online" result arrived.
                            LAST_SEEN_LAST_CHECK = System.currentTimeMillis();
                            TXT_LAST_SEEN.setText("online");

                            // Only an "online" result with no polling loop running starts one; the
                            // loop sets the flag back when it stops.
                            if (isFetchLastSeenCheck) {
                                isFetchLastSeenCheck = false;
                                LAST_SEEN_SERVICE();
                            }
                        } else {
                            // Uses a 12-hour clock with an AM/PM marker.
                            df = new SimpleDateFormat("hh:mm aa");
                            TXT_LAST_SEEN.setText("last seen today at " + df.format(lastSeenMill));
                        }

                    } else {
                        // For any other day only the date is shown.
                        df = new SimpleDateFormat("dd-MM-yyyy");
                        TXT_LAST_SEEN.setText("last seen on " + df.format(lastSeenMill));
                    }

                    TXT_LAST_SEEN.setVisibility(View.VISIBLE);
                } else {
                    // With no timestamp stored, the header line is hidden.
                    TXT_LAST_SEEN.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-posts itself on lastSeenService every 10 milliseconds until 10 or more whole seconds have
     * passed since LAST_SEEN_LAST_CHECK. It then shows that moment as "last seen today at" and
     * lets RETRIEVE_LAST_SEEN start a new loop. Each new "online" result moves
     * LAST_SEEN_LAST_CHECK forward, which keeps the loop going.
     */
    private void LAST_SEEN_SERVICE() {

        lastSeenService.postDelayed(() -> {

            long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            long lastSeenSeconds = TimeUnit.MILLISECONDS.toSeconds(LAST_SEEN_LAST_CHECK);

            // Example: the last "online" result arrived at 500 s. At 509 s the loop posts itself
            // again; at 510 s the gap reaches 10 and the loop stops.
            if (currentSeconds - lastSeenSeconds >= 10) {
                SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
                TXT_LAST_SEEN.setText("last seen today at " + df.format(LAST_SEEN_LAST_CHECK));
                isFetchLastSeenCheck = true;
                return;
            }

            LAST_SEEN_SERVICE();

        }, 10);
    }

    /**
     * Creates a new MediaRecorder on every call and records microphone audio into
     * <AUDIO_PUSH_KEY>.3gp in a folder under the public Documents directory. AUDIO_PATH gets a
     * FileProvider content URI for the same file, which STOP_RECORDING uploads. The authority
     * string must match a provider declared for the app, or getUriForFile throws.
     */
    private void START_RECORDING() {
        // Get the external storage directory for documents
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "BrinoRix");

        // Check if the directory exists, otherwise create it
        if (!storageDir.exists()) {
            storageDir.mkdirs();  // Create the directory if it doesn't exist
        }

        // Create the file with a name based on AUDIO_PUSH_KEY
        File file = new File(storageDir, AUDIO_PUSH_KEY + ".3gp");

        // Get the Uri for the created file using FileProvider
        Uri fileUri = FileProvider.getUriForFile(this, "com.brinorix.games2.provider", file);

        // Assign the file URI to the AUDIO_PATH field, kept apart from a picked image's FILE_PATH
        AUDIO_PATH = fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For Android 12 and later, use the context-based constructor
            AUDIO_RECORD = new MediaRecorder(this);
        } else {
            // For older versions, use the default constructor
            AUDIO_RECORD = new MediaRecorder();
        }

        // Set up the media recorder for recording audio
        AUDIO_RECORD.setAudioSource(MediaRecorder.AudioSource.MIC);
        // The container is AAC ADTS, while the file name keeps the .3gp extension used for both
        // storage and the msg field.
        AUDIO_RECORD.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        AUDIO_RECORD.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Use the saved file path for output
        AUDIO_RECORD.setOutputFile(file.getAbsolutePath());

        // Prepare and start recording
        try {
            // MediaRecorder requires this order: source, then format, then encoder and output
            // file, then prepare, then start. Changing it makes the calls throw.
            AUDIO_RECORD.prepare();
            AUDIO_RECORD.start();  // Start recording
            isRecording = true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error preparing MediaRecorder", Toast.LENGTH_SHORT).show();
            // With isRecording false, STOP_RECORDING skips stop() and the counter loop ends at its
            // next tick.
            isRecording = false;
        }
    }

    /**
     * Stops the recorder and discards the take if it is too short or stop() fails. Otherwise it
     * shows the voice note locally, uploads the file to chat_audio/<UID>/<key>.3gp, and then
     * writes the message record and summary the same way the text path does.
     */
    private void STOP_RECORDING() {
        // Check if recording time is "00:00" and reset AUDIO_PATH if so
        if (TXT_ET_AUDIO_COUNTER.getText().equals("00:00")) {
            AUDIO_PATH = null;  // Reset the file path
        }

        // If still recording, stop it and handle exceptions
        if (isRecording) {
            try {
                // Stop the recording
                AUDIO_RECORD.stop();
            } catch (RuntimeException e) {
                // Handle the case where stopping the recording throws an exception (e.g., recording was too short)
                e.printStackTrace();
                AUDIO_PATH = null;  // Reset the file path if stop() failed
            } finally {
                // Reset and release resources used by the MediaRecorder
                AUDIO_RECORD.reset();
                // A released recorder cannot be reused, so the next START_RECORDING creates a new
                // one.
                AUDIO_RECORD.release();
                isRecording = false;  // Update the recording status
            }
        }

        // If the file path is valid, proceed to upload the file to Firebase Storage
        if (AUDIO_PATH != null && !AUDIO_PATH.toString().isEmpty()) {
            long time = System.currentTimeMillis();  // Get the current time in milliseconds
            String type = "audio";  // Set the type of file (audio)
            // This sentence becomes the summary's lastMsg and the notification body. The message
            // record's msg field holds the file name instead.
            String msg = NAME + " sent you an audio";  // Customize the message to include the sender's name

            // Add the audio file to the local chat list (so it can be displayed in the UI)
            CHAT_LIST.add(new ChatModel(time, AUDIO_PUSH_KEY + ".3gp", AUDIO_PATH.toString(), type, "", true, true, false));
            CHAT_ADAPTER.notifyItemInserted(CHAT_LIST.size() - 1);  // Notify adapter to update UI
            RECYCLE_CHAT.scrollToPosition(CHAT_LIST.size() - 1);  // Scroll to the last item in the chat

            // Define the Firebase Storage path for uploading the file
            StorageReference ref = storageReference.child("chat_audio/" + UID + "/" + AUDIO_PUSH_KEY + ".3gp");

            // Upload the file to Firebase Storage
            ref.putFile(AUDIO_PATH).addOnSuccessListener(taskSnapshot -> {
                // On successful upload, get the downloadable URL for the uploaded file
                ref.getDownloadUrl().addOnSuccessListener(downloadUrl -> {

                    // Prepare metadata for the message (time, message name, file URL, etc.)
                    HashMap<String, Object> MAP = new HashMap<>();
                    MAP.put("time", time);
                    MAP.put("msg", AUDIO_PUSH_KEY + ".3gp");
                    MAP.put("img_url", downloadUrl.toString());  // Store the audio file URL
                    MAP.put("sendByMe", true);  // Mark the message as sent by the current user
                    MAP.put("unRead", true);  // Mark the message as unread
                    MAP.put("type", type);  // Define the type as audio

                    // Write the metadata to the Firebase Realtime Database (for the chat messages)
                    ROOT.child("CHAT").child(UID).child("admin").child("" + time).setValue(MAP);

                    // Update the last message in the "CHAT_USERS" section of the Firebase database
                    MAP = new HashMap<>();
                    MAP.put("lastMsg", msg);  // Store the last message text
                    MAP.put("time", time);  // Store the time of the last message
                    MAP.put("unreadMsg", ServerValue.increment(1));  // Add to the unread message count
                    MAP.put("phone", UID);  // Store the phone number (UID)
                    MAP.put("name", NAME);  // Store the user's name

                    ROOT.child("CHAT").child("CHAT_USERS").child(UID).updateChildren(MAP)
                            .addOnSuccessListener(unused -> {
                                // Send a notification to the admin
                                SendNotification.getInstance().sendNotificationToDevice(getApplicationContext(), "ADMIN", "Chat Support", msg);
                            })
                            .addOnFailureListener(e -> {
                                // Show a Toast message if updating the chat user entry fails
                                Toast.makeText(getApplicationContext(), "Failure while sending message! Please try again", Toast.LENGTH_SHORT).show();
                            });

                    // Reset the chat UI after sending the message
                    ET_CHAT.setText("");
                    ET_CHAT_IMAGE_TXT.setText("");
                    AUDIO_PATH = Uri.parse("");  // Clear the file path
                    IMG_CHAT_IMAGE.setImageDrawable(null);  // Clear the image from the UI

                    // Generate a new unique key for the next audio upload
                    AUDIO_PUSH_KEY = ROOT.child("USERS").child(UID).push().getKey();
                });
            }).addOnFailureListener(e -> {
                // On failure to upload the file, display an error message
                Toast.makeText(getApplicationContext(), "Error occurring while uploading audio", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Schedules a one-second tick that writes the time elapsed since RECORDING_TIME, formatted by
     * AppConstant.DURATION_MM_SS, and schedules itself again while isRecording holds. Each call
     * creates a new Handler on the current thread's looper.
     */
    private void SET_RECORDING_COUNTER() {

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            TXT_ET_AUDIO_COUNTER.setText(AppConstant.DURATION_MM_SS(System.currentTimeMillis() - RECORDING_TIME));

            if (isRecording) {
                SET_RECORDING_COUNTER();
            }

        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only shows a notice when the request is denied. The long-press handler checks the
        // permission again before recording.
        if (requestCode == PERMISSION_CODE) {
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Detaches the adapter and both database listeners, so later Firebase events no longer reach
     * this activity's views. The chat listener is null if CHAT_LISTENER never completed its first
     * read, which is why it is checked before removal.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RECYCLE_CHAT.setAdapter(null);
        if (CHAT_CHILD_LISTENER != null)
            CHAT_QUERY.removeEventListener(CHAT_CHILD_LISTENER);
        if (LAST_SEEN_LISTENER != null)
            ROOT.child("ADMIN").child("LAST_SEEN").removeEventListener(LAST_SEEN_LISTENER);

    }
}
