package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.velmetec.LM.webservice.StoreWS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper: runs stubs/StoreServer in this JVM, names the device, and waits for Volley's
 * answers on the main looper.
 */
public final class Shop {
    public static final String VERIFIED = "device-verified";
    public static final String BLOCKED = "device-blocked";

    private Shop() {
    }

    /**
     * Starts the server replacement (once per JVM) and gives the device the ANDROID_ID. Glide's
     * singleton is dropped too: a load that an earlier test left running would answer on a main
     * looper that has since been reset, and a later load of the same picture would wait on it.
     */
    public static void start(String deviceId) {
        try {
            Class.forName("StoreServer").getMethod("start").invoke(null);
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Runs the steps with the server replacement stopped, then starts it again for the verified device. */
    public static void offline(Runnable steps) {
        try {
            Class.forName("StoreServer").getMethod("stop").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            steps.run();
        } finally {
            start(VERIFIED);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one of the given class, and creates it. */
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Waits for a dialog other than a progress dialog, and returns it. */
    public static Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage(Dialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** Starts the app at its splash screen and follows it to the main screen. */
    public static MainActivity main() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    /** Picks a drawer entry and waits for its screen in the container. */
    public static <T extends Fragment> T pick(final MainActivity main, int position, final Class<T> screen) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, position, position);
        await(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends one StoreWS call and waits for its answer. */
    public static JSONObject call(Consumer<StoreWS.Callback> request) {
        final JSONObject[] answer = new JSONObject[1];
        request.accept(new StoreWS.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** The product's first colour, as the server lists it. */
    public static String color(final int productId) {
        return call(cb -> ws().getProductDetail(productId, cb)).optString("C").split(",")[0];
    }

    /** The id of the newest pending order line of this device. */
    public static String newestPending() {
        JSONArray pending = call(cb -> ws().selectRekapOrderDetail(cb)).optJSONArray("data");
        return pending.optJSONObject(pending.length() - 1).optString("ODID");
    }

    /** This device's newest unpaid order, with its OrderHeader and OrderDetail. */
    public static JSONObject newestUnpaid() {
        return call(cb -> ws().selectOrder(false, 0, cb)).optJSONArray("AllOrder").optJSONObject(0);
    }

    public static StoreWS ws() {
        return new StoreWS(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills the payment confirmation that the activity opened (Mandiri, Budi, 90000, 18 Dec 2026),
     * sends it, closes its dialog and hands its result back to the activity.
     */
    public static void confirm(Activity from) {
        Intent opened = shadowOf(from).peekNextStartedActivityForResult().intent;
        final ConfirmationActivity confirm = follow(from, ConfirmationActivity.class);
        ((EditText) confirm.findViewById(R.id.edtBank)).setText("Mandiri");
        ((EditText) confirm.findViewById(R.id.edtAN)).setText("Budi");
        ((EditText) confirm.findViewById(R.id.edtTransferAmount)).setText("90000");
        confirm.findViewById(R.id.btnTransferDate).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 18);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !picker.isShowing());

        confirm.findViewById(R.id.btnConfirmation).performClick();
        AlertDialog done = (AlertDialog) awaitDialog();
        assertEquals("Your order has been updated", dialogMessage(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(from).receiveResult(opened, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
    }
}
