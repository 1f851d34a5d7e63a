/*
 * Shows a grid of album thumbnails and opens the full-size viewer at the tapped picture. onCreate
 * reads two parallel string lists from the launching intent: thumbnails feed the grid adapter, and
 * the full album list is kept for the viewer. A tap forwards the whole album list and the tapped
 * position to ActAlbumView. onDestroy stops the adapter's image loader before detaching the
 * adapter.
 */
package com.welvivan.app.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvivan.app.R;
import com.welvivan.app.navi.ActNavigation;

import java.util.ArrayList;

public class ActAlbumThumbnail extends ActNavigation implements AdapterView.OnItemClickListener{

	/**
	 * Full-size picture URLs, in the same order as the thumbnails, so a grid position indexes
	 * straight into this list.
	 */
	private ArrayList<String> albumList;
	private GridView m_gridThumbnail;
	private ThumbnailListAdapter thumbnailAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Photo Gallery");
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	li.inflate(R.layout.album_thumbnail_view, layoutContent);
    	btnBack.setVisibility(View.VISIBLE);
    	
		Intent intent = this.getIntent();
		// Both extras are read with no null check, so the launching intent must carry the
		// "thumbnailList" and "albumList" keys.
		ArrayList<String> thumbnailList = intent.getExtras().getStringArrayList("thumbnailList");
		albumList = intent.getExtras().getStringArrayList("albumList");
		
		thumbnailAdapter = new ThumbnailListAdapter(this, R.layout.image_item, thumbnailList);
		m_gridThumbnail = (GridView)findViewById(R.id.gridThumbnail);
		m_gridThumbnail.setOnItemClickListener(this);
		m_gridThumbnail.setAdapter(thumbnailAdapter);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the loader's thread before dropping the reference and clearing the adapter, so no
		// load keeps running against the destroyed screen.
		thumbnailAdapter.imgLoder.stopThread();
		thumbnailAdapter.imgLoder = null;
		thumbnailAdapter.clear();
		m_gridThumbnail.setAdapter(null);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {			
			Bundle extras = new Bundle();
			extras.putSerializable("albumList", this.albumList);
			Intent intent = new Intent(ActAlbumThumbnail.this, ActAlbumView.class);
			intent.putExtras(extras);
			// The grid position becomes the starting page; for example, tapping the third
			// thumbnail sends index 2, and the viewer shows "3/N".
			intent.putExtra("index", position);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
