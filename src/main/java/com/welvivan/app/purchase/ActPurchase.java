/*
 * Tab screen with two lists, purchases and storage, switched by the bar's left and right buttons.
 * If the user is not logged in, onCreate opens the login dialog for request 505 and builds nothing
 * else; on result 602 it selects this tab again through ActMain with the saved tab index.
 * Otherwise it sets up the two buttons, clears the back stack and puts FragmentPurchaseList in
 * layoutContent. The storage button hides the purchase list and adds FragmentStorageList on the
 * back stack; the left button pops it and shows the purchase list again. The edit button, visible
 * only with storage, flips a Boolean tag that sets the storage adapter's edit mode.
 */
package com.welvivan.app.purchase;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welvivan.app.ActMain;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.backup.BackupNavigationData;
import com.welvivan.app.navi.ActTabNavigation;
import com.welvivan.app.navi.TransparentLoginDialog;

public class ActPurchase extends ActTabNavigation {	     
    /**
     * Returns from storage to purchases. With an empty back stack, as while purchases is already
     * showing, it does nothing.
     */
    private View.OnClickListener btnDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
				String framgnetName = backEntry.getName();
				Fragment fragment = fm.findFragmentByTag(framgnetName);
				// Pops only when the top entry is the storage fragment; back stack names equal
				// fragment tags, both being class names.
				if (fragment instanceof FragmentStorageList) {
				    fm.popBackStack();
			    }
				
				// The purchase list was hidden, not removed, so it is shown again with its state
				// intact.
				framgnetName = FragmentPurchaseList.class.getName();
				Fragment fragmentClass = fm.findFragmentByTag(framgnetName);
			    if (fragmentClass != null) {
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					fragmentTransaction.show(fragmentClass);
			       	fragmentTransaction.commit();
			    }
			    
			    // The edit button applies only to the storage list.
			    btnEdit.setVisibility(View.GONE);
			    btnLeft.setTextColor(Color.WHITE);
			    btnRight.setTextColor(Color.GRAY);
			}
		}
	};
	
	private View.OnClickListener btnStorageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// A non-empty back stack means storage is already showing, so a second tap does not
			// add another copy.
			if (fragmentManager.getBackStackEntryCount() > 0) {
				return;
			}

			btnEdit.setVisibility(View.VISIBLE);
			btnLeft.setTextColor(Color.GRAY);
			btnRight.setTextColor(Color.WHITE);
			btnEdit.setOnClickListener(btnEditListener);
			btnEdit.setBackgroundResource(R.drawable.btn_edit_selector);
			btnEdit.setText("Edit");
			// The tag holds edit state; it starts false each time storage opens, matching the
			// "Edit" label.
			btnEdit.setTag(false);
			
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			String framgnetName = FragmentPurchaseList.class.getName();
			Fragment fragmentClass = fragmentManager.findFragmentByTag(framgnetName);
		    if (fragmentClass != null) {
		       	fragmentTransaction.hide(fragmentClass);
		    }
			
			// A new storage fragment is added over the hidden purchase list rather than replacing
			// it, so popping the stack returns to the list.
			fragmentClass = new FragmentStorageList();
			fragmentTransaction.add(R.id.layoutContent, fragmentClass, FragmentStorageList.class.getName());
			fragmentTransaction.addToBackStack(FragmentStorageList.class.getName());
			fragmentTransaction.commit();
		}
	};
	
	private View.OnClickListener btnEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			// After the storage fragment is popped the lookup finds nothing, and the instanceof
			// check skips the toggle.
			Fragment frg = fm.findFragmentByTag(FragmentStorageList.class.getName());
			if (frg instanceof FragmentStorageList) {
				// Flips the Boolean tag: false to true shows "Done" and turns on the adapter's
				// edit mode; true to false restores "Edit".
				v.setTag(!(Boolean)v.getTag());
				if ((Boolean)v.getTag()) {
					btnEdit.setBackgroundResource(R.drawable.btn_done_selector);
					btnEdit.setText("Done");
				} 
				else {
					btnEdit.setBackgroundResource(R.drawable.btn_edit_selector);
					btnEdit.setText("Edit");
				}
				((FragmentStorageList)frg).setEditAdapter((Boolean)v.getTag());
			}
		}
	};
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not logged in: the login dialog starts with request 505 and the tab's buttons and
        // fragments are not set up in this call.
        if(!Util.isLogin(m_context))
		{
        	Intent intent = new Intent(m_context, TransparentLoginDialog.class);
			startActivityForResult(intent, 505);
		} 
        else {
	        if(textBarTitle != null)
			{
				textBarTitle.setVisibility(View.GONE);
			}
    		if (layoutTwoButton != null) {
    			layoutTwoButton.setVisibility(View.VISIBLE);
    		}
    		if(btnLeft != null)
    		{
    			btnLeft.setText("구매함");
    			btnLeft.setTextColor(Color.WHITE);
    			btnLeft.setOnClickListener(btnDownloadListener);
    		}
    		if(btnRight != null)
    		{
    			btnRight.setText("보관함");
    			btnRight.setTextColor(Color.GRAY);
    			btnRight.setOnClickListener(btnStorageListener);
    		}
    		
    		FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        // Drops any back stack entries, such as a storage entry, so the screen starts on the
	        // purchase list.
	        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        Fragment fragmentClass = new FragmentPurchaseList();
	        fragmentTransaction.replace(R.id.layoutContent, fragmentClass, FragmentPurchaseList.class.getName());
	        fragmentTransaction.commit();
		}
    }
    
    /**
     * Exposes the navigation backup held by the base class.
     */
    public BackupNavigationData getData() {
    	return navigationBackup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode)
    	{
    		case 505:
    			// login succeeded
    			if (resultCode == 602) {
    				// After a successful login, selects this tab again through ActMain using the
    				// saved tab index.
    				ActMain.setCurrentTab(m_context, navigationBackup.tabIndex);
    			}
    			break;
    		default:
    			break;
    	}
    	
    	// Every result is passed to the base class after 505 is handled.
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
