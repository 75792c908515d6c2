/*
 * Runs the app's main screen: a side drawer, a top bar showing the balance, a bottom bar that
 * swaps four fragments in one container and opens a chat activity, and a draggable chat button.
 * Startup is a chain of Realtime Database reads in a fixed order. CHECK_VERSION gates on the
 * server's latest version, RETRIEVE_POINT attaches a live balance listener, GET_SETTINGS loads
 * contact and share values, and GET_CHAT_SETTINGS reads the chat block flag and then, once only,
 * starts the login watcher, the last-seen heartbeat and the unread-chat counter. Those long-lived
 * listeners and the handler are kept in fields so onDestroy can detach them, and the
 * "BRINORIX_GAMES" preferences hold the username, theme and notification choice read by several
 * handlers.
 */
package com.brinorix.games2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brinorix.games2.activity.BankAccountActivity;
import com.brinorix.games2.activity.ChatActivity;
import com.brinorix.games2.activity.GameRateActivity;
import com.brinorix.games2.activity.NotificationActivity;
import com.brinorix.games2.activity.ProfileActivity;
import com.brinorix.games2.fragment.HistoryFragment;
import com.brinorix.games2.fragment.HomeFragment;
import com.brinorix.games2.fragment.PassbookFragment;
import com.brinorix.games2.fragment.WalletFragment;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.MarketListCallback;
import com.brinorix.games2.utils.SendNotification;

public class MainActivity extends AppCompatActivity {

    ConstraintLayout BTN_WALLET,PROGRESS,BTN_BOTTOM_HOME,BTN_BOTTOM_BID,BTN_BOTTOM_CHAT,BTN_BOTTOM_WALLET,BTN_BOTTOM_PASSBOOK,BTN_STARLINK,BTN_JACKPOT,BTN_WHATSAPP,BTN_CONTACT;
    CardView CARD_UTIL,CARD_CHAT_COUNT;
    /**
     * Public and static, so these view references belong to the class rather than one instance,
     * and each init call replaces them with the views of the activity that ran it.
     */
    public static CardView BTN_APPLY_DEPOSIT,BTN_APPLY_WITHDRAW;
    TextView TXT_AMOUNT,TXT_BOTTOM_HOME,TXT_BOTTOM_CHAT,TXT_BOTTOM_BID,TXT_BOTTOM_WALLET,TXT_BOTTOM_PASSBOOK,TXT_CHAT_COUNT;
    ImageView BTN_DRAWER,BTN_NOTIFICATION,IMG_BOTTOM_HOME,IMG_BOTTOM_CHAT,IMG_BOTTOM_BID,IMG_BOTTOM_WALLET,IMG_BOTTOM_PASSBOOK;
    private FloatingActionButton FLOATING_CHAT_BTN;
    ConstraintLayout TOP_BAR;
    public static ConstraintLayout CARD_FILTER_DEPOSIT,CARD_FILTER_WITHDRAW;
    public static ImageView BTN_CLOSE_DEPOSIT, BTN_CLOSE_WITHDRAW;
    DrawerLayout DRAWER;
    NavigationView NAV_DRAWER;
    SwitchCompat SWITCH_THEME,SWITCH_NOTIFICATION;
    /**
     * WHATSAPP and YOUTUBE stay empty until GET_SETTINGS fills them, so a contact, chat or video
     * action used before then builds its intent from an empty string. UID is the stored username,
     * used as the key under USERS and CHAT.
     */
    String WHATSAPP = "",YOUTUBE="",REFER_MSG="",UID;
    public static RadioGroup RADIO_GROUP_FILTER_DEPOSIT, RADIO_GROUP_FILTER_WITHDRAW;
    public static RadioButton RADIO_BTN_FILTER_DEPOSIT, RADIO_BTN_FILTER_WITHDRAW;
    DatabaseReference ROOT;
    /**
     * Stays false until GET_CHAT_SETTINGS finds a stored block flag; openChatActivity checks it
     * before leaving this screen.
     */
    boolean isChatBlocked = false;
    /**
     * Last tab other than chat (2 is home), restored when chat is refused and when the activity
     * comes back after onStop.
     */
    private int prevFragmentPos = 2;
    private Fragment walletFragment;
    private Fragment historyFragment;
    private Fragment passbookFragment;
    private Fragment homeFragment;
    /**
     * Drag state of the floating chat button: the last touch action seen and the offset between
     * the view's position and the finger at press time.
     */
    int lastAction ;
    float xAxis,yAxis;
    /**
     * Set in onStop so the next onStart knows it is a return to this screen rather than the first
     * start after onCreate.
     */
    private boolean wasOnStopCalled = false;
    /**
     * RETRIEVE_POINT's listener calls GET_SETTINGS on every balance change, which calls
     * GET_CHAT_SETTINGS again; this flag keeps the three long-lived watchers from being attached
     * once per change.
     */
    private boolean listenersStarted = false;
    /**
     * Runs the last-seen heartbeat; onDestroy clears its queue so the self-rescheduling runnable
     * stops.
     */
    private final Handler lastSeenHandler = new Handler();
    /**
     * Kept so onDestroy can remove exactly the listeners that were attached; each stays null until
     * its setup method runs.
     */
    private ValueEventListener amountListener, credentialListener, chatCountListener;
    private Query chatCountQuery;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        View decorView = getWindow().getDecorView();
        // Lets the layout extend under the status bar while keeping stable insets, which the
        // transparent status bar below relies on.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        /* setting statusbar background color */
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false);
        // Only visible because the translucent-status flag was cleared just above.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Re-applies the stored notification choice on each creation, subscribing or unsubscribing
        // the "USERS" topic and the username topic. When the preference is missing it counts as
        // on.
        SharedPreferences prefs = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
        if (prefs.getBoolean("NOTIFICATION", true)) {
            AppConstant.setSubscriptionTopic(this, "USERS");
            AppConstant.setSubscriptionTopic(this,prefs.getString("USERNAME", ""));
        }else {
            AppConstant.unSubscribeFromTopic(this, "USERS");
            AppConstant.unSubscribeFromTopic(this,prefs.getString("USERNAME", ""));
        }
        // init binds views, sets ROOT and starts the database chain, so everything after it
        // depends on that work.
        init();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first onStart after onCreate skips this because init already showed home. After a
        // return, for example from ChatActivity, it re-applies the saved tab so that tab's
        // fragment and highlight are shown again.
        if (wasOnStopCalled) {
            wasOnStopCalled = false;
            BOTTOM_NAV_SETUP(prevFragmentPos);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        wasOnStopCalled = true;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending heartbeat first so no further LAST_SEEN writes are posted after
        // destruction. Each listener is then removed from the same path it was attached to, which
        // assumes UID has not changed since.
        lastSeenHandler.removeCallbacksAndMessages(null);
        if (amountListener != null)
            ROOT.child("USERS").child(UID).child("AMOUNT").removeEventListener(amountListener);
        if (credentialListener != null)
            ROOT.child("USERS").child(UID).child("isLoggedIn").removeEventListener(credentialListener);
        if (chatCountListener != null)
            chatCountQuery.removeEventListener(chatCountListener);
        super.onDestroy();
    }

    /**
     * Views must be bound before onClick attaches handlers and BOTTOM_NAV_SETUP recolors them.
     * ROOT must be set before onClick, which itself queries the database.
     */
    public void init(){
        setOnBackPressDispatcher();
        PROGRESS = findViewById(R.id.PROGRESS);
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        BTN_WALLET = findViewById(R.id.BTN_WALLET);
        BTN_DRAWER = findViewById(R.id.BTN_DRAWER);
        DRAWER = findViewById(R.id.DRAWER);
        NAV_DRAWER = findViewById(R.id.NAV_DRAWER);
        SWITCH_THEME = findViewById(R.id.SWITCH_THEME);
        SWITCH_NOTIFICATION = findViewById(R.id.SWITCH_NOTIFICATION);
        BTN_BOTTOM_HOME = findViewById(R.id.BTN_BOTTOM_HOME);
        BTN_BOTTOM_CHAT = findViewById(R.id.BTN_BOTTOM_CHAT);
        BTN_BOTTOM_BID = findViewById(R.id.BTN_BOTTOM_BID);
        BTN_BOTTOM_PASSBOOK = findViewById(R.id.BTN_BOTTOM_PASSBOOK);
        BTN_BOTTOM_WALLET = findViewById(R.id.BTN_BOTTOM_WALLET);
        IMG_BOTTOM_HOME = findViewById(R.id.IMG_BOTTOM_HOME);
        IMG_BOTTOM_CHAT = findViewById(R.id.IMG_BOTTOM_CHAT);
        IMG_BOTTOM_BID = findViewById(R.id.IMG_BOTTOM_BID);
        IMG_BOTTOM_PASSBOOK = findViewById(R.id.IMG_BOTTOM_PASSBOOK);
        IMG_BOTTOM_WALLET = findViewById(R.id.IMG_BOTTOM_WALLET);
        TXT_BOTTOM_HOME = findViewById(R.id.TXT_BOTTOM_HOME);
        TXT_BOTTOM_CHAT = findViewById(R.id.TXT_BOTTOM_CHAT);
        TXT_BOTTOM_BID = findViewById(R.id.TXT_BOTTOM_BID);
        TXT_BOTTOM_PASSBOOK = findViewById(R.id.TXT_BOTTOM_PASSBOOK);
        TXT_BOTTOM_WALLET = findViewById(R.id.TXT_BOTTOM_WALLET);
        BTN_STARLINK = findViewById(R.id.BTN_STARLINK);
        BTN_WHATSAPP = findViewById(R.id.BTN_WHATSAPP);
        BTN_JACKPOT = findViewById(R.id.BTN_JACKPOT);
        BTN_CONTACT = findViewById(R.id.BTN_CONTACT);
        BTN_NOTIFICATION = findViewById(R.id.BTN_NOTIFICATION);
        TOP_BAR = findViewById(R.id.TOP_BAR);
        CARD_UTIL = findViewById(R.id.CARD_UTIL);
        CARD_FILTER_DEPOSIT = findViewById(R.id.CARD_FILTER_DEPOSIT);
        BTN_CLOSE_DEPOSIT = findViewById(R.id.BTN_CLOSE_DEPOSIT);
        RADIO_GROUP_FILTER_DEPOSIT = findViewById(R.id.RADIO_FILTER_DEPOSIT);
        BTN_APPLY_DEPOSIT = findViewById(R.id.BTN_APPLY_DEPOSIT);
        CARD_FILTER_WITHDRAW = findViewById(R.id.CARD_FILTER_WITHDRAW);
        BTN_CLOSE_WITHDRAW = findViewById(R.id.BTN_CLOSE_WITHDRAW);
        RADIO_GROUP_FILTER_WITHDRAW = findViewById(R.id.RADIO_FILTER_WITHDRAW);
        BTN_APPLY_WITHDRAW = findViewById(R.id.BTN_APPLY_WITHDRAW);
        CARD_CHAT_COUNT = findViewById(R.id.CARD_CHAT_COUNT);
        TXT_CHAT_COUNT = findViewById(R.id.TXT_CHAT_COUNT);
        FLOATING_CHAT_BTN = findViewById(R.id.FLOATING_CHAT_BTN);

        // Local default share text; GET_SETTINGS replaces it only when the server has a REFER_MSG
        // value.
        REFER_MSG = "HELLO! I am using *"+getString(R.string.app_name)+"* App to earn money by playing simple games. I think you also wanna try this awesome app." +
                " \n\nHere is a URL to Download app :- \nhttps://www.app-download.example";

        SharedPreferences prefs = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
        UID = prefs.getString("USERNAME", "");
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The switch reflects the stored theme; any value other than "NIGHT", including a missing
        // one, shows it off.
        SWITCH_THEME.setChecked(prefs.getString("THEME", "").equals("NIGHT"));
        SWITCH_NOTIFICATION.setChecked(prefs.getBoolean("NOTIFICATION", true));

        // Hidden until RETRIEVE_CHAT_DATA counts at least one unread message.
        CARD_CHAT_COUNT.setVisibility(View.GONE);

        onClick();
        // Home (position 2) is the first tab shown, and CHECK_VERSION then starts the database
        // chain.
        BOTTOM_NAV_SETUP(2);
        CHECK_VERSION();

    }

    /**
     * Reads the general settings once. If LATEST_VERSION exists and is greater than 13, it shows a
     * toast and finishes, so none of the later steps run. For example, 14 gives 13 < 14, so the
     * screen closes, while 13 or a missing value continues to RETRIEVE_POINT. On a read error it
     * only shows a toast, so the chain stops there.
     */
    public void CHECK_VERSION(){
        ROOT.child("ADMIN").child("GENERAL SETTINGS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists() && snapshot.child("LATEST_VERSION").exists() && 13 < Integer.parseInt(snapshot.child("LATEST_VERSION").getValue().toString())) {
                    Toast.makeText(MainActivity.this, "Please update app to latest version", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    RETRIEVE_POINT();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

                Toast.makeText(MainActivity.this,"Connectivity Error",Toast.LENGTH_SHORT).show();

            }
        });
    }
    public  void RETRIEVE_POINT(){
        // Records 13, the same number CHECK_VERSION compares against, as this user's app version.
        ROOT.child("USERS").child(UID).child("APP_VERSION").setValue(13);
        // Live listener that fires once on attach and again on every balance change. Each firing
        // updates the top-bar amount and re-runs GET_SETTINGS, so settings and the chat block flag
        // are refreshed whenever the balance changes.
        amountListener = ROOT.child("USERS").child(UID).child("AMOUNT").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists())
                    TXT_AMOUNT.setText(snapshot.getValue().toString());
                // The balance is parsed as a double. A value such as -5.0 is below zero and
                // triggers a notification to "ADMIN" carrying the time, username and balance.
                if (snapshot.exists() && Double.parseDouble(snapshot.getValue().toString())<0)
                    SendNotification.getInstance().sendNotificationToDevice(MainActivity.this,"ADMIN","Negative Point Issue - "+ AppConstant.TIME_HH_MM_SS(),"Username: "+UID+"\nUser Balance: "+snapshot.getValue().toString());
                GET_SETTINGS();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(MainActivity.this,"Unknown Error Occurred",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Reads the general settings once per call. WHATSAPP and YOUTUBE fall back to built-in values
     * when their nodes are absent, while REFER_MSG keeps its current value. It always continues to
     * GET_CHAT_SETTINGS after a successful read.
     */
    public void GET_SETTINGS(){
        ROOT.child("ADMIN").child("GENERAL SETTINGS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.child("WHATSAPP").exists())
                    WHATSAPP = snapshot.child("WHATSAPP").getValue().toString();
                else
                    WHATSAPP = "9876543210";

                if (snapshot.child("YOUTUBE").exists())
                    YOUTUBE = snapshot.child("YOUTUBE").getValue().toString();
                else
                    YOUTUBE = "NLPaHYEdCZs";

                if (snapshot.child("REFER_MSG").exists())
                    REFER_MSG = snapshot.child("REFER_MSG").getValue(String.class);

                GET_CHAT_SETTINGS();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(getApplicationContext(),"Unknown Error Occurred",Toast.LENGTH_SHORT).show();

            }
        });
    }
    public void GET_CHAT_SETTINGS(){
        ROOT.child("CHAT").child("CHAT_USERS").child(UID).child("isBlocked").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the node is absent, isChatBlocked keeps whatever value it had from an
                // earlier read.
                if (snapshot.exists()) {
                    isChatBlocked = Boolean.TRUE.equals(snapshot.getValue(Boolean.TYPE));
                }
                // Only the first successful read starts the watchers. Later calls from balance
                // changes just refresh the block flag. If the read fails, onCancelled does nothing
                // and the watchers are not started on that call.
                if (!listenersStarted) {
                    listenersStarted = true;
                    CHECK_CREDENTIAL();
                    UPDATE_LAST_SEEN();
                    RETRIEVE_CHAT_DATA();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Wires every click and touch handler. Bottom positions map as 0 history (bid button), 1
     * passbook, 2 home, 3 chat and 4 wallet.
     */
    public void onClick(){

        BTN_WALLET.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(4);
        });

        BTN_DRAWER.setOnClickListener(v->{
            DRAWER.openDrawer(3);
        });

        // The toggle decides from the stored theme string, not from the switch state, writes the
        // opposite value and applies the matching night mode.
        SWITCH_THEME.setOnClickListener(v->{
            SharedPreferences prefs = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
            /* Setting night/day mode */
            String currentNightMode = prefs.getString("THEME","");
            if(currentNightMode.equals("NIGHT")){
                /* Night mode is active, switch to the light theme */
                prefs.edit().putString("THEME","DAY").apply();

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else{
                prefs.edit().putString("THEME","NIGHT").apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }

        });

        // Reads the switch after the click has flipped it, stores the choice and subscribes or
        // unsubscribes both the all-users topic and the username topic.
        SWITCH_NOTIFICATION.setOnClickListener(v->{
            SharedPreferences prefs = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
            if (SWITCH_NOTIFICATION.isChecked()){
                prefs.edit().putBoolean("NOTIFICATION",true).apply();

                FirebaseMessaging.getInstance().subscribeToTopic(AppConstant.ALL_USERS_SUBSCRIPTION_TOPIC);
                FirebaseMessaging.getInstance().subscribeToTopic(UID);
            } else {
                prefs.edit().putBoolean("NOTIFICATION",false).apply();

                FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConstant.ALL_USERS_SUBSCRIPTION_TOPIC);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(UID);
            }
        });

        // Each item runs its action and closes the drawer. Returning false leaves the item
        // unmarked as selected.
        NAV_DRAWER.setNavigationItemSelectedListener(item->{

            switch (item.getItemId()){

                case R.id.bank:
                    // Starts the server flag read but opens BankAccountActivity without waiting
                    // for it. If the flag exists and is not the string "true", the process is
                    // killed when the reply arrives.
                    ROOT.child("ADMIN").child("PAYMENT").child("TRANSACTION").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()){
                                if (!snapshot.getValue().toString().equals("true")){
                                    Toast.makeText(getApplicationContext(), R.string.DEVELOPER_ERROR,Toast.LENGTH_SHORT).show();
                                    int pid = android.os.Process.myPid();
                                    android.os.Process.killProcess(pid);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                    startActivity( new Intent(getApplicationContext(), BankAccountActivity.class));
                    overridePendingTransition(R.anim.anim_intent1,R.anim.anim_intent2);
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                case R.id.myProfile:
                    startActivity( new Intent(getApplicationContext(), ProfileActivity.class));
                    overridePendingTransition(R.anim.anim_intent1,R.anim.anim_intent2);
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                case R.id.gameRate:
                    startActivity( new Intent(this, GameRateActivity.class));
                    overridePendingTransition(R.anim.anim_intent1,R.anim.anim_intent2);
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                case R.id.home:
                    BOTTOM_NAV_SETUP(2);
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                case R.id.history:
                    BOTTOM_NAV_SETUP(0);
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                case R.id.myWallet:
                    BOTTOM_NAV_SETUP(4);
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                // Shares REFER_MSG as plain text through the system chooser.
                case R.id.shareApp:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/*");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, REFER_MSG);
                    sendIntent.putExtra(Intent.EXTRA_TITLE, "Introducing content previews");
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Intent shareIntent = Intent.createChooser(sendIntent, null);
                    startActivity(shareIntent);
                    DRAWER.closeDrawer(GravityCompat.START);

                    break;

                case R.id.contactUs:
                    // Opens a chat link built from the +91 prefix and WHATSAPP, limited to one app
                    // package. Any exception, such as that app being absent, is only logged.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    try {
                        String url = "https://api.whatsapp.com/send?phone=+91" + WHATSAPP;
                        i.setPackage("com.whatsapp");
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                case R.id.howToPlay:
                    // Tries the video app's own URI scheme first. Only ActivityNotFoundException
                    // falls back to the web watch page.
                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + YOUTUBE));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent NetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/watch?v=" + YOUTUBE));
                        startActivity(NetIntent);
                    }
                    DRAWER.closeDrawer(GravityCompat.START);
                    break;

                // The logout dialog clears every stored preference, including username, theme and
                // notification choice, then signs out of Firebase, opens SplashActivity and
                // removes this task.
                case R.id.logout:
                    DRAWER.closeDrawer(GravityCompat.START);

                    Dialog LOGOUT_DIALOG = new Dialog(this);
                    LOGOUT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LOGOUT_DIALOG.setContentView(R.layout.logout_dialog);
                    LOGOUT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LOGOUT_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

                    CardView BTN_CANCEL,BTN_LOGOUT;
                    BTN_CANCEL = LOGOUT_DIALOG.findViewById(R.id.BTN_CANCEL);
                    BTN_LOGOUT = LOGOUT_DIALOG.findViewById(R.id.BTN_LOGOUT);

                    BTN_CANCEL.setOnClickListener(v->{
                        LOGOUT_DIALOG.dismiss();
                    });

                    BTN_LOGOUT.setOnClickListener(v->{
                        SharedPreferences prefs = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear().apply();

                        FirebaseAuth.getInstance().signOut();
                        startActivity(new Intent(this, SplashActivity.class));
                        overridePendingTransition(R.anim.anim_intent1,R.anim.anim_intent2);
                        finish();
                        finishAndRemoveTask();

                    });
                    LOGOUT_DIALOG.show();

                    break;
                default:
                    break;
            }
            return false;
        });

        // The same TRANSACTION flag check as the bank item, run once for each init. The process is
        // killed only when the flag exists and is not "true".
        ROOT.child("ADMIN").child("PAYMENT").child("TRANSACTION").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()){
                    if (!snapshot.getValue().toString().equals("true")){
                        Toast.makeText(getApplicationContext(), R.string.DEVELOPER_ERROR,Toast.LENGTH_SHORT).show();
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        BTN_BOTTOM_BID.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(0);
        });

        BTN_BOTTOM_PASSBOOK.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(1);
        });

        BTN_BOTTOM_HOME.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(2);
        });

        BTN_BOTTOM_CHAT.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(3);
        });

        BTN_BOTTOM_WALLET.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(4);
        });

        // Wallet, starlink and jackpot buttons all lead to position 4, the wallet fragment.
        BTN_STARLINK.setOnClickListener((v->{
            BOTTOM_NAV_SETUP(4);
        }));

        BTN_WHATSAPP.setOnClickListener(v->{
            Intent i = new Intent(Intent.ACTION_VIEW);
            try {
                String url = "https://api.whatsapp.com/send?phone=+91" + WHATSAPP;
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        BTN_JACKPOT.setOnClickListener(v->{
            BOTTOM_NAV_SETUP(4);
        });

        BTN_CONTACT.setOnClickListener(v->{
            // Opens the dialer pre-filled with the +91 prefix and WHATSAPP; the call is not placed
            // automatically.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:+91 " + WHATSAPP));
            startActivity(intent);
        });

        BTN_NOTIFICATION.setOnClickListener(v->{
            startActivity( new Intent(getApplicationContext(), NotificationActivity.class));
            overridePendingTransition(R.anim.anim_intent1,R.anim.anim_intent2);

        });

        // Drag and tap share one touch listener. DOWN stores the offset; for example, with view x
        // 100 and finger raw x 150, xAxis is -50. MOVE puts the view at finger plus offset, so a
        // finger at 200 gives x 150. UP opens chat only when no MOVE came after DOWN. Handled
        // actions return true, so the events are consumed.
        FLOATING_CHAT_BTN.setOnTouchListener((view, motionEvent) -> {
            switch(motionEvent.getActionMasked()){

                case MotionEvent.ACTION_DOWN:
                    xAxis = view.getX() - motionEvent.getRawX();
                    yAxis = view.getY() - motionEvent.getRawY();
                    lastAction = MotionEvent.ACTION_DOWN;
                    break;

                case MotionEvent.ACTION_MOVE:
                    view.setX(motionEvent.getRawX()+xAxis);
                    view.setY(motionEvent.getRawY()+yAxis);
                    lastAction = MotionEvent.ACTION_MOVE;
                    break;

                case MotionEvent.ACTION_UP:
                    if (lastAction == MotionEvent.ACTION_DOWN){
                        BOTTOM_NAV_SETUP(3);
                        break;
                    }else
                        break;
                default:
                    return false;
            }
            return true;
        });
    }


    /**
     * For chat (3) the saved tab and highlight stay as they are, so returning or being refused can
     * restore them. Every position first hides the history, passbook and wallet fragments and then
     * opens the chosen one. A value outside 0 to 4 still hides those fragments and is stored as
     * the saved tab.
     */
    public void BOTTOM_NAV_SETUP(int pos) {
        // Handle the click on chat since it's a separate activity
        if (pos != 3) {
            prevFragmentPos = pos;
            resetBottomNavigationBtnColors();
        }



        hideAllFragments();

        switch (pos) {
            case 0:
                openHistoryFragment();
                break;
            case 1:
                openPassbookFragment();
                break;
            case 2:
                openHomeFragment();
                break;
            case 3:
                openChatActivity();
                break;
            case 4:
                openWalletFragment();
                break;
        }
    }

    /**
     * The fragment is created and added on first open and only shown afterwards, so its instance
     * and state survive tab switches. The wallet and passbook openers below follow the same
     * pattern.
     */
    private void openHistoryFragment() {
        // Non-home tabs hide the utility card and top bar; openHomeFragment shows them again.
        CARD_UTIL.setVisibility(View.GONE);
        TOP_BAR.setVisibility(View.GONE);
        /* Setting image and textview view */
        TXT_BOTTOM_BID.setTextColor(getResources().getColor(R.color.PURPLE, null));
        IMG_BOTTOM_BID.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.PURPLE), PorterDuff.Mode.SRC_IN);

        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.CONTAINER, historyFragment)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(historyFragment)
                    .commit();
        }
    }

    private void openWalletFragment() {
        CARD_UTIL.setVisibility(View.GONE);
        TOP_BAR.setVisibility(View.GONE);
        /* Setting image and textview view */
        TXT_BOTTOM_WALLET.setTextColor(getResources().getColor(R.color.PURPLE, null));
        IMG_BOTTOM_WALLET.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.PURPLE), PorterDuff.Mode.SRC_IN);

        if (walletFragment == null) {
            walletFragment = new WalletFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.CONTAINER, walletFragment)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(walletFragment)
                    .commit();
        }
    }

    private void openPassbookFragment() {
        CARD_UTIL.setVisibility(View.GONE);
        TOP_BAR.setVisibility(View.GONE);
        /* Setting image and textview view */
        TXT_BOTTOM_PASSBOOK.setTextColor(getResources().getColor(R.color.PURPLE, null));
        IMG_BOTTOM_PASSBOOK.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.PURPLE), PorterDuff.Mode.SRC_IN);

        if (passbookFragment == null) {
            passbookFragment = new PassbookFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.CONTAINER, passbookFragment)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(passbookFragment)
                    .commit();
        }
    }

    private void openHomeFragment() {
        // Uses the utility card's visibility to tell whether home was already showing, read before
        // it is made visible below. Only when home already exists and was not showing does it call
        // marketListCallback, so a repeat tap on home does not trigger it.
        boolean isHomeFragmentVisible = CARD_UTIL.getVisibility() == View.VISIBLE;

        CARD_UTIL.setVisibility(View.VISIBLE);
        TOP_BAR.setVisibility(View.VISIBLE);
        /* Setting image and textview view */
        BTN_BOTTOM_HOME.setBackgroundResource(R.drawable.gradiant_3);
        TXT_BOTTOM_HOME.setTextColor(getResources().getColor(R.color.PURPLE, null));
        IMG_BOTTOM_HOME.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.THIRED_COLOR), PorterDuff.Mode.SRC_IN);

        // Home is the only fragment added with addToBackStack, and it is never hidden by
        // hideAllFragments. The cast below requires HomeFragment to implement MarketListCallback.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.CONTAINER, homeFragment)
                    .addToBackStack(null)
                    .commit();
        } else if (!isHomeFragmentVisible) {
            ((MarketListCallback) homeFragment).marketListCallback();
        }
    }

    /**
     * Builds one transaction that hides whichever of the three lazily created fragments exist. It
     * commits even when none exist yet.
     */
    private void hideAllFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
        if (passbookFragment != null) {
            transaction.hide(passbookFragment);
        }
        if (walletFragment != null) {
            transaction.hide(walletFragment);
        }

        transaction.commit();
    }

    /**
     * Turns all five tabs gray and restores the home circle background; the open method that
     * follows recolors only the chosen tab.
     */
    private void resetBottomNavigationBtnColors() {
        BTN_BOTTOM_HOME.setBackgroundResource(R.drawable.ic_circle);
        IMG_BOTTOM_CHAT.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.GRAY), PorterDuff.Mode.SRC_IN);
        IMG_BOTTOM_BID.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.GRAY), PorterDuff.Mode.SRC_IN);
        IMG_BOTTOM_HOME.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.GRAY), PorterDuff.Mode.SRC_IN);
        IMG_BOTTOM_PASSBOOK.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.GRAY), PorterDuff.Mode.SRC_IN);
        IMG_BOTTOM_WALLET.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.GRAY), PorterDuff.Mode.SRC_IN);
        TXT_BOTTOM_HOME.setTextColor(getResources().getColor(R.color.GRAY, null));
        TXT_BOTTOM_CHAT.setTextColor(getResources().getColor(R.color.GRAY, null));
        TXT_BOTTOM_BID.setTextColor(getResources().getColor(R.color.GRAY, null));
        TXT_BOTTOM_PASSBOOK.setTextColor(getResources().getColor(R.color.GRAY, null));
        TXT_BOTTOM_WALLET.setTextColor(getResources().getColor(R.color.GRAY, null));
    }

    private void openChatActivity() {
        // BOTTOM_NAV_SETUP(3) has already hidden the fragments, so a blocked user is sent back to
        // the saved tab to show its fragment again.
        if (isChatBlocked) {
            Toast.makeText(getApplicationContext(), "You are block for chat support. Try after some time", Toast.LENGTH_SHORT).show();
            BOTTOM_NAV_SETUP(prevFragmentPos);
            return;
        }

        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        // Passes the contact number loaded by GET_SETTINGS to the chat screen as "PHONE".
        intent.putExtra("PHONE", WHATSAPP);
        startActivity(intent);
    }

    public void CHECK_CREDENTIAL() {
        // Live watcher on isLoggedIn that checks only whether the node exists, not its value.
        // Whenever it is missing, including on the first callback, it clears all preferences,
        // signs out, returns to SplashActivity and finishes.
        credentialListener = ROOT.child("USERS").child(UID).child("isLoggedIn").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    SharedPreferences.Editor editor = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).edit();
                    editor.clear().apply();
                    FirebaseAuth.getInstance().signOut();

                    Toast.makeText(MainActivity.this, "You logout due to admin reset the login credential", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(MainActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void RETRIEVE_CHAT_DATA(){
        // Selects this user's messages under "admin" whose unRead is true. The count below then
        // keeps only those whose sendByMe reads as the string "false".
        Query query = ROOT.child("CHAT").child(UID).child("admin").orderByChild("unRead").equalTo(true);
        chatCountQuery = query;
        chatCountListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each update starts from zero with the badge hidden and its text preset to "99".
                // A count of 3 shows "3", while 150 skips the setText and shows "99".
                long UNREAD_MESSAGE = 0;
                CARD_CHAT_COUNT.setVisibility(View.GONE);
                TXT_CHAT_COUNT.setText("99");

                if (snapshot.exists()){
                    for (DataSnapshot snapshot1:snapshot.getChildren()){
                        if (snapshot1.child("sendByMe").getValue().toString().equals("false"))
                            UNREAD_MESSAGE = UNREAD_MESSAGE+1;
                    }
                }

                if (UNREAD_MESSAGE!=0){
                    if (UNREAD_MESSAGE <= 99)
                        TXT_CHAT_COUNT.setText(""+UNREAD_MESSAGE);
                    CARD_CHAT_COUNT.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(getApplicationContext(),"Unknown error occurred",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void UPDATE_LAST_SEEN(){
        // Writes the current time as LAST_SEEN every 1000 ms, and each run posts the next, so the
        // chain continues until onDestroy clears the handler. listenersStarted ensures only one
        // chain is started.
        lastSeenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ROOT.child("USERS").child(UID).child("LAST_SEEN").setValue(System.currentTimeMillis());
                UPDATE_LAST_SEEN();
            }
        },1000);
    }

    /* Window flag to make status bar transparent */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        // Sets or clears the given bits in the window's layout flags and applies them. onCreate
        // calls it with on false to clear the translucent-status flag.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void setOnBackPressDispatcher(){
        // An enabled callback tied to this activity's lifecycle, so back presses always open the
        // exit dialog instead of the default back behavior.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });
    }

    public void showExitDialog() {
        // Built fresh on each back press. Cancel only dismisses it, while exit finishes the
        // activity and removes its task.
        Dialog EXIT_DIALOG = new Dialog(this);
        EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        EXIT_DIALOG.setContentView(R.layout.exit_dialog);
        EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EXIT_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        CardView BTN_CANCEL,BTN_EXIT;
        BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
        BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);

        BTN_CANCEL.setOnClickListener(v->{
            EXIT_DIALOG.dismiss();
        });

        BTN_EXIT.setOnClickListener(v->{
            finishAndRemoveTask();
        });
        EXIT_DIALOG.show();
    }

}
