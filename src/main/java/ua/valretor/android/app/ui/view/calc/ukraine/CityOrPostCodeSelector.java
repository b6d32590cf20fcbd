/*
 * Supplies a Selector with a combined city-or-postcode search. getItems fetches matches for the
 * typed query through PostCodeWithCity.getFiltered, createItemView builds one row per match, and
 * onOkay resolves the query to a single PostCodeWithCity when the user confirms. getItems and
 * onOkay cast the given context or activity to PopupActivity, so it must be one, because every
 * handled failure is reported by posting one of its popups with runOnUiThread. Failures do not
 * escape getItems, which returns an empty list instead, while onOkay turns them into NotOkay.
 */
package ua.valretor.android.app.ui.view.calc.ukraine;

import android.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.Ambiguous;
import throwables.HttpException;
import throwables.NotFound;
import throwables.NotOkay;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PostCodeWithCity;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.Selector;

public class CityOrPostCodeSelector extends Selector<PostCodeWithCity, Bundle> {
    public CityOrPostCodeSelector(Context context) {
        super(context);
    }

    public CityOrPostCodeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityOrPostCodeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CityOrPostCodeSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The query is ignored, so the same warning string is returned for any input.
     */
    @Override
    public String getPopupText(Context context, String query) {
        return context.getString(R.string.city_or_postcode_warning);
    }

    @Override
    public List<PostCodeWithCity> getItems(Context context, String query) {
        // The cast is outside the try, so a context that is not a PopupActivity throws
        // ClassCastException even when the lookup would succeed.
        final PopupActivity activity = (PopupActivity) context;
        // Starts as an empty list so that any caught failure below returns no items rather than
        // null.
        List<PostCodeWithCity> filteredItems = new ArrayList<>();
        try {
            filteredItems = PostCodeWithCity.getFiltered(context, query);
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so its catch has to come before
            // the IOException one to be reachable; a failed host lookup shows the no-connection
            // popup without printing a stack trace.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showNoConnectionPopup();
                }
            });
        } catch (NotFound | Ambiguous e) {
            //do nothing
        } catch (HttpException httpException) {
            try {
                // The error body is read as JSON and its "message" field is shown, so a body of
                // {"message":"Bad code"} shows Bad code. A body that is not JSON or has no
                // "message" throws JSONException, which sends control to the raw-body fallback
                // below.
                final String errorMessage = new JSONObject(httpException.errorMessage).getString("message");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showWarningPopup(errorMessage);
                    }
                });
            } catch (JSONException jsonException) {
                // The fallback shows the whole error body unchanged.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showWarningPopup(httpException.errorMessage);
                    }
                });
            }
        } catch (JSONException jsonException) {
            // This JSONException comes from getFiltered itself, not from an error body, and leads
            // to the contact-support popup.
            jsonException.printStackTrace();
            activity.runOnUiThread(() -> activity.showWriteToSupportPopUp());
        }
         catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> activity.showNoConnectionPopup());
        }
        // Holds the matches on success, or the empty starting list after any caught failure,
        // including NotFound and Ambiguous, which post no popup.
        return filteredItems;
    }

    @Override
    public String getHint(Resources resources) {
        return resources.getString(R.string.city_or_postcode);
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater, ViewGroup parent, PostCodeWithCity item, String query, Runnable onSubmit) {
        // The first character of the query picks the layout. A leading digit, as in "01001", means
        // a postcode search, so the row shows the postcode with its city. Otherwise, as in "Kyiv",
        // the row shows the city with its region. The query must hold at least one character for
        // charAt(0).
        if (Character.isDigit(query.charAt(0))) {
            View view = inflater.inflate(R.layout.item_postcode_with_city, parent, false);
            ((TextView) view.findViewById(R.id.name_textview)).setText(item.postCode);
            ((TextView) view.findViewById(R.id.city_textview)).setText(item.city.nameUa);
            return view;
        }

        View view = inflater.inflate(R.layout.item_city, parent, false);
        ((TextView) view.findViewById(R.id.name_textview)).setText(item.city.nameUa);
        ((TextView) view.findViewById(R.id.region_textview)).setText(item.city.district.region.nameUa);
        return view;
    }

    @Override
    public PostCodeWithCity onOkay(Activity activity, String query) throws NotOkay {
        // The same PopupActivity cast as in getItems, done before the lookup.
        final PopupActivity popupActivity = (PopupActivity) activity;
        try {
            List<PostCodeWithCity> filteredItems = PostCodeWithCity.getFiltered(activity, query);
            // Confirming takes the first match from getFiltered. An empty result throws NotOkay.
            if (filteredItems.isEmpty()) {
                throw new NotOkay();
            } else {
                return filteredItems.get(0);
            }
        } catch (UnknownHostException e) {
            popupActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupActivity.showNoConnectionPopup();
                }
            });
        } catch (NotFound | Ambiguous e) {
            // do nothing
        } catch (HttpException httpException) {
            try {
                final String errorMessage = new JSONObject(httpException.errorMessage).getString("message");
                popupActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupActivity.showWarningPopup(errorMessage);
                    }
                });
            } catch (JSONException jsonException) {
                popupActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupActivity.showWarningPopup(httpException.errorMessage);
                    }
                });
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            popupActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupActivity.showWriteToSupportPopUp();
                }
            });
        }
        catch (IOException e) {
            e.printStackTrace();
            popupActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupActivity.showNoConnectionPopup();
                }
            });
        }
        // Reached only after a caught failure, because a successful lookup either returns or
        // throws inside the try. Any popup has already been posted, and the caller still gets
        // NotOkay.
        throw new NotOkay();
    }
}
