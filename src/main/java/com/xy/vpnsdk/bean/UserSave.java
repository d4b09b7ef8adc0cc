/*
 * Holds a saved login; check() needs a non-empty username and a non-null pwd.
 */
package com.xy.vpnsdk.bean;

/**
 * The remembered login.
 */
public class UserSave {
    public String username;
    public String pwd;

    public boolean check() {
        return username != null && !username.isEmpty() && pwd != null;
    }
}
