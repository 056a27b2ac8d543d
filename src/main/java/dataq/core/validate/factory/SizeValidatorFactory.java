/*
 * Overrides createValidator but returns null for any config.
 */
package dataq.core.validate.factory;

import dataq.core.validate.Validator;
import dataq.core.validate.ValidatorFactory;
import dataq.core.xml.XmlObject;

public class SizeValidatorFactory extends ValidatorFactory {

	@Override
	public Validator createValidator(XmlObject config) {
		return null;
	}

}
