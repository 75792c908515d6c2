/*
 * Launches the app under Robolectric as the launcher would, and prints the screen it ends up on.
 * launch grants the listed permissions and registers external storage, then builds SplashActivity.
 * It follows up to three started activities, letting three seconds of main-looper time pass before
 * each one. SplashTest reuses launch, while the start test prints the class reached and every
 * non-empty text that is shown.
 */
package com.brinorix.games2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the screen it reaches:
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** What the user grants at the system's prompts on first start. */
    static final String[] PERMISSIONS = {"android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.MANAGE_EXTERNAL_STORAGE"};

    /** Starts SplashActivity with the permissions granted and follows the screens it opens in turn. */
    public static Activity launch() throws Exception {
        // The permissions are granted before the splash is built, so it finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most three hops are followed. For example, splash to main is hop 0; on hop 1 main
        // starts nothing, the loop breaks, and main is returned.
        for (int hop = 0; hop < 3; hop++) {
            // Advancing the clock by three seconds lets work the screen posted with a delay of up
            // to three seconds run before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component cannot be mapped to a class, so the walk stops there and
            // the current screen is returned.
            if (next == null || next.getComponent() == null) break;
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed on so the next screen receives its extras.
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen reached: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Stops at any view that is not shown, which skips that view's whole subtree.
     */
    static void print(View view) {
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too, so their text is printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the texts print depth first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
