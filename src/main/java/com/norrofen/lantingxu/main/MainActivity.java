/*
 * Sets up the app's first screen. It starts the shared image loader, loads an interstitial ad,
 * records the installation, wires the navigation drawer to the action bar, and places MainFragment
 * in the container on first launch. Picking a drawer row replaces the container's fragment with
 * the screen at that position and puts the change on the back stack.
 */
package com.norrofen.lantingxu.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.about.AboutFragment;
import com.norrofen.lantingxu.ads.AdmobInterstitial;
import com.norrofen.lantingxu.bookmark.BookmarkFragment;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.favorite.FavoriteFragment;
import com.norrofen.lantingxu.history.HistoryDanziFragment;
import com.norrofen.lantingxu.more.MoreFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The start: places MainFragment in container, and opens the other screens from the drawer.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The adapters load every image through universal-image-loader, which must be set up first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AdmobInterstitial.getIntance(this).loadAd();
        new InstallationCount(this).insertInstallRecord();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calling syncState after adding the listener brings the drawer indicator in step with the
        // drawer's current state.
        drawerToggle.syncState();

        final ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's position indexes this array, so drawer_items must list its rows in the
                // same order. All seven fragments are created on each click, and only one of them
                // is used.
                Fragment[] screens = {new MainFragment(), new BookmarkFragment(), new FavoriteFragment(),
                        new HistoryDanziFragment(), new BuyFragment(), new MoreFragment(), new AboutFragment()};
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, screens[position]);
                // On the back stack, so Back returns to the previous screen.
                transaction.addToBackStack(null);
                transaction.commit();
                drawerLayout.closeDrawer(drawerList);
            }
        });

        // After recreation the fragment manager restores the container's fragment, so adding one
        // here again would stack a second MainFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; other items fall
        // through to the activity.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
