// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps.model;

/** A marker's image: the drawable resource it comes from. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor( int resourceId ) {
        this.resourceId = resourceId;
    }
}
