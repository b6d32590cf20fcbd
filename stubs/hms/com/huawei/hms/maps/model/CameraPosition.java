// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps.model;

/** Where the camera looks and its zoom. */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition( LatLng target, float zoom ) {
        this.target = target;
        this.zoom = zoom;
    }
}
