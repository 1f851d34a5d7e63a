/*
 * Base for dialog-style activities: it inflates base_dialog and gives subclasses helpers to pad
 * the frame and box, show a title, fill the custom container and hide the close button. Every
 * helper uses views looked up in onCreate, so subclasses must call super.onCreate first. Tapping
 * close finishes without an exit animation, and onDestroy dismisses the shared transparent wait
 * dialog from Common.
 */
package com.welvivan.app.navi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.Common;
import com.welvivan.app.R;
import com.welvivan.app.Util;

public class TransparentBaseDialog extends FragmentActivity implements View.OnClickListener {
	private FrameLayout mLayout;
	private LinearLayout mLayoutBox, mLayout_title;
	private ImageButton mPopupClose;
	private TextView mTitle;
	private ViewGroup mCustom_container;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.base_dialog);

    	mLayout = (FrameLayout) findViewById(R.id.layout);
    	mLayoutBox = (LinearLayout) findViewById(R.id.layoutBox);
    	mPopupClose = (ImageButton) findViewById(R.id.popupClose);
    	mPopupClose.setOnClickListener(this);
    	mLayout_title = (LinearLayout) findViewById(R.id.layout_title);
    	mTitle = (TextView) findViewById(R.id.title);
    	mCustom_container = (ViewGroup) findViewById(R.id.custom_container);
	}
	
	@Override
    protected void onDestroy() {
		// Dismisses the transparent wait dialog before the activity is torn down, so a dialog
		// still showing does not stay on screen after it.
		Common.dismissTransparentDialog();
		
		super.onDestroy();
	}

    protected void setLayoutPadding(int left, int top, int right, int bottom) {
    	mLayout.setPadding(left, top, right, bottom);
	}
	
	protected void setLayoutBoxPadding(int left, int top, int right, int bottom) {
		mLayoutBox.setPadding(left, top, right, bottom);
	}
    
    protected void setDialogTitle(String title) {
    	// The title bar is shown only when Util.IsEmpty(title) does not return ""; otherwise its
    	// visibility is left as it is.
    	if (!Util.IsEmpty(title).equals("")) {
    		mLayout_title.setVisibility(View.VISIBLE);
        	mTitle.setText(title);
    	}
    }
    
    protected void setDialogTitle(int resourceTitle) {
    	// The resource overload shows the title bar without checking the text.
    	mLayout_title.setVisibility(View.VISIBLE);
    	mTitle.setText(resourceTitle);
    }
    
	protected View setContainer(int resourceID) {
    	LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// With a root given, inflate attaches the layout to the container and returns the
    	// container itself, not the inflated child.
    	return li.inflate(resourceID, mCustom_container);
	}
	
	protected void setContainer(View v) {
		// Appends the view, so repeated calls stack several views in the container.
		mCustom_container.addView(v);
	}
	
	protected void setContainerLayoutParams(LinearLayout.LayoutParams lp) {
		mCustom_container.setLayoutParams(lp);
	}
    
    protected void setInvisibleCloseButton() {
    	// GONE also removes the button from the layout, not just from view.
    	mPopupClose.setVisibility(View.GONE);
    }
	
	@Override
	public void onClick(View v) {
		if (v == mPopupClose) {
			this.finish();
			// Called right after finish so the dialog closes with no exit animation.
			overridePendingTransition(0, 0);
		}
	}
}
