/*
 * Every text goes through the setText override, including text the TextView constructor sets from
 * XML, which works because the override uses no field of this class. The touch handler maps a
 * touch point to a character offset to find a link under it.
 */
package com.lorritia.smartnotice.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 알림 목록의 본문 TextView.
 * 넘치는 본문은 끝을 "…" 으로 줄이고(줄 수는 레이아웃의 maxLines), 웹 주소와 메일 주소는 누를 수 있는 링크로 만든다.
 * 링크가 아닌 곳의 터치는 쓰지 않으므로 목록 행의 클릭이 그대로 불린다.
 */
public class LinkEllipseTextView extends TextView {

	public LinkEllipseTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public LinkEllipseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public LinkEllipseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null becomes an empty string, and any spans already on the text are copied along with
		// it.
		SpannableString linked = new SpannableString(text == null ? "" : text);
		Linkify.addLinks(linked, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		super.setText(linked, BufferType.SPANNABLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Moves and cancels return false, so only the down and the up of a tap are checked.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
			return false;
		}
		CharSequence text = getText();
		Layout layout = getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return false;
		}

		// Removes the padding and adds the scroll offset to turn view coordinates into layout
		// coordinates.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);

		ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		// The down is claimed so that the up reaches this method, and the link opens on the up;
		// with overlapping links the first span in the array is clicked.
		if (action == MotionEvent.ACTION_UP) {
			links[0].onClick(this);
		}
		return true;
	}
}
