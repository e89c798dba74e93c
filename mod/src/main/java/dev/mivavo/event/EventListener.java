/*
 * Marks a bus handler method. A higher priority runs earlier, and the default is 0.
 */
package dev.mivavo.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventListener {

    int priority() default 0;

}
