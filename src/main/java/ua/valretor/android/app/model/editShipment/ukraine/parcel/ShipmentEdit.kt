/*
 * Holds, as one immutable value, the editable details of a parcel shipment: its type and size, the
 * sender, the recipient, and the payment, delivery and notification options.
 */
package ua.valretor.android.app.model.editShipment.ukraine.parcel

/**
 * Nothing is validated here, so weight and length may be zero or negative. The non-null fields
 * must always be supplied: the sender phone, region, district, city and street, and the recipient
 * phone, company name, contact person name and numeric postcode. The recipient address parts and
 * the declared and post-pay amounts may be null.
 */
data class ShipmentEdit(
    val typeShip: String,
    val weight: Int,
    val length: Int,
    val firstNameSender: String?,
    val middleNameSender: String?,
    val lastNameSender: String?,
    val phoneNumberSender: String,
    val regionSender: String,
    val districtSender: String,
    val citySender: String,
    val streetSender: String,
    val houseNumberSender: String?,
    val apartmentNumberSender: String?,

    //Recipient part
    val profileTypeRecipient: String,
    val companyName: String,
    val contactPersonName: String,
    val firstNameRecipient: String?,
    val middleNameRecipient: String?,
    val lastNameRecipient: String?,
    val phoneNumberRecipient: String,
    val postcodeRecipient: Int,
    val regionRecipient: String?,
    val districtRecipient: String?,
    val cityRecipient: String?,
    val streetRecipient: String?,
    val houseNumberRecipient: String?,
    val apartmentNumberRecipient: String?,

    val description: String?,
    val paidByRecipient: Boolean,
    val onFailReceiveType: String,
    val declaredPrice: String?,
    val postPayPaidByRecipient: Boolean,
    val postPay: String?,
    val sms: String?,
    val checkOnDelivery: Boolean
)
