/*
 * Shows the post code for an address passed in through the fragment arguments. The Address
 * constructor stores the address as a nested bundle, and onCreateView rebuilds it, returns a
 * wrapper view at once and starts a background thread that looks up the unique post code. On
 * success the wrapper's content is replaced on the UI thread with a result view. Its copy button
 * puts the code on the clipboard, hands it to the PostCodeActivity and shows a confirmation popup.
 * When the lookup fails, the fragment either opens the no-result activity and pops this screen, or
 * shows a popup suited to the error.
 */
package ua.valretor.android.app.ui.fragment.postcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.Ambiguous;
import throwables.Empty;
import throwables.HttpException;
import throwables.NotFound;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Address;
import ua.valretor.android.app.model.PostCode;
import ua.valretor.android.app.ui.activity.postcode.FindPostCodeNoResultActivity;
import ua.valretor.android.app.ui.activity.postcode.PostCodeActivity;

public class FindPostCodeResultFragment extends PostCodeActivityFragment {
    private static final String ARG_ADDRESS = "address";

    @Override
    protected View createTitleBarBottomView(LayoutInflater inflater, ViewGroup container) {
        // Returning null makes the base onResume leave the title bar container cleared with
        // nothing added.
        return null;
    }

    /**
     * onCreateView reads the address from the arguments, so a fragment built this way needs
     * arguments of the same shape that the Address constructor stores.
     */
    public FindPostCodeResultFragment() {
        super();
    }

    public FindPostCodeResultFragment(Address address) {
    	super();
        Bundle args = new Bundle();
        // Stored as a nested bundle under ARG_ADDRESS so that onCreateView can rebuild it with the
        // Address bundle constructor.
        args.putBundle(ARG_ADDRESS, address.toBundle());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means only a PostCodeActivity can host this fragment, and the activity is
        // needed for the lookup, the popups and the result reporting.
        final PostCodeActivity activity = (PostCodeActivity) getParentActivity();
        Bundle args = getArguments();
        final Address address = new Address(args.getBundle(ARG_ADDRESS));
        // The wrapper is returned before the lookup finishes, and its inner group v is later
        // emptied and filled with the result view.
        View wrapperView = inflater.inflate(R.layout.view_wrapper, container, false);
        ViewGroup v = (ViewGroup) wrapperView.findViewById(R.id.wrapper_view);
        // The lookup blocks, so it runs on this thread, which captures inflater, v, activity and
        // address as effectively final locals.
        class FindPostCodeThread extends Thread {
            @Override
            public void run() {
                final String postCode;
                try {
                    // Going by the catch clauses below, no match or several matches arrive as
                    // NotFound or Ambiguous, and transport, HTTP or parsing problems arrive as the
                    // other exceptions.
                    postCode = PostCode.findUniquePostCodeByAddress(activity, address.street, address.house);
                    // View changes must happen on the UI thread, so the result view is built
                    // inside a posted Runnable.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Clears the wrapper's current children so that only the result view
                            // remains.
                            v.removeAllViews();
                            View view = inflater.inflate(R.layout.fragment_find_postcode_result, v, false);
                            TextView postCodeTextView = view.findViewById(R.id.postcode_textview);
                            postCodeTextView.setText(postCode);
                            View.OnClickListener onClickCopyPostCode = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Post code", postCode);
                                    clipboard.setPrimaryClip(clip);
                                    // Besides copying, the code is passed to the activity as its
                                    // result, and the popup repeats it next to a close button that
                                    // hides the popup again.
                                    activity.setResultPostCode(postCode);
                                    activity.showPopup((inflater, container) -> {
                                        View view = inflater.inflate(R.layout.popup_postcode_copied, container, false);
                                        TextView postCodeTextView = view.findViewById(R.id.postcode_textview);
                                        postCodeTextView.setText(postCode);
                                        View closeButton = view.findViewById(R.id.close_button);
                                        closeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                activity.hidePopup();
                                            }
                                        });
                                        return view;
                                    });
                                }
                            };
                            view.findViewById(R.id.copy_to_clipboard_button).setOnClickListener(onClickCopyPostCode);
                            TextView addressTextVIew = view.findViewById(R.id.address_textview);
                            // Builds the street name and house, then the city name on a second
                            // line: street X, house 5, city Y gives "X, 5" over "Y".
                            addressTextVIew.setText(address.street.nameUa + ", " + address.house + "\n" + address.street.city.nameUa);
                            v.addView(view);
                        }
                    });
                } catch (NotFound | Ambiguous e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FindPostCodeNoResultActivity.start(activity);
                            // Empty from popBackStack is swallowed, so an empty back stack just
                            // leaves the current screen in place.
                            try {
                            	activity.popBackStack();
                            } catch (Empty ex) {
                            }
                        }
                    });
                } catch (JSONException e) {
                    Timber.w(e);
                    // A response that cannot be parsed is logged, and the user is pointed to
                    // support instead of being told to check the connection.
                    activity.runOnUiThread(activity::showWriteToSupportPopUp);
                } catch (UnknownHostException e) {
                    // Caught before IOException, which it extends, so a failed host name lookup
                    // shows the no-connection popup without logging.
                    activity.runOnUiThread(activity::showNoConnectionPopup);
                } catch (HttpException e) {
                    // The error body is first read as JSON with a "message" field, so
                    // {"message":"Street not found"} shows "Street not found"; if the parse fails,
                    // the raw body is shown instead.
                    try {
                        JSONObject json = new JSONObject(e.errorMessage);
                        final String errorMessage = json.getString("message");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showWarningPopup(errorMessage);
                            }
                        });
                    } catch (JSONException je) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showWarningPopup(e.errorMessage);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Other I/O failures are logged and, like a host lookup failure, shown as no
                    // connection.
                    Timber.w(e);
                    activity.runOnUiThread(activity::showNoConnectionPopup);
                }
            }
        }
        FindPostCodeThread findPostCodeThread = new FindPostCodeThread();
        findPostCodeThread.start();
        // The analytics event is logged as soon as the lookup starts, whatever its outcome.
        ThisApp.logEvent(activity, "Знайти_індекс_2");
        return wrapperView;
    }
}
