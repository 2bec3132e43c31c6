package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * OGNL expression, with or without the "ognl:" prefix, whose value is the field's default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OgnlDefaultValue {
	String value();
}
