/*
 * Builds one row of the address list from a UserAddress: an icon picked by address type, the
 * address name, a one-line description and a separator that is hidden on the last row. The
 * constructor rejects a null address with an AssertionError, so createView reads it without
 * further checks.
 */
package ua.valretor.android.app.ui.main.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewCreator;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.useraddress.UserAddress;

public class AddressItemViewCreator implements ViewCreator {

    private final UserAddress address;
    /**
     * True for the final row of the list, which then hides its separator.
     */
    private final boolean last;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.item_address, container, false);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon_view);
        // TYPE_HOME shows the home icon, TYPE_OFFICE the office icon, and any other value the
        // generic icon.
        iconImageView.setImageResource(address.getType() == UserAddress.TYPE_HOME ? R.mipmap.icon_address_home
                                     : address.getType() == UserAddress.TYPE_OFFICE ? R.mipmap.icon_address_office
                                     :                                                R.mipmap.icon_address_other);

        TextView nameTextView = (TextView) view.findViewById(R.id.name_textview);
        nameTextView.setText(address.getName());

        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_textview);
        // Parts are joined with ", " in this order: street, house, optional apartment with its
        // prefix, city, region, postcode. Each Ukrainian name falls back to the English one when
        // empty. Example: a null apt gives "street, 5, city, region, postcode"; apt "12" inserts
        // the prefixed "12, " after the house.
        descriptionTextView.setText((address.getAddress().street.nameUa.isEmpty() ? address.getAddress().street.nameEn : address.getAddress().street.nameUa) + ", " +
                address.getAddress().house + ", " +
                (address.getAddress().apt == null ? "" : "кв. " + address.getAddress().apt + ", ") +
                (address.getAddress().street.city.nameUa.isEmpty() ? address.getAddress().street.city.nameEn : address.getAddress().street.city.nameUa) + ", " +
                (address.getAddress().street.city.district.region.nameUa.isEmpty() ? address.getAddress().street.city.district.region.nameEn : address.getAddress().street.city.district.region.nameUa) + ", " +
                address.getAddress().postCode);

        view.findViewById(R.id.separator).setVisibility(last ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Fails fast on a null address rather than later inside createView.
     */
    public AddressItemViewCreator(UserAddress address, boolean last) {
        if (address == null) throw new AssertionError("address == null");
        this.address = address;
        this.last = last;
    }
}
