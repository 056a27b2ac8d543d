/*
 * Checks a value's text against a regular expression compiled once in the constructor. Empty
 * values pass; otherwise the whole text must match, as Matcher.matches requires, so pattern \d+
 * rejects 12a.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;
import dataq.util.ObjectUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * RegexValidator
 */
public class RegexValidator extends Validator {
	private Pattern pattern;
	private String regexp;
	/**
	 * Pattern flags such as Pattern.CASE_INSENSITIVE; the one-argument constructor uses 0.
	 */
	private int flags;

	/**
	 * RegexValidator
	 */
	public RegexValidator(String regexp) {
		this(regexp, 0);
	}

	/**
	 * RegexValidator
	 */
	public RegexValidator(String regexp, int flags) {
		try {
			this.regexp = regexp;
			this.flags = flags;
			this.pattern = Pattern.compile(this.regexp, this.flags);
		} catch (PatternSyntaxException e) {
			// Syntax errors surface as IllegalArgumentException. A null regexp is not a syntax
			// error, so Pattern.compile's NullPointerException passes through.
			throw new IllegalArgumentException("Invalid regular expression.");
		}
	}

	@Override
	public boolean isValid(Object value) {
		if (ObjectUtils.isEmpty(value)) {
			return true;
		}
		Matcher m = pattern.matcher(value.toString());
		return m.matches();
	}
}
