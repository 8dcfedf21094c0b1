/*
 * Hosts a navigation drawer and swaps the content fragment when a drawer entry is chosen. onCreate
 * starts the store and audio model, registers itself for recording-stop callbacks and loads the
 * pads screen. Every screen switch goes through onNavigationItemSelected: drawer taps, the
 * fragments' delegate, the like-us entry and recordingStop. Menu positions 0 to 3 are tied to the
 * presets manager, pads, playlist and settings entries, so the menu's order must match.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenrarix.mirtday.leddzapen.fzrq.Model.AudioModel;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.DataSource;
import com.zenrarix.mirtday.leddzapen.fzrq.Model.Keys;
import com.zenrarix.mirtday.leddzapen.fzrq.R;
import com.zenrarix.mirtday.leddzapen.fzrq.StoreClasses.Store;

import java.util.Objects;

public class LeftMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AudioModel.RecordingStopDelegate {
    /**
     * Id and menu position of the last screen shown, kept so the like-us entry can return the
     * checked mark and the content to it.
     */
    private int lastMenuId;
    private int lastMenuIndex;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_left_menu);
        Store.getInstance().setPublicKeyAndInAppKeys(null, Keys.inAppKeys);
        Store.getInstance().startOnActivity(this, null);
        // The activity registers itself so that when a recording stops, recordingStop moves the
        // user to the playlist screen.
        AudioModel.getInstance().createPresetManager(getAssets(), this);
        AudioModel.getInstance().setRecordingStopDelegate(this);
        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            // Refreshes the remove-ads button each time the drawer opens, and flags the menu as
            // open in the shared data source.
            public void onDrawerOpened(@NonNull View drawerView) {
                updateAdsBtn();
                DataSource.getInstance().isMenuOpen = true;
            }

            public void onDrawerClosed(@NonNull View drawerView) {
                // An ad is shown each time the drawer closes, after the open flag is cleared.
                DataSource.getInstance().isMenuOpen = false;
                DataSource.getInstance().adsClass.showAds(getApplicationContext());
            }

            public void onDrawerStateChanged(int newState) {
            }
        });
        updateAdsBtn();
        NavigationView navigationView = this.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // setCheckedItem only marks the entry; the pads fragment is loaded by calling the handler
        // directly with position 1, which must be the pads entry.
        navigationView.setCheckedItem(R.id.menu_pads);
        onNavigationItemSelected(navigationView.getMenu().getItem(1));

    }

    protected void onResume() {
        super.onResume();
        updateAdsBtn();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps the chosen entry to a fragment class, records it as the last screen, builds the
     * fragment by reflection and puts it in the content frame. Returns true so the entry shows as
     * selected, false for like-us or when the fragment cannot be built.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        CustomFragment customFragment = null;
        Class fragmentClass;
        int id = item.getItemId();
        if (id == R.id.menu_presets_manager) {
            fragmentClass = PresetsManagerFragment.class;
            lastMenuId = id;
            lastMenuIndex = 0;
        } else if (id == R.id.menu_pads) {
            fragmentClass = PadsFragment.class;
            lastMenuId = id;
            lastMenuIndex = 1;
        } else if (id == R.id.menu_playlist) {
            fragmentClass = PlaylistFragment.class;
            lastMenuId = id;
            lastMenuIndex = 2;
        } else if (id == R.id.menu_settings) {
            fragmentClass = SettingsFragment.class;
            lastMenuId = id;
            lastMenuIndex = 3;
        } else if (id == R.id.menu_like_us) {
            // Like-us opens an outside page rather than a screen, so the checked mark goes back to
            // the last screen and that screen is reloaded; returning false keeps like-us
            // unselected.
            NavigationView navigationView = this.findViewById(R.id.nav_view);
            navigationView.setCheckedItem(lastMenuId);

            likeUsAction();
            onNavigationItemSelected(navigationView.getMenu().getItem(lastMenuIndex));
            return false;
        } else {
            fragmentClass = null;
        }

        try {
            // newInstance needs a public no-argument constructor on each fragment class.
            customFragment = (CustomFragment) fragmentClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            return false;
        }

        // commit only queues the transaction, so the drawer and delegate set below are in place
        // before the new fragment's views are created.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, Objects.requireNonNull(customFragment)).commit();
        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        customFragment.setDrawer(drawerLayout);
        // Lets a fragment jump to another entry by menu position: the entry is checked and this
        // method runs again, so num 2 loads the playlist.
        customFragment.setDelegate(new CustomFragment.CustomFragmentDelegate() {
            public void setMenuWithNum(Integer num) {
                NavigationView navigationView = findViewById(R.id.nav_view);
                MenuItem item = navigationView.getMenu().getItem(num);
                navigationView.setCheckedItem(item.getItemId());
                onNavigationItemSelected(item);
            }
        });

        return true;
    }

    private void likeUsAction() {
        // Tries the store app first, then the store web page, and shows an error toast only when
        // neither can be opened.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.zenrarix.mirtday.leddzapen.fzrq"));
        if (isActivityStarted(intent)) return;

        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zenrarix.mirtday.leddzapen.fzrq"));
        if (isActivityStarted(intent)) return;

        Toast.makeText(this, getString(R.string.like_us_error), Toast.LENGTH_SHORT).show();

    }

    /**
     * Reports whether the intent was started; a missing handler is caught and turned into false.
     */
    private boolean isActivityStarted(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void removeAdsButton(View v) {
        Intent intent = new Intent(this, ShopActivity.class);
        // Opens the shop with the remove-ads product id as the item to offer.
        intent.putExtra("productId", Keys.removeAdsInApp);
        startActivity(intent);
    }

    public void menuButton(View v) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Also refreshed on close, so a purchase made while the drawer was open hides the button.
        updateAdsBtn();
    }

    public void updateAdsBtn() {
        ImageButton imageButton = findViewById(R.id.nav_remove_ads_btn);
        // When no view with this id is found in the current layout, nothing changes.
        if (imageButton != null) {
            // Hidden once the remove-ads purchase is recorded, shown otherwise.
            if (DataSource.getInstance().isRemoveAdsPurchased()) {
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void recordingStop() {
        // After a recording stops, the playlist entry at position 2 is checked and loaded, then an
        // ad is shown.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.menu_playlist);
        onNavigationItemSelected(navigationView.getMenu().getItem(2));

        DataSource.getInstance().adsClass.showAds(this);
    }
}
