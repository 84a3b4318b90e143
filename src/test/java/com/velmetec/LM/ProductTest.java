/*
 * Drives the product screens of MainActivity under Robolectric: the Ready and PO fragments with
 * their category tabs and paged lists, the search screen opened from either, and
 * DetailProductActivity with its stock checks, ordering and picture saving. setUp starts a
 * verified session before each test, and Shop.pick chooses a screen by index. page() finds the
 * category page the pager shows, and list() gives the ListView the assertions read. Adapter counts
 * include one footer row, so ten products read as 11. The helpers detail, colors and order chain
 * together: detail opens a product, colors waits for its color spinner, and order selects a color,
 * types a quantity and returns the latest toast.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.fragment.ListPOProductFragment;
import com.velmetec.LM.fragment.ListReadyProductFragment;
import com.velmetec.LM.fragment.POProductFragment;
import com.velmetec.LM.fragment.ReadyProductFragment;
import com.velmetec.LM.model.Product;
import com.velmetec.LM.model.StoreCategory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;

import java.util.List;
import java.util.Map;

/** Jobs 4 to 8: Ready and PO products by category, the search, the product detail and its picture. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    /**
     * Main screen built fresh in setUp; every pick and every started-activity check goes through
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Shop.start(Shop.VERIFIED);
        main = Shop.main();
    }

    /**
     * Every page fragment keeps its products in R.id.listView. The view must already exist, which
     * page() waits for before it returns a fragment.
     */
    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /** The page fragment shown for the pager's current item. */
    private static Fragment page(Fragment screen) {
        final ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.viewPager);
        // One-slot array so the lambda can hand the match out. It is only written on a match, so
        // the last visible child that fits wins.
        final Fragment[] page = new Fragment[1];
        Shop.await(() -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                // Category ids start at 1 while pager items start at 0, so item 1, the second tab,
                // maps to storecategoryid 2. The visible-hint check leaves out the neighbouring
                // pages the pager keeps alive.
                if (f.getUserVisibleHint() && f.getArguments().getInt("storecategoryid") == pager.getCurrentItem() + 1) page[0] = f;
            }
            // The condition holds only once the page is found and its list has an adapter, so
            // callers can read counts straight away.
            return page[0] != null && list(page[0]).getAdapter() != null;
        });
        return page[0];
    }

    @Test
    public void readyProductsByCategoryLoadMoreOnScrollAndOpenTheDetail() {
        ReadyProductFragment ready = Shop.pick(main, 0, ReadyProductFragment.class);
        ViewGroup strip = (ViewGroup) ((ViewGroup) ready.getView().findViewById(R.id.slidingtabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount()); // three tabs, two dividers

        final ListView list = list(page(ready));
        Shop.await(() -> list.getAdapter().getCount() == 11); // 10 products and the footer
        // Selecting row 9 scrolls near the end, which asks for the next page. Going from 11 to 13
        // rows means two more products arrived.
        list.setSelection(9);
        Shop.await(() -> list.getAdapter().getCount() == 13);
        // Counts onChanged calls only from this point on, so just the loads caused by the next
        // scroll are measured.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        list.setSelection(12);
        // Half a second of wall-clock time lets any further page requests land before the count is
        // read. The condition stays false until that moment passes.
        final long quiet = System.currentTimeMillis() + 500;
        Shop.await(() -> System.currentTimeMillis() > quiet);
        assertTrue(changes[0] <= 1); // at most the one empty page that ends the list

        // Position 1 with id 2 stands for a tap on the second product. The started intent must
        // carry the product with getProductId 2 and a false PO flag.
        list.performItemClick(null, 1, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailProductActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Product) detail.getSerializableExtra("data")).getProductId());
        assertFalse(detail.getBooleanExtra("PO", false));

        // With a divider between each pair of tabs, strip child 2 is pager item 1, hence
        // getCurrentItem 1.
        strip.getChildAt(2).performClick(); // the second tab
        ViewPager pager = (ViewPager) ready.getView().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        // page() now matches storecategoryid 2. Its 4 rows are three products plus the footer.
        final ListView kaos = list(page(ready));
        Shop.await(() -> kaos.getAdapter().getCount() == 4);
        assertTrue(((Product) kaos.getAdapter().getItem(0)).getProductName().startsWith("Kaos"));
    }

    @Test
    public void readyPagingGoesOnAfterAFailedPage() {
        // The first page must be in place before the network is cut, so that the failing request
        // is the second page.
        final ListView list = list(page(Shop.pick(main, 0, ReadyProductFragment.class)));
        Shop.await(() -> list.getAdapter().getCount() == 11);
        // Inside Shop.offline, the scroll to row 9 asks for page two. That request fails and shows
        // the generic error toast.
        Shop.offline(() -> {
            list.setSelection(9);
            Shop.await(() -> main.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast()));
        });
        list.setSelection(8); // the next scroll asks for the page again
        // Reaching 13 shows that the failed page did not stop paging, because the request asked
        // again outside the offline block succeeds.
        Shop.await(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void poProductsLoadMoreByButtonAndOpenTheDetailAsPO() {
        // Index 1 is the PO screen. Its list loads more through the btnLoadMore footer button
        // rather than on scroll.
        POProductFragment po = Shop.pick(main, 1, POProductFragment.class);
        final ListView list = list(page(po));
        // The button is looked up through the list because it sits in the footer row counted in
        // every adapter size.
        final View loadMore = list.findViewById(R.id.btnLoadMore);
        Shop.await(() -> list.getAdapter().getCount() == 11);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // One click adds a single product, taking 11 to 12, and the button hides because nothing
        // more is left. Row 10 is that new product and must be PO.
        loadMore.performClick();
        Shop.await(() -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals("PO", ((Product) list.getAdapter().getItem(10)).getProductStatus());

        // The detail intent from a PO list carries the PO flag. The activity built from it hides
        // the order button and quantity field but keeps picture saving.
        list.performItemClick(null, 0, 13);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("PO", false));
        DetailProductActivity activity = Robolectric.buildActivity(DetailProductActivity.class, detail).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btnOrder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edtQuantity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSavePicture).getVisibility());
    }

    @Test
    public void oneCategoryHidesTheTabs() {
        // Keeps only one stored category, so the PO screen must hide its tab strip entirely.
        StoreDAO dao = new StoreDAO(main);
        List<StoreCategory> categories = dao.getStoreCategories();
        dao.clearAll();
        // subList(1, 2) is the single element at index 1, which needs getStoreCategories to have
        // returned at least two.
        dao.insert(categories.subList(1, 2));
        POProductFragment po = Shop.pick(main, 1, POProductFragment.class);
        assertEquals(View.GONE, po.getView().findViewById(R.id.slidingtabs).getVisibility());
    }

    /**
     * Depth-first walk returning the first SearchView met, or null if there is none. It starts
     * from the decor view so the whole window is covered, not just the content layout.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * page() is called first so the list has loaded before the search menu item is clicked.
     * Shop.follow then returns the SearchActivity started from main.
     */
    private SearchActivity search(Fragment screen) {
        page(screen);
        shadowOf(main).clickMenuItem(R.id.menu_search);
        return Shop.follow(main, SearchActivity.class);
    }

    @Test
    public void searchListsTheMatchingProductsOfItsKind() {
        final SearchActivity search = search(Shop.pick(main, 0, ReadyProductFragment.class));
        final SearchView searchView = findSearchView(search.getWindow().getDecorView());
        final ListView list = (ListView) search.findViewById(R.id.listView);
        final View loadMore = search.findViewById(R.id.btnLoadMore);
        // The first query is expected to fit in one page, so only a GONE load-more button is
        // checked.
        searchView.setQuery("gaun", true);
        Shop.await(() -> loadMore.getVisibility() == View.GONE);

        // "kemeja" fills a full page of ten plus the footer, and one load-more press adds two,
        // giving 13.
        searchView.setQuery("kemeja", true);
        Shop.await(() -> list.getAdapter().getCount() == 11);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        search.findViewById(R.id.btnLoadMore).performClick();
        Shop.await(() -> list.getAdapter().getCount() == 13);

        // Upper case "BATIK" still finds names containing "Batik", so matching ignores case. The 3
        // rows are two products and the footer, and both must be Ready because the search came
        // from the Ready screen.
        searchView.setQuery("BATIK", true);
        Shop.await(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 2; i++) {
            Product product = (Product) list.getAdapter().getItem(i);
            assertTrue(product.getProductName().contains("Batik"));
            assertEquals("Ready", product.getProductStatus());
        }
        // A Ready product opened from search keeps its order button visible.
        list.performItemClick(null, 0, 1);
        DetailProductActivity detail = Shop.follow(search, DetailProductActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnOrder).getVisibility());
    }

    @Test
    public void searchFromPOListsPOProducts() {
        // The kind follows the screen the search was opened from: here the results are PO and
        // their detail hides the order button.
        final SearchActivity search = search(Shop.pick(main, 1, POProductFragment.class));
        findSearchView(search.getWindow().getDecorView()).setQuery("batik", true);
        final ListView list = (ListView) search.findViewById(R.id.listView);
        Shop.await(() -> list.getAdapter().getCount() > 1);
        assertEquals("PO", ((Product) list.getAdapter().getItem(0)).getProductStatus());
        list.performItemClick(null, 0, 1);
        DetailProductActivity detail = Shop.follow(search, DetailProductActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.btnOrder).getVisibility());
    }

    /** Opens the detail of the ready product at that position of the first category, as a tap does. */
    private DetailProductActivity detail(int position) {
        final ListView list = list(page(Shop.pick(main, 0, ReadyProductFragment.class)));
        // More than position + 1 rows means the product at that position is there besides the
        // footer.
        Shop.await(() -> list.getAdapter().getCount() > position + 1);
        // The id position + 1 follows the same pairing as the tap in the first test, where
        // position 1 had product id 2.
        list.performItemClick(null, position, position + 1);
        return Shop.follow(main, DetailProductActivity.class);
    }

    /**
     * Returns the color spinner only after its adapter is set, which happens once the detail has
     * its stock.
     */
    private static Spinner colors(DetailProductActivity detail) {
        final Spinner spinner = (Spinner) detail.findViewById(R.id.spinnerColor);
        Shop.await(() -> spinner.getAdapter() != null);
        return spinner;
    }

    /**
     * Selects the color, then waits until the quantity hint shows that color's stock, as the sign
     * the selection has been applied. For a stock of 7 the awaited hint is "Max (7)". It then
     * types the quantity, presses order and returns the latest toast.
     */
    private static String order(final DetailProductActivity detail, int color, String quantity) {
        final Spinner spinner = colors(detail);
        final EditText edtQuantity = (EditText) detail.findViewById(R.id.edtQuantity);
        spinner.setSelection(color);
        final String hint = "Max (" + ((Product.Stock) spinner.getAdapter().getItem(color)).getStock() + ")";
        Shop.await(() -> spinner.getSelectedItemPosition() == color && hint.equals(String.valueOf(edtQuantity.getHint())));
        edtQuantity.setText(quantity);
        detail.findViewById(R.id.btnOrder).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void detailChecksTheQuantityAndOrders() {
        DetailProductActivity detail = detail(1); // Kemeja Flanel 02, minimum 2
        Spinner spinner = colors(detail);
        assertEquals("Kemeja Flanel 02", detail.getTitle().toString());
        // Spinner item 1 is the second color. Its toString shows the color followed by its stock
        // in brackets.
        Product.Stock hitam = (Product.Stock) spinner.getAdapter().getItem(1);
        assertEquals("Hitam", hitam.getColor());
        assertEquals("Hitam (" + hitam.getStock() + ")", hitam.toString());

        // Three refusals in turn: an empty quantity, 1 below the minimum of 2, and one more than
        // the stock. Each gives its own toast.
        assertEquals("Jumlah order harus diisi", order(detail, 1, ""));
        assertEquals("Minimum pembelian 2 buah", order(detail, 1, "1"));
        assertEquals("Maksimum pembelian " + hitam.getStock() + " buah", order(detail, 1, "" + (hitam.getStock() + 1)));

        // A valid 2 ends in the confirmation dialog, after which that color's stock in the spinner
        // reads exactly 2 less.
        order(detail, 1, "2");
        Dialog dialog = Shop.awaitDialog();
        assertEquals("Order sudah kami terima. Terima kasih", Shop.dialogMessage(dialog));
        assertEquals(hitam.getStock() - 2, ((Product.Stock) colors(detail).getAdapter().getItem(1)).getStock());
    }

    @Test
    public void orderOverTheServersStockShowsItsDialog() {
        // Two detail screens of the same product start with the same stock. Ordering all of it
        // from the first leaves the second showing stock that is no longer there.
        DetailProductActivity first = detail(2);
        DetailProductActivity second = Robolectric.buildActivity(DetailProductActivity.class, first.getIntent()).setup().get();
        int stock = ((Product.Stock) colors(second).getAdapter().getItem(0)).getStock();
        // The second order uses the product's minimum, with 1 as the floor. It passes the screen's
        // own checks and is refused only with the over-stock dialog.
        int minimum = ((Product) first.getIntent().getSerializableExtra("data")).getMinimumBuy();

        order(first, 0, "" + stock);
        assertEquals("Order sudah kami terima. Terima kasih", Shop.dialogMessage(Shop.awaitDialog()));
        // The first dialog is dismissed before the second order, so only the new one is left open.
        Shop.awaitDialog().dismiss();
        order(second, 0, "" + Math.max(minimum, 1));
        assertEquals("Order anda melebihi stok. Silahkan coba lagi", Shop.dialogMessage(Shop.awaitDialog()));
    }

    @Test
    public void savePictureWaitsForThePhotoThenWritesAJpeg() throws Exception {
        final ListView list = list(page(Shop.pick(main, 0, ReadyProductFragment.class)));
        Shop.await(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 0, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only create() runs, so the photo has not loaded and the first save is refused with the
        // wait toast.
        ActivityController<DetailProductActivity> controller = Robolectric.buildActivity(DetailProductActivity.class, intent).create();
        final DetailProductActivity detail = controller.get();
        detail.findViewById(R.id.btnSavePicture).performClick();
        assertEquals("Silahkan menunggu gambar selesai terlebih dahulu", ShadowToast.getTextOfLatestToast());
        // The photo loads only after the rest of the lifecycle runs.
        controller.start().resume().visible();

        Shop.await(() -> ((ImageView) detail.findViewById(R.id.imgPhoto)).getDrawable() != null);
        detail.findViewById(R.id.btnSavePicture).performClick();
        assertEquals("Gambar berhasil diunduh", ShadowToast.getTextOfLatestToast());

        // The saved image is read back from the media store. Its relative path must be
        // Pictures/LM/, its display name must start with the product name, and its content must
        // open with the JPEG marker bytes FF D8.
        Cursor saved = detail.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertTrue(saved.moveToFirst());
        assertEquals("Pictures/LM/", saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)));
        assertTrue(saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)).startsWith("Kemeja Batik 01_"));
        long id = saved.getLong(saved.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        InputStream jpeg = detail.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        assertEquals(0xFF, jpeg.read());
        assertEquals(0xD8, jpeg.read());
    }

    @Test
    public void savePictureOfALongNameWithAShortDescription() throws Exception {
        // Reflection reaches the static products map of StoreServer to rename product 30 and
        // shorten its description. The finally block puts both back so later tests see the product
        // as before.
        Field products = Class.forName("StoreServer").getDeclaredField("products");
        products.setAccessible(true);
        Object product = ((Map<?, ?>) products.get(null)).get(30); // Celana Jeans 02, served as it is set here
        Field name = product.getClass().getDeclaredField("name");
        Field description = product.getClass().getDeclaredField("description");
        name.setAccessible(true);
        description.setAccessible(true);
        Object[] was = {name.get(product), description.get(product)};
        // The expected display name keeps the long name whole, followed by the description and
        // 125000, joined by underscores.
        String longName = "Celana Jeans 02 Panjang Model Terbaru Dengan Bahan Katun Stretch Yang Lembut Untuk Dipakai Sehari Hari Di Rumah Maupun Di Kantor";
        name.set(product, longName);
        description.set(product, "Adem");
        try {
            // The intent's product carries only id 30 and empty fields. The name and description
            // in the saved file name therefore have to come from the server.
            Intent intent = new Intent(main, DetailProductActivity.class)
                    .putExtra("data", new Product(new JSONObject("{\"ID\":30,\"P\":0,\"N\":\"\",\"I\":\"\"}")));
            final DetailProductActivity detail = Robolectric.buildActivity(DetailProductActivity.class, intent).setup().get();
            Shop.await(() -> ((ImageView) detail.findViewById(R.id.imgPhoto)).getDrawable() != null);
            detail.findViewById(R.id.btnSavePicture).performClick();
            assertEquals("Gambar berhasil diunduh", ShadowToast.getTextOfLatestToast());
            Cursor saved = detail.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            assertTrue(saved.moveToLast());
            assertEquals(longName + "_Adem_125000.jpg", saved.getString(saved.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
        } finally {
            name.set(product, was[0]);
            description.set(product, was[1]);
        }
    }
}
