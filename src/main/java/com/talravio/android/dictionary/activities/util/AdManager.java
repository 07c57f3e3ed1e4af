package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.talravio.android.dictionary.activities.main.InterstitialResultListener;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns at most one banner AdView and loads interstitials. It registers with EventBus on creation,
 * so dispose() must be called to unregister it.
 */
public class AdManager
{
	private static final String TAG = "AdManager";
	private AdSize adSize;
	private String adUnitId;
	private AdView adView;
	private AdArea area;
	private DictionaryModel rootModel;
	private Context activity;
	private LinearLayout mainLayout;
	private LinearLayout customLayout;
	private static boolean sdkInitialized = false;
	private InterstitialAd interstitialAd;

	/**
	 * 
	 * @param activity the activity context
	 * @param area the ad area
	 */
	public AdManager(Activity activity, AdArea area)
	{
		this.activity = activity;
		this.area = area;
		this.rootModel = DictionaryModel.instance(activity);
		EventBus.getDefault().register(this);

		// Initialize the Mobile Ads SDK.
		if (!sdkInitialized)
		{
			MobileAds.initialize(activity, initializationStatus -> Log.i(TAG, "MobileAds SDK initialized"));
			// The flag is static, so the SDK is initialized once per process, not once per
			// AdManager.
			sdkInitialized = true;
		}
	}

	/**
	 * Must run before any banner is shown: it sets mainLayout, size and unit id, which
	 * updateAdState relies on.
	 */
	public void initialize(LinearLayout mainLayout)
	{
		this.mainLayout = mainLayout;
		this.adSize = AdSize.BANNER;
		this.adUnitId = "YOUR_BANNER_AD_UNIT_ID";
		updateAdState();
	}

	public static AdRequest createAdRequest()
	{
		return new AdRequest.Builder().build();
	}

	/**
	 * Returns "<code> - <label>", with "Unknown" for any code not listed.
	 */
	public static String describeAdMobErrorCode(int errorCode)
	{
		if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
			return errorCode + " - No Fill";
		} else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
			return errorCode + " - Network Error";
		} else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
			return errorCode + " - Invalid Request";
		} else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
			return errorCode + " - Internal Error";
		} else {
			return errorCode + " - Unknown";
		}
	}

	public void dispose()
	{
		EventBus.getDefault().unregister(this);
		if (adView != null)
		{
			adView.destroy();
		}
	}

	public void redrawWithParameters(AdInfo adInfo)
	{
		AdSize adSize = adInfo.getAdSize();
		String adUnitId = adInfo.getAdUnitId();
		LinearLayout adContainerLayout = adInfo.getAdContainerLayout();
		AdArea adArea = adInfo.getAdArea();

		boolean willUpdate = true;
		// Values are compared by identity. Only when all four match the current ones is the banner
		// left as it is.
		if (adSize == this.adSize && this.customLayout == adContainerLayout
				&& this.adUnitId == adUnitId && this.area == adArea)
		{
			willUpdate = false;
		}

		Log.d(TAG, "Will update Ad? : " + willUpdate);
		if (willUpdate)
		{
			Log.d(TAG, "Updating Ads");
			// The banner is removed from its current container first. The fields are set before
			// updateAdState, so the new banner is built with the new size, unit id, area and
			// container.
			removeAd();
			this.customLayout = adContainerLayout;
			this.adSize = adSize;
			this.adUnitId = adUnitId;
			this.area = adArea;

			updateAdState();
		}

	}

	public void removeAd()
	{
		if (adView != null)
		{
			if (customLayout != null)
			{
				customLayout.removeView(adView);
			}
			if (mainLayout != null)
			{
				mainLayout.removeView(adView);
			}
			adView.destroy();
			adView = null;
		}
	}

	/**
	 * Shows/hides the ad depending on whether ads are enabled and which area is current.
	 * 
	 */
	private void updateAdState()
	{
		boolean shouldShowAds;
		// Even with ads switched off, the translator area shows them once primary translation
		// credits are used up.
		if (rootModel.isShowingAds())
		{
			// ads enabled, always show
			shouldShowAds = true;
		}
		else if (area == AdArea.TRANSLATOR && rootModel.getTranslationCoordinator().isOutOfPrimaryCredits())
		{
			// user uses all primary credits, show
			shouldShowAds = true;
		}
		else
		{
			shouldShowAds = false;
		}

		// An existing banner is kept even if size or unit id changed. That is why
		// redrawWithParameters removes it first.
		if (shouldShowAds && adView == null) {
			adView = new AdView(this.activity);
			adView.setAdSize(adSize);
			adView.setAdUnitId(adUnitId);
			adView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// Goes into customLayout when set, otherwise into mainLayout.
			getAdContainerLayout().addView(adView);
			AdRequest adRequest = createAdRequest();
			adView.loadAd(adRequest);

			// Listen for lifecycle events on the BannerAd.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.i(TAG, "Banner ad loaded");
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError adError) {
					Log.w(TAG, "Banner ad failed to load: " + adError.getMessage());
				}

				@Override
				public void onAdOpened() {
					Log.i(TAG, "Banner ad opened");
				}

				@Override
				public void onAdClosed() {
					Log.i(TAG, "Banner ad closed");
				}
			});

		}
		else if (!shouldShowAds && adView != null)
		{
			removeAd();
		}
	}

	/**
	 * Runs on the main thread because it adds and removes views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AdStateChanged event)
	{
		updateAdState();
	}

	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
	}

	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
	}

	public LinearLayout getAdContainerLayout()
	{
		if (customLayout == null)
		{
			return mainLayout;
		}
		else
		{
			return customLayout;
		}
	}

	/**
	 * Loads an interstitial ad, shows it if the context is an activity, and calls back to
	 * interstitialRequestDone.
	 */
	public void showInterstitialAd(final InterstitialResultListener callback, final Context context) {
		// NOTE : callback.interstitialRequestDone MUST always be called exactly once

		// Check if we already hold an interstitial
		if (interstitialAd != null) {
			// While an interstitial is held, further requests get false. It is cleared on
			// dismissal or failure to show, or at once when there is no activity to show it.
			Log.i(TAG, "Ignoring a second attempt to load interstitial");
			callback.interstitialRequestDone(false);
			return;
		}

		InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", createAdRequest(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd ad) {
				Log.i(TAG, "Interstitial ad loaded");
				AdManager.this.interstitialAd = ad;

				// Set full screen content callback on the interstitial ad.
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						Log.i(TAG, "Interstitial ad dismissed");
						interstitialAd = null;
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						Log.w(TAG, "Interstitial ad failed to show: " + adError.getMessage());
						interstitialAd = null;
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.i(TAG, "Interstitial ad shown");
					}
				});

				// Only an activity can present the ad. For any other context it is not shown and
				// not held.
				if (context instanceof Activity) {
					ad.show((Activity) context);
				} else {
					interstitialAd = null;
				}
				// Reports true as soon as the ad is loaded, before it is dismissed.
				callback.interstitialRequestDone(true);
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError adError) {
				Log.w(TAG, "Interstitial ad failed to load: " + adError.getMessage());
				// Nothing is held after a failed load, so the next request may try again.
				interstitialAd = null;
				callback.interstitialRequestDone(false);
			}
		});

	}


}
