/*
 * A view model that exposes one string through LiveData. setShowCheckboxes logs the value at error
 * level and publishes it to observers.
 */
package ua.valretor.android.app.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EditParcelDataController extends ViewModel {

    private MutableLiveData<String> liveData = new MutableLiveData<>();

    public void setShowCheckboxes(String data) {
        Log.e("setShowCheckboxes", data);
        // LiveData.setValue must be called on the main thread.
        liveData.setValue(data);
    }

    public LiveData<String> getData() {
        return liveData;
    }

}
