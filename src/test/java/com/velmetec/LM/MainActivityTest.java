/*
 * Tests the main activity's drawer. At start it lists eight entries and shows the first screen
 * with its title and search menu. Picking entry 6 swaps in another fragment, with its own title
 * and menu. A second test clicks each entry and recreates the activity each time, and it must
 * still read the first title after the last recreate.
 */
package com.velmetec.LM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.velmetec.LM.fragment.BiodataFragment;
import com.velmetec.LM.fragment.ReadyProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 3: the main screen and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerListsTheScreensAndSwapsTheContainer() {
        Shop.start(Shop.VERIFIED);
        MainActivity main = Shop.main();

        // The drawer fragment's view is the ListView it builds in onCreateView, so the cast holds.
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // 8 is the number of entries in the drawer's TITLES.
        assertEquals(8, drawer.getAdapter().getCount());
        Shop.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReadyProductFragment);
        assertEquals("Produk Ready", main.getSupportActionBar().getTitle());
        final Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        Shop.await(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);

        // Position 6 is BiodataFragment in the drawer's parallel arrays.
        Shop.pick(main, 6, BiodataFragment.class);
        assertEquals("Biodata", main.getSupportActionBar().getTitle());
        // The search item belongs to the first screen's menu, so it must go away once that screen
        // is replaced.
        Shop.await(() -> toolbar.getMenu().findItem(R.id.menu_search) == null); // only its own menu

        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void everyDrawerScreenSurvivesAConfigurationChange() {
        Shop.start(Shop.VERIFIED);
        Shop.main(); // stores the categories
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int position = 0; position < 8; position++) {
            ListView drawer = (ListView) controller.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
            // performItemClick runs the same listener as a tap. A null view is accepted, because
            // selectItem uses only the position.
            drawer.performItemClick(null, position, position);
            // The counter lives in a one-element array because a lambda can capture only
            // effectively final locals. Each await check increments it, so the waits last a few
            // polls.
            final int[] frames = {0};
            Shop.await(() -> ++frames[0] > 5);
            // recreate destroys and rebuilds the activity as a configuration change would, so the
            // next pass reads the new drawer through controller.get().
            controller.recreate();
            Shop.await(() -> ++frames[0] > 10);
        }
        assertEquals("Produk Ready", controller.get().getSupportActionBar().getTitle());
    }
}
