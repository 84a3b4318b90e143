/*
 * Creates a new shipping address on the server, keeps a copy locally, then returns to the calling
 * screen with RESULT_OK. onCreate fills the city spinner through a separate anonymous callback,
 * while the activity itself is the callback for the submit request sent from onClick. A successful
 * reply stores the returned shipping id with the address text in StoreDAO before finishing. Any
 * failure shows an error and leaves the form open for another try. Whichever reply arrives
 * dismisses the progress dialog opened in onClick, and onDestroy dismisses it too.
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.Address;
import com.velmetec.LM.model.City;
import com.velmetec.LM.model.ShippingResponse;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressActivity extends AppCompatActivity implements StoreWS.Callback, View.OnClickListener {

    private Button btnSubmit;
    private Spinner spinnerCity, spinnerProvince;
    private EditText edtAddress,edtReceiverName, edtReceiverPhone;
    private ProgressDialog progressDialog;

    private StoreDAO storeDAO;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtReceiverName = (EditText) findViewById(R.id.edtReceiverName);
        edtReceiverPhone = (EditText) findViewById(R.id.edtReceiverPhone);

        storeDAO = new StoreDAO(this);
        storeWS = new StoreWS(this);

        btnSubmit.setOnClickListener(this);

        // The city spinner lists the server's cities.
        storeWS.getCityObject("", new StoreWS.Callback() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showGenericError(ShippingAddressActivity.this);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The reply must hold a "City" array; if it does not, the JSONException branch
                    // shows a server error and the spinner stays empty.
                    spinnerCity.setAdapter(new ArrayAdapter<City>(ShippingAddressActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, City.parseJSONArray(jsonObject.getJSONArray("City"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showError(ShippingAddressActivity.this, R.string.error_server);
                }
            }
        });
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Only reached after onClick has created the dialog, since this callback serves the submit
        // request alone.
        progressDialog.dismiss();

        try {
            ShippingResponse response = new ShippingResponse(jsonObject);
            // The address is read again from the field when the reply arrives, so the stored text
            // is whatever the field holds at that moment, trimmed as in onClick.
            String address = edtAddress.getText().toString().trim();

            if (response.isSuccess()) {
                Address newAddress = new Address(response.getShippingId(), address);
                // The local copy pairs the server's shipping id with the address text entered on
                // this screen.
                storeDAO.insert(newAddress);
                // Set before finish so the result reaches the caller; leaving with the back button
                // keeps the default cancelled result.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showError(this, R.string.error_server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            String address = edtAddress.getText().toString().trim();
            String name = edtReceiverName.getText().toString().trim();
            String phone = edtReceiverPhone.getText().toString().trim();

            // All three fields must be non-empty after trimming, so a field holding only spaces
            // counts as empty.
            if (!address.isEmpty() && !name.isEmpty() && !phone.isEmpty()) {
                City city = (City) spinnerCity.getSelectedItem();
                // The spinner stays empty while the cities have not come, or could not be loaded.
                if (city == null) {
                    ToastUtil.showText(this, "Silahkan pilih kota tujuan");
                    return;
                }
                // Not cancelable, so the user cannot dismiss the dialog; it stays until a reply or
                // onDestroy dismisses it.
                progressDialog = ProgressDialog.show(this, null, "Mengunggah alamat baru. Silahkan tunggu", true, false);
                storeWS.insertShippingAddress(city.getCityId(), address, name, phone, this);
            } else {
                ToastUtil.showText(this, "Silahkan isi alamat, nama, dan telepon penerima");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
        // The DAO is closed last, after the framework's own teardown.
        storeDAO.close();
    }
}
