/*
 * Shows a POJO field as a label plus a read-only drop-down whose items come from the field's
 * validation annotations. createValueLists fills three structures: texts shown in the combo,
 * values at the same indices, and posByValues mapping each value back to its index.
 * parseDefaultValue builds those lists first and then picks a default value. createGUI runs from
 * the constructor after the superclass constructor, builds the Combo and fills it from texts,
 * building the lists itself only if they are still null. getDisplayedValue and setDisplayedValue
 * convert between combo index and field value through these lists, and each user selection in the
 * combo triggers verify.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultByteValue;
import org.evdevia.fieldwidgets.annotations.DefaultIntValue;
import org.evdevia.fieldwidgets.annotations.DefaultLongValue;
import org.evdevia.fieldwidgets.annotations.DefaultShortValue;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.fieldwidgets.annotations.NACheckbox;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.annotations.IntEnumValidation;
import org.evdevia.validation.annotations.LabeledBoolEnum;
import org.evdevia.validation.annotations.LabeledIntEnumItem;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.evdevia.validation.annotations.LabeledStringEnumItem;
import org.evdevia.validation.annotations.LabeledStringEnumValidation;
import org.evdevia.validation.annotations.RangeValidation;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class LabeledEnumFieldWidget 
extends LabeledFieldWidget
	implements FieldWidget, SelectionListener
{
    protected Log log = LogFactory.getLog(LabeledEnumFieldWidget.class);

    /**
     * Type that list items and defaults are converted to. It is taken from the field validator
     * only when still null, so a value set earlier is kept.
     */
    protected Class<?> valueType;
    protected Combo combo;
    /**
     * Value to index in texts and values. The leading null entry is never put here. Because this
     * is a TreeMap, keys are compared, so looking up a value of another boxed type than the keys
     * (an Integer on a Byte field) makes TreeMap.get throw ClassCastException.
     */
    protected TreeMap<Object, Integer> posByValues;
    /**
     * Combo item labels; index i here always belongs to index i in values, and both lists grow
     * together in every branch of createValueLists.
     */
    protected Vector<String> texts;
    protected Vector<Object> values;
    
    /**
     * Same as the five-argument constructor with a span of 1.
     */
    public LabeledEnumFieldWidget( Class pojoClazz, FieldValidator fv,
    		EditMode editMode, Composite parent)
    {
      this( pojoClazz, fv, editMode, parent, 1);
    }
    
    /**
     * The combo does not exist until createGUI returns, after the superclass constructor has
     * finished, so combo is null during that constructor.
     */
    public LabeledEnumFieldWidget( Class pojoClazz, FieldValidator fv,
    		EditMode editMode, Composite parent, int span)
    {
        super(pojoClazz, fv, editMode, parent);        
        createGUI(span);
    }
    
    /**
     * Builds the whole dump even when debug logging is off. toString is called on every map key,
     * which is safe here only because null is never a key.
     */
    protected void printValueLists() {
      StringBuffer sb = new StringBuffer(
        "LabeledEnumFieldWidget.printValueLists():\n");
      sb.append("  Values => Position\n");
      for (Object v : posByValues.keySet()) {
        sb.append("    " + v.toString() + " -> " + posByValues.get(v).toString() + "\n");
      }
      sb.append("  Texts\n");
      for (String t : texts) {
        sb.append("    " + t + "\n");
      }
      sb.append("  Values\n");
      for (Object t : values) {
        sb.append("    " + t + "\n");
      }
      sb.append("\n");
      log.debug(sb);
    }
    
    /**
     * Discards any earlier lists and rebuilds all three from the annotations, so a second call
     * replaces what the first built without touching the combo items already set.
     */
    protected void createValueLists() {
    	if (valueType == null)
    		valueType = getFieldValidator().getType();
    	posByValues = new TreeMap<Object, Integer>();
      texts = new Vector<String>();
      values = new Vector<Object>();
  		// A leading null entry is added when the field is optional or has no default yet.
  		// setDisplayedValue(null) relies on it sitting at index 0. defaultValue here is whatever
  		// it held before parseDefaultValue assigns it, because this method runs first there, or
  		// the value of an OGNL default, when createGUI builds the lists.
  		if (!fieldValidator.getValueValidator().isMandatory() || defaultValue == null) {
  			values.add(null);
    		if (fieldValidator.getValueValidator().isMandatory())
    			texts.add(pleaseSelectText);
    		else {
          NACheckbox naAnn = getFieldValidator().getAnnotation(NACheckbox.class);
    			String naLabel;
    			if (naAnn != null && naAnn.label() != null)
    				naLabel = getPojoI18n().tr(naAnn.label().value());
    			else
    				naLabel = naText;
          texts.add(naLabel);
    		}
    	}
    	// Only the first matching annotation is used, in this order: labeled int enum, int enum,
    	// string enum, labeled string enum, bool enum, range. Each branch returns, so annotations
    	// further down are ignored.
    	LabeledIntEnumValidation intEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
    	if (intEnumAnn != null) {
        LabeledIntEnumItem[] intLabels = intEnumAnn.value();
        for (LabeledIntEnumItem intLabel: intLabels) {
        	// Item values are narrowed to the field's type by casting, so 300 on a Byte field
        	// becomes 44. Long gets a Long key and any other type an Integer key.
        	Object o = null;
        	if (valueType == Byte.class)
        		o = new Byte((byte)intLabel.value());
        	else if (valueType == Byte.TYPE)
        		o = new Byte((byte)intLabel.value());
        	else if (valueType == Short.class)
        		o = new Short((short)intLabel.value());
        	else if (valueType == Short.TYPE)
        		o = new Short((short)intLabel.value());
        	else if (valueType == Integer.class)
        		o = new Integer(intLabel.value());
        	else if (valueType == Long.class || valueType == Long.TYPE)
        		o = new Long(intLabel.value());
        	else
        		o = new Integer(intLabel.value());
          String s = getPojoI18n().tr(intLabel.label().value());
          // The index is taken before the text is added, so it equals the new item's index. With a
          // leading null entry the first item gets 1, otherwise 0. A value listed twice shows
          // twice but maps to its later index.
          posByValues.put(o, texts.size());
          texts.add(s);
          values.add(o);
        }
        return;
    	}   	
    		
    	IntEnumValidation plainIntEnumAnn = getFieldValidator().getAnnotation(IntEnumValidation.class);
    	if (plainIntEnumAnn != null) {
        // Unlike the labeled branch, Integer.TYPE keeps the Integer created here, since no case
        // below replaces it.
        for (int i: plainIntEnumAnn.value()) {
        	// Narrowed to the field's type as above, and shown as the number itself
        	Object o = new Integer(i);
        	if (valueType == Byte.class || valueType == Byte.TYPE)
        		o = new Byte((byte)i);
        	else if (valueType == Short.class || valueType == Short.TYPE)
        		o = new Short((short)i);
        	else if (valueType == Long.class || valueType == Long.TYPE)
        		o = new Long(i);
          posByValues.put(o, texts.size());
          texts.add(String.valueOf(o));
          values.add(o);
        }
        return;
    	}

    	StringEnumValidation stringEnumAnn = getFieldValidator().getAnnotation(StringEnumValidation.class);
    	if (stringEnumAnn != null) {
    	  // Values are used as given, with no conversion to valueType.
    	  String[] labels = stringEnumAnn.value();
    	  for (String lbl: labels) {
    	    posByValues.put(lbl, texts.size());
    	    // the value itself is shown untranslated
    	    texts.add(lbl);
    	    values.add(lbl);
    	  }
    	  return;
    	}

      LabeledStringEnumValidation labStringEnumAnn = getFieldValidator().getAnnotation(LabeledStringEnumValidation.class);
      if (labStringEnumAnn != null) {
        LabeledStringEnumItem[] stringLabels = labStringEnumAnn.value();
        for (LabeledStringEnumItem stringLabel: stringLabels) {
          // The item value goes in unchanged as the key. Its label is translated through the
          // POJO's i18n, unlike the plain string enum.
          Object o = stringLabel.value();
          String s;
          s = getPojoI18n().tr(stringLabel.label().value());
          posByValues.put(o, texts.size());
          texts.add(s);
          values.add(o);
        }
        return;
      }
      
      // This branch checks getType() rather than valueType. The Boolean wrapper and the primitive
      // boolean branches build the same two items: false first, then true.
      LabeledBoolEnum labBoolEnumAnn = getFieldValidator().getAnnotation(LabeledBoolEnum.class);
      if (labBoolEnumAnn != null) {
      	if (getFieldValidator().getType() == Boolean.class) {
          Object o = new Boolean(false);
          String s = "false";
          if (labBoolEnumAnn.falseLabel() != null) {
            s = getPojoI18n().tr(labBoolEnumAnn.falseLabel().value());
          }
          posByValues.put(o, texts.size());
          texts.add(s);
          values.add(o);
          
          o = new Boolean(true);
          s = "true";
          if (labBoolEnumAnn.trueLabel() != null) {
            s = getPojoI18n().tr(labBoolEnumAnn.trueLabel().value());
          }
          posByValues.put(o, texts.size());
          texts.add(s);
          values.add(o);
        return;
      	}      	
      	else if (getFieldValidator().getType() == Boolean.TYPE) {
          Object o = new Boolean(false);
          String s = "false";
          if (labBoolEnumAnn.falseLabel() != null) {
            s = getPojoI18n().tr(labBoolEnumAnn.falseLabel().value());
          }
          posByValues.put(o, texts.size());
          texts.add(s);
          values.add(o);
          
          o = new Boolean(true);
          s = "true";
          if (labBoolEnumAnn.trueLabel() != null) {
            s = getPojoI18n().tr(labBoolEnumAnn.trueLabel().value());
          }
          posByValues.put(o, texts.size());
          texts.add(s);
          values.add(o);
        return;
      	}      	
      	// On a field that is neither Boolean nor boolean, this annotation still ends the method
      	// with no items added, so a RangeValidation on the same field is ignored.
      	return;
      }
      	
    	// Bounds are inclusive and min and max are cast to the field's type. For example, min 1
    	// and max 3 give the items "1", "2", "3". A type not listed below adds no range items.
    	// The counters are wider than the type, so a range may end at the type's maximum.
    	RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
    	if (rangeAnn != null) {
    		if (valueType == Byte.class) {
    			byte low = (byte)rangeAnn.minValue();
    			byte high = (byte)rangeAnn.maxValue();
    			// The counter is an int starting at the narrowed low bound. If min is greater than
    			// max after narrowing, the loop adds no items.
    			for (int i = low; i <= high; ++i) {
    				Object val = new Byte((byte)i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Byte.TYPE) {
    			byte low = (byte)rangeAnn.minValue();
    			byte high = (byte)rangeAnn.maxValue();
    			for (int i = low; i <= high; ++i) {
    				Object val = new Byte((byte)i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Short.class) {
    			short low = (short)rangeAnn.minValue();
    			short high = (short)rangeAnn.maxValue();
    			for (int i = low; i <= high; ++i) {
    				Object val = new Short((short)i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Short.TYPE) {
    			short low = (short)rangeAnn.minValue();
    			short high = (short)rangeAnn.maxValue();
    			for (int i = low; i <= high; ++i) {
    				Object val = new Short((short)i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Integer.class) {
    			int low = (int)rangeAnn.minValue();
    			int high = (int)rangeAnn.maxValue();
    			// Here Integer.TYPE gets range items too, with the same Integer values as
    			// Integer.class.
    			for (long i = low; i <= high; ++i) {
    				Object val = new Integer((int)i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Integer.TYPE) {
    			int low = (int)rangeAnn.minValue();
    			int high = (int)rangeAnn.maxValue();
    			for (long i = low; i <= high; ++i) {
    				Object val = new Integer((int)i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Long.class) {
    			// Long bounds are taken without narrowing, so the list holds one item per number
    			// in the range.
    			long low = rangeAnn.minValue();
    			long high = rangeAnn.maxValue();
    			for (long i = low; i <= high; ++i) {
    				Object val = new Long(i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    		else if (valueType == Long.TYPE) {
    			long low = rangeAnn.minValue();
    			long high = rangeAnn.maxValue();
    			for (long i = low; i <= high; ++i) {
    				Object val = new Long(i);
    				String s = String.valueOf(val);
    	      posByValues.put(val, texts.size());
    	      texts.add(s);
    	      values.add(val);
    			}
    		}
    	}
    }
    
  /**
   * Disposes the combo only if it is still alive, so an earlier disposal does not cause a second
   * dispose. The superclass then handles its own controls.
   */
  public void widgetDisposed(DisposeEvent e) {
    if (!combo.isDisposed()) {
      combo.dispose();
    }  
    super.widgetDisposed(e);
  }

  /**
   * texts is built here only if parseDefaultValue has not built it, as with an OGNL default.
   */
  public void createGUI(int span) {
        
    // The combo's layout data. With span 1 the combo takes one grid column, with span 2 three
    // columns, and so on.
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan      = 2*span - 1;
    gridData.grabExcessHorizontalSpace = true;
        
    // READ_ONLY limits the user to the listed items. The tooltip is copied from the label so both
    // parts show the same hint.
    combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
    combo.setToolTipText(labelComposite.getToolTipText());
    if (texts == null)
      createValueLists();
    // Items are set only here. Rebuilding the lists later, for example through parseDefaultValue,
    // leaves the combo items unchanged.
    combo.setItems(texts.toArray(new String[0]));
    // Registers this widget so widgetSelected runs verify on each user choice.
    combo.addSelectionListener(this);
    combo.setLayoutData(gridData);
  }

  /**
   * Sets defaultValue for the field type, rebuilding the value lists first. For each type the
   * order is: typed default annotation, then the string DefaultValue parsed for that type, then
   * the first item of LabeledIntEnumValidation (or LabeledStringEnumValidation for String), then
   * null if nullAllowed, else zero or an empty string.
   */
  protected void parseDefaultValue()
	{
		createValueLists();
		if (valueType == null)
			valueType = getFieldValidator().getType();
		DefaultValue dvAnn = getFieldValidator().getAnnotation(DefaultValue.class);		
		
		if (valueType == String.class) {
			DefaultStringValue dsvAnn = getFieldValidator().getAnnotation(DefaultStringValue.class);
			if (dsvAnn != null) {
				defaultValue = dsvAnn.value();
				return;
			}
			if (dvAnn != null) {
				// For a String field the DefaultValue text is used as is, even if it matches none
				// of the listed values.
				defaultValue = dvAnn.value();
				return;
			}
			LabeledStringEnumValidation sEnumAnn = getFieldValidator().getAnnotation(LabeledStringEnumValidation.class);
			if (sEnumAnn != null) {	
				defaultValue = sEnumAnn.value()[0].value();
				return;
			}
			if (nullAllowed)
				defaultValue = null;
			else
				defaultValue = new String("");
		}
		else if (valueType == Byte.class) {
      DefaultByteValue dbvAnn = getFieldValidator().getAnnotation(DefaultByteValue.class);
      if (dbvAnn != null) {
        defaultValue = new Byte(dbvAnn.value());
          return;
      }
      if (dvAnn != null) {
        // Parsing goes through Byte.valueOf, so a DefaultValue that is not a valid byte, such as
        // "abc" or "300", throws NumberFormatException.
        defaultValue = Byte.valueOf(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	// The first item is narrowed by the same cast as in createValueLists, so the default
      	// matches that item's key. An empty item array makes index 0 throw
      	// ArrayIndexOutOfBoundsException.
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = new Byte((byte)defInt);
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = new Byte((byte)0);
    }
		else if (valueType == Byte.TYPE) {
      DefaultByteValue dbvAnn = getFieldValidator().getAnnotation(DefaultByteValue.class);
      if (dbvAnn != null) {
        defaultValue = new Byte(dbvAnn.value());
          return;
      }
      if (dvAnn != null) {
        defaultValue = new Byte(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = new Byte((byte)defInt);
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = new Byte((byte)0);
    }
		else if (valueType == Short.class) {
      DefaultShortValue dshvAnn = getFieldValidator().getAnnotation(DefaultShortValue.class);
      if (dshvAnn != null) {
        defaultValue = new Short(dshvAnn.value());
          return;
      }
      if (dvAnn != null) {
        defaultValue = Short.valueOf(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = new Short((short)defInt);
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = new Short((short)0);
    }
		else if (valueType == Short.TYPE) {
      DefaultShortValue dshvAnn = getFieldValidator().getAnnotation(DefaultShortValue.class);
      if (dshvAnn != null) {
        defaultValue = dshvAnn.value();
          return;
      }
      if (dvAnn != null) {
        defaultValue = Short.parseShort(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	// The short is boxed by autoboxing into a Short, the same key type createValueLists builds
      	// for Short.TYPE.
      	defaultValue = (short)defInt;
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = (short)0;
    }
		else if (valueType == Integer.class) {
      DefaultIntValue divAnn = getFieldValidator().getAnnotation(DefaultIntValue.class);
      if (divAnn != null) {
        defaultValue = new Integer(divAnn.value());
          return;
      }
      if (dvAnn != null) {
        defaultValue = Integer.valueOf(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = new Integer(defInt);
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = new Integer(0);
    }
		else if (valueType == Integer.TYPE) {
      DefaultIntValue divAnn = getFieldValidator().getAnnotation(DefaultIntValue.class);
      if (divAnn != null) {
        // Autoboxed to an Integer, matching the keys the int enum branches build.
        defaultValue = divAnn.value();
          return;
      }
      if (dvAnn != null) {
        defaultValue = Integer.parseInt(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = defInt;
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = 0;
    }
		else if (valueType == Long.class || valueType == Long.TYPE) {
      // Both the Long wrapper and primitive long are handled in this branch, with Long keys as in
      // createValueLists.
      DefaultLongValue dlvAnn = getFieldValidator().getAnnotation(DefaultLongValue.class);
      if (dlvAnn != null) {
        defaultValue = new Long(dlvAnn.value());
          return;
      }
      if (dvAnn != null) {
        defaultValue = Long.valueOf(dvAnn.value());
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = new Long(defInt);
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = new Long(0);
    }
		else if (valueType == Long.TYPE) {
      DefaultLongValue dlvAnn = getFieldValidator().getAnnotation(DefaultLongValue.class);
      if (dlvAnn != null) {
        defaultValue = dlvAnn.value();
          return;
      }
      if (dvAnn != null) {
        defaultValue = Long.parseLong(dvAnn.value());
        defaultValue = (long)0;
        return;
      }
      LabeledIntEnumValidation iEnumAnn = getFieldValidator().getAnnotation(LabeledIntEnumValidation.class);
      if (iEnumAnn != null) {        
      	int defInt = iEnumAnn.value()[0].value();       
      	defaultValue = (long)defInt;
        return;
      }
      if (nullAllowed)
        defaultValue = null;
      else
        defaultValue = (long)0;
    }
		else {
			// Covers Boolean and every other type. When null is not allowed, the default is the
			// first element of values. That element is null whenever createValueLists added the
			// leading entry, for example on a mandatory Boolean field with no earlier default.
			if (nullAllowed)
				defaultValue = null;
			else	
				defaultValue = values.elementAt(0);
		}
	}
  
  /**
   * A selection index of -1 means nothing is selected and gives null. Index 0 also gives null when
   * it holds the leading null entry.
   */
  public Object getDisplayedValue() {
    int idx = combo.getSelectionIndex();
    if (idx < 0)
      return null;
    else
      return values.get(idx);
  }

  /**
   * Moves the combo to the item for a value. A non-null value that is not in posByValues gets a
   * null index, and the current selection is left as it was.
   */
  public void setDisplayedValue(Object value) {
  	Integer idx = null;
    // Null selects index 0, the entry createValueLists reserves for null or the "please select"/NA
    // text. Only the N/A entry of an optional field sets naChecked; a mandatory field left on
    // "please select" is validated, and so invalid.
    if (value == null) {
    	idx = 0;
    	naChecked = nullAllowed;
    }
    else {
    	naChecked = false;
    	// The value must be boxed like the keys. A Long passed for a Byte field never matches and
    	// makes TreeMap.get throw ClassCastException.
    	idx = posByValues.get(value);
    }
  	
    if (idx != null && idx >= 0)
      combo.select(idx);
  }
  
  /**
   * When canBeEnabled refuses, the combo and the superclass's controls are both disabled, so label
   * and combo never disagree.
   */
  public void setEnabled(boolean enabled) {
  	if (!canBeEnabled())
  		enabled = false;
    combo.setEnabled(enabled);
    super.setEnabled(enabled);
  }
  
  public void setVisible(boolean visible) {
    combo.setVisible(visible);
    super.setVisible(visible);
  }

  public void widgetDefaultSelected(SelectionEvent e) { }

  /**
   * Only selections coming from the combo trigger validation, even if this listener is registered
   * on other controls too.
   */
  public void widgetSelected(SelectionEvent e) {
    if (e.getSource() == combo)
      verify();
  }

  /**
   * Always true for this widget, whatever the field's annotations.
   */
  public boolean showNACheckbox() {
  	return true;
  }

  /**
   * Each listener is attached both to the superclass's controls and to the combo, so edits to
   * either part reach it.
   */
  public void addModifyListener(ModifyListener modifyListener) {
  	super.addModifyListener(modifyListener);
    combo.addModifyListener(modifyListener);
  }

  /**
   * As with modify listeners, the listener is registered on both the superclass controls and the
   * combo.
   */
  public void addSelectionListener(SelectionListener selectionListener) {
  	super.addSelectionListener(selectionListener);
    combo.addSelectionListener(selectionListener);
  }

  /**
   * Mouse listeners are added to both parts in the same way.
   */
  public void addMouseListener(MouseListener mouseListener) {
  	super.addMouseListener(mouseListener);
    combo.addMouseListener(mouseListener);
  }
 
	/**
	 * Returns the smallest rectangle covering the superclass bounds and the combo's bounds. The
	 * Region holds a platform resource, so it is disposed once the rectangle has been read.
	 */
	public Rectangle getBounds() {
		Region reg = new Region();
		reg.add(super.getBounds());
		if (combo != null)
			reg.add(combo.getBounds());
    Rectangle bounds = reg.getBounds();
    reg.dispose();
    return bounds;
	}
	
	/**
	 * Takes the larger width and the larger height of the two parts. For example, a label part of
	 * 80x20 and a combo of 120x25 give 120x25.
	 */
	public Point computeSize(int wHint, int hHint) {
		Point pt = super.computeSize(wHint, hHint);
		if (combo != null) {
			Point p1 = combo.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

	/**
	 * Null until createGUI has run.
	 */
	public Combo getCombo() {
		return combo;
	}
	
}
