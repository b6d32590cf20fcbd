// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain, empty layout. Its one map is handed to getMapAsync's callback on the main thread, after
 * the call returns, as the renderer does once it is ready.
 */
public class MapView extends FrameLayout {

    private final HuaweiMap map = new HuaweiMap();

    public MapView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public void onCreate( Bundle savedInstanceState ) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void getMapAsync( OnMapReadyCallback callback ) {
        new Handler( Looper.getMainLooper() ).post( () -> callback.onMapReady( map ) );
    }
}
