/*
 * Shows a web page inside the app. The address comes from the fragment's "url" argument and loads
 * in a WebView with JavaScript, pinch zoom and an app cache enabled. Later http or https links
 * load in the same WebView, while links with any other scheme go to the system as a view intent. A
 * nested WebViewClient shows a progress dialog when a page starts and closes it when that page
 * finishes, using a small state field to notice a redirect in between. The client,
 * dismissProgressDialog and onDestroyView share the dialog reference, and onDestroyView closes the
 * dialog when the view goes away.
 */
package nl.albelor.floron.nova.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import nl.albelor.floron.nova.R;

/**
 * WebView Fragment dat http(s)-links binnen de app opent in plaats van in de standaardbrowser.
 */
public class WebViewFragment extends Fragment {

	private WebView webView;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle that holds a "url" string.
		String URL = this.getArguments().getString("url");

		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

		webView = rootView.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		// The app cache is capped at 10 MB (1024 * 1024 * 10 = 10,485,760 bytes) and kept in the
		// app's cache directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
		webView.getSettings().setAppCachePath(rootView.getContext().getCacheDir().getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired and uses the
		// network only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new MyWebClient());
		webView.loadUrl(URL);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Closes a dialog that is still showing, so it does not outlive the fragment's view.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroyView();
	}

	private class MyWebClient extends WebViewClient {

		final int PAGE_STARTED = 1;
		final int PAGE_REDIRECTED = 2;
		private int webViewPreviousState;

		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading_old(WebView view, String url) {
			webViewPreviousState = PAGE_REDIRECTED;
			webView.loadUrl(url);
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-http(s) schemes such as mailto: or tel: go to another app; if none handles the
			// intent, the link is ignored.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w("WebViewFragment", "No activity for " + url);
				}
				return true;
			}

			// Marking a redirect makes onPageFinished of the interrupted page leave the dialog
			// open; only the next onPageStarted sets the state back to started.
			webViewPreviousState = PAGE_REDIRECTED;
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webViewPreviousState = PAGE_STARTED;

			// A new dialog is made only when none is showing and the fragment is attached to an
			// activity; it is indeterminate and cancelable, and cancelling it triggers no further
			// action.
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (WebViewFragment.this.isAdded() && WebViewFragment.this.getActivity() != null) {
					progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_bezigmetladenwebpagina), true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (webViewPreviousState == PAGE_STARTED) {
				dismissProgressDialog(getContext());
			}
		}
	}

	private void dismissProgressDialog(Context context) {
  /*
      De progressDialog wordt alleen gesloten als deze bij de activity van de opgegeven context hoort.
   */
		if (progressDialog != null && progressDialog.isShowing()) {
			Log.w("ProgressDIalog dismiss", "the dialog is from" + progressDialog.getContext());
			Activity activity = (Activity) context;
			// If the dialog's context is not a ContextThemeWrapper, nothing happens and the
			// reference is kept.
			if (Boolean.valueOf(progressDialog.getContext() instanceof ContextThemeWrapper)) {
				if (Boolean.valueOf(((ContextThemeWrapper) progressDialog.getContext()).getBaseContext() == activity)) {
					progressDialog.dismiss();
					progressDialog = null;
				} else {
					// On a mismatch the reference is dropped without dismissing, so the next
					// onPageStarted builds a fresh dialog.
					progressDialog = null;
				}
			}
		}
	}
}
