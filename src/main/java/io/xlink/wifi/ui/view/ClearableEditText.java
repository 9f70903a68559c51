/*
 * An EditText that, after clearableText(), shows a delete icon at its right and empties itself
 * when a touch ends on that icon.
 */
package io.xlink.wifi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearableEditText extends EditText {
	private boolean clearable;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 右侧显示清除图标，点击图标清空输入 */
	public void clearableText() {
		clearable = true;
		setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_delete, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The total right padding includes the icon's width, so a release inside that right strip
		// counts as a tap on the icon and clears the text.
		if (clearable && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
