package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static final String ADMIN = "CHAT/9876543210/admin";

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login("9876543210");
        TestDb.put("USERS/9876543210/NAME", "ravi");
        TestDb.put(ADMIN + "/1700000000000", InfoScreensTest.map("time", 1700000000000L, "msg", "Hello",
                "img_url", "NA", "sendByMe", false, "unRead", true, "type", "text"));
    }

    static int count(ChatActivity a) {
        return ((RecyclerView) a.findViewById(R.id.RECYCLE_CHAT)).getAdapter().getItemCount();
    }

    @Test
    public void chatTabOpensChatWhichMarksReadAndSendsText() {
        TestDb.put("USERS LIST/9876543210", "true");
        TestDb.put("USERS/9876543210/isLoggedIn", true);
        TestDb.put("USERS/9876543210/AMOUNT", 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.CARD_CHAT_COUNT).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.TXT_CHAT_COUNT)).getText().toString());

        main.findViewById(R.id.BTN_BOTTOM_CHAT).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        TestDb.idle();
        assertEquals(1, count(a));
        assertEquals(false, TestDb.get(ADMIN + "/1700000000000/unRead"));
        assertEquals(View.GONE, main.findViewById(R.id.CARD_CHAT_COUNT).getVisibility());

        EditText et = a.findViewById(R.id.ET_CHAT);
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
        chat.pause().stop().destroy();
        TestDb.put(ADMIN + "/1700000100000", InfoScreensTest.map("time", 1700000100000L, "msg", "Are you there?",
                "img_url", "NA", "sendByMe", false, "unRead", true, "type", "text"));
        TestDb.idle();
        assertEquals(true, TestDb.get(ADMIN + "/1700000100000/unRead"));
    }

    @Test
    public void sendsAPickedImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestDb.idle();

        a.findViewById(R.id.BTN_PHOTO_PICKER).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestDb.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.CARD_CHAT_FILE).getVisibility());
        ((EditText) a.findViewById(R.id.ET_CHAT_IMAGE_TXT)).setText("my receipt");
        a.findViewById(R.id.BTN_CHAT_FILE_SEND).performClick();
        TestDb.idle();

        File[] stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/chat_image/9876543210").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].length() > 0);
        Map<?, ?> img = null;
        for (Object m : ((Map<?, ?>) TestDb.get(ADMIN)).values()) if ("image".equals(((Map<?, ?>) m).get("type"))) img = (Map<?, ?>) m;
        assertEquals("my receipt", img.get("msg"));
        assertEquals(Uri.fromFile(stored[0]).toString(), img.get("img_url"));
        assertEquals(2, count(a));
        RecyclerView rv = a.findViewById(R.id.RECYCLE_CHAT);
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.CARD_SENT_IMAGE).getVisibility());
        assertEquals("my receipt", ((TextView) row.findViewById(R.id.TXT_SENT_IMG_NOTE)).getText().toString());
    }
}
