/*
 * Passes any non-null value and fails null, whatever its type.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;

/**
 * NotNullValidator
 */
public class NotNullValidator extends Validator {

    @Override
    public boolean isValid(Object value) {
        if (value != null) {
            return true;
        } else {
            return false;
        }
    }
}
