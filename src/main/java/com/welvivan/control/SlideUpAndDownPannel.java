/*
 * Slides a LinearLayout vertically with a TranslateAnimation, using a duration from attributes and
 * an interpolator chosen per call, and reports each slide's start and end to an optional
 * AnimationListener. toggle(effect) flips the open flag and slides by a fixed or measured height;
 * the three-argument toggle steps through a depth instead, where finished opens raise mDepthCount
 * and finished closes lower it. The inner listeners set and clear mIsAnimating, and both toggles
 * do nothing while it is set.
 */
package com.welvivan.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.welvivan.app.R;

public class SlideUpAndDownPannel extends LinearLayout {
	private AnimationListener mAnimationlistener;
	public enum ANIMATION_TYPE {
		ACCELERATE, DECELERATE, BOUNCE, ANTICIPATE, OVERSHOOT, ANTICIPATE_OVERSHOOT, NONE
	}

	private boolean mIsAnimating = false;
	/**
	 * Slide duration in milliseconds; the first attribute of the SlidingPanel styleable overrides
	 * it.
	 */
	private int mSpeed = 500;
	private boolean mIsOpen = false;
	/**
	 * Slide distance in pixels; getSlideHeight treats -1 as unset and uses the measured height
	 * instead.
	 */
	private int mHeight = -1;
	// 滑行深度, -1 表示未设置
	private int mSlideDepth = -1;
	/**
	 * Changed only by finished slides while mSlideDepth is not -1, and reset to 0 by setDepth.
	 */
	private int mDepthCount = 0;
	
	public interface AnimationListener {
		public void onOpenAnimationStart();
		public void onOpenAnimationEnd();
		public void onCloseAnimationStart();
		public void onCloseAnimationEnd();
	}
	
	public void setAnimationListener(AnimationListener litener) {
		mAnimationlistener = litener;
	}

	public SlideUpAndDownPannel(Context context,AttributeSet attrs) {
		super(context,attrs);

		TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		mSpeed = attrsArray.getInt(0, mSpeed);
			
		attrsArray.recycle();
	}
	
	/**
	 * Restarting the count means setDepth(2) allows two opens from here.
	 */
	public void setDepth(int depth) {
		mSlideDepth = depth;
		mDepthCount = 0;
	}
	
	public int getDepth() {
		return mSlideDepth;
	}
	
	public int getDepthCount() {
		return mDepthCount;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}
	
	public int getSlideHeight() {
		return mHeight != -1 ? mHeight : this.getHeight();
	}
	
	public void setIsOpen(boolean value) {
		mIsOpen = value;
	}
	
	public boolean getIsOpen() {
		return mIsOpen;
	}
	
	/**
	 * fillAfter true slides up by fillAfterHeight and false slides down by it; with no depth set
	 * both return early. With setDepth(2), opens run at counts 0 and 1 and a third returns, after
	 * which closes run at 2 and 1 and stop at 0. The view is made visible before the depth check,
	 * so a refused open still shows it.
	 */
	public void toggle(ANIMATION_TYPE effect, int fillAfterHeight, boolean fillAfter) {

		if (!mIsAnimating) {
			TranslateAnimation anim = null;
			if (fillAfter) {
				if (getVisibility() != View.VISIBLE) {
					this.setVisibility(View.VISIBLE);
				}
				
				if (mSlideDepth == -1 || mSlideDepth <= mDepthCount) {
					return;
				}
				
				anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -fillAfterHeight);
				anim.setAnimationListener(openAnimationListener);
			} else {

				if (mSlideDepth == -1 || mDepthCount <= 0) {
					return;
				}
					
				anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, fillAfterHeight);
				anim.setAnimationListener(closeAnimationListener);
			}
			anim.setDuration(mSpeed);

			// Only NONE keeps the animation's default interpolator.
			switch (effect) {
			case NONE:
				break;
			case ACCELERATE:
				anim.setInterpolator(new AccelerateInterpolator(1.0f));
				break;
			case DECELERATE:
				anim.setInterpolator(new DecelerateInterpolator(1.0f));
				break;
			case BOUNCE:
				anim.setInterpolator(new BounceInterpolator());
				break;
			case ANTICIPATE:
				anim.setInterpolator(new AnticipateInterpolator());
				break;
			case OVERSHOOT:
				anim.setInterpolator(new OvershootInterpolator());
				break;
			case ANTICIPATE_OVERSHOOT:
				anim.setInterpolator(new AnticipateOvershootInterpolator());
				break;
			}

			startAnimation(anim);
		}
	}
	
	/**
	 * Flips mIsOpen before animating, so it holds the target state during the slide. Here an
	 * mHeight of 0 or less counts as unset: opening then rises from the view's own height below
	 * into place, and closing drops by the measured height; with mHeight set, opening moves from 0
	 * up to -mHeight and closing moves down by mHeight.
	 */
	public void toggle(ANIMATION_TYPE effect) {

		if (!mIsAnimating) {
			mIsOpen = !mIsOpen;

			TranslateAnimation anim = null;

			if (mIsOpen) {
				if (this.getVisibility() != View.VISIBLE) {
					this.setVisibility(View.VISIBLE);
				}
				anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, mHeight>0?0:this.getHeight(), Animation.ABSOLUTE, 
						mHeight>0?-mHeight:0.0f);
				anim.setAnimationListener(openAnimationListener);
			} else {
				anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, mHeight>0?mHeight:this
						.getHeight());
				anim.setAnimationListener(closeAnimationListener);
			}
			anim.setDuration(mSpeed);

			switch (effect) {
			case NONE:
				break;
			case ACCELERATE:
				anim.setInterpolator(new AccelerateInterpolator(1.0f));
				break;
			case DECELERATE:
				anim.setInterpolator(new DecelerateInterpolator(1.0f));
				break;
			case BOUNCE:
				anim.setInterpolator(new BounceInterpolator());
				break;
			case ANTICIPATE:
				anim.setInterpolator(new AnticipateInterpolator());
				break;
			case OVERSHOOT:
				anim.setInterpolator(new OvershootInterpolator());
				break;
			case ANTICIPATE_OVERSHOOT:
				anim.setInterpolator(new AnticipateOvershootInterpolator());
				break;
			}

			startAnimation(anim);
		}
	}
	
	/**
	 * clearAnimation drops the translation, so the view draws at its layout position again; the
	 * caller's listener runs before mIsAnimating is cleared, so a toggle from onCloseAnimationEnd
	 * is ignored.
	 */
	Animation.AnimationListener closeAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			clearAnimation();
			if (mSlideDepth != -1) {
				mDepthCount--;
			}
			
			if (mAnimationlistener != null) {
				mAnimationlistener.onCloseAnimationEnd();
			}
			mIsAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
			if (mAnimationlistener != null) {
				mAnimationlistener.onCloseAnimationStart();
			}
		}
	};

	/**
	 * Mirrors closeAnimationListener for opens, raising mDepthCount instead.
	 */
	Animation.AnimationListener openAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			clearAnimation();
			if (mSlideDepth != -1) {
				mDepthCount++;
			}
			
			if (mAnimationlistener != null) {
				mAnimationlistener.onOpenAnimationEnd();	
			}
			
			mIsAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
			if (mAnimationlistener != null) {
				mAnimationlistener.onOpenAnimationStart();	
			}
		}
	};
}
