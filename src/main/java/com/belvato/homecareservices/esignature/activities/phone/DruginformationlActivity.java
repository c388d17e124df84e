/*
 * Shows a fixed list of six drug-information topics and opens a details screen for the one tapped.
 * onCreate fills the option strings first, then binds the inner adapter to the list view, so the
 * adapter always reads a filled list. Only the tapped row's position is handed on, as an int
 * extra, so the order in which options are added is what ties each row to the content the details
 * screen shows.
 */
package com.belvato.homecareservices.esignature.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.BaseSinglePaneActivity;
import com.belvato.homecareservices.esignature.activities.DruginformationDetailsActivity;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;

import java.util.ArrayList;

public class DruginformationlActivity extends BaseSinglePaneActivity implements AdapterView.OnItemClickListener{

	private ListView drugInfoListView;
	/**
	 * Filled once in onCreate and read by the adapter for both the row count and each row's text;
	 * its index order is the position sent on tap.
	 */
	private ArrayList<String> drugInformationListOptions;
	private DrugInformationListAdapter drugInfoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.druginformation_singlepane_screen);
		super.onCreate(savedInstanceState);
		
		//Customize the header bar
		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		
		// Must run before the adapter is attached below, because getCount and getView read the
		// list this call creates.
		createDrugInformationList();
		
		drugInfoListView = (ListView) findViewById(R.id.drug_list);
		drugInfoAdapter = new DrugInformationListAdapter();
		drugInfoListView.setAdapter(drugInfoAdapter);
		
		drugInfoListView.setOnItemClickListener(this);
		
		//Customize the header bar with the necessary elements
		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		getSupportHeaderHelper().setLableDetails(R.string.drug_information);
		
	}
	
	
	/**
	 * Invoked when option menu item is clicked
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// The menu entry for this same screen is reported as not handled and does nothing here;
		// every other id goes to the base class.
		switch (itemId) {
		case R.id.menu_drug_info:
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Invoked when we click an item on listview
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position, 0 to 5 in the order of createDrugInformationList, is sent as the
		// DRUG_URL_ID extra; tapping the third row sends 2.
		Intent i = new Intent(this, DruginformationDetailsActivity.class);
		i.putExtra("DRUG_URL_ID", position);
		// Started for a result with request code 1001.
		startActivityForResult(i, 1001);
	}
	
	
	private ArrayList<String> createDrugInformationList(){
		
		drugInformationListOptions = new ArrayList<String>();

		drugInformationListOptions.add(getString(R.string.drugInfo_Option1));
		drugInformationListOptions.add(getString(R.string.drugInfo_Option2));
		drugInformationListOptions.add(getString(R.string.drugInfo_Option3));
		drugInformationListOptions.add(getString(R.string.drugInfo_Option4));
		drugInformationListOptions.add(getString(R.string.drugInfo_Option5));
		drugInformationListOptions.add(getString(R.string.drugInfo_Option6));
		
		return drugInformationListOptions;
	}
	
	public class DrugInformationListAdapter extends BaseAdapter{
		

		@Override
		public int getCount() {
			
			// Zero only while the options list is unset; once onCreate has run it is 6.
			return drugInformationListOptions!=null ? drugInformationListOptions.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getView takes the row text straight from the options list by position, so no item
			// object is returned here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
	        // A recycled row is reused as is and only its text is reset below; a new row is
	        // inflated only when there is none to reuse.
	        if (row == null) {
	            LayoutInflater inflater = LayoutInflater.from(DruginformationlActivity.this);
	            row = inflater.inflate(R.layout.drug_info_list, null);
	        }
	        TextView option = (TextView) row.findViewById(R.id.tv_option);
	        option.setText(drugInformationListOptions.get(position));

	        return row;
			
			
		}
		
	}


}
