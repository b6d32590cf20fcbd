/*
 * Shows one office's details: a map with its marker, a navigation button, and contact and service
 * tabs. The office comes either as a bundle extra written by start() or from a lookup by a string
 * extra, which runs on a worker thread that the UI thread waits for before building the layout.
 * Only one map SDK is set up, and the lifecycle overrides forward their calls to whichever MapView
 * was created. Extra office info is fetched on a second thread and handed to the layouts through
 * runOnUiThread.
 */
package ua.valretor.android.app.ui.activity.offices;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SwitchView;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.huawei.hms.maps.HuaweiMap;

import java.io.IOException;
import java.net.URLEncoder;

import throwables.Empty;
import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Office;
import ua.valretor.android.app.model.OfficeInfo;
import ua.valretor.android.app.model.Settings;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.offices.OfficeContactLayout;
import ua.valretor.android.app.ui.layout.offices.OfficeServiceLayout;
import ua.valretor.android.app.ui.view.TabsView;
import ua.valretor.android.app.ui.view.TextView;
import ua.valretor.android.app.util.MSHelperKt;

public class OfficeActivity extends PopupActivity {
    /**
     * The office being shown. It is set from the intent bundle or, failing that, from the
     * background lookup, and every later step and click handler reads it.
     */
    Office office;
    Office[] officesList;
    /**
     * Only one SDK branch in implementCreateContent runs, so at most one map and MapView pair is
     * ever set. The lifecycle overrides depend on null checks for the other pair.
     */
    private GoogleMap googleMap;
    private HuaweiMap huaweiMap;
    private MapView gMapView;
    private com.huawei.hms.maps.MapView hMapView;

    public OfficeActivity(){
        office = null;
        officesList = null;
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        // The bundle extra written by start() takes priority, and the string extra is used only
        // when that bundle is absent.
        if(getIntent().getBundleExtra("office")!=null){
            office = new Office(getIntent().getBundleExtra("office"));
        } else {
            // Load offices by the given index and wait for the result
            try {
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String officeStringExtra = getIntent().getStringExtra("officeString");
                            officesList = Office.getOfficesByIndex(OfficeActivity.this, officeStringExtra);
                        } catch (IOException e) {
                            handleExErrors(e);
                            return;
                        } catch (HttpException e) {
                            handleExErrors(e);
                            return;
                        }
                        // Each pass overwrites office, so it ends up as the last entry of the
                        // list. An empty list leaves it null.
                        for (int i = 0; i < officesList.length; i++) {
                            office = officesList[i];
                        }
                    }
                });
                th.start();
                // join blocks until the lookup finishes, so office is settled before the null
                // check below reads it.
                th.join();
            }catch (Exception e){
                e.printStackTrace();
            }
            // A failed or empty lookup leaves no office to show; the failure's popup stays.
            if (office == null) return;
        }

        setContentView(R.layout.activity_office);
        ((TextView) findViewById(R.id.office_name)).setText(getString(R.string.office_name_postcode, office.postCode));

        // Detect system dark mode
        final int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // GMS is checked first, so on a device with both services the Google map is used and the
        // Huawei view is hidden. With neither service, no view is hidden or initialised.
        if (MSHelperKt.isGmsAvailable(this)) {
            findViewById(R.id.hMapView).setVisibility(View.GONE);
            MapView mapView = (MapView) findViewById(R.id.gMapView);

            // MapView renders nothing until the activity lifecycle calls are forwarded to it,
            // starting with onCreate here and onStart from the activity's onStart.
            mapView.onCreate(savedInstanceState);
            gMapView = mapView;
            // The callback runs once the map is ready. The camera, marker and dark style are
            // applied only when the office has a location; otherwise the map keeps its default
            // view.
            mapView.getMapAsync(map -> {
                googleMap = map;
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                if (office.location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(office.location.getLatitude(), office.location.getLongitude()), 14));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(office.location.getLatitude(), office.location.getLongitude()));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                    map.addMarker(markerOptions);
                    // Draw Night Map on Dark theme or enabled Dark Mode
                    if (Settings.getDayNightMode(getApplicationContext()) || nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                        // The dark style applies when the app setting returns true or when the
                        // system uiMode, masked with UI_MODE_NIGHT_MASK, equals UI_MODE_NIGHT_YES.
                        // Either condition alone is enough.
                        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark));
                    }
                }
            });
        } else if (MSHelperKt.isHmsAvailable(this)) {
            findViewById(R.id.gMapView).setVisibility(View.GONE);
            com.huawei.hms.maps.MapView mapView = (com.huawei.hms.maps.MapView) findViewById(R.id.hMapView);

            mapView.onCreate(savedInstanceState);
            hMapView = mapView;
            // Mirrors the Google branch with HMS classes, but the dark style comes from a separate
            // raw resource, map_style_dark_hw.
            mapView.getMapAsync(map -> {
                huaweiMap = map;
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                if (office.location != null) {
                    map.moveCamera(com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom(new com.huawei.hms.maps.model.LatLng(office.location.getLatitude(), office.location.getLongitude()), 14));
                    com.huawei.hms.maps.model.MarkerOptions options = new com.huawei.hms.maps.model.MarkerOptions();
                    options.position(new com.huawei.hms.maps.model.LatLng(office.location.getLatitude(), office.location.getLongitude()));
                    options.icon(com.huawei.hms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                    map.addMarker(options);
                    // Draw Night Map on Dark theme or enabled Dark Mode
                    if (Settings.getDayNightMode(getApplicationContext()) || nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                        map.setMapStyle(com.huawei.hms.maps.model.MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark_hw));
                    }
                }
            });
        }

        findViewById(R.id.map_button).setOnClickListener(v -> {
            // Example: address "1 Main St", city "Lviv" and postCode "79000" give "1 Main St,
            // Lviv, 79000". URLEncoder turns this into "1+Main+St%2C+Lviv%2C+79000" for the
            // google.navigation query.
            String addressToOffice = office.address + ", " + office.cityName + ", " + office.postCode;
            if (MSHelperKt.isGmsAvailable(this)) {
                Intent gmsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + URLEncoder.encode(addressToOffice)));
                // The intent is restricted to the Google Maps package and checked with
                // resolveActivity, so when that app is missing nothing starts and no exception is
                // thrown.
                gmsIntent.setPackage("com.google.android.apps.maps");
                if (gmsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(gmsIntent);
                }
            } else if (MSHelperKt.isHmsAvailable(this)) {
                // The HMS route is built from the office coordinates rather than from the address
                // text.
                Uri hmsUri = Uri.parse("mapapp://navigation?daddr=" + office.location.getLatitude() + "," + office.location.getLongitude());
                Intent hmsIntent = new Intent(Intent.ACTION_VIEW, hmsUri);
                if (hmsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(hmsIntent);
                }
            }

            // The event is logged on every click, even when no navigation app was started.
            ThisApp.logEvent(this, "Знайти Відділення_Карта_4_прокласти маршрут");
        });

        SwitchView switchView = (SwitchView) findViewById(R.id.switchview);

        TabsView tabsView = (TabsView) findViewById(R.id.tabs_view);
        tabsView.attachToSwitchView(switchView);

        findViewById(R.id.back_button).setOnClickListener((v) -> onBackPressed());

        OfficeContactLayout officeContactLayout = (OfficeContactLayout) findViewById(R.id.contact_layout);
        // Contact data is filled at once from office, while the additional-info line is set later,
        // once the info request returns.
        officeContactLayout.setData(office);

        OfficeServiceLayout officeServiceLayout = (OfficeServiceLayout) findViewById(R.id.service_layout);

        // Office info is fetched off the UI thread, and views are touched only inside
        // runOnUiThread. This thread is not joined, so the screen appears before the service data
        // arrives.
        Thread th = new Thread() {
            public void run() {
                try {
                    OfficeInfo info = office.getOfficeInfoJson(OfficeActivity.this);
                    runOnUiThread(() -> {
                        officeServiceLayout.setData(info);
                        // A lockUa value starting with ThisApp.temporarily overrides the info
                        // text. Otherwise the notes are shown, or the full name when the notes are
                        // empty.
                        if(office.lockUa != null && office.lockUa.startsWith(ThisApp.temporarily)) {
                            officeContactLayout.setAdditionalInfo(office.lockUa);
                        }else {
                            officeContactLayout.setAdditionalInfo(!TextUtils.isEmpty(info.getnOTESUA())?info.getnOTESUA():info.getfULLNAME());
                        }
                    });
                } catch (IOException e) {
                    // A connection failure and an HTTP error each show a popup. An Empty result is
                    // swallowed, so the service layout stays without data and no popup appears.
                    showNoConnectionPopup();
                } catch (HttpException e) {
                    showWarningPopup(e.errorMessage);
                } catch (Empty e) {

                }
            }
        };

        th.start();

        ThisApp.logEvent(this, "Знайти Відділення_4_Результат");
    }

    /**
     * Lifecycle calls are forwarded to the created MapView. On the way up (start, resume) they go
     * after super; on the way down (pause, stop, destroy) they go before super.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (gMapView != null) gMapView.onStart();
        if (hMapView != null) hMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gMapView != null) gMapView.onResume();
        if (hMapView != null) hMapView.onResume();
    }

    @Override
    protected void onPause() {
        if (gMapView != null) gMapView.onPause();
        if (hMapView != null) hMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (gMapView != null) gMapView.onStop();
        if (hMapView != null) hMapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (gMapView != null) gMapView.onDestroy();
        if (hMapView != null) hMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Puts the office in a bundle under the "office" key, which implementCreateContent checks
     * first, so no lookup thread runs.
     */
    public static void start(Context context, Office office){
        Intent intent = new Intent(context, OfficeActivity.class);
        intent.putExtra("office", office.toBundle());
        context.startActivity(intent);
    }
}
