/*
 * Draws a Gallery as a 3D carousel: with static transformations enabled,
 * getChildStaticTransformation is asked for each child's matrix, and it moves and rotates a shared
 * Camera by the child's horizontal distance from the cached center. The style comes from the
 * CoverFlowType attribute, defaulting to cylinder, or from setType, and setAngle tilts the whole
 * row.
 */
package com.welvivan.control;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.welvivan.app.R;

public class VariableCoverFlow extends Gallery {
	public VariableCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);

        // get the type of coverflow from the attributes
        this.type = context.obtainStyledAttributes(attrs, R.styleable.CoverFlowType).getInteger(0, TYPE_CYLINDER);
	}		

	public static final String TAG = "LTCoverFlowViewImpl";
	
	/**
	 * The straight coverflow.
	 */
	public static final int TYPE_COVERFLOW = 0;
	
	/**
	 * Stack coverflow. 
	 */
	public static final int TYPE_STACK = 1;
	
	/**
	 * Coverflow Rotary. 
	 */
	public static final int TYPE_ROTARY = 2;

	/**
	 * Cylinder coverflow.
	 */
    public static final int TYPE_CYLINDER = 3;
    
    /**
     * Coverflow Ring
     */
    public static final int TYPE_RING = 4;
    
	private int type = TYPE_COVERFLOW;
	
	private Camera mCamera = new Camera();
	private int mAngle = 0;
	/**
	 * Coverflow depth for a centered child; each degree of rotation adds 3 to it.
	 */
	private int mMaxZoom = -300;
	/**
	 * Center x inside the padding, refreshed only in onSizeChanged; every style measures children
	 * against it.
	 */
	private int mCoveflowCenter;

	public void setType(int type){
		this.type = type;
	}
	
	public int getAngle(){
		return mAngle;
	}

	public void setAngle(int angle){
		this.mAngle = angle;
	}
	
	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2  + getPaddingLeft();
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {

        // x point of CoverFlow's child
        int offsetToCentr= child.getLeft() + child.getWidth() / 2;
        int vWidth= child.getWidth();
        int vHeight= child.getHeight();
        
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		
		if(type == TYPE_COVERFLOW){
			int mMaxRotationAngle = 70;
			int mTempCenter =0;
			mTempCenter = mCoveflowCenter - offsetToCentr;

			// A 100 px child centered 50 px left of center gets 50/100*70 = 35 degrees and depth
			// -300 + 105 = -195; at 200 px the angle clamps to 70 and gets no depth shift.
			int angle = (int)((float)mTempCenter/vWidth*mMaxRotationAngle);
			if (Math.abs(angle)>mMaxRotationAngle) {
				if (angle < 0) {
					angle=-mMaxRotationAngle;
				} else {
					angle=mMaxRotationAngle;
				}
			}

			if (Math.abs(angle) < mMaxRotationAngle) {
	                	int zoom=3;
	                	int zoomEffect = mMaxZoom + (Math.abs(angle) * zoom);
				mCamera.translate(0.0f, 0.0f, zoomEffect);
			}

			float rotationY = angle;
			mCamera.rotateY(rotationY);

		}else if(type == TYPE_CYLINDER){

			// Gallery center - child center (x, y) 距离 
			int offsetFromCenter = mCoveflowCenter - offsetToCentr;
			int offsetFromGallery = getWidth() / 2;
			// Integer division comes first: in an 800 px gallery a child 200 px off center gets
			// 200*60/400 = 30 degrees.
			float rotation = offsetFromCenter * 60 / offsetFromGallery;

			if (rotation != 0.0f) {
                // For that child the depth is 50 - |(-200)/sin 30° * (1 - cos 30°)|, about -3.6; a
                // rotation of 0 takes the else branch, avoiding a division by sin 0.
                mCamera.translate(0.0f, 0.0f, 50.0f -
                        (float) Math.abs((offsetToCentr - mCoveflowCenter) / Math.sin(Math.PI * rotation / 180.0) *
                                (1.0 - Math.cos(Math.PI * rotation / 180.0))));
            } else {
                mCamera.translate(0, 0, 50);
            }

			mCamera.rotateZ(mAngle);
			// 3D效果关键的设置方法
			mCamera.rotateY(rotation);

		}else if(type == TYPE_ROTARY){
	        float angle = (float)(2 * Math.PI);
	        float xRadius = vWidth / 2.0f / (float)Math.tan(angle / 2.0f / 20.0f);
	        float pxRotation = (offsetToCentr - mCoveflowCenter) / 200.0f / 20.0f * angle;
			mCamera.translate(mCoveflowCenter - offsetToCentr, 0.0f, 0.0f);
	        float z = (float)(xRadius - xRadius * Math.cos(pxRotation));
			mCamera.translate((float)(xRadius * Math.sin(pxRotation)), 0.0f, z-100.0f);
		}else if(type == TYPE_RING){
	        float angle = (float)(2 * Math.PI);
	        float pxRotation = (offsetToCentr - mCoveflowCenter) / 200.0f / 20.0f * angle;
			mCamera.translate(0.0f, 0.0f, Math.abs(mCoveflowCenter - offsetToCentr) - 300);
			mCamera.rotateZ(- 180.0f * pxRotation / 3.1415927f);
		}else if(type == TYPE_STACK){
			float offsetX = (mCoveflowCenter - offsetToCentr) * 0.5f;
			int offsetZ = (offsetToCentr /4);
			mCamera.translate(offsetX, 0, offsetZ);
		}

		// Shifting by half the child size on both sides makes the rotations pivot on the child's
		// center.
		mCamera.getMatrix(imageMatrix);

		imageMatrix.preTranslate(-(vWidth / 2), -(vHeight / 2));
		imageMatrix.postTranslate((vWidth / 2), (vHeight / 2));
		// With mAngle 0 this adds nothing; with 90, a child moves by (d, d), where d is the
		// gallery center minus the child center.
		imageMatrix.postTranslate(( mCoveflowCenter - offsetToCentr) - (mCoveflowCenter - offsetToCentr) * (float)Math.cos(Math.PI*mAngle/180),(float)(mCoveflowCenter - offsetToCentr) * (float)Math.sin(Math.PI*mAngle/180));

		// Undoing this child's camera moves keeps them from building up on the next child.
		mCamera.restore();
		return true;
	}
				
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
