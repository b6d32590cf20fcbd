/*
 * A plain mutable holder of boolean filter flags, all false by default, covering working hours,
 * postal services and payment options. getCountSelected totals the chosen flags. clone gives an
 * independent copy, which is complete because every field is a primitive.
 */
package ua.valretor.android.app.ui.view.offices.filters;

public class FiltersScreenData implements Cloneable {
    /**
     * Работает отправка
     */
    public boolean workSend = false;
    public boolean workOpens = false;
    /**
     * Работает после 19-00
     */
    public boolean workAfter_19 = false;
    /**
     * Работает 7 дней
     */
    public boolean work7days = false;
    /**
     * ПОСТ EXPRESS
     */
    public boolean postExpress = false;
    /**
     * ПОСТ STANDARD
     */
    public boolean postStandard = false;
    public boolean postAbroad = false;
    /**
     * Онлайн отправления
     */
    public boolean postOnline = false;
    public boolean postDHL = false;
    /**
     * Картой
     */
    public boolean financeCard = false;
    /**
     * Наличными
     */
    public boolean financeCash = false;
    /**
     * Перевод на карту
     */
    public boolean financeTransfer = false;
    public boolean financePayment = false;
    public boolean financePayoff = false;
    public boolean nearest = false;

    /**
     * Counts fourteen of the fifteen flags and leaves out nearest. For example, with workSend and
     * financeCash set the result is 2, whatever nearest holds.
     */
    public int getCountSelected() {
        int count = workSend ? 1 : 0;
        if (workOpens) count++;
        if (workAfter_19) count++;
        if (work7days) count++;
        if (postExpress) count++;
        if (postStandard) count++;
        if (postAbroad) count++;
        if (postOnline) count++;
        if (postDHL) count++;
        if (financeCard) count++;
        if (financeCash) count++;
        if (financeTransfer) count++;
        if (financePayment) count++;
        if (financePayoff) count++;
        return count;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // This succeeds because the class implements Cloneable, and it yields a field-by-field
        // copy.
        return super.clone();
    }
}
