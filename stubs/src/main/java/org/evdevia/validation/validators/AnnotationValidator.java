package org.evdevia.validation.validators;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.util.net.NetUtil;
import org.evdevia.validation.annotations.ByteArrayValidation;
import org.evdevia.validation.annotations.IPAddressValidation;
import org.evdevia.validation.annotations.IntEnumValidation;
import org.evdevia.validation.annotations.LabeledBoolEnum;
import org.evdevia.validation.annotations.LabeledIntEnumItem;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.evdevia.validation.annotations.LabeledStringEnumItem;
import org.evdevia.validation.annotations.LabeledStringEnumValidation;
import org.evdevia.validation.annotations.RangeValidation;
import org.evdevia.validation.annotations.RegExValidation;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.evdevia.validation.annotations.TimeZoneValidation;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * Value validator of a field with validation annotations: a present value must be accepted by
 * every one of them. Numbers are compared by their text, so Byte 5 and Long 5 both match 5.
 */
public class AnnotationValidator extends NopValidator {
	/**
	 * The annotations this validator checks.
	 */
	public static final List<Class<? extends Annotation>> VALIDATIONS = Arrays.asList(
			RangeValidation.class, RegExValidation.class, StringEnumValidation.class,
			IntEnumValidation.class, LabeledStringEnumValidation.class, LabeledIntEnumValidation.class,
			LabeledBoolEnum.class, TimeZoneValidation.class, IPAddressValidation.class,
			ByteArrayValidation.class);

	private final Field field;

	public AnnotationValidator(Field field, boolean mandatory) {
		super(mandatory);
		this.field = field;
	}

	@Override
	public boolean validate(Object value) {
		if (value == null)
			return !mandatory;
		for (Annotation ann : field.getAnnotations()) {
			if (!accepts(ann, value))
				return false;
		}
		return true;
	}

	private static boolean accepts(Annotation ann, Object value) {
		String text = value.toString();
		if (ann instanceof RangeValidation) {
			RangeValidation range = (RangeValidation) ann;
			try {
				double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim());
				return d >= range.minValue() && d <= range.maxValue();
			} catch (NumberFormatException e) {
				return false;
			}
		} else if (ann instanceof RegExValidation) {
			return text.matches(((RegExValidation) ann).value());
		} else if (ann instanceof StringEnumValidation) {
			return Arrays.asList(((StringEnumValidation) ann).value()).contains(text);
		} else if (ann instanceof IntEnumValidation) {
			for (int i : ((IntEnumValidation) ann).value()) {
				if (text.equals(String.valueOf(i)))
					return true;
			}
			return false;
		} else if (ann instanceof LabeledStringEnumValidation) {
			for (LabeledStringEnumItem item : ((LabeledStringEnumValidation) ann).value()) {
				if (text.equals(item.value()))
					return true;
			}
			return false;
		} else if (ann instanceof LabeledIntEnumValidation) {
			for (LabeledIntEnumItem item : ((LabeledIntEnumValidation) ann).value()) {
				if (text.equals(String.valueOf(item.value())))
					return true;
			}
			return false;
		} else if (ann instanceof LabeledBoolEnum) {
			return value instanceof Boolean;
		} else if (ann instanceof TimeZoneValidation) {
			return value instanceof TimeZone
					|| (value instanceof String && Arrays.asList(TimeZone.getAvailableIDs()).contains(text));
		} else if (ann instanceof IPAddressValidation) {
			return value instanceof Long || (value instanceof String && NetUtil.isValidIPv4(text));
		} else if (ann instanceof ByteArrayValidation) {
			if (!(value instanceof byte[]))
				return false;
			ByteArrayValidation bav = (ByteArrayValidation) ann;
			int length = ((byte[]) value).length;
			if (bav.length() > 0)
				return length == bav.length();
			return length >= bav.minLength() && length <= bav.maxLength();
		}
		return true;
	}
}
