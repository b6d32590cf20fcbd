/*
 * Builds a tab that lists the shipments marked as favorites, one inflated row each with name,
 * barcode, description, date, a new-status marker and controls. Every constructor runs the same
 * build. It casts the context to an Activity, reads all shipments through Shipment.getShipments,
 * keeps those whose isInFavorites is true, and adds one item_favorite row per kept shipment to
 * items_container. When none are kept, it shows the bListenShip panel instead, whose bListen
 * button starts MainActivity. The inflated layout is attached to this FrameLayout at the end of
 * each constructor, and getTitle supplies the tab label.
 */
package ua.valretor.android.app.ui.main.myshipments;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Tab;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.Shipment;
import ua.valretor.android.app.ui.main.main.MainActivity;
import ua.valretor.android.app.ui.main.tracking.TrackingActivity;
import ua.valretor.android.app.util.DateUtil;

public class FavoritesLayout extends FrameLayout implements Tab {
    /**
     * Assigned only when the favorites list is empty; otherwise it stays null.
     */
    private LinearLayout bListenShip;
    @Override
    public String getTitle() {
        // Label comes from the tab_favorites string, read through the view's resources.
        return getResources().getString(R.string.tab_favorites);
    }

    /**
     * Constructor for creating the tab in code.
     */
    public FavoritesLayout(Context context) {
        super(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with this view as the parent for layout params but not attached, so the addView
        // at the end attaches it once.
        View layout = inflater.inflate(R.layout.layout_favorites, this, false);
        final ViewGroup itemsContainer = (ViewGroup) layout.findViewById(R.id.items_container);
        Shipment[] history = Shipment.getShipments(activity);
        List<Shipment> favoritesList = new ArrayList<>();
        // Keeps shipments in the order getShipments returns them.
        for (Shipment aHistory : history) {
            if (aHistory.isInFavorites()) {
                favoritesList.add(aHistory);
            }
        }
        // An empty list takes the else branch and shows the prompt panel instead of rows.
        if (favoritesList.size() > 0) {
            for (final Shipment shipment : favoritesList) {
                if (!shipment.isInFavorites())
                    continue;

                // Rows take their layout params from items_container and are attached one by one
                // by addView below.
                final View itemView = inflater.inflate(R.layout.item_favorite, itemsContainer, false);
                TextView nameTextView = (TextView) itemView.findViewById(R.id.name_textview);
                TextView barcodeTextView = (TextView) itemView.findViewById(R.id.barcode_textview);
                String customName = shipment.getCustomName();
                // Without a custom name, the barcode becomes the title and the second line is
                // hidden with INVISIBLE, which keeps its space in the row.
                if (customName == null) {
                    nameTextView.setText(shipment.barcode);
                    barcodeTextView.setVisibility(View.INVISIBLE);
                } else {
                    nameTextView.setText(customName);
                    barcodeTextView.setText(shipment.barcode);
                }
                // GONE removes the marker's space for shipments that are not new.
                itemView.findViewById(R.id.status_new_indicator).setVisibility(shipment.isNew() == true ? View.VISIBLE : View.GONE);
                ((TextView) itemView.findViewById(R.id.description_textview)).setText(shipment.getDescription());
                final ImageView favoritesButtonIcon = (ImageView) itemView.findViewById(R.id.favorites_button_icon);
                favoritesButtonIcon.setOnClickListener(new View.OnClickListener() {
                    // Per-row state that starts true because only favorites reach this loop; each
                    // tap flips it.
                    boolean inFavorites = true;

                    @Override
                    public void onClick(View v) {
                        // Removing updates the stored favorites and clears the star at once; the
                        // row itself stays listed until the layout is built again.
                        if (inFavorites) {
                            Shipment.removeFromFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageBitmap(null);
                            favoritesButtonIcon.setVisibility(View.GONE);
                            inFavorites = false;
                        }
                        else {
                            // Restores both the stored favorite and the yellow star.
                            Shipment.addToFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageResource(R.mipmap.star_yellow);
                            favoritesButtonIcon.setVisibility(View.VISIBLE);
                            inFavorites = true;
                        }

                    }
                });
                ((ImageView) itemView.findViewById(R.id.barcodeButton)).setOnClickListener(v -> ShowBarcodeActivity.Companion.start(activity, shipment.barcode, shipment.getDescription(), DateUtil.INSTANCE.getFORMAT_CLEAN().format(shipment.getUpdatedAt()), ""));
                ((TextView) itemView.findViewById(R.id.date_textview)).setText(DateUtil.INSTANCE.getFORMAT_SHORT().format(shipment.getUpdatedAt()));
                // Tapping the row outside its buttons opens tracking for this barcode.
                itemView.setOnClickListener(view -> TrackingActivity.start(activity, shipment.barcode));
                // Rows appear in the order of favoritesList.
                itemsContainer.addView(itemView);
            }
        } else {
            // Kept in the field so the empty-state panel can be reached later.
            bListenShip = (LinearLayout) layout.findViewById(R.id.bListenShip);
            bListenShip.setVisibility(VISIBLE);
            FrameLayout mbListen = (FrameLayout) layout.findViewById(R.id.bListen);
            // Starts MainActivity with false as its flag.
            mbListen.setOnClickListener(v -> {
                MainActivity.start(activity, false);
            });
        }
        // Attaches the finished tree, rows or empty panel, to this FrameLayout.
        addView(layout);
    }

    /**
     * Constructor used when the view is inflated from XML; the build repeats the one-argument
     * constructor step for step.
     */
    public FavoritesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same Activity requirement applies: a context that is not an Activity fails the cast.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_favorites, this, false);
        final ViewGroup itemsContainer = (ViewGroup) layout.findViewById(R.id.items_container);
        // Shipments are read on every construction, so the list reflects the favorites stored at
        // that moment.
        Shipment[] history = Shipment.getShipments(activity);
        List<Shipment> favoritesList = new ArrayList<>();
        for (Shipment aHistory : history) {
            if (aHistory.isInFavorites()) {
                favoritesList.add(aHistory);
            }
        }
        // Zero favorites shows bListenShip instead of rows.
        if (favoritesList.size() > 0) {
            for (final Shipment shipment : favoritesList) {
                if (!shipment.isInFavorites())
                    continue;

                final View itemView = inflater.inflate(R.layout.item_favorite, itemsContainer, false);
                TextView nameTextView = (TextView) itemView.findViewById(R.id.name_textview);
                TextView barcodeTextView = (TextView) itemView.findViewById(R.id.barcode_textview);
                String customName = shipment.getCustomName();
                // A custom name is shown above the barcode; null falls back to showing the barcode
                // as the name.
                if (customName == null) {
                    nameTextView.setText(shipment.barcode);
                    barcodeTextView.setVisibility(View.INVISIBLE);
                } else {
                    nameTextView.setText(customName);
                    barcodeTextView.setText(shipment.barcode);
                }
                itemView.findViewById(R.id.status_new_indicator).setVisibility(shipment.isNew() ? View.VISIBLE : View.GONE);
                ((TextView) itemView.findViewById(R.id.description_textview)).setText(shipment.getDescription());
                final ImageView favoritesButtonIcon = (ImageView) itemView.findViewById(R.id.favorites_button_icon);
                // Each row gets its own listener instance, so toggling one row leaves the other
                // rows' flags unchanged.
                favoritesButtonIcon.setOnClickListener(new View.OnClickListener() {
                    boolean inFavorites = true;

                    @Override
                    public void onClick(View v) {
                        if (inFavorites) {
                            Shipment.removeFromFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageBitmap(null);
                            favoritesButtonIcon.setVisibility(View.GONE);
                            inFavorites = false;
                        }
                        else {
                            Shipment.addToFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageResource(R.mipmap.star_yellow);
                            favoritesButtonIcon.setVisibility(View.VISIBLE);
                            inFavorites = true;
                        }

                    }
                });
                ((ImageView) itemView.findViewById(R.id.barcodeButton)).setOnClickListener(v -> ShowBarcodeActivity.Companion.start(activity, shipment.barcode, shipment.getDescription(), DateUtil.INSTANCE.getFORMAT_CLEAN().format(shipment.getUpdatedAt()), ""));
                ((TextView) itemView.findViewById(R.id.date_textview)).setText(DateUtil.INSTANCE.getFORMAT_SHORT().format(shipment.getUpdatedAt()));
                // Captures shipment and activity, so the tap opens TrackingActivity for this row's
                // barcode.
                itemView.setOnClickListener(view -> TrackingActivity.start(activity, shipment.barcode));
                itemsContainer.addView(itemView);
            }
        } else {
            // The empty-state panel is made visible only on this path.
            bListenShip = (LinearLayout) layout.findViewById(R.id.bListenShip);
            bListenShip.setVisibility(VISIBLE);
            FrameLayout mbListen = (FrameLayout) layout.findViewById(R.id.bListen);
            mbListen.setOnClickListener(v -> {
                MainActivity.start(activity, false);
            });
        }
        // Adds the built layout as this view's child.
        addView(layout);
    }

    /**
     * Constructor taking a default style attribute; the build is the same as in the other
     * constructors.
     */
    public FavoritesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Passing false keeps the inflater from adding the layout before its rows exist.
        View layout = inflater.inflate(R.layout.layout_favorites, this, false);
        final ViewGroup itemsContainer = (ViewGroup) layout.findViewById(R.id.items_container);
        Shipment[] history = Shipment.getShipments(activity);
        List<Shipment> favoritesList = new ArrayList<>();
        // Linear scan over every stored shipment; an empty array gives an empty list and the
        // prompt.
        for (Shipment aHistory : history) {
            if (aHistory.isInFavorites()) {
                favoritesList.add(aHistory);
            }
        }
        if (favoritesList.size() > 0) {
            for (final Shipment shipment : favoritesList) {
                if (!shipment.isInFavorites())
                    continue;

                final View itemView = inflater.inflate(R.layout.item_favorite, itemsContainer, false);
                TextView nameTextView = (TextView) itemView.findViewById(R.id.name_textview);
                TextView barcodeTextView = (TextView) itemView.findViewById(R.id.barcode_textview);
                String customName = shipment.getCustomName();
                if (customName == null) {
                    // The barcode is used as the name when the shipment has no custom name.
                    nameTextView.setText(shipment.barcode);
                    barcodeTextView.setVisibility(View.INVISIBLE);
                } else {
                    nameTextView.setText(customName);
                    barcodeTextView.setText(shipment.barcode);
                }
                // The new marker depends on isNew at build time and does not change later in this
                // view.
                itemView.findViewById(R.id.status_new_indicator).setVisibility(shipment.isNew() ? View.VISIBLE : View.GONE);
                ((TextView) itemView.findViewById(R.id.description_textview)).setText(shipment.getDescription());
                final ImageView favoritesButtonIcon = (ImageView) itemView.findViewById(R.id.favorites_button_icon);
                favoritesButtonIcon.setOnClickListener(new View.OnClickListener() {
                    // Starts true, since every listed row begins as a favorite.
                    boolean inFavorites = true;

                    @Override
                    public void onClick(View v) {
                        if (inFavorites) {
                            // Removes this barcode from favorites through Shipment and hides the
                            // icon.
                            Shipment.removeFromFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageBitmap(null);
                            favoritesButtonIcon.setVisibility(View.GONE);
                            inFavorites = false;
                        }
                        else {
                            // Re-adds the barcode and shows the yellow star again.
                            Shipment.addToFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageResource(R.mipmap.star_yellow);
                            favoritesButtonIcon.setVisibility(View.VISIBLE);
                            inFavorites = true;
                        }

                    }
                });
                ((ImageView) itemView.findViewById(R.id.barcodeButton)).setOnClickListener(v -> ShowBarcodeActivity.Companion.start(activity, shipment.barcode, shipment.getDescription(), DateUtil.INSTANCE.getFORMAT_CLEAN().format(shipment.getUpdatedAt()), ""));
                ((TextView) itemView.findViewById(R.id.date_textview)).setText(DateUtil.INSTANCE.getFORMAT_SHORT().format(shipment.getUpdatedAt()));
                // The whole item view is the row's tap target.
                itemView.setOnClickListener(view -> TrackingActivity.start(activity, shipment.barcode));
                itemsContainer.addView(itemView);
            }
        } else {
            bListenShip = (LinearLayout) layout.findViewById(R.id.bListenShip);
            bListenShip.setVisibility(VISIBLE);
            FrameLayout mbListen = (FrameLayout) layout.findViewById(R.id.bListen);
            // Tapping bListen starts MainActivity from the hosting activity.
            mbListen.setOnClickListener(v -> {
                MainActivity.start(activity, false);
            });
        }
        // Attaches the result as the last step.
        addView(layout);
    }

    /**
     * Four-argument form with a default style resource; FrameLayout offers it from API 21, and the
     * build matches the other constructors.
     */
    public FavoritesLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The hosting Activity is also what every listener below starts activities from.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_favorites, this, false);
        final ViewGroup itemsContainer = (ViewGroup) layout.findViewById(R.id.items_container);
        // Reads the stored shipments with the Activity as context.
        Shipment[] history = Shipment.getShipments(activity);
        List<Shipment> favoritesList = new ArrayList<>();
        for (Shipment aHistory : history) {
            if (aHistory.isInFavorites()) {
                favoritesList.add(aHistory);
            }
        }
        // Chooses between listing rows and showing the empty-state panel.
        if (favoritesList.size() > 0) {
            for (final Shipment shipment : favoritesList) {
                if (!shipment.isInFavorites())
                    continue;

                // One item_favorite view per favorite shipment.
                final View itemView = inflater.inflate(R.layout.item_favorite, itemsContainer, false);
                TextView nameTextView = (TextView) itemView.findViewById(R.id.name_textview);
                TextView barcodeTextView = (TextView) itemView.findViewById(R.id.barcode_textview);
                String customName = shipment.getCustomName();
                if (customName == null) {
                    nameTextView.setText(shipment.barcode);
                    barcodeTextView.setVisibility(View.INVISIBLE);
                } else {
                    nameTextView.setText(customName);
                    barcodeTextView.setText(shipment.barcode);
                }
                // VISIBLE for new shipments, GONE otherwise.
                itemView.findViewById(R.id.status_new_indicator).setVisibility(shipment.isNew() ? View.VISIBLE : View.GONE);
                ((TextView) itemView.findViewById(R.id.description_textview)).setText(shipment.getDescription());
                final ImageView favoritesButtonIcon = (ImageView) itemView.findViewById(R.id.favorites_button_icon);
                favoritesButtonIcon.setOnClickListener(new View.OnClickListener() {
                    boolean inFavorites = true;

                    @Override
                    public void onClick(View v) {
                        // Toggles between removing and re-adding this barcode in the stored
                        // favorites.
                        if (inFavorites) {
                            Shipment.removeFromFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageBitmap(null);
                            favoritesButtonIcon.setVisibility(View.GONE);
                            inFavorites = false;
                        }
                        else {
                            Shipment.addToFavorites(activity, shipment.barcode);
                            favoritesButtonIcon.setImageResource(R.mipmap.star_yellow);
                            favoritesButtonIcon.setVisibility(View.VISIBLE);
                            inFavorites = true;
                        }

                    }
                });
                ((ImageView) itemView.findViewById(R.id.barcodeButton)).setOnClickListener(v -> ShowBarcodeActivity.Companion.start(activity, shipment.barcode, shipment.getDescription(), DateUtil.INSTANCE.getFORMAT_CLEAN().format(shipment.getUpdatedAt()), ""));
                ((TextView) itemView.findViewById(R.id.date_textview)).setText(DateUtil.INSTANCE.getFORMAT_SHORT().format(shipment.getUpdatedAt()));
                // Opens TrackingActivity with the row's barcode.
                itemView.setOnClickListener(view -> TrackingActivity.start(activity, shipment.barcode));
                itemsContainer.addView(itemView);
            }
        } else {
            // Reached only when there are no favorites.
            bListenShip = (LinearLayout) layout.findViewById(R.id.bListenShip);
            bListenShip.setVisibility(VISIBLE);
            FrameLayout mbListen = (FrameLayout) layout.findViewById(R.id.bListen);
            mbListen.setOnClickListener(v -> {
                MainActivity.start(activity, false);
            });
        }
        // The inflated tree becomes this FrameLayout's child.
        addView(layout);
    }
}
