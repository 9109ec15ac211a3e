package com.app.vpn.ui.home;

import com.app.vpn.MainActivity2;
import com.v2ray.ang.R;

/**
 * Posted by startConnection 5 s after starting V2Ray; does nothing while configIndex equals 10000.
 */
public final class PingRunnable implements Runnable {

    @Override
    public final void run() {
        if (MainActivity2.instance.configIndex != 10000) {
            HomeFragment.current.statusText.setText(R.string.downloading);
            MainActivity2.viewModel.testCurrentServerRealPing();
            if (!HomeFragment.connectAnimation.isAnimating())
                HomeFragment.connectAnimation.playAnimation();
        }
    }

}
