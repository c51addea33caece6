package com.valnolio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.custom.interfaces.SelectImageDialogListner;
import com.valnolio.customviews.LGOMTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the screens: dialogs on the screen in front, checks, the saved login and the
 * phone's contacts.
 */
public class LGOMUtilities {

	/**
	 * The screen in front; LGOMSuperMaster sets it on create and resume.
	 */
	public static Activity mSmartAndroidActivity;

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * The login request saved by the last successful login, or null when there is none.
	 */
	public static JSONObject getLoginParams() {
		try {
			String params = SmartApplication.readSharedPreferences().getString("loginReqObject", null);
			// A stored value that is not valid JSON counts as no saved login.
			return params == null ? null : new JSONObject(params);
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean isNetwokReachable() {
		// Needs mSmartAndroidActivity set; a connected active network counts as reachable even
		// when the server itself does not answer.
		ConnectivityManager manager = (ConnectivityManager) mSmartAndroidActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean emailValidator(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * Shows a loading dialog and returns its progress bar; the dialog closes when the progress
	 * reaches 100.
	 */
	public static SeekBar getLoadingDialog() {
		final Dialog dialog = new Dialog(mSmartAndroidActivity, android.R.style.Theme_Translucent_NoTitleBar);
		LinearLayout layout = new LinearLayout(mSmartAndroidActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LGOMTextView txtLoading = new LGOMTextView(mSmartAndroidActivity);
		txtLoading.setText(R.string.loading);
		layout.addView(txtLoading);
		SeekBar seekBar = new SeekBar(mSmartAndroidActivity);
		// Disabled, so only setProgress moves it, never the user.
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// isShowing keeps a second update of 100 or more from dismissing again.
				if (progress >= 100 && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		layout.addView(seekBar);
		dialog.setContentView(layout);
		// Back cannot close it; only progress reaching 100 does, so every call must end with
		// setProgress(100) or more.
		dialog.setCancelable(false);
		dialog.show();
		return seekBar;
	}

	public static AlertDialog getOKDialog(String title, String message, String button, boolean cancelable,
			final AlertNeutral target) {
		// Already showing on the screen in front when it is returned.
		return new AlertDialog.Builder(mSmartAndroidActivity).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setNeutralButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// target is called on the tap and must not be null.
						target.NeutralMathod(dialog, id);
					}
				}).show();
	}

	/**
	 * The text of a web service code: its "code" + responseCode string, or code500's when the app
	 * has no string for that code.
	 */
	public static String getResponseMessage(Context context, int responseCode) {
		// getIdentifier gives 0 when no such string exists; 404 looks up code404.
		int messageId = context.getResources().getIdentifier("code" + responseCode, "string", context.getPackageName());
		return context.getString(messageId != 0 ? messageId : R.string.code500);
	}

	/**
	 * A post's advertisement; a missing or broken one gives an empty object, so the collecting
	 * screen opens without an ad.
	 */
	public static JSONObject getAdvertisement(String advertisement) {
		try {
			// Any exception, not only malformed JSON, gives the empty object.
			return new JSONObject(advertisement);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * A message the user acknowledges with its one button, such as a received notification.
	 */
	public static AlertDialog getConfirmOKDialog(String title, String message, String button, boolean cancelable,
			final AlertNeutral target) {
		return new AlertDialog.Builder(mSmartAndroidActivity).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						target.NeutralMathod(dialog, id);
					}
				}).show();
	}

	/**
	 * Asks whether the image comes from the gallery or the camera.
	 */
	public static void selectImageDialog(final SelectImageDialogListner target) {
		new AlertDialog.Builder(mSmartAndroidActivity).setTitle(R.string.select_image)
				.setItems(new String[] { mSmartAndroidActivity.getString(R.string.gallery),
						mSmartAndroidActivity.getString(R.string.camera) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the gallery, as listed above; any other index means the
						// camera.
						if (which == 0) {
							target.onPhoneGallery();
						} else {
							target.onCapture();
						}
					}
				}).show();
	}

	/**
	 * The phone's contacts with a number, sorted by name: rows of "name" and "phone".
	 */
	public static ArrayList<HashMap<String, String>> getContacts() {
		ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
		// A contact with several numbers gives one row for each; COLLATE NOCASE sorts the names
		// regardless of case.
		Cursor cursor = mSmartAndroidActivity.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
		// A null cursor gives an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", cursor.getString(0));
				row.put("phone", cursor.getString(1));
				contacts.add(row);
			}
			cursor.close();
		}
		return contacts;
	}

	/**
	 * The contacts' phone numbers, comma-separated, for the phone-number lookup.
	 */
	public static String getContactsList() {
		StringBuilder numbers = new StringBuilder();
		for (HashMap<String, String> contact : getContacts()) {
			// No comma before the first number, as in 111,222; with no contacts the text is empty.
			if (numbers.length() > 0) {
				numbers.append(",");
			}
			numbers.append(contact.get("phone"));
		}
		return numbers.toString();
	}
}
