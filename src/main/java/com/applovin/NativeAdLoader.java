/*
 * Loads and shows one native ad. load starts an AdFetchTask, whose worker-thread callbacks record
 * the result and post a ResultNotifier to a main-looper Handler, which then calls onAdLoad or
 * onError on the AdListener2. After a load, the getters expose the ad content and attachToView
 * wires clicks and sends the impression ping. A click opens the store listing taken from the click
 * URL and pings that URL.
 */
package com.applovin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

public class NativeAdLoader {

	private Context context;
	private NativeAd2 nativeAd;
	private Handler handler;
	private String requestUrl;
	private AdListener2 listener;
	private AdFetchTask fetchTask;
	private ResultNotifier callback;
	private View adView;
	private boolean fetched;
	
	private Bitmap iconBitmap = null;
    private Bitmap imageBitmap = null;
	/**
	 * ResultNotifier treats successCode as a load and any other code as an error carrying the
	 * fetch task's code.
	 */
	private int successCode = 101;
	private int errorCode = 102;
	
	public NativeAdLoader (Context ctx, String requestUrl) {
		this.context = ctx;
		handler = new Handler(context.getMainLooper());
		this.requestUrl = requestUrl;
	}

	public void attachToView(View adView) {
		this.adView = adView;
		this.adView.setOnClickListener(this.clickListener);
		trackImpression();
	}
	
	/**
	 * Runs on the fetch task's worker thread, so it only records state and posts to handler.
	 */
	private AdFetchTask.FetchListener fetchListener = new AdFetchTask.FetchListener() {

		@Override
		public void onError(int errorCode) {
			fetched = false;
			callback = new ResultNotifier(NativeAdLoader.this.errorCode, errorCode);
			handler.post(callback);
		}

		@Override
		public void onAdReady(NativeAd2 nativeAd) {
			fetched = true;
			NativeAdLoader.this.nativeAd = nativeAd;
			if (handler != null) {
				callback = new ResultNotifier(successCode, 0);
				handler.post(callback);
			} else {
				callback = new ResultNotifier(errorCode, 302);
				handler.post(callback);
			}
		}
	};

	/**
	 * The package is whatever follows the last "=" in the trimmed click URL: "x?ref=a&id=pkg.name"
	 * gives "pkg.name", and a URL with no "=" is used whole. When no activity handles the market:
	 * URI, the web listing opens instead.
	 */
	public void openAppStore() {
		String uri = nativeAd.getClickUrl().trim();

        String[] segs = uri.split("=");
        String pkgName = segs[segs.length - 1];
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + pkgName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public void trackClick() {
        new UrlCheckTask().execute(nativeAd.getClickUrl());
    }

	/**
	 * Reads nativeAd directly, so it belongs after a successful load.
	 */
	public void trackImpression() {
		new UrlCheckTask().execute(nativeAd.getImpressionUrl());
	}

	/**
	 * Cancels any previous task and detaches it from fetchListener before starting a new one.
	 */
	public void load() {
		// Clearing the old task's listener drops its late result, so only the newest load reports.
		fetched = false;
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask.clearListener();
		}
		fetchTask = new AdFetchTask(context);
		fetchTask.setListener(fetchListener);
		fetchTask.execute(requestUrl);
	}

	public void setAdListener(AdListener2 listener) {
		this.listener = listener;
	}
	
	public String getHeadline() {
		return nativeAd == null ? null : nativeAd.getHeadline();
	}
	
	public String getBodyText() {
		return nativeAd == null ? null : nativeAd.getBodyText();
	}
	
	public String getIconUrl() {
		return nativeAd == null ? null : nativeAd.getIconImageUrl();
	}
	
	public String getMainImageUrl() {
		return nativeAd == null ? null : nativeAd.getMainImageUrl();
	}

	public String getCtaText() {
		return nativeAd == null ? null : nativeAd.getCtaText();
	}
	
	public void destroy() {
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask.clearListener();
		}
		listener = null;
		context = null;
		adView = null;
		// callback holds only the latest ResultNotifier, so only that pending post is removed.
		if (callback != null) {
			handler.removeCallbacks(callback);
		}
	}

	public class ResultNotifier implements Runnable {
		int resultCode;
		int errorCode;

		ResultNotifier(int resultCode, int errorCode) {
			this.resultCode = resultCode;
			this.errorCode = errorCode;
		}
		
		@Override
		public void run() {
			if (resultCode == successCode) {
				listener.onAdLoad(NativeAdLoader.this);
			} else {
				listener.onError(errorCode);
			}
		}
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onAdClick();
                openAppStore();
                trackClick();
            }
		}
	};
}
