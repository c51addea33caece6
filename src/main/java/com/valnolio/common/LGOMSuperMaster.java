/*
 * Lays out every screen as one vertical column: an optional header, the content (setLayoutView()
 * or else the setLayoutId() layout) stretched to fill the space left, and an optional footer.
 * After the layout is built, onCreate runs the SmartActivityHandler steps in a fixed order. On
 * create and on resume each screen stores itself in LGOMUtilities.mSmartAndroidActivity, so the
 * shared dialogs open on the screen in front. The side menu is a dialog whose captions come from
 * R.array.side_menu and are mapped to screen class names through LGOMScreenHolder.originalScreens;
 * a caption without a class logs out. The camera and gallery helpers pass the captured file
 * through the imagePath field, and decodeFile and dorotation prepare such files for display.
 */
package com.valnolio.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnolio.R;
import com.valnolio.Smart.SmartActivityHandler;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.components.LGOMLoginActivity;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.weservice.LGOMWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of every screen: builds header, content and footer from the SmartActivityHandler steps,
 * opens the side menu from the header, and offers the navigation, keyboard and image helpers the
 * screens share. Each screen finishes on the "clearStackActivity" broadcast.
 */
public abstract class LGOMSuperMaster extends FragmentActivity implements SmartActivityHandler {

	/**
	 * Stays null when setHeaderLayoutId() returns 0; getHeaderView() then returns null, and
	 * loadHeaderComponents attaches no side-menu listener.
	 */
	private View headerView;
	/**
	 * Set by setImageUri and read by getImagePath; only the latest capture's path is kept, so a
	 * second setImageUri call replaces the first one.
	 */
	private String imagePath;
	/**
	 * Kept in a field so the item click listener can dismiss the menu.
	 */
	private Dialog sideMenu;
	/**
	 * Null until the side menu has been opened once; notifysidemenu checks for this.
	 */
	private ArrayAdapter<String> sideMenuAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so each screen that is alive closes
	 * when this broadcast arrives.
	 */
	private BroadcastReceiver clearStackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the steps below run, so any LGOMUtilities dialog they open attaches to this
		// screen.
		LGOMUtilities.mSmartAndroidActivity = this;

		IntentFilter filter = new IntentFilter("clearStackActivity");
		try {
			// Because the filter has a data type, only an intent that carries this action and the
			// MIME type text/plain matches it; the action alone is not enough.
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		registerReceiver(clearStackReceiver, filter);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// A value of 0 means the screen has no header.
		if (setHeaderLayoutId() != 0) {
			headerView = getLayoutInflater().inflate(setHeaderLayoutId(), root, false);
			root.addView(headerView);
		}
		// When setLayoutView() returns a view, setLayoutId() is never inflated.
		View content = setLayoutView();
		if (content == null) {
			content = getLayoutInflater().inflate(setLayoutId(), root, false);
		}
		// A height of 0 with weight 1 makes the content take all the height that the header and
		// footer leave.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		if (setFooterLayoutId() != 0) {
			root.addView(getLayoutInflater().inflate(setFooterLayoutId(), root, false));
		}
		setContentView(root);

		// The header steps run before initComponents and prepareViews, so a subclass can already
		// use getHeaderView() in prepareViews.
		initHeaderComponents();
		loadHeaderComponents();
		initComponents();
		prepareViews();
		setActionListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes back the front-screen slot that a screen opened later had written over.
		LGOMUtilities.mSmartAndroidActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clearStackReceiver);
	}

	/**
	 * The header's side-menu button, when the header has one, opens the side menu.
	 */
	@Override
	public void loadHeaderComponents() {
		// With no header, or no imgSideMenu view in it, the button gets no listener.
		View imgSideMenu = headerView == null ? null : headerView.findViewById(R.id.imgSideMenu);
		if (imgSideMenu != null) {
			imgSideMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSideMenu();
				}
			});
		}
	}

	public View getHeaderView() {
		return headerView;
	}

	private void showSideMenu() {
		// A new dialog is built each time the menu opens; it uses a translucent, title-less theme
		// and its window is placed at the left.
		sideMenu = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		sideMenu.setContentView(R.layout.lgom_sidemenu);
		sideMenu.getWindow().setGravity(Gravity.LEFT);
		ListView lstSideMenu = (ListView) sideMenu.findViewById(R.id.lstSideMenu);
		sideMenuAdapter = new ArrayAdapter<String>(this, R.layout.lgom_sidemenu_listitem,
				getResources().getStringArray(R.array.side_menu)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are inflated only once and then reused; the holder saves a findViewById
				// call each time a row is bound again.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.lgom_sidemenu_listitem, parent, false);
					holder = new ViewHolder();
					holder.txtMenuItemCaption = (LGOMTextView) convertView.findViewById(R.id.txtMenuItemCaption);
					holder.imgMenuItemicon = (ImageView) convertView.findViewById(R.id.imgMenuItemicon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String caption = getItem(position);
				holder.txtMenuItemCaption.setText(caption);
				// The Verdicts row is marked while finished posts wait for their owner.
				boolean marked = "com.valnolio.components.LGOMVerdictsListActivity".equals(LGOMScreenHolder.originalScreens.get(caption))
						&& SmartApplication.readSharedPreferences().getBoolean("ispendingverdicts", false);
				// INVISIBLE keeps the icon's space, so marked and unmarked rows have the same
				// layout.
				holder.imgMenuItemicon.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
				return convertView;
			}
		};
		lstSideMenu.setAdapter(sideMenuAdapter);
		lstSideMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu is dismissed before any navigation or logout.
				sideMenu.dismiss();
				String screen = LGOMScreenHolder.originalScreens.get(sideMenuAdapter.getItem(position));
				// A caption that has no class in originalScreens is handled as logout.
				if (screen == null) {
					logout();
				} else if (!screen.equals(LGOMSuperMaster.this.getClass().getName())) {
					try {
						// finish is false, so this screen stays on the back stack behind the new
						// one.
						loadNew(Class.forName(screen), LGOMSuperMaster.this, false);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		sideMenu.show();
	}

	/**
	 * Marks the session as logged out, so the next launch does not sign in by itself, and
	 * returns to the login screen with every other screen closed.
	 */
	private void logout() {
		SmartApplication.writeSharedPreferences("isLoggedOut", true);
		LGOMWebService.cookies = null;
		Intent intent = new Intent(this, LGOMLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Redraws the side menu's marks after the pending flags changed.
	 */
	public void notifysidemenu() {
		// Does nothing if the menu was never opened.
		if (sideMenuAdapter != null) {
			sideMenuAdapter.notifyDataSetChanged();
		}
	}

	public int convertSizeToDeviceDependent(int size) {
		// Converts dp to pixels and rounds to the nearest pixel: at density 1.5, 10 gives 15.0 +
		// 0.5 = 15, and 11 gives 16.5 + 0.5 = 17.
		return (int) (size * getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getDeviceWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public void hideSoftKeyboard() {
		// If no view has focus there is no window token, so nothing is hidden.
		View focused = getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public void loadNew(Class<?> cls, Activity from, boolean finish) {
		from.startActivity(new Intent(from, cls));
		if (finish) {
			from.finish();
		}
	}

	/**
	 * Opens cls with the given key, value pairs as extras: text as a String, lists and maps as
	 * Serializable.
	 */
	public void loadNew(Class<?> cls, Activity from, boolean finish, Object... keyValuePairs) {
		Intent intent = new Intent(from, cls);
		// Reads the arguments as key, value pairs; an odd trailing key has no value and is
		// skipped, so ("a", "x", "b") puts only a.
		for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
			// A String value takes the String overload of putExtra, so the opened screen reads it
			// as a string extra; any other value must be Serializable or the cast fails.
			if (keyValuePairs[i + 1] instanceof String) {
				intent.putExtra((String) keyValuePairs[i], (String) keyValuePairs[i + 1]);
			} else {
				intent.putExtra((String) keyValuePairs[i], (Serializable) keyValuePairs[i + 1]);
			}
		}
		from.startActivity(intent);
		if (finish) {
			from.finish();
		}
	}

	/**
	 * A new file for the camera to write into; getImagePath() answers its path afterwards.
	 */
	public Uri setImageUri() {
		// The file is in the app's own pictures folder, named by the current time in milliseconds.
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
		imagePath = file.getAbsolutePath();
		return Uri.fromFile(file);
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * The file behind a picked uri; content the media store does not name a file for is copied
	 * into the cache first.
	 */
	public String getAbsolutePath(Uri uri) {
		// A file uri already holds the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks the content provider for the file path in its DATA column.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		if (path == null) {
			try {
				File file = new File(getCacheDir(), "PICK_" + System.currentTimeMillis());
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB blocks until read() returns no more bytes.
				for (int read; (read = in.read(buffer)) > 0;) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
				path = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Decodes the image at path, halved until it is no wider or taller than about twice the
	 * screen's width.
	 */
	public Bitmap decodeFile(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// A bounds-only decode reads the image size without loading its pixels.
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		// Both sides are compared with the screen width. With a 1080-pixel-wide screen and a
		// 4000x3000 image: at scale 1, 2000 and 1500 are both at least 1080, so scale becomes 2;
		// at scale 2, 1000 is below 1080, so the loop stops and the image decodes at 2000x1500.
		while (bounds.outWidth / scale / 2 >= getDeviceWidth() && bounds.outHeight / scale / 2 >= getDeviceWidth()) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Turns the image at path upright as its EXIF orientation says and writes it back.
	 */
	public String dorotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the 90, 180 and 270 tags lead to a rotation; every other value gives 0 and
			// leaves the file untouched.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees != 0) {
				// The image is decoded subsampled, so the rewritten file can be smaller than the
				// original.
				Bitmap bitmap = decodeFile(path);
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				FileOutputStream out = new FileOutputStream(path);
				// The rotated image overwrites the file at path as a quality-90 JPEG; compress
				// writes pixels only, so the new file has no orientation tag and a later call does
				// not turn it again.
				rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The same path is returned whether or not the file was rotated, and also after an
		// IOException.
		return path;
	}
}
