/*
 * Shows the user's orders as a paged list. onActivityCreated asks StoreWS for the first batch,
 * onResponse parses each reply into Order objects and appends them, and the footer button asks for
 * more at the offset kept in currentPage. Tapping a row opens DetailOrder2Activity for a result,
 * and a RESULT_OK return clears the list and reloads it from offset 0. RetryModule shows its retry
 * layout when a reply fails or cannot be parsed, and calls onRetry when the user retries. Replies
 * that arrive once the fragment is no longer added are ignored.
 */
package com.velmetec.LM.fragment;

import android.app.Activity;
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

public class ListOrderRecapFragment extends BaseNavFragment implements RetryModule.Listener, StoreWS.Callback {
    /**
     * onActivityResult matches this code, so only a return from the order detail screen can
     * trigger a reload.
     */
    private static final int REQUEST_ORDER_DETAIL = 55;

    private ListView listView;
    private Button btnLoadMore;

    private ListOrderAdapter adapter;
    private RetryModule retryModule;

    /**
     * Holds the number of orders received so far rather than a page index, and is sent as the
     * offset of the next request. onResponse adds each batch's size, so batches of 7 and then 3
     * leave it at 10.
     */
    private int currentPage = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads the list. The retry module is restarted first, then
        // onRetry clears the rows and fetches again from offset 0.
        if (requestCode == REQUEST_ORDER_DETAIL && resultCode == Activity.RESULT_OK) {
            retryModule.restart();
            onRetry();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_order, container, false);

        listView = (ListView) v.findViewById(R.id.listView);


        // The footer is added here, before onActivityCreated sets the adapter, because older
        // ListView versions accept footers only before setAdapter. Passing false as isSelectable
        // keeps taps on the footer from reaching the item click listener.
        View footerView = inflater.inflate(R.layout.footer_load_more, null, false);
        btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);
        listView.addFooterView(footerView, null, false);

        // ListView shows this view in place of the list while the adapter holds no orders.
        listView.setEmptyView(v.findViewById(R.id.empty_view));
        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ListOrderAdapter(getActivity());
        listView.setAdapter(adapter);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show loading indicator
                btnLoadMore.setText("Loading...");
                // Disabling the button stops a second tap from requesting the same offset twice.
                // onResponse and onErrorResponse both re-enable it.
                btnLoadMore.setEnabled(false);

                // Get more data
                storeWS.selectOrderHeader(false, currentPage, ListOrderRecapFragment.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer comes after every row and cannot be selected, so position indexes the
                // adapter directly.
                Order selectedOrder = adapter.getItem(position);

                Intent intentDetail = new Intent(getActivity(), DetailOrder2Activity.class);
                intentDetail.putExtra("data", selectedOrder);
                startActivityForResult(intentDetail, REQUEST_ORDER_DETAIL);
            }
        });

        // Set currentPage to 0 and load the first page
        currentPage = 0;
        this.storeWS.selectOrder(false, currentPage, this);
    }

    @Override
    public void onRetry() {
        // The list is cleared before the offset is reset, so the reloaded first page replaces the
        // old rows instead of being appended to them. The footer button, hidden by an earlier
        // short page, is shown again.
        adapter.clear();
        currentPage = 0;
        btnLoadMore.setVisibility(View.VISIBLE);
        this.storeWS.selectOrder(false, currentPage, this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A reply can arrive after the fragment is detached, when getActivity returns null and its
        // views are no longer shown. Such replies are dropped.
        if (isAdded()) {
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
            btnLoadMore.setText("Load More");
            btnLoadMore.setEnabled(true);
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if (isAdded()) {
            btnLoadMore.setText("Load More");
            btnLoadMore.setEnabled(true);

            // Orders are collected in a local list and handed to the adapter only after the whole
            // reply parses. A failure partway through therefore leaves the shown rows and
            // currentPage unchanged.
            ArrayList<Order> arrOrder = new ArrayList<>();
            try {
                JSONArray jArray = jsonObject.getJSONArray("AllOrder");
                for (int i = 0; i < jArray.length(); i++){
                    Order order = new Order();
                    // OrderHeader
                    JSONObject jObject = jArray.getJSONObject(i);
                    JSONObject jHeaderObject= jObject.getJSONObject("OrderHeader");
                    Order.Header header = new Order.Header();
                    // OrderDetail
                    JSONArray jDetailArray = jObject.getJSONArray("OrderDetail");
                    // The order totals are computed here from the detail rows, not read from the
                    // reply, and they do not include Ongkir, which is stored separately below.
                    int total = 0;
                    int quantityTotal = 0;
                    ArrayList<Order.Detail> details = new ArrayList<>();
                    for (int j = 0; j < jDetailArray.length(); j++){
                        JSONObject jDetailObject = jDetailArray.getJSONObject(j);
                        Order.Detail detail = new Order.Detail();
                        detail.setProductName(jDetailObject.getString("ProductName"));
                        // Numeric fields arrive as strings. A non-numeric value throws
                        // NumberFormatException, and the catch below fails the whole reply, as a
                        // malformed one does.
                        detail.setProductPrice(Integer.parseInt(jDetailObject.getString("ProductPrice")));
                        detail.setOrderColor(jDetailObject.getString("OrderColor"));
                        detail.setOrderQuantity(Integer.parseInt(jDetailObject.getString("OrderQuantity")));
                        detail.setWeight(Integer.parseInt(jDetailObject.getString("ProductWeight")));

                        int price = detail.getProductPrice();
                        int quantity = detail.getOrderQuantity();
                        // For example, detail rows of price 15000 × 2 and 5000 × 1 give total
                        // 35000 and quantityTotal 3.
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

                    // The transfer fields are read only for confirmed orders, so an unconfirmed
                    // order's JSON need not contain them. For other orders they are not set here.
                    if (isConfirm == 1){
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
            } catch (JSONException e){
                e.printStackTrace();
                retryModule.onError();
                return;
            } catch (Exception ex){
                ex.printStackTrace();
                retryModule.onError();
                return;
            }

            retryModule.onSuccess();
            adapter.addItems(arrOrder);
            currentPage += arrOrder.size();
            // A batch of fewer than 7 orders, including an empty one, is taken as the last. The
            // button stays hidden until onRetry shows it again. A batch of 7 keeps the button, and
            // a later batch of 3 hides it.
            if (arrOrder.size() == 0 || arrOrder.size() < 7){
                btnLoadMore.setVisibility(View.GONE);
            }
        }
    }
}
