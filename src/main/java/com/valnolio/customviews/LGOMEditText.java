/*
 * EditText that applies the asset typeface and slightly wider line spacing through a shared init
 * called from every constructor. It also implements KeyListener with empty bodies. Each key
 * callback returns false, reporting the event as unhandled, and clearing meta state does nothing.
 */
package com.valnolio.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.valnolio.R;

public class LGOMEditText extends EditText implements KeyListener {

	public LGOMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public LGOMEditText(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init(context);

	}

	public LGOMEditText(Context context) {

		super(context);

		init(context);

	}

	private void init(Context mContext) {
		// Adds 2 pixels of extra space between lines and keeps the normal 1x multiplier.
		setLineSpacing(2, 1);
		// A font that fails to load is ignored, leaving the default typeface in place.
		try {
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_name_with_path));
			setTypeface(tf);
		} catch (Throwable e) {
		}

	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {

		return false;
	}

}
