/*
 * Dialog button callback that asks the given activity for notification permission; the answer
 * arrives in that activity's permission result callback with request code 1.
 */
package callbacks;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/** The notification prompt's OK button: asks for POST_NOTIFICATIONS. */
public final class PermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public PermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
    }
}
