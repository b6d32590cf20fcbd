// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;

/** A move of the camera: to a target, and to a zoom unless it is null (the zoom stays). */
public class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate( LatLng target, Float zoom ) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply( CameraPosition from ) {
        return new CameraPosition( target, zoom != null ? zoom : from.zoom );
    }
}
