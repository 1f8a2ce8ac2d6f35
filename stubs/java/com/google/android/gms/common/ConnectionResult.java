// Stand-in for Google Play services' common ConnectionResult: why a GoogleApiClient failed to connect. This
// stand-in's client never fails, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
