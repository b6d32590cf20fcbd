/*
 * Shows post offices on a map and in a bottom-sheet list, using either Google Play services maps
 * or Huawei mobile services maps, whichever is detected at creation. On create it asks for
 * location permission, then fetches offices near the device, or near fixed default coordinates
 * when permission or location is unavailable, on a background thread. That thread stores them in
 * the shared `offices` array and calls onOfficesLoaded on the UI thread, which builds the layout
 * the first time through initUi. City suggestions, five-digit index searches and filter changes
 * each replace or re-filter `offices` and end in onOfficesLoaded, which redraws the list, the
 * markers and the camera. The title bar animates between three stacked modes, and Back unwinds the
 * single-office card, then the expanded sheet, then the activity.
 */
package ua.valretor.android.app.ui.activity.offices;

import android.Activity;
import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Locations;
import android.util.TypedValue;
import android.view.BottomSheetLayout;
import android.view.LayoutInflater;
import android.view.ScreeningLayout;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.huawei.hms.maps.HuaweiMap;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import throwables.CriticalError;
import throwables.Empty;
import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Office;
import ua.valretor.android.app.model.OfficeOpenHours;
import ua.valretor.android.app.model.OfficeSuggestNetwork;
import ua.valretor.android.app.model.Settings;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.creator.offices.OfficeItemViewCreator;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.TextView;
import ua.valretor.android.app.ui.view.offices.FabFilterView;
import ua.valretor.android.app.ui.view.offices.FilterAction;
import ua.valretor.android.app.ui.view.offices.OfficesFilterView;
import ua.valretor.android.app.ui.view.offices.filters.FiltersScreenData;
import ua.valretor.android.app.ui.view.offices.filters.FiltersScreenView;
import ua.valretor.android.app.util.MSHelperKt;

public class OfficesActivity extends PopupActivity implements FilterAction.FilterSelectListener {
    /**
     * Modes passed to setTitleBarMode; each one names which of the three stacked title bars is
     * slid to translation zero, the other two being pushed up out of view.
     */
    private static final byte TITLEBAR_MODE_NORMAL = 1;
    private static final byte TITLEBAR_MODE_SEARCH = 2;
    private static final byte TITLEBAR_MODE_SINGLE = 3;

    /**
     * Request codes matched in onActivityResult. The first is for the system location-settings
     * screen opened from the no-GPS dialog; the second is for the Play services location-settings
     * resolution started in turnOnGPS.
     */
    private static final int LAUNCH_SETTINGS_HUAWEI = 32167;
    private static final int REQUEST_CHECK_SETTINGS = 100550;
    /**
     * Pads an hour or minute to at least two digits, so hour 9 and minute 5 print as "09:05".
     */
    private static final DecimalFormat TIME_DECIMAL_FORMAT = new DecimalFormat("00");

    /**
     * Set once in implementCreateContent. If both were true, the Google branch would win wherever
     * the two are tested with Google first, as in initUi, setSuggestions and showOnMap.
     */
    private Boolean isGms = false, isHms = false;
    /**
     * Null until the async map callback in initUi sets it. Uses either check it for null or run
     * only after that callback, as populateMarkers does through onMapLoaded.
     */
    private GoogleMap googleMap;
    private HuaweiMap huaweiMap;
    /**
     * Kept so the activity lifecycle methods at the end can forward to whichever map view initUi
     * set up; the other one stays null.
     */
    private MapView gMapView;
    private com.huawei.hms.maps.MapView hMapView;
    /**
     * Three bars stacked at the top of the layout. setTitleBarMode moves them only through
     * translationY, so all three always exist and only their offsets change.
     */
    private View titleBarNormal, titleBarSearch, titleBarSingle;
    private BottomSheetLayout bottomSheetLayout;
    private ViewGroup searchSuggestionsLayout, searchSuggestionsContainer, singleItemContainer;
    private TextView cityNameTextView;
    private TextView showAllButton;
    private ViewGroup itemsContainer;
    private ScreeningLayout screeningLayout;

    private FiltersScreenView filtersScreen;
    private FiltersScreenData filterData = new FiltersScreenData();
    private OfficesFilterView officesFilterView;
    private FabFilterView fabFilterView;

    /**
     * Set at the end of initUi. The load paths test it so the layout and map are built once, even
     * when offices are fetched again, for example after the nearest filter is switched back on.
     */
    private boolean isInitUi = false;

    private OfficeItemViewCreator officeItemViewCreator;

    /**
     * Opening hours keyed by office post code. filterOffices applies the open-now, after-19 and
     * seven-day filters only while this is non-null. The nearest loaders add entries to it, and
     * getOfficesByCityID replaces the whole map.
     */
    private Map<String, List<OfficeOpenHours>> officesTodayWorking;

    /**
     * Device position, or the fixed default coordinates. It places the blue marker and the first
     * camera position, and it gates search: suggestion requests are posted only once this is set.
     */
    private Location location;
    /**
     * The current unfiltered office set, written by background threads. onOfficesLoaded filters it
     * for display, and calcBounds reads it directly.
     */
    private Office[] offices;
    /**
     * The last search source, used by onFilterSelect when nearest mode is turned off. A suggestion
     * tap sets the city id and clears the index; an index search sets the index and clears the
     * city id.
     */
    private String latestIndex;
    private String latestCityID;
    /**
     * Time of the last suggestion request that actually ran. The loader drops any run less than
     * 500 ms after it.
     */
    private long lastInvocationTime = 0;

    /**
     * The saved state given to the map view's onCreate when initUi runs later from a load thread,
     * long after implementCreateContent has returned.
     */
    protected Bundle stateGlobal;

    /**
     * Animates all three bars together over 256 ms, each from its current offset to its target. A
     * mode change during a running animation therefore starts from wherever each bar is at that
     * moment. Hidden bars get a negative offset equal to a bar height, which moves them up out of
     * view. Any other mode value throws AssertionError.
     */
    private void setTitleBarMode( byte mode ) {
        float normal, search, single;
        Resources resources = getResources();
        if ( mode == TITLEBAR_MODE_NORMAL ) {
            normal = 0.0f;
            search = -resources.getDimension( R.dimen.offices_titlebar_search_height );
            single = -resources.getDimension( R.dimen.offices_titlebar_single_height );
        } else if ( mode == TITLEBAR_MODE_SEARCH ) {
            // Search mode logs two analytics events around the offset setup; the other modes log
            // none here.
            ThisApp.logEvent( this, "Знайти Відділення_3_Пошук" );
            normal = -resources.getDimension( R.dimen.offices_titlebar_normal_with_filters_height );
            search = 0.0f;
            single = -resources.getDimension( R.dimen.offices_titlebar_single_height );
            ThisApp.logEvent( this, "Знайти Відділення_2_Перегляд" );
        } else if ( mode == TITLEBAR_MODE_SINGLE ) {
            normal = -resources.getDimension( R.dimen.offices_titlebar_normal_with_filters_height );
            search = -resources.getDimension( R.dimen.offices_titlebar_search_height );
            single = 0.0f;
        } else {
            throw new AssertionError(  "mode: " + mode );
        }

        // Three independent animators run in parallel, and each writes its bar's offset on every
        // frame.
        ValueAnimator animator = ValueAnimator.ofFloat( titleBarNormal.getTranslationY(), normal );
        animator.addUpdateListener( ( a ) -> titleBarNormal.setTranslationY( (float) a.getAnimatedValue() ) );
        animator.setDuration( 256 );
        animator.start();

        animator = ValueAnimator.ofFloat( titleBarSearch.getTranslationY(), search );
        animator.addUpdateListener( ( a ) -> titleBarSearch.setTranslationY( (float) a.getAnimatedValue() ) );
        animator.setDuration( 256 );
        animator.start();

        animator = ValueAnimator.ofFloat( titleBarSingle.getTranslationY(), single );
        animator.addUpdateListener( ( a ) -> titleBarSingle.setTranslationY( (float) a.getAnimatedValue() ) );
        animator.setDuration( 256 );
        animator.start();
    }

    /**
     * Rebuilds the suggestion panel. Null or an empty list hides it; otherwise there is one row
     * per suggestion, reading settlement type, city, district and region. Tapping a row moves the
     * map to the suggestion at zoom 14 when both coordinates are present. It then records the city
     * id as the new source, clears the index, turns nearest mode off and loads that city's
     * offices.
     */
    private void setSuggestions( List< OfficeSuggestNetwork > suggestions ) {
        // Old rows are removed first in both branches, so a hidden panel is also left empty.
        searchSuggestionsContainer.removeAllViews();

        if ( suggestions == null || suggestions.size() == 0 ) {
            searchSuggestionsLayout.setVisibility( View.GONE );
        } else {
            LayoutInflater inflater = getLayoutInflater();
            for ( final OfficeSuggestNetwork suggestion : suggestions ) {
                View view = inflater.inflate( R.layout.item_place, searchSuggestionsContainer, false );

                TextView textView = ( TextView ) view.findViewById( R.id.textview );
                textView.setText(
                    suggestion.getsHORTCITYTYPEUA() + " " + suggestion.getcITYUA() + ", " +
                    suggestion.getdISTRICTUA() + " р-н, " + suggestion.getrEGIONUA() + " обл."
                );

                view.setOnClickListener( ( v ) -> {
                    String latitude = suggestion.getlATTITUDE();
                    String longitude = suggestion.getlONGITUDE();
                    if ( latitude != null && longitude != null ) {
                        // The map kind chosen at creation decides which LatLng type and showOnMap
                        // overload is used. With neither available, the camera does not move, but
                        // the city is still loaded.
                        if (isGms) {
                            LatLng pos = new LatLng( Double.parseDouble( latitude ), Double.parseDouble( longitude ) );
                            showOnMap( pos, 14 );
                        } else if (isHms){
                            com.huawei.hms.maps.model.LatLng pos = new com.huawei.hms.maps.model.LatLng( Double.parseDouble( latitude ), Double.parseDouble( longitude ) );
                            showOnMap( pos, 14 );
                        }
                    }

                    cityNameTextView.setText( suggestion.getcITYUA() );
                    latestCityID = suggestion.getcITYID();
                    latestIndex = null;
                    // Choosing a city cancels nearest mode in the filter data and unchecks filter
                    // 1, so the chip matches the data.
                    if ( filterData != null ) {
                        filterData.nearest = false;
                        if ( officesFilterView != null ) {
                            officesFilterView.setFilterState( 1, false );
                        }
                    }
                    getOfficesByCityID();
                } );

                searchSuggestionsContainer.addView( view );
            }

            searchSuggestionsLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Replaces the bottom sheet with one office card, or, when given null, hides the card and
     * shows the sheet again. The card is added right away with the post-code name. Its status
     * circle, status text and description are filled in later from a background fetch of today's
     * hours. Tapping the card opens the office's own screen.
     */
    private void setSingleOffice( Office office ) {
        singleItemContainer.removeAllViews();

        if ( office == null ) {
            singleItemContainer.setVisibility( View.GONE );
            bottomSheetLayout.setVisibility( View.VISIBLE );
        } else {
            View officeView = getLayoutInflater().inflate( R.layout.layout_office_info, singleItemContainer, false );
            officeView.setOnClickListener( (v) -> OfficeActivity.start( this, office ) );

            ( ( TextView ) officeView.findViewById( R.id.name_textview ) ).setText( getString( R.string.office_name_postcode, office.postCode ) );

            // Today's hours come from a blocking call, so they are fetched on a worker thread and
            // applied through runOnUiThread. Empty leaves the card showing only its name; IO and
            // HTTP errors go to handleExErrors.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Office.OpenHours hours = office.getOpenHoursJsonToday( OfficesActivity.this );

                        runOnUiThread( () -> {
                            // isOpen returns 1 for open, which gets the green circle and the open
                            // text. -1 gets the red circle with the break text, and any other
                            // value gets the red circle with the closed text.
                            int br = hours.isOpen();
                            View circleStatus = officeView.findViewById( R.id.office_color_circle_status );
                            if (br == 1) {
                                circleStatus.setBackgroundResource(R.drawable.circle_green);
                            } else {
                                circleStatus.setBackgroundResource(R.drawable.circle_red);
                            }

                            TextView circleTextView = (( TextView ) officeView.findViewById( R.id.office_status_textview ));
                            if ( br == 1 ) {
                                circleTextView.setText(R.string.office_open);
                            } else if (br == -1) {
                                circleTextView.setText(R.string.office_closed_launch_brake);
                            } else {
                                circleTextView.setText(R.string.office_closed);
                            }

                            // A closing hour above zero shows "work until" with the close time, so
                            // 18 and 0 give "18:00". An openToHour of -1 instead shows "break
                            // until" using the open-from fields. In any other case the description
                            // is not set here.
                            if (hours.openToHour > 0) {
                                ( ( TextView ) officeView.findViewById( R.id.description_textview ) ).setText(
                                        office.address + "\n" +
                                        office.phone + "\n" +
                                        getString(R.string.work_until) + " " +
                                        TIME_DECIMAL_FORMAT.format(hours.openToHour) + ":" +
                                        TIME_DECIMAL_FORMAT.format(hours.openToMinute));
                            }

                            if (hours.openToHour == -1) {
                                ( ( TextView ) officeView.findViewById( R.id.description_textview ) ).setText(
                                        office.address + "\n" +
                                        office.phone + "\n" +
                                        getString(R.string.brake_until) + " " +
                                        TIME_DECIMAL_FORMAT.format(hours.openFromHour) + ":" +
                                        TIME_DECIMAL_FORMAT.format(hours.openFromMinute));
                            }
                        });

                    } catch ( IOException | HttpException ex ) {
                        handleExErrors( ex );
                    }
                    catch ( Empty ex ) {
                        /* do nothing */
                    }
                }

            }.start();

            singleItemContainer.addView( officeView );
            singleItemContainer.setVisibility( View.VISIBLE );
            bottomSheetLayout.setVisibility( View.GONE );
        }
    }

    /**
     * Each showOnMap overload first clears suggestions and collapses the sheet if it is showing,
     * so the map is not covered, and then animates the camera. This one converts a Location into
     * whichever map type is active and does nothing further if that map is not ready.
     */
    public void showOnMap( Location location, float zoom ) {
        setSuggestions( null );
        if ( bottomSheetLayout.getVisibility() == View.VISIBLE ) {
            bottomSheetLayout.setExpanded( false );
        }

        if (isGms && googleMap != null) {
            googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( new LatLng( location.getLatitude(), location.getLongitude() ), zoom ) );
            return;
        }

        if (isHms && huaweiMap != null) {
            huaweiMap.animateCamera( com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom( new com.huawei.hms.maps.model.LatLng( location.getLatitude(), location.getLongitude() ), zoom ) );
        }
    }

    /**
     * Google-only overload. If the Google map is not ready it still clears suggestions and
     * collapses the sheet, but the camera does not move.
     */
    public void showOnMap( LatLng pos, float zoom ) {
        setSuggestions( null );
        if ( bottomSheetLayout.getVisibility() == View.VISIBLE ) {
            bottomSheetLayout.setExpanded( false );
        }
        if ( googleMap == null ) return;

        googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( pos, zoom ) );
    }

    /**
     * Huawei counterpart of the overload above, with the same behaviour when the map is not ready.
     */
    public void showOnMap( com.huawei.hms.maps.model.LatLng pos, float zoom ) {
        setSuggestions( null );
        if ( bottomSheetLayout.getVisibility() == View.VISIBLE ) {
            bottomSheetLayout.setExpanded( false );
        }
        if ( huaweiMap == null ) return;

        huaweiMap.animateCamera( com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom( pos, zoom ) );
    }

    /**
     * Frames the given offices after hiding the keyboard. Exactly one office with a location gets
     * a zoom-16 centre on it. Otherwise the map fits the bounds with 100 px padding; calcBounds
     * and calcBoundsHms build those bounds from the `offices` field rather than from the argument.
     * Null bounds, such as with no offices, leave the camera where it is.
     */
    private void showOnMap( Office[] offices ) {
        hideKeyboard();
        if ( offices != null && offices.length == 1 && offices[ 0 ].location != null ) {
            showOnMap( offices[ 0 ].location, 16 );
        } else if (isGms) {
            LatLngBounds bounds = calcBounds();
            if ( bounds != null ) {
                if ( bottomSheetLayout.getVisibility() == View.VISIBLE ) {
                    bottomSheetLayout.setExpanded( false );
                }
                if ( googleMap == null ) return;
                googleMap.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, 100 ) );
            }
        } else if (isHms) {
            com.huawei.hms.maps.model.LatLngBounds bounds = calcBoundsHms();
            if ( bounds != null ) {
                if ( bottomSheetLayout.getVisibility() == View.VISIBLE ) {
                    bottomSheetLayout.setExpanded( false );
                }
                if ( huaweiMap == null ) return;
                huaweiMap.animateCamera( com.huawei.hms.maps.CameraUpdateFactory.newLatLngBounds( bounds, 100 ) );
            }
        }
    }

    /**
     * Replaces all Google markers. It clears the map, adds a blue marker at `location`, which must
     * already be set, then adds one standard marker for each office that has a location. The
     * marker-to-office map is captured by a new click listener on each call, so the listener
     * always matches the markers currently shown.
     */
    private void populateMarkers( Office[] offices ) {
        googleMap.clear();

        Map< Marker, Office > markerToOfficeMap = new HashMap<>();

        // A single descriptor is shared by every office marker; only the device marker uses the
        // blue icon.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource( R.drawable.map_marker );

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position( new LatLng( location.getLatitude(), location.getLongitude() ) );
        markerOption.icon( BitmapDescriptorFactory.fromResource( R.drawable.map_marker_blue ) );

        googleMap.addMarker( markerOption );

        for ( final Office office : offices ) {
            if ( office.location != null ) {
                markerOption = new MarkerOptions();
                markerOption.position( new LatLng( office.location.getLatitude(), office.location.getLongitude() ) );
                markerOption.icon( bitmapDescriptor );

                Marker marker = googleMap.addMarker( markerOption );

                markerToOfficeMap.put( marker, office );
            }
        }

        // Returning true consumes the tap, so the map's own marker behaviour does not run. The
        // blue device marker is not in the lookup, so tapping it does nothing.
        googleMap.setOnMarkerClickListener( ( marker ) -> {
            Office office = markerToOfficeMap.get( marker );
            if ( office == null ) return true;

            hideKeyboard();

            // Switches to the single-office title bar, then shows that office's card in place of
            // the sheet.
            setTitleBarMode( TITLEBAR_MODE_SINGLE );
            setSingleOffice( office );
            ThisApp.logEvent( this, "Знайти Відділення_Карта_1_клік на точку" );

            return true;
        } );
    }

    /**
     * Huawei counterpart of populateMarkers, with the same steps, icons and click handling.
     */
    private void populateMarkersHms( Office[] offices ) {
        huaweiMap.clear();

        Map< com.huawei.hms.maps.model.Marker, Office > markerToOfficeMap = new HashMap<>();

        com.huawei.hms.maps.model.BitmapDescriptor bitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromResource( R.drawable.map_marker );

        com.huawei.hms.maps.model.MarkerOptions markerOption = new com.huawei.hms.maps.model.MarkerOptions();
        markerOption.position( new com.huawei.hms.maps.model.LatLng( location.getLatitude(), location.getLongitude() ) );
        markerOption.icon( com.huawei.hms.maps.model.BitmapDescriptorFactory.fromResource( R.drawable.map_marker_blue ) );

        huaweiMap.addMarker( markerOption );

        for ( final Office office : offices ) {
            if ( office.location != null ) {
                markerOption = new com.huawei.hms.maps.model.MarkerOptions();
                markerOption.position( new com.huawei.hms.maps.model.LatLng( office.location.getLatitude(), office.location.getLongitude() ) );
                markerOption.icon( bitmapDescriptor );

                com.huawei.hms.maps.model.Marker  marker = huaweiMap.addMarker( markerOption );

                markerToOfficeMap.put( marker, office );
            }
        }

        huaweiMap.setOnMarkerClickListener( ( marker ) -> {
            Office office = markerToOfficeMap.get( marker );
            if ( office == null ) return true;

            hideKeyboard();

            setTitleBarMode( TITLEBAR_MODE_SINGLE );
            setSingleOffice( office );
            ThisApp.logEvent( this, "Знайти Відділення_Карта_1_клік на точку" );

            return true;
        } );
    }

    /**
     * Jumps to `location` at zoom 14 with no animation. It does nothing without a location or a
     * ready map.
     */
    private void moveMapToLocation() {
        if ( location == null ) return;

        if (isGms && googleMap != null) {
            googleMap.moveCamera( CameraUpdateFactory.newLatLngZoom( new LatLng( location.getLatitude(), location.getLongitude() ),14 ) );
            return;
        }

        if (isHms && huaweiMap != null) {
            huaweiMap.moveCamera( com.huawei.hms.maps.CameraUpdateFactory.newLatLngZoom( new com.huawei.hms.maps.model.LatLng( location.getLatitude(), location.getLongitude() ),14 ) );
        }
    }

    /**
     * Redraws from the current state on the UI thread. It does nothing while `offices` is null. It
     * takes the city name from the first office, rebuilds the list rows from the filtered set and
     * labels the button with that count, so seven visible offices give "(7)". It then redraws
     * markers and the camera for the filtered set on whichever map is ready. If no map is ready
     * yet, onMapLoaded later draws markers for the unfiltered set.
     */
    private void onOfficesLoaded() {
        if ( offices == null ) return;

        if ( offices.length > 0 ) {
            cityNameTextView.setText( offices[ 0 ].cityName );
        }

        LayoutInflater inflater = getLayoutInflater();

        itemsContainer.removeAllViews();

        Office[] visibleOffices = filterOffices();
        showAllButton.setText( getString( R.string.show_all ) + " (" + visibleOffices.length + ")" );

        for ( Office office : visibleOffices ) {
            itemsContainer.addView( officeItemViewCreator.createView( inflater, itemsContainer, office ) );
        }

        if ( googleMap != null ) {
            populateMarkers( visibleOffices );
            showOnMap( visibleOffices );
        } else if ( huaweiMap != null ) {
            populateMarkersHms( visibleOffices );
            showOnMap( visibleOffices );
        }
    }

    /**
     * Called from the map-ready callback. It positions the camera and draws markers for any
     * offices that arrived before the map did.
     */
    private void onMapLoaded() {
        moveMapToLocation();
        if ( offices != null ) {
            if (isGms) {
                populateMarkers( offices );
            } else if (isHms) {
                populateMarkersHms( offices );
            }
        }
    }

    /**
     * Swaps the waiting layout for the map layout, sets up the map view for the detected services
     * and wires every view listener. It runs only once, guarded by isInitUi. The map view is given
     * onCreate, onStart and onResume by hand because the activity is usually already started when
     * a load thread triggers this, so the lifecycle forwarding below would not yet have reached
     * it.
     */
    private void initUi(Bundle savedInstanceState) {
        setContentView( R.layout.activity_offices );

        // Night-mode bit of the current configuration. Either it or the app's own day/night
        // setting selects the dark map style.
        final int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (isGms) {
            findViewById(R.id.hMapView).setVisibility(View.GONE);

            MapView mapView = ( MapView ) findViewById( R.id.gMapView );
            gMapView = mapView;
            mapView.onCreate( savedInstanceState );
            mapView.onStart();
            mapView.onResume();
            mapView.getMapAsync( (googleMap) -> {
                this.googleMap = googleMap;
                googleMap.getUiSettings().setCompassEnabled( false );
                googleMap.getUiSettings().setZoomControlsEnabled( false );
                if (Settings.getDayNightMode(getApplicationContext()) || uiMode == Configuration.UI_MODE_NIGHT_YES) {
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark));
                }
                onMapLoaded();
            });
        } else if (isHms) {
            findViewById(R.id.gMapView).setVisibility(View.GONE);

            com.huawei.hms.maps.MapView mapView = ( com.huawei.hms.maps.MapView ) findViewById( R.id.hMapView );
            hMapView = mapView;
            mapView.onCreate( savedInstanceState );
            mapView.onStart();
            mapView.onResume();
            mapView.getMapAsync( (huaweiMap) -> {
                this.huaweiMap = huaweiMap;
                huaweiMap.getUiSettings().setZoomControlsEnabled(false);
                huaweiMap.getUiSettings().setCompassEnabled(false);
                if (Settings.getDayNightMode(getApplicationContext()) || uiMode == Configuration.UI_MODE_NIGHT_YES) {
                    huaweiMap.setMapStyle(com.huawei.hms.maps.model.MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark_hw));
                }
                onMapLoaded();
            });
        }

        titleBarNormal = findViewById( R.id.titlebar_normal );
        titleBarSearch = findViewById( R.id.titlebar_search );
        titleBarSingle = findViewById( R.id.titlebar_single );

        officesFilterView = ( OfficesFilterView ) findViewById( R.id.officeFilters );
        fabFilterView = ( FabFilterView ) findViewById( R.id.fabBottom );
        filtersScreen = ( FiltersScreenView ) findViewById( R.id.filtersScreen );
        // Applies the full filter screen. It adopts the returned data, updates both counters,
        // hides the screen and mirrors its four flags onto filters 2 to 5 so the chips agree, then
        // redraws.
        filtersScreen.setListener( ( d ) -> {
            this.filterData = d;
            officesFilterView.setSelectedFilterCount( d.getCountSelected() );
            fabFilterView.setSelectedFilterCount( d.getCountSelected() );
            filtersScreen.setVisibility( View.GONE );

            //Синхронизация типов офисов и фильтров
            if ( officesFilterView != null ) {
                officesFilterView.setFilterState( 2, this.filterData.workOpens );
                officesFilterView.setFilterState( 3, this.filterData.postExpress );
                officesFilterView.setFilterState( 4, this.filterData.postAbroad );
                officesFilterView.setFilterState( 5, this.filterData.financeCard );
            }

            onOfficesLoaded();
        } );

        // Counters start at zero; filterData begins as a fresh FiltersScreenData.
        officesFilterView.setSelectedFilterCount( 0 );
        fabFilterView.setSelectedFilterCount( 0 );
        officesFilterView.setFilterSelectListener( this );
        fabFilterView.setFilterSelectListener( this );

        // Puts the bars at their normal-mode offsets before the first interaction.
        setTitleBarMode( TITLEBAR_MODE_NORMAL );

        officeItemViewCreator = new OfficeItemViewCreator( this );

        searchSuggestionsLayout = ( ViewGroup ) findViewById( R.id.search_suggestions_layout );
        searchSuggestionsContainer = ( ViewGroup ) findViewById( R.id.search_suggestions_container );
        singleItemContainer = ( ViewGroup ) findViewById( R.id.single_item_container );
        screeningLayout = ( ScreeningLayout ) findViewById( R.id.background );

        // Both back buttons go through onBackPressed so they unwind the same way as the system
        // Back key.
        findViewById( R.id.back_button ).setOnClickListener( (v) -> {
            hideKeyboard();
            onBackPressed();
        } );
        findViewById( R.id.back_button_single ).setOnClickListener( (v) -> {
            hideKeyboard();
            onBackPressed();
        } );
        // Expanding the sheet triggers the expand listener below, which switches to search mode.
        findViewById( R.id.search_button ).setOnClickListener( (v) -> bottomSheetLayout.setExpanded( true ) );

        findViewById( R.id.search_cancel_button ).setOnClickListener( (v) -> onBackPressed() );

        EditText searchField = ( EditText ) findViewById( R.id.search_field );
        View clearButton = findViewById( R.id.clear_button );
        // Setting empty text fires onValueChanged with an empty value, which hides the clear
        // button and the suggestions.
        clearButton.setOnClickListener( ( v ) -> searchField.setText( "" ) );

        // Debounce. Each change cancels the pending loader and posts it again 512 ms later, so
        // only the last keystroke in a burst triggers a request. The loader also skips runs within
        // 500 ms of the previous one.
        searchField.addValueChangedListener( new ValueChangedListener< String >() {
            Runnable suggestionsLoader = () -> {
                long invokeTime = System.currentTimeMillis();
                if ( invokeTime - lastInvocationTime < 500 ) {
                    return;
                }
                lastInvocationTime = invokeTime;

                String query = searchField.getValue();
                // A query of exactly five digits is looked up as an index. Any query longer than
                // one character that is not all digits asks for city suggestions. Everything else
                // is ignored, so "01001" searches by index, "ab" gets suggestions, and "0100" or
                // "a" do nothing.
                if ( ( query.length() > 1 && ! query.matches( "[0-9]+" ) ) ||
                     ( query.matches( "[0-9]+" ) && query.length() == 5 ) ) {

                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Index search records the index, clears the city id, replaces
                                // `offices` with that index's offices, clears suggestions, turns
                                // nearest mode off and redraws.
                                if ( query.matches( "[0-9]+" ) && query.length() == 5 ) {
                                    latestCityID = null;
                                    latestIndex = query;

                                    offices = Office.getOfficesByIndex( OfficesActivity.this, query );

                                    runOnUiThread( () -> {
                                        setSuggestions( null );

                                        if ( filterData != null ) {
                                            filterData.nearest = false;
                                            if ( officesFilterView != null ) {
                                                officesFilterView.setFilterState( 1, false );
                                            }
                                        }

                                        onOfficesLoaded();
                                    } );
                                } else {
                                    // Suggestions are fetched on the worker thread and handed to
                                    // the UI thread to build the panel.
                                    List< OfficeSuggestNetwork > suggestions = Office.getSuggestions( OfficesActivity.this, query );
                                    runOnUiThread( () -> setSuggestions( suggestions ) );
                                }
                            } catch ( IOException | HttpException ex ) {
                                handleExErrors( ex );
                            }
                        }
                    }.start();
                }
            }
            ;

            @Override
            public void onValueChanged( String newValue ) {
                // An empty field uses the smaller 12sp size and hides the clear button and
                // suggestions; typed text uses 16sp. Requests are scheduled only once `location`
                // is known.
                if (newValue.isEmpty()) {
                    searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    clearButton.setVisibility(View.GONE);
                    setSuggestions(null);
                } else {
                    searchField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    clearButton.setVisibility(View.VISIBLE);

                    if ( location != null ) {
                        OfficesActivity.this.removeCallbacks( suggestionsLoader );
                        OfficesActivity.this.postDelayed( suggestionsLoader, 512 );
                    }
                }
            }
        } );

        clearButton.setOnClickListener( (v) -> searchField.setText( "" ) );

        // Assigned late in initUi. onBackPressed checks it for null to tell whether the full
        // layout exists yet.
        bottomSheetLayout = ( BottomSheetLayout ) findViewById( R.id.bottom_sheet_layout );

        // Expanding hides any office card, enters search mode and shows the dimming layer and the
        // filter button. Collapsing clears suggestions, returns to normal mode and hides both.
        bottomSheetLayout.addOnExpandListener( (expanded) -> {
            if ( expanded ) {
                setSingleOffice( null );
                setTitleBarMode( TITLEBAR_MODE_SEARCH );

                screeningLayout.setVisibility( View.VISIBLE );
                fabFilterView.setVisibility( View.VISIBLE );
            } else {
                setSuggestions( null );
                setTitleBarMode( TITLEBAR_MODE_NORMAL );

                screeningLayout.setVisibility( View.GONE );
                fabFilterView.setVisibility( View.GONE );
            }
        } );

        showAllButton = ( TextView ) findViewById( R.id.show_all_button );

        itemsContainer = ( ViewGroup ) findViewById( R.id.items_container );
        cityNameTextView = ( TextView ) findViewById( R.id.city_name_textview );

        // Sets the city name if offices are already loaded; onOfficesLoaded sets it again on each
        // render.
        if ( offices != null && offices.length > 0 ) {
            cityNameTextView.setText( offices[ 0 ].cityName );
        }

        isInitUi = true;
    }


    /**
     * Shows a waiting layout, detects which map services are available, then starts the
     * permission-driven load that later calls initUi.
     */
    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_waiting);

        isGms = MSHelperKt.isGmsAvailable(this);
        isHms = MSHelperKt.isHmsAvailable(this);

        loadNearest( savedInstanceState );

        ThisApp.logEvent( this, "Знайти Відділення_Карта_1" );
    }

    // Найти отделения ближайшие к местоположению
    private void loadNearest( Bundle savedInstanceState ) {
        // Asks for fine and coarse location. On grant it keeps the saved state for initUi. With
        // Google services and GPS off it requests the settings resolution; without them and GPS
        // off it shows the dialog that opens system settings. With GPS on it loads offices near
        // the device. On denial it loads offices near the default coordinates.
        requestPermissions( new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, new PermissionsRequestCallback() {
            @Override
            public void onGranted() {
                stateGlobal = savedInstanceState;

                if (isGms) {
                    if (!checkGPSEnabled()) {
                        turnOnGPS();
                    } else {
                        assembleOfficesOnMap();
                    }
                } else {
                    if (!checkGPSEnabled()) {
                        buildAlertDialogNoGps();
                    } else {
                        assembleOfficesOnMap();
                    }
                }
            }

            @Override
            public void onDenied() {
                /**
                 * if permission denied moves to default city
                 */
                assembleOfficesNoGPSOnMap();
            }
        } );
    }

    /**
     * Non-cancelable dialog. Accept opens the system location-settings screen for a result handled
     * in onActivityResult. Reject dismisses the dialog and finishes the activity one second later.
     */
    private void buildAlertDialogNoGps(){
        final AlertDialog.Builder builder = new AlertDialog.Builder( OfficesActivity.this );
        builder.setMessage( R.string.enable_gps_dialog ).setCancelable( false ).setPositiveButton( R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( @SuppressWarnings( "unused" ) final DialogInterface dialog, @SuppressWarnings( "unused" ) final int id ) {
                Intent intent = new Intent( "android.settings.LOCATION_SOURCE_SETTINGS" );
                startActivityForResult( intent, LAUNCH_SETTINGS_HUAWEI );
            }
        } ).setNegativeButton( R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( final DialogInterface dialog, @SuppressWarnings( "unused" ) final int id ) {
                dialog.cancel();
                postDelayed(() -> {
                    OfficesActivity.this.finish();
                }, 1000 );
            }
        } );

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts only the GPS provider, so a device with network location alone reports false here.
     */
    private boolean checkGPSEnabled() {
        LocationManager locationManager = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /**
     * Asks Play services whether the settings meet a high-accuracy request at a 2 s interval.
     * Success does nothing further here. A resolvable failure shows the system prompt, whose
     * answer arrives in onActivityResult under REQUEST_CHECK_SETTINGS. Any other failure, or a
     * failure to launch that prompt, falls back to the default-coordinate load.
     */
    private void turnOnGPS() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval( 2000 );
        locationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest( locationRequest );

        Task< LocationSettingsResponse > task = LocationServices.getSettingsClient( this ).checkLocationSettings( builder.build() );

        task.addOnSuccessListener( this, new OnSuccessListener< LocationSettingsResponse >() {
            @Override
            public void onSuccess( LocationSettingsResponse locationSettingsResponse ) {

            }
        } );

        task.addOnFailureListener( this, new OnFailureListener() {
            @Override
            public void onFailure( Exception e ) {
                if ( e instanceof ResolvableApiException ) {
                    ResolvableApiException resolvable = ( ResolvableApiException ) e;
                    try {
                        resolvable.startResolutionForResult( OfficesActivity.this, REQUEST_CHECK_SETTINGS );
                    } catch ( IntentSender.SendIntentException sendEx ) {
                        assembleOfficesNoGPSOnMap();
                    }
                } else {
                    assembleOfficesNoGPSOnMap();
                }
            }
        } );
    }

    /**
     * Finishes both settings flows. After the Play services prompt, OK loads nearby offices,
     * canceled loads the default area, and any other code does nothing. After the system settings
     * screen it checks GPS again: if on it loads nearby offices, otherwise the activity finishes
     * after one second.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        if ( requestCode == REQUEST_CHECK_SETTINGS ) {
            if ( resultCode == Activity.RESULT_OK ) {
                assembleOfficesOnMap();
            }

            if ( resultCode == Activity.RESULT_CANCELED ) {
                assembleOfficesNoGPSOnMap();
            }
        }

        if ( requestCode == LAUNCH_SETTINGS_HUAWEI ) {
            if ( checkGPSEnabled() ) {
                assembleOfficesOnMap();
            } else {
                postDelayed(() -> {
                    OfficesActivity.this.finish();
                }, 1000 );
            }
        }
    }

    // запрос отделений ближайших к местонахождению, если получено. иначе покажет центр города
    private void assembleOfficesOnMap() {
        // Worker thread. It reads the device location; if that fails it shows a popup and finishes
        // after 4 s. NaN coordinates fall back to the fixed defaults. It fetches nearby offices,
        // expands each one to all offices sharing its post code and records that office's opening
        // hours under the post code. Network errors show a no-connection popup and HTTP errors a
        // server warning, each finishing after 4 s.
        new Thread() {
            public void run() {
                try {
                    location = Locations.getLocation( OfficesActivity.this );
                } catch ( IOException ex ) {
                    runOnUiThread( () -> {
                        showNoLocationPopup();
                    } );
                    postDelayed(() -> {
                        finish();
                    }, 4000 );
                    return;
                }

                try {
                    double latitude  = ! Double.isNaN( location.getLatitude()  ) ? location.getLatitude()  : 50.4499162;
                    double longitude = ! Double.isNaN( location.getLongitude() ) ? location.getLongitude() : 30.5206029;

                    Office[] offices = Office.getOffices( OfficesActivity.this, latitude, longitude, 4 );

                    List< Office > officesList = new ArrayList<>();

                    // City id and nearest mode are set only when something was found. An empty
                    // result still publishes an empty array and renders it.
                    if ( offices != null && offices.length > 0 ) {
                        if ( officesTodayWorking == null ) {
                            officesTodayWorking = new HashMap<>();
                        }

                        for ( Office office : offices ) {
                            officesList.addAll( Arrays.asList( Office.getOfficesByIndex( OfficesActivity.this, office.postCode ) ) );

                            String postCode = office.postCode;

                            try {
                                if ( postCode != null && ! postCode.isEmpty() ) {
                                    officesTodayWorking.put( postCode, office.getOpenHoursJson( OfficesActivity.this ) );
                                }
                            } catch ( Empty ef ) {
                                Timber.w( "getOpenHoursJson empty" );
                            }
                        }

                        if ( officesList.size() > 0 ) {
                            latestCityID = officesList.get( 0 ).cityId;
                        }

                        // The flag changes on this thread, while the chip update is posted to the
                        // UI thread because views may only be touched there.
                        filterData.nearest = true;
                        if ( officesFilterView != null ) {
                            runOnUiThread( () -> officesFilterView.setFilterState( 1, true ) );
                        }
                    }

                    // Published to the field before the render is posted, so onOfficesLoaded reads
                    // the new set.
                    OfficesActivity.this.offices = officesList.toArray( new Office[ 0 ] );

                    // The first load builds the layout with the saved state, then every load
                    // redraws and jumps the camera to `location`.
                    runOnUiThread( () -> {
                        if ( ! isInitUi ) {
                            initUi( stateGlobal );
                        }

                        onOfficesLoaded();

                        moveMapToLocation();
                    } );
                } catch ( IOException ex ) {
                    runOnUiThread( () -> {
                        showNoConnectionPopup();
                    } );
                    postDelayed(() -> {
                        finish();
                    }, 4000 );
                } catch (HttpException e) {
                    runOnUiThread(() -> {
                        showWarningPopup(getString(R.string.server_error_we_work));
                    });
                    postDelayed(() -> {
                        finish();
                    }, 4000);
                }
            }
        }.start();
    }

    // запрос отделений ближайших к центру города, если не получены координаты.
    private void assembleOfficesNoGPSOnMap() {
        // Same flow as assembleOfficesOnMap, but it starts from the fixed default coordinates,
        // which it also stores as `location`. It passes 1 instead of 4 to getOffices and expands
        // only the first result by post code.
        new Thread() {
            public void run() {
                try {
                    location = Locations.createLocation( 50.4499162, 30.5206029 );

                    Office[] offices = Office.getOffices( OfficesActivity.this, 50.4499162, 30.5206029, 1 );

                    List< Office > officesList = new ArrayList<>();

                    if ( offices != null && offices.length > 0 ) {
                        if ( officesTodayWorking == null ) {
                            officesTodayWorking = new HashMap<>();
                        }

                        if ( offices.length > 0 ) {
                            Office office = offices[ 0 ];
                            officesList.addAll( Arrays.asList( Office.getOfficesByIndex( OfficesActivity.this, office.postCode ) ) );

                            String postCode = office.postCode;

                            try {
                                if ( postCode != null && ! postCode.isEmpty() ) {
                                    officesTodayWorking.put( postCode, office.getOpenHoursJson( OfficesActivity.this ) );
                                }
                            } catch ( Empty ef ) {
                                Timber.w( "getOpenHoursJson empty" );
                            }
                        }

                        if ( officesList.size() > 0 ) {
                            latestCityID = officesList.get( 0 ).cityId;
                        }

                        filterData.nearest = true;
                        if ( officesFilterView != null ) {
                            runOnUiThread( () -> officesFilterView.setFilterState( 1, true ) );
                        }
                    }

                    OfficesActivity.this.offices = officesList.toArray( new Office[ 0 ] );

                    runOnUiThread( () -> {
                        if ( ! isInitUi ) {
                            initUi( stateGlobal );
                        }

                        onOfficesLoaded();

                        moveMapToLocation();
                    } );

                } catch ( IOException ex ) {
                    runOnUiThread( () -> {
                        showNoConnectionPopup();
                    } );
                    postDelayed(() -> {
                        finish();
                    }, 4000 );
                } catch (HttpException e) {
                    runOnUiThread(() -> {
                        showWarningPopup(getString(R.string.server_error_we_work));
                    });
                    postDelayed(() -> {
                        finish();
                    }, 4000);
                }
            }
        }.start();
    }

    /**
     * Back unwinds in layers. Before the layout exists it uses the default behaviour. An open
     * office card is closed and normal mode restored; otherwise an expanded sheet is collapsed;
     * otherwise the activity handles Back as usual.
     */
    @Override
    public void onBackPressed() {
        if ( bottomSheetLayout == null ) {
            super.onBackPressed();
            return;
        }

        if ( singleItemContainer.getVisibility() == View.VISIBLE ) {
            setSingleOffice( null );
            setTitleBarMode( TITLEBAR_MODE_NORMAL );
        } else if ( bottomSheetLayout.isExpanded() ) {
            bottomSheetLayout.setExpanded( false );
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Map views are created late in initUi, so each forward is guarded. onStart and onResume call
     * super first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if ( gMapView != null ) gMapView.onStart();
        if ( hMapView != null ) hMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( gMapView != null ) gMapView.onResume();
        if ( hMapView != null ) hMapView.onResume();
    }

    /**
     * onPause, onStop and onDestroy forward to the map view before calling super, the reverse
     * order of the start-side methods.
     */
    @Override
    protected void onPause() {
        if ( gMapView != null ) gMapView.onPause();
        if ( hMapView != null ) hMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if ( gMapView != null ) gMapView.onStop();
        if ( hMapView != null ) hMapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if ( gMapView != null ) gMapView.onDestroy();
        if ( hMapView != null ) hMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Opens this screen from any Context with a plain explicit intent.
     */
    public static void start( Context context ) {
        Intent starter = new Intent( context, OfficesActivity.class );
        context.startActivity( starter );
    }

    /**
     * Returns `offices` unchanged when filterData is null. Otherwise it keeps each office that
     * passes every enabled flag, where each flag test requires the office's string field to equal
     * "1". The hours filters apply only when the hours map exists. An office whose post code was
     * already kept is skipped, so the first office for each post code wins and a later duplicate
     * is dropped.
     */
    private Office[] filterOffices() {
        if ( filterData == null ) {
            return offices;
        }

        List< Office > list = new ArrayList<>();
        ArrayList< String > ind = new ArrayList< String >();
        for ( Office office : offices ) {
            //Тип отделения
            if ( filterData.postExpress || filterData.postOnline ) { /* украпочта, онлайн */
                if ( "1".equals( office.isAutomated ) == false ) {
                    continue;
                }
            }

            if ( filterData.postDHL ) { /* DHL */
                if ( "1".equals( office.isDHL ) == false ) {
                    continue;
                }
            }

            if ( filterData.financeCard ) { /* безнал */
                if ( "1".equals( office.isTerminal ) == false ) {
                    continue;
                }
            }

            if ( filterData.financeCash ) { /* налл */
                if ( "1".equals( office.isCash ) == false ) {
                    continue;
                }
            }

            if ( filterData.workSend ) { /* отправка посылок  */
                if ( "1".equals( office.isFlagman ) == false ) {
                    continue;
                }
            }

            // Without hours data these three filters are skipped rather than excluding every
            // office.
            if ( officesTodayWorking != null ) {
                if ( filterData.workOpens ) { /* открыто */
                    // An office with open-now status 0 or -1 is excluded, so with hours known only
                    // one that reports 1 passes.
                    if ( Office.isOpenNow( officesTodayWorking.get( office.postCode ) ) == 0 ||
                            Office.isOpenNow( officesTodayWorking.get( office.postCode ) ) == -1 ) {
                        continue;
                    }
                }
                if ( filterData.workAfter_19 ) { /* работает после 19  */
                    if ( Office.isOpenAfter19( officesTodayWorking.get( office.postCode ) ) == false ) {
                        continue;
                    }
                }
                if ( filterData.work7days ) { /* 7 дней в неделю  */
                    if ( Office.isOpen7days( officesTodayWorking.get( office.postCode ) ) == false ) {
                        continue;
                    }
                }
            }

            if ( ! ind.contains( office.postCode ) ) {
                ind.add( office.postCode );
                list.add( office );
            }
        }

        return list.toArray( new Office[ 0 ] );
    }

    /**
     * Handles filter taps from both filter views. Types 2 to 5 only set a flag and redraw without
     * a network call. Type 32 opens the full filter screen pre-filled with the current data. Both
     * counters are refreshed after every type.
     */
    @Override
    public void onFilterSelect( int type, boolean value ) {

        switch ( type ) {
            // Turning nearest on runs the permission flow again with no saved state, since the
            // layout already exists. Turning it off reloads the last city, or else the last index.
            // With neither, chip 1 is checked again because there is no other source to show.
            case 1:
                if ( value ) {
                    loadNearest( null );
                } else {
                    if ( latestCityID != null ) {
                        getOfficesByCityID();
                    } else if ( latestIndex != null ) {
                        getOfficesByIndex();
                    } else {
                        if ( officesFilterView != null ) {
                            officesFilterView.setFilterState( 1, true );
                        }
                    }
                }
                break;

            case 2:
                filterData.workOpens = value;

                onOfficesLoaded();
                break;

            case 3:
                filterData.postExpress = value;

                onOfficesLoaded();
                break;

            case 4:
                filterData.postAbroad = value;

                onOfficesLoaded();
                break;

            case 5:
                filterData.financeCard = value;

                onOfficesLoaded();
                break;

            case 32:
                if ( filterData != null ) {
                    filtersScreen.updateData( filterData );
                }

                hideKeyboard();
                setTitleBarMode( TITLEBAR_MODE_NORMAL );
                //показываем фильтры
                filtersScreen.setVisibility( View.VISIBLE );
                break;

            default:
                break;
        }

        if ( officesFilterView != null ) {
            officesFilterView.setSelectedFilterCount( filterData.getCountSelected() );
        }
        fabFilterView.setSelectedFilterCount( filterData.getCountSelected() );
    }

    /**
     * Google bounds of `offices`. It is null when there are no offices, or when a single office
     * lacks a location. One located office gives a zero-size box on that point; several give the
     * box around every office that has a location.
     */
    public LatLngBounds calcBounds() {
        if ( offices == null ) { return null; }

        if ( offices.length == 1 && offices[ 0 ].location != null ) {
            LatLng point = new LatLng( offices[ 0 ].location.getLatitude(), offices[ 0 ].location.getLongitude() );
            return new LatLngBounds( point, point );
        } else if ( offices.length > 1 ) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for ( Office office : offices ) {
                if ( office.location != null ) {
                    builder.include( new LatLng( office.location.getLatitude(), office.location.getLongitude() ) );
                }
            }

            return builder.build();
        }

        return null;
    }

    /**
     * Huawei counterpart of calcBounds, with the same cases.
     */
    public com.huawei.hms.maps.model.LatLngBounds calcBoundsHms() {
        if ( offices == null ) { return null; }

        if ( offices.length == 1 && offices[ 0 ].location != null ) {
            com.huawei.hms.maps.model.LatLng point = new com.huawei.hms.maps.model.LatLng( offices[ 0 ].location.getLatitude(), offices[ 0 ].location.getLongitude() );
            return new com.huawei.hms.maps.model.LatLngBounds( point, point );
        } else if ( offices.length > 1 ) {
            com.huawei.hms.maps.model.LatLngBounds.Builder builder = new com.huawei.hms.maps.model.LatLngBounds.Builder();

            for ( Office office : offices ) {
                if ( office.location != null ) {
                    builder.include( new com.huawei.hms.maps.model.LatLng( office.location.getLatitude(), office.location.getLongitude() ) );
                }
            }

            return builder.build();
        }

        return null;
    }

    /**
     * Worker thread. It replaces both `offices` and the hours map with the data for latestCityID,
     * then redraws on the UI thread. NumberFormatException is rethrown as CriticalError on this
     * thread; IO and HTTP errors go to handleExErrors.
     */
    private void getOfficesByCityID() {
        new Thread() {
            @Override
            public void run() {
                try {
                    offices = Office.getOfficesByCityId( OfficesActivity.this, latestCityID );

                    officesTodayWorking = Office.getWorkingHoursByCityId( OfficesActivity.this, latestCityID );

                    runOnUiThread( () -> {
                        onOfficesLoaded();
                    } );
                } catch ( NumberFormatException ex ) {
                    throw new CriticalError( "location.latitude == null" );
                } catch ( IOException | HttpException ex ) {
                    handleExErrors( ex );
                }
            }

        }.start();
    }

    /**
     * Worker thread. It replaces `offices` with the offices for latestIndex but leaves the hours
     * map from the previous load, then clears suggestions and redraws on the UI thread.
     */
    private void getOfficesByIndex() {
        new Thread() {
            @Override
            public void run() {
                try {
                    offices = Office.getOfficesByIndex( OfficesActivity.this, latestIndex );

                    runOnUiThread( () -> {
                        setSuggestions( null );

                        onOfficesLoaded();
                    } );
                } catch ( NumberFormatException ex ) {
                    throw new CriticalError( "location.latitude == null" );
                } catch ( IOException | HttpException ex ) {
                    handleExErrors( ex );
                }
            }

        }.start();
    }
}
