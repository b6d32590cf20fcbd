package ua.valretor.android.app.ui.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PostLabel;
import ua.valretor.android.app.ui.activity.PopupActivity;

/**
 * Активити для отображения ШПД и других документов в PDF формате.
 *
 *
 */

public class PostalLabelPdfActivity extends PopupActivity {
    /**
     * Only start() and startNewTask() fill these extras, so any other Intent for this screen must
     * use the same keys.
     */
    private static final String EXTRA_SHIPMENT_UUID = "shipment_uuid";
    private static final String EXTRA_INTERNATIONAL = "international";
    private static final String EXTRA_BARCODE = "barcode";

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        // Placeholder shown while loadPdf runs; the callback swaps in the PDF viewer layout once
        // the file arrives.
        setContentView(R.layout.activity_waiting);

        // Достать из Intent переданные UUID отправления, штрихкод и признак международного отправления.
        Intent intent = getIntent();
        String shipmentUUID = intent.getStringExtra(EXTRA_SHIPMENT_UUID);
        String barcode = intent.getStringExtra(EXTRA_BARCODE);
        // A missing extra falls back to false, so the document is requested as non-international.
        boolean isInternational = intent.getBooleanExtra(EXTRA_INTERNATIONAL, false);

        // Загрузить PDF документа отправления
        PostLabel.loadPdf(barcode, shipmentUUID, this, isInternational, f -> {
            // Отобразить контент активити
            setContentView(R.layout.activity_postal_label_pdf);

            ((PDFView) findViewById(R.id.pdf_view)).fromFile(f).load();
        });
    }

    /**
     * Главный метод, который запускает ШПД. Использовать для совершения перехода между активити в общих чертах
     *
     * @param context       контекст предыдущей активити
     * @param shipmentUuid  идентификатор отправления
     * @param internatinal  является ли отправление международным
     * @param barcode       штрихкод отправления
     */
    public static void start(Context context, String shipmentUuid, boolean internatinal, String barcode) {
        // Normal launch from an Activity; the screen joins the caller's task.
        Intent intent = new Intent(context, PostalLabelPdfActivity.class);
        intent.putExtra(EXTRA_SHIPMENT_UUID, shipmentUuid);
        intent.putExtra(EXTRA_BARCODE, barcode);
        intent.putExtra(EXTRA_INTERNATIONAL, internatinal);
        context.startActivity(intent);
    }

    /**
     * Метод запускает активити под флагом отдельной задачи.
     *
     * @param context       контекст предыдущей активити
     * @param shipmentUuid  идентификатор отправления
     * @param internatinal  является ли отправление международным
     * @param barcode       штрихкод отправления
     */
    public static void startNewTask(Context context, String shipmentUuid, boolean internatinal, String barcode) {
        // Use this variant when the context may not be an Activity.
        Intent intent = new Intent(context, PostalLabelPdfActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-Activity
        // context; without it the launch throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_SHIPMENT_UUID, shipmentUuid);
        intent.putExtra(EXTRA_BARCODE, barcode);
        intent.putExtra(EXTRA_INTERNATIONAL, internatinal);
        context.startActivity(intent);
    }
}
