/*
 * TextView that gets the same asset typeface and 2-pixel extra line spacing from every
 * constructor, giving text a consistent look.
 */
package com.valnolio.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnolio.R;

public class LGOMTextView extends TextView {

	public LGOMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LGOMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LGOMTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context mContext) {
		setLineSpacing(2, 1);
		// Load failures are swallowed, leaving the default typeface.
		try {
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_name_with_path));
			setTypeface(tf);
		} catch (Throwable e) {

		}

	}
}
