/*
 * Holds a recipient record that Gson reads from JSON and writes back to it. Each property is bound
 * to the key in its SerializedName annotation, so renaming a Kotlin property does not change the
 * JSON format. Every property is a var, so a parsed record can be edited in place and serialized
 * again.
 */
package ua.valretor.android.app.model.editShipment.abroad

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * uses it, and any key absent from the JSON keeps its default: null for the scalar fields, an
 * empty list for addresses, phones and emails, and a fresh AccountType for accountType. Nothing
 * here keeps name in step with firstName, middleName and lastName, or phoneNumber and email in
 * step with the phones and emails lists; each is set on its own. Gson matches keys
 * case-sensitively, so "GDPRRead" and "GDPRAccept" must arrive in exactly that capitalization. The
 * data class equals, hashCode and copy cover every property, including list contents.
 */
data class Recipient(
    @SerializedName("uuid"                              ) var uuid:                             String?             = null,
    @SerializedName("name"                              ) var name:                             String?             = null,
    @SerializedName("firstName"                         ) var firstName:                        String?             = null,
    @SerializedName("middleName"                        ) var middleName:                       String?             = null,
    @SerializedName("lastName"                          ) var lastName:                         String?             = null,
    @SerializedName("latinName"                         ) var latinName:                        String?             = null,
    @SerializedName("contactPersonName"                 ) var contactPersonName:                String?             = null,
    @SerializedName("type"                              ) var type:                             String?             = null,
    @SerializedName("postId"                            ) var postId:                           String?             = null,
    @SerializedName("externalId"                        ) var externalId:                       String?             = null,
    @SerializedName("uniqueRegistrationNumber"          ) var uniqueRegistrationNumber:         String?             = null,
    @SerializedName("counterpartyUuid"                  ) var counterpartyUuid:                 String?             = null,
    @SerializedName("addressId"                         ) var addressId:                        Int?                = null,
    @SerializedName("addresses"                         ) var addresses:                        ArrayList<Addresses> = arrayListOf(),
    @SerializedName("phoneNumber"                       ) var phoneNumber:                      String?             = null,
    @SerializedName("phones"                            ) var phones:                           ArrayList<Phones>   = arrayListOf(),
    @SerializedName("email"                             ) var email:                            String?             = null,
    @SerializedName("emails"                            ) var emails:                           ArrayList<String>   = arrayListOf(),
    @SerializedName("bankAccount"                       ) var bankAccount:                      String?             = null,
    @SerializedName("postPayPaymentType"                ) var postPayPaymentType:               String?             = null,
    @SerializedName("accountType"                       ) var accountType: AccountType? = AccountType(),
    @SerializedName("resident"                          ) var resident:                         Boolean?            = null,
    @SerializedName("GDPRRead"                          ) var GDPRRead:                         Boolean?            = null,
    @SerializedName("GDPRAccept"                        ) var GDPRAccept:                       Boolean?            = null,
    @SerializedName("personalDataApproved"              ) var personalDataApproved:             Boolean?            = null,
    @SerializedName("checkOnDeliveryAllowed"            ) var checkOnDeliveryAllowed:           Boolean?            = null,
    @SerializedName("freeStorageAvailable"              ) var freeStorageAvailable:             Boolean?            = null,
    @SerializedName("returnDaysSettingAvailable"        ) var returnDaysSettingAvailable:       Boolean?            = null
)
