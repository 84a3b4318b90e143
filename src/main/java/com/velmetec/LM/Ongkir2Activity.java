/*
 * Second step of the destination lookup: shows the City list received from OngkirActivity in a
 * spinner and, on button press, asks StoreWS for the entries under the chosen city id. The
 * selection listener keeps cityID and cityName in step with the spinner. onClick shows a progress
 * dialog and starts the request, and either StoreWS callback dismisses it. A successful reply is
 * parsed into District objects and sent, with the city name and the order string, to
 * Ongkir3Activity.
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

import com.velmetec.LM.model.City;
import com.velmetec.LM.model.District;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ongkir2Activity extends AppCompatActivity implements StoreWS.Callback, View.OnClickListener{

    /**
     * Read from the launching intent under the key order and passed on unchanged to the next
     * screen.
     */
    private String orderDetail;
    /**
     * Stays 0 until the spinner reports a selection; onClick treats 0 as nothing chosen.
     */
    private int cityID;
    private String cityName;
    private Button btnSearch;
    private ArrayList<City> cityList;
    private ProgressDialog progressDialog;
    private Spinner spinnerCity;
    private TextView txtSearch;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongkir2);
        orderDetail = getIntent().getStringExtra("order");

        txtSearch = (TextView) findViewById(R.id.txtSearch);
        spinnerCity = (Spinner) findViewById(R.id.spinnerProvince);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        storeWS = new StoreWS(this);
        // The previous screen puts an ArrayList of City under detailCity, and the unchecked cast
        // relies on that. The spinner shows each City through its toString.
        cityList = (ArrayList<City>) getIntent().getSerializableExtra("detailCity");

        spinnerCity.setAdapter(new ArrayAdapter<City>(this, android.R.layout.simple_spinner_dropdown_item, cityList));
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cityList directly because the adapter wraps that same list in
                // the same order.
                cityID = cityList.get(position).getCityId();
                cityName = cityList.get(position).getCityName();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                cityID = cityList.get(0).getCityId();
                cityName = cityList.get(0).getCityName();

            }
        });
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The dialog from onClick was made non-cancelable, so it must be dismissed here or the
        // screen stays blocked.
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        progressDialog.dismiss();

        try{
            ArrayList<District> list = new ArrayList<>();
            // Expects a Kecamatan array whose items carry KecamatanID and KecamatanName, with the
            // id sent as a string. For example "12" parses to 12, while a non-numeric id throws
            // and lands in the catch below.
            JSONArray jArray = jsonObject.getJSONArray("Kecamatan");

            for (int i = 0; i < jArray.length(); i++) {
                District district = new District();
                JSONObject jObject = jArray.getJSONObject(i);

                district.setDistrictId(Integer.parseInt(jObject.getString("KecamatanID")));
                district.setDistrictName(jObject.getString("KecamatanName"));

                list.add(district);
            }

            // Reached only if every entry parsed; an empty Kecamatan array still opens the next
            // screen, with an empty list.
            Intent toOngkir3 = new Intent(this, Ongkir3Activity.class);
            toOngkir3.putExtra("namaCity", cityName);
            toOngkir3.putExtra("detailDistrict", list);
            toOngkir3.putExtra("order", orderDetail);
            startActivity(toOngkir3);

        }catch (Exception ex){
            ex.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch){

            // 0 is the field default, so the request is skipped and a prompt shown; an empty city
            // list also leaves it at 0, because no selection is ever reported.
            if (cityID == 0){
                ToastUtil.showText(this, "Silahkan pilih kota tujuan");
            }else{
                // Indeterminate and non-cancelable: the user cannot close it, so only onResponse
                // or onErrorResponse clears it.
                progressDialog = ProgressDialog.show(this, null, "Mencari Kecamatan", true, false);
                storeWS.getKecamatanObject(cityID, this);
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
