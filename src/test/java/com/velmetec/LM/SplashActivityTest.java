/*
 * Each test names the device through Shop.start, builds SplashActivity against the in-JVM
 * StoreServer, and checks where the device check leads. A verified device reaches MainActivity
 * with the categories stored. An unknown device goes to RegisterActivity. A blocked device gets a
 * message. A stopped server gives a retry button that works once the server runs again.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.StoreCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 1: the device is verified at start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Shop.start runs before the build so that the ANDROID_ID and the server are in place when the
     * activity starts.
     */
    private SplashActivity splash(String device) {
        Shop.start(device);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void verifiedDeviceStoresCategoriesAndOpensMain() {
        SplashActivity splash = splash(Shop.VERIFIED);
        Shop.follow(splash, MainActivity.class);

        // The three categories are read back from local storage after MainActivity opened, and
        // match StoreServer's seeded Kemeja, Kaos and Celana of store 1.
        List<StoreCategory> categories = new StoreDAO(splash).getStoreCategories();
        assertEquals(3, categories.size());
        assertEquals("Kemeja", categories.get(0).getStoreCategoryName());
        assertEquals(1, categories.get(0).getStoreId());
    }

    @Test
    public void unknownDeviceOpensRegistration() {
        SplashActivity splash = splash("device-unknown");
        Shop.follow(splash, RegisterActivity.class);
        assertTrue(splash.isFinishing()); // so the form's OK leaves no empty splash behind
    }

    @Test
    public void blockedDeviceShowsBlockedMessage() {
        final SplashActivity splash = splash(Shop.BLOCKED);
        // The message arrives asynchronously, so the test waits for non-empty text before it
        // compares.
        Shop.await(() -> Shop.text(splash, R.id.txtMessage).length() > 0);
        assertEquals(splash.getString(R.string.msg_blocked), Shop.text(splash, R.id.txtMessage));
        assertEquals(View.GONE, splash.findViewById(R.id.layoutRetry).getVisibility());
    }

    @Test
    public void unreachableServerShowsRetryAndRetryCallsAgain() throws Exception {
        Shop.start(Shop.VERIFIED);
        // The test stops the server itself rather than through Shop.offline, so splash can be
        // assigned in the try and clicked after the finally restarts the server.
        Class.forName("StoreServer").getMethod("stop").invoke(null);
        final SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Shop.await(() -> splash.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
            assertEquals(splash.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally restarts the server even when an assertion fails, so later tests in this
            // JVM find it running.
            Shop.start(Shop.VERIFIED);
        }
        splash.findViewById(R.id.btnRetry).performClick();
        // The progress bar shows at once on the click, before any answer arrives.
        assertTrue(splash.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
        Shop.follow(splash, MainActivity.class);
    }
}
