// A plain stand-in for the phone maker's maps renderer (HMS maps is served nowhere), here so the
// app's code runs: it keeps what the code sets and calls its listeners back, and draws nothing.
package com.huawei.hms.maps.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A map style: the JSON text of a raw resource. */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions( String json ) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle( Context context, int resourceId ) {
        try ( InputStream in = context.getResources().openRawResource( resourceId ) ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 4096 ];
            for ( int n; ( n = in.read( buffer ) ) != -1; ) {
                out.write( buffer, 0, n );
            }
            return new MapStyleOptions( out.toString( "UTF-8" ) );
        } catch ( IOException e ) {
            throw new RuntimeException( e );
        }
    }
}
