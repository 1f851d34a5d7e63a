/*
 * Test screen that only shows the a_a1 layout on creation.
 */
package com.welvivan.lib.templete;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity{

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.a_a1);
	}
}
