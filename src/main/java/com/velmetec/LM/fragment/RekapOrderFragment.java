/*
 * Shows the order details returned by selectRekapOrderDetail as a list with checkboxes, then sends
 * the checked ones either as a take-at-shop order or on to OngkirActivity for shipping. Each
 * checkbox change from ListRekapOrderAdapter comes back through onCheckboxPressed into
 * checkedOrderDetail, and both buttons join those ids into one comma-separated string. onStart
 * clears the selection and reloads the list. onResponse rebuilds arrOrderDetail and the adapter
 * from the reply and enables the buttons only when rows came back. Load failures go to
 * RetryModule, whose onRetry clears the adapter and asks again.
 */
package com.velmetec.LM.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.LM.MainActivity;
import com.velmetec.LM.OngkirActivity;
import com.velmetec.LM.R;
import com.velmetec.LM.adapter.ListRekapOrderAdapter;
import com.velmetec.LM.model.Order;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RekapOrderFragment extends BaseNavFragment implements RetryModule.Listener, StoreWS.Callback, ListRekapOrderAdapter.Callback {
    private ListView listView;
    private Button btnTakeShop, btnShipping;

    private RetryModule retryModule;

    /**
     * arrOrderDetail holds every row of the last reply. checkedOrderDetail holds the rows whose
     * checkbox is on, in the order they were checked, and is what both buttons send.
     */
    private ArrayList<Order.Detail> arrOrderDetail, checkedOrderDetail;
    private ListRekapOrderAdapter adapter;

    /**
     * True only while a take-at-shop request started the progress dialog, so onResponse dismisses
     * pDialog only when one is showing.
     */
    private boolean isTakingAtShop = false;
    /**
     * Built anew on each take-at-shop press. It answers the insertOrderShipping call, while the
     * list load uses this fragment itself as its callback.
     */
    private StoreWS.Callback callbackOrder;

    ProgressDialog pDialog;
    private Button btnLoadMore;
    private TextView txtRekapInfo;

    /**
     * Request code given to startActivityForResult when OngkirActivity is opened from the shipping
     * button.
     */
    private static final int REQUEST_SHIPPING_METHOD = 13;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v  =inflater.inflate(R.layout.fragment_rekap_order,container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        // The footer is inflated without a parent so it can be handed to addFooterView below; it
        // carries btnLoadMore, which is hidden right away.
        View footerView = inflater.inflate(R.layout.footer_load_more, null, false);
        btnTakeShop = (Button) v.findViewById(R.id.btnTakeShop);
        btnShipping = (Button) v.findViewById(R.id.btnShipping);
        txtRekapInfo = (TextView) v.findViewById(R.id.txtRekapInfo);

        //add footer load more
        listView.addFooterView(footerView, null, false);
        // The ListView shows empty_view by itself whenever the adapter reports no rows, so
        // onResponse needs no separate branch for an empty reply.
        listView.setEmptyView(v.findViewById(R.id.empty_view));
        // RetryModule wraps layoutRetry and calls onRetry on this fragment when the user asks to
        // try again.
        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);

        // Both lists are created here, before onStart clears them and before the adapter can
        // report checks into them.
        arrOrderDetail = new ArrayList<>();
        checkedOrderDetail = new ArrayList<>();

        btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);
        btnLoadMore.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter gets this fragment as its callback, so each checkbox change reaches
        // onCheckboxPressed.
        adapter = new ListRekapOrderAdapter(getActivity(), this);
        listView.setAdapter(adapter);

        btnTakeShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderDetail = "";
                // With nothing checked, only a toast appears and no request is sent.
                if(checkedOrderDetail.size() == 0){
                    ToastUtil.showText(getActivity(),"Silahkan pilih produk terlebih dahulu");
                }
                else {
                    // Joins the checked ids with commas and no trailing comma; for example, ids 5,
                    // 9 and 12 become "5,9,12".
                    for(int i=0;i<checkedOrderDetail.size();i++){
                        Order.Detail detail = checkedOrderDetail.get(i);
                        if(i==checkedOrderDetail.size()-1){
                            orderDetail += detail.getOrderDetailId();
                        }
                        else{
                            orderDetail += detail.getOrderDetailId()+",";
                        }
                    }

                    // The dialog cannot be cancelled. It is closed by callbackOrder's error, or by
                    // this screen being replaced on success.
                    pDialog = ProgressDialog.show(getActivity(), null, "Mengatur order anda. Silahkan tunggu", true, false);
                    isTakingAtShop = true;
                    callbackOrder = new StoreWS.Callback() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The reply may arrive after the fragment is detached, so the dialog,
                            // retry layout and toast are touched only while it is still added.
                            if(RekapOrderFragment.this.isAdded()){
                                pDialog.dismiss();
                                retryModule.onError();
                                ToastUtil.showGenericError(getActivity());
                            }
                        }

                        @Override
                        public void onResponse(JSONObject jObject) {
                            try{
                                // On success MainActivity is started and the hosting activity
                                // finished, so nothing here reloads the list. Any exception on
                                // this path is only logged.
                                Intent i = new Intent(getActivity(),MainActivity.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                    storeWS.insertOrderShipping(orderDetail,1, "-", "-", 0, "-","-","-",callbackOrder);
                }
            }
        });

        btnShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderDetail = "";

                if(checkedOrderDetail.size() == 0){
                    ToastUtil.showText(getActivity(),"Silahkan pilih produk terlebih dahulu");
                }
                else {
                    // Same join as the take-at-shop button, but the string goes to OngkirActivity
                    // as the "order" extra instead of to the server.
                    for(int i=0;i<checkedOrderDetail.size();i++){
                        Order.Detail detail = checkedOrderDetail.get(i);
                        if(i==checkedOrderDetail.size()-1){
                            orderDetail += detail.getOrderDetailId();
                        }
                        else{
                            orderDetail += detail.getOrderDetailId()+",";
                        }
                    }

                    Intent goToOngkir = new Intent(getActivity(), OngkirActivity.class);
                    goToOngkir.putExtra("order", orderDetail);
                    startActivityForResult(goToOngkir, REQUEST_SHIPPING_METHOD);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts again, such as when coming back from another
        // activity. The selection is dropped and the list fetched fresh, and onResponse then
        // replaces the adapter's rows.
        retryModule.restart();
        isTakingAtShop = false;

        checkedOrderDetail.clear();

        storeWS.selectRekapOrderDetail(this);
    }

    @Override
    public void onRetry() {
        // Clears the rows first so the old list does not stay on screen behind the new request.
        adapter.clear();
        storeWS.selectRekapOrderDetail(this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Only list-load failures arrive here, since take-at-shop errors go to callbackOrder. The
        // retry layout is shown only while the fragment is attached.
        if(this.isAdded()) {
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
        }
    }

    @Override
    public void onResponse(JSONObject jObject) {
        if(isTakingAtShop){
            pDialog.dismiss();
        }

        // All three are emptied before parsing, so a reply replaces the list instead of adding to
        // it, and every earlier check is dropped along with its row.
        arrOrderDetail.clear();
        adapter.clear();
        checkedOrderDetail.clear();
        try {
            JSONArray jArray = jObject.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jOrderDetail = jArray.getJSONObject(i);
                // Every field arrives as a string; ODID, Q and P are turned into ints with
                // Integer.parseInt.
                int orderDetailId = Integer.parseInt(jOrderDetail.getString("ODID"));
                String name = jOrderDetail.getString("N");
                String color = jOrderDetail.getString("C");
                int quantity = Integer.parseInt(jOrderDetail.getString("Q"));
                int price = Integer.parseInt(jOrderDetail.getString("P"));

                Order.Detail detail = new Order.Detail();
                detail.setOrderDetailId(orderDetailId);
                detail.setProductName(name);
                detail.setOrderColor(color);
                detail.setOrderQuantity(quantity);
                detail.setProductPrice(price);
                arrOrderDetail.add(detail);
            }
            retryModule.onSuccess();
            // With no rows, both buttons are disabled and the info text is hidden, so nothing can
            // be sent from an empty list.
            if(arrOrderDetail.size() <= 0){
                btnShipping.setEnabled(false);
                btnTakeShop.setEnabled(false);
                txtRekapInfo.setVisibility(View.GONE);
            }
            else{
                txtRekapInfo.setVisibility(View.VISIBLE);
                btnTakeShop.setEnabled(true);
                btnShipping.setEnabled(true);
            }

            // The adapter was cleared above, so after addItems it holds exactly this reply's rows.
            adapter.addItems(arrOrderDetail);
            adapter.notifyDataSetChanged();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckboxPressed(boolean isChecked, Order.Detail orderDetail){
        // The adapter reports each toggle. Unchecking removes the matching entry by equals and
        // leaves the rest in their order, which is the order the ids are joined in.
        if(isChecked){
            checkedOrderDetail.add(orderDetail);
        }
        else{
            checkedOrderDetail.remove(orderDetail);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog goes with the screen, so a reply that comes later does not dismiss it on a
        // window that is gone.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }
}
