/*
 * Marker, kept in generated docs, for methods and constructors to be called from a background
 * thread.
 */
package android.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface CallFromBackground {
}
