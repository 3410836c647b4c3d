/*
 * Only the listener is kept, and loadAd reports failure synchronously; the size, unit ID and
 * lifecycle calls ignore their arguments.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for AdMob's banner view, an ad service that isn't rebuilt here: an empty view whose
 * every load fails with no fill.
 */
public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(3); // no fill
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
