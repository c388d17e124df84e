/*
 * Builds a dashboard of image tiles: a landscape set with one tile per key of the tools_options
 * array, and a portrait set laid out two tiles per row. It shows one set or the other based on the
 * current orientation. Tapping a tile slides it away with a TranslateAnimation; this fragment
 * listens to that animation, marks a popup as open when it starts, and opens a dialog when it
 * ends. The dialog shows either a drug-information list, whose rows open a details activity, or a
 * WebView loading a fixed page. Dismissing the dialog slides the tile back and reopens taps;
 * selectedView, selectedFlag, layoutIdForPopup, isPopupAvailable and orientation carry state
 * between these steps.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Implements AnimationListener so that tile slide animations call back into onAnimationStart and
 * onAnimationEnd, which drive the popup.
 */
public class DashboardFragment extends Fragment implements Animation.AnimationListener {

	private ListView drugInfoList;
	private ArrayList<String> drugOptions;
	private LinearLayout dashboardItemView, dashboardPortItemView;
	/**
	 * One of the *_VIEW constants, set by the tap handler and read in onAnimationEnd to choose the
	 * dialog content.
	 */
	private int selectedFlag;
	private View selectedView;
	private Animation translationAnimation;
	/**
	 * True from the start of a slide-out animation until the dialog is dismissed; while true, tile
	 * taps are ignored.
	 */
	private boolean isPopupAvailable;
	/**
	 * Layout resource for the next dialog; showDialog does nothing while this is still 0.
	 */
	private int layoutIdForPopup;
	private Button homeCareService;
	/**
	 * Cached orientation that picks the slide direction both out and back; set in
	 * onActivityCreated and in updateLayoutDetails.
	 */
	private int orientation;
	/**
	 * These values act as map keys, as tile flags in createFinalRowView and as dialog selectors in
	 * showDialog, so all three must agree.
	 */
	private final int DRUG_INFO_VIEW = 0x00;
	private final int TERMS_CONDITION_VIEW = 0x01;
	private final int PRIVACY_POLICY_VIEW = 0x02;
	private final int ESIGNATURE_TERMS_CONDITION_VIEW = 0x03;
	private final int HELP_VIEW = 0x04;
	private final int CONTACT_US_VIEW = 0x05;

	/**
	 * Four keys, 0 to 3, and two tiles per portrait row, so only keys 0 and 2 start a row;
	 * HELP_VIEW and CONTACT_US_VIEW never appear in portrait.
	 */
	private String[] dashboardPortItemArray = { "DRUG_INFO_VIEW",
			"TERMS_CONDITION_VIEW", "PRIVACY_POLICY_VIEW",
			"ESIGNATURE_TERMS_CONDITION_VIEW" };
	/**
	 * TreeMap keeps keys in ascending order, so tiles are inflated in index order.
	 */
	private TreeMap<Integer, String> dashboardItems;
	private TreeMap<Integer, String> dashboardPortItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dashboardItems = new TreeMap<Integer, String>();
		// The length of this array decides how many landscape tiles exist; indexes above 5 reach
		// the default case and get no image or id.
		String[] options = getActivity().getResources().getStringArray(
				R.array.tools_options);
		int i;
		if (options != null) {
			for (i = 0; i < options.length; i++) {
				dashboardItems.put(i, options[i]);
			}
		}

		dashboardPortItems = new TreeMap<Integer, String>();
		for (i = 0; i < dashboardPortItemArray.length; i++) {
			dashboardPortItems.put(i, dashboardPortItemArray[i]);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View dashboardView = inflater.inflate(R.layout.dashboard_screen,
				container, false);

		dashboardItemView = (LinearLayout) dashboardView
				.findViewById(R.id.tools_options);
		dashboardPortItemView = (LinearLayout) dashboardView
				.findViewById(R.id.tools_port_options);

		// Creating dashboard items
		Iterator<Map.Entry<Integer, String>> keyValues = dashboardItems.entrySet()
				.iterator();
		// Each key becomes one landscape tile appended to dashboardItemView.
		while (keyValues.hasNext()) {
			Map.Entry<Integer, String> value = keyValues.next();
			Integer key = value.getKey();

			setUpDashBoardItems(key, inflater, dashboardItemView,
					Configuration.ORIENTATION_LANDSCAPE);
		}

		// Creating dashboard Port View, two items per row.
		keyValues = dashboardPortItems.entrySet().iterator();
		// Each pass uses one key and skips the next, because a portrait row already draws flag and
		// flag+1; with keys 0..3, pass one builds tiles 0/1 and pass two builds tiles 2/3.
		while (keyValues.hasNext()) {
			try {
				Map.Entry<Integer, String> value = keyValues.next();
				Integer key = value.getKey();
				setUpDashBoardItems(key, inflater, dashboardPortItemView,
						Configuration.ORIENTATION_PORTRAIT);
				if (keyValues.hasNext()) {
					keyValues.next();
				}
			} catch (NoSuchElementException nos) {
				Log.d("DashboardFragment", "onCreateView :: "
						+ " NoSuchElementException :: " + nos.getMessage());
			}
		}
		return dashboardView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is only non-null here because onCreateView has already returned the inflated
		// layout.
		homeCareService = (Button) getView().findViewById(R.id.home_care);

		orientation = getActivity().getResources().getConfiguration().orientation;
		// Must run after homeCareService is assigned, since updateLayoutDetails changes its
		// visibility.
		updateLayoutDetails(getActivity().getResources().getConfiguration().orientation);

	}

	/**
	 * Public so the host can call it on rotation; any value other than portrait or landscape still
	 * updates the cached orientation but leaves all visibilities unchanged.
	 */
	public void updateLayoutDetails(int newOrientation) {
		orientation = newOrientation;
		if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
			homeCareService.setVisibility(View.GONE);
			dashboardItemView.setVisibility(View.GONE);
			dashboardPortItemView.setVisibility(View.VISIBLE);
		} else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			homeCareService.setVisibility(View.VISIBLE);
			dashboardItemView.setVisibility(View.VISIBLE);
			dashboardPortItemView.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one tile row into dashboardRoot and fills its images; the returned view is the root
	 * itself, because inflate with a non-null root attaches the row and returns that root.
	 */
	private View setUpDashBoardItems(int flag, LayoutInflater inflater,
			LinearLayout dashboardRoot, int orientation) {

		View view = null;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The lookup of row_preview searches the whole root, which works because
			// createFinalRowView renames each earlier preview, so only the newest row still
			// carries that id.
			view = inflater.inflate(R.layout.dashboard_row, dashboardRoot);
			ImageView rowDetails = (ImageView) view
					.findViewById(R.id.row_preview);
			createFinalRowView(flag, rowDetails, orientation);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = inflater.inflate(R.layout.dashboard_row_vertical,
					dashboardRoot);
			ImageView rowDetails = (ImageView) view
					.findViewById(R.id.row_preview);
			// The right-hand tile of a portrait row always shows the next flag after the left one.
			int secondFlag = flag + 1;
			createFinalRowView(flag, rowDetails, orientation);

			ImageView secondRowDetails = (ImageView) view
					.findViewById(R.id.sec_preview);
			createFinalRowView(secondFlag, secondRowDetails, orientation);

		}

		return view;
	}

	private void createFinalRowView(int flag, ImageView rowDetails,
			int orientation) {
		// Each case picks the landscape or _port drawable and gives the image a tile-specific id,
		// which rowListener later switches on.
		switch (flag) {
		case DRUG_INFO_VIEW:

			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				rowDetails.setImageResource(R.drawable.drug_information);
			else
				rowDetails.setImageResource(R.drawable.drug_information_port);

			// Changing the id also hides this image from later row_preview lookups on the shared
			// root.
			rowDetails.setId(R.id.drug_view);
			break;
		case TERMS_CONDITION_VIEW:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				rowDetails.setImageResource(R.drawable.terms_and_conditions);
			else
				rowDetails
						.setImageResource(R.drawable.terms_and_conditions_port);
			rowDetails.setId(R.id.terms_condition_view);
			break;
		case PRIVACY_POLICY_VIEW:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				rowDetails.setImageResource(R.drawable.privacy_policy);
			else
				rowDetails.setImageResource(R.drawable.privacy_policy_port);
			rowDetails.setId(R.id.privacy_policy_view);
			break;
		case ESIGNATURE_TERMS_CONDITION_VIEW:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rowDetails
						.setImageResource(R.drawable.esignature_terms_and_conditions);
			} else {
				rowDetails
						.setImageResource(R.drawable.esignature_terms_and_conditions_port);
			}
			rowDetails.setId(R.id.signature_privacy_view);
			break;
		case HELP_VIEW:
			rowDetails.setImageResource(R.drawable.help_faq);
			rowDetails.setId(R.id.help_faq_view);
			break;
		case CONTACT_US_VIEW:
			rowDetails.setImageResource(R.drawable.contact_us);
			rowDetails.setId(R.id.contact_us_view);
			break;
		default:
			break;
		}
		// Attached even in the default case, where the id stays unchanged and a tap selects no new
		// dialog.
		rowDetails.setOnClickListener(rowListener);
	}

	private View.OnClickListener rowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while a tile is moving or a dialog is open.
			if (!isPopupAvailable) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Landscape slides the tile up by SLIDE_ANIM_DISTANCE, and portrait slides it
					// right by the same distance.
					translationAnimation = new TranslateAnimation(0.0f, 0.0f,
							0.0f, -eSignConstants.SLIDE_ANIM_DISTANCE);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					translationAnimation = new TranslateAnimation(0.0f, eSignConstants.SLIDE_ANIM_DISTANCE,
							0.0f, 0.0f);
				}

				translationAnimation.setDuration(500);
				// Fill-after keeps the tile in its moved position until the dismiss animation
				// brings it back.
				translationAnimation.setFillAfter(true);
				// Registering the fragment means onAnimationEnd opens the dialog once the slide
				// finishes.
				translationAnimation.setAnimationListener(DashboardFragment.this);

				// Maps the tile id to the dialog layout and content flag; only the drug tile uses
				// its own layout.
				switch (v.getId()) {
				case R.id.drug_view:
					layoutIdForPopup = R.layout.dashboard_drug_screen;
					selectedFlag = DRUG_INFO_VIEW;

					break;
				case R.id.privacy_policy_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = PRIVACY_POLICY_VIEW;
					break;
				case R.id.signature_privacy_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = ESIGNATURE_TERMS_CONDITION_VIEW;
					break;
				case R.id.terms_condition_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = TERMS_CONDITION_VIEW;
					break;
				case R.id.help_faq_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = HELP_VIEW;
					break;
				case R.id.contact_us_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = CONTACT_US_VIEW;
					break;
				default:
					break;
				}
				// Kept so the dismiss listener can slide this same tile back.
				selectedView = v;
				v.startAnimation(translationAnimation);

			}
		}
	};

	/**
	 * Inflates resourceId, wraps it in a dialog, fills it according to flag, and registers the
	 * slide-back on dismiss.
	 */
	private void showDialog(int resourceId, int flag) {
		if (resourceId != 0) {
			View resourceView = createLayoutFromResource(resourceId);
			TextView headerLabel = (TextView) resourceView
					.findViewById(R.id.header_lable);
			WebView webView = (WebView) resourceView.findViewById(R.id.web_view);

			UIHelper.BaxterDialog dialog = UIHelper.createDialog(getActivity(), resourceView);
			dialog.setView(resourceView);

			// The drug case fills a list; every other case loads a fixed HTML page from
			// eSignConstants into the WebView.
			switch (flag) {
			case DRUG_INFO_VIEW:
				headerLabel.setText(getActivity().getString(
						R.string.drug_information));
				drugInformationLayout(dialog, resourceView);
				break;
			case TERMS_CONDITION_VIEW:
				webView.loadUrl(eSignConstants.T_C_HTML);
				break;
			case PRIVACY_POLICY_VIEW:

				webView.loadUrl(eSignConstants.PRIVACY_POLICY_HTML);
				break;
			case ESIGNATURE_TERMS_CONDITION_VIEW:

				webView.loadUrl(eSignConstants.ESIGN_T_C_HTML);

				break;
			case HELP_VIEW:
				webView.loadUrl(eSignConstants.HELP_FAQ_HTML);
				break;
			case CONTACT_US_VIEW:
				webView.loadUrl(eSignConstants.CONTACT_US_HTML);
				break;
			default:
				break;
			}

			// Lets the web content size the view instead of the inflated layout's dimensions.
			webView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Routes link taps through CommonWebViewClient, so phone and mail links start intents
			// rather than navigating.
			webView.setWebViewClient(new CommonWebViewClient());

			dialog.setOnDismissListener(new UIHelper.BaxterDialog.OnDialogDismissed() {
				@Override
				public void onDialogDismiss() {
					Animation retranslationAnimation = null;
					// Reverses the slide-out path from the offset back to 0, over 1000 ms, twice
					// the 500 ms slide-out.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						retranslationAnimation = new TranslateAnimation(0.0f,
								0.0f, -eSignConstants.SLIDE_ANIM_DISTANCE, 0.0f);
					} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						retranslationAnimation = new TranslateAnimation(eSignConstants.SLIDE_ANIM_DISTANCE,
								0.0f, 0.0f, 0.0f);
					}
					if (retranslationAnimation != null) {
						retranslationAnimation.setDuration(1000);
						retranslationAnimation.setFillAfter(true);
						selectedView.startAnimation(retranslationAnimation);
						// Taps reopen only here, after the slide-back starts.
						isPopupAvailable = false;
					}
				}
			});
		}
	}

	private View createLayoutFromResource(int resourceId) {
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		// Inflated without a parent, so the dialog becomes the view's only host.
		View inflateView = mInflater.inflate(resourceId, null);
		return inflateView;
	}

	private void drugInformationLayout(UIHelper.BaxterDialog dialog, View mView) {
		// The list uses the same drug_view id that the drug tile is given, but the lookup stays
		// inside the dialog layout.
		drugInfoList = (ListView) mView.findViewById(R.id.drug_view);
		fillDrugOptions();
		DrugAdapter adapter = new DrugAdapter();
		drugInfoList.setAdapter(adapter);
		drugInfoList.setOnItemClickListener(itemClickListener);

		dialog.setCancelable(true);
		dialog.setOnDialogKeyListener(new UIHelper.BaxterDialog.OnDialogKeyListener() {
			@Override
			public void onDialogKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Closes the dialog when the back key is released.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}

			}
		});
	}

	private void fillDrugOptions() {
		// Rebuilt on each dialog open with six entries; list positions 0 to 5 are what the details
		// activity receives.
		drugOptions = new ArrayList<String>();
		drugOptions.add(getString(R.string.drugInfo_Option1));
		drugOptions.add(getString(R.string.drugInfo_Option2));
		drugOptions.add(getString(R.string.drugInfo_Option3));
		drugOptions.add(getString(R.string.drugInfo_Option4));
		drugOptions.add(getString(R.string.drugInfo_Option5));
		drugOptions.add(getString(R.string.drugInfo_Option6));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		isPopupAvailable = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reads the layout and flag that the tap handler stored just before it started this
		// animation.
		showDialog(layoutIdForPopup, selectedFlag);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private class DrugAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 before fillDrugOptions has run, so the list shows no rows.
			return (drugOptions != null) ? drugOptions.size() : 0;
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
		public View getView(int position, View converView, ViewGroup root) {
			// Reuses a recycled row when the list supplies one and inflates a new one otherwise.
			if (converView == null) {
				LayoutInflater mInflater = LayoutInflater
						.from(getActivity());
				converView = mInflater.inflate(R.layout.drug_info_list, null);
			}
			TextView option = (TextView) converView.findViewById(R.id.tv_option);
			option.setText(drugOptions.get(position));
			return converView;
		}
	}

	private class CommonWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for every URL, so the WebView never navigates on its own: tel: opens
			// the dialer, mailto: opens a send intent, http and https load into this same view,
			// and any other scheme is dropped.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				// Strips the scheme and surrounding spaces so only the address goes into
				// EXTRA_EMAIL as a one-element array.
				url = url.replaceFirst("mailto:", "");
				url=url.trim();
				Log.d("HelpSubActivity.clsWebView",
						"shouldOverrideUrlLoading :: url :: " + url);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { url });
				startActivity(emailIntent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					DruginformationDetailsActivity.class);
			// The tapped position, 0 to 5, tells the details activity which drug entry to show;
			// 10001 is the request code.
			intent.putExtra("DRUG_URL_ID", position);
			startActivityForResult(intent, 10001);
		}
	};
}
