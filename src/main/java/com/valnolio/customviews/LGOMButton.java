/*
 * Button that applies a custom typeface loaded from the app assets, with the asset path read from
 * a string resource. Every constructor runs the same init, so inflated and code-built buttons look
 * alike.
 */
package com.valnolio.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valnolio.R;

public class LGOMButton extends Button {

	public LGOMButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	public LGOMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LGOMButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context mContext) {
		// Any failure, such as a missing font asset, is swallowed, and the button keeps its
		// default typeface.
		try {
			Typeface tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font_name_with_path));
			setTypeface(tf);
		} catch (Throwable e) {

		}
	}

}
