/*
 * Passes only null; any other value, even an empty string, fails.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;

/**
 * NullValidator
 */
public class NullValidator extends Validator {

    @Override
    public boolean isValid(Object value) {
        if (value == null) {
            return true;
        } else {
            return false;
        }
    }
}
