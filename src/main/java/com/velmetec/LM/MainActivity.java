/*
 * Hosts the main screen: a toolbar used as the action bar, a navigation drawer fragment, and a
 * content container whose fragment is swapped whenever the drawer reports a selection. onCreate
 * makes the toolbar the support action bar and then hands it to the drawer's setUp. It also
 * creates one StoreWS and one StoreDAO, which other code reaches through the getters. Each drawer
 * selection stores a new mTitle, and restoreActionBar pushes it to the action bar.
 */
package com.velmetec.LM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velmetec.LM.data.StoreDAO;
import com.velmetec.LM.fragment.NavigationDrawerFragment;
import com.velmetec.LM.webservice.StoreWS;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    /**
     * Title applied by restoreActionBar; starts as the activity title and is replaced by each
     * drawer selection.
     */
    private CharSequence mTitle;
    private StoreWS storeWS;
    private StoreDAO storeDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built once per activity instance with the activity as context and handed out through
        // getStoreWS and getStoreDAO, so callers share these objects. They are built before
        // super.onCreate, which re-attaches the fragments restored after a configuration change.
        storeWS = new StoreWS(this);
        storeDAO = new StoreDAO(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        setSupportActionBar(mToolbar);
        // restoreActionBar later calls getSupportActionBar, which returns the toolbar only because
        // setSupportActionBar ran just above.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
    }

    @Override
    public void onNavigationDrawerItemSelected(String title, Class<? extends Fragment> fragmentClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A null class skips the swap but still updates the title below, so a drawer entry can
        // change the title without replacing the content.
        if (fragmentClass != null) {
            try {
                // update the main content by replacing fragments
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragmentClass.newInstance())
                        .commitNow();
                // The old screen's menu items go with it, and the new screen's are added.
                supportInvalidateOptionsMenu();
            } catch (Exception e) {
                // A fragment that cannot be instantiated is only logged; the previous fragment
                // stays in the container while the title below still changes.
                e.printStackTrace();
            }
        }

        // set title
        mTitle = title;
        restoreActionBar();
    }

    /**
     * Re-applies standard navigation mode and mTitle; called after each drawer selection and
     * whenever the menu is built while the drawer is closed.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        // While the drawer is open R.menu.main is not inflated and restoreActionBar is not called.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Send the app to the background instead of closing MainActivity
        moveTaskToBack(true);
    }

    public StoreWS getStoreWS() {
        return storeWS;
    }

    public StoreDAO getStoreDAO() {
        return storeDAO;
    }
}
