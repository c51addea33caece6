package com.valnolio.custom.interfaces;

/**
 * Returns an int computed from the font value passed in.
 */
public interface CustomSliderListener {

	/**
	 * onThumbSizeChanged Calls when thumb size change
	 */
	  int onThumbSizeChanged(int font);
}
