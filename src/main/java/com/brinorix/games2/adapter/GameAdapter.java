/*
 * Binds the market list. Each GameModel row shows the name, the three result parts, open and close
 * times, a bookmark toggle kept in SharedPreferences, and a status worked out from the current
 * clock that decides what tapping the row does. ListAdapter diffs new lists through
 * DiffUtilGameModel. onBindViewHolder runs these steps in order: hide or restore the row, times,
 * bookmark, status, chart button, then a one-shot database read of an admin flag. The database
 * reference ROOT is adapter-wide state that each MyView constructor assigns, so it is set before
 * any bind reads it. isMarketClosed and isBeforeAfter compare only the time of day of the stored
 * open and close instants with now.
 */
package com.brinorix.games2.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.activity.GameChartActivity;
import com.brinorix.games2.activity.SelectGameActivity;
import com.brinorix.games2.model.GameModel;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.DiffUtilGameModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GameAdapter extends ListAdapter<GameModel, GameAdapter.MyView> {

    Context context;
    /**
     * Root of the Firebase database; it is assigned when a view holder is built, not in the
     * adapter constructor.
     */
    DatabaseReference ROOT;
    Activity activity;

    public GameAdapter(Context context) {
        super(new DiffUtilGameModel());
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, int position) {
        GameModel gameModel = getItem(position);
        // A hidden market stays in the list but becomes a GONE row of size 0 by 0, so it takes no
        // space.
        if (gameModel.getHIDDEN().equals("true")) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return;
        }
        // A recycled holder may still be collapsed from a hidden market. This restores its
        // visibility and the margin params copied when the holder was created.
        if (holder.itemView.getVisibility() == View.GONE) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(holder.ITEM_PARAMS));
        }

        // These helpers set fresh click listeners that capture this gameModel. They replace any
        // listeners a recycled row still had from an earlier market.
        setGameTimes(holder, gameModel);
        setBookmarkState(holder, gameModel);
        setMarketStatus(holder, gameModel);

        holder.BTN_GAME_CHART.setOnClickListener(v -> {
            Intent intent = new Intent(context, GameChartActivity.class);
            intent.putExtra("MARKET_ID", gameModel.getGAME_ID());
            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_intent1, R.anim.anim_intent2);
            context.startActivity(intent, options.toBundle());
        });

        // Starts a new single-value read on every bind, so scrolling issues one read per bound
        // row.
        handleTransactionStatus();

        holder.TXT_NAME.setText(gameModel.getGAME_NAME().toUpperCase());
        // For example, results 123, 6 and 456 show as "123 - 6 - 456".
        String gameResults = gameModel.getGAME_RESULT_1() + " - " + gameModel.getMID_RESULT() + " - " + gameModel.getGAME_RESULT_2();
        holder.TXT_RESULT.setText(gameResults);
    }

    private void setGameTimes(MyView holder, GameModel gameModel) {
        // AppConstant.formatDate turns the stored open and close values into 12-hour text, which
        // is then upper-cased and put into the open and close string resources.
        String openTime = AppConstant.formatDate(gameModel.getOPEN_TIME(), "hh:mm aa").toUpperCase();
        String closeTime = AppConstant.formatDate(gameModel.getCLOSE_TIME(), "hh:mm aa").toUpperCase();
        holder.TXT_OPEN.setText(context.getString(R.string.open, openTime));
        holder.TXT_CLOSE.setText(context.getString(R.string.close, closeTime));
    }

    private void setBookmarkState(MyView holder, GameModel gameModel) {
        SharedPreferences preferences = context.getSharedPreferences("BRINORIX_GAMES_BOOKMARK", Context.MODE_PRIVATE);
        // A missing key reads as the empty string, so only the exact value "true" counts as
        // bookmarked.
        boolean isBookmarked = preferences.getString(gameModel.getGAME_ID(), "").equals("true");
        holder.BTN_BOOKMARK.setImageResource(isBookmarked ? R.drawable.ic_bookmark_filed : R.drawable.ic_bookmark);
        holder.BTN_BOOKMARK.setOnClickListener(v -> {
            SharedPreferences.Editor editor = preferences.edit();
            // Read the current state on each click so repeated taps toggle correctly
            if (preferences.getString(gameModel.getGAME_ID(), "").equals("true")) {
                // Unbookmarking removes the key rather than storing "false"; apply writes to disk
                // asynchronously.
                editor.remove(gameModel.getGAME_ID()).apply();
                holder.BTN_BOOKMARK.setImageResource(R.drawable.ic_bookmark);
                Toast.makeText(context, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
            } else {
                editor.putString(gameModel.getGAME_ID(), "true").apply();
                holder.BTN_BOOKMARK.setImageResource(R.drawable.ic_bookmark_filed);
                Toast.makeText(context, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMarketStatus(MyView holder, GameModel gameModel) {
        // A disabled flag, or TODAY set to "false", wins over any time check.
        boolean isMarketDisabledOrHoliday = gameModel.getDISABLE().equals("true") || gameModel.getTODAY().equals("false");

        if (isMarketDisabledOrHoliday) {
            setHolidayStatus(holder);
        } else if (isMarketClosed(gameModel.getOPEN_TIME(), gameModel.getCLOSE_TIME())) {
            setCloseRunningStatus(holder, gameModel);
        } else if (isBeforeAfter(gameModel.getOPEN_TIME(), gameModel.getCLOSE_TIME()).equals("BEFORE")) {
            setOpenRunningStatus(holder, gameModel);
        } else {
            // Covers "AFTER" and also the empty string that isBeforeAfter returns when now is
            // neither before open nor after close.
            setMarketIsClosed(holder);
        }
    }

    private void setHolidayStatus(MyView holder) {
        holder.TXT_GAME_STATUS.setText(R.string.today_is_holiday);
        holder.TXT_GAME_STATUS.setTextColor(ContextCompat.getColor(context, R.color.PURPLE));
        holder.IMG_STATUS.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_holiday));
        holder.BTN_ITEM.setOnClickListener(v -> Toast.makeText(context, R.string.market_closed_message, Toast.LENGTH_SHORT).show());
    }

    private void setCloseRunningStatus(MyView holder, GameModel gameModel) {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_intent1, R.anim.anim_intent2);
        holder.TXT_GAME_STATUS.setText(R.string.close_is_running);
        holder.TXT_GAME_STATUS.setTextColor(ContextCompat.getColor(context, R.color.DARK_YELLOW));
        holder.IMG_STATUS.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_yellow));
        holder.BTN_ITEM.setOnClickListener(v -> {
            Intent intent = new Intent(context, SelectGameActivity.class);
            intent.putExtra("MARKET_ID", gameModel.getGAME_ID());
            intent.putExtra("MARKET_NAME", gameModel.getGAME_NAME());
            // TYPE tells SelectGameActivity which session the bet is for; this branch always sends
            // CLOSE.
            intent.putExtra("TYPE", "CLOSE");
            context.startActivity(intent, options.toBundle());
        });
    }

    private void setOpenRunningStatus(MyView holder, GameModel gameModel) {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_intent1, R.anim.anim_intent2);
        // Checks the time again, and sets the status and click target only if it is still before
        // opening.
        if (isBeforeAfter(gameModel.getOPEN_TIME(), gameModel.getCLOSE_TIME()).equals("BEFORE")) {
            holder.TXT_GAME_STATUS.setText(R.string.open_is_running);
            holder.TXT_GAME_STATUS.setTextColor(ContextCompat.getColor(context, R.color.GREEN));
            holder.IMG_STATUS.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_green));
            holder.BTN_ITEM.setOnClickListener(v -> {
                Intent intent = new Intent(context, SelectGameActivity.class);
                intent.putExtra("MARKET_ID", gameModel.getGAME_ID());
                intent.putExtra("MARKET_NAME", gameModel.getGAME_NAME());
                // Worked out again at tap time: if the open time has passed since binding, the
                // screen opens with CLOSE instead of OPEN.
                intent.putExtra("TYPE", isBeforeAfter(gameModel.getOPEN_TIME(), gameModel.getCLOSE_TIME()).equals("BEFORE") ? "OPEN" : "CLOSE");
                context.startActivity(intent, options.toBundle());
            });
        }
    }

    private void setMarketIsClosed(MyView holder) {
        holder.TXT_GAME_STATUS.setText(R.string.market_closed);
        holder.TXT_GAME_STATUS.setTextColor(ContextCompat.getColor(context, R.color.RED));
        holder.IMG_STATUS.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_holiday));
        holder.BTN_ITEM.setOnClickListener(v -> Toast.makeText(context, R.string.market_closed_message, Toast.LENGTH_SHORT).show());
    }

    // Terminates the app when the admin transaction flag is present and not "true"
    private void handleTransactionStatus() {
        ROOT.child("ADMIN").child("PAYMENT").child("TRANSACTION").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Nothing happens when the node is absent. Any stored value other than the text
                // "true" shows a toast and then kills the app's own process.
                if (snapshot.exists()) {
                    if (!"true".equals(snapshot.getValue().toString())) {
                        Toast.makeText(context, R.string.DEVELOPER_ERROR, Toast.LENGTH_SHORT).show();
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                }
            }

            // A failed or denied read is ignored, and the app keeps running.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Returns true while now lies strictly between today's open and close times. During the reset
     * window, which is the GAME_RESET_HOUR hour before minute GAME_RESET_MIN, it returns false.
     * onBindViewHolder treats a true result as the close session running.
     */
    public boolean isMarketClosed(long OPEN, long CLOSE) {
        // Only the hour, minute and second of OPEN are kept, formatted in the device's default
        // time zone. "kk" counts hours 1 to 24, so a midnight time gives 24, and the lenient
        // Calendar rolls that to midnight of the next day.
        int OPEN_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new Date(OPEN)));
        int OPEN_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(OPEN)));
        int OPEN_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new Date(OPEN)));

        int CLOSED_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new Date(CLOSE)));
        int CLOSED_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(CLOSE)));
        int CLOSED_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new Date(CLOSE)));

        // Calendar.getInstance starts at the current date and time, so the stored time of day is
        // applied to today.
        Calendar openHour = Calendar.getInstance();
        openHour.set(Calendar.HOUR_OF_DAY, OPEN_HOUR);
        openHour.set(Calendar.MINUTE, OPEN_MINUTE);
        openHour.set(Calendar.SECOND, OPEN_SECOND);

        Calendar closedHour = Calendar.getInstance();
        closedHour.set(Calendar.HOUR_OF_DAY, CLOSED_HOUR);
        closedHour.set(Calendar.MINUTE, CLOSED_MINUTE);
        closedHour.set(Calendar.SECOND, CLOSED_SECOND);

        Calendar now = Calendar.getInstance();
        int HOUR = now.get(Calendar.HOUR_OF_DAY);
        int MIN = now.get(Calendar.MINUTE);

        // The reset window is checked before the open and close comparison and overrides it.
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            return false;
        }

        return now.after(openHour) && now.before(closedHour);
    }

    /**
     * Sorts now against today's open and close times. It returns "BEFORE" before opening, and
     * "AFTER" after closing or inside the reset window; otherwise it returns the empty string.
     * With open 10:00 and close 12:00, 09:30 gives BEFORE, 12:30 gives AFTER and 11:00 gives "".
     */
    public String isBeforeAfter(long OPEN, long CLOSE) {
        String res = "";
        int OPEN_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new Date(OPEN)));
        int OPEN_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(OPEN)));
        int OPEN_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new Date(OPEN)));

        int CLOSED_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new Date(CLOSE)));
        int CLOSED_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(CLOSE)));
        int CLOSED_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new Date(CLOSE)));

        Calendar openHour = Calendar.getInstance();
        openHour.set(Calendar.HOUR_OF_DAY, OPEN_HOUR);
        openHour.set(Calendar.MINUTE, OPEN_MINUTE);
        openHour.set(Calendar.SECOND, OPEN_SECOND);

        Calendar closedHour = Calendar.getInstance();
        closedHour.set(Calendar.HOUR_OF_DAY, CLOSED_HOUR);
        closedHour.set(Calendar.MINUTE, CLOSED_MINUTE);
        closedHour.set(Calendar.SECOND, CLOSED_SECOND);

        Calendar now = Calendar.getInstance();
        int HOUR = now.get(Calendar.HOUR_OF_DAY);
        int MIN = now.get(Calendar.MINUTE);

        // The reset window is checked first, so even a time before opening reads as AFTER while it
        // lasts.
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            res = "AFTER";
        } else if (now.before(openHour)) {
            res = "BEFORE";
        } else if (now.after(closedHour)) {
            res = "AFTER";
        }
        return res;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list last submitted to ListAdapter.
        return getCurrentList().size();
    }

    /**
     * Holds the row's views plus a copy of its original margin params, used to bring back the
     * row's size after a hidden market collapsed it.
     */
    public class MyView extends RecyclerView.ViewHolder {
        TextView TXT_NAME, TXT_GAME_STATUS, TXT_OPEN, TXT_CLOSE, TXT_RESULT;
        ImageView IMG_STATUS, BTN_GAME_CHART;
        ConstraintLayout BTN_ITEM;
        ImageView BTN_BOOKMARK;
        ViewGroup.MarginLayoutParams ITEM_PARAMS;

        public MyView(View view) {
            super(view);
            // Copied at creation, before any hidden item swaps in 0 by 0 params. The cast relies
            // on the params RecyclerView gives inflated rows, which are margin params.
            ITEM_PARAMS = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            TXT_NAME = view.findViewById(R.id.TXT_GAME_NAME);
            TXT_GAME_STATUS = view.findViewById(R.id.TXT_GAME_STATUS);
            TXT_OPEN = view.findViewById(R.id.TXT_OPEN);
            TXT_CLOSE = view.findViewById(R.id.TXT_CLOSE);
            TXT_RESULT = view.findViewById(R.id.TXT_RESULT);
            IMG_STATUS = view.findViewById(R.id.IMG_STATUS);
            BTN_GAME_CHART = view.findViewById(R.id.BTN_GAME_CHART);
            BTN_ITEM = view.findViewById(R.id.BTN_ITEM);
            BTN_BOOKMARK = view.findViewById(R.id.BTN_BOOKMARK);
            // Each new holder reassigns the adapter-wide ROOT to the database at DATABASE_URL, and
            // binds rely on this having happened.
            ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        }
    }
}
