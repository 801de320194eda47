/*
 * List view that ignores drag gestures, so touch cannot scroll it, while taps still reach the
 * rows. A press records the row under the finger. The release reaches the list only if it lands on
 * that same row; otherwise the pressed state is dropped and the tap is discarded.
 */
package com.weldanor.LaoXin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weldanor.LaoXin.views.pullandloadlistview.PullAndLoadListView;

public class ScrollDisabledListView extends PullAndLoadListView {
	private int mPosition;

	public ScrollDisabledListView(Context context) {
		super(context);
	}

	public ScrollDisabledListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ScrollDisabledListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;

		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// pointToPosition gives INVALID_POSITION off the rows, so a press and release that
			// both land off rows compare equal and are dispatched.
			mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			result = super.dispatchTouchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves are swallowed so the list does not scroll
			break;
		case MotionEvent.ACTION_UP:
			int curPosition = pointToPosition((int) ev.getX(), (int) ev.getY()); 
			// If the release is over another row, the highlight is cleared and true is returned,
			// so the list never sees the release.
			if(curPosition != mPosition){
				setPressed(false);
				invalidate();
				return result;
			}else{
				return super.dispatchTouchEvent(ev);
			}
		default:
			// Cancel and pointer events pass through unchanged.
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}
	
}
