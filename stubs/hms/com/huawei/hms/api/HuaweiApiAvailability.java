// A plain stand-in for the phone maker's mobile services check (HMS base is served nowhere), here
// so the app's code runs: the services count as present, so where Play services are missing (as
// under Robolectric) the app takes its HMS branch, with the maps stand-in of com.huawei.hms.maps.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 is the services' success code. */
    public int isHuaweiMobileServicesAvailable( Context context ) {
        return 0;
    }
}
