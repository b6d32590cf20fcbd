/*
 * Builds the abroad tab of the apply screen. It offers five package-type buttons, a country
 * selector, parcel parameter inputs and a submit button that checks per-country weight limits
 * before moving to the sender step. Each constructor inflates the same layout and wires listeners:
 * the package choice feeds the country selector, and error states from the country and parcel
 * inputs switch the submit button between enabled and disabled. On submit the inputs are read on
 * the UI thread and a constraints lookup runs on a background thread. The result comes back
 * through runOnUiThread as either a warning popup or a new SenderInfoFragment that carries the
 * fields stored by setData. saveState and restoreFromState round-trip the country and package type
 * through a Bundle, and overlays over the EMS and PRIME buttons are shown or hidden according to
 * CSV assets.
 */
package ua.valretor.android.app.ui.layout.apply.abroad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Streams;
import android.util.Units;
import android.view.ExactlyOneSelectableGroup;
import android.view.LayoutInflater;
import android.view.Retainable;
import android.view.Tab;
import android.view.ValueChangedListener;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Country;
import ua.valretor.android.app.model.DeliveryMethod;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.fragment.apply.abroad.SenderInfoFragment;
import ua.valretor.android.app.ui.layout.ParcelParametersLayout;
import ua.valretor.android.app.ui.view.CountrySelector;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.ui.view.apply.abroad.AbroadPackageTypeSelectButton;
import ua.valretor.android.app.ui.view.apply.abroad.EmsVerticalSelectButton;
import ua.valretor.android.app.ui.view.apply.abroad.LetterVerticalSelectButton;
import ua.valretor.android.app.ui.view.apply.abroad.PackageVerticalSelectButton;
import ua.valretor.android.app.ui.view.apply.abroad.ParcelVerticalSelectButton;
import ua.valretor.android.app.ui.view.apply.abroad.PrimeVerticalSelectButton;
import ua.valretor.android.app.util.Simplicity;

/**
 * Serves as a tab that supplies its title, as a retainable view whose state goes into a Bundle,
 * and as the receiver of info-icon clicks from the EMS and PRIME buttons, which every constructor
 * registers through setEventListener.
 */
public class AbroadLayout extends FrameLayout implements Tab, Retainable, EmsVerticalSelectButton.ClickableEmsIcon, PrimeVerticalSelectButton.ClickablePrimeIcon {

    /**
     * Every constructor sets this by casting getContext(), so the view can only be created with an
     * ApplyActivity as its context; any other context makes the cast throw ClassCastException.
     */
    ApplyActivity activity;

    /**
     * Wraps the five package buttons so that one selected button can be read back; the submit
     * handler, saveState and the country selector all take the package type from this selection.
     */
    private final ExactlyOneSelectableGroup<AbroadPackageTypeSelectButton> selectableGroup;
    private final ParcelVerticalSelectButton boxButton;
    private final LetterVerticalSelectButton letterButton;
    private final EmsVerticalSelectButton emsButton;
    private final PackageVerticalSelectButton packageButton;
    private final PrimeVerticalSelectButton primeButton;
    /**
     * Receives the selected package type on each selection change, and its error state gates the
     * submit button through onValueChanged.
     */
    private final CountrySelector countryField;
    private final ParcelParametersLayout parcelParametersLayout;
    private final SubmitButton submitButton;
    /**
     * setData makes this visible when an existing parcel is being edited, and at the same time
     * dims inputWrapper to half opacity.
     */
    private FrameLayout blockButtons;
    private FrameLayout inputWrapper;
    /**
     * Overlays over the EMS and PRIME buttons. setEnableEmsItem and setEnablePrimeItem set their
     * visibility, and clicking a visible overlay shows a warning that names the chosen country.
     */
    private FrameLayout blockEmsButton;
    private FrameLayout blockPrimeButton;
    /**
     * Stored by setData only; the submit handler reads fresh parameters from
     * parcelParametersLayout instead of this field.
     */
    private ParcelParameters parcelParameters;
    /**
     * Like isParcelEdit, editInfo and deliverWithCourier, this is set by setData and handed
     * unchanged to SenderInfoFragment on a successful submit; it keeps its Java default of null or
     * false if setData is never called.
     */
    private DeliveryMethod deliveryMethod;
    private boolean isParcelEdit;
    private String editInfo;
    private boolean deliverWithCourier;

    /**
     * Constructor for creating the view in code. It inflates the layout, looks up the child views,
     * wires every listener, and attaches the tree at the end; the other three constructors repeat
     * these steps and differ only in their super call.
     */
    public AbroadLayout(Context context) {
        super(context);

        activity = (ApplyActivity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();

        // With attachToRoot false, inflate returns the layout root itself, so the findViewById
        // calls below search that tree and addView at the end attaches it exactly once.
        View layout = inflater.inflate(R.layout.layout_apply_abroad, this, false);

        boxButton = layout.findViewById(R.id.box_button);
        letterButton = layout.findViewById(R.id.letter_button);
        emsButton = layout.findViewById(R.id.ems_button);
        packageButton = layout.findViewById(R.id.package_button);
        primeButton = layout.findViewById(R.id.package_prime_button);
        // Routes the buttons' icon callbacks to iconInfoEmsClick and iconInfoPrimeClick, which
        // open the information popups.
        emsButton.setEventListener(this);
        primeButton.setEventListener(this);

        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadPackageTypeSelectButton[]{packageButton, boxButton, letterButton, emsButton, primeButton});
        // Runs on each selection change: it pushes the new package type into the country selector,
        // re-enables submit and logs one analytics event for the chosen type. countryField and
        // submitButton are only assigned further down, so this listener depends on no change being
        // delivered before they are set.
        selectableGroup.addValueChangedListener(new ValueChangedListener<AbroadPackageTypeSelectButton>() {
            @Override
            public void onValueChanged(AbroadPackageTypeSelectButton value) {
                countryField.setPackageType(selectableGroup.getSelected().getPackageType());
                // A selection change enables submit whatever the current country or parameter
                // errors are; those errors only disable it again when their own listeners fire or
                // when the next submit finds missing values.
                submitButton.setState(SubmitButton.STATE_ENABLED);
                // Each branch logs a fixed event name for its type; a type outside these five logs
                // nothing.
                if(selectableGroup.getSelected().getPackageType() == PackageType.SMALL_BAG) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Пакет_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PARCEL) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Посилка_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.EMS) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_EMS_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.LETTER) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Лист_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PRIME) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_PRIME_1");
                }
            }
        });

        submitButton = layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);

        countryField = layout.findViewById(R.id.country_field);
        // getSelected() is dereferenced with no null check, so the group must already hold a
        // selection at this point.
        countryField.setPackageType(selectableGroup.getSelected().getPackageType());

        parcelParametersLayout = layout.findViewById(R.id.parcel_parameters_layout);
        // The Boolean is the parcel layout's error flag: true disables submit and false enables
        // it. For example, correcting a bad weight fires false, and submit becomes clickable
        // again.
        parcelParametersLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });
        // Country changes go to onValueChanged, which sets submit from the selector's error state.
        countryField.addValueChangedListener(new ValueChangedListener<Country>() {
            @Override
            public void onValueChanged(Country value) {
                AbroadLayout.this.onValueChanged();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The keyboard is hidden and the button set to WAITING first, so the button shows
                // progress while the inputs are read and the lookup runs.
                activity.hideKeyboard();

                submitButton.setState(SubmitButton.STATE_WAITING);

                // The country and the selected button are captured as finals on the UI thread, so
                // the background thread works with values fixed at click time even if the user
                // edits the form in the meantime.
                final Country country = countryField.getValue();
                final AbroadPackageTypeSelectButton packageTypeSelectButton = selectableGroup.getSelected();

                ParcelParameters parcelParameters = null;
                try {
                    // Reads the parameters for the selected package type, so the same inputs can
                    // yield different values per type.
                    parcelParameters = parcelParametersLayout.getValue(packageTypeSelectButton.getPackageType(), ParcelParametersLayout.INT_DELIVERY, false);
                } catch (InvalidValue e) {
                    // invalid input leaves the parameters null
                }
                // A missing country or invalid parameters stops the click here, with submit set to
                // DISABLED and no network request made; the button stays off until an input
                // listener enables it.
                if(parcelParameters == null || country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                // Effectively-final copy so that the anonymous Thread can capture it.
                final ParcelParameters finalParcelParameters = parcelParameters;
                // The lookup runs on a plain background thread because Android forbids network
                // calls on the main thread; every UI change made from it goes back through
                // runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            float maxWeightAirMail;

                            // Requests the constraints for country.apiCode as a GET with caching
                            // disabled and an Authorization header; both the query token and the
                            // header value come from Simplicity.coolLocDoc.
                            JSONObject foreignParcel = Streams.getJsonObject("https://www.post-service.example/ecom/0.0.1/constraints-per-countries/by-parameters?token="+
                                    Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")+
                                    "&countryISO3166="+country.apiCode, activity, Streams.MODE_NO_CACHE,  "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

                            // All three limits must be present: a missing key makes getString
                            // throw JSONException, which the catch below handles. The values
                            // arrive as strings and are parsed into floats.
                            float maxWeightPC = Float.parseFloat(foreignParcel.getString("maxWeightGroundParcel"));
                            float maxWeightAirPC = Float.parseFloat(foreignParcel.getString("maxWeightAviaParcel"));
                            float maxWeightAirEMS = Float.parseFloat(foreignParcel.getString("maxWeightAviaEms"));

                            // For every code except "IL", the air/mail limit comes from the
                            // response according to package type: EMS uses the avia EMS limit,
                            // PRIME and LETTER go through maxWeightAirPC, and any other type, such
                            // as SMALL_BAG or PARCEL, uses the avia parcel limit.
                            if(!country.apiCode.equals("IL")) {
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = maxWeightAirEMS;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PRIME || packageTypeSelectButton.getPackageType() == PackageType.LETTER) {
                                    maxWeightAirMail = maxWeightAirPC(foreignParcel);
                                } else {
                                    maxWeightAirMail = maxWeightAirPC;
                                }
                            } else {
                                // For "IL", fixed limits replace the fetched air values: 20 for
                                // EMS, 0 for PARCEL and 2 for any other type. The ground limit
                                // still comes from the response.
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = 20;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PARCEL)  {
                                    // A limit of 0 means any positive weight exceeds the air part
                                    // of the check below, so for a PARCEL the outcome depends on
                                    // the ground limit alone.
                                    maxWeightAirMail = 0;
                                } else {
                                    maxWeightAirMail = 2;
                                }
                            }

                            // The warning only appears when the weight exceeds both limits;
                            // fitting under either one lets the flow continue. Multiplying by 1000
                            // compares the limits, in kilograms, against weightG in grams.
                            // Example: with ground 30, air 2 and weightG 31000, both 30000 < 31000
                            // and 2000 < 31000 hold, so the warning shows; with weightG 25000 the
                            // first test fails and the sender step opens.
                            if(    maxWeightPC * 1000 < finalParcelParameters.weightG
                                && maxWeightAirMail * 1000 < finalParcelParameters.weightG ){
                                // Copied into a final local for the Runnable; the message reports
                                // the air/mail limit, not the ground one.
                                final float maxWeight = maxWeightAirMail;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The format string receives the country name first and
                                        // then the limit as a float.
                                        String warning = String.format(
                                                getResources().getString(R.string.endpoint_weight_country_warning),
                                                country.name,
                                                maxWeight);
                                        activity.showWarningPopup(warning);


                                        // Re-enables submit so the user can change the weight or
                                        // package type and try again; the finally block posts the
                                        // same state once more afterwards.
                                        submitButton.setState(SubmitButton.STATE_ENABLED);
                                    }
                                });
                            } else {
                                // The profile is read here on the background thread, and only the
                                // finished object is handed to the UI-thread Runnable.
                                final Profile profile = Profile.getProfile(activity);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Opens the sender step with the country, package type and
                                        // parameters captured at click time, plus the fields
                                        // stored by setData; the (byte) 1 is passed to
                                        // openFragment unchanged.
                                        activity.openFragment(new SenderInfoFragment(
                                                isParcelEdit, editInfo, country, packageTypeSelectButton.getPackageType(), finalParcelParameters, profile, deliverWithCourier, deliveryMethod
                                        ), (byte) 1);
                                    }
                                });
                            }
                        } catch (JSONException | IOException | HttpException e) {
                            // JSON, IO and HTTP failures are handed to the activity on the UI
                            // thread; other exception types are not caught here.
                            activity.runOnUiThread(() -> activity.handleExErrors(e));
                        } finally {
                            // This is posted after whichever Runnable the try block queued, so on
                            // every path that reaches it the button ends ENABLED, including after
                            // the sender fragment opens.
                            activity.runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
                        }
                    }
                }.start();
            }
        });
        blockButtons = layout.findViewById(R.id.block_buttons);
        inputWrapper = layout.findViewById(R.id.input_wrapper);
        blockEmsButton = layout.findViewById(R.id.block_ems_button);
        // Click on the EMS overlay: when a country is chosen, it shows an auto-hiding warning with
        // the country formatted into no_ems_to_this_country; with no country, the click does
        // nothing.
        blockEmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ems", "click");
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_ems_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        // Same pattern for the PRIME overlay, using the no_prime_to_this_country text.
        blockPrimeButton = layout.findViewById(R.id.block_prime_button);
        blockPrimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_prime_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        // Attaches the inflated tree as this FrameLayout's child only after all lookups and
        // listeners are in place.
        addView(layout);
    }

    /**
     * Returns the air limit for PRIME and LETTER: airMaxWeightPc when the response has that key,
     * otherwise maxWeightAviaParcel. For example,
     * {"airMaxWeightPc":"2","maxWeightAviaParcel":"20"} gives 2, and without airMaxWeightPc the
     * same object gives 20. The chosen value must be a numeric string because it goes through
     * Float.parseFloat.
     */
    private float maxWeightAirPC(JSONObject foreignParcel) throws JSONException {
        if(foreignParcel.has("airMaxWeightPc")) {
            return Float.parseFloat(foreignParcel.getString("airMaxWeightPc"));
        } else {
            return Float.parseFloat(foreignParcel.getString("maxWeightAviaParcel"));
        }

    }

    /**
     * Constructor used for XML inflation. It passes attrs to FrameLayout and otherwise repeats the
     * first constructor's setup step for step.
     */
    public AbroadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (ApplyActivity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        // Every constructor inflates the same layout resource, so all four share view IDs and
        // wiring.
        View layout = inflater.inflate(R.layout.layout_apply_abroad, this, false);

        boxButton = layout.findViewById(R.id.box_button);
        letterButton = layout.findViewById(R.id.letter_button);
        emsButton = layout.findViewById(R.id.ems_button);
        packageButton = layout.findViewById(R.id.package_button);
        primeButton = layout.findViewById(R.id.package_prime_button);
        emsButton.setEventListener(this);
        primeButton.setEventListener(this);

        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadPackageTypeSelectButton[]{packageButton, boxButton, letterButton, emsButton, primeButton});
        // Selection listener: it updates the country selector's package type, sets submit to
        // ENABLED and logs the event for the type.
        selectableGroup.addValueChangedListener(new ValueChangedListener<AbroadPackageTypeSelectButton>() {
            @Override
            public void onValueChanged(AbroadPackageTypeSelectButton value) {
                countryField.setPackageType(selectableGroup.getSelected().getPackageType());
                submitButton.setState(SubmitButton.STATE_ENABLED);
                if(selectableGroup.getSelected().getPackageType() == PackageType.SMALL_BAG) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Пакет_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PARCEL) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Посилка_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.EMS) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_EMS_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.LETTER) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Лист_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PRIME) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_PRIME_1");
                }
            }
        });

        submitButton = layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);

        countryField = layout.findViewById(R.id.country_field);
        countryField.setPackageType(selectableGroup.getSelected().getPackageType());

        parcelParametersLayout = layout.findViewById(R.id.parcel_parameters_layout);
        // true from the parcel layout means an error is showing, and submit is disabled while it
        // lasts.
        parcelParametersLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });
        countryField.addValueChangedListener(new ValueChangedListener<Country>() {
            @Override
            public void onValueChanged(Country value) {
                AbroadLayout.this.onValueChanged();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.hideKeyboard();

                submitButton.setState(SubmitButton.STATE_WAITING);

                // Read on the UI thread before the thread starts; the country may be null when
                // nothing valid is chosen, and the check below catches that case.
                final Country country = countryField.getValue();
                final AbroadPackageTypeSelectButton packageTypeSelectButton = selectableGroup.getSelected();

                ParcelParameters parcelParameters = null;
                try {
                    parcelParameters = parcelParametersLayout.getValue(packageTypeSelectButton.getPackageType(), ParcelParametersLayout.INT_DELIVERY, false);
                } catch (InvalidValue e) {
                    // invalid input leaves the parameters null
                }
                if(parcelParameters == null || country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                final ParcelParameters finalParcelParameters = parcelParameters;
                // The background thread performs the lookup and makes the decision; the UI thread
                // only receives the outcome through posted Runnables.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            float maxWeightAirMail;

                            JSONObject foreignParcel = Streams.getJsonObject("https://www.post-service.example/ecom/0.0.1/constraints-per-countries/by-parameters?token="+
                                    Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")+
                                    "&countryISO3166="+country.apiCode, activity, Streams.MODE_NO_CACHE,  "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

                            float maxWeightPC = Float.parseFloat(foreignParcel.getString("maxWeightGroundParcel"));
                            float maxWeightAirPC = Float.parseFloat(foreignParcel.getString("maxWeightAviaParcel"));
                            float maxWeightAirEMS = Float.parseFloat(foreignParcel.getString("maxWeightAviaEms"));

                            // "IL" is the only code with hard-coded air limits; every other code
                            // uses the fetched values.
                            if(!country.apiCode.equals("IL")) {
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = maxWeightAirEMS;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PRIME || packageTypeSelectButton.getPackageType() == PackageType.LETTER) {
                                    maxWeightAirMail = maxWeightAirPC(foreignParcel);
                                } else {
                                    maxWeightAirMail = maxWeightAirPC;
                                }
                            } else {
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = 20;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PARCEL)  {
                                    maxWeightAirMail = 0;
                                } else {
                                    maxWeightAirMail = 2;
                                }
                            }

                            // Example for EMS with a fetched ground limit of 10 and an EMS limit
                            // of 30: with weightG 20000, 10000 < 20000 is true but 30000 < 20000
                            // is false, so no warning appears and the sender step opens.
                            if(    maxWeightPC * 1000 < finalParcelParameters.weightG
                                    && maxWeightAirMail * 1000 < finalParcelParameters.weightG ){
                                final float maxWeight = maxWeightAirMail;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String warning = String.format(
                                                getResources().getString(R.string.endpoint_weight_country_warning),
                                                country.name,
                                                maxWeight);
                                        activity.showWarningPopup(warning);


                                        submitButton.setState(SubmitButton.STATE_ENABLED);
                                    }
                                });
                            } else {
                                // Loaded off the UI thread, then captured by the Runnable that
                                // opens the sender step.
                                final Profile profile = Profile.getProfile(activity);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        activity.openFragment(new SenderInfoFragment(
                                                isParcelEdit, editInfo, country, packageTypeSelectButton.getPackageType(), finalParcelParameters, profile, deliverWithCourier, deliveryMethod
                                        ), (byte) 1);
                                    }
                                });
                            }
                        } catch (JSONException | IOException | HttpException e) {
                            activity.runOnUiThread(() -> activity.handleExErrors(e));
                        } finally {
                            // Restores ENABLED after either outcome or after a handled error.
                            activity.runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
                        }
                    }
                }.start();
            }
        });
        blockButtons = layout.findViewById(R.id.block_buttons);
        inputWrapper = layout.findViewById(R.id.input_wrapper);
        blockEmsButton = layout.findViewById(R.id.block_ems_button);
        // EMS overlay click handler; it only acts once the country selector holds a value.
        blockEmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ems", "click");
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_ems_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        blockPrimeButton = layout.findViewById(R.id.block_prime_button);
        blockPrimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_prime_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        addView(layout);
    }

    /**
     * Constructor that also takes a default style attribute; the body matches the other
     * constructors.
     */
    public AbroadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activity = (ApplyActivity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_apply_abroad, this, false);

        boxButton = layout.findViewById(R.id.box_button);
        letterButton = layout.findViewById(R.id.letter_button);
        emsButton = layout.findViewById(R.id.ems_button);
        packageButton = layout.findViewById(R.id.package_button);
        primeButton = layout.findViewById(R.id.package_prime_button);
        emsButton.setEventListener(this);
        primeButton.setEventListener(this);

        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadPackageTypeSelectButton[]{packageButton, boxButton, letterButton, emsButton, primeButton});
        selectableGroup.addValueChangedListener(new ValueChangedListener<AbroadPackageTypeSelectButton>() {
            @Override
            public void onValueChanged(AbroadPackageTypeSelectButton value) {
                countryField.setPackageType(selectableGroup.getSelected().getPackageType());
                submitButton.setState(SubmitButton.STATE_ENABLED);
                if(selectableGroup.getSelected().getPackageType() == PackageType.SMALL_BAG) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Пакет_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PARCEL) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Посилка_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.EMS) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_EMS_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.LETTER) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Лист_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PRIME) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_PRIME_1");
                }
            }
        });

        submitButton = layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);

        countryField = layout.findViewById(R.id.country_field);
        // Seeds the country selector with the initial package type before the country listener is
        // attached below.
        countryField.setPackageType(selectableGroup.getSelected().getPackageType());

        parcelParametersLayout = layout.findViewById(R.id.parcel_parameters_layout);
        parcelParametersLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });
        countryField.addValueChangedListener(new ValueChangedListener<Country>() {
            @Override
            public void onValueChanged(Country value) {
                AbroadLayout.this.onValueChanged();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.hideKeyboard();

                // WAITING lasts until one of the paths below replaces it.
                submitButton.setState(SubmitButton.STATE_WAITING);

                final Country country = countryField.getValue();
                final AbroadPackageTypeSelectButton packageTypeSelectButton = selectableGroup.getSelected();

                ParcelParameters parcelParameters = null;
                try {
                    parcelParameters = parcelParametersLayout.getValue(packageTypeSelectButton.getPackageType(), ParcelParametersLayout.INT_DELIVERY, false);
                } catch (InvalidValue e) {
                    // invalid input leaves the parameters null
                }
                if(parcelParameters == null || country == null) {
                    // DISABLED replaces WAITING here, so a missing country or invalid parameters
                    // keep submit off until an input listener turns it back on.
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                final ParcelParameters finalParcelParameters = parcelParameters;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            float maxWeightAirMail;

                            // The country's apiCode is the only per-click value sent in the
                            // request.
                            JSONObject foreignParcel = Streams.getJsonObject("https://www.post-service.example/ecom/0.0.1/constraints-per-countries/by-parameters?token="+
                                    Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")+
                                    "&countryISO3166="+country.apiCode, activity, Streams.MODE_NO_CACHE,  "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

                            float maxWeightPC = Float.parseFloat(foreignParcel.getString("maxWeightGroundParcel"));
                            float maxWeightAirPC = Float.parseFloat(foreignParcel.getString("maxWeightAviaParcel"));
                            float maxWeightAirEMS = Float.parseFloat(foreignParcel.getString("maxWeightAviaEms"));

                            if(!country.apiCode.equals("IL")) {
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = maxWeightAirEMS;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PRIME || packageTypeSelectButton.getPackageType() == PackageType.LETTER) {
                                    maxWeightAirMail = maxWeightAirPC(foreignParcel);
                                } else {
                                    maxWeightAirMail = maxWeightAirPC;
                                }
                            } else {
                                // Example for "IL" with a LETTER: the air limit is 2, and with a
                                // fetched ground limit of 5 and weightG 6000, both 5000 < 6000 and
                                // 2000 < 6000 hold, so the warning reports 2.0.
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = 20;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PARCEL)  {
                                    maxWeightAirMail = 0;
                                } else {
                                    maxWeightAirMail = 2;
                                }
                            }

                            if(    maxWeightPC * 1000 < finalParcelParameters.weightG
                                    && maxWeightAirMail * 1000 < finalParcelParameters.weightG ){
                                final float maxWeight = maxWeightAirMail;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String warning = String.format(
                                                getResources().getString(R.string.endpoint_weight_country_warning),
                                                country.name,
                                                maxWeight);
                                        activity.showWarningPopup(warning);


                                        submitButton.setState(SubmitButton.STATE_ENABLED);
                                    }
                                });
                            } else {
                                // Fetched only on this path, since the warning path does not need
                                // a profile.
                                final Profile profile = Profile.getProfile(activity);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        activity.openFragment(new SenderInfoFragment(
                                                isParcelEdit, editInfo, country, packageTypeSelectButton.getPackageType(), finalParcelParameters, profile, deliverWithCourier, deliveryMethod
                                        ), (byte) 1);
                                    }
                                });
                            }
                        } catch (JSONException | IOException | HttpException e) {
                            // The exception object is captured by the lambda and handled on the UI
                            // thread.
                            activity.runOnUiThread(() -> activity.handleExErrors(e));
                        } finally {
                            activity.runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
                        }
                    }
                }.start();
            }
        });
        blockButtons = layout.findViewById(R.id.block_buttons);
        inputWrapper = layout.findViewById(R.id.input_wrapper);
        blockEmsButton = layout.findViewById(R.id.block_ems_button);
        // The overlay click handler is only reachable while setEnableEmsItem has left the overlay
        // visible.
        blockEmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ems", "click");
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_ems_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        blockPrimeButton = layout.findViewById(R.id.block_prime_button);
        blockPrimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_prime_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        addView(layout);
    }

    /**
     * Four-argument constructor that passes defStyleRes to FrameLayout; the body matches the other
     * three constructors.
     */
    public AbroadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        activity = (ApplyActivity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_apply_abroad, this, false);

        boxButton = layout.findViewById(R.id.box_button);
        letterButton = layout.findViewById(R.id.letter_button);
        emsButton = layout.findViewById(R.id.ems_button);
        packageButton = layout.findViewById(R.id.package_button);
        primeButton = layout.findViewById(R.id.package_prime_button);
        emsButton.setEventListener(this);
        primeButton.setEventListener(this);

        // Same five buttons in the same order as in every other constructor.
        selectableGroup = new ExactlyOneSelectableGroup<>(new AbroadPackageTypeSelectButton[]{packageButton, boxButton, letterButton, emsButton, primeButton});
        selectableGroup.addValueChangedListener(new ValueChangedListener<AbroadPackageTypeSelectButton>() {
            @Override
            public void onValueChanged(AbroadPackageTypeSelectButton value) {
                countryField.setPackageType(selectableGroup.getSelected().getPackageType());
                submitButton.setState(SubmitButton.STATE_ENABLED);
                if(selectableGroup.getSelected().getPackageType() == PackageType.SMALL_BAG) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Пакет_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PARCEL) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Посилка_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.EMS) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_EMS_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.LETTER) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_Лист_1");
                } else if(selectableGroup.getSelected().getPackageType() == PackageType.PRIME) {
                    ThisApp.logEvent(AbroadLayout.this.activity, "Ов_за_кордон_PRIME_1");
                }
            }
        });

        submitButton = layout.findViewById(R.id.submit_button);
        submitButton.setText(R.string.next);

        countryField = layout.findViewById(R.id.country_field);
        countryField.setPackageType(selectableGroup.getSelected().getPackageType());

        // Parameter errors toggle submit directly, independent of the country's error state.
        parcelParametersLayout = layout.findViewById(R.id.parcel_parameters_layout);
        parcelParametersLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {
            @Override
            public void onValueChanged(Boolean value) {
                submitButton.setState(value ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
            }
        });
        countryField.addValueChangedListener(new ValueChangedListener<Country>() {
            @Override
            public void onValueChanged(Country value) {
                AbroadLayout.this.onValueChanged();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                activity.hideKeyboard();

                submitButton.setState(SubmitButton.STATE_WAITING);

                // Country and selection are frozen here for the background work that follows.
                final Country country = countryField.getValue();
                final AbroadPackageTypeSelectButton packageTypeSelectButton = selectableGroup.getSelected();

                ParcelParameters parcelParameters = null;
                try {
                    parcelParameters = parcelParametersLayout.getValue(packageTypeSelectButton.getPackageType(), ParcelParametersLayout.INT_DELIVERY, false);
                } catch (InvalidValue e) {
                    // invalid input leaves the parameters null
                }
                if(parcelParameters == null || country == null) {
                    submitButton.setState(SubmitButton.STATE_DISABLED);
                    return;
                }

                final ParcelParameters finalParcelParameters = parcelParameters;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            float maxWeightAirMail;

                            JSONObject foreignParcel = Streams.getJsonObject("https://www.post-service.example/ecom/0.0.1/constraints-per-countries/by-parameters?token="+
                                    Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq")+
                                    "&countryISO3166="+country.apiCode, activity, Streams.MODE_NO_CACHE,  "GET", null, new String[]{"Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

                            float maxWeightPC = Float.parseFloat(foreignParcel.getString("maxWeightGroundParcel"));
                            float maxWeightAirPC = Float.parseFloat(foreignParcel.getString("maxWeightAviaParcel"));
                            float maxWeightAirEMS = Float.parseFloat(foreignParcel.getString("maxWeightAviaEms"));

                            // Chooses the air/mail limit that the comparison below uses.
                            if(!country.apiCode.equals("IL")) {
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = maxWeightAirEMS;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PRIME || packageTypeSelectButton.getPackageType() == PackageType.LETTER) {
                                    maxWeightAirMail = maxWeightAirPC(foreignParcel);
                                } else {
                                    maxWeightAirMail = maxWeightAirPC;
                                }
                            } else {
                                if (packageTypeSelectButton.getPackageType() == PackageType.EMS) {
                                    maxWeightAirMail = 20;
                                } else if(packageTypeSelectButton.getPackageType() == PackageType.PARCEL)  {
                                    maxWeightAirMail = 0;
                                } else {
                                    maxWeightAirMail = 2;
                                }
                            }

                            // The warning requires both the ground and the air/mail limit, each
                            // times 1000, to be below weightG.
                            if(    maxWeightPC * 1000 < finalParcelParameters.weightG
                                    && maxWeightAirMail * 1000 < finalParcelParameters.weightG ){
                                final float maxWeight = maxWeightAirMail;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String warning = String.format(
                                                getResources().getString(R.string.endpoint_weight_country_warning),
                                                country.name,
                                                maxWeight);
                                        activity.showWarningPopup(warning);


                                        submitButton.setState(SubmitButton.STATE_ENABLED);
                                    }
                                });
                            } else {
                                final Profile profile = Profile.getProfile(activity);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Hands the fields from setData through to the sender
                                        // step.
                                        activity.openFragment(new SenderInfoFragment(
                                                isParcelEdit, editInfo, country, packageTypeSelectButton.getPackageType(), finalParcelParameters, profile, deliverWithCourier, deliveryMethod
                                        ), (byte) 1);
                                    }
                                });
                            }
                        } catch (JSONException | IOException | HttpException e) {
                            activity.runOnUiThread(() -> activity.handleExErrors(e));
                        } finally {
                            // Posted last, so submit always ends ENABLED after the worker
                            // finishes.
                            activity.runOnUiThread(() -> submitButton.setState(SubmitButton.STATE_ENABLED));
                        }
                    }
                }.start();
            }
        });
        blockButtons = layout.findViewById(R.id.block_buttons);
        inputWrapper = layout.findViewById(R.id.input_wrapper);
        blockEmsButton = layout.findViewById(R.id.block_ems_button);
        blockEmsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ems", "click");
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_ems_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        // PRIME overlay click handler; it only acts once the country selector holds a value.
        blockPrimeButton = layout.findViewById(R.id.block_prime_button);
        blockPrimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryField.getValueNoError() != null) {
                    activity.showAutoHidingWarningPopup(
                            String.format(getResources().getString(R.string.no_prime_to_this_country), countryField.getValueNoError()));
                }
            }
        });
        addView(layout);
    }

    /**
     * Prefills the tab from earlier data: edit flags, country, parameters, delivery options and
     * package type. A null country keeps the current one, and a packageType outside the five
     * branches, including null, leaves the selection unchanged.
     */
    public void setData(boolean isParcelEdit, String editInfo, Country country, ParcelParameters parcelParameters, DeliveryMethod deliveryMethod, boolean deliverWithCourier, PackageType packageType) {
        this.isParcelEdit = isParcelEdit;
        this.editInfo = editInfo;
        if (country != null) {
            countryField.setValue(country);
        }
        this.parcelParameters = parcelParameters;
        this.deliveryMethod = deliveryMethod;
        this.deliverWithCourier = deliverWithCourier;
        // Pushes the given parameters into the inputs so the form displays them; submit later
        // reads back whatever the inputs hold.
        parcelParametersLayout.setValue(parcelParameters);

        if (packageType == PackageType.LETTER) {
            letterButton.setSelected(true);
        } else if (packageType == PackageType.EMS) {
            emsButton.setSelected(true);
        } else if (packageType == PackageType.PARCEL) {
            boxButton.setSelected(true);
        } else if (packageType == PackageType.PRIME) {
            primeButton.setSelected(true);
        } else if (packageType == PackageType.SMALL_BAG) {
            packageButton.setSelected(true);
        }

        // Edit mode shows the block overlay and dims the inputs to half opacity; false does
        // nothing, so it does not undo an earlier true.
        if (isParcelEdit) {
            blockButtons.setVisibility(View.VISIBLE);
            inputWrapper.setAlpha(0.5f);
        }
    }

    /**
     * Shows the PRIME overlay first, then hides it only if the chosen country's text matches the
     * second column of a line in countries_prime.csv. With no country chosen, the overlay is
     * hidden.
     */
    public void setEnablePrimeItem() {
        if (countryField.getValueNoError() != null) {
            blockPrimeButton.setVisibility(View.VISIBLE);

            try {
                // Reads the asset line by line and splits each line on plain commas with no quote
                // handling, so every line needs at least two columns or items[1] throws
                // ArrayIndexOutOfBoundsException.
                BufferedReader br = new BufferedReader(new InputStreamReader(activity.getAssets().open("countries_prime.csv")));
                String line;

                while((line = br.readLine()) != null) {
                    String[] items = line.split(",");
                    // As in the EMS check below, the country must match the trimmed second column
                    // exactly.
                    if(items[1].trim().equals(countryField.getValueNoError().toString().trim())) {
                        // The first matching line hides the overlay and ends the scan.
                        blockPrimeButton.setVisibility(View.GONE);
                        break;
                    }
                }

                br.close();
            } catch (FileNotFoundException e) {
                // A missing asset and a read failure both become a RuntimeException with no
                // message or cause, which propagates to the caller.
                throw new RuntimeException();
            } catch (IOException e) {
                throw new RuntimeException();
            }
        } else {
            blockPrimeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as setEnablePrimeItem, applied to the EMS overlay and countries_ems.csv.
     */
    public void setEnableEmsItem() {
        if(countryField.getValueNoError() != null) {
            blockEmsButton.setVisibility(View.VISIBLE);

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(activity.getAssets().open("countries_ems.csv")));
                String line;

                while ((line = br.readLine()) != null) {
                    // The CSV's second column is compared as read, so in countries_ems.csv it must
                    // hold the country text with no surrounding spaces to match.
                    String[] items = line.split(",");
                    // This is an exact match against the trimmed country text, as for PRIME.
                    if (items[1].equals(countryField.getValueNoError().toString().trim())) {
                        blockEmsButton.setVisibility(View.GONE);
                        break;
                    }
                }

                br.close();
            } catch (FileNotFoundException e) {
                throw new RuntimeException();
            } catch (IOException e) {
                throw new RuntimeException();
            }
        } else {
            blockEmsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tab title, read from resources on each call.
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.tab_title_abroad);
    }

    /**
     * Sets submit from the country selector's error state alone; parcel parameter errors reach the
     * button through their own listener.
     */
    private void onValueChanged() {
        if(countryField.getErrorState()) {
            submitButton.setState(SubmitButton.STATE_DISABLED);
        } else {
            submitButton.setState(SubmitButton.STATE_ENABLED);
        }
    }

    /**
     * Stores "country" through Country.toBundle and "selectedPackageType" as the type's byte id;
     * restoreFromState reads the same two keys, so renaming one means renaming both.
     */
    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        AbroadPackageTypeSelectButton packageTypeSelectButton = selectableGroup.getSelected();

        bundle.putBundle("country", Country.toBundle(countryField.getValue()));
        bundle.putByte("selectedPackageType", packageTypeSelectButton.getPackageType().toId());

        return bundle;
    }

    @Override
    public void restoreFromState(Bundle bundle) {
        // The restored country is set unconditionally, unlike setData, which skips a null country.
        Country value = Country.fromBundle(bundle.getBundle("country"));
        countryField.setValue(value);

        // Bundle.getByte returns 0 when the key is missing; an id whose type matches none of the
        // branches below leaves the selection unchanged.
        PackageType packageType = PackageType.fromId(bundle.getByte("selectedPackageType"));

        if (packageType == PackageType.LETTER) {
            letterButton.setSelected(true);
        } else if (packageType == PackageType.EMS) {
            emsButton.setSelected(true);
        } else if (packageType == PackageType.PARCEL) {
            boxButton.setSelected(true);
        } else if (packageType == PackageType.PRIME) {
            primeButton.setSelected(true);
        } else if (packageType == PackageType.SMALL_BAG) {
            packageButton.setSelected(true);
        }
    }

    /**
     * Opens the EMS information popup through popUpInfo.
     */
    @Override
    public void iconInfoEmsClick() {
        popUpInfo(R.layout.popup_ems_information);
    }

    /**
     * Opens the PRIME information popup through popUpInfo.
     */
    @Override
    public void iconInfoPrimeClick() {
        popUpInfo(R.layout.popup_prime_information);
    }

    /**
     * Shows the popup through the activity's postDelayed with a delay argument of 200. The factory
     * inflates popupId into the given parent and wires its close_button to hidePopup, and 70 dp
     * converted to pixels is passed as showPopup's second argument. Each popup layout must contain
     * a close_button view, or findViewById returns null and setOnClickListener throws.
     */
    private void popUpInfo(int popupId) {
        activity.postDelayed(
                () -> activity.showPopup(
                        (layoutInflater, viewGroup) -> {
                            View layout = layoutInflater.inflate(popupId, viewGroup, false);
                            layout.findViewById(R.id.close_button).setOnClickListener(view -> activity.hidePopup());
                            return layout;
                        }, Units.dpToPx(70, activity)), 200);
    }
}
