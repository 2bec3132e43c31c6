package org.evdevia.validation.factories;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.POJOValidator;
import org.evdevia.validation.ValidatorFactory;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * Builds the validators from the annotations of the class's declared fields, superclasses
 * included; a field hides a superclass field of the same name.
 */
public class AnnotationValidatorFactory implements ValidatorFactory {

	public POJOValidator getPOJOValidator(Class clazz) {
		Map<String, FieldValidator> fieldValidators = new HashMap<String, FieldValidator>();
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				fieldValidators.putIfAbsent(field.getName(), new FieldValidator(field));
			}
		}
		return new POJOValidator(fieldValidators);
	}
}
