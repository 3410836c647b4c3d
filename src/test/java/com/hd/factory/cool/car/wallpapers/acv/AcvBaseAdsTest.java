/*
 * Checks the ad timing in AcvBase against the looper clock. A first screen start, with both shown
 * flags cleared, asks for an interstitial at once and retries after each failure; a later screen
 * then takes over the delegate. record wraps the screen's own delegate, so each failure is counted
 * and still passed on.
 */
package com.hd.factory.cool.car.wallpapers.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AcvBaseAdsTest {
	/**
	 * Failures seen by the recording delegate; counting stops once another delegate replaces it.
	 */
	int interstitials, videos;

	/** Counts what the Chartboost stand-in answers, and hands each answer on to the screen. */
	void record(AcvBase activity) {
		Chartboost.setDelegate(new ChartboostDelegate() {
			@Override
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
				interstitials++;
				activity.delegate.didFailToLoadInterstitial(location, error);
			}

			@Override
			public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
				videos++;
				activity.delegate.didFailToLoadRewardedVideo(location, error);
			}
		});
	}

	void runFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void firstStartSchedulesAdsAndFailuresRetry() {
		// These static flags outlive single screens, so they are cleared to get first-start
		// behaviour.
		AcvBase.fullADHasShowed = false;
		AcvBase.videoADHasShowed = false;
		ActivityController<AcvCategories> first = Robolectric.buildActivity(AcvCategories.class).create();
		// The delegate is set between create and start, so the failure of the first request is
		// counted.
		record(first.get());
		first.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, interstitials);
		assertEquals(0, videos);

		// One more interstitial failure every 30 seconds; by the 60-second mark there is also one
		// video failure.
		runFor(30);
		assertEquals(2, interstitials);
		runFor(30);
		assertEquals(3, interstitials);
		assertEquals(1, videos);

		// A second screen registers its own delegate and does not ask at once; the next failure
		// reaches it.
		AcvCategories second = Robolectric.buildActivity(AcvCategories.class).setup().get();
		assertFalse(second.mHandler.hasMessages(AcvBase.MyHandler.MSG_SHOW_FULLAD));
		runFor(30);
		// The count stays at 3 because the recording delegate is no longer called, while the
		// second screen's handler now holds both pending requests.
		assertEquals(3, interstitials);
		assertTrue(second.mHandler.hasMessages(AcvBase.MyHandler.MSG_SHOW_FULLAD));
		assertTrue(second.mHandler.hasMessages(AcvBase.MyHandler.MSG_SHOW_VIDEOAD));
	}
}
