// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng( double latitude, double longitude ) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof LatLng && ( ( LatLng ) o ).latitude == latitude && ( ( LatLng ) o ).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode( latitude ) * 31 + Double.hashCode( longitude );
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
