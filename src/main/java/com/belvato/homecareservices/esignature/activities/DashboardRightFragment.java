/*
 * Runs the right-hand dashboard pane. It shows the user's name and last login, a list of clinics
 * with prescription counts, an announcement count, and two cards for help/FAQ and contact-us.
 * getPrescriptionAndAnnouncementService queues two background services on the shared
 * ApplicationEx.operationsQueue, and their listener callbacks replace the clinic and announcement
 * lists and refresh the screen. Tapping a card slides it up; when the slide ends, a web-view
 * dialog opens, and dismissing the dialog slides the card back. The isPopupAvailable flag, set
 * when the slide starts and cleared on dismissal, makes taps in between do nothing.
 */
package com.belvato.homecareservices.esignature.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvato.homecareservices.esignature.ApplicationEx;
import com.belvato.homecareservices.esignature.R;
import com.belvato.homecareservices.esignature.activities.tablet.PrescriptionMultiPaneActivity;
import com.belvato.homecareservices.esignature.entities.Announcement;
import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.services.AnnouncementService;
import com.belvato.homecareservices.esignature.services.AnnouncementService.AnnouncementServiceListener;
import com.belvato.homecareservices.esignature.services.PrescriptionService;
import com.belvato.homecareservices.esignature.services.PrescriptionService.PrescriptionServiceListener;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport.HeaderElement;
import com.belvato.homecareservices.esignature.utils.HeaderHelperSupport.HeaderElementLocation;
import com.belvato.homecareservices.esignature.utils.UIHelper;
import com.belvato.homecareservices.esignature.utils.UIHelper.BaxterDialog;
import com.belvato.homecareservices.esignature.utils.UIHelper.BaxterDialog.OnDialogDismissed;
import com.belvato.homecareservices.esignature.utils.eSignConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

public class DashboardRightFragment extends Fragment implements
		OnClickListener, PrescriptionServiceListener, AnimationListener, AnnouncementServiceListener {

	/**
	 * Backing list for ClincsListAdapter; onPrescriptionServiceFinished swaps in a whole new list
	 * rather than editing this one.
	 */
	private ArrayList<Clinic> clinic;

	/**
	 * Replaced wholesale by onAnnouncementServiceFinished and read by displayAnnouncementDialog
	 * and AnnouncementAdapter.
	 */
	private ArrayList<Announcement> announcements;

	/**
	 * Shown in portrait and hidden in landscape by setDashboardItemPortraitModeVisibility.
	 */
	private LinearLayout portLayout;

	private LinearLayout rightToolsOption;
	
	/**
	 * Card flags equal the indices of rightListItem, so they double as the keys of dashboardItems.
	 */
	private final int HELP_RIGHT_VIEW = 0;
	
	private final int CONTACT_US_RIGHT_VIEW = 1;

	private ClincsListAdapter todoAdapter;

	private ListView todoList;

	private RelativeLayout announcementLayout;
	
	private ProgressBar pd;

	private LinearLayout homeLayout;

	private Button logOffButton, refreshButton;

	private Animation translationAnimation;
	
	private HeaderHelperSupport headerHelper;
	
	/**
	 * Only the positions of these labels are used: onCreateView reads just the keys of
	 * dashboardItems, never the strings.
	 */
	private String[] rightListItem = {"HELP/FAQ", "CONTACT US"};
	
	/**
	 * A TreeMap iterates keys in ascending order, so cards are added help first (0), then
	 * contact-us (1).
	 */
	private TreeMap<Integer, String> dashboardItems;
	
	/**
	 * selectedFlag and layoutIdForPopup are set on a card tap and read later, in onAnimationEnd.
	 */
	private int selectedFlag;
	
	/**
	 * The tapped card, kept so the dismiss listener can slide the same view back down.
	 */
	private View selectedView;
	
	/**
	 * True from the start of a card's slide until its dialog is dismissed; while true, card taps
	 * are ignored.
	 */
	private boolean isPopupAvailable;
	
	private int layoutIdForPopup;
	
	/**
	 * The host activity implements this so it can rebalance pane weights for the given
	 * orientation.
	 */
	public interface DashboardRightFragmentListener {

		public void adjustLayoutWeightBasedOnOrientation(final int layout);

	}
	
	private DashboardRightFragmentListener dashboardRightListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headerHelper = HeaderHelperSupport
				.createInstance(getActivity());
		// Filled here because onCreateView, which runs after onCreate, iterates this map to build
		// the cards.
		dashboardItems = new TreeMap<Integer, String>();
		if(rightListItem != null){
			for (int i = 0; i < rightListItem.length; i++) {
				dashboardItems.put(i, rightListItem[i]);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement the interface, the exception is only printed and the
			// listener stays null.
			dashboardRightListener = (DashboardRightFragmentListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View dashboardRightView = inflater.inflate(R.layout.dashboard_right_screen, container, false);
		
		// Binds the header helper to this view and places the header image in the centre slot.
		headerHelper.setView(dashboardRightView);
		headerHelper.addHeaderBarElement(HeaderElement.IMAGE_VIEW,
				HeaderElementLocation.CENTER);
		headerHelper.setImageViewDetails(R.drawable.header);
		
		portLayout = (LinearLayout) dashboardRightView.findViewById(R.id.dashboard_port_layout);
		rightToolsOption = (LinearLayout) dashboardRightView.findViewById(R.id.right_tools_options);
		// Layouts without right_tools_options get no cards.
		if(rightToolsOption != null){
			Iterator<Entry<Integer, String>> keyValues = dashboardItems.entrySet().iterator();
			while(keyValues.hasNext()){
				Entry<Integer, String> entry = keyValues.next();
				int key = entry.getKey();
				setUpDashBoardItems(key, inflater, rightToolsOption);
			}
			return dashboardRightView;
		}
		return dashboardRightView;
	}
	
	private View setUpDashBoardItems(final int flag, final LayoutInflater inflter, final LinearLayout dashboardRoot){
		// Inflating with a root attaches the row and returns the root, so the lookup below
		// searches the whole container. It reaches the new row's image only because every earlier
		// row's image has already been given a different id.
		View rowView = inflter.inflate(R.layout.dashboard_row, dashboardRoot);
		ImageView rowDetails = (ImageView) rowView.findViewById(R.id.row_preview);
		createCardsViewForPortraitMode(flag, rowDetails);
		return rowView;
	}
	
	/**
	 * The distinct id set here is how dashboardCardListener tells the two cards apart.
	 */
	private void createCardsViewForPortraitMode(final int flag, ImageView rowDetails){
		switch (flag) {
		case HELP_RIGHT_VIEW:
			rowDetails.setImageResource(R.drawable.help_faq);
			rowDetails.setId(R.id.help_faq_view);
			break;
		case CONTACT_US_RIGHT_VIEW:
			rowDetails.setImageResource(R.drawable.contact_us);
			rowDetails.setId(R.id.contact_us_view);
			break;

		default:
			break;
		}
		rowDetails.setOnClickListener(dashboardCardListener);
	}
	
	private OnClickListener dashboardCardListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isPopupAvailable){
				// Slides the card up by SLIDE_ANIM_DISTANCE over 500 ms; fillAfter keeps it in the
				// raised position once the slide ends.
				translationAnimation = new TranslateAnimation(0, 0, 0, -eSignConstants.SLIDE_ANIM_DISTANCE);
				translationAnimation.setDuration(500);
				translationAnimation.setFillAfter(true);
				translationAnimation.setAnimationListener(DashboardRightFragment.this);
				// Both cards use the same popup layout; only the flag passed on to showCardDialog
				// differs.
				switch (v.getId()) {
				case R.id.help_faq_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = HELP_RIGHT_VIEW;
					break;
				case R.id.contact_us_view:
					layoutIdForPopup = R.layout.dashboard_popup_screen;
					selectedFlag = CONTACT_US_RIGHT_VIEW;
					break;

				default:
					break;
				}
				selectedView = v;
				v.startAnimation(translationAnimation);
			}
		}
	};
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView has already returned the inflated view.
		logOffButton = (Button) getView().findViewById(R.id.btn_logoff);
		logOffButton.setOnClickListener(this);
		refreshButton = (Button) getView().findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		init(getView());
	}

	private void init(View detailView) {

		homeLayout = (LinearLayout) detailView.findViewById(R.id.home_layout);

		TextView userNameTextView = (TextView) getView().findViewById(
				R.id.tv_name);
		// Requires ApplicationEx.currentUser to be set.
		userNameTextView.setText(ApplicationEx.currentUser.getFirstName()
				+ " " + ApplicationEx.currentUser.getLastName());

		TextView loginTimeTextView = (TextView) getView().findViewById(
				R.id.tv_loginTime);
		loginTimeTextView.setText(getString(R.string.extraneal_lastlogin)
				+ ApplicationEx.currentUser.getLastlogindate());
		clinic = new ArrayList<Clinic>();
		announcements = new ArrayList<Announcement>();
		todoAdapter = new ClincsListAdapter();
		todoList = (ListView) detailView.findViewById(R.id.lst_todo);
		todoList.setAdapter(todoAdapter);
		todoList.setOnItemClickListener(clinicItemClickListener);

		announcementLayout = (RelativeLayout) detailView
				.findViewById(R.id.annoucement_layout);
		announcementLayout.setOnClickListener(announcementLayoutListener);

		TextView announcementCountTextView = (TextView) announcementLayout
				.findViewById(R.id.tv_annoucement_count);
		// The list was just created, so this shows 0 until onAnnouncementServiceFinished updates
		// it.
		announcementCountTextView.setText(String.valueOf((announcements.size())));
		ImageView bottomImage = (ImageView) detailView
				.findViewById(R.id.bottom_page);
		bottomImage.setVisibility(View.VISIBLE);
		// Only portrait is handled: in landscape portLayout keeps its inflated visibility and the
		// host listener is not called.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setDashboardItemPortraitModeVisibility(Configuration.ORIENTATION_PORTRAIT);
			dashboardRightListener.adjustLayoutWeightBasedOnOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Needs init to have run, since it uses homeLayout. The home layout stays hidden and the
	 * progress bar visible until a prescription callback, success or failure, restores them; the
	 * announcement callbacks touch neither.
	 */
	public void getPrescriptionAndAnnouncementService() {
		
		homeLayout.setVisibility(View.GONE);
		
		showDialog();
		
		PrescriptionService prescriptionService = new PrescriptionService(
				getActivity().getBaseContext(), ApplicationEx.currentUser);
		prescriptionService.setListener(this);
		ApplicationEx.operationsQueue.execute(prescriptionService);
		
		AnnouncementService announcementService = new AnnouncementService(getActivity().getBaseContext(), ApplicationEx.currentUser);
		announcementService.setListener(this);
		ApplicationEx.operationsQueue.execute(announcementService);
	}
	
	// shows the portrait items for portrait orientation, hides them for landscape
	public void setDashboardItemPortraitModeVisibility(final int visibilty){
		if (visibilty == Configuration.ORIENTATION_PORTRAIT){
			portLayout.setVisibility(View.VISIBLE);
		}
		else if (visibilty == Configuration.ORIENTATION_LANDSCAPE){
			portLayout.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// The fade-in plays on the whole pane while the reload starts.
			getView().setAnimation(UIHelper.fadeInAnimation(getActivity()));
			getPrescriptionAndAnnouncementService();
			break;

		case R.id.btn_logoff:
			// The user is cleared before leaving; FLAG_ACTIVITY_CLEAR_TOP removes activities above
			// an existing LoginActivity in the task.
			ApplicationEx.currentUser = null;
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private OnClickListener announcementLayoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.annoucement_layout:
				displayAnnouncementDialog(R.layout.announcement_popup_screen);
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Builds one HTML page from all announcements in reverse list order: with [A, B, C], C is
	 * shown first and A last. Each title becomes an h3 and each text a span, styled by the inline
	 * CSS, and both are HTML-encoded first.
	 */
	public void displayAnnouncementDialog(final int resource) {
		if (resource != 0) {
			final View resourceView = createLayoutFromResource(resource);
			WebView announcementWebView = (WebView) resourceView.findViewById(R.id.annoucement_list);
			announcementWebView.getSettings().setJavaScriptEnabled(true);
			String htmlHeader = "<!DOCTYPE html><html><head><style type=\"text/css\">" +
					"h3{font-size: 1.0em;font-family: " +
					"helvetica;color: black;" +
					"text-decoration: none;background-color: lightgrey;}" +
					"span{font-size: 0.8em;" +
					"font-family: helvetica;" +
					"color: black;" +
					"text-decoration: none;" +
					"background-color: white;" +
					"}" +
					"</style>" +
					"</head>" +
					"<body>";
			String htmlFooter = "</body></html>";
			String data = "";
			// i runs from size down to 1, so i-1 covers every index; an empty list gives a page
			// with an empty body.
			for(int i=announcements.size(); i>=1; i--){
				Log.i("annouc", "data::"+announcements.get(i-1).getTitle());
				data = data + "<h3>"+htmlText(announcements.get(i-1).getTitle())+"</h3><span>"+htmlText(announcements.get(i-1).getText())+"</span>";
			}
			announcementWebView.loadDataWithBaseURL("", htmlHeader + data + htmlFooter, "text/html", "UTF-8", "");
			BaxterDialog dialog = UIHelper.createDialog(getActivity(),
					resourceView);
			dialog.setView(resourceView);
		}
	}
	
	private static String htmlText(final String value) {
		// A null value is shown as the literal word "null" instead of causing a
		// NullPointerException.
		return value == null ? "null" : TextUtils.htmlEncode(value);
	}
	
	private View createLayoutFromResource(final int resource) {
		// Inflating with no parent means the layout's root layout parameters are not applied; the
		// dialog hosts the view instead.
		View inflateView = LayoutInflater.from(getActivity()).inflate(resource,
				null);
		return inflateView;
	}

	/**
	 * Reads the clinic field on every call, so swapping the list and calling notifyDataSetChanged
	 * is enough to refresh the screen.
	 */
	private class ClincsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clinic != null ? clinic.size() : 0;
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
			View view;
			view = convertView;
			// Reuses a recycled row when one is offered and inflates a new one otherwise.
			if (view == null)
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.clinic_list_row, null);

			TextView clinicName = (TextView) view.findViewById(R.id.clinic_name);
			clinicName.setText(clinic.get(position).getName());
			TextView clinicCount = (TextView) view
					.findViewById(R.id.clinic_prescription_count);
			// Shows how many prescriptions the clinic holds, not a stored count.
			clinicCount.setText(String.valueOf(clinic.get(position)
					.getPrescriptions().size()));
			return view;
		}
	}

	private OnItemClickListener clinicItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			// Opens the clinic's prescriptions with its id and the current user, using request
			// code 10001.
			Intent intent = new Intent();
			intent.putExtra("CLINIC_ID",
					clinic.get(position).getid());
			intent.putExtra("USER", ApplicationEx.currentUser);
			intent.setClass(getActivity(), PrescriptionMultiPaneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 10001);
		}
	};

	@Override
	public void onPrescriptionServiceFinished(ArrayList<Clinic> listClinic) {
		// Restores the content hidden by getPrescriptionAndAnnouncementService before showing the
		// new data.
		homeLayout.setVisibility(View.VISIBLE);
		hideDialog();
		clinic = listClinic;
		// Also published application-wide through ApplicationEx.clinics.
		ApplicationEx.clinics = clinic;
		todoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPrescriptionServiceFailed(int errorNumber, String message) {
		// These run before the activity check; hideDialog catches the exception a detached
		// fragment raises when getView returns null.
		homeLayout.setVisibility(View.VISIBLE);
		hideDialog();
		// A late callback, after the fragment has left its activity, has no screen to tell.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		Log.d("onPrescriptionServiceFailed", "Error (" + errorNumber + "): "
				+ message);
		// Error number 201 clears the user and goes back to the login screen. Every failure that
		// reaches an attached fragment first shows its message in a toast.
		if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
			ApplicationEx.currentUser = null;
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	/**
	 * Routes links in the card pages: tel opens the dialer, mailto opens a plain-text send intent,
	 * and http or https load in the same view.
	 */
	private class CardItemsWebView extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Returning true for every URL means the WebView never loads a link itself; links with
			// other schemes do nothing.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("mailto:")) {

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				// Strips the first "mailto:" and surrounding spaces, leaving the address for
				// EXTRA_EMAIL. The pattern contains no regex metacharacters, so replaceFirst
				// matches it literally.
				String receiverEmail = url.replaceFirst("mailto:", "").trim();

				Log.d("HelpSubActivity.clsWebView",
						"shouldOverrideUrlLoading :: url :: " + receiverEmail);

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { receiverEmail });

				startActivity(emailIntent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}

			return true;
		}
	}
	
	/**
	 * Called from onAnimationEnd. Builds the dialog, loads the help or contact-us page chosen by
	 * flag, sizes the WebView to its content, and installs the link router.
	 */
	private void showCardDialog(final int resource, final int flag) {
		if (resource != 0) {
			final View resourceView = createLayoutFromResource(resource);
			WebView webView = (WebView) resourceView.findViewById(R.id.web_view);
			BaxterDialog dialog = UIHelper.createDialog(getActivity(),
					resourceView);
			dialog.setView(resourceView);
			
			switch (flag) {
			case HELP_RIGHT_VIEW:
				webView.loadUrl(eSignConstants.HELP_FAQ_HTML);
				webView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				webView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				break;
			case CONTACT_US_RIGHT_VIEW:
				webView.loadUrl(eSignConstants.CONTACT_US_HTML);
				webView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				webView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				break;
			default:
				break;
			}
			webView.setWebViewClient(new CardItemsWebView());
			
			
			dialog.setOnDismissListener(new OnDialogDismissed() {
				
				@Override
				public void onDialogDismiss() {
					// Reverses the opening slide, from -SLIDE_ANIM_DISTANCE back to 0, over 1000
					// ms.
					Animation animation = new TranslateAnimation(0, 0, -eSignConstants.SLIDE_ANIM_DISTANCE, 0);
					animation.setDuration(1000);
					animation.setFillAfter(true);
					selectedView.startAnimation(animation);	
					// Cleared only on dismissal, so the cards stay locked while the dialog is
					// open.
					isPopupAvailable = false;
				}
			});
			
		}
	}

	private void showDialog() {
		// The progress bar is looked up again on each call rather than cached.
		pd = (ProgressBar) getView().findViewById(R.id.progress_bar);
		if(pd != null){
			pd.setVisibility(View.VISIBLE);
		}
	}

	// hides the progress bar
	private void hideDialog() {
		try {
			pd = (ProgressBar) getView().findViewById(R.id.progress_bar);
			if(pd != null){
				pd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.d("DashboardRightFragment",
					"hideDialog :: Exception as the activity has closed but the callback is received late."
							+ " Ignoring exception");
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The dialog opens only after the slide finishes, using the layout and flag stored by the
		// tap.
		showCardDialog(layoutIdForPopup, selectedFlag);
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Set at the start of the slide, so a second tap during the 500 ms slide is ignored.
		isPopupAvailable = true;
		
	}

	@Override
	public void onAnnouncementServiceFinished(ArrayList<Announcement> announcements) {
		// announcementLayout comes from init, so this callback relies on init having run.
		this.announcements = announcements;
		TextView announcementCount = (TextView) announcementLayout
				.findViewById(R.id.tv_annoucement_count);
		announcementCount.setText(String.valueOf((announcements.size())));
		
	}

	@Override
	public void onAnnouncementServiceFailed(long errorNumber, String message) {
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		if (errorNumber == eSignConstants.LOGIN_FAILED_UNAUTHORIZED) {
			ApplicationEx.currentUser = null;
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
		
	}
	/**
	 * Lists announcement texts, reading the announcements field on each call in the same way
	 * ClincsListAdapter reads clinic.
	 */
	private class AnnouncementAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return announcements != null ? announcements.size() : 0;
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
			View view;
			view = convertView;
			if (view == null)
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.announcement_row, null);

			TextView clinicName = (TextView) view.findViewById(R.id.announcement_text);
			clinicName.setText(announcements.get(position).getText());
			return view;
		}
	}

}
