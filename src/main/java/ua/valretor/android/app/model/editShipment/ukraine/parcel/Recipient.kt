/*
 * Holds a shipment recipient's identity, contact, address, banking and consent data as mutable
 * properties that Gson reads from and writes to JSON. Each @field:SerializedName annotation puts
 * the JSON key on the backing field, which is where Gson looks, so each key matches its property
 * name exactly, including the uppercase "GDPRRead" and "GDPRAccept".
 */
package ua.valretor.android.app.model.editShipment.ukraine.parcel

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson can use it and then set only the keys present in the JSON. Absent scalars stay null, the
 * three lists start empty, and accountType starts as a fresh AccountType() rather than null.
 */
data class Recipient(

	@field:SerializedName("uuid")
	var uuid: String? = null,
	@field:SerializedName("name")
	var name: String? = null,
	@field:SerializedName("firstName")
	var firstName: String? = null,
	@field:SerializedName("middleName")
	var middleName: String? = null,
	@field:SerializedName("lastName")
	var lastName: String? = null,
	@field:SerializedName("latinName")
	var latinName: String? = null,
	@field:SerializedName("contactPersonName")

	var contactPersonName: String? = null,
	@field:SerializedName("type")
	var type: String? = null,
	@field:SerializedName("postId")
	var postId: String? = null,
	@field:SerializedName("externalId")
	var externalId: String? = null,
	@field:SerializedName("uniqueRegistrationNumber")
	var uniqueRegistrationNumber: String? = null,
	@field:SerializedName("counterpartyUuid")
	var counterpartyUuid: String? = null,
	@field:SerializedName("addressId")
	var addressId: String? = null,
	@field:SerializedName("addresses")
	var addresses: ArrayList<Addresses> = ArrayList(),
	@field:SerializedName("phoneNumber")
	var phoneNumber: String? = null,
	@field:SerializedName("phones")
	var phones: ArrayList<Phones> = ArrayList(),
	@field:SerializedName("email")
	var email: String? = null,
	@field:SerializedName("emails")
	var emails: ArrayList<String> = ArrayList(),

	@field:SerializedName("edrpou")
	var edrpou: String? = null,
	@field:SerializedName("bankAccount")
	var bankAccount: String? = null,
	@field:SerializedName("postPayPaymentType")
	var postPayPaymentType: String? = null,
	@field:SerializedName("accountType")
	var accountType: AccountType? = AccountType(),
	@field:SerializedName("resident")
	var resident: Boolean? = null,
	@field:SerializedName("GDPRRead")
	var GDPRRead: Boolean? = null,
	@field:SerializedName("GDPRAccept")
	var GDPRAccept: Boolean? = null,
	@field:SerializedName("personalDataApproved")
	var personalDataApproved: Boolean? = null,
	@field:SerializedName("checkOnDeliveryAllowed")
	var checkOnDeliveryAllowed: Boolean? = null,
	@field:SerializedName("freeStorageAvailable")
	var freeStorageAvailable: Boolean? = null,
	@field:SerializedName("returnDaysSettingAvailable")
	var returnDaysSettingAvailable: Boolean? = null

)
