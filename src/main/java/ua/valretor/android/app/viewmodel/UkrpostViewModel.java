/*
 * A view model holding a Boolean flag for whether checkboxes are shown. The flag is exposed
 * read-only as LiveData and changed through setShowCheckboxes.
 */
package ua.valretor.android.app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class UkrpostViewModel extends ViewModel {
    private MutableLiveData<Boolean> showCheckboxes = new MutableLiveData<>();
    private MutableLiveData<Boolean> selectCheckbox;
    private MutableLiveData<ArrayList<String>> checkAllCheckboxes;

    public LiveData<Boolean> getShowCheckboxes() {
        return showCheckboxes;
    }

    public void setShowCheckboxes(Boolean isShow) {
        // Must run on the main thread; active observers are notified during this call.
        showCheckboxes.setValue(isShow);
    }
}
