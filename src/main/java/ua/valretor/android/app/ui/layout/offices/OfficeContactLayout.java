/*
 * Shows an office's contact tab with working hours, phone, address and an optional note, which
 * setData and setAdditionalInfo fill in after construction. setData loads the opening hours on a
 * background thread and posts them to the UI thread. It also wires the phone button to call or
 * copy the number and the address button to open navigation. The views come from one inflated
 * layout in the instance initializer, which depends on the activity and inflater fields being
 * initialized above it.
 */
package ua.valretor.android.app.ui.layout.offices;

import android.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.Tab;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import throwables.Empty;
import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Office;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.view.OfficeWorkingHoursExpandableView;
import ua.valretor.android.app.util.MSHelperKt;

public class OfficeContactLayout extends FrameLayout implements Tab {

    /**
     * These are declared before the initializer block so they are assigned before it runs, because
     * Java runs field initializers and instance blocks in textual order. The context must be a
     * PopupActivity, or the cast throws.
     */
    private final PopupActivity  activity        = (PopupActivity) getContext();
    private final LayoutInflater layoutInflater  = activity.getLayoutInflater();
    private OfficeWorkingHoursExpandableView officeWorkingHours;
    private TextView                         officeWorkStatusTextView;
    private View                             colorCircleWorkStatusView;
    private TextView                         officePhoneTextView;
    private View                             phoneButton;
    private TextView                         officeAddressTextView;
    private View                             addressButton;
    private TextView                         officeWorkTimeTextView;
    private View additionalInfo;
    private TextView tvAdditionalInfo;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.contacts);
    }

    {
        View view = layoutInflater.inflate(R.layout.layout_office_contact, this, false);
        officeWorkingHours = view.findViewById(R.id.officeWorkingHours);
        officeWorkStatusTextView = view.findViewById(R.id.office_status_textview);
        colorCircleWorkStatusView = view.findViewById(R.id.office_color_circle_status);
        officePhoneTextView = view.findViewById(R.id.phone_textview);
        phoneButton = view.findViewById(R.id.phone_button);
        officeAddressTextView = view.findViewById(R.id.address_textview);
        addressButton = view.findViewById(R.id.address_button);
        additionalInfo = view.findViewById(R.id.additionalInfo);
        tvAdditionalInfo = view.findViewById(R.id.tvAdditionalInfo);
        // The layout is inflated with attachToRoot false and added once here, so its root becomes
        // this frame's only child.
        addView(view);
    }

    public OfficeContactLayout(Context context) {
        super(context);
    }

    public OfficeContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfficeContactLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OfficeContactLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setData(Office office) {
        final PopupActivity popupActivity = (PopupActivity) getContext();
        // Each call starts its own thread. Repeated calls can finish in any order, and whichever
        // finishes last sets the schedule.
        new Thread() {
            @Override
            public void run() {

                try {
                    List officeScheduleList = office.getOpenHoursJson(popupActivity);
                    // The list is handed to the UI thread because Android views must be updated
                    // there.
                    popupActivity.runOnUiThread(() -> officeWorkingHours.setData(officeScheduleList));
                }
                catch (IOException e) {
                    popupActivity.showNoConnectionPopup();
                }
                catch (HttpException e) {
                    popupActivity.showWarningPopup(e.errorMessage);
                }
                catch (Empty empty) {
                    // ignore
                }
            }
        }.start();
        officePhoneTextView.setText(office.phone);
        // A tap asks for the CALL_PHONE permission and dials directly only once it is granted. A
        // denial does nothing.
        phoneButton.setOnClickListener(v -> popupActivity.requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, new Activity.PermissionsRequestCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", office.phone, null));
                popupActivity.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        }));
        // A long press copies the number to the clipboard and shows a popup with it. Returning
        // true consumes the event, so the plain click does not also fire.
        phoneButton.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) popupActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Phone", office.phone);
            clipboard.setPrimaryClip(clip);
            popupActivity.showPopup((inflater, parent) -> {
                View popupView = inflater.inflate(R.layout.popup_phone_copied, parent, false);
                TextView phoneNumberTextView = popupView.findViewById(R.id.phone_textview);
                phoneNumberTextView.setText(office.phone);
                popupView.findViewById(R.id.close_button).setOnClickListener(v12 -> popupActivity.hidePopup());
                return popupView;
            });
            return true;
        });

        // For example, address "A", city "B" and post code "C" give "A, B, C". The same string is
        // shown and used as the navigation query.
        String fullAddress = office.address + ", " + office.cityName + ", " + office.postCode;
        officeAddressTextView.setText(fullAddress);
        addressButton.setOnClickListener(v -> {
            // The first availability check that passes decides the route. One route sends a
            // URL-encoded address query, with spaces turned into '+', to the maps package; the
            // other sends latitude and longitude. If neither check passes, or no activity resolves
            // the intent, the tap does nothing.
            if (MSHelperKt.isGmsAvailable(popupActivity)) {
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + URLEncoder.encode(fullAddress));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(popupActivity.getPackageManager()) != null) {
                    popupActivity.startActivity(mapIntent);
                }
            } else if (MSHelperKt.isHmsAvailable(popupActivity)) {
                Uri gmmIntentUri = Uri.parse("mapapp://navigation?daddr=" + office.location.getLatitude() + "," + office.location.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                if (mapIntent.resolveActivity(popupActivity.getPackageManager()) != null) {
                    popupActivity.startActivity(mapIntent);
                }
            }
        });
    }

    public void setAdditionalInfo(String additionalInfo) {
        // A null or empty value changes nothing, so any earlier text and visibility stay as they
        // were.
        if (!TextUtils.isEmpty(additionalInfo)) {
            tvAdditionalInfo.setText(additionalInfo);
            // Notes beginning with ThisApp.temporarily get a fixed panel height of 80dp. The text
            // gets 20dp side margins and an 8dp top margin, with dp converted to rounded pixels.
            if(additionalInfo.startsWith(ThisApp.temporarily)){
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(Units.dpToPx(80, activity)));
                this.additionalInfo.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.setMargins(Math.round(Units.dpToPx(20, activity)), Math.round(Units.dpToPx(8, activity)), Math.round(Units.dpToPx(20, activity)), 0);
                tvAdditionalInfo.setLayoutParams(params2);
            }
            this.additionalInfo.setVisibility(VISIBLE);
        }
    }
}
