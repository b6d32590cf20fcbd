package ua.valretor.android.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import ua.valretor.android.app.BR;
import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.main.main.notificationslist.NotificationsFullInfoFragment;

/**
 * The layout declares one variable, messagesFragment, and no expressions. Views are resolved
 * once, and rebinds only clear the dirty flag.
 */
public class FragmentNotificationsFullInfoBindingImpl extends FragmentNotificationsFullInfoBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root FrameLayout; the other slots follow the views from top to bottom.
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.informationNotificationItem, 2);
        sViewsWithIds.put(R.id.messageImage, 3);
        sViewsWithIds.put(R.id.messageTitle, 4);
        sViewsWithIds.put(R.id.infoReceiveTime, 5);
        sViewsWithIds.put(R.id.messageBody, 6);
    }

    /**
     * Bit 0x1 marks messagesFragment as changed; all bits start set.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentNotificationsFullInfoBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots cover the root and the 6 views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentNotificationsFullInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in field order, not id-table order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (ua.valretor.android.app.ui.view.RubikTextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (ua.valretor.android.app.ui.view.RubikMediumTextView) bindings[4]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's layout tag after mapping, so the tag is left for app use.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view for later lookup.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only messagesFragment is declared; any other id is refused.
        if (BR.messagesFragment == variableId) {
            setMessagesFragment((NotificationsFullInfoFragment) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMessagesFragment(@Nullable NotificationsFullInfoFragment MessagesFragment) {
        this.mMessagesFragment = MessagesFragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.messagesFragment);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flags under the lock. No view reads messagesFragment, so none is updated.
            mDirtyFlags = 0L;
        }
    }
}
