/*
 * Lists the pre-order products of one store category, read from the "storecategoryid" argument, in
 * batches fetched through StoreWS.getProductPO. The first batch loads in onActivityCreated, and
 * the footer button fetches the next from the offset in currentPage. onResponse parses each reply
 * with GetProductResponse and appends it. RetryModule shows its layout on failure and calls
 * onRetry to start over. The search menu item opens SearchActivity for the same category with type
 * "po", and a row opens DetailProductActivity marked as pre-order.
 */
package com.velmetec.LM.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velmetec.LM.DetailProductActivity;
import com.velmetec.LM.R;
import com.velmetec.LM.SearchActivity;
import com.velmetec.LM.adapter.ListProductAdapter;
import com.velmetec.LM.model.GetProductResponse;
import com.velmetec.LM.model.Product;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.util.ToastUtil;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListPOProductFragment extends BaseNavFragment implements RetryModule.Listener,
        StoreWS.Callback {
    private ListView listView;
    private Button btnLoadMore;

    private ListProductAdapter adapter;
    /**
     * Counts the products received so far and is sent as the offset of the next request. For
     * example, batches of 10 and then 4 leave it at 14.
     */
    private int currentPage = 0;
    private RetryModule retryModule;
    private int storeCategoryId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_product, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        View footerView = inflater.inflate(R.layout.footer_load_more, null, false);
        btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);
        // The footer is added before onActivityCreated sets the adapter, and as non-selectable, so
        // the item click listener never receives the footer's position.
        listView.addFooterView(footerView, null, false);

        listView.setEmptyView(v.findViewById(R.id.empty_view));
        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the search item never appears.
        this.setHasOptionsMenu(true);

        // Bundle.getInt returns 0 when the key is absent, so a missing argument silently lists
        // category 0.
        this.storeCategoryId = getArguments().getInt("storecategoryid");

        adapter = new ListProductAdapter(getActivity());
        listView.setAdapter(adapter);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show loading indicator
                btnLoadMore.setText("Loading...");
                // Disabled until a reply or error arrives, so repeated taps cannot send duplicate
                // requests for the same offset.
                btnLoadMore.setEnabled(false);

                // Get more data
                storeWS.getProductPO(storeCategoryId, currentPage, "", ListPOProductFragment.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product selectedProduct = adapter.getItem(position);

                Intent intentDetail = new Intent(getActivity(), DetailProductActivity.class);
                intentDetail.putExtra("data", selectedProduct);
                // The "PO" extra set to true is what separates this launch from the ready-stock
                // list, which opens the same activity without it.
                intentDetail.putExtra("PO", true);
                startActivity(intentDetail);
            }
        });

        // Set currentPage to 0 and load the first page
        currentPage = 0;
        this.storeWS.getProductPO(storeCategoryId, currentPage, "", this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This reuses the ready-stock menu resource; both fragments react only to menu_search.
        inflater.inflate(R.menu.product_ready, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search){
            Intent intentSearch = new Intent(getActivity(), SearchActivity.class);
            intentSearch.putExtra("storecategoryid", storeCategoryId);
            intentSearch.putExtra("type", "po");
            startActivity(intentSearch);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetry() {
        // The list is cleared, then currentPage set to 0 and the first page loaded
        adapter.clear();
        currentPage = 0;
        this.storeWS.getProductPO(storeCategoryId, currentPage, "", this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Replies that arrive after the fragment is detached are ignored, because getActivity
        // would be null and the views are no longer shown.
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

            GetProductResponse response;
            try {
                // If parsing fails, the retry layout is shown and the method returns before
                // touching the adapter or currentPage.
                response = new GetProductResponse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                retryModule.onError();
                return;
            }
            retryModule.onSuccess();

            List<Product> productList = response.getProducts();
            adapter.addItems(productList);
            currentPage += productList.size();

            // Fewer than 10 products, including none, means the last batch, so the button is
            // hidden. A full batch of 10 keeps it visible for the next tap.
            if (productList.size() == 0 || productList.size() < 10) {
                btnLoadMore.setVisibility(View.GONE);
            }
        }
    }
}
