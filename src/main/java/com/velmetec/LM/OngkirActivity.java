/*
 * First step of the shipping lookup: takes a city search text, asks StoreWS for matching cities,
 * and passes the parsed City list plus the incoming order string to Ongkir2Activity. onClick shows
 * a non-cancelable progress dialog before the request, and whichever StoreWS callback fires
 * dismisses it.
 */
package com.velmetec.LM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetec.LM.model.City;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OngkirActivity extends AppCompatActivity implements StoreWS.Callback, View.OnClickListener {

    private String orderDetail;
    private TextView txtSearch;
    private EditText edtSearch;
    private Button btnSearch;
    private ProgressDialog progressDialog;
    private StoreWS storeWS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongkir);
        // Received from the caller and forwarded untouched; it is never read on this screen.
        orderDetail = getIntent().getStringExtra("order");

        txtSearch = (TextView) findViewById(R.id.txtSearch);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        storeWS = new StoreWS(this);
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Dismisses the dialog from onClick, which the user cannot close any other way.
        progressDialog.dismiss();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        progressDialog.dismiss();

        try{
            ArrayList<City> list = new ArrayList<>();
            // Expects a City array whose objects carry CityID and CityName, with the id sent as a
            // string. For example "151" parses to 151, while a non-numeric id throws, and the
            // catch shows the server error instead of navigating.
            JSONArray jArray = jsonObject.getJSONArray("City");

            for (int i = 0; i < jArray.length(); i++) {
                City city = new City();
                JSONObject jObject = jArray.getJSONObject(i);

                city.setCityId(Integer.parseInt(jObject.getString("CityID")));
                city.setCityName(jObject.getString("CityName"));

                list.add(city);
            }

            // An empty City array still opens the next screen, with an empty list in which no city
            // can be chosen.
            Intent toOngkir2 = new Intent(this, Ongkir2Activity.class);
            toOngkir2.putExtra("detailCity", list);
            toOngkir2.putExtra("order", orderDetail);
            startActivity(toOngkir2);

        }catch (Exception ex){
            ex.printStackTrace();
            ToastUtil.showError(this, R.string.error_server);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch){
                // trim makes whitespace-only input count as empty, so a search of "  " is rejected
                // with the prompt.
                String search = edtSearch.getText().toString().trim();

                if (search.isEmpty()){
                    ToastUtil.showText(this, "Silahkan isi kota tujuan");
                }else{
                    progressDialog = ProgressDialog.show(this, null, "Mencari Kota", true, false);
                    storeWS.getCityObject(search, this);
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
