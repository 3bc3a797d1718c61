// Plain stand-in for the maker's validation annotation NotEmpty (its validation extension library
// is not served). LoginParameters puts it on String fields with a message; nothing here checks it.
package rnd.util.validationextension.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotEmpty {

    /** The message reported when the annotated value is null or empty. */
    String message();
}
