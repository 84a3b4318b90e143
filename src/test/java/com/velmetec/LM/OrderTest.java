/*
 * Tests the order list screens opened from the drawer and the detail, confirmation and receipt
 * screens they lead to, against the server that Shop starts before each test. Orders are made with
 * web-service calls, screens are chosen with Shop.pick, and rows are read by building them from
 * the list's adapter. Results of opened activities are fed back with receiveResult, as the
 * framework would on return, so that the reloads can be checked.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.LM.fragment.ListOrderHistoryFragment;
import com.velmetec.LM.fragment.ListOrderRecapFragment;
import com.velmetec.LM.fragment.ResiFragment;
import com.velmetec.LM.model.Order;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 14: unpaid orders, order history, order detail with confirmation, receipts. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Shop.start(Shop.VERIFIED);
        // setUp runs again before every test, so each test gets a new main activity.
        main = Shop.main();
    }

    /** Orders one piece of the product and takes it at the shop, as jobs 7 and 9 do. */
    private static void pickupOrder(final int productId) {
        final String color = Shop.color(productId);
        // An order line followed by a shipping call on the newest pending line makes one unpaid
        // order of one piece.
        assertEquals("success", Shop.call(cb -> Shop.ws().insertRekapOrder(productId, color, 1, "-", cb)).optString("reason"));
        final String newest = Shop.newestPending();
        assertEquals("success", Shop.call(cb -> Shop.ws().insertOrderShipping(newest, 1, "-", "-", 0, "-", "-", "-", cb)).optString("reason"));
    }

    private static ListView list(android.support.v4.app.Fragment screen) {
        final ListView list = (ListView) screen.getView().findViewById(R.id.listView);
        // A count above 1 means at least one order row besides the footer.
        Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Passing null makes the adapter build a fresh row. Hidden text views read as null, so a
        // test can check that a field is absent.
        View row = list.getAdapter().getView(position, null, list);
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void unpaidOrdersSevenAtATimeOpenTheirDetail() {
        // Eight orders are made from products 14 to 21, one more than the first page shows.
        for (int product = 14; product < 22; product++) pickupOrder(product);
        final ListView list = list(Shop.pick(main, 3, ListOrderRecapFragment.class));
        // 8 is seven order rows plus the footer.
        assertEquals(8, list.getAdapter().getCount()); // seven orders and the footer
        Order newest = (Order) list.getAdapter().getItem(0);
        assertEquals("TA-" + newest.getHeader().getOrderId(), row(list, 0, R.id.txtOrderNumber));
        assertEquals("Belum Konfirmasi", row(list, 0, R.id.txtConfirm));
        assertEquals("Ongkir: IDR 0", row(list, 0, R.id.txtOngkir));
        // Splitting on a space or a hyphen turns "year-month-day time" into four parts, and index
        // 2 is the day.
        String[] date = newest.getHeader().getOrderDate().split("( |-)");
        assertEquals(date[2], row(list, 0, R.id.txtDay));

        final View loadMore = list.findViewById(R.id.btnLoadMore);
        toTheEnd(loadMore);
        final int all = list.getAdapter().getCount();
        assertTrue(all > 8); // Load More added the eighth order

        // A confirmation on a later page reloads the first one, and Load More pages again.
        list.performItemClick(null, all - 2, 0);
        // peek leaves the intent queued, so Shop.follow can still take it.
        Intent opened = shadowOf(main).peekNextStartedActivityForResult().intent;
        DetailOrder2Activity detail = Shop.follow(main, DetailOrder2Activity.class);
        detail.findViewById(R.id.btnConfirmation).performClick();
        Shop.confirm(detail);
        // Hands the detail's result to the main activity. The list must then reload its first
        // page, back to 7 rows plus the footer.
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        Shop.await(() -> list.getAdapter().getCount() == 8);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        toTheEnd(loadMore);
        // Paging to the end again must reach the same count as before.
        assertEquals(all, list.getAdapter().getCount());
    }

    /** Presses Load More until a short page hides it. */
    private static void toTheEnd(final View loadMore) {
        // Each click disables the button until its page loads, so waiting for isEnabled waits for
        // the load. A short page hides the button and ends the loop.
        while (loadMore.getVisibility() == View.VISIBLE) {
            loadMore.performClick();
            Shop.await(loadMore::isEnabled);
        }
    }

    @Test
    public void historyShowsThePaidOrderWithItsTransfer() {
        ListView list = list(Shop.pick(main, 4, ListOrderHistoryFragment.class));
        // The last row, at count - 1, is the footer, so count - 2 is the oldest order.
        int last = list.getAdapter().getCount() - 2; // the oldest paid order is the seeded one
        assertEquals("TA-1", row(list, last, R.id.txtOrderNumber));
        assertEquals("15", row(list, last, R.id.txtDay));
        assertEquals("Jan 2024", row(list, last, R.id.txtMonth));
        // A paid order hides the confirmation label, so row() returns null.
        assertEquals(null, row(list, last, R.id.txtConfirm));
        assertEquals("Grand Total: IDR 323000", row(list, last, R.id.txtGrandTotal));
        assertEquals(View.GONE, list.findViewById(R.id.btnLoadMore).getVisibility());

        // Opens the seeded order, passing 1 as its item id.
        list.performItemClick(null, last, 1);
        DetailOrder2Activity detail = Shop.follow(main, DetailOrder2Activity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.btnConfirmation).getVisibility());
        assertEquals("Bank: BCA", Shop.text(detail, R.id.txtTransferBank));
        assertEquals("Jumlah Barang: 5 pcs", Shop.text(detail, R.id.txtQuantityTotal));
        // The goods total of 305000 plus 18000 shipping gives the 323000 grand total shown in the
        // list.
        assertEquals("Total Belanja: IDR 305000", Shop.text(detail, R.id.txtTotal));
    }

    @Test
    public void confirmingAnUnpaidOrderShowsTheTransfer() {
        pickupOrder(22);
        final ListView list = list(Shop.pick(main, 3, ListOrderRecapFragment.class));
        Order order = (Order) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, order.getHeader().getOrderId());
        Intent opened = shadowOf(main).peekNextStartedActivityForResult().intent;
        DetailOrder2Activity detail = Shop.follow(main, DetailOrder2Activity.class);
        assertEquals("No.Nota: TA-" + order.getHeader().getOrderId(), Shop.text(detail, R.id.txtOrderID));
        assertEquals("Jumlah Barang: 1 pcs", Shop.text(detail, R.id.txtQuantityTotal));
        // The transfer details stay hidden until the order is confirmed.
        assertEquals(View.GONE, detail.findViewById(R.id.txtTransferBank).getVisibility());

        detail.findViewById(R.id.btnConfirmation).performClick();
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class,
                shadowOf(detail).peekNextStartedActivity()).setup().get();
        ((EditText) confirm.findViewById(R.id.edtBank)).setText("Mandiri");
        confirm.findViewById(R.id.btnConfirmation).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.edtAN)).setText("Budi");
        ((EditText) confirm.findViewById(R.id.edtTransferAmount)).setText("3000000000"); // over an int
        // Presses the picker's positive button, which accepts the date it offers.
        confirm.findViewById(R.id.btnTransferDate).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.await(() -> !picker.isShowing());
        confirm.findViewById(R.id.btnConfirmation).performClick();
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it is rejected with a message
        // instead of being sent.
        assertEquals("Please enter the amount as a whole number", ShadowToast.getTextOfLatestToast());
        Shop.confirm(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtTransferBank).getVisibility());
        assertEquals("Bank: Mandiri", Shop.text(detail, R.id.txtTransferBank));
        assertEquals("Jml trf: IDR 90000", Shop.text(detail, R.id.txtTransferAmount));
        assertTrue(Shop.text(detail, R.id.txtTransferDate).startsWith("Tanggal trf: 18 "));
        assertEquals("Konfirmasi Ulang", Shop.text(detail, R.id.btnConfirmation));

        JSONObject header = Shop.newestUnpaid().optJSONObject("OrderHeader");
        // The server keeps the confirmation as the string "1" and stores the transfer date that
        // was sent.
        assertEquals("1", header.optString("isConfirm"));
        assertEquals("2026-12-18", header.optString("TransferDate"));

        // Back on the list, it is reloaded and the order no longer says "Belum Konfirmasi".
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        // The reload builds new Order objects, so an identity check against the old one shows that
        // the reload happened.
        Shop.await(() -> list.getAdapter().getCount() > 1 && list.getAdapter().getItem(0) != order);
        assertEquals(null, row(list, 0, R.id.txtConfirm));
    }

    @Test
    public void receiptsPageBothWaysAndStopAtTheEnds() {
        ResiFragment resi = Shop.pick(main, 5, ResiFragment.class);
        final TextView text = (TextView) resi.getView().findViewById(R.id.txtResi);
        final View prev = resi.getView().findViewById(R.id.btnPrev);
        final View next = resi.getView().findViewById(R.id.btnNext);
        // The receipts open on the newest one.
        Shop.await(() -> text.getText().toString().contains("17 Januari"));

        next.performClick();
        // At the newest receipt the next button turns disabled, and the text does not change.
        Shop.await(() -> !next.isEnabled());
        assertTrue(text.getText().toString().contains("17 Januari"));

        prev.performClick();
        Shop.await(() -> text.getText().toString().contains("16 Januari"));
        assertTrue(next.isEnabled());
        prev.performClick();
        Shop.await(() -> text.getText().toString().contains("15 Januari"));
        prev.performClick();
        // At the oldest receipt the previous button turns disabled.
        Shop.await(() -> !prev.isEnabled());
        assertTrue(text.getText().toString().contains("15 Januari"));
        // After paging, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
