package com.zalmetec.sgt;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch: a CheckBox drawn as checkswitch_btn_pressed when checked and
 * checkswitch_btn_unpressed when not.
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable drawable = new StateListDrawable();
		// Checked state first: a StateListDrawable uses the first entry that matches.
		drawable.addState(new int[] { android.R.attr.state_checked },
				getResources().getDrawable(R.drawable.checkswitch_btn_pressed));
		// The empty state set matches every state, so it must stay after state_checked.
		drawable.addState(new int[0], getResources().getDrawable(R.drawable.checkswitch_btn_unpressed));
		setButtonDrawable(drawable);
	}
}
