package com.weldanor.LaoXin.objects;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that, with LocalLinkMovementMethod, takes a touch only when it lands on a link, so
 * touches elsewhere go on to the parent (a list row keeps its clicks).
 */
public class TextViewFixTouchConsume extends TextView {
	boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		boolean handled = super.onTouchEvent(event);
		return getMovementMethod() instanceof LocalLinkMovementMethod ? linkHit : handled;
	}

	/**
	 * Clicks a ClickableSpan under the finger like LinkMovementMethod; any other touch is not
	 * taken (onTouchEvent returns false).
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			if (instance == null)
				instance = new LocalLinkMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getActionMasked();
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)
				return false;
			Layout layout = widget.getLayout();
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)
					|| buffer.getSpans(offset, offset, ClickableSpan.class).length == 0)
				return false;
			if (widget instanceof TextViewFixTouchConsume)
				((TextViewFixTouchConsume) widget).linkHit = true;
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
