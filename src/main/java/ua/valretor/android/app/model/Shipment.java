/*
 * Keeps tracked parcels as one JSON file per barcode under the app's "shipments" directory, and
 * wraps the remote calls for status history and deletion. Static helpers such as getShipment,
 * addToFavorites and setCustomName load a file, change one field and save it back, creating a
 * fresh Shipment when no file exists. toJson and the JSONObject constructor define the storage
 * format, and fromJson picks MyShipment when the stored "type" says so. notifyStatus and
 * notifyOpen move the updatedAt and openAt timestamps that isNew and areNewItems compare.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.util.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import throwables.CriticalError;
import throwables.HttpException;
import throwables.NotFound;

import timber.log.Timber;

import ua.valretor.android.app.util.Simplicity;

import util.Objects;

public class Shipment {

    public final String barcode;
    /**
     * lastStatus is the last status text accepted by notifyStatus; it may be null and is then left
     * out of the saved JSON.
     */
    private String lastStatus, customName, description;
    private String forderID;
    public Date deliveryDateShipment;

    // Дата последнего обновления статуса посылки
    private Date updatedAt;
    /**
     * Time the user last opened this shipment, set by notifyOpen and compared against updatedAt in
     * isNew.
     */
    private Date openAt;
    private boolean inFavorites;
    private String typeShip;
    private String typePost;

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getTypeShip() {
        return typeShip;
    }

    public void setTypeShip(String typeShip) {
        this.typeShip = typeShip;
    }

    public String getTypePost() {
        return typePost;
    }

    public void setTypePost(String typePost) {
        this.typePost = typePost;
    }

    public String getForderID() {
        return forderID;
    }

    public void setForderID(String forderID) {
        this.forderID = forderID;
    }

    /**
     * Only a changed status does anything: the new value and the current time are stored and saved
     * to disk, and then StatusChanged is thrown. Callers learn of a change through the exception
     * rather than a return value. Equal values, including two nulls, return normally.
     */
    public void notifyStatus(Context c, String lastStatus) throws StatusChanged {
        if (!Objects.equal(lastStatus, this.lastStatus)) {
            this.lastStatus = lastStatus;
            this.updatedAt = new Date(System.currentTimeMillis());
            save(c);
            throw new StatusChanged();
        }
    }

    /**
     * Only updates memory; the caller must call save for it to persist.
     */
    public void notifyOpen() {
        this.openAt = new Date(System.currentTimeMillis());
    }

    /**
     * True when the status changed after the last open. Example: created at t (both stamps t), a
     * status change at t+5 makes updatedAt t+5 later than openAt t, so it is new; notifyOpen at
     * t+10 clears it.
     */
    public boolean isNew() {
        return openAt.getTime() < updatedAt.getTime();
    }

    public boolean isInFavorites() {
        return inFavorites;
    }

    public void setInFavorites(boolean isInFavorites) {
        this.inFavorites = isInFavorites;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getName() {
        return customName == null ? barcode : customName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A plain Shipment is tracked only while in favorites; MyShipment overrides this to always
     * track.
     */
    public boolean toTrack() {
        return inFavorites;
    }

    /**
     * JSONObject.put drops a key whose value is null, so a null lastStatus, customName,
     * description or folder id is simply absent from the file.
     */
    JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("barcode", barcode);
        jsonObject.put("lastStatus", lastStatus);
        jsonObject.put("updatedAt", updatedAt.getTime());
        jsonObject.put("openAt", openAt.getTime());
        jsonObject.put("inFavorites", inFavorites);
        jsonObject.put("customName", customName);
        jsonObject.put("description", description);
        jsonObject.put("folderId", forderID);
        return jsonObject;
    }

    /**
     * Reverses toJson, with fallbacks for missing optional keys: lastStatus and customName become
     * null, and description and the folder id become an empty string, the folder id through the
     * catch. So a description saved as null comes back as "".
     */
    Shipment(JSONObject jsonObject) throws JSONException {
        this.barcode = jsonObject.getString("barcode");

        this.lastStatus = jsonObject.optString("lastStatus", null);
        this.updatedAt = new Date(jsonObject.getLong("updatedAt"));
        this.openAt = new Date(jsonObject.getLong("openAt"));
        this.inFavorites = jsonObject.getBoolean("inFavorites");

        this.customName = jsonObject.optString("customName", null);
        this.description = jsonObject.has("description") ? jsonObject.getString("description") : "";
        try {
            this.forderID = jsonObject.getString("folderId");
        } catch (Throwable addErrorAppMetrica) {
            forderID = "";
        }

    }

    /**
     * Both timestamps share the creation time, so a fresh shipment is not new; nothing is written
     * to disk until save is called.
     */
    public Shipment(String barcode) {
        this.barcode = barcode;
        this.updatedAt = new Date(System.currentTimeMillis());
        this.openAt = new Date(System.currentTimeMillis());
        this.inFavorites = false;
    }

    /**
     * Created on demand so listing and writing never face a missing directory.
     */
    private static File getShipmentsDir(Context c) {
        File dir = new File(c.getFilesDir(), "shipments");
        dir.mkdirs();
        return dir;
    }

    private static File getShipmentFile(Context c, String barcode) throws IOException {
        File dir = getShipmentsDir(c);
        File file = new File(dir, barcode);
        // The barcode becomes a file name, so the canonical parent must be the shipments directory
        // itself. A name like "../x" or "a/b" resolves elsewhere and is rejected with
        // FileNotFoundException, which getShipment reports as NotFound.
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(dir.getCanonicalFile()))
            throw new FileNotFoundException(barcode);
        return file;
    }

    /**
     * Overwrites the barcode's file with the current JSON; I/O and JSON failures surface as
     * unchecked RuntimeException.
     */
    public void save(Context c) {
        try {
            Streams.stringToStream(toJson().toString(),
                    new FileOutputStream(getShipmentFile(c, barcode)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes only the local file; both the result of delete and a rejected barcode are ignored.
     */
    public void remove(Context c) {
        try {
            getShipmentFile(c, barcode).delete();
        } catch (IOException ignored) {
        }
    }

    /**
     * Sends a DELETE built from userBarcode, not from this shipment's barcode, and returns the
     * response body; a 404 becomes NotFound and other HTTP errors propagate.
     */
    public String removeFromServer(Context context, String userBarcode)
            throws IOException, HttpException, NotFound {
        try {
            return Streams.getString("https://www.post.example/ecom/0.0.1/shipments/" + userBarcode + "?token="
                            + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"),
                    context, Streams.MODE_NO_CACHE, "DELETE", null,
                    new String[] { "Content-Type", "application/json", "Authorization",
                            Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I") });
        } catch (HttpException e) {
            if (e.responseCode == 404)
                throw new NotFound();
            throw e;
        }
    }

    /**
     * Files without a "type" key load as a plain Shipment, "MyShipment" loads the subclass, and
     * any other value throws RuntimeException.
     */
    private static Shipment fromJson(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.optString("type", null);
        if (type == null)
            return new Shipment(jsonObject);
        else if (type.equals("MyShipment"))
            return new MyShipment(jsonObject);
        else
            throw new RuntimeException("type: " + type);
    }

    /**
     * A missing file means NotFound, and other I/O errors become RuntimeException. An unreadable
     * JSON file is logged and replaced by a new, unsaved Shipment, so one corrupt file does not
     * stop getShipments.
     */
    public static Shipment getShipment(Context c, String barcode) throws NotFound {
        try {
            return fromJson(
                    new JSONObject(Streams.streamToString(new FileInputStream(getShipmentFile(c, barcode)))));
        } catch (FileNotFoundException e) {
            throw new NotFound(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            Timber.w(e, "getShipment error, return new");
            return new Shipment(barcode);
        }
    }

    public static Shipment createShipmentIfNotExists(Context c, String barcode) {
        try {
            return getShipment(c, barcode);
        } catch (NotFound unreachable) {
            return new Shipment(barcode);
        }
    }

    public static Shipment[] getShipments(Context c) {
        // Every file name in the directory is taken as a barcode; since each was just listed,
        // NotFound here is treated as a CriticalError.
        String[] files = getShipmentsDir(c).list();
        Shipment[] shipments = new Shipment[files.length];
        for (int k = 0; k < files.length; k++) {
            try {
                shipments[k] = getShipment(c, files[k]);
            } catch (NotFound unreachable) {
                throw new CriticalError(unreachable);// Impossible (!)
            }
        }
        return shipments;
    }

    public static Shipment[] getFavoriteShipments(Context c) {
        Shipment[] shipments = getShipments(c);
        List<Shipment> toTrack = new ArrayList<>();
        for (Shipment shipment: shipments)
            if (shipment.isInFavorites())
                toTrack.add(shipment);
        return toTrack.toArray(new Shipment[0]);
    }

    public static boolean isInFavorites(Context c, String barcode) {
        try {
            return getShipment(c, barcode).inFavorites;
        } catch (NotFound ignored) {
            return false;
        }
    }

    /**
     * Loads or creates the shipment, sets the flag and saves it, so favoriting an unknown barcode
     * creates its file.
     */
    public static void addToFavorites(Context c, String barcode) {
        try {
            Shipment shipment = getShipment(c, barcode);
            shipment.inFavorites = true;
            shipment.save(c);
        } catch (NotFound unreachable) {
            Shipment shipment = new Shipment(barcode);
            shipment.inFavorites = true;
            shipment.save(c);
        }
    }

    /**
     * Unlike addToFavorites, this leaves an unknown barcode without a file.
     */
    public static void removeFromFavorites(Context c, String barcode) {
        try {
            Shipment shipment = getShipment(c, barcode);
            shipment.inFavorites = false;
            shipment.save(c);
        } catch (NotFound ignored) {
        }
    }

    public static String getCustomName(Context c, String barcode) {
        try {
            return getShipment(c, barcode).customName;
        } catch (NotFound e) {
            return null;
        }
    }

    /**
     * Uses the same load-or-create pattern as addToFavorites; a null name makes getName fall back
     * to the barcode.
     */
    public static void setCustomName(Context c, String barcode, String customName) {
        try {
            Shipment shipment = getShipment(c, barcode);
            shipment.customName = customName;
            shipment.save(c);
        } catch (NotFound e) {
            Shipment shipment = new Shipment(barcode);
            shipment.customName = customName;
            shipment.save(c);
        }
    }

    public static JSONArray getTrackingInfo(Context context, String barcode)
            throws JSONException, IOException, HttpException, NotFound {
        try {
            return Streams.getJsonArray("https://www.post.example/status-tracking/0.0.1/statuses?barcode=" + barcode, context,
                    Streams.MODE_NO_CACHE, "GET", null,
                    new String[] { "Content-Type", "application/json", "Authorization",
                            Simplicity.coolLocDoc("16;OK;LMnEYd;BYxLC11;0RKAsgj;9;F50ItJSjmoZvHjzQ9is4pAfAUs6Uqe3ALSBsGc4Dwjjk8OCM1GUKmkZ6MbZE/FIY") });
        } catch (HttpException e) {
            // A 404, and any HttpException carrying a code below 400, becomes NotFound, as does a
            // NullPointerException raised during the request; other HTTP errors are rethrown.
            if (e.responseCode == 404 || e.responseCode < 400)
                throw new NotFound();
            throw e;
        } catch (NullPointerException e) {
            throw new NotFound();
        }
    }

    /**
     * A Shipment carrying a uuid, creation and delivery dates, and flags. It is always tracked and
     * is saved with type "MyShipment" so fromJson can rebuild it.
     */
    public static class MyShipment extends Shipment {

        public final Date createdAt, deliveryDate;

        public String uuid, paymentStatus;
        public final boolean international, forms;
        public boolean paidByRecipient;

        /**
         * The constructors without a forms argument pass false for it; paymentStatus and
         * paidByRecipient stay null and false unless given.
         */
        public MyShipment(String barcode, String uuid, boolean international, String description, String forderID, Date createdAt, Date deliveryDate) {
            this(barcode, uuid, international, false, description, forderID, createdAt, deliveryDate);
        }

        public MyShipment(String barcode, String uuid, boolean international, String description, String forderID, Date createdAt, Date deliveryDate, String paymentStatus, boolean paidByRecipient) {
            this(barcode, uuid, international, false, description, forderID, createdAt, deliveryDate, paymentStatus, paidByRecipient);
        }

        public MyShipment(String barcode, String uuid, boolean international, boolean forms, String description, String forderID, Date createdAt, Date deliveryDate) {
            super(barcode);
            this.createdAt = createdAt;
            this.deliveryDate = deliveryDate;
            this.uuid = uuid;
            this.international = international;
            this.forms = forms;
            this.setForderID(forderID);
            this.setDescription(description);
        }

        public MyShipment(String barcode, String uuid, boolean international, boolean forms, String description, String forderID, Date createdAt, Date deliveryDate, String paymentStatus, boolean paidByRecipient) {
            super(barcode);
            this.createdAt = createdAt;
            this.deliveryDate = deliveryDate;
            this.uuid = uuid;
            this.international = international;
            this.forms = forms;
            this.setForderID(forderID);
            this.setDescription(description);
            this.paymentStatus = paymentStatus;
            this.paidByRecipient = paidByRecipient;
        }

        @Override
        public boolean toTrack() {
            return true;
        }

        /**
         * paymentStatus and paidByRecipient are not in the stored JSON, so they come back as null
         * and false; a missing deliveryDate is replaced by the current time.
         */
        MyShipment(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.uuid = jsonObject.getString("uuid");
            this.createdAt = new Date(jsonObject.getLong("createdAt"));
            this.international = jsonObject.getBoolean("international");
            this.forms = jsonObject.getBoolean("forms");
            if (jsonObject.has("deliveryDate")) this.deliveryDate = new Date(jsonObject.getLong("deliveryDate"));
            else this.deliveryDate = Calendar.getInstance().getTime();
        }

        /**
         * Held only in memory; toJson does not write it.
         */
        public double deliveryPrice;

        @Override
        JSONObject toJson() throws JSONException {
            JSONObject s = super.toJson();
            s.put("type", "MyShipment");
            s.put("uuid", this.uuid);
            s.put("createdAt", this.createdAt.getTime());
            s.put("international", this.international);
            s.put("forms", this.forms);
            // A null deliveryDate is saved as the current time, matching the fallback used when
            // reading.
            if (deliveryDate != null) s.put("deliveryDate", deliveryDate.getTime());
            else s.put("deliveryDate", Calendar.getInstance().getTime().getTime());
            return s;
        }

    }

    /**
     * Reads every shipment file from disk and returns true as soon as one has a status newer than
     * its last open.
     */
    public static boolean areNewItems(Context c) {
        Shipment[] shipments = getShipments(c);
        for (Shipment shipment: shipments)
            if (shipment.isNew())
                return true;
        return false;
    }

    /**
     * Thrown by notifyStatus to signal that a new status was stored.
     */
    public static class StatusChanged extends Exception {
    }

}
