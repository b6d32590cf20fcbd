// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom( LatLng latLng, float zoom ) {
        return new CameraUpdate( latLng, zoom );
    }

    /**
     * Centres the bounds. With nothing drawn there is no view size to fit them into, so the zoom
     * stays as it is.
     */
    public static CameraUpdate newLatLngBounds( LatLngBounds bounds, int padding ) {
        return new CameraUpdate( new LatLng( ( bounds.southwest.latitude + bounds.northeast.latitude ) / 2, ( bounds.southwest.longitude + bounds.northeast.longitude ) / 2 ), null );
    }
}
