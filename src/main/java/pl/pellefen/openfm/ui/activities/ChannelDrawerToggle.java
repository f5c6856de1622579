/*
 * Drawer toggle that reports to ChannelListActivity. Any slide past 1% counts as open, and a fully
 * opened drawer collapses the toolbar's expanded action view.
 */
package pl.pellefen.openfm.ui.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class ChannelDrawerToggle extends ActionBarDrawerToggle {
    final ChannelListActivity activity;

    /**
     * Receives the activity twice: the typed one gets drawer callbacks and the plain one goes to
     * the base toggle.
     */
    ChannelDrawerToggle(ChannelListActivity activity,
                        Activity activity1, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity1, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);

        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // For example, an offset of 0.005 reports closed and 0.02 reports open, so the drawer
        // counts as open almost as soon as it moves.
        activity.setDrawerOpened(slideOffset > 0.01f);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.setupToolbar().collapseActionView();
    }
}
