package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.velmetec.LM.fragment.BiodataFragment;
import com.velmetec.LM.fragment.ReadyProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the main screen and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerListsTheScreensAndSwapsTheContainer() {
        Shop.start(Shop.VERIFIED);
        MainActivity main = Shop.main();

        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(8, drawer.getAdapter().getCount());
        Shop.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReadyProductFragment);
        assertEquals("Produk Ready", main.getSupportActionBar().getTitle());

        Shop.pick(main, 6, BiodataFragment.class);
        assertEquals("Biodata", main.getSupportActionBar().getTitle());

        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
