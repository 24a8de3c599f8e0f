/*
 * Shows the about page in a WebView. onCreateView inflates the shared html_screen layout, hides
 * its header and gets the address from PharmaDealUtils.getAboutUrl, then showWebView sets up the
 * WebView and calls loadURL. loadURL hides the WebView behind a spinner, and CustomWebChromeClient
 * swaps the two back once loading reaches 100. CustomWebClient keeps followed links inside this
 * WebView, except tel: and mailto: links, which go to other apps.
 */
package com.gallebex.pharmadeal.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gallebex.pharmadeal.R;
import com.gallebex.pharmadeal.common.GoNextListener;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.utils.Utils;

public class AboutFragment extends Fragment {
	
	private View parentView;
	private int position;
	private Context context;
	private GoNextListener goNextListener;
	
	private WebView webView;
	private String url;
	private WebSettings webSettings;
	private ProgressBar progressBar;
	private LinearLayout headerLayout;
	
	/**
	 * Sets the fields directly instead of through arguments, so only instances built here carry
	 * these values.
	 */
	public static AboutFragment init(Context context, int position,
			GoNextListener goNextListener) {
		AboutFragment f = new AboutFragment();
		f.context = context;
		f.position = position;
		f.goNextListener = goNextListener;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves it to the fragment manager to add the view to the
		// container.
		parentView = inflater.inflate(R.layout.html_screen, container, false);
		
		headerLayout = (LinearLayout) parentView.findViewById(R.id.layout_header);
		headerLayout.setVisibility(View.GONE);
		
		progressBar = (ProgressBar) parentView.findViewById(R.id.pb_html_page);
		webView = (WebView) parentView.findViewById(R.id.wv_html_page);

		// context is null when the system made the fragment again instead of init.
		if (context == null) {
			context = getActivity();
		}
		url = PharmaDealUtils.getAboutUrl(context);
		showWebView();

		return parentView;
	}

	/**
	 * Both clients are installed before loadURL, so the first load already reports progress and
	 * routes its links through CustomWebClient.
	 */
	private void showWebView() {
		webView.setWebViewClient(new CustomWebClient());
		// A scale of 100 opens the page at 100 percent instead of the WebView's own fit-to-width
		// zoom. The same scale is set again after each followed link.
		webView.setInitialScale(100);
		webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new CustomWebChromeClient());
		
		loadURL();
	}

	/**
	 * If url fails Utils.isValidString, no load starts and nothing in this class hides the spinner
	 * again.
	 */
	private void loadURL() {
		progressBarVisible(true);
		webView.clearHistory();
		if (Utils.isValidString(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Only one of the two views is visible at a time: true shows the spinner and takes the WebView
	 * out of the layout, and false does the reverse.
	 */
	private void progressBarVisible(boolean visible) {
		if (visible) {
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	protected class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Values below 100 leave the spinner showing. Only the final value reveals the page.
			if (newProgress == 100) {
				progressBarVisible(false);
			}
		}
	}

	private class CustomWebClient extends WebViewClient {

		/**
		 * Returning true means the app has handled the URL, so ordinary links are loaded
		 * explicitly in this same WebView rather than in a browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The WebView cannot load phone and mail links, so the dialer or mail app opens them.
			if (url.startsWith("tel:") || url.startsWith("mailto:")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			webView.setInitialScale(100);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// After the default handling, an empty URL is loaded in place of the failed page.
			view.loadUrl("");
		}
	}
}
