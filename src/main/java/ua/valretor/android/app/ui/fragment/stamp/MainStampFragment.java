/*
 * Runs the first step of stamp ordering, where the user picks a sheet of 8, 9 or 28 stamps and
 * then chooses where the images come from. Tapping a size card raises that card, lowers the other
 * two and opens a bottom popup with camera and gallery buttons. The chosen size is captured in the
 * popup's listeners and passed on to CropFragment with the image Uris. The camera path writes to a
 * new file in DCIM and hands the result to CameraResultCallback, which can be saved to and rebuilt
 * from a Bundle. The gallery path decodes every picked image first, to check that it can be read.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.Activity;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Units;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ThisApp;
import ua.valretor.android.app.model.Stamp;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.util.DateUtil;

import util.Numbers;

public class MainStampFragment extends StampActivityFragment {

    /**
     * Set to true by the warning popup's click listener. Once it is true, later size taps skip the
     * multi-photo warning. It lives only as long as this fragment instance.
     */
    private boolean popUpAlreadyClosed = false;

    public MainStampFragment() {

    }

    @Override
    protected float getProgressFraction() {
        // Below the base class's 0.95 threshold, so the progress bar is drawn at a tenth of its
        // width.
        return 0.1f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        final PopupActivity activity = (PopupActivity) getParentActivity();
        View view = inflater.inflate(R.layout.fragment_stamp_main, parent, false);

        // Hidden because moving forward happens through the image-source popup, and
        // implementSubmit does nothing here.
        setSubmitButtonVisibility(false);

        TextView sheet_cost_9_stamps = (TextView) view.findViewById(R.id.sheet_cost_9_stamps_textview);
        // Each price label shows Stamp.calculateCost for that stamp count, formatted with two
        // decimals and followed by the currency string.
        sheet_cost_9_stamps.setText(Numbers.toUkrainianString(Stamp.calculateCost(9), 2) + getString(R.string.uah));

        TextView sheet_cost_8_stamps = (TextView) view.findViewById(R.id.sheet_cost_8_stamps_textview);
        sheet_cost_8_stamps.setText(Numbers.toUkrainianString(Stamp.calculateCost(8), 2) + getString(R.string.uah));

        TextView sheet_cost_28_stamps = (TextView) view.findViewById(R.id.sheet_cost_28_stamps_textview);
        sheet_cost_28_stamps.setText(Numbers.toUkrainianString(Stamp.calculateCost(28), 2) + getString(R.string.uah));

        final LinearLayout eightMarkButton = (LinearLayout) view.findViewById(R.id.eight_mark_button);
        final LinearLayout nineMarkButton = (LinearLayout) view.findViewById(R.id.nine_mark_button);
        final LinearLayout twentyEightMarkButton = (LinearLayout) view.findViewById(R.id.twenty_eight_mark_button);

        final Resources resources = getResources();

        // The three cards behave like a radio group. The tapped card animates to 16 times the base
        // elevation and to the buttons_translation_y offset, while the other two return to base
        // elevation and zero offset. With a base elevation of 2dp, for example, the selected card
        // rises to 32dp.
        eightMarkButton.setOnClickListener(v -> {

            ThisApp.logEvent(activity, "Створити марку_1_8 марок");

            animateElevation(eightMarkButton, 16f * resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(eightMarkButton, resources.getDimension(R.dimen.buttons_translation_y));

            animateElevation(nineMarkButton, resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(nineMarkButton, 0f);

            animateElevation(twentyEightMarkButton, resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(twentyEightMarkButton, 0f);

            // If a bottom popup is already open, showButtonsPopup returns at once, so that popup
            // keeps the size it was built with.
            showButtonsPopup(8);

            // The warning appears only if it was never dismissed and no other popup is currently
            // shown.
            if(!popUpAlreadyClosed)
                if(!activity.isPopUpShown()) {
                    activity.showWarningPopup(getString(R.string.multiphoto_selection_popup), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popUpAlreadyClosed = true;
                        }
                    });
                }

        });

        nineMarkButton.setOnClickListener(v -> {

            ThisApp.logEvent(activity, "Створити марку_1_9 марок");

            animateElevation(eightMarkButton, resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(eightMarkButton, 0f);

            animateElevation(nineMarkButton, 16f * resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(nineMarkButton, resources.getDimension(R.dimen.buttons_translation_y));

            animateElevation(twentyEightMarkButton, resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(twentyEightMarkButton, 0f);

            showButtonsPopup(9);

            if(!popUpAlreadyClosed)
                if(!activity.isPopUpShown()) {
                    activity.showWarningPopup(getString(R.string.multiphoto_selection_popup), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popUpAlreadyClosed = true;
                        }
                    });
                }

        });

        twentyEightMarkButton.setOnClickListener(v -> {

            ThisApp.logEvent(activity, "Створити марку_1_ 28 марок");

            animateElevation(eightMarkButton, resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(eightMarkButton, 0f);

            animateElevation(nineMarkButton, resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(nineMarkButton, 0f);

            animateElevation(twentyEightMarkButton, 16f * resources.getDimension(R.dimen.fields_elevation));
            animateTranslationY(twentyEightMarkButton, resources.getDimension(R.dimen.buttons_translation_y));

            showButtonsPopup(28);

            if(!popUpAlreadyClosed)
                if(!activity.isPopUpShown()) {
                    activity.showWarningPopup(getString(R.string.multiphoto_selection_popup), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popUpAlreadyClosed = true;
                        }
                    });
                }

        });

        // Logs the step-opened event each time the content view is created.
        ThisApp.logEvent(activity, "Створити марку_1");

        return view;
    }

    /**
     * Animates from the view's current elevation, so a card tapped again mid-animation continues
     * smoothly from where it is. Below API 21 the method does nothing, because elevation is not
     * available there.
     */
    private void animateElevation(View view, float elevation) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator animator = ValueAnimator.ofFloat(view.getElevation(), elevation);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setElevation( (Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * Uses the same scheme as animateElevation, applied to the vertical offset.
     */
    private void animateTranslationY(View view, float translation) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator animator = ValueAnimator.ofFloat(view.getTranslationY(), translation);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY( (Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * Left empty because the submit button is hidden in this step.
     */
    @Override
    protected void implementSubmit() {

    }

    /**
     * The number is the stamps-per-sheet count. It selects the analytics event and is passed to
     * CropFragment by both the camera and gallery paths.
     */
    public void showButtonsPopup(int number) {
        final PopupActivity activity = (PopupActivity) getParentActivity();

        if (activity.isBottomPopUpShown()) {
            return;
        }

        activity.showBottomPopup((inflater, parent) -> {
            View view = inflater.inflate(R.layout.bottom_popup_stamp_get_image, parent, false);

            TextView camera_button = (TextView) view.findViewById(R.id.camera_button);
            camera_button.setOnClickListener(v -> {

                // Only 9, 8 and 28 log an event; any other count logs nothing.
                if( number == 9) {
                    ThisApp.logEvent(activity, "Створити марку_2_9 марок_ ШАГ_1");
                } else if( number == 8) {
                    ThisApp.logEvent(activity, "Створити марку_2_8 марок_ ШАГ_1");
                } else if( number == 28) {
                    ThisApp.logEvent(activity, "Створити марку_2_28 марок_ ШАГ_1");
                }

                // The camera path needs both camera and storage permission. The popup is hidden
                // only once both are granted; a denial keeps it open and shows a warning.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Activity.PermissionsRequestCallback() {
                    @Override
                    public void onGranted() {
                        activity.hideBottomPopup();
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // If no app can handle the capture intent, nothing else happens, and the
                        // popup has already been hidden.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            try {
                                final File file = createFile();
                                // The file is exposed to the camera app through the FileProvider
                                // authority formed from the package name plus
                                // ".ui.GenericFileProvider". The read flag grants access to that
                                // Uri.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".ui.GenericFileProvider", file));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The callback stores the sheet size and the file's Uri, so when
                                // the capture returns it can open cropping on the file the camera
                                // wrote.
                                activity.startActivityForResult(intent, new CameraResultCallback(number, Uri.fromFile(file)));
                            } catch (IOException e) {
                                e.printStackTrace();
                                activity.showWriteToSupportPopUp();
                            }
                        }
                    }

                    @Override
                    public void onDenied() {
                        activity.showWarningPopup(MainStampFragment.this.getResources().getString(R.string.permission_disabled_warning));
                    }

                });

            });

            final TextView galleryButton = (TextView) view.findViewById(R.id.gallery_button);
            // Storage permission is requested as soon as the popup is built, not when the button
            // is tapped. The gallery click listener is attached only on grant, so after a denial
            // the gallery button does nothing.
            activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new Activity.PermissionsRequestCallback() {

                @Override public void onGranted() {
                    galleryButton.setOnClickListener(v -> {

                        if( number == 9) {
                            ThisApp.logEvent(activity, "Створити марку_2_9 марок_ ШАГ_1");
                        } else if( number == 8) {
                            ThisApp.logEvent(activity, "Створити марку_2_8 марок_ ШАГ_1");
                        } else if( number == 28) {
                            ThisApp.logEvent(activity, "Створити марку_2_28 марок_ ШАГ_1");
                        }

                        activity.hideBottomPopup();
                        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        // Multiple selection is allowed. Several picks arrive in ClipData, while a
                        // single pick may arrive only through getData, so both branches below are
                        // needed.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        activity.startActivityForResult(intent, new Activity.ResultCallback() {

                            @Override protected void onResult(Activity activity, Intent data) {
                                final PopupActivity popupActivity = (PopupActivity) activity;
                                ClipData clipData = data.getClipData();
                                // Every selected item is decoded once to prove it is a readable
                                // image, and the bitmap is recycled right away to free its memory.
                                // The first item that fails shows a warning and abandons the whole
                                // selection, so no partial list reaches cropping.
                                if (clipData != null) {
                                    final int count = clipData.getItemCount();
                                    final ArrayList<Uri> uris = new ArrayList<>();
                                    for (int i = 0; i < count; i++) {
                                        final Uri uri = clipData.getItemAt(i).getUri();
                                        try {
                                            final Bitmap bitmap = MediaStore.Images.Media.getBitmap(popupActivity.getContentResolver(), uri);
                                            if (bitmap == null) {
                                                popupActivity.showWarningPopup(getString(R.string.warning_bad_file_format));
                                                return;
                                            }
                                            bitmap.recycle();
                                        } catch (IOException e) {
                                            popupActivity.showWarningPopup(getString(R.string.warning_bad_file_format));
                                            return;
                                        }
                                        uris.add(uri);
                                    }
                                    popupActivity.hideBottomPopup();
                                    // Passes the size, all validated Uris in selection order, and
                                    // an empty second Uri array.
                                    popupActivity.openFragment(new CropFragment(number, uris.toArray(new Uri[uris.size()]), new Uri[] {}), (byte) 1);


                                } else if (data.getData() != null) {
                                    final Uri uri = data.getData();
                                    try {
                                        final Bitmap bitmap = MediaStore.Images.Media.getBitmap(popupActivity.getContentResolver(), uri);
                                        if (bitmap == null) {
                                            popupActivity.showWarningPopup(getString(R.string.warning_bad_file_format));
                                            return;
                                        }
                                        bitmap.recycle();
                                        popupActivity.hideBottomPopup();
                                        popupActivity.openFragment(new CropFragment(number, new Uri[]{uri}, new Uri[] {}), (byte) 1);
                                    } catch (IOException e) {
                                        popupActivity.showWarningPopup(getString(R.string.warning_bad_file_format));
                                    }
                                }
                                data.getData();
                            }
                        });
                    });
                }

                @Override public void onDenied() {
                    activity.showWarningPopup(MainStampFragment.this.getResources().getString(R.string.permission_disabled_warning));
                }

            });
            return view;
        }, Units.dpToPx(40, activity));
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /**
     * A static class, so it holds no reference to the fragment. toBundle and the Bundle
     * constructor use the same two keys, which lets the callback be stored and rebuilt with the
     * same size and file Uri.
     */
    public static final class CameraResultCallback extends Activity.ResultCallback {

        /*package-private*/ static final String ARG_STAMPS_IN_SHEET = "stamps_in_sheet";
        /*package-private*/ static final String ARG_URI = "uri";

        private final int stampsInSheet;
        private final Uri uri;

        /**
         * The returned Intent is ignored, because the photo was written to the file passed as
         * EXTRA_OUTPUT.
         */
        @Override protected void onResult(Activity activity, Intent data) {
            final PopupActivity popupActivity = (PopupActivity) activity;
            popupActivity.hideBottomPopup();
            popupActivity.openFragment(new CropFragment(stampsInSheet, new Uri[] { uri }, new Uri[] {}), (byte) 1);
        }

        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putInt(ARG_STAMPS_IN_SHEET, stampsInSheet);
            bundle.putParcelable(ARG_URI, uri);
            return bundle;
        }

        public CameraResultCallback(Bundle bundle) {
            stampsInSheet = bundle.getInt(ARG_STAMPS_IN_SHEET);
            uri = bundle.getParcelable(ARG_URI);
        }

        public CameraResultCallback(int stampsInSheet, Uri uri) {
            this.stampsInSheet = stampsInSheet;
            this.uri = uri;
        }

    }

    /**
     * Builds the name from "JPEG_", a compact timestamp and "_". createTempFile then adds a unique
     * part and the ".png" suffix and creates the empty file in the public DCIM directory.
     */
    private static File createFile() throws IOException {
        final String timeStamp = DateUtil.INSTANCE.getFORMAT_COMPACT().format(new Date());
        final String imageFileName = "JPEG_" + timeStamp + "_";
        final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdirs is tried only when the directory is missing. If it cannot be created, an
        // AssertionError is thrown rather than an IOException.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new AssertionError("!storageDir.mkdirs()");
        }
        return File.createTempFile(imageFileName, ".png", storageDir);
    }

}
