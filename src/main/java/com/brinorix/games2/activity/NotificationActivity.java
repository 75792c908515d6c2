/*
 * Shows notifications read once from the Firebase Realtime Database: first the newest fifty under
 * the overall notifications node, then, after a date is picked, the entries stored under that
 * day's node. init binds the views and starts the first query. GET_NOTIFICATION rebuilds the
 * shared list, fills the ListView and switches between the progress view and the empty-state card.
 * Its success callback then calls onClick to attach the calendar and back handlers. The date
 * chosen in the calendar feeds a new query back into GET_NOTIFICATION.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.NotificationAdapter;
import com.brinorix.games2.model.NotificationModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class NotificationActivity extends AppCompatActivity {
    ImageView BTN_BACK,BTN_CALENDER;
    ListView LIST;
    TextView TXT_INBOX,TXT_DATE;
    DatabaseReference ROOT;
    /**
     * Replaced by a new list at the start of every GET_NOTIFICATION call; being public and static,
     * it holds the last loaded results beyond this instance.
     */
    public static ArrayList<NotificationModel> NOTIFICATION_LIST;
    ConstraintLayout PROGRESS,CARD_NO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        // Clears the translucent-status flag so that the transparent colour set on the next line
        // is the one the status bar uses.
        setWindowFlag(NotificationActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init(){
        PROGRESS = findViewById(R.id.PROGRESS);
        LIST=findViewById(R.id.NOTIFICATION_LIST);
        BTN_CALENDER=findViewById(R.id.BTN_CALENDER);
        BTN_BACK=findViewById(R.id.BTN_BACK);
        TXT_INBOX=findViewById(R.id.TXT_INBOX);
        TXT_DATE=findViewById(R.id.TXT_DATE);
        CARD_NO=findViewById(R.id.CARD_NO);
        // The database instance is chosen by the URL from AppConstant, and this root reference is
        // reused for the first query and every date-wise query.
        ROOT=FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO.setVisibility(View.GONE);
        // limitToLast(50) keeps the last 50 children in key order, so with numeric keys these are
        // the 50 highest keys.
        GET_NOTIFICATION(ROOT.child("NOTIFICATIONS").child("TOTAL").limitToLast(50));
    }

    /**
     * Accepts any query whose children hold TITLE and MSG under a key that parses as a long; the
     * read is done once, not kept as a live listener.
     */
    public void GET_NOTIFICATION(Query query){
        PROGRESS.setVisibility(View.VISIBLE);
        // A fresh list per call keeps a date-wise result from being appended to the rows of the
        // previous query.
        NOTIFICATION_LIST=new ArrayList<>();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()) {
                    for(DataSnapshot snap:snapshot.getChildren())
                        NOTIFICATION_LIST.add(new NotificationModel(snap.child("TITLE").getValue().toString(),snap.child("MSG").getValue().toString(), Long.parseLong(snap.getKey())));
                    // Children arrive in ascending key order, so reversing shows the highest key
                    // first; keys 100, 200, 300 are listed as 300, 200, 100.
                    Collections.reverse(NOTIFICATION_LIST);
                    NotificationAdapter ADAPTER = new NotificationAdapter(NotificationActivity.this, NOTIFICATION_LIST);
                    LIST.setAdapter(ADAPTER);
                    // The count is the number of children returned, which for the first query is
                    // at most 50.
                    TXT_INBOX.setText("Inbox (" + snapshot.getChildrenCount() + ")");
                    CARD_NO.setVisibility(View.GONE);
                    PROGRESS.setVisibility(View.GONE);
                }
                else{
                    // The list is empty here; setting a new adapter still clears rows left from an
                    // earlier query, and CARD_NO shows the empty state.
                    Collections.reverse(NOTIFICATION_LIST);
                    NotificationAdapter ADAPTER = new NotificationAdapter(NotificationActivity.this, NOTIFICATION_LIST);
                    LIST.setAdapter(ADAPTER);
                    TXT_INBOX.setText("Inbox (0)");
                    CARD_NO.setVisibility(View.VISIBLE);
                    PROGRESS.setVisibility(View.GONE);
                }
                // Handlers are attached only once a read returns data, in either branch; each
                // later query attaches them again, replacing the earlier listeners.
                onClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // This path does not call onClick, so a failed first read leaves the buttons
                // without handlers.
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });
    }

    public void onClick(){
        BTN_CALENDER.setOnClickListener(v -> {
            // The picker opens on today's date.
            Calendar calendar = Calendar.getInstance();
            int YEAR = calendar.get(Calendar.YEAR);
            int MONTH = calendar.get(Calendar.MONTH);
            int DAY = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(NotificationActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar cal = Calendar.getInstance();
                    // Midnight is set so that the formatted value depends only on the picked day.
                    cal.set(year, month, day, 0, 0, 0);
                    // month from the picker is zero-based
                    TXT_DATE.setText("Date: " + day + "-" + (month + 1) + "-" + year);
                    // The month index from the picker is zero-based, so index 0 becomes 01 here;
                    // because the slashes are passed to child(), the key is read as nested year,
                    // month and day nodes.
                    String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(cal.getTimeInMillis()));

                    GET_NOTIFICATION(ROOT.child("NOTIFICATIONS").child("DATE WISE").child(DATE));
                }
            }, YEAR, MONTH, DAY);
            // A fixed lower bound in epoch milliseconds: days before it can't be picked.
            datePickerDialog.getDatePicker().setMinDate(1675189800000L);
            // Days after today can't be picked.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        });

        BTN_BACK.setOnClickListener(v -> finish());
    }





    /**
     * Sets or clears the given bits in the window's flags and reapplies the attributes; with on
     * false, flags 0x0C and bits 0x04 become 0x08.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
