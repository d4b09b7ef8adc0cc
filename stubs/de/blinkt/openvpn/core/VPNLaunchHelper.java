/*
 * Stand-in for the OpenVPN engine's launcher (de.blinkt.openvpn.core), which no registry serves.
 * Instead of a tunnel it opens a TCP connection to the profile's server, sends the profile's user
 * name and password, one line each, and takes an "OK" line as connected; the connection is held
 * until stopOpenVpn.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class VPNLaunchHelper {
    private static Socket socket;

    /**
     * The context is never used and no Android service is started, unlike the engine's launcher,
     * which starts its OpenVPN service through the context.
     */
    public static synchronized void startOpenVpn(VpnProfile profile, Context context) {
        stopOpenVpn();
        Socket s = new Socket();
        socket = s;
        VpnStatus.setConnectedVPN(profile.getUUIDString());
        VpnStatus.updateStateString("CONNECTING", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        new Thread(() -> {
            try {
                s.connect(new InetSocketAddress(profile.mServerName, Integer.parseInt(profile.mServerPort)), 5000);
                OutputStream out = s.getOutputStream();
                out.write((profile.mUsername + "\n" + profile.mPassword + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                if (!"OK".equals(answer)) {
                    throw new IOException("refused: " + answer);
                }
                synchronized (VPNLaunchHelper.class) {
                    if (socket == s) {
                        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
                    }
                }
            } catch (IOException | RuntimeException e) {
                synchronized (VPNLaunchHelper.class) {
                    if (socket == s) {
                        socket = null;
                        VpnStatus.updateStateString("NOPROCESS", e.getMessage(), ConnectionStatus.LEVEL_NOTCONNECTED);
                    }
                }
            }
        }, "openvpn-stand-in").start();
    }

    public static synchronized void stopOpenVpn() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }
}
