/*
 * Single-method callback that hands a CompanyInfo value to its implementer.
 */
package ua.valretor.android.app.ui.main;

import ua.valretor.android.app.model.CompanyInfo;

public interface OnCompanyListener {
    void onCompanyClient(CompanyInfo companyInfo);
}
