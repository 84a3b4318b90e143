/*
 * Lists the ready-stock products of one store category and loads more as the user scrolls.
 * onScroll asks StoreWS.getProductReady for the next batch near the end of the list, and
 * onResponse appends it and advances the offset kept in currentPage. isGettingData is the shared
 * guard: it is set before each request, cleared when a reply or error arrives, and left set after
 * an empty batch so that scrolling stops asking. The search menu item opens SearchActivity with
 * type "ready", and a row opens DetailProductActivity.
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
import android.widget.AbsListView;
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

public class ListReadyProductFragment extends BaseNavFragment implements RetryModule.Listener,
        StoreWS.Callback, AbsListView.OnScrollListener {
    private ListView listView;
    private Button btnLoadMore;

    private ListProductAdapter adapter;
    /**
     * Counts the products received so far and is sent as the offset of the next request, whether a
     * scroll or the button triggers it.
     */
    private int currentPage = 0;
    private RetryModule retryModule;
    private int storeCategoryId;
    /**
     * While this is true, onScroll sends no request, so at most one scroll-triggered request is
     * pending. It also stays true after an empty batch marks the end of the list.
     */
    private boolean isGettingData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_product, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        View footerView = inflater.inflate(R.layout.footer_load_more, null, false);
        btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);
        listView.addFooterView(footerView, null, false);

        listView.setEmptyView(v.findViewById(R.id.empty_view));
        retryModule = new RetryModule(v.findViewById(R.id.layoutRetry), this);

        // The footer button starts hidden, and this class only ever hides it, so paging here
        // normally comes from onScroll.
        btnLoadMore.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setHasOptionsMenu(true);

        // Bundle.getInt returns 0 when the key is absent, so a missing argument lists category 0.
        this.storeCategoryId = getArguments().getInt("storecategoryid");

        adapter = new ListProductAdapter(getActivity());
        listView.setAdapter(adapter);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show loading indicator
                btnLoadMore.setText("Loading...");
                btnLoadMore.setEnabled(false);

                // Get more data
                storeWS.getProductReady(storeCategoryId, currentPage, "", ListReadyProductFragment.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product selectedProduct = adapter.getItem(position);

                Intent intentDetail = new Intent(getActivity(), DetailProductActivity.class);
                intentDetail.putExtra("data", selectedProduct);
                startActivity(intentDetail);
            }
        });

        // Registered here so that onScroll sees the list once the adapter is attached.
        listView.setOnScrollListener(this);

        // Set currentPage to 0 and load the first page
        isGettingData = true;
        currentPage = 0;
        this.storeWS.getProductReady(storeCategoryId, currentPage, "", this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_ready, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search){
            Intent intentSearch = new Intent(getActivity(), SearchActivity.class);
            intentSearch.putExtra("storecategoryid", storeCategoryId);
            // The "ready" type lets SearchActivity tell this launch from the pre-order list's "po"
            // search.
            intentSearch.putExtra("type", "ready");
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
        this.storeWS.getProductReady(storeCategoryId, currentPage, "", this);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (isAdded()) {
            // The failed page can be asked again by the next scroll.
            isGettingData = false;
            retryModule.onError();
            ToastUtil.showGenericError(getActivity());
            btnLoadMore.setText("Load More");
            btnLoadMore.setEnabled(true);
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if (isAdded()) {
            // The guard is cleared before parsing, so a malformed reply leaves it false and the
            // next scroll asks for the same offset again.
            isGettingData = false;
            btnLoadMore.setText("Load More");
            btnLoadMore.setEnabled(true);

            GetProductResponse response;
            try {
                response = new GetProductResponse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here skips retryModule.onSuccess, and the adapter and currentPage stay
                // as they were.
                retryModule.onError();
                return;
            }
            retryModule.onSuccess();

            List<Product> productList = response.getProducts();
            // An empty page is the end of the list, so no later scroll requests again.
            isGettingData = productList.size() == 0;
            adapter.addItems(productList);
            currentPage += productList.size();

            // A batch of fewer than 10 products hides the button; a full batch of 10 keeps the
            // current visibility.
            if (productList.size() == 0 || productList.size() < 10) {
                btnLoadMore.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (absListView.getId()) {
            case R.id.listView:
                // totalItemCount includes the footer. With 15 products plus the footer the total
                // is 16, and a first visible item of 7 with 5 visible gives lastItem 12 ≥ 11, so a
                // request goes out. Lists of 10 entries or fewer never page by scroll.
                int lastItem = firstVisibleItem + visibleItemCount;
                // Load the next page when the list nears its end
                if (totalItemCount > 10 && lastItem >= totalItemCount - 5) {
                    // The flag is set before the call, so the further onScroll events that arrive
                    // while the request is pending do not repeat it.
                    if (!isGettingData) {
                        isGettingData = true;
                        storeWS.getProductReady(storeCategoryId, currentPage, "", this);
                    }
                }
                break;
            default:
                break;
        }
    }
}
