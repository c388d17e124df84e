package com.belvato.homecareservices.esignature.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.belvato.homecareservices.esignature.R;

/**
 * Helper class used mainly to carry a perform actions against UI elements
 */
public class UIHelper {

	/**
	 * method to check if current device is phone or tablet
	 */
	public static boolean isTablet(Context context) {
	    // The mask keeps only the size bits, so LARGE and XLARGE count as tablets, while SMALL,
	    // NORMAL and UNDEFINED do not.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * This method is responsible for creating dialog fragment and appear it with active tranaction
	 * @param activity this activity which this dialog will appear on
	 * @param layoutId layout id to be added to the dialog
	 * @return the shown dialog
	 */
	public static BaxterDialog createDialog (FragmentActivity activity, int layoutId) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		
	    // Any fragment already tagged "dialog" is removed in the same transaction that shows the
	    // new one, so at most one stays attached.
	    android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
	    
	    if (prev != null) {
	            ft.remove(prev);
	    }
		
		BaxterDialog baxterDialog = BaxterDialog.createDialogInstance(layoutId);
		// show(ft, tag) adds the fragment and commits the transaction, and the removal above is
		// committed with it.
		baxterDialog.show(ft, "dialog");
		
		return baxterDialog;
	}
	
	/**
	 * This method is responsible for creating dialog fragment and appear it with active tranaction
	 * @param activity this activity which this dialog will appear on
	 * @param dialogView view to be add to the dialog content view
	 * @return the shown dialog
	 */
	public static BaxterDialog createDialog (FragmentActivity activity, View dialogView) {
			
		// Same flow as the layout overload, but the dialog shows the given view object instead of
		// inflating one.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		
	    android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
	    
	    if (prev != null) {
	            ft.remove(prev);
	    }
		
		BaxterDialog baxterDialog = BaxterDialog.createDialogInstance(dialogView);
		baxterDialog.show(ft, "dialog");
		
		return baxterDialog;
	}
	
	/**
	 * Returns the custom marker font typeface
	 * @param _activity
	 * @return
	 */
	public static Typeface customTypeFace(Activity _activity) {

		// Loads the font asset again on every call; a missing asset path throws.
		Typeface typeFace = Typeface
				.createFromAsset(_activity.getAssets(), "fonts/marker_thin.ttf");
		return typeFace;
	}
	
	/**
	 * Return fade in animation 
	 * @return
	 */
	public static Animation fadeInAnimation(Context context) {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.prescription_in);
		return fadeInAnimation;
	}
	
	/**
	 * Return fade out animation 
	 * @return
	 */
	public static Animation fadeOutAnimation(Context context) {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.prescription_out);
		return fadeOutAnimation;
	}
	
	/**
	 * The caller must attach the returned watcher. It clears the field's error as soon as the text
	 * is non-empty, and emptying the field again does not restore the error.
	 */
	public static TextWatcher removeErrorIndication (final EditText editText) {
        
        TextWatcher mTextWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0){
                    editText.setError(null);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        };
        return mTextWatcher;
    }
	
	
	
	
	/**
	 * Customized dialog for this appliacation
	 */
	public static class BaxterDialog extends DialogFragment {
		
		/**
		 * The content view, button names and listeners live only in fields; the arguments bundle
		 * holds just the layout id and the button flags.
		 */
		private View view;
		private LayoutInflater inflater;
		
		private CharSequence positiveButtonName;
		private OnClickListener positiveListener;
		
		private CharSequence negativeButtonName;
		private OnClickListener negativeListener;
		
		private OnShowListener showListener;
		private OnDialogDismissed onDialogDismissed;
		OnDialogKeyListener keyListener;
		
		public interface OnDialogDismissed {
			public void onDialogDismiss ();
		}
		
		public interface OnDialogKeyListener {
			public void onDialogKey (DialogInterface dialog, int keyCode, KeyEvent event);
		}
		
		/**
		 * This method is responsible for creating dialog fragment inactive mode
		 * @param layoutId create dialog interface with view
		 * @return
		 */
		public static BaxterDialog createDialogInstance (int layoutId){
			
			BaxterDialog baxterDialog = new BaxterDialog ();
			Bundle bundle = new Bundle ();
			// The layout id goes in the arguments bundle so that onCreateDialog can read it; a
			// non-zero id selects inflation.
			bundle.putInt("layoutId", layoutId);
			baxterDialog.setArguments(bundle);
			
			return baxterDialog;
		}
		
		/**
		 * This method is responsible for creating dialog fragment inactive mode
		 * @param view create dialog interface with view
		 * @return
		 */
		public static BaxterDialog createDialogInstance (View view){
			
			BaxterDialog baxterDialog = new BaxterDialog ();
			baxterDialog.setView(view);
			
			Bundle bundle = new Bundle ();
			//0 means that this view is parameter
			bundle.putInt("layoutId", 0);
			baxterDialog.setArguments(bundle);
			
			return baxterDialog;
		}
		
		/**
		 * set layout of the content of this dialog
		 * @param view
		 */
		public void setView (View view) {
			this.view = view;
		}
		
		/**
		 * Set the name and the action of the positive button
		 * @param poitiveButtonName
		 * @param positiveListener
		 */
		public void setPositiveButtonDetails (CharSequence poitiveButtonName, OnClickListener positiveListener) {
			//set flag to true
			getArguments().putBoolean("positiveButton", true);
			// Must be called after createDialogInstance, since the flag is written to its
			// arguments, and before onCreateDialog reads them.
			this.positiveButtonName = poitiveButtonName;
			this.positiveListener = positiveListener;
		}

		/**
		 * Set the name and the action of the negative button
		 * @param negativeButtonName
		 * @param negativeListener
		 */
		public void setNegativeButtonDetails (CharSequence negativeButtonName, OnClickListener negativeListener) {
			//set flag to true
			getArguments().putBoolean("negativeButton", true);
			this.negativeButtonName = negativeButtonName;
			this.negativeListener = negativeListener;
		}

		/**
		 * set on show listener
		 * @param showListener listener of the show (which will called when dialog will showed) 
		 */
		public void setOnShowListener (OnShowListener showListener) {
			// Takes effect only if set before onCreateDialog runs, because the listener is
			// attached there once.
			this.showListener = showListener;
		}

		/**
		 * Public, as the fragment manager re-creates the dialog through it on restore; the app
		 * builds instances only with the createDialogInstance factories.
		 */
		public BaxterDialog () {
			
		}
		
		@Override
		public void onCreate (Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// Re-created on restore, a dialog given a view has lost it and its listeners, so it is
			// not shown again.
			if (view == null && getArguments().getInt("layoutId") == 0)
				setShowsDialog(false);
		}
		
		@Override
		public Dialog onCreateDialog (final Bundle savedInstanceState) {
			inflater = LayoutInflater.from (getActivity ());
			final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity ());
			mBuilder.setTitle (null);
			mBuilder.setInverseBackgroundForced(true);

			//getting if passed layout or view
			int layoutId = getArguments().getInt("layoutId");

			//0 means parameter view
			if (layoutId == 0 ) {
				//set the pre defined view
				mBuilder.setView (view);
			}
			else {
				//inflate dialog view
				View dialogView = inflater.inflate (layoutId, null, false);

				//set dialog view to the builder
				mBuilder.setView (dialogView);
			}

			//setting positive button
			if (getArguments().getBoolean("positiveButton"))
				mBuilder.setPositiveButton (positiveButtonName, positiveListener);

			//setting negative button
			if (getArguments().getBoolean("negativeButton"))
				mBuilder.setNegativeButton (negativeButtonName, negativeListener);

			//create the dialog
			Dialog dialog = mBuilder.create();

			//setting the on show listener
			if (showListener != null) {
				// Listeners and names set after the dialog is created are not picked up by it.
				dialog.setOnShowListener(showListener);
			}
			//setting the on key listener
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode,
		                KeyEvent event) {
		        	
		        	if(keyListener != null)
		        		keyListener.onDialogKey(dialog, keyCode, event);
		            // Returning false leaves the key unconsumed, so default handling such as
		            // back-to-dismiss still runs after the listener.
		            return false;
		        }
		    });

			return dialog;
		}
		
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// super runs first, so the dialog is already dismissed before the view reference is
			// dropped and the listener is notified.
			super.onDismiss(dialog);
			
			//set the view to null
			view = null;
			
			//if listener existing notify it
			if (onDialogDismissed != null)
				onDialogDismissed.onDialogDismiss();
		}
		
		/**
		 * Adding listener on dismiss of this diaog
		 * @param listener
		 */
		public void setOnDismissListener (OnDialogDismissed listener) {
			onDialogDismissed = listener;
		}
		
		/**
		 * Adding listener for detect the user key event on this dialog
		 * @param dialogListener callback listener to notify argument dialog key listener 
		 */
		public void setOnDialogKeyListener (OnDialogKeyListener dialogListener) {
			// Read on every key event, so the listener can be set or replaced after the dialog is
			// shown.
			this.keyListener = dialogListener;
		}
	}
}
