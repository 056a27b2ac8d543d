/*
 * Fails on null or on text of length zero; any other value passes, so a single space counts as not
 * empty.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;

/**
 * NotEmptyValidator
 */
public class NotEmptyValidator extends Validator {

    @Override
    public boolean isValid(Object value) {
    	if (value==null) {
    		return false;
    	} else if (value.toString().length()>0) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
