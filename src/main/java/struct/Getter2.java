/*
 * Declares a function type that computes a Type value from one Arg1 argument and one Arg2
 * argument.
 */
package struct;

public interface Getter2<Type, Arg1, Arg2> {
    Type get(Arg1 v1, Arg2 v2);
}
