/*
 * Runs off the UI thread and fakes progress from 0 to 100 percent in steps of 10, one every 100
 * ms. That gives eleven updates over about 1.1 seconds, each posted to the UI thread. When the
 * steps are done, it stops and hides the animation and enables the start button.
 */
package callbacks;

import android.view.View;

import com.app.vpn.MidActivity;
import com.v2ray.ang.R;

/** Shows MidActivity's progress with its animation, then lets its button be pressed. */
public final class LoadingThread extends Thread {
    public final MidActivity activity;

    public LoadingThread(MidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        for (int percent = 0; percent <= 100; percent += 10) {
            // The posted Runnable needs a final copy, because the loop variable has moved on
            // before the Runnable runs.
            final int shown = percent;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.animationView.isAnimating()) activity.animationView.playAnimation();
                    activity.statusText.setText(activity.getString(R.string.strPleaseWait) + " " + shown + "%");
                }
            });
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.animationView.cancelAnimation();
                activity.animationView.setVisibility(View.GONE);
                activity.startButton.setEnabled(true);
            }
        });
    }
}
