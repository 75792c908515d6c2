/*
 * Downloads an update APK from the URL extra and hands it to the system package installer. The
 * install button starts DOWNLOAD only when a URL is present and no download is running. The
 * transfer runs on AppConstant.dispatcherIO, and each view change made during it is posted back to
 * the main looper through a Handler. DOWNLOADING is set on click and cleared by the success or
 * failure post, and INSTALL shares the finished file through a FileProvider uri.
 */
package com.brinorix.games2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.coroutines.EmptyCoroutineContext;

public class UpdatedAppActivity extends AppCompatActivity {

    CardView BTN_INSTALL;
    ProgressBar PROGRESS_UPDATE;
    TextView TXT_UPDATE, TXT_INDICATE, TXT_INDICATE1;

    /**
     * Stays empty when the extra is absent; the button then shows a message instead of
     * downloading.
     */
    String UPDATE_URL = "";
    /**
     * Blocks a second download from repeated taps; it is read and written only on the main thread.
     */
    boolean DOWNLOADING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updated_app);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        MainActivity.setWindowFlag(UpdatedAppActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init() {
        BTN_INSTALL = findViewById(R.id.BTN_INSTALL);
        PROGRESS_UPDATE = findViewById(R.id.PROGRESS_UPDATE);
        TXT_UPDATE = findViewById(R.id.TXT_UPDATE);
        TXT_INDICATE = findViewById(R.id.TXT_INDICATE);
        TXT_INDICATE1 = findViewById(R.id.TXT_INDICATE1);

        if (getIntent().getStringExtra("URL") != null) {
            UPDATE_URL = getIntent().getStringExtra("URL");
        }

        PROGRESS_UPDATE.setVisibility(View.GONE);
        TXT_UPDATE.setVisibility(View.GONE);

        BTN_INSTALL.setOnClickListener(v -> {
            if (UPDATE_URL.isEmpty()) {
                TXT_INDICATE.setText("Update link not available! Contact to Admin");
            } else if (!DOWNLOADING) {
                DOWNLOADING = true;
                TXT_INDICATE.setText("Downloading update...");
                TXT_INDICATE1.setText("Please do not close the app");
                // Reset before showing, so a retry after a failure starts again from 0%.
                PROGRESS_UPDATE.setProgress(0);
                PROGRESS_UPDATE.setVisibility(View.VISIBLE);
                TXT_UPDATE.setText("0%");
                TXT_UPDATE.setVisibility(View.VISIBLE);

                DOWNLOAD();
            }
        });
    }

    public void DOWNLOAD() {
        Handler HANDLER = new Handler(Looper.getMainLooper());
        // update.apk in app-private storage; each download truncates and rewrites it, and INSTALL
        // later shares this same file.
        File FILE = new File(getFilesDir(), "update.apk");

        AppConstant.dispatcherIO.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            try {
                HttpURLConnection CONNECTION = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
                int CODE = CONNECTION.getResponseCode();
                // A non-200 answer becomes an exception, so the catch below shows the failure
                // message.
                if (CODE != HttpURLConnection.HTTP_OK) {
                    CONNECTION.disconnect();
                    throw new IOException("HTTP " + CODE);
                }
                // This is -1 when the server sends no length; progress posts are then skipped, and
                // only the final 100% appears.
                long LENGTH = CONNECTION.getContentLengthLong();

                try (InputStream IN = CONNECTION.getInputStream(); OutputStream OUT = new FileOutputStream(FILE)) {
                    byte[] BUFFER = new byte[8192];
                    long TOTAL = 0;
                    int COUNT, LAST = 0;
                    while ((COUNT = IN.read(BUFFER)) != -1) {
                        OUT.write(BUFFER, 0, COUNT);
                        TOTAL += COUNT;
                        // Posts only when the whole percentage changes. With 1,000,000 bytes, 8192
                        // read gives 0 (no post) and 16384 gives 1 (a post). TOTAL * 100 is
                        // computed in long, so large files do not overflow.
                        if (LENGTH > 0 && (int) (TOTAL * 100 / LENGTH) != LAST) {
                            LAST = (int) (TOTAL * 100 / LENGTH);
                            // A fresh copy, because the lambda can only capture an effectively
                            // final variable and LAST keeps changing.
                            int PERCENT = LAST;
                            HANDLER.post(() -> {
                                PROGRESS_UPDATE.setProgress(PERCENT);
                                TXT_UPDATE.setText(PERCENT + "%");
                            });
                        }
                    }
                } finally {
                    // Closes the connection whether the copy ends or throws; a thrown exception
                    // still reaches the catch below.
                    CONNECTION.disconnect();
                }

                // Success post: clears DOWNLOADING, then calls INSTALL on the main thread with the
                // complete file.
                HANDLER.post(() -> {
                    PROGRESS_UPDATE.setProgress(100);
                    TXT_UPDATE.setText("100%");
                    DOWNLOADING = false;
                    TXT_INDICATE.setText("Download complete");
                    TXT_INDICATE1.setText("");
                    INSTALL(FILE);
                });
            } catch (Exception e) {
                Log.e("UpdatedAppActivity", "Update download failed", e);
                HANDLER.post(() -> {
                    PROGRESS_UPDATE.setVisibility(View.GONE);
                    TXT_UPDATE.setVisibility(View.GONE);
                    DOWNLOADING = false;
                    TXT_INDICATE.setText("Download failed! Try again");
                    TXT_INDICATE1.setText("");
                });
            }
        });
    }

    /**
     * The authority must match a FileProvider declared in the manifest, or getUriForFile throws.
     * The read grant lets the installer open the content uri without access to app storage.
     */
    public void INSTALL(File FILE) {
        Uri URI = FileProvider.getUriForFile(this, "com.brinorix.games2.provider", FILE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(URI, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
