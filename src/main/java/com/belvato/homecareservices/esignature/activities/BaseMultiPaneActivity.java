package com.belvato.homecareservices.esignature.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvato.homecareservices.esignature.R;

/*
 * Common code for the tablet's pages remain
 * The only differences would be the root fragment and sub fragment
 */
public abstract class BaseMultiPaneActivity extends BaseActivity {

    /**
     * Declare a two Fragments to store Root_activity and Sub_activity's contained activity
     */
    Fragment rootContainerFragment;
    Fragment subContainerFragment;

    /* (non-Javadoc)
     * @see com.belvato.homecareservices.esignature.activities.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout returned by setLayout must contain root_container and sub_container.
        setContentView(setLayout());

        // Fragments are added only on first creation. After recreation the fragment manager
        // restores the earlier ones, so adding again would duplicate them; both fields then stay
        // null.
        if (savedInstanceState == null) {
            rootContainerFragment = setupRootActivity();
            subContainerFragment = setupSubActivity();
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, rootContainerFragment).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.sub_container, subContainerFragment).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //setting up fragments according to lifecycle of activity
        rootContainerFragment = setupRootActivity();
        // These new instances only replace the field references. Nothing adds them to the fragment
        // manager, so the displayed fragments stay the same.
        subContainerFragment = setupSubActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
     * Derived class implements this function to return the root fragment
     */
    public abstract Fragment setupRootActivity();

    /*
     * Derived class implements this function to provide the contained fragment
     */
    public abstract Fragment setupSubActivity();

    /*
     * Derived class implements this function to return layout
     */
    public abstract int setLayout();

}
