/*
 * Checks RegisterActivity under Robolectric: the order of its validation messages and a full
 * registration. Each test passes its own device name to Shop.start, and the second adds nanoTime
 * so the device is new on every run. After the waiting dialog is confirmed, a new SplashActivity
 * must show the same waiting message.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: registration, and the waiting message on the next start. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emptyFieldsAreReportedInOrder() {
        Shop.start("device-register-order");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String[] messages = {"Nama harus diisi", "Alamat harus diisi", "Nomor Telepon harus diisi", "Pin BB harus diisi"};
        int[] fields = {R.id.edtName, R.id.edtAddress, R.id.edtPhone, R.id.edtPinBB};
        // Each pass presses register while fields[i] and the ones after it are empty, expects the
        // message for fields[i], then fills that field. The messages must therefore come in the
        // order name, address, phone, edtPinBB.
        for (int i = 0; i < fields.length; i++) {
            register.findViewById(R.id.btnRegister).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(register, fields[i], "x");
        }
        // After four refused presses the button is still enabled, so a refusal does not lock the
        // form.
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
    }

    @Test
    public void registeringShowsTheDialogAndTheNextStartWaits() {
        String device = "device-new-" + System.nanoTime();
        Shop.start(device);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edtName, "Siti");
        type(register, R.id.edtAddress, "Jl. Merdeka 1");
        type(register, R.id.edtPhone, "08123");
        type(register, R.id.edtPinBB, "ABC123");
        register.findViewById(R.id.btnRegister).performClick();

        Dialog dialog = Shop.awaitDialog();
        // Both the dialog and the splash screen must show msg_waiting with admin_contact filled
        // in.
        String waiting = String.format(register.getString(R.string.msg_waiting), register.getString(R.string.admin_contact));
        assertEquals(waiting, Shop.dialogMessage(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button has to finish the register screen.
        Shop.await(register::isFinishing);

        // A fresh SplashActivity for the same device, now registered, must come up with the
        // waiting text.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shop.await(() -> Shop.text(splash, R.id.txtMessage).length() > 0);
        assertEquals(waiting, Shop.text(splash, R.id.txtMessage));
    }
}
