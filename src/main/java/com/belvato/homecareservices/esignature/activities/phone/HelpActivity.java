/*
 * Lists five help topics and opens HelpSubActivity for the one tapped. onCreate sets the header
 * label, fills the topic strings, then attaches the inner adapter so it reads a filled list. Only
 * the tapped position travels to the next screen, which maps that number back to a topic, so the
 * order topics are added here must match that screen's numbering.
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
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;

import java.util.ArrayList;

public class HelpActivity extends BaseSinglePaneActivity implements AdapterView.OnItemClickListener {

	private ListView helpList;
	private ArrayList<String> helpOptions;
	private HelpAdapter helpAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help_singlepane_screen);
		super.onCreate(savedInstanceState);

		//Customize the header bar
		getSupportHeaderHelper().addHeaderBarElement(HeaderHelperSupport.HeaderElement.LABLE, HeaderHelperSupport.HeaderElementLocation.CENTER);
		getSupportHeaderHelper().setLableDetails(R.string.menu_help); 
		createHelpTopicList();

		//Initialize the list view and set the adapter
		helpList = (ListView) findViewById(R.id.help_list);
		helpAdapter = new HelpAdapter();
		helpList.setAdapter(helpAdapter);

		helpList.setOnItemClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// The menu entry for this same screen is reported as not handled; every other id goes to
		// the base class.
		switch (itemId) {
		case R.id.menu_help:
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent i = new Intent(this, HelpSubActivity.class);
		//Passing only the menu item that is tapped
		i.putExtra("HELP_MENU_ID", position);
		// Started with startActivity, so no result comes back to this screen.
		startActivity(i);
	}
	

	/**
	 * Positions follow this order: 0 help_Privacy_Policy, 1 help_TnC, 2 help_esing_TnC, 3
	 * help_HelpFAQ, 4 help_contactus, matching the view constants in HelpSubActivity.
	 */
	private void createHelpTopicList() {
		helpOptions = new ArrayList<String>();
		helpOptions.add(getString(R.string.help_Privacy_Policy));
		helpOptions.add(getString(R.string.help_TnC));
		helpOptions.add(getString(R.string.help_esing_TnC));
		helpOptions.add(getString(R.string.help_HelpFAQ));
		helpOptions.add(getString(R.string.help_contactus));
	}
	
	private class HelpAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Zero only before createHelpTopicList has run; afterwards 5.
			return helpOptions != null ? helpOptions.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			
            View row = convertView;
            // A recycled row is reused and only its text is reset; a new row is inflated only when
            // none is passed in.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(HelpActivity.this);
                row = inflater.inflate(R.layout.help_option_list_row, null);
            }
			
            TextView option = (TextView) row.findViewById(R.id.tv_option);
            option.setText(helpOptions.get(position));
           
			return row;
			
		}
		
	}
}
