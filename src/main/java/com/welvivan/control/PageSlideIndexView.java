package com.welvivan.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivan.app.R;
import com.welvivan.app.Util;

public class PageSlideIndexView extends LinearLayout {

	private int curItemIndex;
	private int totalItemCount;
	private int validCount;

	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/*
	 * 생 성 자 
	 */
	public PageSlideIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
	}

	public interface PageSlideIndexViewDelegate {
		public void notifyPageSlideIndex(PageSlideView.SLIDE_TYPE slideType);
	}

	public void showNext() {
		// The index may reach totalItemCount; only beyond that is it clamped, and a clamped step
		// redraws nothing.
		curItemIndex++;
		// 현재 보여지는 index 가 최대 동그라미 개수를 넘을경우
		if (curItemIndex > totalItemCount)
			curItemIndex = totalItemCount;
		// 전체 영역이 다 보여지는 경우
		else if (validCount == -1)
			show(curItemIndex);
		// 유효 index 가 표시되어 있는 경우
		else
			show(curItemIndex, validCount);
	}

	public void showPrevious() {
		// A clamped step back redraws nothing, so the first dot stays as it was.
		curItemIndex--;
		// 현재 보여지는 index 가 처음일 경우
		if (curItemIndex < 0)
			curItemIndex = 0;
		// 전체 영역이 다 보여지는 경우
		else if (validCount == -1)
			show(curItemIndex);
		// 유효 index 가 표시되어 있는 경우
		else
			show(curItemIndex, validCount);
	}

	public void setCount(int itemCount) {
		totalItemCount = itemCount;
		curItemIndex = 0;
		// -1 means every item gets a dot with no truncation.
		validCount = -1;

		this.removeAllViews();
		this.removeAllViewsInLayout();

		for (int i = 0; i < itemCount; i++) {
			TextView tv = new TextView(this.getContext());

			tv.setText(" \u25cf ");

			tv.setTextAppearance(getContext(), R.style.slideTextType);
			this.addView(tv, lp);
		}

		// 첫번째 index 보여주기
		show(0);

	}

	public void setCount(int itemCount, int parentWidth) {
		// Each dot slot is 15dp wide; e.g. a 300px parent at 2px per dp gives 30px slots and
		// validCount 10.
		validCount = parentWidth / Util.dip2px(this.getContext(), 15);

		// 그릴 수 있는 index 가 없거나 부모의 너비가 없다면, 해당 width 를 제외하고 정상적으로 그린다
		if (parentWidth < 1 || validCount <= 0) {
			validCount = -1;
			setCount(itemCount);
			return;
		}

		totalItemCount = itemCount;
		curItemIndex = 0;

		this.removeAllViews();
		this.removeAllViewsInLayout();

		for (int i = 0; i < itemCount; i++) {
			boolean invalide = true;
			TextView tv = new TextView(this.getContext());

			tv.setTextAppearance(getContext(), R.style.slideTextType);
			

			 // The first validCount-1 items get dots, then one ellipsis, then the loop stops; e.g.
			 // validCount 10 with 20 items gives 9 dots and an ellipsis.
			 if(i < (validCount-1))
				tv.setText(" \u25cf ");
			 
			else 
			 {
				tv.setText(" \u2026");
				invalide = false;
			 }
			 this.addView(tv, new LinearLayout.LayoutParams(Util.dip2px(this.getContext(), 15), LinearLayout.LayoutParams.WRAP_CONTENT));
			
			 if(invalide == false)
				 break;
		}



		// 첫번째 index 보여주기
		show(0, validCount);

	}

	/*
	 * 활성화 된 상태로 보여줌
	 */
	public void show(int idx) {
		if(this.getChildCount() > 0)
		{
			// Assumes one child per item, which holds when every item got a dot.
			for (int i = 0; i < totalItemCount; i++) {
				if (i == idx)
					this.getChildAt(i).setEnabled(true);
				else
					this.getChildAt(i).setEnabled(false);
			}
		}
		
	}
	
	/*
	 * 활성화 된 상태로 보여줌 , 표시 가능한 인덱스를 설정하여 줌
	 */
	public void show(int idx, int validCount)
	{
		// 유효 index 범위 벗어나는 경우
		if (validCount != -1 && validCount - 1 < idx)
			return;
		
		if(this.getChildCount() > 0)
		{
			for (int i = 0; i < totalItemCount && i < validCount; i++) {
				if (i == idx)
					this.getChildAt(i).setEnabled(true);
				else
					this.getChildAt(i).setEnabled(false);
			}
		}
	}
}
