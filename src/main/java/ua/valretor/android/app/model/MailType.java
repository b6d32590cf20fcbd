/*
 * Turns a numeric mail type id into text from a string resource named "mail_type_" plus the id,
 * e.g. 5 looks up mail_type_5.
 */
package ua.valretor.android.app.model;

import android.content.Context;
import android.content.res.Resources;

import throwables.NotFound;

public class MailType {
	
	public static String getMailTypeName(Context context, int mailTypeId) throws NotFound {
		if (mailTypeId == 0) return null;
		else {
			Resources res = context.getResources();
			try {
				// An unknown name makes getIdentifier return 0, and getString(0) then throws,
				// which surfaces as NotFound.
				return res.getString(res.getIdentifier("mail_type_" + mailTypeId, "string", context.getPackageName()));
			} catch (Resources.NotFoundException ex) {
				throw new NotFound("mailTypeId: " + mailTypeId);
			}
		}
	}
	
}
