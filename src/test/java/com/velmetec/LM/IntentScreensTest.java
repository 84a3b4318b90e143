/*
 * Tests activities opened by intent, and web-service calls not used elsewhere, against the server
 * that Shop starts before each test. Orders are built with Shop.ws() calls wrapped in Shop.call,
 * which hands back the reply as a JSONObject. Each test checks the screen and then, where it
 * matters, a fresh server query of the same order, so shown data and stored data are compared.
 * Shop.await is used wherever a screen fills in only after a reply arrives.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.LM.adapter.OrderDetailAdapter;
import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.Address;
import com.velmetec.LM.model.Order;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 to 21: the screens started by intent, and StoreWS's other calls. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

    @Before
    public void setUp() {
        // Every test starts from the verified device, so its orders are made on that device's
        // account.
        Shop.start(Shop.VERIFIED);
    }

    /**
     * Makes an order of a NON-DS line (taken at the shop), then puts a dropship line into it, with
     * the three calls of job 21. Returns the order's id.
     */
    private static int orderWithDropshipGroup() {
        // The reply echoes the product, so its ID confirms that product 5 is the one that was
        // ordered.
        JSONObject nonDs = Shop.call(cb -> Shop.ws().insertOrderNonDropShip(5, Shop.color(5), 1, "-", 0, cb));
        assertEquals("success", nonDs.optString("reason"));
        assertEquals(5, nonDs.optJSONObject("Product").optInt("ID"));
        // The newest pending line is read right after its insert, before any other insert can
        // change which line is newest.
        final String nonDsLine = Shop.newestPending();
        assertEquals("success", Shop.call(cb -> Shop.ws().insertOrderShipping(nonDsLine, 1, "-", "-", 0, "-", "-", "-", cb)).optString("reason"));
        // The newest unpaid order is the one the shipping call just made, and its header holds the
        // id used for the next calls.
        final int orderId = Shop.newestUnpaid().optJSONObject("OrderHeader").optInt("OrderID");

        // The sender and receiver strings given here are the ones later read back from the
        // dropship group.
        JSONObject ds = Shop.call(cb -> Shop.ws().insertOrderDropship(6, Shop.color(6), 1, "-", 0, "Budi", "0812", "Rina", "0813", cb));
        assertEquals("success", ds.optString("reason"));
        final String dsLine = Shop.newestPending();
        // Adds the dropship line to the existing order instead of making a new one, which is why
        // the order then has two groups.
        assertEquals("success", Shop.call(cb -> Shop.ws().insertOrderDetail(orderId, dsLine, 0, "Budi", "0812", cb)).optString("reason"));
        return orderId;
    }

    @Test
    public void otherCallsReachTheServerAndMakeADropshipGroup() {
        final int orderId = orderWithDropshipGroup();
        // The groups come back with the non-dropship group first and the dropship group at index
        // 1.
        JSONArray groups = Shop.call(cb -> Shop.ws().selectOrderDetail(orderId, cb)).optJSONArray("data");
        assertEquals(2, groups.length());
        JSONObject ds = groups.optJSONObject(1);
        assertEquals("DS", ds.optString("OrderType"));
        assertEquals("Budi", ds.optString("SenderName"));
        assertEquals("Rina", ds.optString("ReceiverName"));
    }

    /** Opens DetailOrderActivity on this device's newest unpaid order, and waits for its groups. */
    private static DetailOrderActivity newestUnpaidDetail() throws Exception {
        JSONObject listed = Shop.newestUnpaid();
        // The list entry keeps OrderDetail beside OrderHeader, so it is copied into the header
        // JSON before Order.Header reads it.
        JSONObject headerJson = listed.getJSONObject("OrderHeader").put("OrderDetail", listed.getJSONArray("OrderDetail"));
        Order order = new Order();
        order.setHeader(new Order.Header(headerJson));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailOrderActivity.class).putExtra("data", order);
        final DetailOrderActivity detail = Robolectric.buildActivity(DetailOrderActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.expandableListView);
        // The screen sets the adapter only after its groups load, so a non-null adapter marks the
        // load as done.
        Shop.await(() -> list.getExpandableListAdapter() != null);
        return detail;
    }

    @Test
    public void recycledLineRowsShowTheirOwnTick() throws Exception {
        // The two pending line ids are joined with commas, as in "id1,id2", so a single shipping
        // call puts both into one order.
        String both = "";
        for (int product = 7; product < 9; product++) {
            final int id = product;
            assertEquals("success", Shop.call(cb -> Shop.ws().insertRekapOrder(id, Shop.color(id), 1, "-", cb)).optString("reason"));
            both += (both.isEmpty() ? "" : ",") + Shop.newestPending();
        }
        final String lines = both;
        assertEquals("success", Shop.call(cb -> Shop.ws().insertOrderShipping(lines, 1, "-", "-", 0, "-", "-", "-", cb)).optString("reason"));
        DetailOrderActivity detail = newestUnpaidDetail();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.expandableListView);
        OrderDetailAdapter adapter = (OrderDetailAdapter) list.getExpandableListAdapter();

        View row = adapter.getChildView(0, 0, false, null, list);
        CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
        box.performClick(); // tick the first line
        adapter.getChildView(0, 1, true, row, list); // scrolled: the row shows the second line
        // A reused row must not carry the first line's tick over to the second line.
        assertFalse(box.isChecked());
        adapter.getChildView(0, 0, false, row, list); // and back
        assertTrue(box.isChecked());
        adapter.getChildView(0, 1, true, row, list).findViewById(R.id.btnShippingMethod).performClick();
        Intent shipping = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("" + adapter.getChild(0, 0).getOrderDetailId(), shipping.getStringExtra("order"));
    }

    @Test
    public void orderDetailShowsTheGroupsConfirmsAndSetsUpShipping() throws Exception {
        int orderId = orderWithDropshipGroup();
        final DetailOrderActivity detail = newestUnpaidDetail();
        final ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.expandableListView);
        OrderDetailAdapter adapter = (OrderDetailAdapter) list.getExpandableListAdapter();
        // Two groups: the line taken at the shop and the dropship line.
        assertEquals(2, adapter.getGroupCount());
        View dsGroup = adapter.getGroupView(1, true, null, list);
        assertEquals("DS", ((TextView) dsGroup.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Rina", ((TextView) dsGroup.findViewById(R.id.txtReceiverName)).getText().toString());
        // The total shown is the sum of both group subtotals, written as "IDR " and then the
        // integer.
        int total = adapter.getGroup(0).getSubTotal() + adapter.getGroup(1).getSubTotal();
        Shop.await(() -> detail.findViewById(R.id.txtTotal) != null);
        assertEquals("IDR " + total, Shop.text(detail, R.id.txtTotal));

        View line = adapter.getChildView(0, 0, true, null, list);
        // Ticks the line before opening shipping setup, so the intent carries that line's id as a
        // string and the order id as an int.
        line.findViewById(R.id.checkBox).performClick();
        line.findViewById(R.id.btnShippingMethod).performClick();
        Intent shipping = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ShippingMethodActivity.class.getName(), shipping.getComponent().getClassName());
        assertEquals("" + adapter.getChild(0, 0).getOrderDetailId(), shipping.getStringExtra("order"));
        assertEquals(orderId, shipping.getIntExtra("orderId", 0));
        ShippingMethodActivity form = Robolectric.buildActivity(ShippingMethodActivity.class, shipping).setup().get();
        ((EditText) form.findViewById(R.id.edtAddress)).setText("Jl. Riau 3");
        ((EditText) form.findViewById(R.id.edtReceiverName)).setText("Sari");
        ((EditText) form.findViewById(R.id.edtReceiverPhone)).setText("0816");
        ((EditText) form.findViewById(R.id.edtSenderName)).setText("Budi");
        ((EditText) form.findViewById(R.id.edtSenderPhone)).setText("0812");
        form.findViewById(R.id.btnSetUp).performClick();
        Shop.await(form::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        JSONArray groups = Shop.call(cb -> Shop.ws().selectOrderDetail(orderId, cb)).optJSONArray("data");
        // The lines that were set up form a new group, read as the last one. It holds only the
        // ticked line, with the receiver and address typed into the form.
        JSONObject setUp = groups.optJSONObject(groups.length() - 1);
        assertEquals(1, setUp.optJSONArray("OrderDetail").length());
        assertEquals(adapter.getChild(0, 0).getOrderDetailId(), setUp.optJSONArray("OrderDetail").optJSONObject(0).optInt("OrderDetailID"));
        assertEquals("Sari", setUp.optString("ReceiverName"));
        assertEquals("Jl. Riau 3", setUp.optString("ShippingAddress"));

        // The confirmation block stays hidden until the confirmation flow has run through
        // Shop.confirm.
        assertEquals(View.GONE, detail.findViewById(R.id.containerConfirmation).getVisibility());
        detail.findViewById(R.id.btnConfirmation).performClick();
        Shop.confirm(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.containerConfirmation).getVisibility());
        assertEquals("Mandiri", Shop.text(detail, R.id.txtBank));
        assertEquals("Konfirmasi Ulang", Shop.text(detail, R.id.btnConfirmation));

        // Going back sets RESULT_OK as the detail screen's result.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /**
     * Only the id (1) and a date are set, so the screens must load the rest from the server. The
     * seeded paid order with id 1 is what they show.
     */
    private static Order paidOrder() {
        Order order = new Order();
        order.setHeader(new Order.Header());
        order.getHeader().setOrderId(1);
        order.getHeader().setOrderDate("2024-01-15 10:30:00");
        return order;
    }

    @Test
    public void historyDetailShowsTheLinesAndTotals() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryOrderActivity.class).putExtra("data", paidOrder());
        final HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class, intent).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listView);
        // A count of 3 means two line rows plus a footer, and the totals are read only after that.
        Shop.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // two lines and the footer
        // The goods total of 305000 seen in OrderTest plus this 18000 shipping gives the 323000
        // grand total.
        assertEquals("IDR 18000", Shop.text(history, R.id.txtTotalOngkir));
        assertEquals("IDR 323000", Shop.text(history, R.id.txtTotalGrandTotal));
    }

    @Test
    public void deliveryMethodIsSentAndReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryConfirmationActivity.class)
                .putExtra("data", paidOrder().getHeader());
        final DeliveryConfirmationActivity delivery = Robolectric.buildActivity(DeliveryConfirmationActivity.class, intent).setup().get();
        Spinner methods = (Spinner) delivery.findViewById(R.id.spinnerDelivery);
        // The spinner holds four methods, and index 2 must be "TIKI", which the result extra and
        // the server must both return.
        assertEquals(4, methods.getAdapter().getCount());
        methods.setSelection(2);
        delivery.findViewById(R.id.btnConfirmation).performClick();
        // Confirming shows a dialog. Its positive button must be pressed before the activity
        // finishes.
        AlertDialog done = (AlertDialog) Shop.awaitDialog();
        assertEquals("Your order has been updated", Shop.dialogMessage(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.await(delivery::isFinishing);
        assertEquals("TIKI", shadowOf(delivery).getResultIntent().getStringExtra("method"));

        // The last entry of this list is read as the seeded order, whose header must now carry the
        // chosen method.
        JSONArray paid = Shop.call(cb -> Shop.ws().selectOrder(true, 0, cb)).optJSONArray("AllOrder");
        assertEquals("TIKI", paid.optJSONObject(paid.length() - 1).optJSONObject("OrderHeader").optString("ShippingMethod"));
    }

    @Test
    public void newShippingAddressIsSentAndStored() {
        // With no server reply there are no cities, so the form shows the generic error and then
        // refuses to submit without a city.
        Shop.offline(() -> { // no cities: the form asks for one instead of sending
            final ShippingAddressActivity offline = Robolectric.buildActivity(ShippingAddressActivity.class).setup().get();
            Shop.await(() -> offline.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
            fill(offline, "Jl. Darmo 7", "Dewi", "0815");
            offline.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Silahkan pilih kota tujuan", ShadowToast.getTextOfLatestToast());
        });

        final ShippingAddressActivity form = Robolectric.buildActivity(ShippingAddressActivity.class).setup().get();
        // An empty form fails on the text fields before any city check.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Silahkan isi alamat, nama, dan telepon penerima", ShadowToast.getTextOfLatestToast());

        final Spinner cities = (Spinner) form.findViewById(R.id.spinnerCity);
        // Three spinner entries are expected once the cities load, and the one at index 2 is
        // checked by name.
        Shop.await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);
        cities.setSelection(2);
        assertEquals("Surabaya", cities.getSelectedItem().toString());
        fill(form, "Jl. Darmo 7", "Dewi", "0815");
        form.findViewById(R.id.btnSubmit).performClick();
        Shop.await(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form stores the new address through StoreDAO, with a positive shipping id.
        Address stored = new StoreDAO(form).getAddress().get(0);
        assertEquals("Jl. Darmo 7", stored.getAddressName());
        assertTrue(stored.getShippingId() > 0);
    }

    /**
     * Fills only the three text fields and leaves the city spinner as it is.
     */
    private static void fill(Activity form, String address, String name, String phone) {
        ((EditText) form.findViewById(R.id.edtAddress)).setText(address);
        ((EditText) form.findViewById(R.id.edtReceiverName)).setText(name);
        ((EditText) form.findViewById(R.id.edtReceiverPhone)).setText(phone);
    }
}
