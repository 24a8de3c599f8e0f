/*
 * Shows the FAQ page in a WebView. onCreateView inflates html_screen, hides its header and takes
 * the address from PharmaDealUtils.getFAQsUrl. showWebView configures the view and calls loadURL,
 * which keeps a spinner up until CustomWebChromeClient sees progress 100. CustomWebClient loads
 * ordinary links in place and hands tel: and mailto: links to other apps.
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
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.utils.Utils;

public class FAQsFragment extends Fragment {
	
	private View parentView;
	private Context context;
	
	private WebView webView;
	private String url;
	private WebSettings webSettings;
	private ProgressBar progressBar;
	private LinearLayout headerLayout;
	
	/**
	 * Unlike the sibling web fragments, this one keeps only a context. That context is set
	 * directly on the field rather than through arguments.
	 */
	public static FAQsFragment init(Context context) {
		FAQsFragment f = new FAQsFragment();
		f.context = context;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here. The fragment manager adds the returned view to the container.
		parentView = inflater.inflate(R.layout.html_screen, container, false);
		
		headerLayout = (LinearLayout) parentView.findViewById(R.id.layout_header);
		headerLayout.setVisibility(View.GONE);
		
		progressBar = (ProgressBar) parentView.findViewById(R.id.pb_html_page);
		webView = (WebView) parentView.findViewById(R.id.wv_html_page);

		// context is null when the system made the fragment again instead of init.
		if (context == null) {
			context = getActivity();
		}
		url = PharmaDealUtils.getFAQsUrl(context);
		showWebView();

		return parentView;
	}

	/**
	 * Both clients are set before the load starts, so progress and link handling apply from the
	 * first page.
	 */
	private void showWebView() {
		webView.setWebViewClient(new CustomWebClient());
		// Starts the page at 100 percent scale. The link handler below sets it again after each
		// link.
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
	 * When url is not a valid string, the spinner is shown and no page loads.
	 */
	private void loadURL() {
		progressBarVisible(true);
		webView.clearHistory();
		if (Utils.isValidString(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Switches between the spinner and the WebView so that only one shows at a time.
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
			// Intermediate progress values keep the spinner up.
			if (newProgress == 100) {
				progressBarVisible(false);
			}
		}
	}

	private class CustomWebClient extends WebViewClient {

		/**
		 * Returning true after loading the link explicitly keeps navigation inside this WebView.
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
			// An empty URL is loaded after the default error handling, in place of the failed
			// page.
			view.loadUrl("");
		}
	}
}
