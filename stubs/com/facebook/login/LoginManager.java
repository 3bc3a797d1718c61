// Plain stand-in for the Facebook SDK's LoginManager (the Facebook sign-in service cannot be had
// here). The stand-in keeps no signed-in session (each LoginButton click signs in afresh as the
// account the run names), so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
