/*
 * Searches the store's products in one category and shows the results as a paged list, of ready
 * stock or PO items depending on the type passed in the intent. Nothing is requested when the
 * screen opens. A submitted query resets the list and sends the first request, and the footer
 * button then asks for the next slice with the same query and offset. Every reply comes back
 * through onResponse, which appends items and advances currentPage. Failures go to retryModule,
 * whose onRetry resends the failed request with the state unchanged.
 */
package com.velmetec.LM;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velmetec.LM.adapter.ListProductAdapter;
import com.velmetec.LM.model.GetProductResponse;
import com.velmetec.LM.model.Product;
import com.velmetec.LM.util.RetryModule;
import com.velmetec.LM.webservice.StoreWS;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements StoreWS.Callback, RetryModule.Listener, SearchView.OnQueryTextListener {

    private Button btnLoadMore;
    private ListView listView;
    private RetryModule retryModule;
    private ListProductAdapter adapter;
    private StoreWS storeWS;

    /**
     * Any value other than "ready" selects the PO requests. onCreate replaces this default with
     * the intent's value, and a missing extra gives null, which also selects PO.
     */
    private String type = "ready";
    private int storeCategoryId;
    private String query = "";
    /**
     * Grows by the number of items received rather than by one, so it acts as an item offset:
     * after two replies of 20 products it is 40.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        storeCategoryId = getIntent().getIntExtra("storecategoryid", 0);
        type = getIntent().getStringExtra("type");

        listView = (ListView) findViewById(R.id.listView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null, false);
        btnLoadMore = (Button) footerView.findViewById(R.id.btnLoadMore);
        // Added with isSelectable false, so the footer row is not treated as a product item by the
        // list.
        listView.addFooterView(footerView, null, false);

        retryModule = new RetryModule(findViewById(R.id.layoutRetry), this);
        adapter = new ListProductAdapter(this);
        listView.setAdapter(adapter);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs so repeated taps cannot send the same offset
                // twice; onResponse enables it again.
                btnLoadMore.setText("Loading...");
                btnLoadMore.setEnabled(false);
                if ("ready".equals(type)) {
                    storeWS.getProductReady(storeCategoryId, currentPage, query, SearchActivity.this);
                } else {
                    storeWS.getProductPO(storeCategoryId, currentPage, query, SearchActivity.this);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product selectedProduct = adapter.getItem(position);
                Intent intentDetail = new Intent(SearchActivity.this, DetailProductActivity.class);
                intentDetail.putExtra("data", selectedProduct);
                // PO results hide the ordering controls, as in the PO list.
                intentDetail.putExtra("PO", !"ready".equals(type));
                startActivity(intentDetail);
            }
        });

        // Created after the listeners are set, which is safe because each of them needs a user
        // action before it can run.
        storeWS = new StoreWS(this);
        // The footer button is left blank and disabled, so nothing can be paged until a submitted
        // query gets its first reply.
        retryModule.onSuccess();
        btnLoadMore.setText(null);
        btnLoadMore.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        // Expanded at once so the user can type without first tapping the search icon.
        searchView.setIconified(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        retryModule.onError();
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // Re-enabled before parsing, so the button is usable again even when the reply cannot be
        // parsed.
        btnLoadMore.setText("Load More");
        btnLoadMore.setEnabled(true);

        GetProductResponse response;
        try {
            response = new GetProductResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            retryModule.onError();
            return;
        }

        retryModule.onSuccess();
        List<Product> productList = response.getProducts();

        // An empty reply means the results are used up, so the button is hidden and currentPage
        // stays as it is; only the next submitted query shows the button again.
        if (productList.size() == 0) {
            btnLoadMore.setVisibility(View.GONE);
        } else {
            adapter.addItems(productList);
            currentPage += productList.size();
        }
    }

    @Override
    public void onRetry() {
        // Uses the current offset and query, so a failed first search retries from 0 and a failed
        // Load More retries the same slice.
        if ("ready".equals(type)) {
            storeWS.getProductReady(storeCategoryId, currentPage, query, this);
        } else {
            storeWS.getProductPO(storeCategoryId, currentPage, query, this);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The check is on the raw text, so a query of only spaces passes and is then sent as an
        // empty string after trimming. Returning true tells the SearchView the query was handled,
        // so it does not run its default search action.
        if (!query.isEmpty()) {
            retryModule.restart();
            // The offset is reset, the list cleared and the button shown again before the
            // request, so the new results replace the old ones and can be paged.
            currentPage = 0;
            adapter.clear();
            btnLoadMore.setVisibility(View.VISIBLE);

            this.query = query.trim();
            if ("ready".equals(type)) {
                storeWS.getProductReady(storeCategoryId, currentPage, this.query, this);
            } else {
                storeWS.getProductPO(storeCategoryId, currentPage, this.query, this);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default behaviour; searches run only
        // on submit.
        return false;
    }
}
