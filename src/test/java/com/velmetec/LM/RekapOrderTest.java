/*
 * Covers the order recap at screen index 2 and the two ways of sending ticked lines: taking them
 * at the shop, and the shipping flow through OngkirActivity, Ongkir2Activity to Ongkir4Activity
 * and ShippingMethodActivity. Lines are placed straight through Shop.ws() before the recap opens.
 * Results are checked on the server: stillPending looks a line up among the pending recap details,
 * and Shop.newestUnpaid gives the order the line became. orderAndTick sets the rekap field, so it
 * must run before a test uses that field.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.velmetec.LM.fragment.RekapOrderFragment;
import com.velmetec.LM.model.Order;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: the order recap, taking at the shop, and the shipping flow. */
@RunWith(RobolectricTestRunner.class)
public class RekapOrderTest {
    private MainActivity main;
    /**
     * Set by orderAndTick or by the test itself, and null until then.
     */
    private RekapOrderFragment rekap;

    @Before
    public void setUp() {
        Shop.start(Shop.VERIFIED);
        main = Shop.main();
    }

    /** Orders a line as job 7 does, then opens the recap and ticks that line. */
    private int orderAndTick(int productId, String color, int quantity) {
        final JSONObject ordered = Shop.call(cb -> Shop.ws().insertRekapOrder(productId, color, quantity, "-", cb));
        assertEquals("success", ordered.optString("reason"));
        rekap = Shop.pick(main, 2, RekapOrderFragment.class);
        final ListView list = (ListView) rekap.getView().findViewById(R.id.listView);
        // More than one row means at least one line besides the footer.
        Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // With nothing ticked, both buttons refuse with the same toast. The reset clears it so the
        // second check cannot pass on the first toast.
        rekap.getView().findViewById(R.id.btnTakeShop).performClick();
        assertEquals("Silahkan pilih produk terlebih dahulu", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        rekap.getView().findViewById(R.id.btnShipping).performClick();
        assertEquals("Silahkan pilih produk terlebih dahulu", ShadowToast.getTextOfLatestToast());

        ListAdapter adapter = list.getAdapter();
        // Picks the row with the largest order detail id, the line just inserted, and skips the
        // last row, which is the footer. For example, ids 41, 57 and 52 give row 1.
        int newest = 0;
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            if (((Order.Detail) adapter.getItem(i)).getOrderDetailId() > ((Order.Detail) adapter.getItem(newest)).getOrderDetailId()) newest = i;
        }
        // A row built without a convertView is ticked through its checkbox, which marks that line
        // in the adapter.
        adapter.getView(newest, null, list).findViewById(R.id.cbxRekapOrder).performClick();
        return ((Order.Detail) adapter.getItem(newest)).getOrderDetailId();
    }

    /**
     * Fetches the pending recap lines and reports whether one has ODID equal to the id. A sent
     * line drops out of this list.
     */
    private static boolean stillPending(int orderDetailId) {
        JSONArray lines = Shop.call(cb -> Shop.ws().selectRekapOrderDetail(cb)).optJSONArray("data");
        for (int i = 0; i < lines.length(); i++) {
            if (lines.optJSONObject(i).optString("ODID").equals("" + orderDetailId)) return true;
        }
        return false;
    }

    @Test
    public void takeAtShopSendsTheTickedLineAndReturnsToMain() {
        int line = orderAndTick(30, "Biru", 1);
        // Take at shop must return to a new MainActivity, finish the old one and leave no pending
        // line. The newest unpaid order must hold the take-at-shop method, an Ongkir of 0 and the
        // ordered product.
        rekap.getView().findViewById(R.id.btnTakeShop).performClick();
        Shop.follow(main, MainActivity.class);
        assertTrue(main.isFinishing());

        assertFalse(stillPending(line));
        JSONObject order = Shop.newestUnpaid();
        assertEquals("Ambil di toko", order.optJSONObject("OrderHeader").optString("ShippingMethod"));
        assertEquals("0", order.optJSONObject("OrderHeader").optString("Ongkir"));
        assertEquals("Celana Jeans 02", order.optJSONArray("OrderDetail").optJSONObject(0).optString("ProductName"));
    }

    @Test
    public void scrollingNeverChangesWhichLinesAreSent() {
        final int[] lines = new int[3];
        for (int i = 0; i < 3; i++) {
            // Products 25, 26 and 27 each get one line in the color Shop.color gives.
            // newestPending records each new ODID right after its insert.
            final int product = 25 + i;
            final String color = Shop.color(product);
            assertEquals("success", Shop.call(cb -> Shop.ws().insertRekapOrder(product, color, 1, "-", cb)).optString("reason"));
            lines[i] = Integer.parseInt(Shop.newestPending());
        }
        rekap = Shop.pick(main, 2, RekapOrderFragment.class);
        final ListView list = (ListView) rekap.getView().findViewById(R.id.listView);
        Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        ListAdapter adapter = list.getAdapter();
        int[] rows = new int[3];
        // Each line's row is found by item id, which must equal its ODID. The last row, the
        // footer, is skipped.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            for (int j = 0; j < 3; j++) if (adapter.getItemId(i) == lines[j]) rows[j] = i;
        }
        // One row view is reused for all three positions, as a recycling list does. The tick must
        // follow the line, not the checkbox.
        View row = adapter.getView(rows[0], null, list);
        row.findViewById(R.id.cbxRekapOrder).performClick(); // tick the first
        adapter.getView(rows[1], row, list); // scrolled away: its box shows another line
        adapter.getView(rows[0], row, list); // and back
        row.findViewById(R.id.cbxRekapOrder).performClick(); // untick it
        // The second and third lines are ticked through the same reused view. Only they may be
        // sent, so the first stays pending.
        adapter.getView(rows[1], row, list).findViewById(R.id.cbxRekapOrder).performClick();
        adapter.getView(rows[2], row, list).findViewById(R.id.cbxRekapOrder).performClick();

        rekap.getView().findViewById(R.id.btnTakeShop).performClick();
        Shop.follow(main, MainActivity.class);
        assertTrue(stillPending(lines[0]));
        assertFalse(stillPending(lines[1]) || stillPending(lines[2]));
    }

    @Test
    public void failedTakeAtShopClosesItsDialog() {
        orderAndTick(28, Shop.color(28), 1);
        // With the network down, the take-at-shop request fails with the generic error toast, and
        // the latest dialog must no longer be showing.
        Shop.offline(() -> {
            rekap.getView().findViewById(R.id.btnTakeShop).performClick();
            Shop.await(() -> main.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    /**
     * Sets the spinner, then checks the counter condition six times: five times false and true on
     * the sixth. This gives the selection time to be delivered before the caller presses on.
     */
    private static void choose(Spinner spinner, final int position) {
        spinner.setSelection(position);
        final int[] frames = {0};
        Shop.await(() -> ++frames[0] > 5);
    }

    /**
     * Presses set up while the field is still empty, then fills it. It returns "" when the
     * expected message was the latest toast and otherwise the message itself, so the caller's
     * concatenation names every message that did not show.
     */
    private static String setUp(ShippingMethodActivity form, String message, int field, String text) {
        ShadowToast.reset();
        form.findViewById(R.id.btnSetUp).performClick();
        ((EditText) form.findViewById(field)).setText(text);
        return message.equals(ShadowToast.getTextOfLatestToast()) ? "" : message;
    }

    @Test
    public void shippingFlowSendsTheLineWithItsTariff() {
        int line = orderAndTick(29, "Biru", 3); // 3 × 500 g: 2 kg
        rekap.getView().findViewById(R.id.btnShipping).performClick();
        OngkirActivity ongkir = Shop.follow(main, OngkirActivity.class);

        // An empty destination is refused, and "band" then leads to a city list whose only entry
        // is Bandung.
        ongkir.findViewById(R.id.btnSearch).performClick();
        assertEquals("Silahkan isi kota tujuan", ShadowToast.getTextOfLatestToast());
        ((EditText) ongkir.findViewById(R.id.edtSearch)).setText("band");
        ongkir.findViewById(R.id.btnSearch).performClick();

        Ongkir2Activity cities = Shop.follow(ongkir, Ongkir2Activity.class);
        Spinner city = (Spinner) cities.findViewById(R.id.spinnerProvince);
        assertEquals(1, city.getAdapter().getCount());
        assertEquals("Bandung", city.getAdapter().getItem(0).toString());
        choose(city, 0);
        cities.findViewById(R.id.btnSearch).performClick();

        Ongkir3Activity districts = Shop.follow(cities, Ongkir3Activity.class);
        Spinner district = (Spinner) districts.findViewById(R.id.spinnerDistrict);
        // Item 1 is chosen for both district and tariff. The TIKI tariff of 11500 per kg times 2
        // kg gives the 23000 Ongkir checked on the server.
        assertEquals("Sukajadi", district.getAdapter().getItem(1).toString());
        choose(district, 1);
        districts.findViewById(R.id.btnSearch).performClick();

        Ongkir4Activity tariffs = Shop.follow(districts, Ongkir4Activity.class);
        Spinner tariff = (Spinner) tariffs.findViewById(R.id.spinnerCost);
        assertEquals("TIKI - 11500 / kg", tariff.getAdapter().getItem(1));
        choose(tariff, 1);
        tariffs.findViewById(R.id.btnSearch).performClick();

        ShippingMethodActivity form = Shop.follow(tariffs, ShippingMethodActivity.class);
        // The form's summary joins city, district and tariff with " - ".
        assertEquals("Bandung - Sukajadi - TIKI - 11500 / kg", Shop.text(form, R.id.txtJenis));
        // Each call finds its field empty because only the earlier fields are filled. The messages
        // therefore run address, receiver name, receiver phone, sender name, sender phone, and
        // missed stays empty only if all five showed.
        String missed = setUp(form, "Silahkan isi alamat pengiriman", R.id.edtAddress, "Jl. Pasteur 5\nRT 02")
                + setUp(form, "Silahkan isi nama  penerima", R.id.edtReceiverName, "Rina")
                + setUp(form, "Silahkan isi telepon penerima", R.id.edtReceiverPhone, "0811")
                + setUp(form, "Silahkan isi nama pengirim", R.id.edtSenderName, "Budi")
                + setUp(form, "Silahkan isi telepon pengirim", R.id.edtSenderPhone, "0812");
        assertEquals("", missed);
        // With all five fields filled, this press sends the line and returns to MainActivity.
        form.findViewById(R.id.btnSetUp).performClick();
        Shop.follow(form, MainActivity.class);

        assertFalse(stillPending(line));
        JSONObject header = Shop.newestUnpaid().optJSONObject("OrderHeader");
        assertEquals("23000", header.optString("Ongkir"));
        assertEquals("TIKI", header.optString("ShippingMethod"));
        JSONObject group = Shop.call(cb -> Shop.ws().selectOrderDetail(header.optInt("OrderID"), cb))
                .optJSONArray("data").optJSONObject(0);
        // The newline typed in the address is stored as #, the reverse of what the contact screen
        // shows.
        assertEquals("Jl. Pasteur 5#RT 02", group.optString("ShippingAddress"));
        assertEquals("Rina", group.optString("ReceiverName"));
    }
}
