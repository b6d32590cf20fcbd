package ua.valretor.android.app.model.editShipment.ukraine.document

/**
 * Part of an edited shipment that the app only carries: nothing reads its fields.
 */
class Discounts
