// Stand-in for the OpenVPN for Android status hub: passes state changes to listeners.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level,
                Intent intent);
    }

    private static final List<StateListener> stateListeners = new ArrayList<>();

    /**
     * Unlike OpenVPN for Android, a newly added listener is not sent the last state.
     */
    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Passes the state to every listener (intent null); a copy of the list is iterated. */
    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        List<StateListener> copy;
        synchronized (VpnStatus.class) {
            copy = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : copy) {
            listener.updateState(state, msg, resid, level, null);
        }
    }
}
