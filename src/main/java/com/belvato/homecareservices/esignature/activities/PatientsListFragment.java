/*
 * Shows every clinic's prescriptions as one flat list, one patient row per prescription, with a
 * clinic title above the first row of each clinic. The host activity must implement
 * OnLeftFragmentClickEventListener; it receives row clicks and the header badge button. Rows are
 * not filled while the activity is created. onActivityCreated posts addPrescriptionToList a second
 * later, which rebuilds the shared patients list, redraws it, then highlights and reports the
 * first row of the clinic named in the intent. selectedItem is shared by the click and refresh
 * methods and the adapter, which draws that row with a red circle.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.Patient;
import com.belvato.homecareservices.esignature.entities.Prescription;

import java.util.ArrayList;

public class PatientsListFragment extends ListFragment {

        /**
         * Static, so one list is shared by every instance of this fragment; onCreate and
         * populatePrescriptionList replace it with a new list, and the adapter reads it on every
         * call.
         */
        protected static ArrayList<Patient> patients;
      
        private OnLeftFragmentClickEventListener onListItemClick;
        private PatientsPrescriptionListAdapter patientAdapter;
        private TextView totalCount;
        /**
         * Index of the highlighted row in patients; getView draws the row at this index with the
         * red circle and every other row transparent.
         */
        public int selectedItem = 0;
        private TextView headerBadgeCount;
        private Button headerBadgeButton;
        /**
         * Clinic whose rows are highlighted and scrolled to after the delayed fill; read from the
         * CLINIC_ID intent extra, 0 when the extra is missing.
         */
        private int clinicID = 0;
        /**
         * Posts to the looper of the thread that created the fragment; onDestroyView clears every
         * callback on it, including a pending fill.
         */
        private final Handler handler = new Handler();
        protected static ArrayList<Clinic> clinic;
        /*
         *  The activity needs to implement this interface so that the onListItemClick
         * event in this fragment can be passed up to the activity to notify
         * other fragments.
         */
        public interface OnLeftFragmentClickEventListener {
            void onListItemClick(ListView l, View v, int position, long id);
            void setListener(Button headerBadgeButton);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast throws ClassCastException at attach time if the activity does not implement
            // the listener, so a wrong host fails here rather than on the first click.
            onListItemClick = (OnLeftFragmentClickEventListener) activity;
            
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            patientAdapter = new PatientsPrescriptionListAdapter();
            patients = new ArrayList<Patient>();
         	clinicID= getActivity().getIntent().getIntExtra("CLINIC_ID", 0);
         	clinic  = ApplicationEx.clinics;
        }
        /**
         * Flattens the clinics in list order, adding one Patient per prescription with that
         * prescription attached, and flags the first row of each clinic so getView shows the
         * clinic title above it. Returns the index where the rows of the clinic with the given id
         * begin: 0 when no clinic matches, the last match if several share the id. For clinics
         * holding 3, 2 and 4 prescriptions, asking for the third returns 3 + 2 = 5.
         */
        public int populatePrescriptionList(int ClinicId)
        {
        	patients = new ArrayList<Patient>();
        	int currentCount = 0;
        	int prescriptionListIndex = 0;
        	for(int i = 0; i<clinic.size();i++)
        		{
        		if(clinic.get(i).getid() == ClinicId)
        			{
        			// currentCount still holds the rows added before this clinic, so it is the
        			// index of this clinic's first row.
        			prescriptionListIndex = currentCount;
        			}
        	        
        			for(int j = 0; j<clinic.get(i).getPrescriptions().size(); j++)
        			{
        			Prescription temp =  clinic.get(i).getPrescriptions().get(j);
        			Patient p = clinic.get(i).getPrescriptions().get(j).getPatient();
        			p.setPrescription(temp);
        			if(j == 0)
        				p.setShowTitle(true);
        			patients.add(p);
        			}
        			currentCount = currentCount + clinic.get(i).getPrescriptions().size();
        		}
        	return prescriptionListIndex;
        			
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.patients_list_screen, container, false);
            totalCount = (TextView) v.findViewById(R.id.total_patient);
            // On first creation onCreate has just replaced patients with an empty list, so this
            // reads "0 Prescriptions" until refreshList updates it.
            if(patients.size() == 1)
                totalCount.setText(patients.size()+" Prescription");
            else
                totalCount.setText(patients.size()+" Prescriptions");
            
            headerBadgeButton = (Button) v.findViewById(R.id.header_bedge_button);
            onListItemClick.setListener(headerBadgeButton);
            return v;
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            
            // On older Android versions a footer can only be added before the adapter is set, so
            // this must come before setListAdapter.
            View rowFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_footer, null);
            getListView().addFooterView(rowFooter);
            
            setListAdapter(patientAdapter);
            
            // The list is filled one second after the activity is created, not during it. Until
            // then the list is empty. onDestroyView cancels a fill that has not run yet.
            handler.postDelayed(new Runnable() {  
              @Override  
              public void run()
              {
            	  addPrescriptionToList();
              }
            }, 1000);
        }

        @Override
        public void onDestroyView() {
            // Passing null removes every pending runnable and message, so a fill posted less than
            // a second ago never runs against a destroyed list view.
            handler.removeCallbacksAndMessages(null);
            super.onDestroyView();
        }
      

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        	// getView tags every adapter row with its ViewHolder; a clicked view without a tag is
        	// ignored, so nothing is selected or reported for it.
        	if(v.getTag() != null)
        	{
        		super.onListItemClick(l, v, position, id);
                selectedItem = position;
                patientAdapter.notifyDataSetChanged();
                 
                // Dispatch this event up to the activity to pass over to other fragments that need it
                onListItemClick.onListItemClick(l, v, position, id);
        	}
           
        }
        
        public void drawOvalDrawableForSelectedItem (int position) {
        	selectedItem = position;
            // In CHOICE_MODE_SINGLE, checking this row unchecks any other. selectedItem also
            // decides which row getView draws with the red circle. The rows are redrawn even when
            // this row was checked already, so its approved mark follows the status.
            patientAdapter.notifyDataSetChanged();
            getListView().setItemChecked(selectedItem, true);
        }
        
        /**
         * Redraws the rows and the count label, then selects the given row. The label reads "1
         * Prescription" for one row, "3 Prescriptions" for three and "No Records Found" for none.
         */
        public void refreshList (int position) {
        	patientAdapter.notifyDataSetChanged();
        	if(patients.size() > 0)
        	{
        		 if(patients.size() == 1)
                     totalCount.setText(patients.size()+" Prescription");
                 else
                     totalCount.setText(patients.size()+" Prescriptions");
        	}
        	else
        		totalCount.setText("No Records Found");
            drawOvalDrawableForSelectedItem(position);
        }
        
        private class PatientsPrescriptionListAdapter extends BaseAdapter {
        
            @Override
            public int getCount() {
                return patients.size();
            }

            @Override
            public Object getItem(int item) {
                return null;
            }

            @Override
            public long getItemId(int item) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one, so its views and ViewHolder tag
                // are kept from an earlier position.
                View row = convertView;

                if (row == null) {
                    row = LayoutInflater.from(getActivity()).inflate(R.layout.patients_list_row, null);
                }
                // A recycled row already carries its ViewHolder, so the findViewById lookups run
                // only for a newly inflated row.
                ViewHolder viewHolder = (ViewHolder) row.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder();
                    viewHolder.firstName = (TextView) row.findViewById(R.id.first_name);
                    viewHolder.lastName = (TextView) row.findViewById(R.id.last_name);
                    viewHolder.isApprove = (ImageView) row.findViewById(R.id.is_approved);
                    viewHolder.backgroundView = row.findViewById(R.id.background_view);
                    viewHolder.titleView = row.findViewById(R.id.title_view);
                    viewHolder.title = (TextView) row.findViewById(R.id.title);
                }
                
                // Every field is set on each call, because a recycled row still shows whatever its
                // previous position set.
                if(patients.get(position).isShowTitle())
                {
                	viewHolder.titleView.setVisibility(View.VISIBLE);
                }
                else
                {
                	viewHolder.titleView.setVisibility(View.GONE);
                }
                
                viewHolder.title.setText(patients.get(position).getPrescription().getClinic().getName());
                
                viewHolder.firstName.setText(patients.get(position).getFirstName());
                viewHolder.lastName.setText(patients.get(position).getLastName()+",");
                
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout whether the
                // prescription is approved or not.
                if(patients.get(position).getPrescription().getApproved() == 1)
                    viewHolder.isApprove.setVisibility(View.VISIBLE);
                else
                    viewHolder.isApprove.setVisibility(View.INVISIBLE);
                
                if(position == selectedItem) {
                    viewHolder.backgroundView.setBackgroundResource(R.drawable.red_circle);
                } else {
                    viewHolder.backgroundView.setBackgroundColor(getResources().getColor(R.color.color_transperent));
                }

                row.setBackgroundResource(R.drawable.list_selector);
                
                // Stores the holder for reuse; onListItemClick also relies on this tag to tell
                // patient rows from other views.
                row.setTag(viewHolder);
                return row;
            }
            
        }
        
        /*
         * Simple ViewHolder to store our row view items
         * This just improves performance of the list because we don't have to 
         * do a million findViewById calls
         */
        private class ViewHolder {
            TextView firstName;
            TextView lastName;
            ImageView isApprove;
            View backgroundView;
            View titleView;
            TextView title;
        }
        
        /**
         * Looks the badge up in the activity's layout on each call, not in this fragment's view;
         * if the activity has no such view, setVisibility throws a NullPointerException.
         */
        public void setHeaderBadgeCount(String count) {
            headerBadgeCount = (TextView)getActivity().findViewById(R.id.header_bedge);
            headerBadgeCount.setVisibility(View.VISIBLE);
            headerBadgeCount.setText(count);
        }
        public void removeHeaderBadgeCount() {
            headerBadgeCount = (TextView)getActivity().findViewById(R.id.header_bedge);
            headerBadgeCount.setVisibility(View.GONE);
        }
        
        /**
         * Runs from the delayed post. refreshList(0) redraws the rows and the count label, then
         * the clinic's first row is highlighted, scrolled to and reported to the activity. The
         * activity receives null for the list and the view, so its onListItemClick must accept
         * nulls.
         */
        public void addPrescriptionToList()
        {
        	int selectedPresciptionListItem = populatePrescriptionList(clinicID);
        	refreshList(0);
        	drawOvalDrawableForSelectedItem(selectedPresciptionListItem);
        	getListView().setSelection(selectedPresciptionListItem);
        	onListItemClick.onListItemClick(null, null, selectedPresciptionListItem, 0);
        }
    }
