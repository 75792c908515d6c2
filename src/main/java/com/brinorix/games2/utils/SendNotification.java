/*
 * Builds the request itself. A service-account credential read from a raw resource and scoped with
 * AppConstant.FCM_AUTH_SCOPE yields a bearer token. A JSON body with message.topic and
 * message.notification title and body is then POSTed to AppConstant.FCM_SEND_MESSAGE_URL.
 */
package com.brinorix.games2.utils;

import android.content.Context;
import android.util.Log;

import com.google.auth.oauth2.GoogleCredentials;
import com.brinorix.games2.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Sends an FCM HTTP v1 message to a topic. The call returns at once; the work runs on
 * AppConstant.dispatcherIO and a failure is only logged.
 */
public class SendNotification {

    private static final String TAG = "SendNotification";
    private static SendNotification INSTANCE;

    /**
     * Created lazily; synchronized so two threads cannot each make an instance. The object holds
     * no state of its own.
     */
    public static synchronized SendNotification getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SendNotification();
        }
        return INSTANCE;
    }

    public void sendNotificationToDevice(Context context, String topic, String title, String body) {
        // Application context, so the background task keeps no reference to the calling activity.
        Context CONTEXT = context.getApplicationContext();

        AppConstant.dispatcherIO.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
            try {
                // The credential is rebuilt from the raw resource on every send, so each call
                // reads the file and refreshIfExpired fetches a token for the new credential.
                GoogleCredentials CREDENTIALS = GoogleCredentials
                        .fromStream(CONTEXT.getResources().openRawResource(R.raw.service_account))
                        .createScoped(AppConstant.FCM_AUTH_SCOPE);
                CREDENTIALS.refreshIfExpired();
                String TOKEN = CREDENTIALS.getAccessToken().getTokenValue();

                JSONObject NOTIFICATION = new JSONObject();
                NOTIFICATION.put("title", title);
                NOTIFICATION.put("body", body);

                JSONObject MESSAGE = new JSONObject();
                MESSAGE.put("topic", topic);
                MESSAGE.put("notification", NOTIFICATION);

                // Resulting body: {"message":{"topic":…,"notification":{"title":…,"body":…}}}.
                JSONObject JSON = new JSONObject();
                JSON.put("message", MESSAGE);

                HttpURLConnection CONNECTION = (HttpURLConnection) new URL(AppConstant.FCM_SEND_MESSAGE_URL).openConnection();
                try {
                    CONNECTION.setRequestMethod("POST");
                    CONNECTION.setDoOutput(true);
                    CONNECTION.setRequestProperty("Authorization", "Bearer " + TOKEN);
                    CONNECTION.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (OutputStream OUT = CONNECTION.getOutputStream()) {
                        OUT.write(JSON.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Reading the response code sends the request; a non-200 answer is logged
                    // rather than thrown, and the response body is never read.
                    int CODE = CONNECTION.getResponseCode();
                    if (CODE != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "FCM send to " + topic + " failed: HTTP " + CODE);
                    }
                } finally {
                    CONNECTION.disconnect();
                }
            } catch (Exception e) {
                Log.e(TAG, "FCM send to " + topic + " failed", e);
            }
        });
    }
}
