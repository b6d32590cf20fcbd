/*
 * Lists the stamp templates offered for order as fixed pairs of name and id, grouped into three
 * arrays. The constructor is private, so these are the only instances.
 */
package ua.valretor.android.app.model;

public class StampTemplates {
    /**
     * All seven entries share one name and differ only by id.
     */
    public static final StampTemplates[] P19 = new StampTemplates[]{
            new StampTemplates("П-19", 142),
            new StampTemplates("П-19", 136),
            new StampTemplates("П-19", 108),
            new StampTemplates("П-19", 109),
            new StampTemplates("П-19", 111),
            new StampTemplates("П-19", 119),
            new StampTemplates("П-19", 99),
    };
    public static final StampTemplates[] P20 = new StampTemplates[]{
            new StampTemplates("П-20", 117),
    };
    public static final StampTemplates[] P21 = new StampTemplates[]{
            new StampTemplates("П-21", 127),
    };
    public final String name;
    public final int id;

    private StampTemplates(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
