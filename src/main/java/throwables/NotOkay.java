/*
 * Declares a checked exception that is built either empty or wrapping a cause, with no message
 * constructor.
 */
package throwables;

public class NotOkay extends Exception {
    public NotOkay() {
        super();
    }

    public NotOkay(Throwable t) {
        super(t);
    }
}
