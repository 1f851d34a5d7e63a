/*
 * Turns a list of JSON place records into list rows. Each row shows a thumbnail, a name, an
 * address, the distance from the current location and an arrow turned toward the place. getView
 * inflates or reuses a row and stores its views in the shared mViewHolder field, then setUI fills
 * that holder, so setUI relies on getView having just assigned it. setLocation must be given a
 * non-null location before rows are drawn, because setUI reads it for both distance and bearing.
 */
package com.welvivan.app.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.Util;
import com.welvivan.control.WebImage;
import com.welvivan.module.FileManager;
import com.welvivan.module.JSONParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterLBSList extends ArrayAdapter<JSONObject>{
	private Context mContext;
	private LayoutInflater inflater;
	private Location mCurrentLocation;

	public AdapterLBSList(Context context, int textViewResourceId, List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setLocation(Location location){
		mCurrentLocation = location;
	}
	
	/**
	 * Holder of the row being filled. It is reassigned on every getView call and is only
	 * meaningful inside that call.
	 */
	private ViewHolder mViewHolder;
	private class ViewHolder{
		WebImage mImgThumb;
		TextView mTxtName;
		TextView mTxtAddress;
		TextView mTxtDistance;
		ImageView mImgDirection;		
	}
	
	/**
	 * Fills the current holder from the item at position. The thumbnail URL comes from gr_thumb,
	 * the name from gr_nm and the address from address, followed by the distance and the bearing
	 * arrow.
	 */
	@SuppressWarnings("deprecation")
	private void setUI(int position){
		JSONObject jsonData = getItem(position);
		Bitmap bmp = null;
		
		// The fallback thumbnail is decoded from the private file default_img_80x60 only when that
		// file exists, with img_default_57x57 used if decoding fails. If the file is absent, bmp
		// stays null.
		if(FileManager.existFile(mContext, "default_img_80x60")){
			bmp = BitmapFactory.decodeFile(mContext.getFileStreamPath("default_img_80x60").getPath(),
					Util.getBitmapFactoryOption());

			if(bmp == null)
				bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_default_57x57);
		}

		JSONArray array = JSONParser.getJSONArray(jsonData, "gr_thumb");
		mViewHolder.mImgThumb.load(JSONParser.getValidStringInJSONArray(array, "url"), true, true, bmp);
		mViewHolder.mTxtName.setText(JSONParser.getJSONString(jsonData,"gr_nm"));		
		mViewHolder.mTxtAddress.setText(JSONParser.getJSONString(jsonData,"address"));
		
		// distanceBetween puts metres in result[0]. At 1000 m or more the value is shown in km
		// with two decimals (1234.5 gives "1.23km"); below that it is floored to whole metres
		// (850.7 gives "850m"). Any exception here is swallowed and the distance text is left as
		// it was.
		float[] result = new float[3];	
		try{
			Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
					Double.parseDouble(JSONParser.getJSONString(jsonData,"latitude")),
					Double.parseDouble(JSONParser.getJSONString(jsonData,"longitude")), result);
			
			if(result[0]>=1000)
				mViewHolder.mTxtDistance.setText(Util.IsEmpty(String.format("%.2f%s", result[0]/1000, "km")));
			else
				mViewHolder.mTxtDistance.setText(Util.IsEmpty(String.format("%d%s", (int)Math.floor(result[0]), "m")));
		}catch(Exception e){}
	
		double degree = getAngleBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 
				Double.parseDouble(JSONParser.getJSONString(jsonData,"latitude")),
				Double.parseDouble(JSONParser.getJSONString(jsonData,"longitude")));
		
		
		// The arrow resource is drawn into a new ARGB_8888 bitmap of the same size, rotated by the
		// bearing about its centre. The decoded source is then recycled, since only the copy is
		// kept.
		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_arrow);
		Bitmap targetBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);
				
		Matrix matrix = new Matrix();

		matrix.setRotate((float)degree, bmp.getWidth()/2, bmp.getHeight()/2);
		RectF rectF = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		matrix.mapRect(rectF);

		Canvas tempCanvas = new Canvas(targetBitmap);
		tempCanvas.drawBitmap(bmp, matrix, p);
		bmp.recycle();
		
		// Whatever bitmap the arrow view already holds, such as one from a previous item of a
		// reused row, is recycled and cleared before the new one is set.
		if((BitmapDrawable)mViewHolder.mImgDirection.getDrawable() != null)
			if(((BitmapDrawable)mViewHolder.mImgDirection.getDrawable()).getBitmap() != null){
				((BitmapDrawable)mViewHolder.mImgDirection.getDrawable()).getBitmap().recycle();
				mViewHolder.mImgDirection.setImageBitmap(null);
			}
					
		mViewHolder.mImgDirection.setImageDrawable(new BitmapDrawable(mContext.getResources(), targetBitmap));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row has its views looked up once and the holder is kept as the view's tag, so
		// reused rows skip findViewById.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.lbs_listitem, null);
			
			mViewHolder = new ViewHolder();				
			mViewHolder.mImgThumb = (WebImage) convertView.findViewById(R.id.imgThumb);
			mViewHolder.mTxtName = (TextView) convertView.findViewById(R.id.textName);
			mViewHolder.mTxtAddress = (TextView) convertView.findViewById(R.id.textAddress);
			mViewHolder.mImgDirection = (ImageView) convertView.findViewById(R.id.imgDirection);
			mViewHolder.mTxtDistance = (TextView) convertView.findViewById(R.id.textDistance);
			
			convertView.setTag(mViewHolder);
		}else
			mViewHolder = (ViewHolder) convertView.getTag();

				
		setUI(position);
		
		return convertView;
	}
	
	
	/**
	 * Returns the initial bearing from base to destination in degrees, clockwise from north, from
	 * 0 to 360. The first acos gives the central angle by the spherical law of cosines. The second
	 * turns it into an angle from north, which acos limits to 0 to 180. When the sine of the
	 * longitude difference is negative (destination to the west), the angle is mirrored, so 90
	 * becomes 270.
	 */
	private double getAngleBetween(double baseLatitude, double baseLongitude, double destinationLatitude, double destinationLongitude){
		double degree = 0;
	    double PI = Math.PI;
		double radianTheta;

	    double c_lat_radian = baseLatitude * (PI / 180);
	    double c_lon_radian = baseLongitude * (PI / 180);
	    double a_lat_radian = destinationLatitude * (PI / 180);
	    double a_lon_radian = destinationLongitude * (PI / 180);

	    radianTheta = Math.acos((Math.sin(c_lat_radian) * Math.sin(a_lat_radian))+ (Math.cos(c_lat_radian) * Math.cos(a_lat_radian) * Math.cos(c_lon_radian - a_lon_radian)));

	    radianTheta = Math.acos((Math.sin(a_lat_radian) - (Math.sin(c_lat_radian) * Math.cos(radianTheta)))/(Math.cos(c_lat_radian)* Math.sin(radianTheta)));

	    if(Math.sin(a_lon_radian - c_lon_radian) < 0.0){
	            degree= radianTheta * (180.0 / PI);
	            degree = 360 - degree;
	    } else{
	            degree = radianTheta * (180.0 / PI);
	    }
	    
	    
		return degree;
	}
}
