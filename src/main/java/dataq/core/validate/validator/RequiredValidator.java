/*
 * Fails on null or on a value whose toString StringUtil.isEmpty reports empty, and passes
 * otherwise; the required flag is not read.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;
import dataq.util.StringUtil;

/**
 * RequiredValidator
 */
public class RequiredValidator extends Validator {

    @Override
    public boolean isValid(Object value) {
    	if (value == null || StringUtil.isEmpty(value.toString())) {
    		return false;
    	} else {
    		return true;
    	}
    }
}
