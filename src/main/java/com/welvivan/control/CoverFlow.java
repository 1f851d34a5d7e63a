package com.welvivan.control;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The classic cover flow (rotated side covers, zoomed-out neighbours):
 * VariableCoverFlow fixed to its TYPE_COVERFLOW mode.
 */
public class CoverFlow extends VariableCoverFlow {
	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after the super constructor, so it overrides whatever VariableCoverFlow chose there.
		setType(TYPE_COVERFLOW);
	}
}
