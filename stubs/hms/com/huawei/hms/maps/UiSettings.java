// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps;

/** The map's controls, as the code sets them. */
public class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled( boolean enabled ) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled( boolean enabled ) {
        compassEnabled = enabled;
    }
}
