/*
 * Main channel list screen with a navigation drawer of channel groups; drawer clicks scroll the
 * list fragment through ChannelItemClickListener. Drawer state flows from ChannelDrawerToggle into
 * setDrawerOpened, which deactivates the list, rebuilds the menu and hides the mini player while
 * the drawer is out. The mini player shows only when a channel is current (id not -1) and the
 * drawer is closed. That check runs on resume, on service connect and on each drawer change.
 * Drawer items come from ChannelCache and are refreshed on start and on each GroupsLoadedEvent
 * received while started.
 */
package pl.pellefen.openfm.ui.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.event.EventBus;
import pl.pellefen.commons.content.IntentNames;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.adapter.NavigationDrawerAdapter;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.stubs.GroupsLoadedEvent;
import pl.pellefen.openfm.ui.fragments.ChannelListFragment;
import pl.pellefen.openfm.util.PlaybackController;

public class ChannelListActivity extends BasePlayerActivity {

    private ChannelCache channelCache;
    private NavigationDrawerAdapter drawerAdapter;

    DrawerLayout drawerLayout;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    ChannelListFragment channelListFragment;
    private boolean drawerOpened;

    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate has already set the toolbar as action bar. The title is hidden and the
        // home button enabled so the drawer indicator can show.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        channelCache = ChannelCache.getInstance(this);

        // initDrawer reuses the toolbar through setupToolbar, which returns the same view the base
        // class found.
        initDrawer();
        applyDrawerInsets();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restore so it matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_channel_list;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (R.id.fragment_channel_list == fragment.getId()) {
            // The list fragment is captured when attached, matched by its container id.
            channelListFragment = (ChannelListFragment) fragment;
        }
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.navigation_drawer);

        drawerAdapter = new NavigationDrawerAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(getItemClickListener());

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerToggle = new ChannelDrawerToggle(this,
                this, drawerLayout, setupToolbar(),
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    // Keeps the drawer list clear of the translucent status and navigation bars.
    @SuppressWarnings("deprecation")
    void applyDrawerInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

            // Adds the status bar inset on top and the navigation bar inset at the bottom to the
            // existing padding, and zeroes the sides. For example, 8px of top padding with a 24px
            // inset becomes 32px. Each call adds the insets again, so it runs once from onCreate.
            drawerList.setPadding(0,
                    drawerList.getPaddingTop() + config.getPixelInsetTop(false),
                    0,
                    drawerList.getPaddingBottom() + config.getPixelInsetBottom());
        }
    }

    private void refreshDrawerItems() {
        // Rebuilds the drawer rows from the cache's current items.
        drawerAdapter.setItems(channelCache.getItems());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer.
        return drawerToggle.onOptionsItemSelected(item)
                ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        // After the base refresh, visibility is applied using the newly available current channel.
        getMiniPlayer().setVisible(shouldShowMiniPlayer());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registers the activity itself for GroupsLoadedEvent, separately from the base class's
        // subscriber object.
        EventBus.getDefault().register(this);

        // Refreshes the drawer items in case groups loaded while the activity was stopped.
        refreshDrawerItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the actual drawer state before deciding whether the mini player shows.
        setDrawerOpened(drawerLayout.isDrawerOpen(drawerList));
        if (shouldShowMiniPlayer()) {
            getMiniPlayer().show();
        } else {
            getMiniPlayer().hide();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            super.onBackPressed();
        }
    }

    private boolean shouldShowMiniPlayer() {
        // -1 means no current channel.
        return PlaybackController.getCurrentChannelId() != -1 && !drawerOpened;
    }

    private AdapterView.OnItemClickListener getItemClickListener() {
        // One listener is created lazily and reused.
        if (itemClickListener == null) {
            itemClickListener = new ChannelItemClickListener(this);
        }
        return itemClickListener;
    }

    void setDrawerOpened(boolean isOpen) {
        // Only real changes act; repeated reports of the same state, such as slide offsets 0.3 and
        // then 0.6, do nothing after the first.
        if (drawerOpened != isOpen) {
            drawerOpened = isOpen;
            // The list is active while the drawer leaves it uncovered.
            channelListFragment.setActive(!isOpen);
            // Rebuilds the options menu for the new drawer state.
            invalidateOptionsMenu();
            getMiniPlayer().setVisible(shouldShowMiniPlayer());
        }
    }

    /**
     * Delivered on the main thread; the event only serves as a signal to refresh the drawer items.
     */
    public void onEventMainThread(GroupsLoadedEvent spacer) {
        refreshDrawerItems();
    }

    public static PendingIntent createPendingIntent(Context context) {
        // ACTION_MAIN makes the pending intent open the list screen as the app's main entry.
        Intent intent = new Intent(context, ChannelListActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        return IntentNames.createPendingIntent(context, intent);
    }
}
