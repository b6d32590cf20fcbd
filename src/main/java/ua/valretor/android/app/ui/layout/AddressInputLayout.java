/*
 * Builds an address form from a postcode field, four linked selectors for region, district, city
 * and street, and text fields for house, apartment, entrance and floor, and turns their contents
 * into an Address. Subclasses choose the title and which optional fields appear, and each of the
 * four constructors inflates the matching layout and installs the same listeners. A user change at
 * one level fills the levels above it from the chosen object and clears the levels below it, and
 * the shared preventResetFields flag stops those programmatic changes from starting further
 * cascades. Postcode, address and city lookups run on background threads and post their results
 * back through runOnUiThread. Field errors are folded into one error state that registered
 * listeners receive, and the form can be saved to and restored from a Bundle.
 */
package ua.valretor.android.app.ui.layout;

import android.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import throwables.Ambiguous;
import throwables.HttpException;
import throwables.InvalidValue;
import throwables.NotFound;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.model.Street;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.CitySelector;
import ua.valretor.android.app.ui.view.DistrictSelector;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.RegionSelector;
import ua.valretor.android.app.ui.view.StreetSelector;

import util.Getter;

/**
 * Abstract because the title and the optional fields come from the subclass hooks. saveState and
 * restoreFromState serve Retainable. isInternational() is not defined in this class, and its
 * result is handed to every selector during construction.
 */
public abstract class AddressInputLayout extends FrameLayout implements Retainable, International {
    /**
     * Always found and wired, even when toShowPostCodeField() hides it, because the listeners,
     * setValue and restoreFromState write to it in every case.
     */
    private final EditText postCodeField;
    private final RegionSelector  regionSelector;
    private final DistrictSelector districtSelector;
    private final CitySelector    citySelector;
    private final StreetSelector  streetSelector;
    private final EditText houseField;
    /**
     * Null unless toShowAptField() returned true when the constructor ran, so every later use has
     * to sit behind the same check.
     */
    private final EditText aptField;
    /**
     * Confirmed postcode, kept apart from the text in postCodeField. It takes the text when that
     * text is written under preventResetFields or confirmed by a lookup, and it goes back to null
     * on any user edit. getValue() and saveState() read this value, not the field text.
     */
    private       String   postCode;
    /**
     * Null, like stageField, unless toShowEntranceDoorAndFloorFields() was true at construction.
     */
    private final EditText entranceDoorField;
    private final EditText stageField;

    /**
     * Cached result of the last updateErrorState() run. Reading it does not recompute anything.
     */
    private boolean                        errorState              = false;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the order in which
     * listeners are called is unspecified.
     */
    private Set<ValueChangedListener<Boolean>> errorStateChangedListeners = new HashSet<>();

    /**
     * Last non-null street taken from streetSelector's listener. updatePostCode() uses it only
     * while it still equals the selector's current value, so clearing or changing the selector
     * stops the lookup without this field being reset.
     */
    private Street street;

    /**
     * Re-entrancy guard shared by all value listeners. Code that changes several fields sets it to
     * true first, so the listeners of the fields it touches skip their cascades, or in the
     * postcode's case only record the new text as confirmed. The code then sets it back to false.
     */
    private boolean preventResetFields = false;

    /**
     * One-argument form. Inflates one of three layouts chosen by the subclass hooks, finds each
     * field, installs its listeners and finally attaches the inflated view. The other three
     * constructors repeat these steps after their own super call.
     */
    public AddressInputLayout (Context context) {
        super(context);
        // The context is cast to Activity for its LayoutInflater and for runOnUiThread in the
        // lookups, so this view must be created with an Activity as its context.
        final Activity activity = (Activity) getContext();

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View addressInputLayoutView;
        // Apartment without entrance and floor selects the apartment layout, and apartment with
        // them selects the entrance-and-stage layout. Every case without an apartment, including
        // entrance and floor requested alone, falls to the layout without an apartment.
        if (toShowAptField() && !toShowEntranceDoorAndFloorFields()) {
            // Inflated with this as the parent for layout parameters but not attached. addView at
            // the end attaches it once every field has been wired.
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_apt, this, false);
        } else if (toShowAptField() && toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_entrance_door_and_stage, this, false);
        } else {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_without_apt, this, false);
        }

        final TextView titleTextView = addressInputLayoutView.findViewById(R.id.title_textview);
        titleTextView.setText(getTitleText());

        // The field is hidden with GONE rather than left out, so it still exists for the listener
        // below and for the methods that write its text.
        postCodeField = addressInputLayoutView.findViewById(R.id.postcode_field);
        if (toShowPostCodeField()) {
            postCodeField.setVisibility(VISIBLE);
        } else {
            postCodeField.setVisibility(GONE);
        }
        // Any change clears the field's own error and refreshes the aggregate. Under the flag, the
        // new text is taken as the confirmed postcode. Otherwise it is user input, so the
        // confirmation is dropped, and once exactly five characters are present a background
        // lookup tries to derive the higher levels from the code.
        postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (final String value) {
                postCodeField.setErrorState(false);
                updateErrorState();
                if (preventResetFields) {
                    postCode = value;
                } else {
                    preventResetFields = true;
                    // Dropping the confirmation makes getValue() reject the form until a lookup or
                    // a programmatic write confirms a postcode again. For example, editing a
                    // five-character code down to four characters leaves postCode null.
                    postCode = null;

                    // A lookup starts only at exactly five characters. Four or six characters
                    // leave postCode null and start nothing.
                    if (value.length() == 5) {
                        // Each qualifying edit starts its own thread, so several lookups can be in
                        // flight at once. The text comparisons below let a result apply only while
                        // the field still shows the code it was looked up for.
                        new Thread() {
                            @Override
                            public void run () {
                                try {
                                    // Blocking lookup run off the UI thread. Its IOException,
                                    // JSONException and HttpException are handled at the end of
                                    // run().
                                    final Address[] addresses = PostCode.findAddressesByPostCode(activity, value);

                                    // старый (устаревший) запрос
                                    if (!postCodeField.getValue().equals(value)) {
                                        return;
                                    } else if (addresses.length == 0) {
                                        return;
                                    }

                                    // This point is reached only when the field held the text the
                                    // lookup ran for and at least one address came back. The
                                    // postcode is confirmed on the UI thread below, after the text
                                    // is checked again. Until then getValue() rejects the input.

                                    Region   region   = addresses[0].street.city.district.region;
                                    District district = addresses[0].street.city.district;
                                    City     city     = addresses[0].street.city;
                                    Street   street   = addresses[0].street;

                                    // Keeps a level only if every returned address agrees on it.
                                    // The code starts from the first address's chain, and a level
                                    // becomes null as soon as any later address differs there,
                                    // after which it stays null. For example, two addresses on
                                    // different streets of one city keep city, district and region
                                    // and set street to null. Each level is checked on its own, so
                                    // a lower level can stay set while a higher one is cleared.
                                    for (int i = 1; i < addresses.length; i++) {
                                        final Address address = addresses[i];
                                        if (street != null && !address.street.equals(street)) {
                                            street = null;
                                        }

                                        if (city != null && !address.street.city.equals(city)) {
                                            city = null;
                                        }

                                        if (district != null && !address.street.city.district.equals(district)) {
                                            district = null;
                                        }

                                        if (region != null && !address.street.city.district.region.equals(region)) {
                                            region = null;
                                        }
                                    }

                                    // Copied into final locals so the UI-thread lambda can capture
                                    // them.
                                    final Region   finalRegion   = region;
                                    final District finalDistrict = district;
                                    final City     finalCity     = city;
                                    final Street   finalStreet   = street;
                                    // The text is compared again on the UI thread, because it may
                                    // have changed while this runnable waited in the queue. Only a
                                    // match confirms the postcode.
                                    activity.runOnUiThread(() -> {
                                        if (!postCodeField.getValue().equals(value)) {
                                            return;
                                        }
                                        postCode = value;
                                        // Raised for the selector updates so their listeners do
                                        // not clear the postcode text or the levels just filled. A
                                        // null level here simply empties that selector, and no
                                        // cascade follows.
                                        preventResetFields = true;
                                        regionSelector.setValue(finalRegion);
                                        districtSelector.setValue(finalDistrict);
                                        citySelector.setValue(finalCity);
                                        streetSelector.setValue(finalStreet);
                                        preventResetFields = false;
                                    });
                                } catch (IOException | JSONException | HttpException e) {
                                    // Logs the failure and marks the postcode field as erroneous
                                    // on the UI thread. postCode stays null, so getValue() will
                                    // reject the form.
                                    Timber.e(e);
                                    activity.runOnUiThread(() -> {
                                        postCodeField.setErrorState(true);
                                        updateErrorState();
                                    });
                                }
                            }
                        }.start();
                    }

                    // Only this synchronous part runs under the flag. The lookup sets the flag
                    // again on its own when its result reaches the UI thread.
                    preventResetFields = false;
                }
            }
        });

        // Each selector is given the isInternational() setting as it is found.
        regionSelector = addressInputLayoutView.findViewById(R.id.region_selector);
        regionSelector.setInternational(isInternational());
        // On a user change, a region whose id equals "10" starts getKievCity with the region's
        // nameUa and clears nothing. Any other region clears the postcode text, district, city,
        // street, house and apartment. The clears run under the flag, so they do not cascade
        // further.
        regionSelector.addValueChangedListener(new ValueChangedListener<Region>() {
            @Override
            public void onValueChanged (final Region region) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    if ("10".equals(region.id)) {
                        //для Киева подставляем город
                        final String title = region.nameUa;
                        // The city is filled in later from a background thread, after this
                        // listener has already lowered the flag.
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        districtSelector.setValue(null);
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        // House text is reset only when it holds something, so an empty field is
                        // not written again.
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        // A selector's error change only refreshes the aggregate state.
        regionSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        districtSelector = addressInputLayoutView.findViewById(R.id.district_selector);
        districtSelector.setInternational(isInternational());
        // Builds a fresh Bundle on each call, so the selector gets the region chosen at that
        // moment. The region is read with getValue(false), not with the no-argument form that
        // getValue() of this class uses.
        districtSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                return bundle;
            }
        });
        // A user change to a district whose id equals "581" starts getKievCity with the district's
        // nameUa. Otherwise the postcode text is cleared, a non-null district pulls its own region
        // into regionSelector, and city, street, house and apartment are cleared. A null district
        // leaves the region as it was.
        districtSelector.addValueChangedListener(new ValueChangedListener<District>() {
            @Override
            public void onValueChanged (final District district) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    if (district != null && "581".equals(district.id)) {
                        //для Киева подставляем город
                        final String title = district.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        if (district != null) {
                            // The upward sync runs under the flag, so the region listener does not
                            // turn around and clear the district that was just chosen.
                            regionSelector.setValue(district.region);
                        }
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        districtSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        citySelector = addressInputLayoutView.findViewById(R.id.city_selector);
        citySelector.setInternational(isInternational());
        // Gives the city selector both upper levels, under the keys region and district.
        citySelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                return bundle;
            }

        });
        // On a user change, region and district are set from the chosen city's chain, and then the
        // postcode text, street, house and apartment are cleared. A null city clears those lower
        // fields and keeps region and district.
        citySelector.addValueChangedListener(new ValueChangedListener<City>() {
            @Override
            public void onValueChanged (final City city) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    postCodeField.setText("");
                    if (city != null) {
                        regionSelector.setValue(city.district.region);
                        districtSelector.setValue(city.district);
                    }
                    streetSelector.setValue(null);
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    preventResetFields = false;
                }
            }
        });
        citySelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector = addressInputLayoutView.findViewById(R.id.street_selector);
        streetSelector.setInternational(isInternational());
        // Gives the street selector the region, district and city chosen at the moment it asks.
        streetSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                bundle.putBundle("city", City.toBundle(citySelector.getValue(false)));
                return bundle;
            }
        });
        // Fills region, district and city from the street's chain and remembers the street for
        // updatePostCode(). It then clears house and apartment and asks for a postcode. A null
        // street leaves the remembered one in place, but it no longer matches the selector, so
        // updatePostCode() returns without a lookup.
        streetSelector.addValueChangedListener(new ValueChangedListener<Street>() {
            @Override
            public void onValueChanged (final Street street) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    if (street != null) {
                        regionSelector.setValue(street.city.district.region);
                        districtSelector.setValue(street.city.district);
                        citySelector.setValue(street.city);

                        // The qualified this is needed because the parameter shadows the field.
                        AddressInputLayout.this.street = street;
                    }
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    // Runs while the flag is still raised. Any postcode found is written later on
                    // the UI thread under the flag that updatePostCode() raises itself, and by
                    // then the house read for the lookup is the text just cleared above.
                    updatePostCode();

                    preventResetFields = false;
                }
            }
        });
        streetSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        // The street selector receives the initial focus.
        streetSelector.requestFocus();

        houseField = addressInputLayoutView.findViewById(R.id.house_field);
        // A user edit to the house clears its error and looks up a postcode for the remembered
        // street and the new house. Programmatic writes under the flag are ignored entirely,
        // including the error reset.
        houseField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (String text) {
                if (!preventResetFields) {
                    houseField.setErrorState(false);
                    updateErrorState();

                    preventResetFields = true;
                    updatePostCode();
                    preventResetFields = false;
                }
            }
        });

        // Apartment edits only clear the apartment's error. They run even under the flag and
        // change no other field.
        if (toShowAptField()) {
            aptField = addressInputLayoutView.findViewById(R.id.apt_field);
            aptField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    aptField.setErrorState(false);
                    updateErrorState();
                }
            });
        } else {
            aptField = null;
        }

        // The entrance and floor fields exist only when the subclass asks for them. Their
        // listeners keep the text starting with a digit.
        if (toShowEntranceDoorAndFloorFields()) {
            entranceDoorField = addressInputLayoutView.findViewById(R.id.front_door_field);
            entranceDoorField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    // Strips leading non-digits only. For example, "ab3" becomes "3" and "-"
                    // becomes "", while "3a" stays as typed.
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    // The text is written back only when stripping changed it. If setText reports
                    // back to this listener, the second call finds nothing to strip and stops.
                    if (!text.equals(entranceDoorField.getValue())) {
                        entranceDoorField.setText(text);
                    }
                }
            });
            stageField = addressInputLayoutView.findViewById(R.id.stage_field);
            stageField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(stageField.getValue())) {
                        stageField.setText(text);
                    }
                }
            });
        } else {
            entranceDoorField = null;
            stageField = null;
        }

        // Attached last, once every field has been found and wired.
        this.addView(addressInputLayoutView);
    }

    /**
     * Form used with XML attributes, which are passed on to FrameLayout. After super it repeats
     * the one-argument setup step for step, so a change to the wiring belongs in all four
     * constructors.
     */
    public AddressInputLayout (Context context, AttributeSet attrs) {
        super(context, attrs);

        // The Activity cast applies here too, so the view must be inflated within an Activity.
        final Activity activity = (Activity) getContext();

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View addressInputLayoutView;
        if (toShowAptField() && !toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_apt, this, false);
        } else if (toShowAptField() && toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_entrance_door_and_stage, this, false);
        } else {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_without_apt, this, false);
        }

        final TextView titleTextView = addressInputLayoutView.findViewById(R.id.title_textview);
        titleTextView.setText(getTitleText());

        postCodeField = addressInputLayoutView.findViewById(R.id.postcode_field);
        if (toShowPostCodeField()) {
            postCodeField.setVisibility(VISIBLE);
        } else {
            postCodeField.setVisibility(GONE);
        }
        postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (final String value) {
                postCodeField.setErrorState(false);
                updateErrorState();
                if (preventResetFields) {
                    postCode = value;
                } else {
                    preventResetFields = true;
                    postCode = null;
                    // Exactly five characters start a lookup. Any other length leaves the postcode
                    // unconfirmed and starts nothing.
                    if (value.length() == 5) {
                        new Thread() {
                            @Override
                            public void run () {
                                try {
                                    final Address[] addresses = PostCode.findAddressesByPostCode(activity, value);

                                    // старый (устаревший) запрос
                                    if (!postCodeField.getValue().equals(value)) {
                                        // The code stops when the text changed while the lookup
                                        // ran, or when no address came back. In both cases
                                        // postCode stays null.
                                        return;
                                    } else if (addresses.length == 0) {
                                        return;
                                    }

                                    Region   region   = addresses[0].street.city.district.region;
                                    District district = addresses[0].street.city.district;
                                    City     city     = addresses[0].street.city;
                                    Street   street   = addresses[0].street;

                                    // A level survives only if every returned address agrees on it
                                    // under equals. One disagreement nulls that level for good.
                                    for (int i = 1; i < addresses.length; i++) {
                                        final Address address = addresses[i];
                                        if (street != null && !address.street.equals(street)) {
                                            street = null;
                                        }

                                        if (city != null && !address.street.city.equals(city)) {
                                            city = null;
                                        }

                                        if (district != null && !address.street.city.district.equals(district)) {
                                            district = null;
                                        }

                                        if (region != null && !address.street.city.district.region.equals(region)) {
                                            region = null;
                                        }
                                    }

                                    final Region   finalRegion   = region;
                                    final District finalDistrict = district;
                                    final City     finalCity     = city;
                                    final Street   finalStreet   = street;
                                    activity.runOnUiThread(() -> {
                                        if (!postCodeField.getValue().equals(value)) {
                                            return;
                                        }
                                        // The postcode is confirmed only now, after the text has
                                        // been seen to match on the UI thread.
                                        postCode = value;
                                        preventResetFields = true;
                                        regionSelector.setValue(finalRegion);
                                        districtSelector.setValue(finalDistrict);
                                        citySelector.setValue(finalCity);
                                        streetSelector.setValue(finalStreet);
                                        preventResetFields = false;
                                    });
                                } catch (IOException | JSONException | HttpException e) {
                                    Timber.e(e);
                                    activity.runOnUiThread(() -> {
                                        postCodeField.setErrorState(true);
                                        updateErrorState();
                                    });
                                }
                            }
                        }.start();
                    }

                    preventResetFields = false;
                }
            }
        });

        regionSelector = addressInputLayoutView.findViewById(R.id.region_selector);
        regionSelector.setInternational(isInternational());
        regionSelector.addValueChangedListener(new ValueChangedListener<Region>() {
            @Override
            public void onValueChanged (final Region region) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // The comparison is written as "10".equals(...), so a null id takes the
                    // clearing branch.
                    if ("10".equals(region.id)) {
                        //для Киева подставляем город
                        final String title = region.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        districtSelector.setValue(null);
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        regionSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        districtSelector = addressInputLayoutView.findViewById(R.id.district_selector);
        districtSelector.setInternational(isInternational());
        districtSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                return bundle;
            }
        });
        districtSelector.addValueChangedListener(new ValueChangedListener<District>() {
            @Override
            public void onValueChanged (final District district) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // A null district, or one whose id is not "581", takes the clearing branch.
                    if (district != null && "581".equals(district.id)) {
                        //для Киева подставляем город
                        final String title = district.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        if (district != null) {
                            regionSelector.setValue(district.region);
                        }
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        districtSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        citySelector = addressInputLayoutView.findViewById(R.id.city_selector);
        citySelector.setInternational(isInternational());
        citySelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                return bundle;
            }
        });
        citySelector.addValueChangedListener(new ValueChangedListener<City>() {
            @Override
            public void onValueChanged (final City city) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    postCodeField.setText("");
                    // When the city is cleared to null, region and district keep their values
                    // while street, house and apartment are emptied.
                    if (city != null) {
                        regionSelector.setValue(city.district.region);
                        districtSelector.setValue(city.district);
                    }
                    streetSelector.setValue(null);
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    preventResetFields = false;
                }
            }
        });
        citySelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector = addressInputLayoutView.findViewById(R.id.street_selector);
        streetSelector.setInternational(isInternational());
        streetSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                bundle.putBundle("city", City.toBundle(citySelector.getValue(false)));
                return bundle;
            }
        });
        streetSelector.addValueChangedListener(new ValueChangedListener<Street>() {
            @Override
            public void onValueChanged (final Street street) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // A null street leaves the remembered street untouched, and the house and
                    // apartment are still cleared.
                    if (street != null) {
                        regionSelector.setValue(street.city.district.region);
                        districtSelector.setValue(street.city.district);
                        citySelector.setValue(street.city);

                        AddressInputLayout.this.street = street;
                    }
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    updatePostCode();

                    preventResetFields = false;
                }
            }
        });
        streetSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector.requestFocus();

        houseField = addressInputLayoutView.findViewById(R.id.house_field);
        houseField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (String text) {
                if (!preventResetFields) {
                    houseField.setErrorState(false);
                    updateErrorState();

                    preventResetFields = true;
                    // updatePostCode() returns at once unless the remembered street is still the
                    // selected one and the postcode field is shown.
                    updatePostCode();
                    preventResetFields = false;
                }
            }
        });
        if (toShowAptField()) {
            aptField = addressInputLayoutView.findViewById(R.id.apt_field);
            aptField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    aptField.setErrorState(false);
                    updateErrorState();
                }
            });
        } else {
            aptField = null;
        }

        if (toShowEntranceDoorAndFloorFields()) {
            entranceDoorField = addressInputLayoutView.findViewById(R.id.front_door_field);
            entranceDoorField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    // Same leading-character stripping as the entrance field. For example, " 2"
                    // becomes "2".
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(entranceDoorField.getValue())) {
                        entranceDoorField.setText(text);
                    }
                }
            });

            stageField = addressInputLayoutView.findViewById(R.id.stage_field);
            stageField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(stageField.getValue())) {
                        stageField.setText(text);
                    }
                }
            });
        } else {
            entranceDoorField = null;
            stageField = null;
        }

        // The inflated view is added only after every listener is in place.
        this.addView(addressInputLayoutView);
    }

    /**
     * Form that also passes a default style attribute to FrameLayout. Its body is the same setup
     * as the other constructors.
     */
    public AddressInputLayout (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Activity activity = (Activity) getContext();

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View addressInputLayoutView;
        if (toShowAptField() && !toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_apt, this, false);
        } else if (toShowAptField() && toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_entrance_door_and_stage, this, false);
        } else {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_without_apt, this, false);
        }

        final TextView titleTextView = addressInputLayoutView.findViewById(R.id.title_textview);
        titleTextView.setText(getTitleText());

        postCodeField = addressInputLayoutView.findViewById(R.id.postcode_field);
        if (toShowPostCodeField()) {
            postCodeField.setVisibility(VISIBLE);
        } else {
            postCodeField.setVisibility(GONE);
        }
        postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (final String value) {
                postCodeField.setErrorState(false);
                updateErrorState();
                if (preventResetFields) {
                    postCode = value;
                } else {
                    preventResetFields = true;
                    postCode = null;
                    // Same five-character trigger as in the other constructors. Edits of any other
                    // length only drop the confirmation.
                    if (value.length() == 5) {
                        new Thread() {
                            @Override
                            public void run () {
                                try {
                                    final Address[] addresses = PostCode.findAddressesByPostCode(activity, value);

                                    // старый (устаревший) запрос
                                    if (!postCodeField.getValue().equals(value)) {
                                        // A lookup whose text no longer matches is dropped here,
                                        // before any merging.
                                        return;
                                    } else if (addresses.length == 0) {
                                        return;
                                    }

                                    Region   region   = addresses[0].street.city.district.region;
                                    District district = addresses[0].street.city.district;
                                    City     city     = addresses[0].street.city;
                                    Street   street   = addresses[0].street;

                                    // For example, three addresses in one district spread over two
                                    // cities keep district and region and set city to null.
                                    for (int i = 1; i < addresses.length; i++) {
                                        final Address address = addresses[i];
                                        if (street != null && !address.street.equals(street)) {
                                            street = null;
                                        }

                                        if (city != null && !address.street.city.equals(city)) {
                                            city = null;
                                        }

                                        if (district != null && !address.street.city.district.equals(district)) {
                                            district = null;
                                        }

                                        if (region != null && !address.street.city.district.region.equals(region)) {
                                            region = null;
                                        }
                                    }

                                    final Region   finalRegion   = region;
                                    final District finalDistrict = district;
                                    final City     finalCity     = city;
                                    final Street   finalStreet   = street;
                                    activity.runOnUiThread(() -> {
                                        if (!postCodeField.getValue().equals(value)) {
                                            return;
                                        }
                                        postCode = value;
                                        // Raised before the four selector writes and lowered after
                                        // them, so none of their listeners clears fields in
                                        // between.
                                        preventResetFields = true;
                                        regionSelector.setValue(finalRegion);
                                        districtSelector.setValue(finalDistrict);
                                        citySelector.setValue(finalCity);
                                        streetSelector.setValue(finalStreet);
                                        preventResetFields = false;
                                    });
                                } catch (IOException | JSONException | HttpException e) {
                                    Timber.e(e);
                                    activity.runOnUiThread(() -> {
                                        postCodeField.setErrorState(true);
                                        updateErrorState();
                                    });
                                }
                            }
                        }.start();
                    }

                    preventResetFields = false;
                }
            }
        });

        regionSelector = addressInputLayoutView.findViewById(R.id.region_selector);
        regionSelector.setInternational(isInternational());
        regionSelector.addValueChangedListener(new ValueChangedListener<Region>() {
            @Override
            public void onValueChanged (final Region region) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // On a user change, this either starts the city lookup by name or clears every
                    // level below the region along with the house and apartment.
                    if ("10".equals(region.id)) {
                        //для Киева подставляем город
                        final String title = region.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        districtSelector.setValue(null);
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        regionSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        districtSelector = addressInputLayoutView.findViewById(R.id.district_selector);
        districtSelector.setInternational(isInternational());
        districtSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                return bundle;
            }
        });
        districtSelector.addValueChangedListener(new ValueChangedListener<District>() {
            @Override
            public void onValueChanged (final District district) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // The district branch mirrors the region one. It also copies a non-null
                    // district's region upward before clearing the lower fields.
                    if (district != null && "581".equals(district.id)) {
                        //для Киева подставляем город
                        final String title = district.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        if (district != null) {
                            regionSelector.setValue(district.region);
                        }
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        districtSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        citySelector = addressInputLayoutView.findViewById(R.id.city_selector);
        citySelector.setInternational(isInternational());
        citySelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                return bundle;
            }
        });
        citySelector.addValueChangedListener(new ValueChangedListener<City>() {
            @Override
            public void onValueChanged (final City city) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    postCodeField.setText("");
                    // Fills both upper levels from the city before the lower fields are cleared.
                    if (city != null) {
                        regionSelector.setValue(city.district.region);
                        districtSelector.setValue(city.district);
                    }
                    streetSelector.setValue(null);
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    preventResetFields = false;
                }
            }
        });
        citySelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector = addressInputLayoutView.findViewById(R.id.street_selector);
        streetSelector.setInternational(isInternational());
        streetSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                bundle.putBundle("city", City.toBundle(citySelector.getValue(false)));
                return bundle;
            }
        });
        streetSelector.addValueChangedListener(new ValueChangedListener<Street>() {
            @Override
            public void onValueChanged (final Street street) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // Fills all three upper levels from the chosen street and remembers it for the
                    // postcode lookup.
                    if (street != null) {
                        regionSelector.setValue(street.city.district.region);
                        districtSelector.setValue(street.city.district);
                        citySelector.setValue(street.city);

                        AddressInputLayout.this.street = street;
                    }
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    updatePostCode();

                    preventResetFields = false;
                }
            }
        });
        streetSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector.requestFocus();

        houseField = addressInputLayoutView.findViewById(R.id.house_field);
        houseField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (String text) {
                if (!preventResetFields) {
                    houseField.setErrorState(false);
                    updateErrorState();

                    preventResetFields = true;
                    // The lookup only starts the thread, so the flag guards nothing asynchronous
                    // here.
                    updatePostCode();
                    preventResetFields = false;
                }
            }
        });
        if (toShowAptField()) {
            aptField = addressInputLayoutView.findViewById(R.id.apt_field);
            aptField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    aptField.setErrorState(false);
                    updateErrorState();
                }
            });
        } else {
            aptField = null;
        }

        if (toShowEntranceDoorAndFloorFields()) {
            entranceDoorField = addressInputLayoutView.findViewById(R.id.front_door_field);
            entranceDoorField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    // Removes characters from the front until a digit leads or the text is empty.
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(entranceDoorField.getValue())) {
                        entranceDoorField.setText(text);
                    }
                }
            });

            stageField = addressInputLayoutView.findViewById(R.id.stage_field);
            stageField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(stageField.getValue())) {
                        stageField.setText(text);
                    }
                }
            });
        } else {
            entranceDoorField = null;
            stageField = null;
        }

        // The composed view becomes the only child added by this constructor.
        this.addView(addressInputLayoutView);
    }

    /**
     * Form that also passes a default style resource to FrameLayout. The setup that follows
     * matches the other three constructors.
     */
    public AddressInputLayout (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final Activity activity = (Activity) getContext();

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View addressInputLayoutView;
        if (toShowAptField() && !toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_apt, this, false);
        } else if (toShowAptField() && toShowEntranceDoorAndFloorFields()) {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_with_entrance_door_and_stage, this, false);
        } else {
            addressInputLayoutView = layoutInflater.inflate(R.layout.layout_address_input_without_apt, this, false);
        }

        final TextView titleTextView = addressInputLayoutView.findViewById(R.id.title_textview);
        titleTextView.setText(getTitleText());

        postCodeField = addressInputLayoutView.findViewById(R.id.postcode_field);
        if (toShowPostCodeField()) {
            postCodeField.setVisibility(VISIBLE);
        } else {
            postCodeField.setVisibility(GONE);
        }
        postCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (final String value) {
                postCodeField.setErrorState(false);
                updateErrorState();
                if (preventResetFields) {
                    postCode = value;
                } else {
                    preventResetFields = true;
                    postCode = null;
                    // A five-character value starts the background reverse lookup. Each such edit
                    // starts another thread.
                    if (value.length() == 5) {
                        new Thread() {
                            @Override
                            public void run () {
                                try {
                                    final Address[] addresses = PostCode.findAddressesByPostCode(activity, value);

                                    // старый (устаревший) запрос
                                    if (!postCodeField.getValue().equals(value)) {
                                        // A stale lookup ends here. The result is discarded
                                        // because the field now shows different text.
                                        return;
                                    } else if (addresses.length == 0) {
                                        return;
                                    }

                                    Region   region   = addresses[0].street.city.district.region;
                                    District district = addresses[0].street.city.district;
                                    City     city     = addresses[0].street.city;
                                    Street   street   = addresses[0].street;

                                    // Null marks a level on which the returned addresses disagree.
                                    // That selector is then emptied rather than given a guess.
                                    for (int i = 1; i < addresses.length; i++) {
                                        final Address address = addresses[i];
                                        if (street != null && !address.street.equals(street)) {
                                            street = null;
                                        }

                                        if (city != null && !address.street.city.equals(city)) {
                                            city = null;
                                        }

                                        if (district != null && !address.street.city.district.equals(district)) {
                                            district = null;
                                        }

                                        if (region != null && !address.street.city.district.region.equals(region)) {
                                            region = null;
                                        }
                                    }

                                    final Region   finalRegion   = region;
                                    final District finalDistrict = district;
                                    final City     finalCity     = city;
                                    final Street   finalStreet   = street;
                                    activity.runOnUiThread(() -> {
                                        if (!postCodeField.getValue().equals(value)) {
                                            return;
                                        }
                                        postCode = value;
                                        // The selectors are written under the flag, so the
                                        // postcode text that was just confirmed is not cleared by
                                        // their listeners.
                                        preventResetFields = true;
                                        regionSelector.setValue(finalRegion);
                                        districtSelector.setValue(finalDistrict);
                                        citySelector.setValue(finalCity);
                                        streetSelector.setValue(finalStreet);
                                        preventResetFields = false;
                                    });
                                } catch (IOException | JSONException | HttpException e) {
                                    Timber.e(e);
                                    activity.runOnUiThread(() -> {
                                        postCodeField.setErrorState(true);
                                        updateErrorState();
                                    });
                                }
                            }
                        }.start();
                    }

                    preventResetFields = false;
                }
            }
        });

        regionSelector = addressInputLayoutView.findViewById(R.id.region_selector);
        regionSelector.setInternational(isInternational());
        regionSelector.addValueChangedListener(new ValueChangedListener<Region>() {
            @Override
            public void onValueChanged (final Region region) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // A region with id "10" delegates to getKievCity. Every other region resets
                    // everything below it.
                    if ("10".equals(region.id)) {
                        //для Киева подставляем город
                        final String title = region.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        districtSelector.setValue(null);
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        regionSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        districtSelector = addressInputLayoutView.findViewById(R.id.district_selector);
        districtSelector.setInternational(isInternational());
        districtSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                return bundle;
            }
        });
        districtSelector.addValueChangedListener(new ValueChangedListener<District>() {
            @Override
            public void onValueChanged (final District district) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // For a district with id "581", the city is looked up by the district's name.
                    // Otherwise the region is synced upward and the lower fields are cleared.
                    if (district != null && "581".equals(district.id)) {
                        //для Киева подставляем город
                        final String title = district.nameUa;
                        getKievCity(title);
                    } else {
                        postCodeField.setText("");
                        if (district != null) {
                            regionSelector.setValue(district.region);
                        }
                        citySelector.setValue(null);
                        streetSelector.setValue(null);
                        if (!houseField.getValue().isEmpty()) {
                            houseField.setText("");
                        }
                        if (toShowAptField()) {
                            aptField.setText("");
                        }
                    }
                    preventResetFields = false;
                }
            }
        });
        districtSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        citySelector = addressInputLayoutView.findViewById(R.id.city_selector);
        citySelector.setInternational(isInternational());
        citySelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                return bundle;
            }
        });
        citySelector.addValueChangedListener(new ValueChangedListener<City>() {
            @Override
            public void onValueChanged (final City city) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    postCodeField.setText("");
                    // A city change brings region and district along with it. Nothing is synced
                    // when the city is null.
                    if (city != null) {
                        regionSelector.setValue(city.district.region);
                        districtSelector.setValue(city.district);
                    }
                    streetSelector.setValue(null);
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    preventResetFields = false;
                }
            }
        });
        citySelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector = addressInputLayoutView.findViewById(R.id.street_selector);
        streetSelector.setInternational(isInternational());
        streetSelector.setArgsGetter(new Getter<Bundle>() {
            @Override
            public Bundle get () {
                final Bundle bundle = new Bundle();
                bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
                bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
                bundle.putBundle("city", City.toBundle(citySelector.getValue(false)));
                return bundle;
            }
        });
        streetSelector.addValueChangedListener(new ValueChangedListener<Street>() {
            @Override
            public void onValueChanged (final Street street) {
                if (!preventResetFields) {
                    preventResetFields = true;
                    // The chosen street's chain fills the three upper selectors. The street is
                    // also kept for updatePostCode().
                    if (street != null) {
                        regionSelector.setValue(street.city.district.region);
                        districtSelector.setValue(street.city.district);
                        citySelector.setValue(street.city);

                        AddressInputLayout.this.street = street;
                    }
                    if (!houseField.getValue().isEmpty()) {
                        houseField.setText("");
                    }
                    if (toShowAptField()) {
                        aptField.setText("");
                    }
                    updatePostCode();

                    preventResetFields = false;
                }
            }
        });
        streetSelector.addErrorStateChangedListener((error) -> {
            updateErrorState();
        });

        streetSelector.requestFocus();

        houseField = addressInputLayoutView.findViewById(R.id.house_field);
        houseField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged (String text) {
                if (!preventResetFields) {
                    houseField.setErrorState(false);
                    updateErrorState();

                    preventResetFields = true;
                    // The house listener's own flag prevents no listener calls here;
                    // updatePostCode() itself applies the flag when it writes the postcode.
                    updatePostCode();
                    preventResetFields = false;
                }
            }
        });
        if (toShowAptField()) {
            aptField = addressInputLayoutView.findViewById(R.id.apt_field);
            aptField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    aptField.setErrorState(false);
                    updateErrorState();
                }
            });
        } else {
            aptField = null;
        }

        if (toShowEntranceDoorAndFloorFields()) {
            entranceDoorField = addressInputLayoutView.findViewById(R.id.front_door_field);
            entranceDoorField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    // Leading non-digits are dropped as the user types. Characters after the first
                    // digit are kept.
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(entranceDoorField.getValue())) {
                        entranceDoorField.setText(text);
                    }
                }
            });

            stageField = addressInputLayoutView.findViewById(R.id.stage_field);
            stageField.addValueChangedListener(new ValueChangedListener<String>() {
                @Override
                public void onValueChanged (String text) {
                    while (!text.isEmpty() && !Character.isDigit(text.charAt(0))) {
                        text = text.substring(1);
                    }

                    if (!text.equals(stageField.getValue())) {
                        stageField.setText(text);
                    }
                }
            });
        } else {
            entranceDoorField = null;
            stageField = null;
        }

        // Adds the finished form as this FrameLayout's child.
        this.addView(addressInputLayoutView);
    }

    /**
     * The listener is called with the aggregate error state on every updateErrorState() run,
     * whether or not the value changed.
     */
    public void addErrorStateChangedListener (ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangedListeners.add(errorStateChangedListener);
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeErrorStateChangedListener (ValueChangedListener<Boolean> errorStateChangedListener) {
        errorStateChangedListeners.remove(errorStateChangedListener);
    }

    /**
     * Returns the value cached by the last updateErrorState() call rather than polling the fields.
     */
    public boolean getErrorState () {
        return errorState;
    }

    /**
     * Sets the aggregate to true when the postcode field, any selector, the house field or a shown
     * apartment field reports an error. The entrance and floor fields are not consulted. The
     * apartment is checked only when shown, because aptField is null otherwise. Every registered
     * listener is then called with the result.
     */
    private void updateErrorState () {
        if (postCodeField.getErrorState()) {
            errorState = true;
        } else if (regionSelector.getErrorState()) {
            errorState = true;
        } else if (districtSelector.getErrorState()) {
            errorState = true;
        } else if (citySelector.getErrorState()) {
            errorState = true;
        } else if (streetSelector.getErrorState()) {
            errorState = true;
        } else if (houseField.getErrorState()) {
            errorState = true;
        } else if (toShowAptField() && aptField.getErrorState()) {
            errorState = true;
        } else {
            errorState = false;
        }

        for (final ValueChangedListener<Boolean> errorStateChangedListener : errorStateChangedListeners) {
            errorStateChangedListener.onValueChanged(errorState);
        }
    }

    /**
     * Text for the title view. It is read once in each constructor.
     */
    protected abstract String getTitleText ();

    /**
     * Called during construction, before any subclass constructor body runs, so the answer cannot
     * depend on subclass fields set there. It is consulted again later and must give the same
     * answer, since aptField stays null when it was false at first.
     */
    protected abstract boolean toShowAptField ();

    /**
     * Decides the postcode field's visibility. It also decides whether getValue() demands a
     * confirmed postcode and whether updatePostCode() does anything.
     */
    protected abstract boolean toShowPostCodeField ();

    /**
     * Also read during construction, so it follows the same rule as toShowAptField(): a stable
     * answer that does not rest on subclass fields.
     */
    protected abstract boolean toShowEntranceDoorAndFloorFields ();

    /**
     * Writes raw text without the flag, so the postcode listener, when notified, treats it as user
     * input: postCode becomes null, and five characters start a lookup.
     */
    public void vsetPostCode (final String postCode) {
        postCodeField.setText(postCode);
    }

    /**
     * Passes a plain string to the selector's setText, unlike setValue elsewhere, which takes a
     * Region object.
     */
    public void vsetRegion (final String region) {
        regionSelector.setText(region);
    }

    /**
     * Passes plain text to the district selector without the flag.
     */
    public void vsetDistrict (final String district) {
        districtSelector.setText(district);
    }

    /**
     * Passes plain text to the street selector without the flag.
     */
    public void vsetStreet (final String street) {
        streetSelector.setText(street);
    }

    /**
     * Written without the flag, so the house listener can start a postcode lookup for the
     * remembered street.
     */
    public void vsetHouse (final String house) {
        houseField.setText(house);
    }

    /**
     * The apartment field must be shown, because aptField is null otherwise.
     */
    public void vsetAppartment (final String apartment) {
        aptField.setText(apartment);
    }

    /**
     * Checks every field and marks each invalid one before anything is thrown, so one call can
     * mark several fields. It then throws InvalidValue on the first failure, in the order
     * postcode, street, house, apartment. Otherwise it returns a new Address.
     */
    public Address getValue () throws InvalidValue {
        String apt = null;
        final String streetPostCode;
        if (toShowPostCodeField()) {
            // Uses the confirmed postcode, not the field text. A typed code that no lookup
            // confirmed is null here and fails below.
            streetPostCode = postCode;

            if (postCode == null) {
                postCodeField.setErrorState(true);
            }
        } else {
            streetPostCode = null;
        }

        // the selectors validate their own values here
        regionSelector.getValue();
        districtSelector.getValue();
        citySelector.getValue();
        // Only the street is kept, since the Address reaches city, district and region through the
        // street's chain.
        final Street street = streetSelector.getValue();

        String house = houseField.getValue();
        // Requires digits, then an optional word character, an optional slash, more digits and
        // another optional word character, and it may not end with a slash. "12", "12a", "12/3"
        // and "12a/3b" pass, while "a12", "12/" and "12-3" fail. An empty house fails because \d+
        // needs at least one digit.
        if (!house.matches("^\\d+\\w?/?\\d*\\w?(?<!/)$")) {
            houseField.setErrorState(true);
            house = null;
        }

        // An empty apartment is allowed. Otherwise the first character must be a digit and any
        // others must be letters or digits: "12", "12b" and "1a2" pass, while "b12", "12-b" and
        // "12 b" fail. Character.isLetter also accepts non-Latin letters.
        if (toShowAptField()) {
            apt = aptField.getValue();
            if (!apt.isEmpty()) {
                if (Character.isDigit(apt.charAt(0))) {
                    if (apt.length() > 1) {
                        for (int i = 1; i < apt.length(); i++) {
                            if (!Character.isLetter(apt.charAt(i)) && !Character.isDigit(apt.charAt(i))) {
                                aptField.setErrorState(true);
                                apt = null;
                                break;
                            }
                        }
                    }
                } else {
                    aptField.setErrorState(true);
                    apt = null;
                }
            }
        }

        // The errors were marked above, so these branches only decide which failure is reported.
        // All of them throw the same InvalidValue.
        if (toShowPostCodeField() && streetPostCode == null) {
            throw new InvalidValue();
        } else if (street == null) {
            throw new InvalidValue();
        } else if (house == null) {
            throw new InvalidValue();
        } else if (toShowAptField() && !aptField.getValue().isEmpty() && apt == null) {
            // apt is null both for an empty field and for a rejected one, so the raw text is read
            // again to tell them apart. An empty apartment passes.
            throw new InvalidValue();
        } else {
            // Entrance and floor are passed without validation. Their listeners have already
            // removed any leading non-digits.
            final String entranceDoor = toShowEntranceDoorAndFloorFields() ? entranceDoorField.getValue() : null;
            final String stage        = toShowEntranceDoorAndFloorFields() ? stageField.getValue() : null;
            return new Address(null, streetPostCode, street, house, apt, entranceDoor, stage);
        }
    }

    /**
     * Same as vsetPostCode: the text is written without the flag, so the listener handles it as
     * user input.
     */
    public void setPostCode (final String postCode) {
        this.postCodeField.setText(postCode);
    }

    /**
     * Sets the city without the flag, so the city listener, if notified, acts as on a user choice.
     * Region and district follow the city, and the postcode, street, house and apartment are
     * cleared.
     */
    public void setCity (final City city) {
        this.citySelector.setValue(city);
    }

    /**
     * Fills every field from the address, or clears them all for null, with the flag raised
     * throughout so no cascade runs. A non-null address needs a street whose city, district and
     * region are all reachable, because the chain is dereferenced directly. Entrance and floor are
     * left untouched.
     */
    public void setValue (final Address address) {
        preventResetFields = true;

        if (address == null) {
            postCodeField.setText("");
            regionSelector.setValue(null);
            districtSelector.setValue(null);
            citySelector.setValue(null);
            streetSelector.setValue(null);
            houseField.setText("");
            if (toShowAptField()) {
                aptField.setText("");
            }
        } else {
            // Written under the flag, so the postcode listener stores this text as the confirmed
            // postcode.
            postCodeField.setText(address.postCode);
            regionSelector.setValue(address.street.city.district.region);
            districtSelector.setValue(address.street.city.district);
            citySelector.setValue(address.street.city);
            streetSelector.setValue(address.street);
            houseField.setText(address.house);
            if (toShowAptField()) {
                aptField.setText(address.apt);
            }
        }

        preventResetFields = false;
    }

    /**
     * Looks up a city by name on a background thread, passing null for the two middle arguments,
     * and then sets it in citySelector on the UI thread. That write happens after the caller has
     * lowered the flag, so the city listener, if notified, fills region and district from the city
     * and clears the lower fields. NotFound leaves the city unchanged, and other lookup failures
     * go to handleExErrors. The context must be a PopupActivity.
     */
    private void getKievCity (final String title) {
        final PopupActivity context   = (PopupActivity) getContext();
        final Thread        threadObj = new Thread(() -> {
            try {
                final City city = City.getCityByName(context, null, null, title);
                context.runOnUiThread(() -> {
                    citySelector.setValue(city);
                });
            } catch (final NotFound ignored) {
            } catch (final JSONException | HttpException | IOException e) {
                context.handleExErrors(e);
            }
        });
        threadObj.start();
    }

    /**
     * Fills the postcode from the remembered street and the current house. It does nothing when
     * the postcode field is hidden or the selected street is not the remembered one.
     */
    private void updatePostCode () {
        // The cast runs before the early returns, so even a call that ends up doing nothing needs
        // a PopupActivity context.
        final PopupActivity context = (PopupActivity) getContext();

        if (!toShowPostCodeField()) {
            return;
        }

        final Street street = this.street;
        if (street == null || !street.equals(streetSelector.getValue(false))) {
            return;
        }

        // The house is read here on the calling thread and captured, so the lookup uses the text
        // as it stood at the time of the call.
        final String house = houseField.getValue();

        new Thread(() -> {
            try {
                // NotFound and Ambiguous are ignored when no single postcode fits. For example, a
                // house matching two postcodes leaves the field as it was.
                final String postCode = PostCode.findUniquePostCodeByAddress(context, street, house);
                context.runOnUiThread(() -> {
                    // Written under the flag, so the postcode listener records the text as the
                    // confirmed postcode instead of clearing it and starting a reverse lookup.
                    preventResetFields = true;
                    postCodeField.setText(postCode);
                    preventResetFields = false;
                });
            } catch (NotFound | Ambiguous ignored) {
            } catch (JSONException | HttpException | IOException e) {
                context.handleExErrors(e);
            }
        }).start();
    }

    /**
     * Saves the confirmed postcode rather than the field text, so an unconfirmed typed code is
     * saved as null. It also saves each selector's current object and the raw text of the house
     * and the shown optional fields, under keys that restoreFromState reads back.
     */
    @Override
    public Bundle saveState () {
        final Bundle bundle = new Bundle();

        // Null when no postcode is confirmed. restoreFromState then sets the field's text from
        // this same value.
        bundle.putString("postCode", postCode);
        bundle.putBundle("region", Region.toBundle(regionSelector.getValue(false)));
        bundle.putBundle("district", District.toBundle(districtSelector.getValue(false)));
        bundle.putBundle("city", City.toBundle(citySelector.getValue(false)));
        bundle.putBundle("street", Street.toBundle(streetSelector.getValue(false)));
        bundle.putString("house", houseField.getValue());
        if (toShowAptField()) {
            bundle.putString("apt", aptField.getValue());
        }

        if (toShowEntranceDoorAndFloorFields()) {
            bundle.putString("entrance", entranceDoorField.getValue());
        }

        if (toShowEntranceDoorAndFloorFields()) {
            bundle.putString("floor", stageField.getValue());
        }

        // The entrance-and-floor branch writes the apartment under the same apt key as the
        // apartment branch above.
        if (toShowEntranceDoorAndFloorFields()) {
            bundle.putString("apt", aptField.getValue());
        }
        return bundle;
    }

    /**
     * Reverses saveState. The main fields are set under the flag, so no cascade clears them, and
     * the postcode text becomes the confirmed postcode again. A key that is absent from the bundle
     * yields null from getString and getBundle.
     */
    @Override
    public void restoreFromState (final Bundle bundle) {
        preventResetFields = true;

        // Restored first and under the flag, so the listener takes it as confirmed rather than
        // starting a lookup.
        postCodeField.setText(bundle.getString("postCode"));
        regionSelector.setValue(Region.fromBundle(bundle.getBundle("region")));
        districtSelector.setValue(District.fromBundle(bundle.getBundle("district")));
        citySelector.setValue(City.fromBundle(bundle.getBundle("city")));
        streetSelector.setValue(Street.fromBundle(bundle.getBundle("street")));
        houseField.setText(bundle.getString("house"));
        if (toShowAptField()) {
            aptField.setText(bundle.getString("apt"));
        }

        // Lowered before the entrance and floor are restored. Their listeners do not check the
        // flag and only strip leading non-digits from the restored text.
        preventResetFields = false;

        if (toShowEntranceDoorAndFloorFields()) {
            entranceDoorField.setText(bundle.getString("entrance"));
        }

        if (toShowEntranceDoorAndFloorFields()) {
            stageField.setText(bundle.getString("floor"));
        }

        if (toShowEntranceDoorAndFloorFields()) {
            aptField.setText(bundle.getString("apt"));
        }
    }

}
