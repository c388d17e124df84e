/*
 * Shows a patient list on the left and the selected patient's detail on the right, and passes
 * events between the two panes. A list click updates the detail; approve, reject, badge and button
 * events from the detail are forwarded to the list or back to the detail. In landscape both panes
 * are shown with the detail placed right of the separator. In portrait the list is hidden, the
 * detail fills the screen with a header back button, and the list is toggled on demand. Both
 * fragments are created once, lazily, and reused.
 */
package com.belvato.homecareservices.esignature.activities.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseMultiPaneActivity;
import com.belvato.homecareservices.esignature.activities.PatientsDetailFragment;
import com.belvato.homecareservices.esignature.activities.PatientsListFragment;

public class PrescriptionMultiPaneActivity extends BaseMultiPaneActivity implements
        PatientsListFragment.OnLeftFragmentClickEventListener,
        PatientsDetailFragment.PrescriptionRightFragmentEventListener {

    private PatientsListFragment patientsListFragment;
    private PatientsDetailFragment patientsDetailFragment;
    private FrameLayout rootContainerView, subContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootContainerView = (FrameLayout) findViewById(R.id.root_container);
        subContainerView = (FrameLayout) findViewById(R.id.sub_container);

    }

    @Override
    public Fragment setupRootActivity() {
        if (patientsListFragment == null) {
            patientsListFragment = new PatientsListFragment();
        }
        return patientsListFragment;
    }

    @Override
    public Fragment setupSubActivity() {
        if (patientsDetailFragment == null) {
            patientsDetailFragment = new PatientsDetailFragment();
        }
        return patientsDetailFragment;
    }

    @Override
    public int setLayout() {
        return R.layout.prescription_multipane_empty;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // In portrait the list is visible when the user taps a row, so the toggle hides it and
        // leaves the chosen detail in view.
        patientsDetailFragment.updateDetails(position);
        if (isPortraitOrientation()) {
            displayLeftPanel();
        }
    }

    @Override
    public void onChoiceClick(int selectionType, int position) {
        // APPROVE marks the selected row and REJECT refreshes the list at that position; any other
        // value does nothing.
        if (selectionType == PatientsDetailFragment.APPROVE) {
            patientsListFragment.drawOvalDrawableForSelectedItem(position);
        } else if (selectionType == PatientsDetailFragment.REJECT) {
            patientsListFragment.refreshList(position);
        }
    }

    @Override
    public void hideLeftPanel() {
        // Only acts in portrait. The null check keeps it from failing if it is called before
        // onCreate has bound the view.
        if (isPortraitOrientation() && rootContainerView != null
                && rootContainerView.getVisibility() == View.VISIBLE) {
            rootContainerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayLeftPanel() {
        if (isPortraitOrientation()) {
            showHideRootViewVisibility();
        }
    }

    /**
     * Toggles between GONE and VISIBLE; any other visibility is left as it is. Showing the list
     * also keeps the detail on full-screen params rather than moving it right of the separator.
     */
    private void showHideRootViewVisibility() {
        if (rootContainerView.getVisibility() == View.GONE) {
            rootContainerView.setVisibility(View.VISIBLE);
            subContainerView.setLayoutParams(fullScreenLayoutParams());
        } else if (rootContainerView.getVisibility() == View.VISIBLE) {
            rootContainerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait hides the list, adds the back header button and widens the detail; landscape
        // reverses all three steps. Other orientation values change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // hide left fragment,
            rootContainerView.setVisibility(View.GONE);
            // add back header button,
            patientsDetailFragment.addHeaderLeftButon();
            // layout parms for portrait mode for right container
            subContainerView.setLayoutParams(fullScreenLayoutParams());
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // show left fragment.
            rootContainerView.setVisibility(View.VISIBLE);
            // Remove the back header button.
            patientsDetailFragment.removeHeaderLeftButton();
            // Set the layout parameters for right container
            subContainerView.setLayoutParams(rightScreenLayoutParams());
        }
    }

    /**
     * To get full screen layout parameters
     */
    private RelativeLayout.LayoutParams fullScreenLayoutParams() {
        // RelativeLayout params are used, so the detail container's parent must be a
        // RelativeLayout. The 20 px left margin leaves a strip at the left edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        return params;
    }

    /**
     * To get the right screen layout params.
     */
    private RelativeLayout.LayoutParams rightScreenLayoutParams() {
        // Height wraps the content, and the container is positioned to the right of the
        // prescription_seprator view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.prescription_seprator);
        return params;
    }

    /**
     * @return true if orientation is portait, else false
     */
    private boolean isPortraitOrientation() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void badgeCount(boolean status, int count) {
        // When status is false the header badge is removed whatever the count. Otherwise the count
        // is shown as text, for example 3 becomes "3".
        if (status) {
            // Display Header badge count
            patientsListFragment.setHeaderBadgeCount(String.valueOf(count));
        } else {
            // Remove Header badge count
            patientsListFragment.removeHeaderBadgeCount();
        }
    }

    @Override
    public void setListener(Button button) {
        // Hands the button straight back to the detail fragment, which performs the wiring.
        patientsDetailFragment.setListener(button);
    }
}
