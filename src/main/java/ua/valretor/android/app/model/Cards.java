package ua.valretor.android.app.model;

/**
 * A payment card saved for the client: the card's id, its masked number, the payment token, the
 * expiry date (MM/YY), the name the client gave it and whether it can be used.
 */
public class Cards {

    public final String id, maskedNumber, token, expiryDate, name;
    public final boolean active;

    public Cards(String id, String maskedNumber, String token, String expiryDate, String name, boolean active) {
        this.id = id;
        this.maskedNumber = maskedNumber;
        this.token = token;
        this.expiryDate = expiryDate;
        this.name = name;
        this.active = active;
    }
}
