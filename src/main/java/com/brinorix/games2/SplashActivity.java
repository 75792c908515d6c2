/*
 * Runs the launch gate: it loads the saved theme, counts the app open in the Realtime Database,
 * then walks the user through notification and storage permissions (and all-files access from API
 * 30) before deciding where to go. Once permissions are in place, CHECK_AUTH picks a username from
 * the signed-in account or the saved AUTH flag, and a chain of one-shot database reads follows:
 * CHECK_VERSION, then CHECK_USER, then CHECK_CREDENTIAL, which opens MainActivity or logs out.
 * Other outcomes end at LoginActivity, a finished activity, or the update card.
 * onRequestPermissionsResult and onRestart re-enter the chain after system dialogs or the settings
 * screen return.
 */
package com.brinorix.games2;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.activity.LoginActivity;
import com.brinorix.games2.activity.UpdatedAppActivity;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class SplashActivity extends AppCompatActivity {
    FirebaseAuth AUTH;
    DatabaseReference ROOT;
    /**
     * Matches the literal 200 used in REQUEST_PERMISSION and in the switch of
     * onRequestPermissionsResult; changing one without the others would leave storage results
     * unhandled.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Set to 1 when CHECK_AUTH sends the user to the all-files access settings screen; onRestart
     * reads it below API 30 to choose between a delayed and an immediate CHECK_AUTH.
     */
    int WAY = 0;
    /**
     * Stays empty unless the settings node holds UPDATE_URL, so the update button can pass an
     * empty string.
     */
    String UPDATE_URL = "";
    CardView CARD_UPDATE, BTN_UPDATE;

    @Override
    protected void onCreate(Bundle SAVE_STATE) {
        // The night mode is set before super.onCreate so the activity is inflated with the chosen
        // theme.
        setToDefaultTheme();
        super.onCreate(SAVE_STATE);
        setContentView(R.layout.activity_splash);
        hideSystemUI();
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        getWindow().setFlags(1024, 1024);
        findViewById(R.id.IMG_SPLASH).setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in));
        CARD_UPDATE = findViewById(R.id.CARD_UPDATE);
        BTN_UPDATE = findViewById(R.id.BTN_UPDATE);
        AUTH = FirebaseAuth.getInstance();
        // ROOT is shared by every database read below, so it must be assigned before any of the
        // CHECK_ methods runs.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The English locale keeps the digits ASCII; because the pattern contains slashes,
        // child(DATE) nests year, month and day nodes rather than making one key.
        String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
        // The increment is applied on the server, so opens from many devices add up without a
        // read-modify-write race.
        ROOT.child("ANALYTICS").child("TOTAL DATA").child("APP ANALYTICS").child("TOTAL_APP_OPEN").setValue(ServerValue.increment(1L));
        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("APP ANALYTICS").child("DAILY_ACTIVE_USERS").setValue(ServerValue.increment(1L));
        // Only the major part of the release string is kept, e.g. "13.1" becomes "13" and parses
        // to 13.0, so it passes the check below; "12" stays as is and falls to the storage-only
        // path.
        String VERSION = Build.VERSION.RELEASE;
        if (VERSION.contains(".")) {
            int INDEX = VERSION.indexOf(".");
            VERSION = VERSION.substring(0, INDEX);
        }
        if (Float.parseFloat(VERSION) >= 13.0f) {
            // A result of 0 means granted; notifications are asked first with code 101, and
            // storage is asked only after that answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
            } else if (!CHECK_PERMISSION()) {
                REQUEST_PERMISSION();
            } else {
                // With every permission already held, navigation starts after 500 ms on the main
                // thread.
                Handler HANDLER = new Handler(Looper.getMainLooper());
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        SplashActivity.this.CHECK_AUTH();
                    }
                }, 500);
            }
        } else if (!CHECK_PERMISSION()) {
            REQUEST_PERMISSION();
        } else {
            Handler HANDLER2 = new Handler(Looper.getMainLooper());
            HANDLER2.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SplashActivity.this.CHECK_AUTH();
                }
            }, 500);
        }
    }

    private void setToDefaultTheme() {
        // The BRINORIX_GAMES file is the same store that CHECK_AUTH reads and CHECK_CREDENTIAL
        // clears.
        SharedPreferences PREFERENCES = getSharedPreferences("BRINORIX_GAMES", 0);
        String THEME = PREFERENCES.getString("THEME", "");
        // Any value other than NIGHT, including a missing key read as the empty default, selects
        // the day setting.
        if (THEME.equals("NIGHT")) {
            AppCompatDelegate.setDefaultNightMode(2);
        } else {
            AppCompatDelegate.setDefaultNightMode(1);
        }
    }

    /**
     * Returns true only when every storage permission for the running API level is held: the three
     * media permissions from API 33, read and write external storage below it.
     */
    private boolean CHECK_PERMISSION() {
        boolean RESULT_AUDIO;
        boolean RESULT_STORAGE;
        if (Build.VERSION.SDK_INT >= 33) {
            int RESULT = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_AUDIO");
            int RESULT2 = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_IMAGES");
            int RESULT3 = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_MEDIA_VIDEO");
            if (RESULT != 0 || RESULT2 != 0 || RESULT3 != 0) {
                RESULT_AUDIO = false;
            } else {
                RESULT_AUDIO = true;
            }
            return RESULT_AUDIO;
        }
        int RESULT4 = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int RESULT5 = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (RESULT4 != 0 || RESULT5 != 0) {
            RESULT_STORAGE = false;
        } else {
            RESULT_STORAGE = true;
        }
        return RESULT_STORAGE;
    }

    private void REQUEST_PERMISSION() {
        int SDK = Build.VERSION.SDK_INT;
        // The API split mirrors CHECK_PERMISSION, so the request covers exactly what that check
        // tests.
        if (SDK >= 33) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"}, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
        }
    }

    /**
     * Decides which username to continue with; every branch ends in CHECK_VERSION, LoginActivity,
     * or the all-files access settings screen.
     */
    public void CHECK_AUTH() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                try {
                    // With no signed-in user getCurrentUser returns null, getUid throws, and the
                    // catch branch falls back to the saved AUTH flag.
                    FirebaseUser USER = FirebaseAuth.getInstance().getCurrentUser();
                    String UID = USER.getUid();
                    if (UID.equals("")) {
                        SharedPreferences PREFERENCES = getSharedPreferences("BRINORIX_GAMES", 0);
                        String AUTH = PREFERENCES.getString("AUTH", "");
                        if (AUTH.equals("true")) {
                            String USERNAME = PREFERENCES.getString("USERNAME", "");
                            CHECK_VERSION(USERNAME);
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                            finish();
                        }
                    } else {
                        // A non-empty uid goes straight to the version check with the saved
                        // USERNAME, without reading the AUTH flag.
                        SharedPreferences PREFERENCES2 = getSharedPreferences("BRINORIX_GAMES", 0);
                        String USERNAME2 = PREFERENCES2.getString("USERNAME", "");
                        CHECK_VERSION(USERNAME2);
                    }
                } catch (Exception e) {
                    SharedPreferences PREFERENCES3 = getSharedPreferences("BRINORIX_GAMES", 0);
                    String AUTH2 = PREFERENCES3.getString("AUTH", "");
                    if (AUTH2.equals("true")) {
                        String USERNAME3 = PREFERENCES3.getString("USERNAME", "");
                        CHECK_VERSION(USERNAME3);
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                        finish();
                    }
                }
            } else {
                // Marks that the app left for the settings screen; onRestart resumes the flow when
                // the user comes back.
                this.WAY = 1;
                Intent INTENT = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                Uri URI = Uri.fromParts("package", getPackageName(), null);
                INTENT.setData(URI);
                startActivity(INTENT);
            }
        } else {
            // Below API 30 no all-files check is made, and only the saved AUTH flag decides
            // between the version check and login.
            SharedPreferences PREFERENCES4 = getSharedPreferences("BRINORIX_GAMES", 0);
            String AUTH3 = PREFERENCES4.getString("AUTH", "");
            if (AUTH3.equals("true")) {
                String USERNAME4 = PREFERENCES4.getString("USERNAME", "");
                CHECK_VERSION(USERNAME4);
                return;
            }
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
            finish();
        }
    }

    public void CHECK_VERSION(final String USERNAME) {
        // A single read of the admin settings node; it stops listening after the first result.
        ROOT.child("ADMIN").child("GENERAL SETTINGS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot SNAPSHOT) {
                if (SNAPSHOT.child("LATEST_VERSION").exists()) {
                    // The fixed 13 is compared with the server value: LATEST_VERSION 13 or lower
                    // continues to CHECK_USER, while 14 skips it and shows the update card,
                    // loading UPDATE_URL first if present.
                    int LATEST = 13;
                    if (LATEST >= Integer.parseInt(SNAPSHOT.child("LATEST_VERSION").getValue().toString())) {
                        SplashActivity.this.CHECK_USER(USERNAME);
                        return;
                    }
                    if (SNAPSHOT.child("UPDATE_URL").exists()) {
                        SplashActivity.this.UPDATE_URL = SNAPSHOT.child("UPDATE_URL").getValue().toString().trim();
                    }
                    SplashActivity.this.UPDATE_APP();
                    return;
                }
                // A missing LATEST_VERSION and a cancelled read both let the user through without
                // a version gate.
                SplashActivity.this.CHECK_USER(USERNAME);
            }

            @Override
            public void onCancelled(DatabaseError ERROR) {
                SplashActivity.this.CHECK_USER(USERNAME);
            }
        });
    }

    public void CHECK_USER(final String USERNAME) {
        // The USERS LIST entry holds a status value whose string form must be exactly "true" to
        // continue.
        ROOT.child("USERS LIST").child(USERNAME).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot SNAPSHOT) {
                if (SNAPSHOT.exists()) {
                    String STATUS = SNAPSHOT.getValue().toString();
                    if (STATUS.equals("true")) {
                        SplashActivity.this.CHECK_CREDENTIAL(USERNAME);
                        return;
                    } else {
                        // Any other stored value, e.g. false, shows the blocked message and closes
                        // the activity without opening another screen.
                        Toast.makeText(SplashActivity.this, "User Blocked! Contact to Admin for Solution", 1).show();
                        SplashActivity.this.finish();
                        return;
                    }
                }
                // No entry for the username sends the user to LoginActivity.
                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class));
                SplashActivity.this.overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                SplashActivity.this.finish();
            }

            @Override
            public void onCancelled(DatabaseError ERROR) {
                // Unlike CHECK_VERSION, a failed read here closes the activity rather than
                // continuing.
                Toast.makeText(SplashActivity.this, "Connectivity Error!", 0).show();
                SplashActivity.this.finish();
            }
        });
    }

    public void CHECK_CREDENTIAL(final String USERNAME) {
        // This is a single read, so later changes to isLoggedIn do not fire it again.
        ROOT.child("USERS").child(USERNAME).child("isLoggedIn").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot SNAPSHOT) {
                // An absent isLoggedIn node clears every saved preference, including AUTH and
                // USERNAME, signs out of Firebase and relaunches this activity, so the restarted
                // flow finds neither a user nor the AUTH flag.
                if (!SNAPSHOT.exists()) {
                    SplashActivity ACTIVITY = SplashActivity.this;
                    SharedPreferences.Editor EDITOR = ACTIVITY.getSharedPreferences("BRINORIX_GAMES", 0).edit();
                    EDITOR.clear().apply();
                    FirebaseAuth.getInstance().signOut();
                    Toast.makeText(SplashActivity.this.getApplicationContext(), "You logout due to admin reset the login credential", 0).show();
                    Intent INTENT = new Intent(SplashActivity.this.getApplicationContext(), SplashActivity.class);
                    INTENT.setFlags(67108864);
                    SplashActivity.this.startActivity(INTENT);
                } else {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class));
                }
                // Runs for both branches, so this splash instance finishes after starting the next
                // screen.
                SplashActivity.this.overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                SplashActivity.this.finish();
            }

            @Override
            public void onCancelled(DatabaseError ERROR) {
                // On a failed read the activity stays open on the splash screen and nothing else
                // is started.
                Toast.makeText(SplashActivity.this.getApplicationContext(), "Connectivity Error", 0).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int REQUEST_CODE, String[] PERMISSIONS, int[] GRANT_RESULTS) {
        super.onRequestPermissionsResult(REQUEST_CODE, PERMISSIONS, GRANT_RESULTS);
        // Request code 101 carries the notification answer and 200 carries storage; any other code
        // is ignored.
        switch (REQUEST_CODE) {
            case 101:
                // A granted notification permission moves on to storage, asking for it if it is
                // still missing, or else starting CHECK_AUTH after 2500 ms.
                if (GRANT_RESULTS.length > 0 && GRANT_RESULTS[0] == 0) {
                    if (!CHECK_PERMISSION()) {
                        REQUEST_PERMISSION();
                        return;
                    }
                    Handler HANDLER = new Handler();
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            SplashActivity.this.CHECK_AUTH();
                        }
                    }, 2500);
                    return;
                }
                Toast.makeText(this, "Permission Denied! Grant permission to use app", 0).show();
                finish();
                return;
            case 200:
                // A result array shorter than two entries, as an interrupted request returns,
                // makes this method return without acting.
                if (GRANT_RESULTS.length < 2) {
                    return;
                }
                // Only the first two results are read; on API 33 they belong to READ_MEDIA_IMAGES
                // and READ_MEDIA_VIDEO, so the audio result at index 2 is not checked here.
                boolean READ_STORAGE = GRANT_RESULTS[0] == 0;
                boolean WRITE_STORAGE = GRANT_RESULTS[1] == 0;
                if (READ_STORAGE && WRITE_STORAGE) {
                    // From API 30 storage grants are not enough: without all-files access the
                    // settings screen opens and onRestart takes over on return.
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (Environment.isExternalStorageManager()) {
                            CHECK_AUTH();
                            return;
                        }
                        Intent INTENT = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        Uri URI = Uri.fromParts("package", getPackageName(), null);
                        INTENT.setData(URI);
                        startActivity(INTENT);
                        return;
                    }
                    Handler HANDLER2 = new Handler();
                    HANDLER2.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            SplashActivity.this.CHECK_AUTH();
                        }
                    }, 1500);
                    return;
                }
                // A denial clears the app's stored data, including the BRINORIX_GAMES preferences,
                // and then recreates the activity, which runs onCreate again.
                Toast.makeText(this, "Permission Denied! Grant permission to use app", 0).show();
                ((ActivityManager) Objects.requireNonNull((ActivityManager) getSystemService("activity"))).clearApplicationUserData();
                recreate();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // From API 30, returning without all-files access finishes the activity, and returning
        // with it re-enters CHECK_AUTH directly.
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                CHECK_AUTH();
                return;
            } else {
                Toast.makeText(this, "Permission Denied. Please grant a permission to access app", 0).show();
                finish();
                return;
            }
        }
        // Below API 30, WAY 0 waits 1500 ms before CHECK_AUTH and any other value calls it at
        // once.
        int CURRENT_WAY = this.WAY;
        if (CURRENT_WAY == 0) {
            Handler HANDLER = new Handler();
            HANDLER.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SplashActivity.this.CHECK_AUTH();
                }
            }, 1500);
        } else {
            CHECK_AUTH();
        }
    }

    public void hideSystemUI() {
        // Called only from onCreate, so this visibility value is set once per activity creation.
        getWindow().getDecorView().setSystemUiVisibility(2823);
    }

    public void UPDATE_APP() {
        // Showing the card halts the chain, since nothing else runs until the button is pressed.
        CARD_UPDATE.setVisibility(View.VISIBLE);
        BTN_UPDATE.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), UpdatedAppActivity.class);
            // The extra is whatever CHECK_VERSION stored, or empty if the settings node had no
            // UPDATE_URL.
            intent.putExtra("URL", UPDATE_URL);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
            finish();
        });
    }
}
