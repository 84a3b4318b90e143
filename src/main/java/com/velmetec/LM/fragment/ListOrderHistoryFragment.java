/*
 * Shows the user's order history in a list that grows page by page. The first request goes out in
 * onActivityCreated through selectOrder and later pages through selectOrderHeader from the footer
 * button, all with this fragment as callback. Each reply is parsed into Order objects, with totals
 * computed from their detail rows, and appended to the adapter. currentPage holds how many orders
 * have been loaded so far and is sent as the offset of the next request. Tapping a row opens
 * DetailOrder2Activity with the chosen Order.
 */
package com.velmetec.LM.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velmetec.LM.DetailOrder2Activity;
import com.velmetec.LM.R;
import com.velmetec.LM.adapter.ListOrderAdapter;
import com.velmetec.LM.model.Order;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOrderHistoryFragment extends BaseNavFragment implements RetryModule.Listener, StoreWS.Callback{
    /**
     * Request code passed when starting the detail screen for a result.
     */
    private static final int REQUEST_ORDER_DETAIL = 55;
    private ListView listView;
    private ListOrderAdapter adapter;
    private Button btnLoadMore;
    private int currentPage = 0;
    private RetryModule retryModule;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_order, container, false);
        listView = (ListView) v.findViewById(R.id.listView);

        View footerView = inflater.inflate(R.layout.footer_load_more, null, false);
        btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);

        // Added as not selectable, so tapping the footer does not fire the item listener; no
        // header is added, so list positions equal adapter positions in onItemClick.
        listView.addFooterView(footerView, null, false);
        listView.setEmptyView(v.findViewById(R.id.empty_view));

        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ListOrderAdapter(getActivity());

        listView.setAdapter(adapter);


        // The button is disabled while a request is in flight so a second tap cannot ask for the
        // same offset twice; both response callbacks enable it again.
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLoadMore.setText("Loading...");
                btnLoadMore.setEnabled(false);
                storeWS.selectOrderHeader(true, currentPage, ListOrderHistoryFragment.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Order selectedOrder = adapter.getItem(position);
                Intent intentDetail = new Intent(getActivity(), DetailOrder2Activity.class);
                intentDetail.putExtra("data", selectedOrder);
                startActivityForResult(intentDetail, REQUEST_ORDER_DETAIL);
            }
        });

        // Reset on each activity creation, so a recreated view starts again from the first order.
        currentPage = 0;
        storeWS.selectOrder(true, currentPage, this);
    }

    @Override
    public void onRetry() {
        // Retry starts again from offset 0, on a cleared list.
        adapter.clear();
        currentPage = 0;
        storeWS.selectOrder(true, currentPage, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Re-enables the button so the same offset can be requested again.
        if (isAdded()) {
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
            btnLoadMore.setText("Load More");
            btnLoadMore.setEnabled(true);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        if (isAdded()) {
            // Restored before parsing, so the button is usable again whether or not this reply
            // parses.
            btnLoadMore.setText("Load More");
            btnLoadMore.setEnabled(true);
            ArrayList<Order> arrOrder = new ArrayList<>();
            try {
                // Expected shape is {"AllOrder":[{"OrderHeader":{...},"OrderDetail":[...]}]}.
                // Numbers arrive as strings; anything non-numeric fails the whole reply, as a
                // malformed one does.
                JSONArray jArray = response.getJSONArray("AllOrder");
                for (int i = 0; i < jArray.length(); i++) {
                    Order order = new Order();

                    JSONObject jObject = jArray.getJSONObject(i);

                    JSONObject jHeaderObject = jObject.getJSONObject("OrderHeader");
                    Order.Header header = new Order.Header();

                    JSONArray jDetailArray = jObject.getJSONArray("OrderDetail");
                    int total = 0;
                    int quantityTotal = 0;
                    ArrayList<Order.Detail> details = new ArrayList<>();
                    for (int j = 0; j < jDetailArray.length(); j++) {
                        JSONObject jDetailObject = jDetailArray.getJSONObject(j);
                        Order.Detail detail = new Order.Detail();

                        detail.setProductName(jDetailObject.getString("ProductName"));
                        detail.setProductPrice(Integer.parseInt(jDetailObject.getString("ProductPrice")));
                        detail.setOrderColor(jDetailObject.getString("OrderColor"));
                        detail.setOrderQuantity(Integer.parseInt(jDetailObject.getString("OrderQuantity")));
                        detail.setWeight(Integer.parseInt(jDetailObject.getString("ProductWeight")));

                        int price = detail.getProductPrice();
                        int quantity = detail.getOrderQuantity();
                        // With price 15000 and quantity 2 the subtotal is 30000; total sums the
                        // subtotals and quantityTotal the quantities over all detail rows, without
                        // Ongkir.
                        int subtotal = price * quantity;

                        quantityTotal += quantity;

                        total += subtotal;

                        details.add(detail);

                    }
                    header.setTotal(total);
                    header.setQuantityTotal(quantityTotal);
                    header.setDetails(details);

                    header.setShippingMethod(jHeaderObject.getString("ShippingMethod"));

                    header.setOngkir(Integer.parseInt(jHeaderObject.getString("Ongkir")));
                    header.setOrderDate(jHeaderObject.getString("OrderDate"));
                    header.setResi(jHeaderObject.getString("Resi"));
                    int isPaid = Integer.parseInt(jHeaderObject.getString("isPaid"));
                    int isConfirm = Integer.parseInt(jHeaderObject.getString("isConfirm"));
                    header.setIsPaid(isPaid);
                    header.setIsConfirm(isConfirm);
                    // Transfer fields are read only for confirmed orders (isConfirm 1); for the
                    // rest they are never set from the reply, so their keys may be absent.
                    if (isConfirm == 1) {
                        header.setTransferBank(jHeaderObject.getString("TransferBank"));
                        header.setTransferName(jHeaderObject.getString("TransferName"));
                        header.setTransferDate(jHeaderObject.getString("TransferDate"));
                        header.setTransferAmount(Integer.parseInt(jHeaderObject.getString("TransferAmount")));
                    }
                    header.setAdminComment(jHeaderObject.getString("AdminComment"));
                    header.setOrderId(Integer.parseInt(jHeaderObject.getString("OrderID")));
                    order.setHeader(header);

                    arrOrder.add(order);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retryModule.onError();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                retryModule.onError();
                return;
            }
            retryModule.onSuccess();
            adapter.addItems(arrOrder);

            // currentPage is an offset: the number of orders loaded so far
            currentPage += arrOrder.size();
            // A page of fewer than seven orders is taken as the last one; replies of 7 and then 3
            // orders move currentPage to 7 and then 10, and the button is hidden after the second.
            if (arrOrder.size() == 0 || arrOrder.size() < 7) {
                btnLoadMore.setVisibility(View.GONE);
            }
        }
    }
}
