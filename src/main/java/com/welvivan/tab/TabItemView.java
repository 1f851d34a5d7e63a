/*
 * A single tab cell that inflates its layout into itself and offers setters for the label, the
 * image and the highlight colour.
 */
package com.welvivan.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.control.WebImage;

public class TabItemView extends LinearLayout
{
	private WebImage imgThumb = null;
	private TextView textName = null;
	private LinearLayout tabItemSelect = null;
	
	public TabItemView( Context context )
	{
		super(context);
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children its own, which the findViewById calls
		// below need.
		li.inflate(R.layout.tabitem, this, true);
		
		imgThumb = (WebImage) findViewById(R.id.imgThumb);
		textName = (TextView) findViewById(R.id.textName);
		tabItemSelect = (LinearLayout) findViewById(R.id.tabItemSelect);
	}
	
	public String getText()
	{
		// The cast holds while the label is set as a plain String, as setText does.
		return (String) textName.getText();
	}

	public void setText( String name )
	{
		textName.setText( name );
	}
	
	public void setTabImg( Bitmap bmp )
	{
		imgThumb.setImageBitmap( bmp );
	}
	
	public void setTabImgId( int imgID )
	{
		imgThumb.setImageResource( imgID );
	}

	/**
	 * The colour goes to the inner select area and not the whole cell; TabView calls this to mark
	 * the selected tab.
	 */
	@Override
	public void setBackgroundColor( int value )
	{
		tabItemSelect.setBackgroundColor( value );
	}
}
