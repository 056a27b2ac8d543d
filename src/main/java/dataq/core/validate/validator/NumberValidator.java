/*
 * Accepts empty values and otherwise checks a number against optional inclusive bounds, with both
 * sides compared as doubles. Non-Number values are first converted by ToolsUtil.toNumber. A null
 * bound is open.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;
import dataq.util.ObjectUtils;
import dataq.util.ToolsUtil;

/**
 * NumberValidator
 */
public class NumberValidator extends Validator {
	private Number minValue;
	private Number maxValue;

	public NumberValidator setMin(Number min) {
		minValue = min;
		return this;
	}

	public NumberValidator setMax(Number max) {
		maxValue = max;
		return this;
	}

	/**
	 * With min 1 and max 10, the string "10" converts to 10.0 and passes since 10.0 <= 10.0, while
	 * 10.5 fails validateMax.
	 */
	@Override
	public boolean isValid(Object value) {
		if (ObjectUtils.isEmpty(value)) {
			return true;
		}
		if (value instanceof Number) {
			Number numValue = (Number) value;
			if (validateMin(numValue) && validateMax(numValue)) {
				return true;
			} else {
				return false;
			}
		} else {
			// Strings and other non-Number types reach the bounds only after this conversion.
			Number newValue = ToolsUtil.toNumber(value);
			if (validateMin(newValue) && validateMax(newValue)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean validateMin(Number n) {
		if (minValue == null) {
			return true;
		}
		if (n.doubleValue() >= minValue.doubleValue()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validateMax(Number n) {
		if (maxValue == null) {
			return true;
		}
		if (n.doubleValue() <= maxValue.doubleValue()) {
			return true;
		} else {
			return false;
		}
	}
}
