/*
 * One instance handles one image: it shows the first uncropped URI, and on submit it saves the
 * crop as a downscaled PNG. It then replaces itself with a new instance carrying one fewer
 * uncropped URI and one more cropped URI. When none remain, the cropped list goes to
 * StampEditorFragment. All state travels in fragment arguments, so each step reads it fresh in
 * createContentView.
 */
package ua.valretor.android.app.ui.fragment.stamp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.util.DateUtil;

/**
 * Crops the picked images one by one, then opens the stamp editor
 * with all cropped images.
 */

public class CropFragment extends StampActivityFragment {

    // the fragment initialization parameters
    private static final String ARG_STAMPS_IN_SHEET = "stamps_in_sheet";
    private static final String ARG_IMAGE_URIS = "image_uris";
    private static final String ARG_CROPPED_IMAGES = "cropedImage";
    private CropImageView cropImageView;

    /**
     * Index 0 is the image on screen, and an empty array makes createContentView fail on that
     * access.
     */
    private Uri[] notCroppedUris;
    private Uri[] croppedUris;
    private int stampsInSheet;

    /**
     * Used when the framework recreates the fragment, which then restores the arguments stored by
     * the other constructor.
     */
    public CropFragment() {
    }

    /**
     * Creates the fragment using the provided parameters.
     *
     * @param stampsInSheet stamps in sheet
     * @param notCroppedUris images still to be cropped
     * @param croppedUris images already cropped
     */

    public CropFragment(int stampsInSheet, Uri[] notCroppedUris,Uri[]croppedUris) {
        // Storing the values as arguments rather than fields lets them survive recreation through
        // the no-arg constructor.
        Bundle args = new Bundle();
        args.putInt(ARG_STAMPS_IN_SHEET, stampsInSheet);
        args.putParcelableArray(ARG_IMAGE_URIS, notCroppedUris);
        args.putParcelableArray(ARG_CROPPED_IMAGES, croppedUris);
        setArguments(args);
    }

    @Override
    protected float getProgressFraction() {
        return 0.15f;
    }

    @Override
    protected View createTitleBarRightView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.fragment_image_crop, parent, false);
        Bundle args = getArguments();
        this.stampsInSheet = args.getInt(ARG_STAMPS_IN_SHEET);
        Parcelable[] notCroped = args.getParcelableArray(ARG_IMAGE_URIS);
        // getParcelableArray returns Parcelable[], which cannot be cast to Uri[], so each element
        // is cast and copied one by one.
        notCroppedUris = new Uri[notCroped.length];
        for (int i = 0; i < notCroped.length; i++) {
            notCroppedUris[i] = (Uri) notCroped[i];
        }
        Parcelable[] Croped =args.getParcelableArray(ARG_CROPPED_IMAGES);
        croppedUris = new Uri[Croped.length];
        for (int i = 0; i < Croped.length; i++) {
            croppedUris[i] = (Uri) Croped[i];
        }
        cropImageView = v.findViewById(R.id.crop_image);
        // The user cannot select a crop smaller than 483 by 512 pixels.
        cropImageView.setMinCropResultSize(483, 512);
        // The ratio depends on stamps per sheet: 9 gives 290:315, 8 gives 290:310, and any other
        // count gives 296:310; the ratio is then locked.
        if (this.stampsInSheet == 9)
            cropImageView.setAspectRatio(290, 315);
        else if (this.stampsInSheet == 8)
            cropImageView.setAspectRatio(290, 310);
        else
            cropImageView.setAspectRatio(296, 310);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setImageUriAsync(notCroppedUris[0]);
        return v;
    }

    @Override
    protected void implementSubmit() {
        PopupActivity parentActivity = (PopupActivity) getParentActivity();
        try {
            // The cropped bitmap is first inserted into MediaStore to get a URI, and
            // compressBitmap reads it back from there.
            Uri fullUri = getImageUri(parentActivity, cropImageView.getCroppedImage());
            Uri newUri;
            try {
                newUri = compressBitmap(parentActivity, fullUri);
            } finally {
                // The intermediate MediaStore entry is deleted even when compression throws, so
                // only the compressed copy is kept.
                parentActivity.getContentResolver().delete(fullUri, null, null);
            }
            // Appends the new URI, for example 2 cropped become 3, with the new one at index 2.
            Uri[] newCrop = Arrays.copyOf(croppedUris, croppedUris.length+1);
            newCrop[croppedUris.length] = newUri;
            //delete in uri array
            Uri[] newNotCrop = new Uri[notCroppedUris.length - 1];
            for(int i = 0;i<newNotCrop.length;i++)
                newNotCrop[i] = notCroppedUris[i+1];
            // When no image is left, the editor opens with every cropped URI in the order they
            // were cropped.
            if(newNotCrop.length == 0){
                parentActivity.openFragment(new StampEditorFragment(this.stampsInSheet, new ArrayList<>(Arrays.asList(newCrop))), (byte) 1);
            } else {
                parentActivity.openFragment(new CropFragment(this.stampsInSheet, newNotCrop,newCrop), (byte) 1);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Convert bitmap to URI
     **/
    @SuppressWarnings("deprecation")
    private Uri getImageUri(Activity activity, Bitmap bitmap) {
        // Creates DCIM/Camera and Pictures under external storage if they are absent, and throws
        // AssertionError when a directory cannot be made.
        File storageDir = Environment.getExternalStorageDirectory();
        if (storageDir != null) {
            File mediaDir = new File(storageDir, "DCIM/Camera");
            if (!mediaDir.exists())
                if (!mediaDir.mkdirs()) {
                    throw new AssertionError("!mediaDir.mkdirs()");
                }

            mediaDir = new File(storageDir, "Pictures");
            if (!mediaDir.exists())
                if (!mediaDir.mkdirs()) {
                    throw new AssertionError("!mediaDir.mkdirs()");
                }
        }

        // insertImage returns the new entry's URI as a string, which is parsed here.
        return Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null));
    }

    private static Uri compressBitmap(Activity activity, Uri uri) throws IOException {
        Bitmap source = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
        // Scales so the shorter side becomes 512: a 1000×800 crop gets 0.64 and ends up 640×512,
        // while a 483-wide crop is enlarged by about 1.06.
        float mProportion = 512.0f / (source.getWidth() > source.getHeight() ? source.getHeight() : source.getWidth());
        Bitmap dstBitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * mProportion),
                (int) (source.getHeight() * mProportion), true);
        // createTempFile adds random characters after the "JPEG_" prefix and timestamp, so crops
        // made within the same moment do not overwrite each other.
        File savedFile = File.createTempFile("JPEG_" + DateUtil.INSTANCE.getFORMAT_COMPACT().format(new Date()) + "_", ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            dstBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            // The authority must match a FileProvider declared with the package name plus
            // ".ui.GenericFileProvider", or getUriForFile throws.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".ui.GenericFileProvider", savedFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            // Both bitmaps are recycled even on failure; the file is already written, so the
            // returned URI stays valid.
            dstBitmap.recycle();
            source.recycle();
        }
    }

}
