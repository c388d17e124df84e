package com.belvato.homecareservices.esignature.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvato.homecareservices.esignature.R;

/**
 * support class for holding supportive methods to Header helper and used to makes
 * getting sub header bar views more easier (label, image, button, bedge button) and methods to set the values
 * into these views.
 */
public class HeaderHelperSupport {

	/**
	 * Kept for fragment use; getHeaderBar falls back to it only when there is no activity or the
	 * activity holds no R.id.header.
	 */
	private View currentView;
	/**
	 * Supplies strings and styles; the fragment factory leaves it null, so those paths need an
	 * activity-based instance.
	 */
	private Activity currentActivity;
	/**
	 * Assigned on each addHeaderBarElement call; every private inflate helper reads it, so they
	 * work only when reached through that method.
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * Each constant maps to one include layout that addHeaderBarElement adds to the header bar.
	 */
	public enum HeaderElement{
		LABLE, 
		BUTTON,
		BEDGE_BUTTON,
		IMAGE_BUTTON,
		IMAGE_VIEW, 
		PAGE_HEADER,
	}
	
	/**
	 * Using this enum you can choose where you want to locate 
	 * the header element in the header
	 */
	public enum HeaderElementLocation{
		/**
		 * LEFT and RIGHT pin the element to that parent edge with fixed dp top margins; CENTER
		 * spans the full width and centers it both ways.
		 */
		LEFT,
		RIGHT,
		CENTER
	}
	
	/**
	 * Using this enum you can set the margin on one view on the layout params
	 */
	public enum HeaderElementMargin{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}
	
	/**
	 * To create instane of this class
	 * @param activity
	 * @return instance
	 */
	public static HeaderHelperSupport createInstance(Activity activity){
		HeaderHelperSupport _Instance = new HeaderHelperSupport(activity);
		return _Instance;
	}
	
	/**
	 * to create instance of this class if we are in fragments
	 * @param mView view of the fragment
	 * @return instance of this class
	 */
	public static HeaderHelperSupport createInstanceForFragment(View mView){
		// Only the fragment view is stored; currentActivity stays null for this instance.
		HeaderHelperSupport _Instance = new HeaderHelperSupport(mView);
		return _Instance;
	}
	
	/**
	 * protected constructor to set the instane of the activity that will use the 
	 * header
	 * @param activity activity that will use the header
	 */
	protected HeaderHelperSupport(Activity activity) {
		this.currentActivity = activity;
	}
	
	/**
	 * 
	 * @param mView view of the fragment
	 */
	protected HeaderHelperSupport(View mView) {
		this.currentView = mView;
	}
	
	/**
	 * set the element needed to be added into the header bar an location 
	 * (left, right, center)
	 * @param element value which be inflated. (Lable, Button, Badge Button)
	 * @param location location in header bar to inflate in it (left, right, center)
	 */
	public void addHeaderBarElement(HeaderElement element, HeaderElementLocation location){
		
		//getting the header bar
		ViewGroup headerView = getHeaderBar();
		// When neither the activity nor the fragment view holds R.id.header, nothing is inflated
		// or added.
		if(headerView != null){
			
			//creating layout inflater from the header bar's own context, which a fragment instance has too
			layoutInflater = LayoutInflater.from(headerView.getContext());
			
			// The inflater must be assigned before this switch because every inflate helper below
			// reads the field.
			switch (element) {
			
				case LABLE:
					inflateLableLayout (headerView, location);
					break;
					
				case BUTTON:
					inflateButtonLayout (headerView, location);
					break;
					
				case BEDGE_BUTTON:
					inflateBedgeButton (headerView, location);
					break;
					
				case IMAGE_BUTTON:
					infalteImageButton (headerView,location);
					break;
					
				case IMAGE_VIEW:
					infalteImageView(headerView, location);
					break;
				
				case PAGE_HEADER:
					infaltePageHeader (headerView, location);
					break;

				// Every constant has its own case, so this branch is reached only if the enum
				// gains a constant.
				default:
					break;
			}
		}
	}
	
	/**
	 * The activity lookup wins. The fragment view is searched only when that fails. Returns null
	 * when neither holds the header. The cast assumes R.id.header is a ViewGroup.
	 */
	private ViewGroup getHeaderBar (){
		//the parent class of the button must be relative layout
		if(currentActivity != null && currentActivity.findViewById(R.id.header) != null)
			return (ViewGroup)currentActivity.findViewById(R.id.header);
		else if (currentView == null) 
			return null;
		else 
			return (ViewGroup)currentView.findViewById(R.id.header);
	}
	
	/**
	 * Replaces the fallback view that getHeaderBar searches when the activity yields no header.
	 */
	public void setView (View view) {
		this.currentView = view;
	}
	/**
	 * Build the layout params for a header element at the given location
	 */
	private RelativeLayout.LayoutParams getLayoutParamsBasedOnHeaderElementLocation (HeaderElementLocation location, int margin){
		// Converts dp to pixels with rounding: margin 6 at density 1.5 gives (int)(9.0 + 0.5) = 9
		// px.
		float scale = layoutInflater.getContext().getResources().getDisplayMetrics().density;
		int marginValue = (int) (margin * scale + 0.5f);
		
		RelativeLayout.LayoutParams params = null;
		// A null location makes this enum switch throw a NullPointerException.
		switch (location) {
			case LEFT:
				params = getLeftViewParams (marginValue);
				break;
			case RIGHT:
				params = getRightViewParams (marginValue);
				break;
				
			case CENTER:
				params = getCenterViewParams (marginValue);
				break;
			// Unreachable with the three current constants; any new location falls back to
			// centered.
			default:
				params = getCenterViewParams (marginValue);
				break;
		}
		return params;
	}
	
	/**
	 * Take a header view and inflate the custom header lable in it
	 * @param headerView header view
	 * @param location location in header view, you can choose from the HeaderElementLocation list
	 */
	private void inflateLableLayout (ViewGroup headerView, HeaderElementLocation location){
		// Every element type re-applies the same background, so adding any single element is
		// enough to style the bar.
		headerView.setBackgroundResource(R.drawable.navigation_bar_bg);
		
		TextView headerLable = getLableView ();
		
		//params of the label
		headerLable.setLayoutParams (getLayoutParamsBasedOnHeaderElementLocation (location, 0));
		
		//adding the label to parent view
		headerView.addView(headerLable);
	}
	
	/**
	 * Take a header view and inflate the custom header button in it
	 * @param headerView header view
	 * @param location location in header view, you can choose from the HeaderElementLocation list
	 */
	private void inflateButtonLayout (ViewGroup headerView, HeaderElementLocation location){
		headerView.setBackgroundResource(R.drawable.navigation_bar_bg);
		
		FrameLayout buttonLayout = getButtonView ();
		
		//params of the button layout
		buttonLayout.setLayoutParams ( getLayoutParamsBasedOnHeaderElementLocation (location, 6));
		
		// The cast assumes include_header_button holds a Button with this id; the selector
		// overrides the background the layout set.
		Button mButton = (Button)buttonLayout.findViewById(R.id.header_button);
		mButton.setBackgroundResource(R.drawable.header_button_selector);
		
		//adding the button layout to parent view
		headerView.addView(buttonLayout);
	}
	
	/**
	 * Take a header view and inflate the custom header badge button in it
	 * @param headerView header view
	 * @param location location in header view, you can choose from the HeaderElementLocation list
	 */
	private void inflateBedgeButton (ViewGroup headerView, HeaderElementLocation location){
		headerView.setBackgroundResource(R.drawable.navigation_bar_bg);
		
		FrameLayout badgeButtonLayout = getBadgeButtonView ();
		
		//params of the badge button layout
		badgeButtonLayout.setLayoutParams (getLayoutParamsBasedOnHeaderElementLocation (location, 0));
				
		//getting badge count and hidng it
		TextView mTextView = (TextView)badgeButtonLayout.findViewById(R.id.header_bedge);
		// The badge count starts hidden and stays hidden until setHeaderBedgeCount shows it.
		mTextView.setVisibility(View.GONE);
		
		//adding the badge button layout to parent view
		headerView.addView(badgeButtonLayout);
	}
	
	/**
	 * Take a header view and inflate the custom header image button in it
	 * @param headerView header view
	 * @param location location in header view, you can choose from the HeaderElementLocation list
	 */
	private void infalteImageButton (ViewGroup headerView, HeaderElementLocation location){
		headerView.setBackgroundResource(R.drawable.navigation_bar_bg);
		
		FrameLayout imageButtonLayout = getImageButtonView ();
		
		//params of the image button layout
		imageButtonLayout.setLayoutParams (getLayoutParamsBasedOnHeaderElementLocation (location, 6));
		
		// The cast assumes include_image_button holds an ImageButton with this id.
		ImageButton mButton = (ImageButton)imageButtonLayout.findViewById(R.id.header_image_button);
		mButton.setBackgroundResource(R.drawable.header_button_selector);
		
		//adding the image button layout to parent view
		headerView.addView(imageButtonLayout);
	}
	
	/**
	 * Take a header view and inflate the custom header image view in it
	 * @param headerView header view
	 * @param location location in header view, you can choose from the HeaderElementLocation list
	 */
	private void infalteImageView (ViewGroup headerView, HeaderElementLocation location){
		
		// Inflated with a null parent, so the root's XML layout params are dropped; the params set
		// below replace them.
		ImageView mImageView = (ImageView)layoutInflater.inflate(R.layout.include_header_image, null);
		// This fixed id is what setImageViewDetails searches for later.
		mImageView.setId(R.id.compny_header_image);
		
		//params of the image view
		mImageView.setLayoutParams(getLayoutParamsBasedOnHeaderElementLocation (location, 10));
		
		//adding the image view to parent view
		headerView.addView(mImageView);
	}	
	
	/**
	 * Take a header view and inflate the page header
	 * @param headerView header view
	 * @param location location in header view, you can choose from the HeaderElementLocation list
	 */
	private void infaltePageHeader (ViewGroup headerView, HeaderElementLocation location){
		
		// Added with default params and no background; the location argument takes no part in
		// placement.
		View pageHeadView = layoutInflater.inflate(R.layout.include_page_header, null);
		headerView.addView(pageHeadView);
	}
	
	/**
	 * Set the label name in header bar. (must include the header bar first)
	 * @param labelId new label name id
	 */
	public void setLableDetails (int labelId){
		// Resolves the string through the activity, so this overload needs an instance made by
		// createInstance.
		setLableDetails (currentActivity.getString(labelId));
	}
	
	/**
	 * Set the label name in header bar. (must include the header bar first)
	 * @param labelName new label name string
	 */
	public void setLableDetails (String labelName){
		// Does nothing when there is no header bar or no label has been added to it.
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			
			//getting the lable
			TextView headerLable = (TextView)headerView.findViewById(R.id.header_lable);
			
			if(headerLable != null){
				//resources
				headerLable.setText(labelName);
			}
		}
	}
	
	/**
	 * Set the label style in header bar for make the label bigger and centered 
	 * (must include the header bar first)
	 */
	public void setLableStyleForTablet () {
		ViewGroup headerView = getHeaderBar();
		
		if (headerView != null) {
			//getting the lable
			TextView headerLable = (TextView)headerView.findViewById(R.id.header_lable);
			
			if (headerLable != null) {
				// Applies the HeaderLable style's text attributes through the activity; a
				// fragment-based instance has none.
				headerLable.setTextAppearance (currentActivity, R.style.HeaderLable);
			}
		}
	}
	
	/**
	 * Setting button details (name, action) must include header bar plugin firstly
	 * @param buttonNameId new name of the button in header bar
	 * @param listener on click listener action 
	 */
	public void setButtonDetails (int buttonNameId, View.OnClickListener listener) {
		setButtonDetails (currentActivity.getString(buttonNameId), listener);
	}
	
	/**
	 * Setting button details (name, action) must include header bar plugin firstly
	 * @param buttonName new name of the button in header bar
	 * @param listener on click listener action 
	 */
	public void setButtonDetails (String buttonName, View.OnClickListener listener) {
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			//getting the button
			Button headerButton = (Button)headerView.findViewById(R.id.header_button);
			
			if (headerButton != null) {
				//resources
				headerButton.setText(buttonName);
				
				//adding listener
				headerButton.setOnClickListener(listener);	
			}
		}
	}
	/**
	 * Setting badge button details (name, action) (must include header bar plugin firstly)
	 * @param buttonNameId new name of the button in header bar
	 * @param listener on click listener action
	 */
	public void setBadgeButtonDetails (int buttonNameId, View.OnClickListener listener) {
		setBadgeButtonDetails (currentActivity.getString(buttonNameId), listener);
	}
	
	/**
	 * Setting badge button details (name, action) (must include header bar plugin firstly)
	 * @param buttonName new name of the button in header bar
	 * @param listener on click listener action
	 */
	public void setBadgeButtonDetails (String buttonName, View.OnClickListener listener) {
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			//getting the badge button
			Button headerBadgeButton = (Button)headerView.findViewById(R.id.header_bedge_button);
			
			// Unlike setButtonDetails, this re-applies the selector background on every call.
			if (headerBadgeButton != null) {
				//resources
				
				headerBadgeButton.setText(buttonName);
				//adding listener
				headerBadgeButton.setOnClickListener(listener);
				
				//set the style to it
				headerBadgeButton.setBackgroundResource(R.drawable.header_button_selector);
				
			}
		}
	}
	
	/**
	 * Set an integer value in the top of the badge button
	 * @param count value of the count
	 */
	public void setHeaderBedgeCount (String count) {
		// Precondition: a BEDGE_BUTTON element is already in the header bar, since the badge view
		// found here is used directly.
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			
			//getting badge count and showing it
			TextView mTextView = (TextView)headerView.findViewById(R.id.header_bedge);
			// The badge is shown before its text is set; count is displayed exactly as given, with
			// no numeric formatting.
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(count);
		}
	}
	
	/**
	 * Remove badge count from the view
	 */
	public void removeHeaderBadgeCount () {
		// Same precondition as setHeaderBedgeCount: the badge view must exist in the header bar.
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			
			//getting badge count and hiding it
			TextView mTextView = (TextView)headerView.findViewById(R.id.header_bedge);
			mTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Setting image button details (name, action) (must include header bar plugin firstly)
	 * @param resId new resource in header bar
	 * @param listener on click listener action
	 */
	public void setImageButtonDetails (int resId, View.OnClickListener listener) {
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			//getting the image button
			ImageButton headerButton = (ImageButton)headerView.findViewById(R.id.header_image_button);
			
			if (headerButton != null) {
				//resources
				headerButton.setImageResource(resId);
				
				//adding listener
				headerButton.setOnClickListener(listener);	
			}
		}
	}
	
	/**
	 * Setting image details (name, action) must include header bar plugin firstly
	 * @param resId resource id of the image view to be set in the header bar
	 */
	public void setImageViewDetails (int resId) {
		ViewGroup headerView = getHeaderBar();
		
		if(headerView != null){
			//getting the header image
			ImageView headerBackground = (ImageView)headerView.findViewById(R.id.compny_header_image);
			
			// Sets the background of the company image view, not its image source.
			if (headerBackground != null) {
				//resources
				headerBackground.setBackgroundResource(resId);
			}
		}
	}
	
	/**
	 * Setting button details (name, action) must include header bar plugin firstly
	 * @param buttonName new name of the button in header bar
	 * @param listener on click listener action
	 */
	public void setHeaderNewButtonDetails (String buttonName, View.OnClickListener listener) {
		// If a button already exists it is only made visible again; buttonName and listener are
		// applied only when a new LEFT button is created.
		ViewGroup headerView = getHeaderBar();
		
		if (headerView != null) {
			//getting the button
			Button leftButton = (Button)headerView.findViewById(R.id.header_button);
			
			if (leftButton != null) {
				
				if (leftButton.getVisibility() == View.GONE) {
					//show the button
					leftButton.setVisibility(View.VISIBLE);
				}
			}
			else {	
				addHeaderBarElement(HeaderElement.BUTTON, HeaderElementLocation.LEFT);
				setButtonDetails(buttonName, listener);
			}
		}
	}
	
	/**
	 * Hide the button in the header bar
	 */
	public void removeButton () {
		ViewGroup headerView = getHeaderBar();
		
		if (headerView != null) {
			//getting the button
			Button leftButton = (Button)headerView.findViewById(R.id.header_button);
			
			// Hides rather than removes, so setHeaderNewButtonDetails can show the same button
			// again without re-adding it.
			if (leftButton != null) 
				leftButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Return a TextView inflated with custom layout for header bar lable
	 * @return view of header bar lable
	 */
	private TextView getLableView (){
		// Inflated with a null parent, so the layout's own params are dropped; the caller always
		// sets new ones.
		TextView inflateLable = (TextView)layoutInflater.inflate(R.layout.include_header_lable, null);
		return inflateLable;
	}
	
	/**
	 * Return a FrameLayout inflated with custom layout for header badge button
	 * @return view of header badge button
	 */
	private FrameLayout getBadgeButtonView (){
		FrameLayout inflateButton = (FrameLayout)layoutInflater.inflate(R.layout.include_header_bedge_button, null);
		return inflateButton;
	}
	
	/**
	 * Return a FrameLayout inflated with custom layout for header button
	 * @return view of header button
	 */
	private FrameLayout getButtonView (){
		FrameLayout inflateButton = (FrameLayout)layoutInflater.inflate(R.layout.include_header_button, null);
		return inflateButton;
	}
	
	/**
	 * Return a FrameLayout inflated with custom layout for header image button
	 * @return view of header image button
	 */
	private FrameLayout getImageButtonView (){
		FrameLayout inflateButton = (FrameLayout)layoutInflater.inflate(R.layout.include_image_button, null);
		return inflateButton;
	}
	
	/**
	 * Getting center view params to fit inside the header bar
	 * @param marginVal margin of the view in center 
	 * @return center view params
	 */
	private RelativeLayout.LayoutParams getCenterViewParams (int marginVal) {
		// Full width and centered both ways within the bar.
		RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centerViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		return centerViewParams;
	}
	
	/**
	 * Getting right view params to fit inside the header bar
	 * @param marginVal margin of the view in right side 
	 * @return right view params
	 */
	private RelativeLayout.LayoutParams getRightViewParams (int marginVal) {
		RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 15 dp top and 5 dp right are converted to pixels and truncated; at density 2.0 that
		// gives 30 px and 10 px.
		int iMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, layoutInflater.getContext().getResources().getDisplayMetrics());
		int iMarginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, layoutInflater.getContext().getResources().getDisplayMetrics());
		rightViewParams.setMargins(0, iMarginTop, iMarginRight, 0);
		rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return rightViewParams;
	}
	
	/**
	 * Getting left view params to fit inside the header bar
	 * @param marginVal margin of the view in left side 
	 * @return left view params
	 */
	private RelativeLayout.LayoutParams getLeftViewParams (int marginVal) {
		RelativeLayout.LayoutParams leftViewParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A 10 dp top margin; at density 1.5 that is (int)15.0 = 15 px.
		int iMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, layoutInflater.getContext().getResources().getDisplayMetrics());
		leftViewParams.setMargins(0, iMarginTop, 0, 0);
		leftViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return leftViewParams;
	}
}
