/*
 * Stand-in for the OpenVPN engine's status hub (de.blinkt.openvpn.core), which no registry serves:
 * listeners, the last state and the profile last handed to the engine.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile String lastState = "NOPROCESS";
    private static volatile ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static volatile String lastConnectedProfile = "";

    public static void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.updateState(lastState, "", 0, lastLevel, null);
        }
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static String getLastState() {
        return lastState;
    }

    public static String getLastConnectedVPNProfile() {
        return lastConnectedProfile;
    }

    /**
     * True from the start of a connection until it ends.
     */
    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    static void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastLevel = level;
        for (StateListener listener : listeners) {
            // Listeners always get 0 as the resource id and a null intent here, whereas the engine
            // passes the resource id of the state's localized text.
            listener.updateState(state, message, 0, level, null);
        }
    }

    static void setConnectedVPN(String uuid) {
        lastConnectedProfile = uuid;
        for (StateListener listener : listeners) {
            listener.setConnectedVPN(uuid);
        }
    }
}
