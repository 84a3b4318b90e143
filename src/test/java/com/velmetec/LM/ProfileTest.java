/*
 * Checks the profile form and the contact screen of MainActivity under Robolectric, and each test
 * starts a verified session itself. The profile test saves a unique name, switches to the contact
 * screen and back, and reads the name in the new BiodataFragment. That name can then only come
 * from the saved profile.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.LM.fragment.BiodataFragment;
import com.velmetec.LM.fragment.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 and 16: the profile form and the shop's contact. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileLoadsAndUpdates() {
        Shop.start(Shop.VERIFIED);
        MainActivity main = Shop.main();
        BiodataFragment biodata = Shop.pick(main, 6, BiodataFragment.class);
        final EditText name = (EditText) biodata.getView().findViewById(R.id.edtName);
        EditText address = (EditText) biodata.getView().findViewById(R.id.edtAddress);
        // Waiting for a non-empty name makes sure the loaded values are in place before they are
        // edited.
        Shop.await(() -> name.getText().length() > 0);

        // An empty address alone is enough to block the update with the address message.
        address.setText("");
        biodata.getView().findViewById(R.id.btnUpdate).performClick();
        assertEquals("Alamat harus diisi", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the name differ from anything stored before, so finding it after the
        // reload proves this update.
        final String newName = "Budi " + System.nanoTime();
        name.setText(newName);
        address.setText("Jl. Asia Afrika 8");
        biodata.getView().findViewById(R.id.btnUpdate).performClick();
        Shop.await(() -> "Biodata telah diperbaharui".equals(ShadowToast.getTextOfLatestToast()));

        Shop.pick(main, 7, ContactFragment.class);
        BiodataFragment reloaded = Shop.pick(main, 6, BiodataFragment.class);
        final EditText reloadedName = (EditText) reloaded.getView().findViewById(R.id.edtName);
        Shop.await(() -> reloadedName.getText().toString().equals(newName));
    }

    @Test
    public void contactShowsTheShopWithLineBreaks() {
        Shop.start(Shop.VERIFIED);
        ContactFragment contact = Shop.pick(Shop.main(), 7, ContactFragment.class);
        final TextView shop = (TextView) contact.getView().findViewById(R.id.txtToko);
        Shop.await(() -> shop.getText().length() > 0);
        String address = ((TextView) contact.getView().findViewById(R.id.txtAddress)).getText().toString();
        // The address must show real line breaks and no # characters, matching the # that a typed
        // newline is stored as.
        assertTrue(address.contains("\n"));
        assertFalse(address.contains("#"));
    }
}
