/*
 * Runs the sign-up flow for a new client, from the name step through creating an address and a
 * client record on a remote HTTP service, then linking a Firebase account. Choices made in
 * NameFragment come back through the listener callbacks, which push an AddressFragment. The
 * address result then leads through createPrivateClient or createCompanyClient, then
 * createFirebaseUser, then addFirebaseID, which shows RegisteredFragment. The address id and
 * client uuid are kept in fields and in the "UNBOARDING" preferences, because later steps read
 * them. The network steps started from the address form run on a dedicated HandlerThread.
 */
package ua.valretor.android.app.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Streams;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import throwables.HttpException;
import throwables.NotFound;

import timber.log.Timber;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.CompanyInfo;
import ua.valretor.android.app.model.PersonalInfo;
import ua.valretor.android.app.model.Profile;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.ui.fragment.registration.AddressFragment;
import ua.valretor.android.app.ui.fragment.registration.NameFragment;
import ua.valretor.android.app.ui.fragment.registration.RegisteredFragment;
import ua.valretor.android.app.ui.layout.login.LoginLayout;
import ua.valretor.android.app.ui.main.OnCancel;
import ua.valretor.android.app.ui.main.OnCompanyListener;
import ua.valretor.android.app.ui.main.OnPrivatListener;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.tracking.OnAddressListener;
import ua.valretor.android.app.util.Simplicity;

/**
 * Acts as the listener for every registration fragment, so each step calls back here and this
 * class decides the next fragment or request.
 */
public class RegisterActivity extends PopupActivity implements
        OnCancel, OnPrivatListener, OnCompanyListener,
        OnAddressListener,
        RegisteredFragment.OnRegisteredListener {
    /**
     * Preference keys under which the created client uuid and address id are saved in the
     * "UNBOARDING" file.
     */
    public static final String USER_UUID = "user_id";
    public static final String ADDRESS_ID = "address_id";

    /**
     * The "email" and "password" extra keys must match the ones read in implementCreateContent;
     * the password is later used to create the Firebase account.
     */
    public static void start(Context context, String email, String password) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    /**
     * Started in implementCreateContent and quit in onDestroy; handler is only valid between those
     * two calls.
     */
    private HandlerThread thread = new HandlerThread("network");
    private Handler handler;

    /**
     * Stays empty until an address is created or chosen, and is sent as "addressId" in the client
     * request.
     */
    private String addressID = "";
    /**
     * Both start as empty placeholders handed to NameFragment and are replaced by the objects
     * passed to onCompanyClient or onPrivateClient.
     */
    private CompanyInfo cInfo = new CompanyInfo(new Bundle());
    private PersonalInfo pInfo = new PersonalInfo(new Bundle());

    private String email;
    private String password;
    private String uuid;

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        // The thread must be started before getLooper is called, or the Handler could not be built
        // on it.
        thread.start();
        handler = new Handler(thread.getLooper());

        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");

        // replace without addToBackStack makes the name step the root, so a back press here
        // finishes the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.registration_container,
                        NameFragment.newInstance(cInfo, pInfo, email),
                        "NAME")
                .commit();

    }

    @Override
    public void onBackPressed() {
        // Address fragments are added to the back stack, so back returns to the previous step
        // before it closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    public void onCancel() {
        MainActivity.start(this);
        finish();
    }

    @Override
    public void onCompanyClient(CompanyInfo companyInfo) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.registration_container, AddressFragment.newInstance(false).setListener(this))
                .addToBackStack(null)
                .commit();
        // Stored after the transaction is queued; AddressFragment does not receive it, and it is
        // read only when the client is created.
        this.cInfo = companyInfo;
        Timber.i("Company");
    }

    @Override
    public void onPrivateClient(PersonalInfo personalInfo) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.registration_container, AddressFragment.newInstance(true).setListener(this))
                .addToBackStack(null)
                .commit();
        this.pInfo = personalInfo;
        Timber.i("Private");
    }

    @Override
    public void onAdress(boolean isPrivate, String postcode,
                         String region,
                         String district,
                         String city,
                         String street,
                         String houseNumber,
                         String apartmentNumber,
                         String something,
                         String other
    ) {
        // Runs on the "network" thread so the address, client and Firebase-id requests chained
        // from createAddress stay off the UI thread; the something and other values are not used.
        handler.post(() ->{
            try {
                // Any of the four checked exceptions from the whole chain ends up in one of the
                // catches below, each of which logs it and passes it to handleExErrors.
                createAddress(isPrivate, postcode, region, district, city, street, houseNumber, apartmentNumber);
            } catch (JSONException e) {
                Timber.w(e);
                handleExErrors(e);
            } catch (NotFound notFound) {
                notFound.printStackTrace();
                handleExErrors(notFound);
            } catch (IOException e) {
                Timber.w(e);
                handleExErrors(e);
            } catch (HttpException e) {
                Timber.w(e);
                handleExErrors(e);
            }
        });
    }

    /**
     * Used when the form supplies an address id instead of fields: it skips the address request
     * and goes straight to client creation on the thread the caller uses.
     */
    @Override
    public void onAdress(boolean isPrivate, long addressID) throws JSONException {
        this.addressID = String.valueOf(addressID);
        // commit writes synchronously, so the id is saved before the client request starts.
        SharedPreferences preferences = getSharedPreferences("UNBOARDING", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putString(ADDRESS_ID, this.addressID);
        e.commit();


        if (isPrivate)
            createPrivateClient(pInfo);
        else
            createCompanyClient(cInfo);

    }


    /**
     * Builds the address JSON, POSTs it, saves the returned id and then creates the client; it
     * throws instead of catching, so the handler lambda in onAdress handles the errors.
     */
    private void createAddress(boolean isPrivate, String postCode,
                               String region,
                               String district,
                               String city,
                               String street,
                               String houseNumber,
                               String apartmentNumber
    ) throws JSONException, NotFound, IOException, HttpException {
        String url = "https://www.post-service.example/ecom/0.0.1/addresses";

        JSONObject body = new JSONObject();
        body.put("postcode", postCode);
        // Optional parts are sent only when non-null and non-empty; for example, an empty region
        // and a null district leave both keys out of the body.
        if (region != null && !region.isEmpty())
            body.put("region", region);
        if (district != null && !district.isEmpty())
            body.put("district", district);
        if (city != null && !city.isEmpty())
            body.put("city", city);
        if (street != null && !street.isEmpty())
            body.put("street", street);
        if (houseNumber != null && !houseNumber.isEmpty())
            body.put("houseNumber", houseNumber);
        if (apartmentNumber != null && !apartmentNumber.isEmpty())
            body.put("apartmentNumber", apartmentNumber);

        // The header array alternates names and values: Content-Type, then Authorization.
        JSONObject jsonObject = Streams.getJsonObject(url, this, Streams.MODE_NO_CACHE,
                "POST", body.toString().getBytes(),
                new String[]{"Content-Type", "application/json",
                "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

        // getString also turns a numeric id into text, so addressID always holds a String.
        addressID = jsonObject.getString("id");

        SharedPreferences preferences = getSharedPreferences("UNBOARDING", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putString(ADDRESS_ID, addressID);
        e.commit();

        // The type chosen in NameFragment, passed through AddressFragment, decides which info
        // object is sent.
        if (isPrivate)
            createPrivateClient(pInfo);
        else
            createCompanyClient(cInfo);
    }

    /**
     * POSTs an INDIVIDUAL client, saves the returned uuid and moves on to the Firebase step. An
     * HttpException shows the server's "message" as a toast, and the flow stops there.
     */
    private void createPrivateClient(PersonalInfo info) throws JSONException {
        String url = "https://www.post-service.example/ecom/0.0.1/clients?token="
                + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");


        JSONObject body = new JSONObject();
        body.put("type", "INDIVIDUAL");
        body.put("firstName", info.pib.firstName);
        // The patronymic is sent as "middleName" only when present; first and last names are
        // always sent.
        if (info.pib.patronymic != null && !info.pib.patronymic.isEmpty())
            body.put("middleName", info.pib.patronymic);
        body.put("lastName", info.pib.surname);
        body.put("addressId", addressID);
        // The email from the starting intent overwrites whatever the info object held, so the
        // client and Firebase accounts use the same address.
        info.email = email;
        if (info.email != null && !info.email.isEmpty())
            body.put("email", info.email);
        if (info.phone != null && !info.phone.isEmpty())
            body.put("phoneNumber", info.phone);
        if (info.latinName != null && !info.latinName.isEmpty())
            body.put("latinName", info.latinName);

        try {

            JSONObject jsonObject = Streams.getJsonObject(url, this, Streams.MODE_NO_CACHE, "POST", body.toString().getBytes(),
                    new String[]{"Content-Type", "application/json",
                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
            // uuid is kept in a field as well because addFirebaseID and onRegistered read it
            // later.
            uuid = jsonObject.getString("uuid");


            SharedPreferences preferences = getSharedPreferences("UNBOARDING", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.putString(USER_UUID, uuid);
            e.commit();

            addPushAvailabilityStatusAndSubscribeToTopics(uuid);
            createFirebaseUser(info.phone, info.email, uuid);
        } catch (HttpException e) {
            // The error body is expected to be JSON with a "message" field; if it is not, the
            // JSONException is thrown to the caller.
            String msg = new JSONObject(e.errorMessage).getString("message");
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            handleExErrors(e);
        }
    }

    /**
     * Same request as the private path, but the type depends on the code length, and the uuid goes
     * into Profile rather than the "UNBOARDING" preferences.
     */
    private void createCompanyClient(CompanyInfo info) throws JSONException {
        String url = "https://www.post-service.example/ecom/0.0.1/clients?token="
                + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");

        JSONObject body = new JSONObject();


        // edrpouCode must not be null, since its length is read directly. A code of 5 to 8
        // characters such as "12345678" is sent as a COMPANY edrpou; a longer one such as
        // "1234567890" is sent as a PRIVATE_ENTREPRENEUR tin.
        if (info.edrpouCode.length() >= 5 && info.edrpouCode.length() <= 8) {
            body.put("type", "COMPANY");
            body.put("edrpou", info.edrpouCode);
        } else {
            body.put("type", "PRIVATE_ENTREPRENEUR");
            body.put("tin", info.edrpouCode);
        }
        body.put("name", info.companyName);
        body.put("addressId", addressID);
        body.put("bankAccount", info.bankAccount);
        info.email = email;
        if (info.email != null && !info.email.isEmpty())
            body.put("email", info.email);
        if (info.phone != null && !info.phone.isEmpty())
            body.put("phoneNumber", info.phone);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Streams.getJsonObject(url, this, Streams.MODE_NO_CACHE, "POST", body.toString().getBytes(),
                    new String[]{"Content-Type", "application/json",
                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
            uuid = jsonObject.getString("uuid");

            if (uuid != null){
                Profile.setUserId(uuid,this);
                createFirebaseUser(info.phone, info.email, uuid);
            }
            else
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
        } catch (HttpException e) {
            String msg = new JSONObject(e.errorMessage).getString("message");
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Timber.w(e);
            handleExErrors(e);
        }

    }


    /**
     * Gets a Firebase uid and passes it to addFirebaseID. If a user is already signed in, that
     * account is reused and no new one is created.
     */
    private void createFirebaseUser(String userPhone, String userEmail, String userUuid) {
        FirebaseAuth firebaseAuth;
        firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser != null) {
            addFirebaseID(firebaseUser.getUid());
        } else {
            // The account uses the intent's password, not a value from the form fields.
            final Task<AuthResult> authResultTask = firebaseAuth.createUserWithEmailAndPassword(userEmail, password);
            // The completion listener starts a new thread because addFirebaseID makes a blocking
            // network call.
            authResultTask.addOnCompleteListener(task -> new Thread(() -> {
                if (task.isSuccessful()) {
                    addFirebaseID(firebaseAuth.getCurrentUser().getUid());
                } else {
                    String errorMessage = task.getException().getMessage();
                    String emailInUseMessage = "The email address is already in use by another account.";
                    String userExistsText = getString(R.string.user_already_exist);
                    // Only this exact English message is swapped for the localized
                    // user_already_exist text; any other error is shown as it comes.
                    if (errorMessage.equals(emailInUseMessage)) {
                        errorMessage = userExistsText;
                    }
                    String finalErrorMessage = errorMessage;
                    // Toasts must be shown from the UI thread, but this code runs on the worker
                    // thread started above.
                    runOnUiThread(() -> Toast.makeText(RegisterActivity.this,
                            finalErrorMessage,
                            Toast.LENGTH_LONG).show());
                }
            }).start());
        }
    }


    /**
     * PUTs the Firebase uid against the client uuid, then shows the finished screen and stores the
     * returned firebaseId; it needs uuid to be set already by a client request.
     */
    private void addFirebaseID(String uuidFirebase) {
        try {
            Timber.i("UUID client: %s", uuid);
            Timber.i("Firebase ID: %s", uuidFirebase);
            String baseUrl = "https://www.post-service.example/ecom/0.0.1/clients/"+uuid+"/firebase-id/"+uuidFirebase;
            String url = baseUrl + "?token="
                    + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq");
            // the token is left out of the log
            Timber.i("URL :%s", baseUrl);

            JSONObject body = new JSONObject();
            body.put("uuid", uuid);

            JSONObject jsonObject = Streams.getJsonObject(url, this, Streams.MODE_NO_CACHE,
                    "PUT", body.toString().getBytes(),
                    new String[]{"Content-Type", "application/json",
                    "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});

            String data = (String) jsonObject.get("uuid");
            // commitAllowingStateLoss avoids an exception if the activity has saved its state
            // before this posted task runs.
            runOnUiThread(() -> {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.registration_container,RegisteredFragment.newInstance().setListener(this))
                        .commitAllowingStateLoss();
            });
            // This runs on the calling thread, so it is not ordered against the fragment change
            // posted just above.
            LoginLayout.putFirebaseTokenToDatabase(this, jsonObject.getString("firebaseId"));

        } catch (IOException | JSONException | HttpException e) {
            Timber.w(e);
            handleExErrors(e);
        }
    }

    /**
     * Called from RegisteredFragment; it records the client uuid in Profile and then leaves for
     * the main screen.
     */
    @Override
    public void onRegistered() {

        Profile.setUserId(uuid,this);
        MainActivity.start(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the network looper; tasks still queued on handler are not run afterwards.
        thread.quit();
    }
}
