/*
 * Hosts the main screen: a left drawer with MenuFragment and a content area whose fragment is
 * replaced according to the menu entry picked. The ActionBarDrawerToggle links the action bar's
 * drawer icon to the drawer and is kept in sync through onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected. Topic entries are routed by counting child topics in Realm, so a topic
 * with children opens another HomeFragment level and one without children opens its pictures.
 */
package com.elnotor.coloring.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.elnotor.coloring.R;
import com.elnotor.coloring.fragment.HomeFragment;
import com.elnotor.coloring.fragment.MenuFragment;
import com.elnotor.coloring.fragment.PicturesFragment;
import com.elnotor.coloring.model.Menu;
import com.elnotor.coloring.model.RealmTopic;

import io.realm.Realm;

/**
 * The DrawerListener callbacks below stay empty because onCreate registers the toggle, not this
 * activity, as the drawer listener.
 */
public class MainActivity extends BaseActivity implements DrawerLayout.DrawerListener,
        MenuFragment.OnMenuFragmentListener {
    private DrawerLayout drawerLayout;
    private MenuFragment menuFragment;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        configureActionBar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);

        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(
                R.id.menu_fragment);
        menuFragment.setOnMenuFragmentListener(this);

        // Home content is opened on every creation.
        openHomeFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the drawer icon first; other items go to the base class.
        if (actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (actionBarDrawerToggle != null) {
            // Sets the drawer icon to match the drawer's state once creation, including any state
            // restore, has finished.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Not called for this activity, since it is never added as a drawer listener.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onToggleMenu() {
        closeDrawer();
    }

    @Override
    public void onSelectMenu(Menu menu) {
        closeDrawer();

        Menu.MenuType menuType = menu.getType();

        if (menuType == Menu.MenuType.Home) {
            openHomeFragment();

        } else if (menuType == Menu.MenuType.Recent) {
            openRecentFragment();

        } else if (menuType == Menu.MenuType.Topic) {
            String topicId = menu.getTopicId();

            // A short-lived Realm instance, closed right after the count, is used only to decide
            // the route.
            Realm realm = Realm.getDefaultInstance();
            // Counts the topics whose parent is the chosen topic; zero means it is a leaf whose
            // pictures are shown, otherwise its child topics are listed.
            long count = realm.where(RealmTopic.class).equalTo("parentId", menu.getTopicId()).count();
            realm.close();

            if (count == 0) {
                openPicturesFragment(topicId);
            } else {
                openTopicFragment(topicId);
            }
        }
    }

    private void closeDrawer() {
        // Only the left drawer is checked and closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void openTopicFragment(String topicId) {
        // The same fragment as home, given a parent id so it shows that topic's children.
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setParentId(topicId);
        openFragment(R.id.content_layout, homeFragment);
    }

    private void openHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        openFragment(R.id.content_layout, homeFragment);
    }

    private void openRecentFragment() {
        PicturesFragment picturesFragment = new PicturesFragment();
        picturesFragment.setMenuType(Menu.MenuType.Recent);
        openFragment(R.id.content_layout, picturesFragment);
    }

    private void openPicturesFragment(String topicId) {
        PicturesFragment picturesFragment = new PicturesFragment();
        picturesFragment.setMenuType(Menu.MenuType.Topic);
        picturesFragment.setTopicId(topicId);
        openFragment(R.id.content_layout, picturesFragment);
    }
}
