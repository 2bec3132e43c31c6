/*
 * Provides the shared behaviour of a form widget bound to one field of a POJO. The constructor
 * reads label, tooltip, nullability, updatability and default value from the field's
 * FieldValidator, and subclasses supply showing and reading a value through setDisplayedValue and
 * getDisplayedValue. setPojo and the edit mode decide whether the default or the POJO's value is
 * shown, and updatePojo writes the displayed value back through the validator. isValid checks the
 * value directly or against an OGNL context, and OGNL also computes default values and parses
 * cached expressions for subclasses.
 */
package org.evdevia.fieldwidgets.swt;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

import org.apache.log4j.Logger;
import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.LabelText;
import org.evdevia.fieldwidgets.annotations.OgnlDefaultValue;
import org.evdevia.fieldwidgets.annotations.TooltipText;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.validators.NopValidator;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

public abstract class AbstractFieldWidget implements FieldWidget {
	protected Class pojoClass;
	private I18n pojoI18n;
	protected FieldValidator fieldValidator;
	protected Object pojo;
	protected Object defaultValue;
	protected EditMode editMode;
	protected String label = null;
	protected String tooltipText = null;
	protected boolean nullAllowed;
	protected boolean updatable;

	protected static Logger logger = Logger.getLogger(AbstractFieldWidget.class);
	protected boolean naChecked;
	protected Map ognlContext;
	protected Hashtable ognlExpressions;
	
	/**
	 * The parse steps run inside this constructor, so a subclass's parseDefaultValue executes
	 * before that subclass's field initializers and constructor body and must not rely on them.
	 * pojoClass is assigned first because label and tooltip translation look up the I18n by it.
	 */
	public AbstractFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode) {
		this.pojoClass = pojoClazz;
		this.fieldValidator = fv;
		this.editMode = editMode;
		parseLabelText();
		parseTooltipText();
		parseNullAllowed();
		parseUpdatable();
		parseDefaultValueAnnotations();
	}
	
	public void prepareGui() {
		// Only Create mode pre-fills the default here; other modes wait for setPojo to show a
		// value.
		if (editMode == EditMode.Create) {
			defaultDisplayed();
		}
	}

	public abstract void setDisplayedValue(Object val);
	public abstract Object getDisplayedValue();
	protected abstract void parseDefaultValue();
	
	/**
	 * A missing or empty OgnlDefaultValue leaves default parsing to the subclass. Otherwise an
	 * optional "ognl:" prefix is stripped and the expression is evaluated with a null root. An
	 * evaluation failure aborts construction with a RuntimeException naming the field.
	 */
	protected void parseDefaultValueAnnotations() {
		OgnlDefaultValue ognlDvAnn = fieldValidator.getAnnotation(OgnlDefaultValue.class);
		String ognlExpr = null;
		if (ognlDvAnn != null) 
			ognlExpr = ognlDvAnn.value();
		if (ognlExpr == null || ognlExpr.length() == 0) {
			parseDefaultValue();
		} else {
			if (ognlExpr.startsWith("ognl:"))
				ognlExpr = ognlExpr.substring(5);
			try {
				defaultValue = Ognl.getValue(ognlExpr, null);
			} catch (OgnlException e) {
				throw new RuntimeException("OgnlException while evaluating"
						+ " OgnlDefaultValue for field " + fieldValidator.getName()
						+ " of class " + fieldValidator.getDeclaringClass(), e);
			}
		}
	}

	public void defaultDisplayed() {
		// Besides Create mode, revertDisplayed also falls back to this when a mandatory field
		// holds null; verify runs after the value is set.
		setDisplayedValue(defaultValue);
		verify();
	}

	public EditMode getEditMode() {
		return editMode;
	}

	public FieldValidator getFieldValidator() {
		return fieldValidator;
	}

	public Object getPojo() {
		return pojo;
	}

	public Class getPojoClass() {
		return pojoClass;
	}

	public String label() {
		return label;
	}

	public void revertDisplayed() {
		Object pojoVal = null;
		// Reflection failures are logged and rethrown unchecked, as in updatePojo.
		try {
			pojoVal = fieldValidator.getValueOf(pojo);
		} catch (IllegalArgumentException e) {
			String m = "IllegalArgumentException reverting field "
					+ fieldValidator.getName() + " of object of type "
					+ pojoClass.getName() + "\n" + e.getLocalizedMessage();
			logger.error(m);
			throw new RuntimeException(m, e);
		} catch (IllegalAccessException e) {
			String m = "IllegalAccessException reverting field "
					+ fieldValidator.getName() + " of object of type "
					+ pojoClass.getName() + "\n" + e.getLocalizedMessage();
			logger.error(m);
			throw new RuntimeException(m, e);
		} catch (InvocationTargetException e) {
			String m = "InvocationTargetException reverting field "
					+ fieldValidator.getName() + " of object of type "
					+ pojoClass.getName() + "\n" + e.getLocalizedMessage();
			logger.error(m);
			throw new RuntimeException(m, e);
		}
		
		// A mandatory field whose POJO value is null shows the default instead, and the POJO
		// itself is left unchanged.
		if (pojoVal == null && fieldValidator.getValueValidator().isMandatory()) {
			String m = "Warning: Rejecting to revert mandatory field "
					+ fieldValidator.getName() 
					+ " of object of type " + pojoClass.getName() + " to null\n";
			logger.debug(m);
			defaultDisplayed();
		} else {
			setDisplayedValue(pojoVal);
		}
		verify();
	}

	public void setEditMode(EditMode editmode) {
		this.editMode = editmode;
	}

	public void setPojo(Object pojo) {
		this.pojo = pojo;
		// Create mode shows the default even when the POJO already has values, while Edit and View
		// show the POJO's value. Any other mode, including null, leaves the display untouched.
		if (editMode == EditMode.Create) {
			defaultDisplayed();
		} else if (editMode == EditMode.Edit || editMode == EditMode.View) {
			revertDisplayed();
		}
	}

	public boolean canBeEnabled() {
		if (pojo == null || fieldValidator == null)
			return true;
		// The widget is kept disabled only for a non-updatable field of an already persistent
		// POJO. Without a POJO or a validator, it may always be enabled.
		if (!fieldValidator.isUpdatable() && fieldValidator.isPersistent(pojo))
			return false;
		else
			return true;
	}
	
	public void updatePojo() {
		// Failures are logged and rethrown unchecked, as in revertDisplayed.
		try {
			Object value = getDisplayedValue();
			// Requires pojo to be set, since the displayed value is handed to the validator's
			// setNormalizedOn for that object.
			fieldValidator.setNormalizedOn(pojo, value);
		} catch (IllegalArgumentException e) {
			logger.error("IllegalArgumentException updating field "
					+ fieldValidator.getName() + " of pojo of type "
					+ pojoClass.getName() + "\n" + e.getLocalizedMessage());
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			logger.error("IllegalAccessException updating field "
					+ fieldValidator.getName() + " of pojo of type "
					+ pojoClass.getName() + "\n" + e.getLocalizedMessage());
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			logger.error("InvocationTargetException updating field "
					+ fieldValidator.getName() + " of pojo of type "
					+ pojoClass.getName() + "\n" + e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	public void parseLabelText() {
		this.label = null;
		LabelText ltAnn = getFieldValidator().getAnnotation(
				LabelText.class);
		if (ltAnn != null) {
			label = getPojoI18n().tr(ltAnn.value().value());
		}
		// Falls back to the field name when there is no LabelText annotation or its translation is
		// null.
		if (label == null)
			label = getFieldValidator().getName();
	}

	public void parseTooltipText() {
		this.tooltipText = null;
		TooltipText ttAnn = getFieldValidator().getAnnotation(
				TooltipText.class);
		if (ttAnn != null) {
			tooltipText = getPojoI18n().tr(ttAnn.value().value());
		}
		if (tooltipText == null)
			tooltipText = getFieldValidator().getName();
	}

	public boolean isValid() {
		// A checked N/A state makes the field valid whatever it displays. The flag comes from
		// setNaChecked, which FieldWidget declares, so concrete subclasses must implement it.
		if (!isNaChecked()) {
			// A non-updatable field of a persistent POJO cannot be changed, so it always passes.
			if (fieldValidator.isPersistent(pojo) && !fieldValidator.isUpdatable()) {
				return true;
			}
			// When an OGNL context is set, validation runs against that context instead of the
			// displayed value.
			if (ognlContext != null) {
				return fieldValidator.validateOnContext(ognlContext);
			} else {
				return fieldValidator.validate(getDisplayedValue());
			}
		}
		return true;
	}

	public void changeFont(boolean bold) {
		// nop
	}
	
	public final void parseNullAllowed() {
		// This is an exact class comparison, so only a plain NopValidator, not a subclass, defers
		// to the field validator's checkMandatory.
		if (fieldValidator.getValueValidator().getClass() == NopValidator.class) {
			nullAllowed = !fieldValidator.checkMandatory();
		} else {
			nullAllowed = !fieldValidator.getValueValidator().isMandatory();
		}
	}

	public final void parseUpdatable() {
		updatable = fieldValidator.isUpdatable();
	}
	
	public boolean isNullAllowed() {
		return nullAllowed;
	}
	
	public void setNullAllowed(boolean nullAllowed) {
		this.nullAllowed = nullAllowed;
	}
	
	public boolean isNaChecked() {
		return naChecked;
	}
	
	public void disposePopups() {
		// nop
	}
	
	protected I18n getPojoI18n() {
		// Looked up once per widget and cached; since it is keyed by pojoClass, it stays tied to
		// the class given at construction.
		if (pojoI18n == null) {
			pojoI18n = I18nFactory.getI18n(pojoClass);
		}
		return pojoI18n;
	}
	
	public void setOgnlContext(Map context) {
		this.ognlContext = context;
	}
	
	protected Object parseOgnlExpression(String expression) throws OgnlException {
		// Null must be returned before the lookup because Hashtable rejects null keys.
		if (expression == null)
			return null;
		if (ognlExpressions == null)
			ognlExpressions = new Hashtable();
		Object exp = ognlExpressions.get(expression);
		// Each distinct expression text is parsed once per widget, and later calls return the same
		// parsed object.
		if (exp == null) {
			exp = Ognl.parseExpression(expression);
			ognlExpressions.put(expression, exp);
		}
		return exp;
	}	
}
