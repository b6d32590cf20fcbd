/*
 * Holds typed handles to six views of the fragment_notifications_full_info layout and one bindable
 * NotificationsFullInfoFragment property, plus static factories that build the concrete binding.
 * The property is read through getMessagesFragment and written through an abstract setter that the
 * subclass must supply. The inflate and bind overloads all end in ViewDataBinding.inflateInternal
 * or the base bind with R.layout.fragment_notifications_full_info, using DataBindingUtil's default
 * component when none is passed.
 */
package ua.valretor.android.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import ua.valretor.android.app.R;

public abstract class FragmentNotificationsFullInfoBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.ImageView backButton;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikTextView infoReceiveTime;
    @NonNull
    public final android.widget.LinearLayout informationNotificationItem;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikTextView messageBody;
    @NonNull
    public final android.widget.ImageView messageImage;
    @NonNull
    public final ua.valretor.android.app.ui.view.RubikMediumTextView messageTitle;
    @Bindable
    protected ua.valretor.android.app.ui.main.main.notificationslist.NotificationsFullInfoFragment mMessagesFragment;
    /**
     * The fragment is not a constructor argument; it arrives later through setMessagesFragment.
     */
    protected FragmentNotificationsFullInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView backButton
        , ua.valretor.android.app.ui.view.RubikTextView infoReceiveTime
        , android.widget.LinearLayout informationNotificationItem
        , ua.valretor.android.app.ui.view.RubikTextView messageBody
        , android.widget.ImageView messageImage
        , ua.valretor.android.app.ui.view.RubikMediumTextView messageTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.infoReceiveTime = infoReceiveTime;
        this.informationNotificationItem = informationNotificationItem;
        this.messageBody = messageBody;
        this.messageImage = messageImage;
        this.messageTitle = messageTitle;
    }
    /**
     * Abstract, so the concrete binding decides how a new value is stored and what rebinding
     * follows; null is accepted.
     */
    public abstract void setMessagesFragment(@Nullable ua.valretor.android.app.ui.main.main.notificationslist.NotificationsFullInfoFragment MessagesFragment);
    /**
     * Returns the field as it stands, which is null before any set, and triggers no binding.
     */
    @Nullable
    public ua.valretor.android.app.ui.main.main.notificationslist.NotificationsFullInfoFragment getMessagesFragment() {
        return mMessagesFragment;
    }

    @NonNull
    public static FragmentNotificationsFullInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // root supplies layout parameters, and attachToRoot decides whether the view is also added
        // to it.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentNotificationsFullInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentNotificationsFullInfoBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_notifications_full_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentNotificationsFullInfoBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Parentless variant: the returned view is unattached and has no layout parameters taken
        // from a parent.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentNotificationsFullInfoBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentNotificationsFullInfoBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.fragment_notifications_full_info, null, false, bindingComponent);
    }


    public static FragmentNotificationsFullInfoBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentNotificationsFullInfoBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // The cast assumes the view came from fragment_notifications_full_info; a binding of
        // another type would throw ClassCastException.
        return (FragmentNotificationsFullInfoBinding)bind(bindingComponent, view, R.layout.fragment_notifications_full_info);
    }

}
