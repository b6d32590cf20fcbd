/*
 * Drives the smart box step of the Ukrainian apply flow with two fields, a user ID and an
 * activation code, and reuses the activity's shared submit button in two modes. In the default
 * mode, submit checks the user ID, fetches that user's smart boxes on a worker thread and opens
 * the delivery fragment with them. Pressing the activate-code button switches submit to a mode
 * that posts the entered code against the user ID, then puts the default mode back. Route data
 * passed to setData is kept in fields, saved to and restored from a Bundle, and the destination is
 * passed on to the delivery fragment. Results from worker threads reach the screen through
 * runOnUiThread.
 */
package ua.valretor.android.app.ui.controller.apply.ukraine.smartbox;

import android.os.Bundle;
import android.util.Streams;
import android.view.LayoutInflater;
import android.view.ValueChangedListener;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.City;
import ua.valretor.android.app.model.ParcelParameters;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.SmartBox;
import ua.valretor.android.app.model.UkraineTariffType;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.ui.controller.apply.ukraine.LayoutController;
import ua.valretor.android.app.ui.fragment.apply.ukraine.smartbox.DeliveryProcessSmartBoxFragment;
import ua.valretor.android.app.ui.view.EditText;
import ua.valretor.android.app.ui.view.SubmitButton;
import ua.valretor.android.app.util.Simplicity;

/**
 * createView must run before saveState or restoreFromState, because both read userIdField and only
 * createView assigns it.
 */
public class ActivateCodeLayoutController implements LayoutController {

    private EditText userIdField;
    private final ApplyActivity activity;
    private final SubmitButton submitButton;
    /**
     * Route and options copied in by setData; toCity and toPostCode go to the delivery fragment,
     * and all of them round-trip through saveState and restoreFromState.
     */
    private String fromPostCode;
    private City fromCity;
    private String toPostCode;
    private City toCity;
    private ParcelParameters parcelParameters;
    private boolean takeWithCourier;
    private boolean deliverWithCourier;
    private boolean sms;
    /**
     * Last Bundle built by saveState; getState returns it, so it is null until saveState has run
     * once.
     */
    private Bundle state;
    private View activateCodeButton;
    private View activationCodeFieldLayout;
    private EditText activationCodeField;

    /**
     * The submit button is owned by the activity; this controller replaces its text and click
     * listener as it changes mode.
     */
    public ActivateCodeLayoutController(ApplyActivity activity, SubmitButton submitButton) {
        this.activity = activity;
        this.submitButton = submitButton;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.layout_apply_smartbox_activate_code, parent, false);
        this.activationCodeFieldLayout = layout.findViewById(R.id.activation_code_field_layout);
        userIdField = (EditText) layout.findViewById(R.id.user_id_code);
        // Any edit clears the error mark, so the red state only lasts until the user types again.
        userIdField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                userIdField.setErrorState(false);
            }
        });
        activationCodeField = (EditText) layout.findViewById(R.id.activation_code_field);
        activationCodeField.addValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onValueChanged(String newValue) {
                activationCodeField.setErrorState(false);
            }
        });
        // Default submit handler, held in a final local so the activation mode can reinstall the
        // same instance when it switches back.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userIdField.getValue();
                // A value of exactly 36 characters passes, while 35 or 37 marks the field; on
                // failure it returns before the button is touched, so the button stays enabled.
                if (userId.isEmpty() || userId.length() != 36) {
                    userIdField.setErrorState(true);
                    userId = null;
                }
                if (userId == null) {
                    return;
                }
                // The waiting state blocks further presses while the request runs; the finally
                // block below re-enables the button whichever way the request ends.
                submitButton.setState(SubmitButton.STATE_WAITING);

                // Copied into a final local so the worker thread's anonymous Runnable can capture
                // it.
                final String userId_ = userId;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Lists the user's smart boxes; the query value and the Authorization
                            // header both come from Simplicity.coolLocDoc.
                            String url = "https://www.post-service.example/ecom/0.0.1/clients/" + userId_ + "/smartBoxes" + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                            // GET with no body and MODE_NO_CACHE, so each press makes a fresh
                            // request; the reply is parsed as a JSON array.
                            JSONArray boxesArray = Streams.getJsonArray(url, activity, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                            // An empty array means the user has no activated box yet, so a warning
                            // asks them to activate one and no fragment opens.
                            boolean anyBoxes = boxesArray.length() != 0;
                            if (!anyBoxes) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showWarningPopup(activity.getResources().getString(R.string.active_code_smart_box_before_continue));
                                        submitButton.setState(SubmitButton.STATE_ENABLED);
                                    }
                                });
                                return;
                            }
                            // A HashSet merges entries only if SmartBox equality makes them equal,
                            // and the response order is not kept in what is passed on.
                            Set<SmartBox> smartBoxes = new HashSet<>();
                            for (int i = 0; i < boxesArray.length(); i++) {
                                JSONObject boxObject = boxesArray.getJSONObject(i);
                                // Each element needs a smartBoxTariff object with a name, plus a
                                // code string; a missing key throws JSONException and shows the
                                // support popup.
                                String name = boxObject.getJSONObject("smartBoxTariff").getString("name");
                                String code = boxObject.getString("code");
                                SmartBox smartBox = new SmartBox(name, code);
                                smartBoxes.add(smartBox);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hands over the boxes, the checked user ID and the
                                    // destination city and post code from setData.
                                    activity.openFragment(new DeliveryProcessSmartBoxFragment(smartBoxes.toArray(new SmartBox[smartBoxes.size()]), userId_, toCity, toPostCode), (byte) 1);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showWriteToSupportPopUp();
                                }
                            });
                        } catch (UnknownHostException e) {
                            // UnknownHostException is caught before the broader IOException; both
                            // end in the no-connection popup.
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showNoConnectionPopup();
                                }
                            });
                        } catch (HttpException exp) {
                            // Reads a message field from the error body as JSON; if the body is
                            // not JSON, or has no message, the raw errorMessage is shown instead.
                            try {
                                final String message = new JSONObject(exp.errorMessage).getString("message");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showWarningPopup(message);
                                    }
                                });
                            } catch (JSONException e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showWarningPopup(exp.errorMessage);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showNoConnectionPopup();
                                }
                            });
                        } finally {
                            // Also runs after the early return for an empty list, so every outcome
                            // leaves the button enabled.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.setState(SubmitButton.STATE_ENABLED);
                                }
                            });
                        }
                    }
                }).start();
            }
        };
        this.activateCodeButton = layout.findViewById(R.id.activate_code_button);
        // Switches to activation mode: reveals the code field, hides this button and gives submit
        // a handler that posts the code.
        activateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activationCodeFieldLayout.setVisibility(View.VISIBLE);
                activateCodeButton.setVisibility(View.GONE);
                submitButton.setText(R.string.smartbox_activate_button);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Waiting is set before validation; the else branch below restores it if
                        // validation fails.
                        submitButton.setState(SubmitButton.STATE_WAITING);
                        String userId = userIdField.getValue();
                        String activationCode = activationCodeField.getValue();
                        // Activation codes must be exactly 13 characters; here the user ID is only
                        // checked for emptiness, not for the 36-character length.
                        if (activationCode.length() != 13) {
                            activationCodeField.setErrorState(true);
                            activationCode = null;
                        }
                        if (userId.isEmpty()) {
                            userIdField.setErrorState(true);
                            userId = null;
                        }
                        // Both checks run before this test, so a single press can mark both
                        // fields.
                        if (userId != null && activationCode != null) {
                            final String userId_ = userId;
                            final String smartBoxCode = activationCode;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Links the code to the user as sender with a POST that
                                        // has an empty body and uses the same credentials as the
                                        // list request.
                                        String url = "https://www.post-service.example/ecom/0.0.1/smart-boxes/" + smartBoxCode + "/use-with-sender/" + userId_ + "/without-group" + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                                        JSONObject output = Streams.getJsonObject(url, activity, Streams.MODE_NO_CACHE, "POST", "".getBytes(), new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
                                        // A successful reply must carry a message, which is shown
                                        // in a warning popup; without one, JSONException leads to
                                        // the support popup.
                                        final String message = output.getString("message");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.showWarningPopup(message);
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.showWriteToSupportPopUp();
                                            }
                                        });
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.showNoConnectionPopup();
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.showNoConnectionPopup();
                                            }
                                        });
                                    } catch (HttpException exp) {
                                        try {
                                            final String message = new JSONObject(exp.errorMessage).getString("message");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.showWarningPopup(message);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.showWarningPopup(exp.errorMessage);
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                            // These run on the main thread right after start(), without waiting
                            // for the POST, so the layout is back in default mode with submit
                            // enabled while the request is still in flight.
                            activationCodeFieldLayout.setVisibility(View.GONE);
                            activateCodeButton.setVisibility(View.VISIBLE);
                            submitButton.setText(R.string.create_post_tag);
                            submitButton.setOnClickListener(onClickListener);
                            submitButton.setState(SubmitButton.STATE_ENABLED);
                        } else {
                            // Failed validation only re-enables the button; activation mode stays,
                            // so the user can correct the marked fields.
                            submitButton.setState(SubmitButton.STATE_ENABLED);
                        }
                    }
                });
            }
        });
        // Default mode on creation; an activation attempt later reinstalls this same listener.
        submitButton.setText(R.string.create_post_tag);
        submitButton.setOnClickListener(onClickListener);
        // Prefills the ID stored in the profile, so the default submit can usually go straight to
        // the list request.
        userIdField.setText(Profile.getUserId(activity));
        return layout;
    }

    @Override
    public void setData(boolean parcelEdit, String parcelEditInfo, String fromPostCode, City fromCity, String toPostCode, City toCity, ParcelParameters parcelParameters, UkraineTariffType tariffType, boolean takeWithCourier, boolean deliverWithCourier, boolean sms) {
        this.fromPostCode = fromPostCode;
        this.fromCity = fromCity;
        this.toPostCode = toPostCode;
        this.toCity = toCity;
        this.parcelParameters = parcelParameters;
        this.takeWithCourier = takeWithCourier;
        this.deliverWithCourier = deliverWithCourier;
        this.sms = sms;
    }

    @Override
    public Bundle getState() {
        // Null before the first saveState; afterwards, the snapshot from the most recent call.
        return state;
    }

    @Override
    public Bundle saveState() {
        // Keys must match restoreFromState exactly, including deliveryWithCourier for the
        // deliverWithCourier field.
        Bundle state = new Bundle();
        state.putString("userId", userIdField.getValue());
        state.putString("fromPostCode", fromPostCode);
        state.putBundle("fromCity", City.toBundle(fromCity));
        state.putString("toPostCode", toPostCode);
        state.putBundle("toCity", City.toBundle(toCity));
        state.putBundle("parcelParameters", ParcelParameters.toBundle(parcelParameters));
        state.putBoolean("takeWithCourier", takeWithCourier);
        state.putBoolean("deliveryWithCourier", deliverWithCourier);
        state.putBoolean("sms", sms);
        // Cached so that getState can return this snapshot without building a new one.
        this.state = state;
        return state;
    }

    @Override
    public void restoreFromState(Bundle state) {
        // Needs createView first, because it writes into userIdField; a boolean key missing from
        // the Bundle reads back as false.
        userIdField.setText(state.getString("userId"));
        fromPostCode = state.getString("fromPostCode");
        fromCity = City.fromBundle(state.getBundle("fromCity"));
        toPostCode = state.getString("toPostCode");
        toCity = City.fromBundle(state.getBundle("toCity"));
        parcelParameters = ParcelParameters.fromBundle(state.getBundle("parcelParameters"));
        takeWithCourier = state.getBoolean("takeWithCourier");
        deliverWithCourier = state.getBoolean("deliveryWithCourier");
        sms = state.getBoolean("sms");
    }

}
