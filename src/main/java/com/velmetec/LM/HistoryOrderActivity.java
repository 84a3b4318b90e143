/*
 * Shows the detail lines of a past order in a plain list, with the shipping cost and grand total
 * in a footer. The order from intent extra "data" supplies only the ID for
 * StoreWS.selectOrderDetail. onResponse parses the reply with the same FLAG_DETAIL constructor
 * that DetailOrderActivity uses and hands the whole parsed order to HistoryOrderDetailAdapter.
 * Failures and replies that cannot be parsed go to RetryModule, whose onRetry repeats the request.
 */
package com.velmetec.LM;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.LM.adapter.HistoryOrderDetailAdapter;
import com.velmetec.LM.model.GetOrderResponse;
import com.velmetec.LM.model.Order;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderActivity extends AppCompatActivity implements RetryModule.Listener, StoreWS.Callback {
    private ListView listView;
    private TextView txtOngkir;
    private TextView txtGrandTotal;

    private RetryModule retryModule;
    private StoreWS storeWS;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order=(Order)getIntent().getSerializableExtra("data");

        View footer=getLayoutInflater().inflate(R.layout.footer_history_order, null);
        listView=(ListView)findViewById(R.id.listView);
        // The footer is added before any adapter and is not selectable; its two totals are found
        // on the inflated footer view.
        listView.addFooterView(footer, null, false);

        txtOngkir=(TextView)footer.findViewById(R.id.txtTotalOngkir);
        txtGrandTotal=(TextView)footer.findViewById(R.id.txtTotalGrandTotal);
        retryModule=new RetryModule(findViewById(R.id.layoutRetry), this);
        storeWS=new StoreWS(this);
        storeWS.selectOrderDetail(order.getHeader().getOrderId(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        retryModule.onError();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            Order response =new Order(jsonObject, GetOrderResponse.FLAG_DETAIL);
            // The adapter receives the whole parsed order rather than only its detail groups, and
            // the footer totals come from the same response.
            listView.setAdapter(new HistoryOrderDetailAdapter(response));

            txtGrandTotal.setText("IDR " + response.getTotalPrice());
            txtOngkir.setText("IDR " + response.getTotalOngkir());

            retryModule.onSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed sets no adapter and shows the retry view without a
            // toast.
            retryModule.onError();
        }
    }

    @Override
    public void onRetry() {
        storeWS.selectOrderDetail(order.getHeader().getOrderId(), this);
    }
}
