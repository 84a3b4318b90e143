/*
 * Last step of the shipping lookup: turns the Cost list from Ongkir3Activity into spinner labels
 * and tracks which tariff is chosen. On button press it opens ShippingMethodActivity with the city
 * and district names, the tariff label and id, and the order string. onClick sends no StoreWS
 * request; it starts the next activity directly.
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
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

public class Ongkir4Activity extends AppCompatActivity implements StoreWS.Callback, View.OnClickListener{

    private String orderDetail;
    /**
     * Tariff chosen in the spinner; 0 until a selection arrives, and onClick treats 0 as none.
     */
    private int TariffID;
    private String districtName;
    private String cityName;
    /**
     * Label forwarded as namaCost; unlike the spinner text it has no per-kg suffix.
     */
    private String costName;
    private Button btnSearch;
    private ArrayList<Cost> costList;
    private ProgressDialog progressDialog;
    private Spinner spinnerCost;
    private TextView txtSearch;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongkir4);
        orderDetail = getIntent().getStringExtra("order");

        txtSearch = (TextView) findViewById(R.id.txtSearch);
        spinnerCost = (Spinner) findViewById(R.id.spinnerCost);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        storeWS = new StoreWS(this);
        cityName = getIntent().getStringExtra("namaCity");
        districtName = getIntent().getStringExtra("namaDistrict");
        costList = (ArrayList<Cost>) getIntent().getSerializableExtra("detailCost");

        // Labels are built in the same order as costList, so one spinner position indexes both.
        String costs[] = new String[costList.size()];

        for (int i=0; i < costList.size(); i++){
            // A courier named A with price 9000 gives the label "A - 9000 / kg".
            costs[i] = costList.get(i).getCourierName() + " - " + costList.get(i).getPrice() + " / kg" ;
        }

        spinnerCost.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, costs));
        spinnerCost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TariffID = costList.get(position).getTariffID();

                // Same courier and price as the spinner label but without " / kg"; for example "A
                // - 9000".
                costName = costList.get(position).getCourierName() + " - " + costList.get(position).getPrice();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                TariffID = costList.get(0).getTariffID();
                costName = costList.get(0).getCourierName() + " - " + costList.get(0).getPrice();
            }
        });
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch){

            // Also stays 0 if costList was empty, because no selection is ever reported.
            if (TariffID == 0){
                ToastUtil.showText(this, "Silahkan pilih tarif");
            }else{
                Intent setUpIntent = new Intent(this, ShippingMethodActivity.class);
                setUpIntent.putExtra("namaCity", cityName);
                setUpIntent.putExtra("namaDistrict", districtName);
                setUpIntent.putExtra("namaCost", costName);
                // Sent as an int extra, so the receiving activity has to read it as an int.
                setUpIntent.putExtra("idCost", TariffID);
                setUpIntent.putExtra("order", orderDetail);
                startActivity(setUpIntent);

            }

        }
    }
}
