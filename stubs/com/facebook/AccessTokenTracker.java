// Plain stand-in for the Facebook SDK's AccessTokenTracker (the Facebook sign-in service cannot
// be had here). The app only declares a field of this type and never creates one.
package com.facebook;

public abstract class AccessTokenTracker {
}
