/*
 * Declares conversion of the implementing object into a ValueObject.
 */
package dataq.core;

public interface IValueObjectConverter {
	ValueObject toValueObject();
}
