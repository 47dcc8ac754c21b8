package com.telvitor.lande.lvjia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A Dialog without a title over a given layout. A click on one of the views given to
 * putClickListenerToViewArray is passed to the listener, then the dialog is dismissed.
 */
public class TtcDialog extends Dialog {

	public interface DialogClickListener {
		void click(View v);
	}

	private TtcDialog(Context context, int layoutRes, int theme) {
		super(context, theme);
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
	}

	/**
	 * @param theme a style for the dialog, or -1 for the default one
	 */
	public static TtcDialog getInstance(Context context, int layoutRes, int theme) {
		// Theme 0 makes Dialog use the context's default dialog theme.
		return new TtcDialog(context, layoutRes, theme == -1 ? 0 : theme);
	}

	public View getView(int id) {
		return findViewById(id);
	}

	public void putClickListenerToViewArray(final DialogClickListener listener, int... ids) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still read the dialog's views.
				listener.click(v);
				dismiss();
			}
		};
		for (int id : ids) {
			// Every id must be in the layout, or findViewById returns null here.
			findViewById(id).setOnClickListener(onClickListener);
		}
	}
}
