/*
 * Forwards the outcome of a dismissed consent form to an AppOpenAdLoader.ConsentCallback, passing
 * the form error, which the consent library gives as null when nothing went wrong.
 */
package app.ads;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.utils.AppOpenAdLoader;

public final class ConsentFormListener implements ConsentForm.OnConsentFormDismissedListener {
  public final AppOpenAdLoader.ConsentCallback callback;

  public ConsentFormListener(AppOpenAdLoader.ConsentCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onConsentFormDismissed(FormError loadAndShowError) {
    callback.onConsentResult(loadAndShowError);
  }
}
