/*
 * Public-field holder pairing a caption LGOMTextView with an icon ImageView.
 */
package com.valnolio.common;

import android.widget.ImageView;

import com.valnolio.customviews.LGOMTextView;

public class ViewHolder {
	public LGOMTextView txtMenuItemCaption;
	public ImageView imgMenuItemicon;
}
