package callbacks;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.app.vpn.MainActivity2;
import com.app.vpn.MidActivity;
import com.app.vpn.ui.home.HomeFragment;

/**
 * The V2Ray delay test's answer: "Success..." means the config works (connected, then MidActivity);
 * anything else moves on to the next config.
 */
public final class UpdateTestObserver implements Observer<String> {

    @Override
    public final void onChanged(String result) {
        MainActivity2 activity = MainActivity2.instance;
        // A null result counts as a failure.
        if (result != null && result.startsWith("Success")) {
            HomeFragment.current.showConnected();
            activity.startActivity(new Intent(activity, MidActivity.class));
        } else {
            // configIndex advances before the retry, so each failure tries the next config.
            HomeFragment.current.startConnection(++activity.configIndex);
        }
    }
}
