// Stand-in for the old Google Play services API (not served by any registry): the connection status codes.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
