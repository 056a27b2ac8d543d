/*
 * Declares a factory that builds an operation from its name.
 */
package dataq.core.operation;

public interface IOperationFactory {
	
	AbstractOperation createOperation(String operationName);

}
