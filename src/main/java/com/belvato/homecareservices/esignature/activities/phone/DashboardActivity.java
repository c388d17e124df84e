package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.activities.ChangePassword;
import com.belvato.homecareservices.esignature.activities.LoginActivity;
import com.belvato.homecareservices.esignature.entities.Announcement;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.services.AnnouncementService;
import com.belvato.homecareservices.esignature.services.PrescriptionService;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.util.ArrayList;

/**
 * Acts as the listener for both services, so their results arrive in the callback methods below.
 */
public class DashboardActivity extends BaseSinglePaneActivity implements PrescriptionService.PrescriptionServiceListener, AnnouncementService.AnnouncementServiceListener {
    private ProgressBar refreshDialog;
    private LinearLayout dashBoardLayout;
    private ListView clinicsList;
    private ArrayList<Clinic> clinics;
    private ArrayList<Announcement> announcements;
    private TodoAdapter clinicsAdapter;
    private RelativeLayout announcementLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.dashboard_singlepane_screen);
        super.onCreate(savedInstanceState);
        dashBoardLayout = (LinearLayout) findViewById(R.id.dashboard_layout);
        // populate profile info; like onResume, skipped when the screen is re-created with no user
        if (ApplicationEx.currentUser != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(ApplicationEx.currentUser.getFirstName() + " " + ApplicationEx.currentUser.getLastName());
            ((TextView) findViewById(R.id.tv_loginTime)).setText(getString(R.string.extraneal_lastlogin) + ApplicationEx.currentUser.getLastlogindate());
        }
        
        refreshDialog = (ProgressBar) findViewById(R.id.refresh_bar);
        clinics = new ArrayList<Clinic>();
        announcements=new ArrayList<Announcement>();
        clinicsAdapter = new TodoAdapter();

        clinicsList = (ListView) findViewById(R.id.lst_todo);
        clinicsList.setAdapter(clinicsAdapter);

        clinicsList.setOnItemClickListener(itemClickListener);
        
        announcementLayout = (RelativeLayout) findViewById(R.id.annoucement_layout);
        announcementLayout.setOnClickListener(buttonListener);
        
       ImageButton refresh = (ImageButton) findViewById(R.id.refresh);      
       refresh.setOnClickListener(buttonListener);
       
       TextView announcementCount=(TextView) announcementLayout.findViewById(R.id.tv_annoucement_count);
       // Shows 0 until the announcement request returns, because the list starts empty.
       announcementCount.setText(Integer.toString(announcements.size())); 
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ApplicationEx.currentUser != null) {
        	// Agreement takes priority over the password change. Both screens are started without
        	// finishing this one, so the checks run again when the user comes back.
        	if(!ApplicationEx.currentUser.isTermsAndConditionsAccepted() || !ApplicationEx.currentUser.iseSignaureTermsAndConditionsAccepted()){
	       		Intent intent = new Intent(this, AgreementActivity.class);
	    		startActivity(intent);
	    	}
	    	else{
				if (ApplicationEx.currentUser.isPasswordChangeRequired()) {
					Intent intent = new Intent(this, ChangePassword.class);
					startActivity(intent);
				} 
				else{
					// Data is fetched on every resume, so returning from a clinic screen refreshes
					// the counts.
					dashBoardLayout.setVisibility(View.GONE);
					showDialog();
					getPrescriptionAndAnnouncements();
				}
	        }
        }
    }

    /**
     * The two requests are independent. Only the prescription callbacks make the layout visible
     * again, while the announcement callbacks just update the count or show a message.
     */
    private void getPrescriptionAndAnnouncements() {
        PrescriptionService prescriptionService = new PrescriptionService(this, ApplicationEx.currentUser);
        prescriptionService.setListener(this);
        ApplicationEx.operationsQueue.execute(prescriptionService);
        
        AnnouncementService announcementService=new AnnouncementService(this,ApplicationEx.currentUser);
        announcementService.setListener(this);
        ApplicationEx.operationsQueue.execute(announcementService);
        
    }

    @Override
    public void onBackPressed() {
        // The flag is set before finishing so it is in place when the next screen checks it.
        ApplicationEx.isLastActivityDashboard = true;
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves the dashboard menu item unhandled, since this screen is already
        // the dashboard.
        if (item.getItemId() == R.id.menu_dashboard)
            return false;
        else
            return super.onOptionsItemSelected(item);
    }

    // ///////////////////////////UI Methods to show ProgessBars/////////////////
    private void showDialog() {
        if (refreshDialog != null)
            refreshDialog.setVisibility(View.VISIBLE);
    }

    private void hideDialog() {
        try {
            if (refreshDialog != null)
                refreshDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d("DashboardActivity", "hideDialog :: Exception might occur if the back key is pressed on the device.");
        }
    }

    private class TodoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 rows while the clinic list is null.
            return clinics != null ? clinics.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders, so the click listener indexes clinics
            // directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // no recycled row available, inflate a new one
                view = LayoutInflater.from(DashboardActivity.this).inflate(R.layout.clinic_list_row, null);
            }

            TextView clinicName = (TextView) view.findViewById(R.id.clinic_name);
            clinicName.setText(clinics.get(position).getName());

            TextView clinicCount = (TextView) view.findViewById(R.id.clinic_prescription_count);
            // The count shown is the size of the clinic's prescription list.
            clinicCount.setText(Integer.toString(clinics.get(position).getPrescriptions().size()));
            return view;
        }

    }

    @Override
    public void onPrescriptionServiceFinished(ArrayList<Clinic> listClinic) {
        dashBoardLayout.setVisibility(View.VISIBLE);
        hideDialog();
	        // Stored globally so ApproveActivity can read the same list. Replacing the field is
	        // enough for the adapter, which reads clinics on each call.
	        ApplicationEx.clinics = listClinic;
	        clinics = listClinic;
	        clinicsAdapter.notifyDataSetChanged(); 
	    Log.d("DashboardActivity", "clinic.length(): " + clinics.size());
    }
    
    @Override
    public void onPrescriptionServiceFailed(int errorNumber, String message) {
        dashBoardLayout.setVisibility(View.VISIBLE);
        hideDialog();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // On an unauthorized error the stored user is cleared, and CLEAR_TOP brings up the login
        // screen. With a null user, onResume and onCreate skip their user-dependent work.
        if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
            ApplicationEx.currentUser = null;
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    @Override
    public void onAnnouncementServiceFinished(ArrayList<Announcement> announcements) {
    	// Replaces the list that the announcement screen will receive and refreshes the count.
    	this.announcements=announcements;	
    	TextView announcementCount=(TextView) announcementLayout.findViewById(R.id.tv_annoucement_count);
        announcementCount.setText(Integer.toString(announcements.size())); 
	}

	@Override
	public void onAnnouncementServiceFailed(long errorNumber, String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();	
	}

    private View.OnClickListener buttonListener = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			switch (v.getId()) {				
  			case R.id.annoucement_layout:
  				Intent announcementIntent=new Intent(DashboardActivity.this,AnnouncementScreen.class);
  				// The current announcement list, which is empty until the service returns, travels
  				// to the next screen as an extra.
  				announcementIntent.putExtra("announcements", announcements);
  				startActivity(announcementIntent);
  				break;
  			case R.id.refresh:
  				Window window = getWindow();
                if (window != null)
                    window.getDecorView().findViewById(android.R.id.content).setAnimation(UIHelper.fadeInAnimation(DashboardActivity.this));
                dashBoardLayout.setVisibility(View.GONE);
                showDialog();
                getPrescriptionAndAnnouncements();  
  				break;				
  			}
  		}
  	};
  	 //listens to the clicks on list item and will load the patients for the particular clinic
  	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          		Intent intent = new Intent();
          		intent.putExtra("CLINIC_ID", clinics.get(position).getid());
          		intent.setClass(DashboardActivity.this, TodoActivity.class);
          		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          		startActivity(intent);  
  		}
  	};
  	
}
