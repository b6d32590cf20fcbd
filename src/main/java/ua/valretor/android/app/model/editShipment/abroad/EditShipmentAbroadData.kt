/*
 * Holds one international shipment record as a flat set of mutable, nullable properties that Gson
 * maps to and from JSON by the key in each @SerializedName, so a Kotlin property can be renamed
 * without changing the JSON it reads or writes. The nested sender, recipient, internationalData
 * and lifecycle objects and the three lists start as fresh empty instances, so a JSON body that
 * omits those keys still leaves non-null values to read through. Scalar properties default to
 * null, and with Gson's default settings null properties are left out when the object is written
 * back to JSON. Because it is a data class, equals, hashCode and copy() cover every constructor
 * property.
 */
package ua.valretor.android.app.model.editShipment.abroad

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Each property's declared type decides how Gson parses its value. Gson accepts a JSON number for
 * a String field such as declaredPrice or postPay. An Int field such as weight takes "weight": 2
 * as 2, but "weight": 1.5 makes the whole parse fail with a syntax error. copy() is shallow, so a
 * copy shares the same Sender, Recipient, lists and other nested objects, and adding to
 * copy.parcels also changes the original's list. Changing any var after the object has been used
 * as a map key or set element changes its hashCode.
 */
data class EditShipmentAbroadData(

        @SerializedName("uuid")
        var uuid: String? = null,

        @SerializedName("type")
        var type: String? = null,

        @SerializedName("sender")
        var sender: Sender? = Sender(),

        @SerializedName("dropOffPostcode")
        var dropOffPostcode: String? = null,

        @SerializedName("recipient")
        var recipient: Recipient? = Recipient(),

        @SerializedName("recipientPhone")
        var recipientPhone: String? = null,

        @SerializedName("recipientEmail")
        var recipientEmail: String? = null,

        @SerializedName("recipientAddressId")
        var recipientAddressId: Int? = null,

        @SerializedName("senderAddressId")
        var senderAddressId: Int? = null,

        @SerializedName("returnAddressId")
        var returnAddressId: Int? = null,

        @SerializedName("shipmentGroupUuid")
        var shipmentGroupUuid: String? = null,

        @SerializedName("externalId")
        var externalId: String? = null,

        @SerializedName("deliveryType")
        var deliveryType: String? = null,

        @SerializedName("packageType")
        var packageType: String? = null,

        @SerializedName("onFailReceiveType")
        var onFailReceiveType: String? = null,

        @SerializedName("barcode")
        var barcode: String? = null,

        @SerializedName("weight")
        var weight: Int? = null,

        @SerializedName("length")
        var length: Int? = null,

        @SerializedName("width")
        var width: Int? = null,

        @SerializedName("height")
        var height: Int? = null,

        @SerializedName("declaredPrice")
        var declaredPrice: String? = null,

        @SerializedName("deliveryPriceCurr")
        var deliveryPriceCurr: Double? = null,

        @SerializedName("deliveryPrice")
        var deliveryPrice: Double? = null,

        @SerializedName("deliveryPriceUa")
        var deliveryPriceUa: String? = null,

        @SerializedName("rawDeliveryPrice")
        var rawDeliveryPrice: Double? = null,

        @SerializedName("postPay")
        var postPay: String? = null,

        @SerializedName("postPayUah")
        var postPayUah: String? = null,

        @SerializedName("postPayDeliveryPrice")
        var postPayDeliveryPrice: String? = null,

        @SerializedName("currencyCode")
        var currencyCode: String? = null,

        @SerializedName("postPayCurrencyCode")
        var postPayCurrencyCode: String? = null,

        @SerializedName("currencyExchangeRate")
        var currencyExchangeRate: Double? = null,

        @SerializedName("discounts")
        var discounts: ArrayList<Discounts> = arrayListOf(),

        @SerializedName("lastModified")
        var lastModified: String? = null,

        @SerializedName("description")
        var description: String? = null,

        @SerializedName("parcels")
        var parcels: ArrayList<Parcels> = arrayListOf(),

        @SerializedName("internationalData")
        var internationalData: InternationalData? = InternationalData(),

        @SerializedName("lifecycle")
        var lifecycle: Lifecycle? = Lifecycle(),

        @SerializedName("deliveryDate")
        var deliveryDate: String? = null,

        @SerializedName("calculationDescription")
        var calculationDescription: String? = null,

        @SerializedName("availablePaymentTypes")
        var availablePaymentTypes: ArrayList<String> = arrayListOf(),

        @SerializedName("returnAfterStorageDays")
        var returnAfterStorageDays: String? = null,

        @SerializedName("paidByRecipient")
        var paidByRecipient: Boolean? = null,

        @SerializedName("postPayPaidByRecipient")
        var postPayPaidByRecipient: Boolean? = null,

        @SerializedName("bulky")
        var bulky: Boolean? = null,

        @SerializedName("fragile")
        var fragile: Boolean? = null,

        @SerializedName("bees")
        var bees: Boolean? = null,

        @SerializedName("freeStorage")
        var freeStorage: Boolean? = null,

        @SerializedName("recommended")
        var recommended: Boolean? = null,

        @SerializedName("sms")
        var sms: Boolean? = null,

        @SerializedName("toReturnToSender")
        var toReturnToSender: String? = null,

        @SerializedName("documentBack")
        var documentBack: Boolean? = null,

        @SerializedName("checkOnDelivery")
        var checkOnDelivery: Boolean? = null,

        @SerializedName("transferPostPayToBankAccount")
        var transferPostPayToBankAccount: Boolean? = null,

        @SerializedName("deliveryPricePaid")
        var deliveryPricePaid: Boolean? = null,

        @SerializedName("postPayPaid")
        var postPayPaid: Boolean? = null,

        @SerializedName("postPayDeliveryPricePaid")
        var postPayDeliveryPricePaid: Boolean? = null,

        @SerializedName("packedBySender")
        var packedBySender: Boolean? = null,

        @SerializedName("free")
        var free: Boolean? = null,

        @SerializedName("withDeliveryNotification")
        var withDeliveryNotification: Boolean? = null,

        @SerializedName("fittingAllowed")
        var fittingAllowed: Boolean? = null,

        @SerializedName("personalHanding")
        var personalHanding: Boolean? = null,

        @SerializedName("administrativeService")
        var administrativeService: Boolean? = null,

        @SerializedName("listOfEnclosedItems")
        var listOfEnclosedItems: Boolean? = null,

        @SerializedName("paidByCardOnline")
        var paidByCardOnline: Boolean? = null,

        @SerializedName("transferPostPayToCard")
        var transferPostPayToCard: Boolean? = null

)
