/*
 * Builds one fragment page per store category. Each page's fragment is created by reflection from
 * the given class and receives its store id and category id through arguments. The category name
 * is used as the tab title.
 */
package com.velmetec.LM.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velmetec.LM.model.StoreCategory;

import java.util.List;

public class ProductViewPagerAdapter extends FragmentPagerAdapter {
    private List<StoreCategory> storeCategoryList;
    private Class<? extends Fragment> fragmentType;

    public ProductViewPagerAdapter(FragmentManager fm, List<StoreCategory> storeCategoryList, Class<? extends Fragment> fragmentType) {
        super(fm);
        this.storeCategoryList = storeCategoryList;
        this.fragmentType = fragmentType;
    }

    @Override
    public Fragment getItem(int i) {
        // Stays null if the class cannot be instantiated, for example when it has no public
        // no-argument constructor; the exception is only printed.
        Fragment ret = null;
        try {
            ret = fragmentType.newInstance();
            Bundle arguments = new Bundle();
            // Stored under the keys storeid and storecategoryid, which a page fragment has to
            // read.
            arguments.putInt("storeid", storeCategoryList.get(i).getStoreId());
            arguments.putInt("storecategoryid", storeCategoryList.get(i).getStoreCategoryId());
            ret.setArguments(arguments);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int getCount() {
        return storeCategoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return storeCategoryList.get(position).getStoreCategoryName();
    }
}
