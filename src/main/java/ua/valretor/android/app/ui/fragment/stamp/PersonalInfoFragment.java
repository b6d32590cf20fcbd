/*
 * Collects the sender's personal details and email near the end of stamp ordering, which then
 * continues to delivery. The order data (profile, counts, sheet size, comment, image Uris,
 * template id) comes in through the arguments Bundle and is restored when the view is built. On
 * submit the form is validated, and only when both the personal info and the email are valid does
 * it open DeliveryTypesAddressFragment with everything collected so far. The submit button follows
 * the combined error state of the info layout and the email field.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.EditText;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import throwables.InvalidValue;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.layout.apply.SenderPersonalInfoLayout;
import ua.valretor.android.app.ui.view.SubmitButton;

public class PersonalInfoFragment extends StampActivityFragment {

    private static final String ARG_PROFILE = "ARG_PROFILE";

    private static final String ARG_COUNT = "count";
    private static final String ARG_SHEET = "sheet";
    private static final String ARG_STAMPS_IN_SHEET = "stamps_in_sheet";
    private static final String ARG_COMMENT = "comment";
    private static final String ARG_IMAGE_URIS = "image_uris";
    private static final String ARG_TEMPLATE_ID = "templateId";

    private Profile profile;

    private int count;
    private int sheet;
    private int stampsInSheet;
    private String comment;
    private ArrayList<Uri> imageUris;
    private int templateId;

    private SenderPersonalInfoLayout senderPersonalInfoLayout;
    private EditText emailField;

    public PersonalInfoFragment() {}

    /**
     * Stores every value in the arguments Bundle, with the profile converted by toBundle, so that
     * an instance rebuilt through the empty constructor gets the same data back from getArguments.
     */
    public PersonalInfoFragment(Profile profile, int count, int sheet, int stampsInSheet, String comment, ArrayList<Uri> imageUris, int templateId) {
        final Bundle arguments = new Bundle();
        arguments.putBundle(ARG_PROFILE, profile.toBundle());
        arguments.putInt(ARG_COUNT, count);
        arguments.putInt(ARG_SHEET, sheet);
        arguments.putInt(ARG_STAMPS_IN_SHEET, stampsInSheet);
        arguments.putString(ARG_COMMENT, comment);
        arguments.putParcelableArrayList(ARG_IMAGE_URIS, imageUris);
        arguments.putInt(ARG_TEMPLATE_ID, templateId);
        setArguments(arguments);
    }

    /**
     * The button is disabled if either the personal-info layout or the email field reports an
     * error. It is enabled only when both are clear.
     */
    private void onErrorStateChanged() {
        boolean errorState = senderPersonalInfoLayout.getErrorState();
        if (emailField.getErrorState()) {
            errorState = true;
        }
        setSubmitButtonState(errorState ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
    }

    @Override
    protected float getProgressFraction() {
        return 0.8f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {

        final Activity activity = getParentActivity();
        final Bundle arguments = getArguments();
        // Fields are filled here because the base class calls createContentView from onCreateView,
        // which runs before any submit.
        profile = new Profile(arguments.getBundle(ARG_PROFILE));
        count = arguments.getInt(ARG_COUNT);
        sheet = arguments.getInt(ARG_SHEET);
        stampsInSheet = arguments.getInt(ARG_STAMPS_IN_SHEET);
        comment = arguments.getString(ARG_COMMENT);
        imageUris = arguments.getParcelableArrayList(ARG_IMAGE_URIS);
        templateId = arguments.getInt(ARG_TEMPLATE_ID);

        final View view = inflater.inflate(R.layout.fragment_stamp_customer_personal_info, parent, false);
        senderPersonalInfoLayout = (SenderPersonalInfoLayout) view.findViewById(R.id.personal_info_layout);
        senderPersonalInfoLayout.addErrorStateChangedListener(new ValueChangedListener<Boolean>() {

            @Override
            public void onValueChanged(Boolean value) {
                onErrorStateChanged();
            }

        });
        emailField = (EditText) view.findViewById(R.id.email_field);
        // Any edit clears the email error so the button is unblocked while typing; the email is
        // checked again on submit.
        emailField.addValueChangedListener(value -> {
            emailField.setErrorState(false);
            onErrorStateChanged();
        });

        // The form is prefilled from the profile only when the profile has no company info.
        if(profile.companyInfo == null) {
            senderPersonalInfoLayout.setValue(profile.personalInfo);
            emailField.setText(profile.email);
        }

        if( stampsInSheet == 9) {
            ThisApp.logEvent(activity, "Створити марку_2_9 марок_ ШАГ_4");
        } else if( stampsInSheet == 8) {
            ThisApp.logEvent(activity, "Створити марку_2_8 марок_ ШАГ_4");
        } else if( stampsInSheet == 28) {
            ThisApp.logEvent(activity, "Створити марку_2_28 марок_ ШАГ_4");
        }

        return view;
    }

    @Override
    protected void implementSubmit() {
        // An InvalidValue leaves personalInfo null, which alone stops the move to the next step.
        PersonalInfo personalInfo = null;
        try {
            personalInfo = senderPersonalInfoLayout.getValue();
        } catch (InvalidValue e) {}
        String email = emailField.getValue();
        // The email is rejected if it is empty or fails Patterns.EMAIL_ADDRESS; for example,
        // "name@" fails. Either way the field is marked as an error.
        if (email.isEmpty()) {
            email = null;
            emailField.setErrorState(true);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email = null;
            emailField.setErrorState(true);
        }
        // Refreshes the button from the error flags just set, before deciding whether to move on.
        onErrorStateChanged();
        if (email != null && personalInfo != null) {
            final Activity activity = getParentActivity();
            activity.openFragment(new DeliveryTypesAddressFragment(profile, personalInfo, email, count, sheet, stampsInSheet, comment, imageUris, templateId), (byte) 1);
        }
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

}
