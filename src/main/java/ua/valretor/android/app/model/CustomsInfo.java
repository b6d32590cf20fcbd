/*
 * Holds four customs document strings (licence, certificate and invoice numbers plus extra notes)
 * and writes them to and rebuilds them from an Android Bundle. Each field is stored under its own
 * name as the key, so toBundle and the Bundle constructor must change together.
 */
package ua.valretor.android.app.model;

import android.os.Bundle;

public class CustomsInfo {

    public final String licenceNumber;
    public final String certificateNumber;

    public final String invoiceNumber;
    public final String additionalInfoForCustoms;

    public CustomsInfo(String licenceNumber, String certificateNumber, String invoiceNumber, String additionalInfoForCustoms) {

        this.licenceNumber = licenceNumber;
        this.certificateNumber = certificateNumber;

        this.invoiceNumber = invoiceNumber;
        this.additionalInfoForCustoms = additionalInfoForCustoms;
    }

    public CustomsInfo(Bundle bundle) {

        // A key missing from the Bundle reads back as null.
        licenceNumber = bundle.getString("licenceNumber");
        certificateNumber = bundle.getString("certificateNumber");

        invoiceNumber = bundle.getString("invoiceNumber");
        additionalInfoForCustoms = bundle.getString("additionalInfoForCustoms");
    }

    public Bundle toBundle() {

        final Bundle result = new Bundle();

        result.putString("licenceNumber", licenceNumber);
        result.putString("certificateNumber", certificateNumber);

        result.putString("invoiceNumber", invoiceNumber);
        result.putString("additionalInfoForCustoms", additionalInfoForCustoms);

        return result;
    }
}
