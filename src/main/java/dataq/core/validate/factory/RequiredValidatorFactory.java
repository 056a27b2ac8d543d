/*
 * Builds a RequiredValidator that takes its message from the config's message attribute and sets
 * required to true when that attribute is absent.
 */
package dataq.core.validate.factory;

import dataq.core.validate.Validator;
import dataq.core.validate.ValidatorFactory;
import dataq.core.validate.validator.RequiredValidator;
import dataq.core.xml.XmlObject;

public class RequiredValidatorFactory extends ValidatorFactory {

	@Override
	public Validator createValidator(XmlObject config) {
		 RequiredValidator v = new RequiredValidator();
		 v.setMessage(config.getString("message"))
	      .setRequired(config.getBoolean("required", true));
		 return v;
	}

}
