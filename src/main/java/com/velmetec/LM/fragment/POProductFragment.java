/*
 * Hosts the pre-order product lists as swipeable tabs. It reads the store categories from storeDAO
 * and passes them, with ListPOProductFragment as the page class, to ProductViewPagerAdapter, then
 * binds the SlidingTabLayout to the pager.
 */
package com.velmetec.LM.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetec.LM.R;
import com.velmetec.LM.adapter.ProductViewPagerAdapter;
import com.velmetec.LM.model.StoreCategory;
import com.velmetec.LM.view.SlidingTabLayout;

import java.util.List;

public class POProductFragment extends BaseNavFragment {
    private ProductViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        slidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.slidingtabs);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<StoreCategory> storeCategories = storeDAO.getStoreCategories();
        viewPagerAdapter = new ProductViewPagerAdapter(getChildFragmentManager(),
                storeCategories, ListPOProductFragment.class);
        // Keeps up to three pages on each side of the current one alive, so their loaded lists
        // survive swiping and are not fetched again.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(viewPagerAdapter);

        // With a single category the tab strip is hidden, but it is still bound to the pager
        // below.
        if (storeCategories.size() == 1){
            slidingTabLayout.setVisibility(View.GONE);
        }

        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setDividerColors(0);
    }

}
