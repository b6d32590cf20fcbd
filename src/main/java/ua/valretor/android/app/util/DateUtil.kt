/*
 * Shared date patterns, plus a parser that turns full timestamps into Date and never returns null,
 * falling back to the current time.
 */
package ua.valretor.android.app.util

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {

    /**
     * No locale or time zone is passed, so every formatter uses the device defaults.
     */
    @SuppressLint("SimpleDateFormat")
    val FORMAT_FULL: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_MESSAGES: SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd, HH:mm")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_INFO_MESSAGES: SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_SHORT: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_SHORT_NBU: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_COMPACT: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmm")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_CLEAN: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm:ss")

    @SuppressLint("SimpleDateFormat")
    val FORMAT_NOTIFICATION: SimpleDateFormat = SimpleDateFormat("HH:mm")

    fun string2Date(sDate: String?): Date {
        // This current time is returned when sDate is null, when parsing fails, or when parse
        // yields null.
        var resultDate: Date = Calendar.getInstance().time
        if (sDate != null) {
            try {
                // Text after the seconds field is ignored; a ParseException comes only when the
                // start cannot be matched.
                val parsed = FORMAT_FULL.parse(sDate)
                if (parsed != null) {
                    resultDate = parsed
                }
            } catch (e: ParseException) {
                // The failure is only logged, so callers cannot tell the fallback time from a
                // parsed one.
                e.printStackTrace()
            }
        }
        return resultDate
    }

}
