/*
 * Shows the tracking history for one barcode. It starts on a waiting layout, fetches the event
 * array on a background thread, then switches to either the result screen (onLoaded) or the
 * empty-result screen (onNoResult), posting every view change back to the UI thread. The result
 * screen keeps the header text, the favourite state and the expand state of the event list in
 * fields shared by the click handlers, updateCap, updateFavoritesButton and setExpanded. Events
 * are laid out as the first row, a collapsible middle section, the latest row, and a trailing
 * placeholder row when the latest event is not the code the code treats as delivered. Both screens
 * also create or update the local Shipment record and save it.
 */
package ua.valretor.android.app.ui.main.tracking;

import android.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.databinding.PopupBigSuggestBinding;
import ua.valretor.android.app.model.MailType;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.main.myshipments.ShowBarcodeActivity;
import ua.valretor.android.app.util.DateUtil;

public class TrackingActivity extends PopupActivity {

    /**
     * Intent extra keys for the ShowBarcodeActivity launch made by the barcode button;
     * EXTRA_BARCODE holds the same text as the literal key that start and implementCreateContent
     * use.
     */
    public static final String EXTRA_BARCODE = "barcode";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_DELIVERY_DATE = "deliveryDate";
    /**
     * Barcode read from the launching intent in implementCreateContent; every screen, share text
     * and click handler uses it.
     */
    private String barcode;
    private View favoritesButton;
    private ImageView favoritesButtonIcon;
    private TextView favoritesButtonText;
    private ViewGroup itemsContainer;
    private TextView dropdownTextView;
    /**
     * Whether the middle events are visible; setExpanded writes it and the dropdown click flips
     * it.
     */
    private boolean expanded;
    private ImageView dropdownIcon;
    private TextView nameTextView;
    private TextView descriptionTextView;
    /**
     * Stays null until onLoaded resolves the mail type, and also if that lookup fails; null is
     * written as an empty string in the description and in the barcode-screen extras.
     */
    private String mailTypeName;
    /**
     * User-chosen name from Shipment.getCustomName or the rename result; null means the barcode is
     * shown as the title.
     */
    private String customName;
    /**
     * Row for index 0, kept so setExpanded can toggle its break lines; it stays null until the
     * worker's first posted runnable creates it.
     */
    private TrackingItemView firstItemView;
    private boolean inFavorites;
    private RelativeLayout barcodeButton;

    /**
     * Launches this screen for a barcode; the extra key must match the one read in
     * implementCreateContent.
     */
    public static void start(Context context, String barcode) {
        Intent intent = new Intent(context, TrackingActivity.class);
        intent.putExtra("barcode", barcode);
        context.startActivity(intent);
    }

    /**
     * Fills the header from customName, barcode and mailTypeName. Without a custom name, the
     * barcode is the title and the type, or nothing, is the subtitle. With customName "Gift" and
     * mailTypeName "Parcel", the title is "Gift" and the subtitle is "<barcode>, Parcel". Both
     * text views must already be bound, which happens only in onLoaded.
     */
    private void updateCap() {
        if (customName == null) {
            nameTextView.setText(barcode);
            if (mailTypeName == null)
                descriptionTextView.setText("");
            else
                descriptionTextView.setText(mailTypeName);
        } else {
            nameTextView.setText(customName);
            if (mailTypeName == null)
                descriptionTextView.setText(barcode);
            else
                descriptionTextView.setText(barcode + ", " + mailTypeName);
        }
    }

    /**
     * Syncs the icon and label with inFavorites; call it after every change to that field.
     */
    private void updateFavoritesButton() {
        if (inFavorites) {
            favoritesButtonIcon.setImageResource(R.mipmap.icon_star_lit);
            favoritesButtonText.setText(R.string.in_favorites);
        } else {
            favoritesButtonIcon.setImageResource(R.mipmap.icon_star_empty);
            favoritesButtonText.setText(R.string.add_to_favorites);
        }
    }

    /**
     * Shows or hides the middle-events container and swaps the dropdown label and arrow to match.
     * The first row shows its break lines only while the list is collapsed.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            itemsContainer.setVisibility(View.VISIBLE);
            dropdownTextView.setText(getString(R.string.tracking_collapse));
            dropdownIcon.setImageResource(R.mipmap.icon_expandable_up);
        } else {
            itemsContainer.setVisibility(View.GONE);
            dropdownTextView.setText(getString(R.string.tracking_expand));
            dropdownIcon.setImageResource(R.mipmap.icon_expandable_down);
        }
        // Needed because setExpanded(false) runs in onLoaded before the worker's posted runnables
        // have created the first row.
        if (firstItemView != null)
            firstItemView.setCollapsed(!expanded);
    }

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        barcode = getIntent().getStringExtra("barcode");
        setContentView(R.layout.activity_waiting);

        ThisApp.logEvent(this, "Экран_трекинга_trackingResult");

        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONArray response = Shipment.getTrackingInfo(TrackingActivity.this, barcode);
                    // An empty array is handled the same way as NotFound, by showing the no-result
                    // screen.
                    if (response.length() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onNoResult();
                            }
                        });
                        return;
                    }
                    ThisApp.logEvent(TrackingActivity.this, "Tracking Result");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(response);
                        }
                    });
                } catch (final UnknownHostException e) {
                    // UnknownHostException is caught before its superclass IOException. It is the
                    // only failure that also closes the screen, 4000 ms after the no-connection
                    // popup appears.
                    ThisApp.logEvent(TrackingActivity.this, "Tracking error");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoConnectionPopup();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },4000);
                        }
                    });
                } catch (final IOException e) {
                    // Any other I/O failure shows the same popup, but the screen stays open on the
                    // waiting layout.
                    ThisApp.logEvent(TrackingActivity.this, "Tracking error");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoConnectionPopup();
                        }
                    });
                } catch (final JSONException e) {
                    ThisApp.logEvent(TrackingActivity.this, "Tracking error");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWriteToSupportPopUp();
                        }
                    });
                } catch (final HttpException httpException) {
                    ThisApp.logEvent(TrackingActivity.this, "Tracking error");
                    // The error body is first read as JSON with a message field; for example,
                    // {"message":"Bad code"} shows "Bad code". If that parse fails, the raw body
                    // text is shown instead.
                    try {
                        final String errorMessage = new JSONObject(httpException.errorMessage).getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWarningPopup(errorMessage);
                            }
                        });
                    } catch (JSONException e1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWarningPopup(httpException.errorMessage);
                            }
                        });
                    }
                } catch (NotFound e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNoResult();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Runs on the UI thread with a non-empty array: the last element is the latest status and the
     * first supplies the mail type. It switches to the result layout, binds the views and
     * handlers, saves the shipment, then builds the event rows on a second worker thread.
     */
    private void onLoaded(final JSONArray response) {
        setContentView(R.layout.activity_tracking);

        findViewById(R.id.back_button).setOnClickListener(v -> {
            hideKeyboard();
            onBackPressed();
        });
        final String lastEventName;
        try {
            // The last element's eventName becomes the status quoted in the share text.
            JSONObject jsonObject = response.getJSONObject(response.length() - 1);
            lastEventName = jsonObject.getString("eventName");
        } catch (final JSONException e) {
            e.printStackTrace();
            runOnUiThread(() -> showWriteToSupportPopUp());
            // Returning here leaves the header, the favourites and the event rows unbound.
            return;
        }
        findViewById(R.id.share_button).setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The text reads as shipment_with_barcode, the barcode, has_status and the quoted
            // event name, joined by spaces.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shipment_with_barcode) + " " + barcode + " " + getString(R.string.has_status) + " \"" + lastEventName + "\"");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });

        nameTextView = (TextView) findViewById(R.id.name_textview);
        descriptionTextView = (TextView) findViewById(R.id.description_textview);

        barcodeButton = (RelativeLayout) findViewById(R.id.barcodeButton);
        // Tapping either header text copies the barcode once; both listeners are cleared after the
        // first tap, so later taps do nothing.
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyBarcodeToClipboard();
                descriptionTextView.setOnClickListener(null);
                nameTextView.setOnClickListener(null);
            }
        });
        descriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyBarcodeToClipboard();
                descriptionTextView.setOnClickListener(null);
                nameTextView.setOnClickListener(null);
            }
        });
        customName = Shipment.getCustomName(this, barcode);
        try {
            JSONObject firstItem = response.getJSONObject(0);
            // The first event's mailType picks the type name. If either lookup fails, mailTypeName
            // stays null and updateCap is skipped, so the header stays empty.
            mailTypeName = MailType.getMailTypeName(this, firstItem.getInt("mailType"));
            updateCap();
        } catch (JSONException e) {
            runOnUiThread(() -> showWriteToSupportPopUp());
        } catch (NotFound e) {
            e.printStackTrace();
            runOnUiThread(() -> showWriteToSupportPopUp());
        }

        // Creates the local record if needed, stores the type name as its description, marks it
        // opened and saves it. This same instance is then reused by the rename, favourite and
        // barcode handlers below.
        final Shipment shipment = Shipment.createShipmentIfNotExists(this, barcode);
        shipment.setDescription(mailTypeName == null ? "" : mailTypeName);
        shipment.notifyOpen();
        shipment.save(this);

        findViewById(R.id.change_name_button).setOnClickListener(v -> ChangeNameActivity.startForResult(this, barcode, customName, new Activity.ResultCallback() {
            @Override
            public void onResult(Activity activity, Intent data) {
                // The result carries the new name under "new-name"; it updates both the header and
                // the saved record.
                customName = data.getStringExtra("new-name");
                updateCap();
                shipment.setCustomName(customName);
                shipment.save(TrackingActivity.this);
            }
        }));

        favoritesButton = findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(v -> {
            // When no shipment is a favourite yet, a hint popup is shown 200 ms later. The check
            // runs before the toggle below, which still happens.
            if (Shipment.getFavoriteShipments(this).length == 0) {
                PopupBigSuggestBinding popupBinding = PopupBigSuggestBinding.inflate(getLayoutInflater());
                postDelayed(() -> {
                    showPopup((inflater, parent) -> {
                        popupBinding.btnClose.setOnClickListener(v1 -> hidePopup());
                        popupBinding.tvSuggest.setText(R.string.txt_favorite_suggest);
                        return popupBinding.getRoot();
                    }, popupBinding.getRoot().getHeight());
                }, 200);
            }

            // Flip the state, persist it, then redraw the button.
            inFavorites = !inFavorites;
            shipment.setInFavorites(inFavorites);
            shipment.save(this);
            updateFavoritesButton();
        });
        favoritesButtonIcon = (ImageView) findViewById(R.id.favorites_button_icon);
        favoritesButtonText = (TextView) findViewById(R.id.favorites_button_text);
        // The initial state comes from the stored record for this barcode.
        inFavorites = Shipment.isInFavorites(this, barcode);
        updateFavoritesButton();

        itemsContainer = (ViewGroup) findViewById(R.id.items_container);
        dropdownTextView = (TextView) findViewById(R.id.dropdown_text);
        dropdownIcon = (ImageView) findViewById(R.id.dropdown_icon);
        ViewGroup firstItemContainer = (ViewGroup) findViewById(R.id.first_item_container);
        ViewGroup currentItemContainer = (ViewGroup) findViewById(R.id.current_item_container);
        ViewGroup lastItemContainer = (ViewGroup) findViewById(R.id.last_item_container);

        final View dropdown = findViewById(R.id.dropdown);
        dropdown.setOnClickListener(v -> {
            ThisApp.logEvent(TrackingActivity.this, "Экран_трекинга_trackingClick");
            setExpanded(!expanded);
        });
        // Starts collapsed. firstItemView is still null here, so the worker-created first row
        // collapses itself when it is made.
        setExpanded(false);

        // JSON is read on this worker, while each row is built and added in its own posted
        // runnable, so rows are added in array order.
        new Thread() {
            @Override
            public void run() {
                try {
                    final boolean delivered;
                    int lastEvent = response.getJSONObject(response.length() - 1).getInt("event");
                    // When the latest event code is 41000, delivered is true: the latest row hides
                    // its lines and no placeholder row is added.
                    delivered = lastEvent == 41000;
                    for (int i = 0; i < response.length(); i++) {
                        final int itemIndex = i;
                        final JSONObject jsonObject = response.getJSONObject(itemIndex);
                        runOnUiThread(() -> {
                            dropdown.setVisibility(View.VISIBLE);
                            try {
                                // Arguments are: first for index 0, current for the last index,
                                // done false, and hideLines only for the last row of a delivered
                                // shipment.
                                TrackingItemView tiv = new TrackingItemView(TrackingActivity.this, jsonObject, itemIndex == 0, itemIndex == response.length() - 1, false, delivered && itemIndex == response.length() - 1);
                                if (itemIndex == 0) {
                                    firstItemView = tiv;
                                    firstItemView.setCollapsed(true);
                                }
                                // The last index goes to the current container, index 0 to the
                                // first container, and the rest to the collapsible container. With
                                // a single event, index 0 is also the last, so it lands in the
                                // current container yet still becomes firstItemView.
                                if (itemIndex == response.length() - 1)
                                    currentItemContainer.addView(tiv);
                                else if (itemIndex == 0)
                                    firstItemContainer.addView(tiv);
                                else
                                    itemsContainer.addView(tiv);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> showWriteToSupportPopUp());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> showWriteToSupportPopUp());
                            }
                        });
                    }
                    // Placeholder row holding only an eventName, built with done and hideLines
                    // set; TrackingItemView skips the missing place and date.
                    if (!delivered) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("eventName", getString(R.string.tracking_done));
                        runOnUiThread(() -> {
                            try {
                                lastItemContainer.addView(new TrackingItemView(TrackingActivity.this, jsonObject, false, false, true, true));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> showWriteToSupportPopUp());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> showWriteToSupportPopUp());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> showWriteToSupportPopUp());
                }
            }
        }.start();

        //Barcode Button
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Passes the type name, the last update time as dd.MM.yyyy, HH:mm:ss, the barcode,
                // and a short delivery date or null. Any exception is only printed, so the tap
                // then opens nothing.
                try {
                    intent = new Intent(TrackingActivity.this, ShowBarcodeActivity.class);
                    intent.putExtra(EXTRA_DESCRIPTION, mailTypeName == null ? "" : mailTypeName);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
                    String formatedDate = simpleDateFormat.format(shipment.getUpdatedAt());
                    intent.putExtra(EXTRA_DATE, formatedDate);
                    intent.putExtra(EXTRA_CODE, barcode);
                    intent.putExtra(EXTRA_DELIVERY_DATE, shipment.deliveryDateShipment == null ? null : DateUtil.INSTANCE.getFORMAT_SHORT().format(shipment.deliveryDateShipment));

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shown for an empty array or NotFound. mailTypeName is still null on these paths, so the
     * saved description is empty. The favourite button works as in onLoaded, but its initial state
     * is read from this shipment instance.
     */
    private void onNoResult() {
        final Shipment shipment = Shipment.createShipmentIfNotExists(this, barcode);
        shipment.setDescription(mailTypeName == null ? "" : mailTypeName);
        shipment.notifyOpen();
        shipment.save(this);

        setContentView(R.layout.activity_tracking_no_result);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.contact_us_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0800000000"));
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.message_textview)).setText(Html.fromHtml(getString(R.string.tracking_barcode_error_msg, barcode)));

        favoritesButton = findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(v -> {

            if (Shipment.getFavoriteShipments(this).length == 0) {
                PopupBigSuggestBinding popupBinding = PopupBigSuggestBinding.inflate(getLayoutInflater());
                postDelayed(() -> {
                    showPopup((inflater, parent) -> {
                        popupBinding.btnClose.setOnClickListener(v1 -> hidePopup());
                        popupBinding.tvSuggest.setText(R.string.txt_favorite_suggest);
                        return popupBinding.getRoot();
                    }, popupBinding.getRoot().getHeight());
                }, 200);
            }

            inFavorites = !inFavorites;
            shipment.setInFavorites(inFavorites);
            shipment.save(this);
            updateFavoritesButton();
        });
        favoritesButtonIcon = (ImageView) findViewById(R.id.favorites_button_icon);
        favoritesButtonText = (TextView) findViewById(R.id.favorites_button_text);
        inFavorites = shipment.isInFavorites();
        updateFavoritesButton();
    }

    /**
     * Puts the barcode on the clipboard as plain text labelled barcode_to_clipboard, then shows
     * the copied popup in the popup_barcode frame. The result layout must be current for that
     * frame to be found.
     */
    private void copyBarcodeToClipboard() {
        FrameLayout popupBarcodeCopied = (FrameLayout) findViewById(R.id.popup_barcode);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("barcode_to_clipboard", barcode);
        clipboard.setPrimaryClip(clip);

        showAutoHidingBarcodeCopiedPopup(popupBarcodeCopied);
    }
}
