/*
 * Shows one list row per clinic, where each row is a clinic's list of ClinicPhysician entries: a
 * header with the clinic name taken from the first entry, then one radio button per physician.
 * Clicking a button records that entry in a selection list that holds at most one entry per clinic
 * id, replacing any earlier pick for the same clinic through ClinicPhysician.equals. The same list
 * decides which button is checked when a row is drawn again. Callers read it through
 * getClinicPhysician or as a space-separated string of distinct physician names.
 */
package com.belvato.homecareservices.esignature.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.entities.ClinicPhysician;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClinicsWithPhysicianAdapter extends BaseAdapter {
	/**
	 * Each element is one row: the physicians of a single clinic, in the order shown. Each list
	 * must be non-empty, since getView reads get(0) for the header and that throws on an empty
	 * list.
	 */
	private ArrayList<List<ClinicPhysician>> mData = new ArrayList<List<ClinicPhysician>>();
	/**
	 * Selected entries, at most one per clinic id; the click listeners of every row and getView
	 * all share this list.
	 */
	private ArrayList<ClinicPhysician> ClinicPhysicianArrayList = new ArrayList<ClinicPhysician>();
	private LayoutInflater mInflater;
	Context _context;

	public ClinicsWithPhysicianAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._context = context;
	}

	public void addItem(final List<ClinicPhysician> object) {
		mData.add(object);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return mData.size();
	}

	public List<ClinicPhysician> getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView textView;
		public RadioGroup rg;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row view is inflated only when none is reused. The label and buttons are set for every
		// position, since a reused convertView still shows the clinic it was last given.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.snippet_item1, null);

			holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
			holder.rg = (RadioGroup) convertView.findViewById(R.id.clinic_rg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(getItem(position).get(0).clinicName);

		// A reused row still holds the previous clinic's buttons, so they are dropped before the
		// new ones are added.
		holder.rg.removeAllViews();

		for (final ClinicPhysician clinicPhysician : getItem(position)) {
			RadioButton rb = new RadioButton(_context);
			rb.setText(clinicPhysician.physicianName);
			rb.setTextColor(Color.BLACK);
			rb.setTag(clinicPhysician);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// keep only one selected physician per clinic
					ClinicPhysician clinicPhysician =(ClinicPhysician) v.getTag();
					List<ClinicPhysician> physiciansToReomve = new ArrayList<ClinicPhysician>();
					// Because equals matches on clinicId, the removal list gets one copy for each
					// selected entry of the same clinic, and each remove drops one such entry;
					// with an earlier pick for clinic 7, that pick is removed and the clicked
					// entry is appended.
					for(int i = 0; i < ClinicPhysicianArrayList.size(); i++){
						if(clinicPhysician.clinicId == ClinicPhysicianArrayList.get(i).clinicId){
							physiciansToReomve.add(clinicPhysician);
						}
					}
					for(ClinicPhysician physicianToRemove : physiciansToReomve){
						ClinicPhysicianArrayList.remove(physicianToRemove);
					}
					ClinicPhysicianArrayList.add(clinicPhysician);
				}
			});
			// The button is added before check is called because RadioGroup gives a child
			// RadioButton without an id a generated one, and check needs that id.
			holder.rg.addView(rb);
			// a row built again shows the physician already picked for its clinic
			int picked = ClinicPhysicianArrayList.indexOf(clinicPhysician);
			// indexOf finds this clinic's selected entry through equals; the == test then checks
			// that it is this very physician and not another one of the same clinic.
			if (picked >= 0 && ClinicPhysicianArrayList.get(picked) == clinicPhysician)
				holder.rg.check(rb.getId());
		}
		return convertView;
	}

	public ArrayList<ClinicPhysician> getClinicPhysician() {
		// Returns the live list, so callers see later clicks, and any change they make alters the
		// adapter's selection.
		return ClinicPhysicianArrayList;
	}
	
	public String getUniqueSelectedClinicPhysicianNames(){
		String toReturn = "";

		Set<String> uniqueNames = new HashSet<String>();
		// Names keep selection order, each followed by a space; e.g. picks A, B, A give "A B ",
		// and no picks give an empty string.
		for(ClinicPhysician selectedPhysician :ClinicPhysicianArrayList){
			if(uniqueNames.add(selectedPhysician.physicianName)){
				toReturn += selectedPhysician.physicianName + " ";
			}
		}
		return toReturn;
	}
}
