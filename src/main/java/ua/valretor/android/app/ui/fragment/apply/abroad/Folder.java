package ua.valretor.android.app.ui.fragment.apply.abroad;

/**
 * A shipment group of the user as the server lists it: its uuid, the name the user gave it and
 * its type (e.g. "INTERNATIONAL").
 */
public class Folder {

    private final String id;
    private final String name;
    private final String type;

    public Folder(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
