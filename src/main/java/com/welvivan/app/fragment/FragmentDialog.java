/*
 * Shows a frameless comment-entry dialog whose layout depends on the id stored by newInstance.
 * Only EDITTEXT_DIALOG builds a view; any other id makes onCreateView return null. Entered text
 * goes to the EditCommentOkListener and the dialog closes. Turning the device to landscape
 * dismisses it.
 */
package com.welvivan.app.fragment;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.Util;

public class FragmentDialog extends DialogFragment{

	public static final int EDITTEXT_DIALOG = 0;
	private EditCommentOkListener okListener;
	
	protected ProgressDialog progressDialog;
	
	public interface EditCommentOkListener{
		void onFinishEditDialog(String inputText);
	}
	
	public void setEditCommentOkListener(EditCommentOkListener listener){
		okListener = listener;
	}
	
    /**
     * Stores the id and the single-line flag under "id" and "singline". onCreateView reads them
     * from getArguments without a null check, so create instances through this method.
     */
    public static FragmentDialog newInstance(int id, boolean editBoxOneLine){

        FragmentDialog frag = new FragmentDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putBoolean("singline", editBoxOneLine);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Only a switch to landscape dismisses; other configuration changes leave the dialog open.
    	boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    	if (landscape && getDialog() != null){
    		getDialog().dismiss();
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Theme 0 makes the dialog use the default theme for the no-frame style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	final int id = getArguments().getInt("id");
		final boolean singLine = getArguments().getBoolean("singline");

    	View v = null;
    	
    	switch(id){
    	case EDITTEXT_DIALOG:
    		v = inflater.inflate(R.layout.dialog_comment_item, container, true);
    		final EditText editText = (EditText) v.findViewById(R.id.editComment);
    		
    		// Width is pinned to the screen width minus 50dp, and height may range from 100dp to
    		// 150dp.
    		editText.setMinWidth((int)Config.screen_width - Util.dip2px(getActivity(), 50));
    		editText.setMaxWidth((int)Config.screen_width - Util.dip2px(getActivity(), 50));
    		
    		editText.setMaxHeight(Util.dip2px(getActivity(), 150));
    		editText.setMinHeight(Util.dip2px(getActivity(), 100));
    		
    		// In single-line mode the keyboard's Done key sends the text and dismisses even when
    		// the text is empty, unlike the OK button below. Returning false leaves default editor
    		// handling in place.
    		if(singLine){
    			editText.setSingleLine(true);
    			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    				
    				@Override
    				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    					if(actionId == EditorInfo.IME_ACTION_DONE){
    						okListener.onFinishEditDialog(editText.getText().toString());
            				getDialog().dismiss();
    					}
    					return false;
    				}
    			});
    		}
    		
    		// ok
			Button btnPositive = (Button)v.findViewById(R.id.btnPositive);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Empty input is ignored, and with no listener set the OK button leaves the
					// dialog open.
					if(Util.IsEmpty(editText.getText().toString()).equals("") == false){
						if(okListener != null){
							okListener.onFinishEditDialog(editText.getText().toString());
		    				getDialog().dismiss();
						}
					}
				}
			});
			
			// cancel
			Button btnNegative = (Button)v.findViewById(R.id.btnNegative);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel closes the dialog without calling the listener.
					getDialog().dismiss();
				}
			});
    		
    		// EditText에 Focus 주기
    		editText.requestFocus();
    		
    		// 키보드 보이기
    		getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
    		
    		break;
    	}
    	
    	return v;
    }
}
