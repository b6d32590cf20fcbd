package throwables;

/**
 * Checked exception meaning there is nothing to take: an empty stack, list or answer. EMPTY is one
 * shared instance for callers that throw it often; its stack trace is the one of its creation.
 */
public class Empty extends Exception {
    public static final Empty EMPTY = new Empty();
}
