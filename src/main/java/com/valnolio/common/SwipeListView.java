package com.valnolio.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of the advisors screen; its rows are shown and scrolled as in a plain ListView.
 */
public class SwipeListView extends ListView {

	/**
	 * All three constructors pass straight through, so the view can be made in code or from XML,
	 * with or without a style.
	 */
	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView(Context context) {
		super(context);
	}
}
