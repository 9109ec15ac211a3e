// Stand-in for the User Messaging Platform's ConsentForm: only its dismissal listener.
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
