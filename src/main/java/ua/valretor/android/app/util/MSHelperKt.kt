/*
 * Checks whether Huawei or Google mobile services are usable on this device. Each check reduces
 * its availability status to a Boolean and logs the result.
 */
@file:JvmName("MSHelperKt")

package ua.valretor.android.app.util

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

import timber.log.Timber

fun Context.isHmsAvailable(): Boolean {
    val status = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this)
    // 0 means the services are available
    val available = status == 0
    Timber.i("isHmsAvailable: $available")
    return available
}

fun Context.isGmsAvailable(): Boolean {
    val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
    // Every other status counts as unavailable, including ones that could be resolved on the
    // device.
    val available = status == ConnectionResult.SUCCESS
    Timber.i("isGmsAvailable: $available")
    return available
}
