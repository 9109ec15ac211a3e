/*
 * Wraps the consent state from the User Messaging Platform SDK. gatherConsent refreshes that
 * state, loads and shows the form when it is required, and reports the outcome through
 * ConsentCallback. isReady then says whether ads may be requested, so callers should check it only
 * after the callback.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import app.ads.ConsentFormListener;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent through the User Messaging Platform; ads are requested only once it
 * allows them.
 */
public final class AppOpenAdLoader {
	public static AppOpenAdLoader instance;
	public final ConsentInformation consentInformation;

	/** Called when consent gathering has ended, with the error if it failed. */
	public interface ConsentCallback {
		void onConsentResult(@Nullable FormError error);
	}

	public AppOpenAdLoader(Context context) {
		consentInformation = UserMessagingPlatform.getConsentInformation(context);
	}

	public final void gatherConsent(final Activity activity, final ConsentCallback callback) {
		consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
			new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
				@Override
				public void onConsentInfoUpdateSuccess() {
					// On a successful update, the caller's callback is passed on to
					// ConsentFormListener together with the form flow.
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentFormListener(callback));
				}
			},
			new ConsentInformation.OnConsentInfoUpdateFailureListener() {
				@Override
				public void onConsentInfoUpdateFailure(FormError error) {
					// A failed update reports the error straight away and shows no form;
					// canRequestAds then reflects whatever consent state was already stored.
					callback.onConsentResult(error);
				}
			});
	}

	public final boolean isReady() {
		return consentInformation.canRequestAds();
	}
}
