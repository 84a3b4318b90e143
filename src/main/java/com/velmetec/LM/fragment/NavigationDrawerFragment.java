/*
 * Turns a tap on one of eight titles into a call to the host activity, which gets the matching
 * title and fragment class. onAttach casts the host to NavigationDrawerCallbacks, and onCreateView
 * builds the list. The host then calls setUp with its DrawerLayout and toolbar, which wires the
 * drawer toggle and selects position 0. The title and the screen are matched only by index, across
 * two parallel arrays.
 */
package com.velmetec.LM.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmetec.LM.R;

/**
 * Drawer that lists the main screens. Picking one tells the host activity which fragment to show
 * and under which title, then closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The host gets the fragment class, not an instance, together with the title that goes with
     * it.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(String title, Class<? extends Fragment> fragmentClass);
    }

    /**
     * TITLES and SCREENS are parallel and must keep the same length and order, because selectItem
     * indexes both with one position.
     */
    private static final String[] TITLES = {"Produk Ready", "Produk PO", "Rekap Order",
            "Order Belum Lunas", "Riwayat Order", "Resi Pengiriman", "Biodata", "Kontak Toko"};
    /**
     * Java cannot create a generic array, so a raw Class array is built and assigned, which is why
     * the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Fragment>[] SCREENS = new Class[]{ReadyProductFragment.class,
            POProductFragment.class, RekapOrderFragment.class, ListOrderRecapFragment.class,
            ListOrderHistoryFragment.class, ResiFragment.class, BiodataFragment.class, ContactFragment.class};

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callbacks fails here with ClassCastException, and
        // selectItem relies on this field being set.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code, with no layout, and is kept in a field so that selectItem can
        // mark the checked row.
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, TITLES));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, while mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Called by the host once its action bar is set; picks the first screen.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // fragmentId is the id of this fragment's own view in the activity, and it is the view
        // that closeDrawer and isDrawerOpen act on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        // This needs mDrawerListView, so setUp must run after onCreateView, or this call throws
        // NullPointerException.
        selectItem(0);
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        // The null check covers a click that arrives before setUp: the row is still checked and
        // the host is still told.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // The position comes from a list adapter built on TITLES, so it stays inside both arrays.
        mCallbacks.onNavigationDrawerItemSelected(TITLES[position], SCREENS[position]);
    }
}
