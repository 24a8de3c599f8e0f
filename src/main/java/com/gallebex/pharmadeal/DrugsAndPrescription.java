/*
 * Runs inside the Pharmadeal tab host, which it reaches through getParent(), and shows four
 * fragments in a ViewPager through SearchAdapter. Whenever a page comes into view, by swipe, by a
 * goTo method or on resume, pageChangeListener tells Pharmadeal whether to show the cart header.
 * It also asks the page to refresh if it implements OnRefreshListener. Prescription pictures come
 * from the camera or the gallery: captureImage starts the request, and onActivityResult turns the
 * answer into a file path for the fragment at prescPosition.
 */
package com.gallebex.pharmadeal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.gallebex.pharmadeal.common.ImageResultListener;
import com.gallebex.pharmadeal.common.OnRefreshListener;
import com.gallebex.pharmadeal.common.SearchAdapter;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "Drug Search" tab of Pharmadeal: pager of Home, Search, Prescription and Cart.
 */
public class DrugsAndPrescription extends FragmentActivity {

	private static final int CAMERA_REQUEST = 0;
	private static final int GALLERY_REQUEST = 1;

	public ViewPager viewPager;
	private SearchAdapter adapter;
	// File the camera writes the picture to
	private String cameraImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The adapter is assigned before the listener is attached, since the listener reads it on
		// every page change.
		adapter = new SearchAdapter(getSupportFragmentManager(), viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	// Refreshes the page that comes into view; the header's cart icon, divider and badge are
	// hidden while the Cart page is in view
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// This cast holds only while the activity is hosted by Pharmadeal.
			Pharmadeal pharmadeal = (Pharmadeal) getParent();
			if (position == SearchAdapter.cartPosition) {
				pharmadeal.cartDividerViewHide();
			} else {
				pharmadeal.cartDividerViewShow();
			}
			Fragment fragment = adapter.getItem(position);
			if (fragment instanceof OnRefreshListener) {
				((OnRefreshListener) fragment).OnRefresh();
			}
		}
	};

	// Refreshes the page in view when the tab is shown again; on the first showing the pager
	// has no pages yet and builds them itself.
	@Override
	protected void onResume() {
		super.onResume();
		// Counts the page views the pager has created; the count is 0 before its first layout.
		if (viewPager.getChildCount() > 0) {
			pageChangeListener.onPageSelected(viewPager.getCurrentItem());
		}
	}

	// BACK is left to Pharmadeal's onKeyDown/onKeyUp, which step back through the tabs and pages
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return event.getKeyCode() != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
	}

	public void goHome() {
		viewPager.setCurrentItem(SearchAdapter.homePosition);
	}

	public void goToSearch() {
		viewPager.setCurrentItem(SearchAdapter.searchPosition);
	}

	public void goToPrescription() {
		viewPager.setCurrentItem(SearchAdapter.prescPosition);
	}

	public void goToCart() {
		// Already on the cart, no page change refreshes it
		if (viewPager.getCurrentItem() == SearchAdapter.cartPosition) {
			pageChangeListener.onPageSelected(SearchAdapter.cartPosition);
		}
		viewPager.setCurrentItem(SearchAdapter.cartPosition);
	}

	public void showConfirmation() {
		// The dialog is built on the parent, since a tab activity has no window token of its own.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.confirm_to_exit);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing the parent closes the whole tab host, not just this tab.
				getParent().finish();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void openActionPage(String url) {
		// Any URL string is passed on; startActivity throws ActivityNotFoundException when no app
		// handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * which 0 takes a picture with the camera, 1 picks an image from the gallery.
	 */
	public void captureImage(int which) {
		if (which == CAMERA_REQUEST) {
			File file = newImageFile();
			// The path is kept here because, with EXTRA_OUTPUT, the camera writes to that file and
			// its result intent need not carry the path.
			cameraImagePath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, CAMERA_REQUEST);
		} else if (which == GALLERY_REQUEST) {
			// The picked image comes back as a content URI, so onActivityResult copies it into a
			// file.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, GALLERY_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture or pick changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		String imagePath = null;
		if (requestCode == CAMERA_REQUEST) {
			imagePath = cameraImagePath;
		} else if (requestCode == GALLERY_REQUEST && data != null && data.getData() != null) {
			imagePath = copyToFile(data.getData());
		}
		if (imagePath != null) {
			// No separate thumbnail is made; the fragment keeps only the first path.
			ImageResultListener listener = (ImageResultListener) adapter.getItem(SearchAdapter.prescPosition);
			// The cast requires the fragment at prescPosition to implement ImageResultListener.
			listener.ImageResult(imagePath, imagePath);
		}
	}

	private File newImageFile() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Files are named IMG_ plus the current time in milliseconds, in the app's external
		// Pictures folder.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	// Copies the picked image into the app's storage and returns the copy's path, or null.
	private String copyToFile(Uri uri) {
		File file = newImageFile();
		try {
			// On any IOException the error is logged and null is returned, so no path reaches the
			// fragment.
			InputStream is = getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Utils.logE(e.toString());
		}
		return null;
	}
}
