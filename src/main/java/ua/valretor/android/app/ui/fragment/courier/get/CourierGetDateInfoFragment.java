/*
 * Get-delivery version of the date form: on submit it sends the address, phone number and barcodes
 * it was given, together with the picked date and time slot, to CourierApi on a background thread.
 * The values travel as fragment arguments written by the three-argument constructor and are read
 * back in onCreateView before the shared form is built. A successful request opens
 * CourierResultActivity with the returned data. Each failure type shows a matching popup and sets
 * the submit button back to enabled.
 */
package ua.valretor.android.app.ui.fragment.courier.get;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.CourierApi;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.activity.courier.CourierResultActivity;
import ua.valretor.android.app.ui.fragment.courier.DateInfoFragment;
import ua.valretor.android.app.ui.view.SubmitButton;

public class CourierGetDateInfoFragment extends DateInfoFragment {
    /**
     * Argument keys shared by the constructor, which writes them, and onCreateView, which reads
     * them.
     */
    private static final String ARG_ADDRESS = "address";
    private static final String ARG_PHONE_NUMBER = "phoneNumber";
    private static final String ARG_BARCODES = "barcodes";

    private Address address;
    private String phoneNumber;
    private ArrayList<String> barcodes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Rebuilds the address from the bundle produced by Address.toBundle in the constructor.
        address = new Address(args.getBundle(ARG_ADDRESS));
        phoneNumber = args.getString(ARG_PHONE_NUMBER);
        barcodes = args.getStringArrayList(ARG_BARCODES);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSubmit() {

        PopupActivity activity = (PopupActivity)getParentActivity();
        // The button shows the waiting state before validation; the missing-date exit and every
        // failure handler below set it back to enabled, while the success path does not.
        setSubmitButtonState(SubmitButton.STATE_WAITING);

        Date date = getCalendar();
        // With no date picked, nothing is sent and the user is asked to pick one.
        if (date == null) {
            activity.showWarningPopup(activity.getResources().getString(R.string.need_pick_date));
            setSubmitButtonState(SubmitButton.STATE_ENABLED);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    // requestGetDelivery returns its result directly, so the call blocks this
                    // worker thread rather than the UI thread; the time slot and profile name are
                    // read here as well.
                    String resultData = CourierApi.requestGetDelivery(address, activity,
                            getTimeForCourier(), date, Profile.getProfile(activity).personalInfo.pib,
                            phoneNumber, barcodes);

                    // Screen changes are posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CourierResultActivity.start(activity, resultData);
                        }
                    });
                } catch (final HttpException error) {
                    try {
                        // The error body is parsed as JSON with a message field; if that fails,
                        // the JSONException branch below shows the raw body instead.
                        final String errorMessage = new JSONObject(error.errorMessage).getString("message");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showWarningPopup(errorMessage);
                                setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            }
                        });
                    } catch (final JSONException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showWarningPopup(error.errorMessage);
                                setSubmitButtonState(SubmitButton.STATE_ENABLED);
                            }
                        });
                    }

                } catch (UnknownHostException e) {
                    // UnknownHostException is a subclass of IOException, so it has to be caught
                    // first to be reachable; both lead to the no-connection popup.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showNoConnectionPopup();
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showNoConnectionPopup();
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        }
                    });
                } catch (JSONException e) {
                    // A JSONException from the request call, like NotFound below, leads to the
                    // support popup rather than the connection popup.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showWriteToSupportPopUp();
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        }
                    });
                } catch (NotFound notFound) {
                    notFound.printStackTrace();
                    CourierGetDateInfoFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showWriteToSupportPopUp();
                            setSubmitButtonState(SubmitButton.STATE_ENABLED);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Stores the inputs as arguments for onCreateView; the address must be non-null because
     * toBundle is called on it here.
     */
    public CourierGetDateInfoFragment(ArrayList<String> barcodes, Address address, String phoneNumber) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_BARCODES, barcodes);
        args.putBundle(ARG_ADDRESS, address.toBundle());
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        setArguments(args);
    }

    /**
     * Creates the fragment without arguments; onCreateView reads them, so they must be set before
     * the view is built.
     */
    public CourierGetDateInfoFragment() {

    }

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Returning null here overrides the cancel button that DateInfoFragment would otherwise put in
     * the right slot, leaving both title bar slots empty.
     */
    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup viewGroup) {
        return null;
    }
}
