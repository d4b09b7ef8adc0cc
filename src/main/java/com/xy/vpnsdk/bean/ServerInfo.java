package com.xy.vpnsdk.bean;

/**
 * The server that serves one user: every later request goes to Host.
 */
public class ServerInfo {
    public String Host;

    public boolean check() {
        return Host != null && (Host.startsWith("http://") || Host.startsWith("https://"));
    }
}
