/*
 * Collects the delivery type and address for a stamp order and then places the order on a
 * background thread. createContentView rebuilds the order details from the arguments Bundle that
 * the argument constructor writes, decodes each image URI into a Bitmap and fills a list of
 * delivery types. Picking letter delivery attaches the letter address layout and links the submit
 * button to that layout's error state, while picking pickup shows the postcode field and enables
 * submit. implementSubmit builds the address for the chosen type, calls Stamp.createOrder off the
 * UI thread and turns each failure into a popup, then re-enables the button on the UI thread.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.InvalidValue;
import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.District;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Region;
import ua.valretor.android.app.model.Stamp;
import ua.valretor.android.app.model.StampDeliveryType;
import ua.valretor.android.app.model.Street;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.layout.AddressInputLayout;
import ua.valretor.android.app.ui.layout.stamp.CourierDeliveryAddressLayout;
import ua.valretor.android.app.ui.layout.stamp.LetterDeliveryAddressLayout;
import ua.valretor.android.app.ui.view.ExpandableListView;
import ua.valretor.android.app.ui.view.SubmitButton;

public class DeliveryTypesAddressFragment extends StampActivityFragment {
    /**
     * Keys under which the argument constructor stores the order details and createContentView
     * reads them back. Each write and read must use the same key, or the read returns null or 0
     * instead of the value.
     */
    private final static String ARG_PROFILE = "ARG_PROFILE";
    private final static String ARG_PERSONAL_INFO = "personalInfo";
    private final static String ARG_EMAIL = "email";
    private final static String ARG_QUANTITY_LISTS = "count";
    private final static String ARG_STAMPS_IN_SHEET = "stamps_in_sheet";
    private final static String ARG_SHEET = "sheet";
    private final static String ARG_COMMENT = "comment";
    private final static String ARG_IMAGE_URIS = "image_uris";
    private final static String ARG_TEMPLATE_ID = "templateId";

    /**
     * Order details restored from the arguments in createContentView and passed unchanged to
     * Stamp.createOrder on submit.
     */
    private Profile profile;
    private PersonalInfo personalInfo;
    private String email;
    private int count;
    private int stampsInSheet;
    private int sheet;
    private String comment;
    private ExpandableListView<StampDeliveryType> deliveryTypeListView;
    private FrameLayout addressLayoutContainer;
    /**
     * The address layout currently attached to addressLayoutContainer. Only letter delivery
     * assigns it, and its error state is what drives the submit button.
     */
    private AddressInputLayout addressInputLayout;
    private CourierDeliveryAddressLayout courierDeliveryAddressLayout;
    private LetterDeliveryAddressLayout letterDeliveryAddressLayout;
    private View postCodeField;
    /**
     * Decoded in createContentView, one bitmap per image URI in the same order, so every image is
     * held in memory until the order is sent.
     */
    private Bitmap[] imageBitmaps;
    private int templateId;
    private Uri uri;

    /**
     * Reads the active layout's error state rather than the passed value, so it must be registered
     * only on addressInputLayout.
     */
    private final ValueChangedListener<Boolean> errorStateChangedListener = new ValueChangedListener<Boolean>() {
        @Override
        public void onValueChanged(Boolean value) {
            setSubmitButtonState(addressInputLayout.getErrorState() ? SubmitButton.STATE_DISABLED : SubmitButton.STATE_ENABLED);
        }
    };

    /**
     * Clears the container and detaches the listener from the previous layout before attaching it
     * to a new one, so a layout that is no longer shown cannot keep toggling the submit button.
     */
    private void onExpandableListValueChanged(StampDeliveryType deliveryType) {
        addressLayoutContainer.removeAllViews();
        if (addressInputLayout != null)
            addressInputLayout.removeErrorStateChangedListener(errorStateChangedListener);

        if (deliveryType == StampDeliveryType.STAMP_DELIVERY_TYPE_LETTER) {
            postCodeField.setVisibility(View.GONE);
            addressInputLayout = letterDeliveryAddressLayout;
            addressInputLayout.addErrorStateChangedListener(errorStateChangedListener);
            addressLayoutContainer.addView(addressInputLayout);
            // Prefills the form from the first saved address in the profile; if the profile has no
            // addresses, the fields stay empty.
            if (profile.addresses.size() != 0)
                addressInputLayout.setValue(profile.addresses.get(0).getAddress());
        } else if (deliveryType == StampDeliveryType.STAMP_DELIVERY_TYPE_PICKUP) {
            // Pickup has no address form, so the button is enabled directly. The error listener
            // was already removed above, so the letter layout no longer affects the button.
            postCodeField.setVisibility(View.VISIBLE);
            setSubmitButtonState(SubmitButton.STATE_ENABLED);
        } else throw new AssertionError("deliveryType: " + deliveryType.toString(getResources()));
    }

    @Override
    protected float getProgressFraction() {
        // This step's share of the overall progress indicator, close to the end of the flow.
        return 0.98f;
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup container) {
        // This step has no right-side title bar view.
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        final PopupActivity activity = (PopupActivity) getParentActivity();

        Bundle arguments = getArguments();

        // Rebuilt from the Bundles written by the argument constructor, so these keys must match
        // the ones used there.
        profile = new Profile(arguments.getBundle(ARG_PROFILE));
        personalInfo = new PersonalInfo(arguments.getBundle(ARG_PERSONAL_INFO));
        email = arguments.getString(ARG_EMAIL);
        count = arguments.getInt(ARG_QUANTITY_LISTS);
        sheet = arguments.getInt(ARG_SHEET);
        stampsInSheet = arguments.getInt(ARG_STAMPS_IN_SHEET);
        comment = arguments.getString(ARG_COMMENT);
        ArrayList<Uri> imageUris = arguments.getParcelableArrayList(ARG_IMAGE_URIS);
        templateId = arguments.getInt(ARG_TEMPLATE_ID);
        // Each URI is decoded through the content resolver on the calling thread. An IOException
        // on any image aborts view creation as an unchecked RuntimeException.
        imageBitmaps = new Bitmap[imageUris.size()];
        ContentResolver contentResolver = activity
                .getContentResolver();
        try {
            for (int i = 0; i < imageBitmaps.length; i++) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUris.get(i));
                imageBitmaps[i] = bitmap;
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }

        uri = imageUris.get(0);

        View view = inflater.inflate(R.layout.fragment_stamp_customer_delivery_type_and_address, container, false);
        addressLayoutContainer = (FrameLayout) view.findViewById(R.id.content_container);

        deliveryTypeListView = (ExpandableListView<StampDeliveryType>) view.findViewById(R.id.content_expandable_list_view);

        postCodeField = view.findViewById(R.id.postcode_field);
        courierDeliveryAddressLayout = new CourierDeliveryAddressLayout(activity);
        letterDeliveryAddressLayout = new LetterDeliveryAddressLayout(activity);

        deliveryTypeListView.setItems(StampDeliveryType.STAMP_DELIVERY_TYPES);
        deliveryTypeListView.addValueChangedListener(new ValueChangedListener<StampDeliveryType>() {
            @Override
            public void onValueChanged(StampDeliveryType value) {
                onExpandableListValueChanged(value);
            }
        });
        // The listener only fires on user changes, so the handler is called once by hand. This
        // gives the initial selection its address layout and button state.
        onExpandableListValueChanged(deliveryTypeListView.getValue());

        // Analytics event for this step, sent only for sheets of 9, 8 or 28 stamps; other sheet
        // sizes log nothing.
        if (stampsInSheet == 9) {
            ThisApp.logEvent(activity, "Створити марку_2_9 марок_ ШАГ_5");
        } else if (stampsInSheet == 8) {
            ThisApp.logEvent(activity, "Створити марку_2_8 марок_ ШАГ_5");
        } else if (stampsInSheet == 28) {
            ThisApp.logEvent(activity, "Створити марку_2_28 марок_ ШАГ_5");
        }
        return view;
    }

    @Override
    protected void implementSubmit() {
        final PopupActivity activity = (PopupActivity) getParentActivity();
        // Read once here on the UI thread so the worker thread can use it for the cost
        // calculation.
        final StampDeliveryType deliveryType = deliveryTypeListView.getValue();
        final Address address;
        if (deliveryType == StampDeliveryType.STAMP_DELIVERY_TYPE_LETTER) {
            Address value;
            try {
                // An invalid letter address becomes null, which makes submit return below without
                // sending a request and without changing the button state.
                value = letterDeliveryAddressLayout.getValue();
            } catch (InvalidValue iv) {
                value = null;
            }
            address = value;
        } else if (deliveryType == StampDeliveryType.STAMP_DELIVERY_TYPE_PICKUP) {
            // Pickup orders are sent with a fixed address
            address = new Address(null, "01001", new Street("1", "вул. Хрещатик", "Khreshatyk st.", new City("355383", "Київ", "Kyiv", new District("581", "Київ", "Kyiv", new Region("10", "Київ", "Kyiv"))), null), "22", null, null, null);
        } else throw new AssertionError("deliveryType: " + deliveryType);
        if (address == null)
            return;

        // The waiting state is set before the thread starts, and the finally block resets the
        // button to enabled on every path, including success.
        setSubmitButtonState(SubmitButton.STATE_WAITING);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The cost is derived from the sheet size and the delivery type. The delivery
                    // type argument itself is read again from the list view on the worker thread.
                    Stamp.createOrder(activity,
                            count,
                            sheet,
                            Stamp.calculateCost(stampsInSheet,
                                    deliveryType),
                            comment,
                            imageBitmaps,
                            address,
                            personalInfo.pib,
                            deliveryTypeListView.getValue(),
                            stampsInSheet,
                            uri,
                            templateId,
                            personalInfo.phone,
                            email);
                } catch (JSONException je) {
                    // Malformed response data and a NotFound error both send the user to the
                    // support popup.
                    je.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showWriteToSupportPopUp();
                        }
                    });
                } catch (NotFound nf) {
                    nf.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showWriteToSupportPopUp();
                        }
                    });
                } catch (UnknownHostException uhe) {
                    // UnknownHostException is a subclass of IOException, so it must be caught
                    // before the IOException clause or the code would not compile. Both cases show
                    // the no-connection popup.
                    uhe.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showNoConnectionPopup();
                        }
                    });
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showNoConnectionPopup();
                        }
                    });
                } catch (final HttpException he) {
                    try {
                        // Server errors carry a JSON body whose message field is shown to the
                        // user. If the body is not JSON or has no message field, getString or the
                        // constructor throws and the raw error text is shown instead.
                        JSONObject errorMessage = new JSONObject(he.errorMessage);
                        final String message = errorMessage.getString("message");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showWarningPopup(message);
                            }
                        });
                    } catch (JSONException je) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showWarningPopup(he.errorMessage);
                            }
                        });
                    }
                } finally {
                    // Runs after any popup above has been posted, so the button returns to enabled
                    // whether the order succeeded or failed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Empty constructor that the framework uses to recreate the fragment; the state then comes
     * from the saved arguments Bundle.
     */
    public DeliveryTypesAddressFragment() {
    }

    /**
     * Packs every order detail into the arguments Bundle instead of fields, so the values survive
     * recreation through the empty constructor. quantityCategories is stored under the count key
     * and read back as count.
     */
    public DeliveryTypesAddressFragment(Profile profile, PersonalInfo personalInfo, String email, int quantityCategories, int sheet, int stampsInSheet, String comment, ArrayList<Uri> imageUris, int templateId) {
        Bundle arguments = new Bundle();
        arguments.putBundle(ARG_PROFILE, profile.toBundle());
        arguments.putBundle(ARG_PERSONAL_INFO, personalInfo.toBundle());
        arguments.putString(ARG_EMAIL, email);
        arguments.putInt(ARG_QUANTITY_LISTS, quantityCategories);
        arguments.putInt(ARG_SHEET, sheet);
        arguments.putInt(ARG_STAMPS_IN_SHEET, stampsInSheet);
        arguments.putString(ARG_COMMENT, comment);
        arguments.putParcelableArrayList(ARG_IMAGE_URIS, imageUris);
        arguments.putInt(ARG_TEMPLATE_ID, templateId);
        setArguments(arguments);
    }
}
