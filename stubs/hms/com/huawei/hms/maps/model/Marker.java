// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps.model;

/** A marker that HuaweiMap.addMarker put on the map. */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker( LatLng position, BitmapDescriptor icon ) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
