/*
 * Holds one lazily created instance that forwards login to an IUser component when one is set, and
 * does nothing when none is.
 */
package com.belvitec.innotechgamesdk.plugin;

import com.belvitec.innotechgamesdk.remoteservice.IUser;

public class InnotechUser {
    private IUser userComponent;
    private static InnotechUser instance;

    private InnotechUser() {

    }

    public void init() {

    }

    public static InnotechUser getInstance() {
        if (instance == null)
            instance = new InnotechUser();
        return instance;
    }

    public void login() {
        if (userComponent != null) {
            userComponent.login();
        }
    }
}
