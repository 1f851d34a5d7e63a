/*
 * Builds a row of equal-width tab cells, one per tab info, with each cell's id set to its list
 * index. A click turns the id back into the info and passes it on to the listener. A map keyed by
 * ctgIdx lets setTabSelector highlight a cell.
 */
package com.welvivan.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welvivan.app.Config;
import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.module.FileManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class TabView extends LinearLayout implements View.OnClickListener
{
	public interface OnTabClickListener
	{
		public abstract void onTabClick(Context context, TabItemView viewTabItem, TabItemInfo info);
	}
	
	
	protected ArrayList<TabItemInfo> 	  listTabItemInfo = null;
	protected HashMap<String, TabItemView> mapTabItemView = new HashMap<String, TabItemView>();
	protected OnTabClickListener 		   listenerTabClick = null;
	private Context m_context;
	
	/**
	 * This constructor leaves the context and list null and builds no cells.
	 */
	public TabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public TabView(Context context, ArrayList<TabItemInfo> tabItemInfoList)
	{
		super(context);
		
		m_context = context;
	    listTabItemInfo = tabItemInfoList;
	    // m_context must be set first, since building the cells uses it.
	    createTabItemView(listTabItemInfo);
	}
	
	public void setTabSelector( String ctgIdx )
	{
		try
		{
			// Only the matching cell is coloured; cells highlighted earlier keep their colour.
			TabItemView tabItem = mapTabItemView.get( ctgIdx );
			if( tabItem != null )
			    tabItem.setBackgroundColor( Util.getColor(m_context, R.color.selected_tab ) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public void setOnTabClickListener( OnTabClickListener listener )
	{
		listenerTabClick = listener;
	}
	

	private void createTabItemView(ArrayList<TabItemInfo> infoList)
	{
		try
		{
		    // An empty list adds no cells, whether the loop simply runs zero times or the division
		    // throws and is caught.
		    float width = Config.screen_width / infoList.size();
			for(int i=0; i<infoList.size(); i++)
			{
				TabItemInfo info = infoList.get(i);
				
			    TabItemView itemView = new TabItemView( m_context );
				itemView.setText( info.name );   
				
				// The "more" tab uses its bundled icon; other tabs use the stored icon file
				if( info.tabIconId == R.drawable.tab_more )
			    	itemView.setTabImgId( info.tabIconId );
			    else
			    {
					// Icon files are named by list position, e.g. "icon2" for the third tab, so
					// stored files must follow list order.
					if( FileManager.existFile( m_context, "icon"+i ) )
					{
						Bitmap bmp = BitmapFactory.decodeFile( m_context.getFileStreamPath( "icon"+i ).getPath(), Util.getBitmapFactoryOption() );
						// A file that fails to decode gives null, and the cell keeps the layout's
						// default image.
						if( bmp != null )
							itemView.setTabImg( bmp );
					}
			    }
				
				// onClick uses this id as the index into listTabItemInfo.
				itemView.setId(i);
				itemView.setOnClickListener(this);
				addView(itemView, new LinearLayout.LayoutParams( (int)width, LayoutParams.WRAP_CONTENT ) );
				
				// A duplicate ctgIdx replaces the earlier cell here, though both stay on screen.
				mapTabItemView.put( info.ctgIdx, itemView );
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	

	@Override
	public void onClick(View v)
	{
		try
		{
			// Only TabItemViews register this listener, so the cast holds.
			TabItemView viewTabItem = (TabItemView) v;
			if(listenerTabClick != null)
				listenerTabClick.onTabClick( m_context, viewTabItem, listTabItemInfo.get(viewTabItem.getId()) );
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
	}
}
