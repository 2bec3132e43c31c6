package org.evdevia.validation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TimeZone;

import org.evdevia.validation.annotations.Mandatory;
import org.evdevia.validation.annotations.NotUpdatable;
import org.evdevia.validation.validators.AnnotationValidator;
import org.evdevia.validation.validators.NopValidator;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * Reads, writes and validates one field of a POJO class by reflection. A field is mandatory when
 * it is primitive or carries Mandatory.
 */
public class FieldValidator {
	private final Field field;
	private final boolean mandatory;
	private final NopValidator valueValidator;

	public FieldValidator(Field field) {
		this.field = field;
		field.setAccessible(true);
		mandatory = field.getType().isPrimitive() || field.isAnnotationPresent(Mandatory.class);
		boolean annotated = false;
		for (Annotation ann : field.getAnnotations()) {
			annotated |= AnnotationValidator.VALIDATIONS.contains(ann.annotationType());
		}
		valueValidator = annotated ? new AnnotationValidator(field, mandatory) : new NopValidator(mandatory);
	}

	public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
		return field.getAnnotation(annotationClass);
	}

	public String getName() {
		return field.getName();
	}

	public Class getDeclaringClass() {
		return field.getDeclaringClass();
	}

	public Class getType() {
		return field.getType();
	}

	public NopValidator getValueValidator() {
		return valueValidator;
	}

	public boolean checkMandatory() {
		return mandatory;
	}

	public boolean isUpdatable() {
		return !field.isAnnotationPresent(NotUpdatable.class);
	}

	/**
	 * True for a stored record: a POJO whose field "id" holds a value.
	 */
	public boolean isPersistent(Object pojo) {
		if (pojo == null)
			return false;
		for (Class c = pojo.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field id = c.getDeclaredField("id");
				id.setAccessible(true);
				return id.get(pojo) != null;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return false;
			}
		}
		return false;
	}

	public boolean validate(Object value) {
		return valueValidator.validate(value);
	}

	/**
	 * Validates the value the context holds under this field's name.
	 */
	public boolean validateOnContext(Map context) {
		return validate(context.get(getName()));
	}

	public Object getValueOf(Object pojo)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		return field.get(pojo);
	}

	/**
	 * Writes the value converted to the field's type: a number to the field's number type, a
	 * TimeZone to its ID and back. Null leaves a primitive field unchanged.
	 */
	public void setNormalizedOn(Object pojo, Object value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Class type = field.getType();
		if (value == null && type.isPrimitive())
			return;
		if (value instanceof Number) {
			value = convert((Number) value, type);
		} else if (value instanceof TimeZone && type == String.class) {
			value = ((TimeZone) value).getID();
		} else if (value instanceof String && type == TimeZone.class) {
			value = TimeZone.getTimeZone((String) value);
		}
		field.set(pojo, value);
	}

	private static Object convert(Number n, Class type) {
		if (type == Byte.class || type == byte.class)
			return n.byteValue();
		if (type == Short.class || type == short.class)
			return n.shortValue();
		if (type == Integer.class || type == int.class)
			return n.intValue();
		if (type == Long.class || type == long.class)
			return n.longValue();
		if (type == Float.class || type == float.class)
			return n.floatValue();
		if (type == Double.class || type == double.class)
			return n.doubleValue();
		return n;
	}
}
