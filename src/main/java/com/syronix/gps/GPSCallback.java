/*
 * Callback interface whose one method receives each new android.location.Location.
 */
package com.syronix.gps;

import android.location.Location;

public interface GPSCallback {
    public abstract void onGPSUpdate(Location location);
}
