/*
 * Base type of every validator: subclasses implement isValid, while message and required are plain
 * state whose setters return this for chaining.
 */
package dataq.core.validate;

public abstract class Validator {
	private String message;
	private boolean isRequired;

	public boolean isRequired() {
		return isRequired;
	}

	public Validator setRequired(boolean isRequired) {
		this.isRequired = isRequired;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public Validator setMessage(String message) {
		this.message = message;
		return this;
	}

	public abstract boolean isValid(Object value);
}
