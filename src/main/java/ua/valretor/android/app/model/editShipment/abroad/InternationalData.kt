/*
 * Holds the international-shipment section of a shipment in the form Gson maps to and from JSON,
 * with each property bound to the key named in its @SerializedName annotation. Every property is a
 * nullable var that defaults to null, so a key missing from the JSON leaves its property null and
 * callers must check for null.
 */
package ua.valretor.android.app.model.editShipment.abroad

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor
 * that Gson can use, so the null defaults hold. Quantities, prices, taxes and day counts are typed
 * as String, so any numeric parsing falls to the caller.
 */
data class InternationalData(

	@SerializedName("uuid")
	var uuid: String? = null,

	@SerializedName("transportType")
	var transportType: String? = null,

	@SerializedName("categoryType")
	var categoryType: String? = null,

	@SerializedName("explanation")
	var explanation: String? = null,

	@SerializedName("comments")
	var comments: String? = null,

	@SerializedName("licenceNumber")
	var licenceNumber: String? = null,

	@SerializedName("certificateNumber")
	var certificateNumber: String? = null,

	@SerializedName("invoiceNumber")
	var invoiceNumber: String? = null,

	@SerializedName("parcelQuantity")
	var parcelQuantity: String? = null,

	@SerializedName("certificateAndInvoiceQuantity")
	var certificateAndInvoiceQuantity: String? = null,

	@SerializedName("declaredPriceSDR")
	var declaredPriceSDR: String? = null,

	@SerializedName("taxes")
	var taxes: String? = null,

	@SerializedName("daysForReturn")
	var daysForReturn: String? = null,

	@SerializedName("consignment")
	var consignment: Boolean? = null,

	@SerializedName("avia")
	var avia: String? = null,

	@SerializedName("aviaReturn")
	var aviaReturn: Boolean? = null,

	@SerializedName("tracked")
	var tracked: Boolean? = null,

	@SerializedName("withDeliveryNotification")
	var withDeliveryNotification: Boolean? = null,

	@SerializedName("byCourier")
	var byCourier: Boolean? = null,

	@SerializedName("directFlight")
	var directFlight: Boolean? = null,

	@SerializedName("w2d")
	var w2d: Boolean? = null,

	@SerializedName("pickingByCourier")
	var pickingByCourier: Boolean? = null,

	@SerializedName("cancelOrChange")
	var cancelOrChange: Boolean? = null,

	@SerializedName("onlyPrintedIssues")
	var onlyPrintedIssues: Boolean? = null,

	@SerializedName("additionalInfoForCustoms")
	var additionalInfoForCustoms: String? = null
	,
	@SerializedName("declaredByEK10")
	var declaredByEK10: Boolean? = null

)
