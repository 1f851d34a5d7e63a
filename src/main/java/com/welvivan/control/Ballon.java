/*
 * A LinearLayout that starts white when built from XML attributes, keeps the default background
 * otherwise, and turns translucent green once ChangeBackground is called.
 */
package com.welvivan.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Ballon extends LinearLayout {

	public Ballon(Context context) {
		super(context);
	}
	
	public Ballon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.WHITE);
	}
	
	public void ChangeBackground() {
		this.setBackgroundColor(Color.argb(150,107,224,15));
	}
}
