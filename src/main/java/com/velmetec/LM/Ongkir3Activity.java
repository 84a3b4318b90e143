/*
 * Third step of the destination lookup: lists the District entries received from Ongkir2Activity,
 * lets the user pick one, and asks StoreWS for tariffs under that district id. cityName and the
 * order string arrive with the intent and are only passed on. districtID and districtName track
 * the spinner. When the reply arrives, each Tariff entry becomes a Cost, and the list is sent to
 * Ongkir4Activity together with both names and the order. The progress dialog shown in onClick is
 * cleared by whichever callback fires.
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmetec.LM.model.Cost;
import com.velmetec.LM.model.District;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ongkir3Activity extends AppCompatActivity implements StoreWS.Callback, View.OnClickListener{

    private String orderDetail;
    /**
     * 0 means no district picked yet, and onClick refuses to send the request while it holds that
     * value.
     */
    private int districtID;
    private String districtName;
    private String cityName;
    private Button btnSearch;
    private ArrayList<District> districtList;
    private ProgressDialog progressDialog;
    private Spinner spinnerDistrict;
    private TextView txtSearch;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongkir3);
        orderDetail = getIntent().getStringExtra("order");

        txtSearch = (TextView) findViewById(R.id.txtSearch);
        spinnerDistrict = (Spinner) findViewById(R.id.spinnerDistrict);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        storeWS = new StoreWS(this);
        // Holds the District list Ongkir2Activity put under detailDistrict; the spinner adapter
        // wraps this same list.
        districtList = (ArrayList<District>) getIntent().getSerializableExtra("detailDistrict");

        // Not shown on this screen; kept only to forward under namaCity.
        cityName = getIntent().getStringExtra("namaCity");

        spinnerDistrict.setAdapter(new ArrayAdapter<District>(this, android.R.layout.simple_spinner_dropdown_item, districtList));
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into districtList because the adapter is built on that
                // list.
                districtID = districtList.get(position).getDistrictId();
                districtName = districtList.get(position).getDistrictName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                districtID = districtList.get(0).getDistrictId();
                districtName = districtList.get(0).getDistrictName();
            }
        });
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Clears the non-cancelable dialog from onClick before telling the user the request
        // failed.
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        progressDialog.dismiss();

        try{
            ArrayList<Cost> list = new ArrayList<>();
            // Each Tariff item carries TariffID, Price and CourierName, with the numbers sent as
            // strings. A Price of "15000" becomes the int 15000, while a non-integer value such as
            // "15000.5" throws and falls into the catch.
            JSONArray jArray = jsonObject.getJSONArray("Tariff");

            for (int i = 0; i < jArray.length(); i++) {
                Cost cost = new Cost();
                JSONObject jObject = jArray.getJSONObject(i);

                cost.setTariffID(Integer.parseInt(jObject.getString("TariffID")));
                cost.setPrice(Integer.parseInt(jObject.getString("Price")));
                cost.setCourierName(jObject.getString("CourierName"));

                list.add(cost);
            }

            // Reached only if every entry parsed; the extras use the same keys that
            // Ongkir4Activity reads.
            Intent toOngkir4 = new Intent(this, Ongkir4Activity.class);
            toOngkir4.putExtra("namaCity", cityName);
            toOngkir4.putExtra("namaDistrict", districtName);
            toOngkir4.putExtra("detailCost", list);
            toOngkir4.putExtra("order", orderDetail);
            startActivity(toOngkir4);

        }catch (Exception ex){
            ex.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch){

            // 0 is the field default, so this also blocks the request when the received list was
            // empty.
            if (districtID == 0){
                ToastUtil.showText(this, "Silahkan pilih kecamatan tujuan");
            }else{
                // The dialog is assigned before the request is sent, so even a quick reply finds
                // progressDialog set.
                progressDialog = ProgressDialog.show(this, null, "Mencari Tarif Harga", true, false);
                storeWS.getTarifObject(districtID, this);
            }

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
