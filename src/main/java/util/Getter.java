package util;

/**
 *
 * A simple interface for supplying objects of a given Type
 * @param <Type> type of the supplied object
 *
 */
public interface Getter<Type> {
    /**
     * Takes no arguments, so each implementation alone decides what to return.
     */
    Type get();
}
