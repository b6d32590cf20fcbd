/*
 * Shows a camera preview that decodes a single barcode, cuts it to at most 13 characters, opens
 * the tracking screen with it and closes itself. Camera permission is requested during creation: a
 * grant sets a flag that lets the preview follow the activity's resume and pause, and a denial
 * closes the screen.
 */
package ua.valretor.android.app.ui.main.tracking;

import android.Activity;
import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.List;

import ua.valretor.android.app.R;

public class BarcodeScannerActivity extends Activity {

    private BarcodeView barcodeView;
    /**
     * Set only by onGranted, so resume and pause leave the camera view alone until permission is
     * given.
     */
    private boolean permissionsGranted;

    @Override
    protected void implementOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_barcode_scanner);
        barcodeView = findViewById(R.id.barcode_view);
        // decodeSingle reports at most one decoded result, so this screen never opens more than
        // one tracking screen.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String barcode = result.getText();
                // Longer scans are cut to the 13 characters the barcode rules use, e.g. 15 scanned
                // digits keep only the first 13.
                if (barcode.length() > 13) {
                    barcode = barcode.substring(0, 13);
                }
                TrackingActivity.start(BarcodeScannerActivity.this, barcode);
                // Closing here means that going back from tracking skips the scanner.
                finish();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });
        requestPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionsRequestCallback() {
            @Override
            public void onGranted() {
                permissionsGranted = true;
            }

            @Override
            public void onDenied() {
                // Without camera access the screen cannot work, so it closes.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionsGranted) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (permissionsGranted) {
            barcodeView.pause();
        }
    }
}
