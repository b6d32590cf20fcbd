package ua.valretor.android.app.ui.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;

import ua.valretor.android.app.R;
import ua.valretor.android.app.model.PostLabel;
import ua.valretor.android.app.ui.activity.PopupActivity;

/**
 * Активити для отображения ШПД и других документов в PDF формате для международных отправлений.
 *
 *
 */

public class PostalLabelAbroadPdfActivity extends PopupActivity {
    /**
     * These keys must match the ones start() puts, since the Intent is read back with the same
     * strings.
     */
    private static final String EXTRA_SHIPMENT_UUID = "shipment_uuid";
    private static final String EXTRA_BARCODE = "barcode";

    @Override
    protected void implementCreateContent(Bundle savedInstanceState) {
        // The waiting layout stays until the PDF has loaded; the callback then replaces it with
        // the viewer layout.
        setContentView(R.layout.activity_waiting);

        // Достать из Intent переданные UUID отправления и штрихкод.
        Intent intent = getIntent();
        String shipmentUUID = intent.getStringExtra(EXTRA_SHIPMENT_UUID);
        // The international flag is always true here.
        String barcode = intent.getStringExtra(EXTRA_BARCODE);
        // Загрузить PDF документа отправления
        PostLabel.loadPdf(barcode, shipmentUUID, this, true, f -> {
            // Отобразить контент активити
            setContentView(R.layout.activity_postal_label_pdf);

            ((PDFView) findViewById(R.id.pdf_view)).fromFile(f).load();

            // Shown inside the load callback, so the message appears only after the file has been
            // received.
            Toast.makeText(PostalLabelAbroadPdfActivity.this, "Всі необхідні, митні документи збережено на пристрої",
                    Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Метод запускает PostalLabelAbroadPdfActivity. Использовать для совершения перехода между активити в общих чертах
     *
     * @param context       контекст предыдущей активити
     * @param shipmentUuid  идентификатор отправления
     * @param barcode       штрихкод отправления
     */
    public static void start(Context context, String shipmentUuid, String barcode) {
        Intent intent = new Intent(context, PostalLabelAbroadPdfActivity.class);
        intent.putExtra(EXTRA_SHIPMENT_UUID, shipmentUuid);
        intent.putExtra(EXTRA_BARCODE, barcode);
        context.startActivity(intent);
    }
}
