package dataq.core.validate.factory;

import dataq.core.validate.Validator;
import dataq.core.validate.ValidatorFactory;
import dataq.core.validate.validator.NumberValidator;
import dataq.core.xml.XmlObject;

/**
 * Builds a NumberValidator from the min, max, message and required attributes of the config; a
 * missing min or max leaves that side open.
 */
public class NumberRangeValidatorFactory extends ValidatorFactory {

	@Override
	public Validator createValidator(XmlObject config) {
		 NumberValidator v = new NumberValidator();
		 if (config.hasAttr("min")) {
			 v.setMin(config.getDouble("min", 0));
		 }
		 if (config.hasAttr("max")) {
			 v.setMax(config.getDouble("max", 0));
		 }
		 v.setMessage(config.getString("message"))
	      .setRequired(config.getBoolean("required", true));
		 return v;
	}

}
