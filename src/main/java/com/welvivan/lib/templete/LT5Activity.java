/*
 * Chooses the screen content when the activity is created, based on the isRandom flag: either a
 * layout hosting a pager fragment, or a fixed-view rendering built from sample channel data and
 * set directly as the content view.
 */
package com.welvivan.lib.templete;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.welvivan.lib.templete.view.LTChannelInfo;
import com.welvivan.lib.templete.view.LTFixedViewRenderingImpl;
import com.welvivan.lib.templete.view.fragment.LTPagerFragment;

public class LT5Activity extends LTActivity {
	private static final String TAG = LT5Activity.class.getSimpleName();
    private boolean isRandom = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(isRandom){
	        // The layout must be set before the transaction so the fragment_layout container
	        // exists for replace.
	        setContentView(R.layout.type5_random_rendering);
	        
	        Fragment newFragment = new LTPagerFragment();
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	
	        // Tagging with the class's simple name lets the fragment be found by that tag later.
	        ft.replace(R.id.fragment_layout, newFragment, newFragment.getClass().getSimpleName());
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.commit();
        }else{
        	LTFixedViewRenderingImpl templete = new LTFixedViewRenderingImpl(this, 320, 507, LTChannelInfo.getFixedSampleData2(), null, true);
        	setContentView(templete);
        }
        
        
	}
	
	@Override
	public void onStart() {
	    super.onStart();
		
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
     	
    }
}
