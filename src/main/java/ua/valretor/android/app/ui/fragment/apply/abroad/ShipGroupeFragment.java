/*
 * Lets the user choose or create a shipment group (shown as a folder) and then puts the current
 * shipment into it through a remote shipment-groups service. When the view is created, a
 * background thread fetches the client's groups and filters them by shipment type; for the three
 * international types it also matches the package type. It then hands the list to the adapter on
 * the UI thread. Tapping a group PUTs the shipment into it, saves a local shipment record, then
 * notifies the listener or closes the activity. Creating a group POSTs it and re-runs the fetch so
 * the list refreshes.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.Fragment;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Streams;
import android.view.EditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PackageType;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.activity.apply.ApplyActivity;
import ua.valretor.android.app.util.DateUtil;
import ua.valretor.android.app.util.Simplicity;

public class ShipGroupeFragment extends Fragment {
    /**
     * Filled by readAndUpdate; its click callback is the only path into setFolder.
     */
    protected ShipGroupeAdapter adapter;

    private RecyclerView rvFolders;
    private LinearLayout llAddFolder;
    private Context context;
    /**
     * The string and boolean fields below are copied from the arguments in onCreate and passed
     * through unchanged to the saved shipment and to the listener; shipUUID is the shipment being
     * grouped, uuid is the client that owns the groups.
     */
    private String fromTo;
    private String barcode;
    private String type;
    private String packageType;
    private String uuid;
    private String shipUUID;
    private boolean paidByCardOnline;
    private boolean isParcelEdit;

    /**
     * Optional; when it is null, a successful grouping finishes the activity instead of notifying
     * anyone.
     */
    private OnShipGroupeListener listener;

    /**
     * Returns this so it can be chained straight after newInstance.
     */
    public ShipGroupeFragment setListener(OnShipGroupeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Keys must match the ones onCreate reads; note the shipment uuid is stored under "ship".
     */
    public static ShipGroupeFragment newInstance(String barcode, String shipUUID, String fromTo, String type, String packageType, boolean paidByCardOnline, boolean isParcelEdit) {
        ShipGroupeFragment fragment = new ShipGroupeFragment();
        Bundle args = new Bundle();
        args.putString("barcode", barcode);
        args.putString("ship", shipUUID);
        args.putString("fromTo", fromTo);
        args.putString("type", type);
        args.putString("packageType", packageType);
        args.putBoolean("paidByCardOnline", paidByCardOnline);
        args.putBoolean("isParcelEdit", isParcelEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null or false, but the client uuid is still loaded
        // from the profile below.
        if (getArguments() != null) {
            barcode = getArguments().getString("barcode");
            shipUUID = getArguments().getString("ship");
            fromTo = getArguments().getString("fromTo");
            type = getArguments().getString("type");
            packageType = getArguments().getString("packageType");
            paidByCardOnline = getArguments().getBoolean("paidByCardOnline");
            isParcelEdit = getArguments().getBoolean("isParcelEdit");
        }
        uuid = Profile.getUserId(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ship_groupe, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        llAddFolder = view.findViewById(R.id.llAddFolder);
        // Opens a dialog with one text field; a blank name only shows a toast, otherwise a group
        // is created for this client with the fragment's shipment type.
        llAddFolder.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            EditText input = new EditText(getActivity());

            builder.setTitle(getString(R.string.enter_folder_name));
            builder.setView(input);

            builder.setPositiveButton(R.string.add, (dialogInterface, i) -> {
                String name = input.getText().toString();

                if (name == null || name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.not_by_empty, Toast.LENGTH_LONG).show();
                } else {
                    createFolder(name, uuid, type);
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {});

            builder.show();
        });

        // The clicked group's name is ignored; only its uuid is needed to move this fragment's
        // shipment into it.
        adapter = new ShipGroupeAdapter(getActivity(), (shipmentGroupUUID, name) -> {
            setFolder(shipUUID, shipmentGroupUUID);
        });

        rvFolders = view.findViewById(R.id.rvFolders);
        rvFolders.setAdapter(adapter);

        readAndUpdate();
    }

    /**
     * Both onAttach overloads keep the context, which setFolder later uses to save the shipment
     * from its worker thread.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * PUTs a one-element JSON array such as ["abc"] holding the shipment uuid to the chosen group,
     * on a new thread. Only the first element of the response array is read. Its optional
     * deliveryDate becomes null when absent. The shipment is stored locally with the current time
     * before the response's message is checked. isForeign is true only for a non-empty type
     * starting with "INTERNATIONAL", so "INTERNATIONAL_EXPORT_PLUS" gives true and null gives
     * false.
     */
    private void setFolder(String shipmentUuid, String shipmentGroupUUID) {
        // Captured before the thread starts because it serves both the request and the hop back to
        // the UI thread.
        ApplyActivity activity = (ApplyActivity) getParentActivity();
        final String URL = "https://www.post-api.example/ecom/0.0.1/shipment-groups/" + shipmentGroupUUID + "/shipments?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
        String body = new Gson().toJson(Arrays.asList(shipmentUuid));

        new Thread(() -> {
            try {
                JSONArray res = new JSONArray(Streams.getString(URL, activity, Streams.MODE_NO_CACHE, "PUT", body.getBytes(),
                        new String[]{"Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")}));

                Date deliveryDate = null;
                JSONObject obj = res.getJSONObject(0);
                if (obj.has("deliveryDate")) {
                    deliveryDate = DateUtil.INSTANCE.string2Date(obj.getString("deliveryDate"));
                }
                Shipment.MyShipment shipment = new Shipment.MyShipment(barcode, uuid, false, fromTo, shipmentGroupUUID, Calendar.getInstance().getTime(), deliveryDate);
                shipment.save(context);

                if (obj.getString("message") != null) {
                    activity.runOnUiThread(() -> {
                        if (listener != null)
                            listener.onSendSuccess(barcode, shipmentUuid, fromTo, !TextUtils.isEmpty(type) && type.startsWith("INTERNATIONAL"), PackageType.fromString(packageType), paidByCardOnline, isParcelEdit);
                        else
                            activity.finish();
                    });
                }

            } catch (IOException | JSONException | HttpException e) {
                // Failures are only logged; the listener is not called and the user sees nothing.
                Timber.w(e);
            }
        }).start();
    }

    /**
     * GETs every group of the client on a new thread, keeps the matching ones and posts them to
     * the adapter. A group with an international type is kept only if its type equals this.type
     * and its packageType matches ignoring case, so "PARCEL" matches "parcel". Any other group
     * needs only an equal type.
     */
    private void readAndUpdate() {
        new Thread(() -> {
            try {
                final String URL = "https://www.post-api.example/ecom/0.0.1/shipment-groups/clients/" + uuid + "?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
                JSONArray res = Streams.getJsonArray(URL, getActivity(), Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});


                List<Folder> folders = new ArrayList<>();

                for (int i = 0; i < res.length(); i++) {
                    // Each entry is parsed in its own try, so one malformed group is logged and
                    // skipped without dropping the rest.
                    try {
                        JSONObject jsonObject = res.getJSONObject(i);
                        Folder folder = new Folder(jsonObject.getString("uuid"), jsonObject.getString("name"), jsonObject.getString("type"));

                        if (jsonObject.getString("type").equals("INTERNATIONAL") || jsonObject.getString("type").equals("INTERNATIONAL_CONSIGNMENT") || jsonObject.getString("type").equals("INTERNATIONAL_EXPORT_PLUS")) {
                            // This local shadows the field, hence this.packageType in the
                            // comparison.
                            String packageType = jsonObject.getString("packageType");
                            if (folder.getType().equals(type) && packageType.equalsIgnoreCase(this.packageType))
                                folders.add(folder);
                        } else {
                            if (folder.getType().equals(type)) folders.add(folder);
                        }

                    } catch (Exception ex) {
                        Timber.w(ex);
                    }
                }

                // Skips the update when the fragment is no longer attached by the time the request
                // returns.
                if (isAdded())
                    runOnUiThread(() -> adapter.setData(folders));
            } catch (Exception e) {
                e.printStackTrace();
                Timber.w(e);
            }
        }).start();
    }


    /**
     * POSTs a new group with name, clientUuid and type, adding packageType only when it is
     * non-empty. The response body is ignored; on success readAndUpdate starts another thread to
     * reload the list.
     */
    private void createFolder(String name, String clientUuid, String type) {
        new Thread(() -> {
            final String URL = "https://www.post-api.example/ecom/0.0.1/shipment-groups?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
            JSONObject send = new JSONObject();

            try {
                send.put("name", name);
                send.put("clientUuid", clientUuid);
                send.put("type", type);
                if (packageType != null && !packageType.isEmpty())
                    send.put("packageType", packageType);


                Streams.getJsonObject(URL, getActivity(), Streams.MODE_NO_CACHE, "POST", send.toString().getBytes(),
                        new String[]{"Content-Type", "application/json",
                        "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

                readAndUpdate();
            } catch (IOException | JSONException | HttpException e) {
                Timber.w(e);
            }
        }).start();
    }

    /**
     * Called on the UI thread after a shipment was placed in a group.
     */
    public interface OnShipGroupeListener {
        void onSendSuccess(String barcode, String shipmentUuid, String fromTo, boolean isForeign, PackageType packageType, boolean paidByCardOnline, boolean isParcelEdit);
    }
}
