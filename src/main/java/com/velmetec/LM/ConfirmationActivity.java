/*
 * Collects a payment transfer confirmation for one order header and sends it to the server through
 * StoreWS. The header arrives in the launching intent under "data". The form fields and a date
 * picker supply the bank, account holder, amount and transfer date. Submitting shows a blocking
 * progress dialog and calls confirmOrder with this activity as the callback, so onResponse or
 * onErrorResponse must dismiss that dialog. After a successful reply the user taps OK, and the
 * activity finishes with RESULT_OK, returning the four entered values as extras for the caller to
 * copy into its own order.
 */
package com.velmetec.LM;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.LM.model.IUResponse;
import com.velmetec.LM.model.Order;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationActivity extends AppCompatActivity implements StoreWS.Callback {
    private TextView txtInvoiceNumber, txtDate;
    private EditText edtBank, edtAN, edtTransferAmount;
    private Button btnTransferDate, btnConfirmation;

    private Order.Header order;

    private ProgressDialog progressDialog;
    private StoreWS storeWS;
    /**
     * Holds the picked date as yyyy-MM-dd. It stays empty until the picker's first callback, so
     * presence validation fails while no date has been picked.
     */
    private String transferDate = "";

    /**
     * Starts at the current time and keeps the last picked date, so reopening the picker shows
     * that date instead of today.
     */
    private GregorianCalendar selectedDate = new GregorianCalendar();
    /**
     * The display pattern uses the device's default locale for the month name, while
     * transferDateFormat gives the fixed yyyy-MM-dd value that is sent to the server.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat transferDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Expects the Order.Header that DetailOrder2Activity puts under the same key when it
        // starts this screen for a result.
        order = (Order.Header) getIntent().getSerializableExtra("data");

        txtInvoiceNumber = (TextView) findViewById(R.id.txtInvoiceNumber);
        txtDate = (TextView) findViewById(R.id.txtDate);

        edtBank = (EditText) findViewById(R.id.edtBank);
        edtAN = (EditText) findViewById(R.id.edtAN);
        edtTransferAmount = (EditText) findViewById(R.id.edtTransferAmount);
        btnTransferDate = (Button) findViewById(R.id.btnTransferDate);
        btnConfirmation = (Button) findViewById(R.id.btnConfirmation);

        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bank = edtBank.getText().toString().trim();
                String an = edtAN.getText().toString().trim();
                String amount = edtTransferAmount.getText().toString().trim();
                String date = transferDate.trim();

                // Every field must be non-empty after trimming. The amount must also be a whole
                // number within int range, since the caller parses it with Integer.parseInt.
                if (doValidation(bank, an, amount, date)) {
                    // At most ten digits keeps Long.parseLong from overflowing before the range
                    // test. For example "2147483648" passes the pattern but is above
                    // Integer.MAX_VALUE and is rejected, while "12.5" and "-3" fail the pattern.
                    if (!amount.matches("[0-9]{1,10}") || Long.parseLong(amount) > Integer.MAX_VALUE) {
                        ToastUtil.showText(ConfirmationActivity.this, "Please enter the amount as a whole number");
                        return;
                    }
                    // Indeterminate and not cancelable, so the user cannot leave or resubmit until
                    // a callback dismisses it.
                    progressDialog = ProgressDialog.show(ConfirmationActivity.this, null,
                            "Updating order. Please wait", true, false);
                    // The arguments go in the order id, bank, account holder, date, amount. The
                    // date is the yyyy-MM-dd form, not the label shown on the button.
                    storeWS.confirmOrder(order.getOrderId(), bank, an, date, amount, ConfirmationActivity.this);
                } else {
                    ToastUtil.showText(ConfirmationActivity.this, "Please fill all fields");
                }
            }
        });

        btnTransferDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        ConfirmationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The month arrives zero-based, as Calendar uses it, so it is set
                                // unchanged. For example month 2 and day 5 give a transfer date
                                // ending in -03-05.
                                selectedDate.set(GregorianCalendar.YEAR, year);
                                selectedDate.set(GregorianCalendar.MONTH, month);
                                selectedDate.set(GregorianCalendar.DAY_OF_MONTH, day);

                                transferDate = transferDateFormat.format(selectedDate.getTime());
                                btnTransferDate.setText(dateFormat.format(selectedDate.getTime()));
                            }
                        },
                        selectedDate.get(GregorianCalendar.YEAR),
                        selectedDate.get(GregorianCalendar.MONTH),
                        selectedDate.get(GregorianCalendar.DATE)
                ).show();
            }
        });

        // Assigned after the listeners are attached, which works because the listeners only read
        // it when clicked, after onCreate has returned.
        storeWS = new StoreWS(this);
        bindDataToView();
    }

    private void bindDataToView() {
        // Concatenating with an empty string turns the id into text for the label.
        txtInvoiceNumber.setText(order.getOrderId() + "");
        txtDate.setText(order.getOrderDate());
    }

    /**
     * This checks only for presence. The amount's format and range are checked after it.
     */
    private boolean doValidation(String bank, String an, String amount, String date) {
        return !bank.isEmpty() && !an.isEmpty()
                && !amount.isEmpty() && !date.isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back key, and the call still falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dismissed before the reply is parsed, so the dialog closes on success, on failure and on
        // JSON that cannot be read.
        progressDialog.dismiss();
        try {
            final IUResponse resp = new IUResponse(response);
            if (resp.isSuccess()) {
                new AlertDialog.Builder(this)
                        .setMessage("Your order has been updated")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The form is read again when OK is tapped, and the four keys
                                // match those DetailOrder2Activity.onActivityResult reads.
                                String bank = edtBank.getText().toString().trim();
                                String an = edtAN.getText().toString().trim();
                                String amount = edtTransferAmount.getText().toString().trim();
                                String date = transferDate.trim();

                                Intent resultIntent = new Intent()
                                        .putExtra("bank", bank)
                                        .putExtra("an", an)
                                        .putExtra("amount", amount)
                                        .putExtra("date", date);

                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        }).show();
            } else {
                // A reply that parses but is not a success keeps the screen open so the user can
                // send the form again.
                new AlertDialog.Builder(this)
                        .setMessage("Error happened. Please try again later")
                        .setPositiveButton("OK", null).show();
            }
        } catch (JSONException ex) {
            // A reply that IUResponse cannot read is shown as a server error, and the screen stays
            // open.
            ex.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley error leaves the form filled in so it can be sent again.
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
