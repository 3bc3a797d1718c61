/*
 * Abstract base for the app's drawer screens. onCreate creates the shared service objects and
 * registers a back-stack listener, and initUiElements wires the toolbar, the drawer toggle and the
 * navigation menu. Menu items for the profile and account screens first call
 * clearCarouselFragment, which hides the carousel views and records in carouselCleared whether
 * they were showing. When the back stack empties and the container holds no fragment, the listener
 * calls showCarouselFragment, which uses carouselCleared to restore them. setActivityTitle(String,
 * String), setDrawerIndicatorEnabled and clearChatToolbar read fields that initUiElements assigns,
 * so they need it to have run.
 */
package za.co.belnera.jaldavel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import za.co.belnera.jaldavel.fragments.AccountFragment;
import za.co.belnera.jaldavel.mediaplayer.JaldavelMediaPlayer;
import za.co.belnera.jaldavel.network.ApiService;
import za.co.belnera.jaldavel.widgets.CustomToolbarView;
import za.co.belnera.jaldavel.widgets.ScrollControlledViewPager;

/**
 * Holds the toolbar, the navigation drawer and the carousel's shared views and state. The
 * subclass assigns the carousel views in its initUiElements, after calling this one.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected JaldavelApplication jaldavelApp;
    protected ApiService apiService;
    protected CustomToolbarView customToolbarView;
    /**
     * Created once per activity in onCreate, before any view exists.
     */
    protected JaldavelMediaPlayer carouselPlayer;
    protected ScrollControlledViewPager viewPager;
    protected ProgressBar progressBar;
    protected LinearLayout noProfilesLayout;
    protected RelativeLayout playerLayout;
    protected RelativeLayout recordingLayout;

    /**
     * showCarouselFragment sets carouselShowing to true and chatsFragmentShowing to false each
     * time the back stack empties with an empty container.
     */
    protected boolean carouselShowing;
    protected boolean chatsFragmentShowing;
    protected boolean killPopupRunnable = false;
    protected boolean loadCarousel = false;

    private DrawerLayout drawerLayout;
    /**
     * Null until initUiElements runs, so setDrawerIndicatorEnabled and the back-stack path through
     * showCarouselFragment need that call first.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Whether clearCarouselFragment hid a showing carousel, so an emptied back stack shows it again.
     */
    private boolean carouselCleared = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jaldavelApp = (JaldavelApplication) getApplicationContext();
        apiService = new ApiService();
        carouselPlayer = new JaldavelMediaPlayer();
        // Runs on every push and pop of the back stack, but acts only in the case checked below.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Both conditions are needed: popping AccountFragment leaves a count of 0, and
                // undoing its replace leaves the container empty, so the carousel comes back. A
                // fragment put in the container without the back stack keeps the carousel hidden.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0
                        && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                    showCarouselFragment();
                }
            }
        });
    }

    protected void initUiElements() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first, or getSupportActionBar on the next line returns
        // null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Puts the theme's up arrow on the toolbar, which the toggle below keeps for when its
        // drawer indicator is off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customToolbarView = (CustomToolbarView) findViewById(R.id.customToolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's icon to whether the drawer is currently open or closed.
        drawerToggle.syncState();
        // With the drawer indicator off, the toolbar shows an up arrow that acts like Back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is closed for every item, including ids the switch does not handle.
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (item.getItemId()) {
                    case R.id.nav_carousel:
                        Intent intent = new Intent(BaseActivity.this, CarouselActivity.class);
                        // With CLEAR_TOP, if a CarouselActivity is already in the task, the
                        // activities above it are finished rather than another copy being stacked
                        // on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case R.id.nav_profile:
                        // Called before the fragment is loaded, while the pager is still visible,
                        // so carouselCleared records that it was showing.
                        clearCarouselFragment();
                        loadProfileFragment();
                        break;
                    case R.id.nav_settings:
                        loadSettingsFragment();
                        break;
                    case R.id.nav_account:
                        clearCarouselFragment();
                        // Because the replace is on the back stack, Back pops it, and the listener
                        // from onCreate can then restore the carousel.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, new AccountFragment(), "AccountFragment")
                                .addToBackStack("AccountFragment")
                                .commit();
                        break;
                }
                // Returning true shows the item as selected, whatever its id.
                return true;
            }
        });
    }

    public void setActivityTitle(int titleRes) {
        // Looked up here, as the subclass sets the title before initUiElements runs.
        ((CustomToolbarView) findViewById(R.id.customToolbar)).setTitle(titleRes);
    }

    public void setActivityTitle(String title, String imageUrl) {
        // customToolbarView is assigned in initUiElements, so this overload must not run before
        // it.
        customToolbarView.setTitle(title);
        customToolbarView.setTitleImage(imageUrl);
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Hides the carousel's pages, player and recorder while another screen fills the container.
     */
    public void clearCarouselFragment() {
        // Only a visible pager sets the flag. If the carousel is already hidden, the flag keeps
        // its old value: clearing for profile and then for account leaves it true.
        if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
            carouselCleared = true;
        }
        // GONE is applied every time, even when nothing was visible.
        setCarouselVisibility(View.GONE);
    }

    private void showCarouselFragment() {
        // Visibility comes back only if this class hid it. A carousel that was never visible stays
        // hidden, but the flags, title and drawer indicator below are still reset.
        if (carouselCleared) {
            carouselCleared = false;
            setCarouselVisibility(View.VISIBLE);
        }
        carouselShowing = true;
        chatsFragmentShowing = false;
        setActivityTitle(R.string.app_name);
        setDrawerIndicatorEnabled(true);
    }

    private void setCarouselVisibility(int visibility) {
        // Each view is null-checked because only a subclass that has a carousel assigns these
        // views.
        if (playerLayout != null) {
            playerLayout.setVisibility(visibility);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(visibility);
        }
        if (viewPager != null) {
            viewPager.setVisibility(visibility);
        }
    }

    /**
     * Lowers the toolbar's unread count by one after a message has been played.
     */
    public void clearChatToolbar() {
        // Floors the count at zero: 3 becomes 2, while 0 gives max(0, -1) = 0. updateMessages runs
        // after the new count is set.
        customToolbarView.setNumOfMsgsToRead(Math.max(0, customToolbarView.getNumOfMsgsToRead() - 1));
        customToolbarView.updateMessages();
    }

    /**
     * Called from the profile menu item after the carousel has been cleared.
     */
    public abstract void loadProfileFragment();

    /**
     * Called from the settings menu item without clearing the carousel first.
     */
    public abstract void loadSettingsFragment();

    public abstract void removeRecorderFragment();
}
