package com.valnolio.custom.interfaces;

/**
 * Chooses the image source: the phone gallery or the camera.
 */
public interface SelectImageDialogListner {

	/**
	 * Calls when user select a image from phone gallery
	 */

	public void onPhoneGallery();

	/**
	 * Calls when user select a image from camera
	 */
	public void onCapture();

}
