/*
 * Robolectric tests of the user's chat with the admin. Each test starts from a wiped database with
 * one unread text from the admin. The tests cover the main screen's unread badge and opening the
 * chat from it, marking the admin message read, sending text while skipping blanks, and a closed
 * chat leaving new messages unread. They also cover sending an image picked through a fake picker
 * and stored in local files, keeping a caption picked during an upload, a short recording leaving
 * the picked image in place, the unread counter rising with each text, and the admin's last-seen
 * label.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The user's conversation with the admin; each message is stored under its time in
     * milliseconds.
     */
    static final String ADMIN = "CHAT/9876543210/admin";

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login("9876543210");
        TestDb.put("USERS/9876543210/NAME", "ravi");
        // This admin message has unRead true, which gives the main screen's badge its count of
        // "1".
        TestDb.put(ADMIN + "/1700000000000", InfoScreensTest.map("time", 1700000000000L, "msg", "Hello",
                "img_url", "NA", "sendByMe", false, "unRead", true, "type", "text"));
    }

    // FileProvider caches the roots it first reads, which would outlive this test's folders.
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field, so it must be made accessible before it can be
        // cleared.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The number of messages the chat list is showing.
     */
    static int count(ChatActivity a) {
        return ((RecyclerView) a.findViewById(R.id.RECYCLE_CHAT)).getAdapter().getItemCount();
    }

    @Test
    public void chatTabOpensChatWhichMarksReadAndSendsText() {
        TestDb.put("USERS LIST/9876543210", "true");
        TestDb.put("USERS/9876543210/isLoggedIn", true);
        TestDb.put("USERS/9876543210/AMOUNT", 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the main screen's database reads deliver before the badge
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.CARD_CHAT_COUNT).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.TXT_CHAT_COUNT)).getText().toString());

        main.findViewById(R.id.BTN_BOTTOM_CHAT).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // Building the chat from the intent the tab started passes on whatever the main screen put
        // in it.
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        TestDb.idle();
        assertEquals(1, count(a));
        // Opening the chat sets the admin message's unRead to false, and the main screen, still
        // alive, hides its badge.
        assertEquals(false, TestDb.get(ADMIN + "/1700000000000/unRead"));
        assertEquals(View.GONE, main.findViewById(R.id.CARD_CHAT_COUNT).getVisibility());

        EditText et = a.findViewById(R.id.ET_CHAT);
        // A text made only of spaces must not be sent: the stored map and the list both stay at
        // one message.
        et.setText("   ");
        a.findViewById(R.id.BTN_SEND).performClick();
        TestDb.idle();
        assertEquals(1, ((Map<?, ?>) TestDb.get(ADMIN)).size());
        assertEquals(1, count(a));

        et.setText("Need help");
        a.findViewById(R.id.BTN_SEND).performClick();
        TestDb.idle();
        Map<?, ?> msgs = (Map<?, ?>) TestDb.get(ADMIN);
        assertEquals(2, msgs.size());
        Map<?, ?> sent = null;
        // The new message's key comes from the send time, so it is found by its text instead.
        for (Object m : msgs.values()) if ("Need help".equals(((Map<?, ?>) m).get("msg"))) sent = (Map<?, ?>) m;
        assertEquals(true, sent.get("sendByMe"));
        assertEquals("text", sent.get("type"));
        assertEquals(2, count(a));
        assertEquals("Need help", TestDb.get("CHAT/CHAT_USERS/9876543210/lastMsg"));
    }

    @Test
    public void closedChatLeavesNewMessagesUnread() {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        TestDb.idle();
        // The chat is destroyed before the next admin message arrives; that message must stay
        // unread.
        chat.pause().stop().destroy();
        TestDb.put(ADMIN + "/1700000100000", InfoScreensTest.map("time", 1700000100000L, "msg", "Are you there?",
                "img_url", "NA", "sendByMe", false, "unRead", true, "type", "text"));
        TestDb.idle();
        assertEquals(true, TestDb.get(ADMIN + "/1700000100000/unRead"));
    }

    // Picks a 4x4 image through the photo picker and types its caption.
    static void pick(ChatActivity a, int image, String caption) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 RGB image encoded as PNG in memory serves as the picked file's contents.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // The number sets the URI, so two picks in one test give different URIs.
        Uri picked = Uri.parse("content://com.example.gallery/images/" + image);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        a.findViewById(R.id.BTN_PHOTO_PICKER).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Answers the picker's request with RESULT_OK and the URI as data, as if the user chose
        // the image.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, a.findViewById(R.id.CARD_CHAT_FILE).getVisibility());
        ((EditText) a.findViewById(R.id.ET_CHAT_IMAGE_TXT)).setText(caption);
    }

    static Map<?, ?> sentImage(String caption) {
        // Returns null when no stored message has this caption.
        for (Object m : ((Map<?, ?>) TestDb.get(ADMIN)).values()) if (caption.equals(((Map<?, ?>) m).get("msg"))) return (Map<?, ?>) m;
        return null;
    }

    @Test
    public void sendsAPickedImage() throws Exception {
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestDb.idle();
        pick(a, 7, "my receipt");
        a.findViewById(R.id.BTN_CHAT_FILE_SEND).performClick();
        TestDb.idle();

        // The upload lands as a file under the app's files dir, in firebase-storage/chat_image/
        // plus the user's number; exactly one file is expected, and the message's img_url is that
        // file's URI.
        File[] stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/chat_image/9876543210").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].length() > 0);
        Map<?, ?> img = sentImage("my receipt");
        assertEquals("image", img.get("type"));
        assertEquals(Uri.fromFile(stored[0]).toString(), img.get("img_url"));
        assertEquals(2, count(a));
        RecyclerView rv = a.findViewById(R.id.RECYCLE_CHAT);
        // Position 0 holds the seeded admin text, so the sent image is at position 1.
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.CARD_SENT_IMAGE).getVisibility());
        assertEquals("my receipt", ((TextView) row.findViewById(R.id.TXT_SENT_IMG_NOTE)).getText().toString());
    }

    @Test
    public void anImagePickedWhileTheLastUploadsKeepsItsCaption() throws Exception {
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestDb.idle();
        pick(a, 7, "first");
        a.findViewById(R.id.BTN_CHAT_FILE_SEND).performClick();
        // The second pick happens before idling, so the first image's upload is still pending.
        pick(a, 8, "second");
        TestDb.idle();
        assertEquals("image", sentImage("first").get("type"));
        // After the first upload completes, the second caption and its card must still be there.
        assertEquals("second", ((EditText) a.findViewById(R.id.ET_CHAT_IMAGE_TXT)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.CARD_CHAT_FILE).getVisibility());
    }

    @Test
    public void aShortRecordingKeepsThePickedImage() throws Exception {
        // Granting RECORD_AUDIO lets the long press below start a recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestDb.idle();
        pick(a, 7, "my receipt");
        View send = a.findViewById(R.id.BTN_SEND);
        // The recording goes to the public Documents folder, below the external storage root, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        send.performLongClick();
        // An ACTION_UP sent straight after the long press ends the recording at almost zero
        // length.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        a.findViewById(R.id.BTN_CHAT_FILE_SEND).performClick();
        TestDb.idle();
        assertEquals("image", sentImage("my receipt").get("type"));
    }

    @Test
    public void eachTextAddsToTheUnreadCount() {
        // isBlocked is seeded so the test can check that the counter updates leave it as it was.
        TestDb.put("CHAT/CHAT_USERS/9876543210/isBlocked", false);
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestDb.idle();
        EditText et = a.findViewById(R.id.ET_CHAT);
        // Both texts are sent without idling in between, and each must still add one to unreadMsg,
        // for a total of 2.
        for (String msg : new String[]{"Hi", "Anyone there?"}) {
            et.setText(msg);
            a.findViewById(R.id.BTN_SEND).performClick();
        }
        // The value is read through Number, so a stored Long or Double both compare as 2.
        assertEquals(2L, ((Number) TestDb.get("CHAT/CHAT_USERS/9876543210/unreadMsg")).longValue());
        assertEquals(false, TestDb.get("CHAT/CHAT_USERS/9876543210/isBlocked"));
    }

    // Instrumented so that the screen's clock, and this test's, is the looper's.
    @Test
    @Config(instrumentedPackages = "com.brinorix.games2.activity")
    public void adminOnlineAgainIsWatchedAgain() {
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TextView seen = a.findViewById(R.id.TXT_LAST_SEEN);
        for (int i = 0; i < 2; i++) {
            // The label shows "online" right after the admin's time is written; after 11 seconds
            // it must turn to "last seen today at ...", and the second pass checks that a new
            // write sets it back to online.
            TestDb.put("ADMIN/LAST_SEEN", System.currentTimeMillis());
            assertEquals("online", seen.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertTrue(seen.getText().toString().startsWith("last seen today at "));
        }
    }
}
