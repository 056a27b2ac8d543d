/*
 * Accepts values ObjectUtils.isEmpty reports empty. Otherwise it passes a Boolean true or a String
 * exactly equal to true; strings such as True count as false and fail, and any other type throws
 * IllegalArgumentException.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;
import dataq.util.ObjectUtils;

/**
 * AssertTrueValidator
 */
public class AssertTrueValidator extends Validator {

    @Override
    public boolean isValid(Object value) {
    	if (ObjectUtils.isEmpty(value)) {
    		return true;
    	}
    	Boolean bool;
    	if (value instanceof Boolean) {
			bool = (Boolean)value;
		} else if (value instanceof String) {
			bool = value.equals("true");
		} else {
			throw new IllegalArgumentException("Unsupported of type [" + value.getClass().getName() + "]");
		}
        return bool;
    }
}
