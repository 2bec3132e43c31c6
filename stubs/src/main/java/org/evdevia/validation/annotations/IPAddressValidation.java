package org.evdevia.validation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.evdevia.util.net.IPAddressType;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * The value must be an IP address of the given type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IPAddressValidation {
	IPAddressType type() default IPAddressType.IPv4Address;
}
