package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OGNL expression on the form's map giving the time zone (a TimeZone or an ID) of a date field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OgnlTimezone {
	String value();
	String defaultTimeZone() default "";
}
