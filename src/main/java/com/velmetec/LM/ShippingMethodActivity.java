/*
 * Takes an order string and a tariff id from the intent, collects sender and receiver details, and
 * submits them together as a shipping order. The intent also supplies three names that are used
 * only to build the tariff label. setUpOrder checks the five fields in a fixed order and sends a
 * single request. The activity itself receives the reply, which either opens the main screen or
 * shows an error and keeps the form for another try.
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.model.Address;
import com.velmetec.LM.model.IUResponse;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingMethodActivity extends AppCompatActivity implements View.OnClickListener, StoreWS.Callback {

    private static final int REQUEST_SHIPPING = 1;

    private ProgressDialog progressDialog;
    private Button btnAddAddress,btnSetUp;
    private Spinner spinnerAddress;
    private TextView txtJenis;
    private EditText edtSenderName,edtSenderPhone,edtReceiverName, edtReceiverPhone,edtAddress;
    private ArrayList<Address> addressList;

    private String orderDetailString,cityName,districtName,costName;
    private int TariffId;

    private StoreDAO storeDAO;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_method);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtJenis = (TextView) findViewById(R.id.txtJenis);
        edtSenderName =(EditText) findViewById(R.id.edtSenderName);
        edtSenderPhone =(EditText) findViewById(R.id.edtSenderPhone);
        edtReceiverName =(EditText) findViewById(R.id.edtReceiverName);
        edtReceiverPhone =(EditText) findViewById(R.id.edtReceiverPhone);
        edtAddress =(EditText) findViewById(R.id.edtAddress);
        btnSetUp = (Button) findViewById(R.id.btnSetUp);

        orderDetailString = getIntent().getStringExtra("order");
        cityName = getIntent().getStringExtra("namaCity");
        districtName = getIntent().getStringExtra("namaDistrict");
        costName = getIntent().getStringExtra("namaCost");
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the tariff id.
        TariffId = getIntent().getIntExtra("idCost",0);

        // A missing extra is concatenated as the text "null". For example, city A, district B and
        // cost C show "A - B - C / kg".
        txtJenis.setText(cityName+" - "+districtName+" - "+costName+" / kg");

        storeWS = new StoreWS(this);

        btnSetUp.setOnClickListener(this);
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
        if (v == btnSetUp) setUpOrder();
    }

    private void setUpOrder() {
        String senderName = edtSenderName.getText().toString().trim();
        String senderPhone = edtSenderPhone.getText().toString().trim();
        String address = edtAddress.getText().toString().trim();
        String receiverName = edtReceiverName.getText().toString().trim();
        String receiverPhone = edtReceiverPhone.getText().toString().trim();
        // The checks run in this order and only the first empty field is reported, so with every
        // field empty the user sees the address message first.
        if (address.isEmpty()) {
            ToastUtil.showText(this, "Silahkan isi alamat pengiriman");
        }else if (receiverName.isEmpty()) {
            ToastUtil.showText(this, "Silahkan isi nama  penerima");
        }else if (receiverPhone.isEmpty()) {
            ToastUtil.showText(this, "Silahkan isi telepon penerima");
        }else if (senderName.isEmpty()) {
            ToastUtil.showText(this, "Silahkan isi nama pengirim");
        }else if (senderPhone.isEmpty()) {
            ToastUtil.showText(this, "Silahkan isi telepon pengirim");
        }else{
            // Not cancelable, so the user cannot dismiss it; it stays until onResponse,
            // onErrorResponse or onDestroy dismisses it.
            progressDialog = ProgressDialog.show(this, null, "Mengatur order anda. Silahkan tunggu", true, false);

            // line breaks in the address are sent as '#'
            storeWS.insertOrderShipping(orderDetailString,1,senderName,senderPhone,TariffId,address.replace("\n", "#"),receiverName,receiverPhone, this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Reached only after setUpOrder has shown the dialog, since this activity is the callback
        // for that request alone.
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        progressDialog.dismiss();

        try {
            IUResponse response = new IUResponse(jsonObject);

            if (response.isSuccess()) {

                // No intent flags are set, so earlier screens in the task stay below the new main
                // screen.
                Intent intentMain = new Intent(this, MainActivity.class);
                startActivity(intentMain);
                finish();
            } else {
                // A well-formed reply that reports failure is treated as a server error, and the
                // form stays filled for another attempt.
                ToastUtil.showError(this, R.string.error_server);
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
