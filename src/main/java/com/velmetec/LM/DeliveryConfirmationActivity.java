/*
 * Lets the user pick a shipping method for one order header and sends it to the server through
 * StoreWS. The header comes from the launching intent under "data", and the spinner choices come
 * from the delivery_method string array. Tapping the button shows a blocking progress dialog and
 * calls updateOrderShippingMethod with this activity as the callback. The reply dismisses the
 * dialog, and on success OK finishes the screen with RESULT_OK and the chosen method under
 * "method".
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.LM.model.IUResponse;
import com.velmetec.LM.model.Order;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryConfirmationActivity extends AppCompatActivity implements StoreWS.Callback {
    private TextView txtInvoiceNumber, txtDate;
    private Spinner spinnerMethod;
    private Button btnConfirmation;

    private Order.Header order;

    private ProgressDialog progressDialog;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_confirmation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order = (Order.Header) getIntent().getSerializableExtra("data");

        txtInvoiceNumber = (TextView) findViewById(R.id.txtInvoiceNumber);
        txtDate = (TextView) findViewById(R.id.txtDate);
        spinnerMethod = (Spinner) findViewById(R.id.spinnerDelivery);
        btnConfirmation = (Button) findViewById(R.id.btnConfirmation);

        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter holds strings, so the selection casts to String. There is no
                // validation step, so whatever is selected is sent, the first entry by default.
                String shippingMethod = (String) spinnerMethod.getSelectedItem();

                // Not cancelable, so the screen stays blocked until onResponse or onErrorResponse
                // dismisses it.
                progressDialog = ProgressDialog.show(DeliveryConfirmationActivity.this, null,
                        "Updating order. Please wait", true, false);
                storeWS.updateOrderShippingMethod(order.getOrderId(),
                        shippingMethod, DeliveryConfirmationActivity.this);
            }
        });

        // Created after the click listener is set, which works because the listener only uses it
        // when tapped.
        storeWS = new StoreWS(this);
        bindDataToView();
    }

    private void bindDataToView() {
        txtInvoiceNumber.setText(order.getOrderId() + "");
        txtDate.setText(order.getOrderDate());

        // The spinner shows exactly the entries of this resource array in their order, so changing
        // the choices means editing the array.
        String[] arr = getResources().getStringArray(R.array.delivery_method);
        spinnerMethod.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, arr));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dismissed first so the wait dialog closes on success, on a failed update and on JSON
        // that cannot be read.
        progressDialog.dismiss();
        try {
            final IUResponse resp = new IUResponse(response);
            if (resp.isSuccess()) {
                new AlertDialog.Builder(this)
                        .setMessage("Your order has been updated")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The spinner is read again when OK is tapped, rather than reusing
                                // the value that was sent.
                                Intent resultIntent = new Intent()
                                        .putExtra("method", (String) spinnerMethod.getSelectedItem());

                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        }).show();
            } else {
                // A failed update keeps the screen and the current choice so the user can try
                // again.
                new AlertDialog.Builder(this)
                        .setMessage("Error happened. Please try again later")
                        .setPositiveButton("OK", null).show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
