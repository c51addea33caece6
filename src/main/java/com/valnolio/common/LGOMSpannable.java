package com.valnolio.common;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LGOMSpannable extends ClickableSpan {
	private Integer color = null;
	private float fontSize = -1;
	private boolean isUnderline = true;

	public LGOMSpannable() {

	}

	public LGOMSpannable(int color) {
		this.color = color;
	}

	public LGOMSpannable(int color, float fontSize) {
		this.color = color;
		this.fontSize = fontSize;
	}

	public LGOMSpannable(float fontSize) {
		this.fontSize = fontSize;
	}

	public LGOMSpannable(boolean isUnderline) {
		this.isUnderline = isUnderline;
	}

	public LGOMSpannable(int color, boolean isUnderline) {
		this.isUnderline = isUnderline;
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// null means no color was given, so the paint keeps its own color; any given color, white
		// included, is set.
		if (color != null) {
			ds.setColor(color);
		}
		// Only a positive size overrides the text size; the default -1 leaves it unchanged.
		if (fontSize > 0)
			ds.setTextSize(fontSize);
		ds.setUnderlineText(isUnderline);
	}

	@Override
	public void onClick(View widget) {
	}
}
