/*
 * A ViewFlipper pager whose children are placeholder LinearLayouts, one per page; the delegate's
 * page view is added into a placeholder the first time that page is reached. update(index) must be
 * called after setting the delegate, to build the placeholders and show the starting page.
 * Horizontal swipes of over 100 pixels then call nextSlide or previousSlide. These move
 * currentPage, report first, middle or last position to the flipper delegate, and pass the new
 * index to the index delegate. After each move, the loaded pages two steps away are emptied again.
 */
package com.welvivan.control;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.welvivan.app.Util;

/**
 * 
 * <p>
 * ViewFlipper를 활용한 페이지 슬라이드 구현.
 * 
 */

public class PageSlideViewFlipper extends ViewFlipper implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Page count from the delegate at the last update(); valid indices are 0 to pageSlideViewCount
     * - 1.
     */
    private int pageSlideViewCount;
    /**
     * A placeholder carries TAG_IMAGE once its page view is added, and TAG_TEMPORARY while it is
     * empty.
     */
    private final String TAG_IMAGE = "TAG_IMAGE";
    private final String TAG_TEMPORARY = "TAG_TEMPORARY";
    private float xAtDown;
    private float xAtUp;
    /**
     * After each successful slide, exactly one of isFirstPage, isMiddlePage or isLastPage reports
     * where the pager now stands.
     */
    public interface PageSlideViewFlipperDelegate {
    	public void isFirstPage();
    	public void isMiddlePage();
    	public void isLastPage();
        public View getPageSlideViewWithIndex(int index);
        public int getCountPageSlideView();
    }

    public interface PageSlideIndexDelegate {
    	public void pageSlideCount(int idx);
    }
    
    private PageSlideViewFlipperDelegate m_pageSlideViewFlipperDelegate = null;
    private PageSlideIndexDelegate m_pageSlideIndexDelegate = null;
    /**
     * Index of the shown page; set by update() and moved by one in nextSlide and previousSlide.
     */
    private int currentPage  = 0;

    /*
     * 생성자
     */
    public PageSlideViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    /*
     * 델리게이션 추가
     */
    public void setPageSlideViewFlipperDelegate(PageSlideViewFlipperDelegate delegate){
    	this.m_pageSlideViewFlipperDelegate = delegate;
    }
    
    public void setPageSlideIndexDelegate(PageSlideIndexDelegate delegate){
    	this.m_pageSlideIndexDelegate = delegate;
    }
    
    
    /*
     * 임시 View
     */
    private View makeTemporaryView()
    {
        LinearLayout temporaryLayout = new LinearLayout(getContext().getApplicationContext());
        // MATCH_PARENT makes each page fill the flipper whether or not its content has loaded.
        temporaryLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        temporaryLayout.setTag(TAG_TEMPORARY);
        
        return temporaryLayout;
    }
    

    /*
     * 메모리 해지
     */
    private void freeBitmapImageView(int index) 
    {
    	try
    	{
	    	// An index with no child gives null here, and the exception raised on its tag is
	    	// caught and printed below.
	    	ViewGroup viewGroup = (ViewGroup)getChildAt(index);
	    	
	    		String tag = Util.IsEmpty((String)viewGroup.getTag());
	    		// Only loaded pages are emptied; the bitmap is recycled only when the first child
	    		// is an ImageView holding a BitmapDrawable with a bitmap.
	    		if (tag.equals(TAG_IMAGE) == true && viewGroup.getChildCount() > 0) 
	    		{						
	    			View childView = viewGroup.getChildAt(0);
	    			if (childView instanceof ImageView && ((ImageView) childView).getDrawable() != null 
							&& ((BitmapDrawable) ((ImageView) childView).getDrawable()).getBitmap() != null)
	    			{
						((BitmapDrawable) ((ImageView) childView).getDrawable()).getBitmap().recycle();  
					}
	    			
	    			
	    			// Emptying and retagging as TAG_TEMPORARY makes the next visit load the page
	    			// again from the delegate.
	    			viewGroup.removeAllViews();
	    			viewGroup.setTag(TAG_TEMPORARY);
						
	    		}
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    }
    
    private void replaceView(int index)
    {
    	try
    	{
	    	// Pages exactly two steps away are freed; slides move one page at a time, so these are
	    	// the pages that just left the window of the current page and its neighbours. With 10
	    	// pages: at 5, pages 3 and 7; at 1, page 3; at 9, page 7.
	    	if (index >= 2 && index < (pageSlideViewCount-2))
	    	{
	    		freeBitmapImageView(index-2);
	    		freeBitmapImageView(index+2);
	    	}
	    	
	    	else if(index < 2)
	    	{
	    		freeBitmapImageView(index+2);
	    	}
	    	else if(index >= (pageSlideViewCount-2))
	    	{
	    		freeBitmapImageView(index-2);
	    	}
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    }

    /*
     * 다음페이지
     */
    public int nextSlide()
    {
        // At the last page nothing changes and the same index is returned.
        int nextPage = currentPage + 1; 
        if (nextPage < pageSlideViewCount)
        {
            LinearLayout v = (LinearLayout)getChildAt(nextPage);
            String tag = Util.IsEmpty((String)v.getTag());
            if(tag.equals(TAG_TEMPORARY))
            {
                v.addView(m_pageSlideViewFlipperDelegate.getPageSlideViewWithIndex(nextPage));
                v.setTag(TAG_IMAGE);
               
            }
            this.showNext();
            
            currentPage = nextPage;
            // Runs after currentPage is updated, so pages are freed around the page now shown.
            this.replaceView(currentPage);

            // With 5 pages, moving from 3 to 4 reports isLastPage; any earlier move reports
            // isMiddlePage.
            if (currentPage == pageSlideViewCount-1) 
            {
				this.m_pageSlideViewFlipperDelegate.isLastPage();
			}
            else
            {
            	this.m_pageSlideViewFlipperDelegate.isMiddlePage();
            }
        }

        
      return currentPage;
    }

    /*
     * 이전페이지
     */
    public int previousSlide()
    {
        int previousPage = currentPage - 1;
        // Mirrors nextSlide; at page 0 nothing changes and 0 is returned.
        if (previousPage >= 0)
        {
            LinearLayout v = (LinearLayout)getChildAt(previousPage); 
	    	String tag = Util.IsEmpty((String)v.getTag());
	    	
            if(tag.equals(TAG_TEMPORARY))
            {
                v.addView(m_pageSlideViewFlipperDelegate.getPageSlideViewWithIndex(previousPage));
                v.setTag(TAG_IMAGE);
            }
            
            this.showPrevious();
            currentPage = previousPage;
            this.replaceView(currentPage);
            
           
			if (currentPage == 0) 
			{
				this.m_pageSlideViewFlipperDelegate.isFirstPage();
			}
			else
			{
				this.m_pageSlideViewFlipperDelegate.isMiddlePage();
			}
        }
        
        return currentPage;
    }
    
    public void update(int index)
    {
        if (m_pageSlideViewFlipperDelegate != null 
        		&& index <= m_pageSlideViewFlipperDelegate.getCountPageSlideView())
        {
            try
            {
                // Clearing first turns every page, loaded ones included, back into a fresh
                // placeholder.
                this.removeAllViews();
               
                currentPage = index;
                
                // 전체 페이지 View를 임의의 뷰(layout)로 대체
                pageSlideViewCount = m_pageSlideViewFlipperDelegate.getCountPageSlideView();
                for (int i = 0; i < pageSlideViewCount; i++)
                {
                    View view = makeTemporaryView();
                    if (getChildAt(i) != null)
                    {
                        this.removeViewAt(i);
                    }
                    
                    view.setOnTouchListener(this);
                    view.setOnClickListener(this);
                  
                    this.addView(view, i);
                }
                
                // 현재 보여지는 페이지 viewFlipper에 적용 
                LinearLayout v = (LinearLayout)getChildAt(index);
            	String tag = Util.IsEmpty((String)v.getTag());
            	
                if(tag.equals(TAG_TEMPORARY))
                {
                    // Only the starting page gets content; the others stay empty until a slide
                    // reaches them.
                    v.addView(m_pageSlideViewFlipperDelegate.getPageSlideViewWithIndex(index));
                    v.setTag(TAG_IMAGE);
                   
                }
                
                this.setDisplayedChild(index);
             
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
    	
    	// With no flipper delegate, returning false leaves the touch to the view's own handling
    	// and no slide is tried.
    	if (this.m_pageSlideViewFlipperDelegate == null) 
    	{
			return false;
		}
    	 
        switch ( event.getAction() ) 
        { 
		         // 터치 시작 위치 기록
		         case MotionEvent.ACTION_DOWN:
			               // Only the start position is recorded; returning false leaves the down
			               // event to the view's own handling.
			               xAtDown = event.getX();
			               return false;
			          
			           // 손을 뗐을 때 좌우 이동 거리를 보고 페이지를 넘긴다
			          case MotionEvent.ACTION_UP:
			               xAtUp = event.getX();
			              
			               // Down at 400 and up at 250 moves 150 pixels and goes to the next page;
			               // up at 350 moves only 50 and does nothing.
			               if (xAtUp < xAtDown) // left
			               {
			               
			                   if (xAtDown - xAtUp > 100)
			                   {
			                    	
			                       int page = nextSlide();
			                       // The index delegate gets the returned page even at an end,
			                       // where it is the unchanged current index.
			                       m_pageSlideIndexDelegate.pageSlideCount(page);
			                   }
			               }
			               
			               else if (xAtUp > xAtDown) // right
			               {
			                   
			                   if (xAtUp - xAtDown > 100)
			                   {
			                    	
			                        int page = previousSlide();
			                        m_pageSlideIndexDelegate.pageSlideCount(page);
			                   }
			               }
			         
			               // Up, move and every other action besides down fall through to return
			               // true and are consumed.
			               break;
        	}

        return true;
    }

	
}
