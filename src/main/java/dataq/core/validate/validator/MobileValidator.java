/*
 * Accepts empty values; otherwise the value's text must match the whole pattern. That pattern is
 * an optional prefix from a fixed list, then a three-digit block from the listed ranges, then
 * exactly eight digits. The constructor sets a default failure message.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;
import dataq.util.ObjectUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MobileValidator
 */
public class MobileValidator extends Validator {
	private static final Pattern mobilePattern = Pattern
			.compile("^(0086|0|\\+86|86|17951)?(13[0-9]|14[579]|15[012356789]"
					+ "|166|17[01235678]|18[0-9]|19[89])[0-9]{8}$");
	
	public MobileValidator() {
		setMessage("手机格式错误!");
	}

	@Override
	public boolean isValid(Object value) {
		if (ObjectUtils.isEmpty(value)) {
			return true;
		}
		// toString lets numeric values be checked too, e.g. a Long holding 138 followed by eight
		// digits.
		String mobile = value.toString();
		Matcher matcher = mobilePattern.matcher(mobile);
		return matcher.matches();
	}
}
