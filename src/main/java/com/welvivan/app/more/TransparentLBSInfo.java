/*
 * Shows a transparent dialog with a place's thumbnail, name and address, all read from the
 * launching intent's extras. The content view comes from setContainer in the base dialog. Each
 * part is filled only when its extra is non-empty after Util.IsEmpty; an empty name or address
 * hides its whole row.
 */
package com.welvivan.app.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.app.navi.TransparentBaseDialog;
import com.welvivan.control.WebImage;

public class TransparentLBSInfo extends TransparentBaseDialog
{
	/**
	 * Keys a caller uses to put the thumbnail address, name and address on the intent that starts
	 * this dialog.
	 */
	public static final String LBS_THUMB = "LBS_THUMB";
	public static final String LBS_NAME = "LBS_NAME";
	public static final String LBS_ADDRESS = "LBS_ADDRESS";

	private WebImage mImgThumb;

	private TextView mLbsName;
	private TextView mLbsAddress;
	private LinearLayout mLayoutName;
	private LinearLayout mLayoutAddress;

	/**
	 * Prior to Activity creation, the onCreate() method is invoked in a child class
	 * to initialize variables
	 * 
	 * @param Bundle savedInstanceState
	 * 
	 *            {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View v = setContainer(R.layout.lbs_info_dialog);
		// Without a container there are no views to look up, so the dialog closes and returns
		// before any findViewById call.
		if (v == null)
		{
			finish();
			return;
		}

		Intent i = getIntent();
		String lbsThumb = i.getStringExtra(LBS_THUMB);
		String lbsName = i.getStringExtra(LBS_NAME);
		String lbsAddress = i.getStringExtra(LBS_ADDRESS);

		mImgThumb = (WebImage) v.findViewById(R.id.imgThumb);
		mLayoutName = (LinearLayout) v.findViewById(R.id.layoutName);
		mLbsName = (TextView) v.findViewById(R.id.txtLbsName);
		mLayoutAddress = (LinearLayout) v.findViewById(R.id.layoutAddress);
		mLbsAddress = (TextView) v.findViewById(R.id.txtLbsAddress);
		// When the thumbnail extra is empty, no load starts and the image view keeps whatever its
		// layout defines.
		if (!Util.IsEmpty(lbsThumb).equals(""))
		{
			mImgThumb.load(lbsThumb, true, true);
		}

		// Hides the enclosing layout rather than the text view, so the row's label disappears
		// along with the empty value.
		if (Util.IsEmpty(lbsName).equals(""))
		{
			mLayoutName.setVisibility(View.GONE);
		}
		else
		{
			mLbsName.setText(Util.IsEmpty(lbsName));
		}
		if (Util.IsEmpty(lbsAddress).equals(""))
		{
			mLayoutAddress.setVisibility(View.GONE);
		}
		else
		{
			mLbsAddress.setText(Util.IsEmpty(lbsAddress));
		}
	}
}
