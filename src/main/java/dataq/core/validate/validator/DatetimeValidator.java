/*
 * Checks that a value is a date-time within optional bounds: a DateTime is compared as is and a
 * String is parsed first, while null or any other type fails. A null bound is open. validateMin
 * passes when DateTime.seconds(value, min) is zero or more, and validateMax passes when
 * DateTime.seconds(max, value) is.
 */
package dataq.core.validate.validator;

import dataq.core.validate.Validator;
import dataq.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * DatetimeValidator
 */
public class DatetimeValidator extends Validator {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private DateTime minValue;
	private DateTime maxValue;
	/**
	 * The pattern isValid parses strings with; without one DateTime.parse reads them.
	 */
	private String formater; // 日期格式(pattern)

	public DateTime getMin() {
		return minValue;
	}

	public DatetimeValidator setMin(DateTime minValue) {
		this.minValue = minValue;
		return this;
	}

	public DateTime getMax() {
		return maxValue;
	}

	public DatetimeValidator setMax(DateTime maxValue) {
		this.maxValue = maxValue;
		return this;
	}

	public String getFormater() {
		return formater;
	}

	public DatetimeValidator setFormater(String formater) {
		this.formater = formater;
		return this;
	}

	@Override
	public boolean isValid(Object value) {
		// Unlike most validators here, null is not accepted; it falls through to the final false.
		if (value instanceof DateTime) { // DateTime类型值验证
			DateTime dt = (DateTime) value;
			if (validateMin(dt) && validateMax(dt)) {
				return true;
			} else {
				return false;
			}
		} else if (value instanceof String) { // String类型值验证
			// Parsed with formater when one is set, else with DateTime.parse; text that does not
			// match formater fails.
			DateTime dt;
			try {
				// A new SimpleDateFormat is built on each call. It is lenient by default, so an
				// out-of-range field such as month 13 rolls into the next year instead of failing.
				dt = formater == null ? DateTime.parse((String) value)
						: DateTime.fromMiliSeconds(new SimpleDateFormat(formater).parse((String) value).getTime());
			} catch (ParseException e) {
				return false;
			}
			if (validateMin(dt) && validateMax(dt)) {
				return true;
			} else {
				return false;
			}
		}
		// Reached for null and for any type other than DateTime or String.
		return false;
	}

	private boolean validateMin(DateTime dt) {
		if (minValue == null) {
			return true;
		}
		if (DateTime.seconds(dt, minValue) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean validateMax(DateTime dt) {
		if (maxValue == null) {
			return true;
		}
		if (DateTime.seconds(maxValue, dt) >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
