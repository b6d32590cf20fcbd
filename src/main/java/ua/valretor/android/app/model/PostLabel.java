/*
 * Downloads a shipment label PDF on a background thread, saves it to the public Downloads folder
 * and passes the saved file to a callback on the UI thread. loadPdf picks the endpoint:
 * international shipments fetch the forms document, while domestic ones try the document-back
 * sticker and fall back to the A4 sticker if that request throws. On API 33 and above the file is
 * written at once; below that, write-storage permission is requested first and the file is saved
 * only if it is granted. Download failures go to the activity's error handler.
 * showPermissionDialog separately offers to open the app's system settings page.
 */
package ua.valretor.android.app.model;

import android.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import throwables.HttpException;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.activity.PopupActivity;
import ua.valretor.android.app.util.Simplicity;

public class PostLabel {

	/**
	 * Implemented by callers to receive the saved PDF; saveFile invokes it through runOnUiThread,
	 * so it runs on the UI thread.
	 */
	public interface LoadedCallBack {
		void onLoaded(File file);
	}

	/**
	 * barCode only names the saved file, while barcodeUuid goes into the request path. The method
	 * returns immediately, and all network and file work runs on a new thread.
	 */
	public static void loadPdf(final String barCode, final String barcodeUuid, final PopupActivity activity, boolean international, final LoadedCallBack loadedCallBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] pdfBytesForms;
					if (international) {
						pdfBytesForms = Streams.getByteArray("https://www.valretor.ua/ecom/0.0.1/international/shipments/" + barcodeUuid + "/forms?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), activity, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
					} else {
						// Catching any Exception here lets every failure of the document-back
						// request trigger the A4 fallback. HttpException or IOException thrown by
						// the fallback still reaches the outer catch.
						try {
							pdfBytesForms = Streams.getByteArray("https://www.valretor.ua/ecom/0.0.1/shipments/" + barcodeUuid + "/with-document-back/sticker?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq"), activity, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
						} catch (Exception e) {
							// Fall back to the plain A4 sticker
							pdfBytesForms = Streams.getByteArray("https://www.valretor.ua/ecom/0.0.1/shipments/" + barcodeUuid + "/sticker?token=" + Simplicity.coolLocDoc("15;OK;wDfVL;FW0hG11;TNRJRLEzVS;8;RZUcIlxCm83JME0pwE2m3cut6zsRrGc1DqWuhdC83E0pF5E8rwAJGNZ0pTc0Mfkq") + "&size=SIZE_A4", activity, Streams.MODE_NO_CACHE, "GET", null, new String[]{"Content-Type", "application/json", "Authorization", Simplicity.coolLocDoc("16;OK;rtGcW6;rdBk6E9mu8;9s9KF9UcEC;8;+hduSP27nco8TEFagXTvTV1iWNwF03HvHPSyEVn3F97s1nqA9mpc46ybyvbzPb9I")});
						}
					}
					// TIRAMISU is API 33; from that level on, no permission request is made before
					// writing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						saveFile(barCode, pdfBytesForms, activity, loadedCallBack);
					} else {
						// The bytes are copied into a final local because the anonymous callback
						// can only capture effectively final variables. pdfBytesForms is not
						// effectively final, since it can be assigned in both the try and the
						// catch.
						final byte[] pdfBytes = pdfBytesForms;
						activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new Activity.PermissionsRequestCallback() {
							@Override
							public void onGranted() {
								saveFile(barCode, pdfBytes, activity, loadedCallBack);
							}

							@Override
							public void onDenied() {
							}
						});
					}


				} catch (HttpException | IOException e) {
					// This is reached only for HttpException and IOException. It runs on the
					// background thread, not the UI thread.
					activity.handleExErrors(e);
				}
			}
		}.start();
	}

	/**
	 * For example, barCode "123" gives "Shipment 123.pdf" in Downloads. A FileOutputStream opened
	 * without append overwrites any existing file with that name.
	 */
	private static void saveFile(String barCode, byte[] pdfBytesForms, PopupActivity activity, LoadedCallBack loadedCallBack) {
		try {
			File formsF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Shipment " + barCode + ".pdf");
			Streams.byteArrayToStream(pdfBytesForms, new FileOutputStream(formsF));
			// If writing fails, the write-to-support popup is shown and the callback is not called.
			activity.runOnUiThread(() -> loadedCallBack.onLoaded(formsF));
		} catch (IOException e) {
			e.printStackTrace();
			activity.runOnUiThread(activity::showWriteToSupportPopUp);
		}
	}

	/**
	 * The positive button opens this app's system details settings with request code 345, and the
	 * negative button only cancels the dialog.
	 */
	static void showPermissionDialog(PopupActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.enable_file_access_dialog)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivityForResult(intent, 345);
					}
				})
				.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

}
