/*
 * Shows one order's header and line items, and launches ConfirmationActivity so the user can
 * report a bank transfer. The Order arrives in the intent under "data". Its header fills the text
 * views and its detail list feeds the ListView adapter. bindDataToView uses the paid and confirmed
 * flags to decide which transfer fields appear and what state the button is in. When the
 * confirmation screen returns RESULT_OK, the returned values are copied into the in-memory header,
 * the confirmed flag is set and the view is rebound, so the screen updates without reloading the
 * order.
 */
package com.velmetec.LM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.LM.adapter.ListDetailOrderAdapter;
import com.velmetec.LM.model.Order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DetailOrder2Activity extends AppCompatActivity {

    /**
     * Request code that ties the result in onActivityResult to the confirmation screen launched
     * below.
     */
    private static final int REQUEST_CONFIRMATION = 11;
    private ListView listView;
    private ArrayList<Order.Detail> arrODData;
    private TextView txtOrderID, txtShippingMethod, txtOrderDate,
            txtAdminComment, txtQuantityTotal,
            txtTotal, txtOngkir, txtGrandTotal;
    private TextView txtTransferInfo, txtTransferAmount,
            txtTransferBank, txtTransferName, txtTransferDate;
    private Button btnConfirmation;
    private Order order;
    private ListDetailOrderAdapter adapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed, because a cancelled confirmation returns a different result code
        // and must leave the order untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CONFIRMATION) {
            String bank = data.getStringExtra("bank");
            String an = data.getStringExtra("an");
            String amount = data.getStringExtra("amount");
            String date = data.getStringExtra("date");

            // ConfirmationActivity only sends a whole number within int range.
            order.getHeader().setTransferAmount(Integer.parseInt(amount));
            // The returned "an" value is the account holder name, stored as the transfer name.
            order.getHeader().setTransferName(an);
            order.getHeader().setTransferBank(bank);
            order.getHeader().setTransferDate(date);
            // Setting the flag to 1 moves the next bind into a confirmed branch, which shows the
            // transfer details.
            order.getHeader().setIsConfirm(1);
            // Tells the order list to reload, since the order changed on the server.
            setResult(RESULT_OK);
            // Rebinding is needed because the views were filled from the header before it changed.
            // It runs the same flag branches again with the new values.
            bindDataToView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order = (Order) getIntent().getSerializableExtra("data");

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ListDetailOrderAdapter(this);
        listView.setAdapter(adapter);

        // Only the header's detail list is shown here, and these rows are not reloaded after a
        // confirmation.
        adapter.addItems(order.getHeader().getDetails());

        txtOrderID = (TextView) findViewById(R.id.txtOrderID);
        txtOrderDate = (TextView) findViewById(R.id.txtOrderDate);
        txtAdminComment = (TextView) findViewById(R.id.txtAdminComment);
        txtShippingMethod = (TextView) findViewById(R.id.txtShippingMethod);
        txtQuantityTotal = (TextView) findViewById(R.id.txtQuantityTotal);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtOngkir = (TextView) findViewById(R.id.txtOngkir);
        txtGrandTotal = (TextView) findViewById(R.id.txtGrandTotal);
        txtTransferAmount = (TextView) findViewById(R.id.txtTransferAmount);
        txtTransferBank = (TextView) findViewById(R.id.txtTransferBank);
        txtTransferDate = (TextView) findViewById(R.id.txtTransferDate);
        txtTransferName = (TextView) findViewById(R.id.txtTransferName);
        txtTransferInfo = (TextView) findViewById(R.id.txtTransferInfo);
        btnConfirmation = (Button) findViewById(R.id.btnConfirmation);

        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentConfirmation = new Intent(DetailOrder2Activity.this, ConfirmationActivity.class);
                // Only the header is passed, which is the type ConfirmationActivity reads back
                // from the same key.
                intentConfirmation.putExtra("data", order.getHeader());
                startActivityForResult(intentConfirmation, REQUEST_CONFIRMATION);
            }
        });

        bindDataToView();
    }

    private void bindDataToView() {
        try {
            // The order date must match yyyy-MM-dd HH:mm and the transfer date yyyy-MM-dd. If a
            // parse fails, the Date stays null, displayDateFormat.format throws, and the outer catch
            // stops binding at that point.
            SimpleDateFormat orderDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // No locale is given, so the full month name follows the device's default locale.
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat transferDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date orderDate = null;
            Date transferDate = null;

            try {
                orderDate = orderDateFormat.parse(order.getHeader().getOrderDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The shown invoice number is the order id with a TA- prefix, so id 57 shows as TA-57.
            txtOrderID.setText("No.Nota: " + "TA-" + order.getHeader().getOrderId());
            txtOrderDate.setText("Tanggal: " + displayDateFormat.format(orderDate));
            txtAdminComment.setText(order.getHeader().getAdminComment());
            txtQuantityTotal.setText("Jumlah Barang: " + order.getHeader().getQuantityTotal() + " pcs");
            txtShippingMethod.setText("Metode Pengiriman: " + order.getHeader().getShippingMethod());
            txtTotal.setText("Total Belanja: IDR " + order.getHeader().getTotal());
            txtOngkir.setText("Ongkir: IDR " + order.getHeader().getOngkir());
            // The parentheses make the sum happen before string concatenation. With numeric
            // fields, a total of 150000 and an ongkir of 20000 show 170000, not 15000020000.
            txtGrandTotal.setText("Grand Total: IDR " + (order.getHeader().getTotal() + order.getHeader().getOngkir()));

            // Each flag is tested against 0, so any other value counts as paid or confirmed.
            // Unpaid orders keep the button, paid ones hide it, and transfer details appear only
            // when confirmed.
            if (order.getHeader().getIsPaid() == 0) {
                if (order.getHeader().getIsConfirm() == 0) {
                    btnConfirmation.setVisibility(View.VISIBLE);
                    txtTransferInfo.setVisibility(View.GONE);
                    txtTransferBank.setVisibility(View.GONE);
                    txtTransferName.setVisibility(View.GONE);
                    txtTransferAmount.setVisibility(View.GONE);
                    txtTransferDate.setVisibility(View.GONE);
                } else {
                    try {
                        transferDate = transferDateFormat.parse(order.getHeader().getTransferDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // An unpaid but confirmed order can be confirmed again, so the button stays
                    // visible with a new label.
                    btnConfirmation.setVisibility(View.VISIBLE);
                    btnConfirmation.setText("Konfirmasi Ulang");
                    txtTransferInfo.setVisibility(View.VISIBLE);
                    txtTransferBank.setVisibility(View.VISIBLE);
                    txtTransferName.setVisibility(View.VISIBLE);
                    txtTransferAmount.setVisibility(View.VISIBLE);
                    txtTransferDate.setVisibility(View.VISIBLE);
                    txtTransferBank.setText("Bank: " + order.getHeader().getTransferBank());
                    txtTransferName.setText("A/N: " + order.getHeader().getTransferName());
                    txtTransferAmount.setText("Jml trf: IDR " + order.getHeader().getTransferAmount());
                    txtTransferDate.setText("Tanggal trf: " + displayDateFormat.format(transferDate));
                }
            } else {
                // Once an order is paid, no further confirmation can be started from this screen.
                btnConfirmation.setVisibility(View.GONE);

                if (order.getHeader().getIsConfirm() == 0) {
                    txtTransferInfo.setVisibility(View.GONE);
                    txtTransferBank.setVisibility(View.GONE);
                    txtTransferName.setVisibility(View.GONE);
                    txtTransferAmount.setVisibility(View.GONE);
                    txtTransferDate.setVisibility(View.GONE);
                } else {
                    try {
                        transferDate = transferDateFormat.parse(order.getHeader().getTransferDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    txtTransferInfo.setVisibility(View.VISIBLE);
                    // Here the bank name is parsed as HTML, whereas the unpaid branch shows it as
                    // plain text.
                    txtTransferBank.setText(Html.fromHtml("Bank: " + order.getHeader().getTransferBank()));
                    txtTransferName.setText("A/N: " + order.getHeader().getTransferName());
                    txtTransferAmount.setText("Jml trf: IDR " + order.getHeader().getTransferAmount());
                    txtTransferDate.setText("Tanggal trf: " + displayDateFormat.format(transferDate));
                }
            }
        } catch (Exception ex) {
            // Any exception during binding, including a failed date format, is only logged. Views
            // set before it keep their new values, and the rest keep what they had.
            ex.printStackTrace();
        }
    }

    /**
     * The action bar's up arrow goes to onBackPressed, which returns without a result unless a
     * confirmation has already set RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
