/*
 * A swipeable pager built on ViewFlipper that fills every page with an empty placeholder tagged
 * "temporary" and asks the page delegate for a real view only when a swipe first reaches that
 * page. update() must run after the delegate is set. onTouch then keeps beforePage as the shown
 * index, loads or flips to the neighbouring page, tells the index delegate which direction it
 * moved, and reports taps to the page delegate.
 */
package com.welvivan.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.welvivan.app.R;

public class PageSlideView extends ViewFlipper implements View.OnTouchListener,View.OnClickListener {

	private int totalPage = 0;
	private float xAtDown;
	private float xAtUp;
	public int beforePage;
	/**
	 * Static, so every instance shares it: set on down, cleared by a move that leaves the view
	 * unpressed, and read on up to tell a tap from a drag.
	 */
	public static boolean isPressed = false;
	private PageSlideViewDelegate pageSlideDelegate = null; // ImageItem 이미지 View 제공
	private PageSlideIndexView.PageSlideIndexViewDelegate pageSlideIndexDelegate = null;
	
	/**
	 * NEXT and PREVIOUS make insertView flip to the inserted view; INIT only places it.
	 */
	public enum SLIDE_TYPE {
		NEXT,
		PREVIOUS,
		INIT
	}
	
	public interface PageSlideViewDelegate {
		public View getPageSlideViewWithIndex(int index);

		public void PageItemClick(int index);

		public int getCountPageSlideView();
	}

	/*
	 * 생성자
	 */
	public PageSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 델리게이션 추가
	 */

	public void addPageSlideViewDelegate(PageSlideViewDelegate delegate) {
		this.pageSlideDelegate = delegate;
	}

	public void addPageSlideIndexViewDelegate(PageSlideIndexView.PageSlideIndexViewDelegate delegate) {
		this.pageSlideIndexDelegate = delegate;
	}
	
	/*
	 * 초기 값 설정 - UI 그린다
	 */
	public void update() {
		if (pageSlideDelegate != null) {
			try {
				this.removeAllViewsInLayout();
				beforePage = 0;

				totalPage = pageSlideDelegate.getCountPageSlideView();

				// 전체 페이지 View를 임의의 뷰로 대체
				for (int i = 0; i <= totalPage; i++) {
					// Indices 0 through totalPage are filled, one more than the page count; with 3
					// pages, 4 placeholders are added.
					insertView(makeTemporaryView(), i, SLIDE_TYPE.INIT);
				}

				// 보여줄 페이지의 View를 대체
				if (totalPage > 0) {
					// Only page 0 is loaded up front; later pages stay placeholders until a swipe
					// first reaches them.
					insertView(pageSlideDelegate.getPageSlideViewWithIndex(0),0, SLIDE_TYPE.INIT);
					setDisplayedChild(0);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 새로운 View 추가
	 */
	public void addNewView(View view, int index) {
		insertView(view, index, SLIDE_TYPE.NEXT);
	}

	/*
	 * 페이지 삽입
	 */
	private void insertView(View view, int index, SLIDE_TYPE slideType) {
		if (view != null) {
			try {
				if (getChildAt(index) != null) {
					// Replacing keeps one child per index, so child indices match page indices.
					this.removeViewAt(index);

				}

				view.setOnTouchListener(this);
				view.setOnClickListener(this);

				this.addView(view, index);

				// 새로 페이지 삽입후 해당 페이지가 보여지게끔
				switch (slideType) {
					case NEXT:
						showNext();
						break;
					case PREVIOUS:
						showPrevious();
						break;
					default:
						break;
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 임시 View
	 */
	private View makeTemporaryView() {
		// onTouch checks this tag to decide whether a page still needs loading.
		temporaryLayout = new LinearLayout(getContext().getApplicationContext());
		temporaryLayout.setTag("temporary");

		return temporaryLayout;
	}

	private LinearLayout temporaryLayout;

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isPressed = true;
				xAtDown = event.getX();
				return false;

			case MotionEvent.ACTION_UP:
				xAtUp = event.getX();

				// 오른쪽에서 왼쪽으로 넘어가는 경우
				if (xAtUp < xAtDown && xAtDown - xAtUp > 100) {
					// A leftward move of over 100 pixels means next page; for example, down at 400
					// and up at 250 gives 150.
					this.setInAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.push_left_in));
					this.setOutAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.push_left_out));

					// 다음 보여야 되는 페이지 index
					int currentPage = beforePage + 1;

					// At the last page the swipe only changes the animations.
					if (currentPage < totalPage) {
						beforePage = currentPage;
						
						if (pageSlideIndexDelegate != null) {
							pageSlideIndexDelegate.notifyPageSlideIndex(SLIDE_TYPE.NEXT);
						}

						// 페이지 삽입. 임시 view 인 경우만
						if (getChildAt(currentPage).getTag() != null	&& "temporary".equals(getChildAt(currentPage).getTag())) {
							// On the first visit the page is loaded and insertView flips with
							// NEXT; a page that is already loaded is just shown.
							insertView(pageSlideDelegate.getPageSlideViewWithIndex(currentPage),currentPage, SLIDE_TYPE.NEXT);
						}

						// 이미 해당 페이지가 로드되어 있는 경우
						else {
							showNext();
						}
					}
				}

				// 왼쪽에서 오른쪽으로 넘어가는 경우
				else if (xAtUp > xAtDown && xAtUp - xAtDown > 100) {
					// Mirrors the left case with the push_right animations, stopping at page 0.
					this.setInAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.push_right_in));
					this.setOutAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.push_right_out));

					// 이전에 보여야 되는 페이지 index
					int currentPage = beforePage - 1;

					if (currentPage >= 0) {
						beforePage = currentPage;
						
						if (pageSlideIndexDelegate != null) {
							pageSlideIndexDelegate.notifyPageSlideIndex(SLIDE_TYPE.PREVIOUS);
						}

						// 페이지 삽입. 임시 view 인 경우만
						if (getChildAt(currentPage).getTag() != null
								&& "temporary".equals(getChildAt(currentPage).getTag())) {
							insertView(pageSlideDelegate.getPageSlideViewWithIndex(currentPage),
											currentPage,SLIDE_TYPE.PREVIOUS);
						}

						// 이미 해당 페이지가 로드되어 있는 경우
						else {
							showPrevious();
						}
					}
				}

				// 터치업만 일어났을경우
				else if (isPressed) {
					try {
						// A touch that stayed pressed counts as a tap; the index comes from the
						// view's Integer tag, and a missing or non-Integer tag means no click is
						// reported.
						int idx = (Integer) view.getTag();
						pageSlideDelegate.PageItemClick(idx);
					} catch (Exception e) {

					}
				}

				return true;

			case MotionEvent.ACTION_MOVE:
				if (!view.isPressed()) {
					isPressed = false;
				}
				return false;

			default:
				break;
		}

		// Other actions, such as cancel, are consumed without effect.
		return true;
	}

	@Override
	public void onClick(View v) {
	}
}
