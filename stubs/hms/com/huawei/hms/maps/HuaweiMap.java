// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The markers, the camera, the style and the marker click listener, as the code sets them.
 */
public class HuaweiMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick( Marker marker );
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List< Marker > markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition( new com.huawei.hms.maps.model.LatLng( 0, 0 ), 0 );
    private MapStyleOptions mapStyle;
    private OnMarkerClickListener onMarkerClickListener;

    HuaweiMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle( MapStyleOptions style ) {
        mapStyle = style;
        return true;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker( MarkerOptions options ) {
        Marker marker = new Marker( options.getPosition(), options.getIcon() );
        markers.add( marker );
        return marker;
    }

    public void setOnMarkerClickListener( OnMarkerClickListener listener ) {
        onMarkerClickListener = listener;
    }

    public void moveCamera( CameraUpdate update ) {
        cameraPosition = update.apply( cameraPosition );
    }

    /** No animation is drawn: the camera is where the animation would end. */
    public void animateCamera( CameraUpdate update ) {
        cameraPosition = update.apply( cameraPosition );
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers on the map now (nothing draws them: for a test to look at and tap). */
    public List< Marker > getMarkers() {
        return Collections.unmodifiableList( markers );
    }

    /**
     * What a tap on the marker does: the click listener gets it. Its answer, as the renderer reads
     * it (true: handled).
     */
    public boolean clickMarker( Marker marker ) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick( marker );
    }
}
