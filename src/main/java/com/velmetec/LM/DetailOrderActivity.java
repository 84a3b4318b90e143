/*
 * Shows one order passed in the intent extra "data". Its header fields are bound into a list
 * header at once, while its detail lines and total are fetched with StoreWS.selectOrderDetail and
 * shown when onResponse parses the reply. The header's button opens the payment confirmation
 * screen, and the adapter's callback sends checked detail lines to the shipping method screen.
 * Results from these screens either update the in-memory order and rebind it, or restart the
 * fetch. Every successful result sets isUpdated, so that leaving returns RESULT_OK to the caller,
 * and fetch failures go to RetryModule, whose onRetry repeats the same request.
 */
package com.velmetec.LM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velmetec.LM.adapter.OrderDetailAdapter;
import com.velmetec.LM.model.GetOrderResponse;
import com.velmetec.LM.model.Order;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.StringUtil;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailOrderActivity extends AppCompatActivity implements StoreWS.Callback, RetryModule.Listener, OrderDetailAdapter.Callback {
    private static final int REQUEST_CONFIRMATION = 11;
    private static final int REQUEST_DELIVERY_CONFIRMATION = 12;
    private static final int REQUEST_SHIPPING_METHOD = 13;
    private ExpandableListView listView;
    private TextView txtInvoiceNumber;
    private TextView txtDate;
    private TextView txtAdminComment;
    private TextView txtTotal;

    private View viewContainerConfirmation;
    private TextView txtBank;
    private TextView txtAN;
    private TextView txtTransferAmount;
    private TextView txtTransferDate;

    private View viewConfirmation;
    private Button btnConfirmation;

    private Order order;

    private StoreWS storeWS;
    private RetryModule retryModule;

    /**
     * Set on any RESULT_OK from a child screen and never cleared; onBackPressed reads it to report
     * a change to the caller.
     */
    private boolean isUpdated=false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens leave both the order and isUpdated untouched.
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_DELIVERY_CONFIRMATION){
                String deliveryMethod=data.getStringExtra("method");
                // Only the in-memory order changes here; the rebind shows the new value without a
                // new request.
                order.getHeader().setShippingMethod(deliveryMethod);
                bindDataToView();
            }else if(requestCode==REQUEST_CONFIRMATION){
                String bank=data.getStringExtra("bank");
                String an=data.getStringExtra("an");
                String amount=data.getStringExtra("amount");
                String date=data.getStringExtra("date");

                // ConfirmationActivity only sends a whole number within int range.
                order.getHeader().setTransferAmount(Integer.parseInt(amount));
                order.getHeader().setTransferName(an);
                order.getHeader().setTransferBank(bank);
                order.getHeader().setTransferDate(date);
                bindDataToView();
            }else if(requestCode==REQUEST_SHIPPING_METHOD){
                // The detail list is reloaded instead of changed locally; restart resets the retry
                // view before onRetry sends the same request.
                retryModule.restart();
                onRetry();
            }
            isUpdated=true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order=(Order)getIntent().getSerializableExtra("data");

        View header=getLayoutInflater().inflate(R.layout.header_order, null);
        listView=(ExpandableListView) findViewById(R.id.expandableListView);
        // The header is passed as not selectable, and its views are then found through
        // header.findViewById because they belong to the inflated header layout.
        listView.addHeaderView(header, null, false);

        txtInvoiceNumber=(TextView) header.findViewById(R.id.txtInvoiceNumber);
        txtDate=(TextView) header.findViewById(R.id.txtDate);
        txtAdminComment=(TextView) header.findViewById(R.id.txtAdminComment);
        txtTotal=(TextView) header.findViewById(R.id.txtTotal);
        viewContainerConfirmation=header.findViewById(R.id.containerConfirmation);
        txtBank=(TextView) header.findViewById(R.id.txtBank);
        txtAN=(TextView) header.findViewById(R.id.txtAN);
        txtTransferAmount=(TextView) header.findViewById(R.id.txtTransferAmount);
        txtTransferDate=(TextView) header.findViewById(R.id.txtTransferDate);
        viewConfirmation=header.findViewById(R.id.confirmConfirmation);
        btnConfirmation=(Button) header.findViewById(R.id.btnConfirmation);

        retryModule=new RetryModule(findViewById(R.id.layoutRetry), this);
        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentConfirmation=new Intent(DetailOrderActivity.this, ConfirmationActivity.class);
                intentConfirmation.putExtra("data", order.getHeader());
                startActivityForResult(intentConfirmation, REQUEST_CONFIRMATION);
            }
        });

        // Binding before the request lets the header show the intent's data while the detail list
        // is still loading.
        bindDataToView();

        storeWS=new StoreWS(this);
        storeWS.selectOrderDetail(order.getHeader().getOrderId(),this);
    }

    private void bindDataToView(){
        txtInvoiceNumber.setText(""+order.getHeader().getOrderId());
        txtDate.setText(order.getHeader().getOrderDate());
        txtAdminComment.setText(order.getHeader().getAdminComment());

        // An empty transfer bank means no confirmation is stored, so the transfer details are
        // hidden and only the confirmation area shows; otherwise both show and the button is
        // relabelled. getTransferBank must not return null here.
        if(order.getHeader().getTransferBank().isEmpty()){
            viewContainerConfirmation.setVisibility(View.GONE);
            viewConfirmation.setVisibility(View.VISIBLE);
        }else{
            viewConfirmation.setVisibility(View.VISIBLE);
            btnConfirmation.setText("Konfirmasi Ulang");
            viewContainerConfirmation.setVisibility(View.VISIBLE);
            txtBank.setText(order.getHeader().getTransferBank());
            txtAN.setText(order.getHeader().getTransferName());
            txtTransferAmount.setText("IDR "+ order.getHeader().getTransferAmount());
            txtTransferDate.setText(order.getHeader().getTransferDate());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // Routing Up through onBackPressed makes the Up button report isUpdated the same way
            // Back does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(isUpdated){
            // The result has to be set before super.onBackPressed finishes the activity, or the
            // caller does not receive it.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        retryModule.onError();
        ToastUtil.showGenericError(this);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // FLAG_DETAIL selects the constructor variant used for detail responses.
            // HistoryOrderActivity uses the same value.
            Order response =new Order(jsonObject, GetOrderResponse.FLAG_DETAIL);
            // A new adapter is built for each reply from the parsed order's detail groups, while
            // the header fields still come from the intent's order.
            listView.setAdapter(new OrderDetailAdapter(response.getDetailGroup(), this));

            txtTotal.setText("IDR "+response.getTotalPrice());

            retryModule.onSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed shows the retry view like a network failure, but
            // without a toast.
            retryModule.onError();
        }
    }

    @Override
    public void onRetry() {
        storeWS.selectOrderDetail(order.getHeader().getOrderId(),this);
    }

    @Override
    public void onSetUpButtonPressed(List<Order.Detail> checkedDetail) {
        Intent setUpIntent=new Intent(this, ShippingMethodActivity.class);
        setUpIntent.putExtra("orderId", order.getHeader().getOrderId());

        // Example: checked details with IDs 5 and 9 become the strings "5" and "9", which
        // StringUtil.implode joins with ',' for the "order" extra.
        ArrayList<String> listString=new ArrayList<>();
        for (Order.Detail d : checkedDetail) {
            listString.add(""+ d.getOrderDetailId());
        }
        setUpIntent.putExtra("order", StringUtil.implode(',', listString));
        startActivityForResult(setUpIntent, REQUEST_SHIPPING_METHOD);
    }
}
