package com.games.gp.sdks.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

public class Tools {
	/**
	 * The package id before any "&...", e.g. "com.foo&ref=x" gives "com.foo".
	 */
	public static String getRealPackageName(String packageName) {
		if (packageName == null || !packageName.contains("&")) {
			return packageName;
		}
		// The cut is at the first '&': "com.foo&a&b" gives "com.foo".
		return packageName.substring(0, packageName.indexOf("&"));
	}

	public static boolean isInstall(Context context, String packageName) {
		String pkg = getRealPackageName(packageName);
		// "&ref" leaves an empty id, so it is reported as not installed.
		if (context == null || TextUtils.isEmpty(pkg)) {
			return false;
		}
		try {
			// Flags 0: only whether the package exists is checked.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens link: http/www in a browser, otherwise a package name in the Play Store; nothing for "".
	 */
	public static void openLink(Context context, String link) {
		if (TextUtils.isEmpty(link)) {
			return;
		}
		// "https" also starts with "http"; anything else, e.g. "com.foo", is taken as a package
		// id.
		if (link.startsWith("http") || link.startsWith("www")) {
			callWebBrowser(context, link);
		} else {
			startIntent(context, Uri.parse("market://details?id=" + link), "com.android.vending");
		}
	}

	/**
	 * Opens url in a browser; a url without a scheme (e.g. "www.x.com") gets "http://".
	 */
	public static void callWebBrowser(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		try {
			context.startActivity(newViewIntent(context, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Logger.e("no browser for " + url);
		}
	}

	/**
	 * Opens uri in the app targetPackage (e.g. the Play Store); when that app cannot, in any app
	 * that can.
	 */
	public static void startIntent(Context context, Uri uri, String targetPackage) {
		if (context == null || uri == null) {
			return;
		}
		Intent intent = newViewIntent(context, uri);
		if (!TextUtils.isEmpty(targetPackage)) {
			// The first try lets only targetPackage open the uri.
			intent.setPackage(targetPackage);
			try {
				context.startActivity(intent);
				return;
			} catch (ActivityNotFoundException e) {
				Logger.e(targetPackage + " cannot open " + uri);
			}
			// Clearing the package lets any app handle the retry.
			intent.setPackage(null);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.e("no app opens " + uri);
		}
	}

	private static Intent newViewIntent(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Shows the page in a dialog over the game's activity; onDismiss (may be null) hears when it
	 * closes.
	 */
	public static void showWebViewByDialog(final String url, final DialogInterface.OnDismissListener onDismiss) {
		final Activity activity = AdSDKApi.GetContext();
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		// The dialog and WebView must be built on the main thread, and callers may be on any
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WebView webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				// Links stay inside the dialog
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// A null onDismiss just sets no listener.
				dialog.setOnDismissListener(onDismiss);
				dialog.show();
			}
		});
	}
}
