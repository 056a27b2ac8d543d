/*
 * Carries the outcome of an operation: either success data or an exception, told apart by
 * isSuccess, plus the operation name. The fromSuccess and fromException factories build the two
 * shapes. The if-callbacks let callers branch in a fluent chain, and the as-accessors cast the
 * success data and return null when it is null. A result can be written to XStream XML and read
 * back.
 */
package dataq.core.operation;

import com.thoughtworks.xstream.XStream;

import dataq.core.ValueObject;
import dataq.core.data.schema.Recordset;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * 
 * 算子执行结果
 *
 */
public class OperationResult {
	private boolean isSuccess;
	private Exception exception;
	private Object successData;
	private String operationName;
	

	public String getOperationName() {
		return operationName;
	}
	
	public String getErrorMessage() {
		if (this.isSuccess == true) {
			return null;
		} else {
			// For a failure this is the exception's message, which may itself be null.
			return this.exception.getMessage();
		}
	}

	public OperationResult setOperationName(String operationName) {
		this.operationName = operationName;
		return this;
	}	

	/**
	 * 生成一个错误执行结果
	 */
	public static OperationResult fromException(Exception e) {
		OperationResult result = new OperationResult();
		result.isSuccess = false;
		result.exception = e;
		return result; 
	}
	
	/**
	 * 生成一个成功执行结果
	 */
	public static OperationResult fromSuccess(Object successData) {
		OperationResult result = new OperationResult();
		result.isSuccess = true;
		result.successData = successData;
		return result; 
	}	
	
	public boolean isException() {
		return isSuccess == false;
	}
	
	public boolean isSuccess() {
		return isSuccess == true;
	}	
	
	public Exception getException() {
		return this.exception;
	}
	
	/**
	 * 当算子执行成功时执行指定的消费者方法
	 * <pre>
	 * result.ifOK(o->{
	 * 	  countSuccess ++;		
	 * });
	 * </pre>
	 * 
	 * @param successConsumer 消费者
	 */
	public <T> OperationResult ifOK(Consumer<T> successConsumer) {

		if (isSuccess) {
			// The cast in asObject is unchecked, so a wrong T surfaces as ClassCastException
			// inside the consumer and propagates to the caller.
			successConsumer.accept(this.asObject());
		}

		return this;
	}	
	

	/**
	 * 当算子执行成功时执行指定的消费者方法
	 */
	public OperationResult ifSuccess(Consumer<OperationResult> successConsumer) {

		if (isSuccess) {
			successConsumer.accept(this);
		}

		return this;
	}
	
	/**
	 * 当算子执行失败时执行指定的错误消费者方法
	 */
	public OperationResult ifException(Consumer<Exception> consumer) {

		if (!isSuccess) {
			// The trace is printed before the consumer runs, so the failure is logged even if the
			// consumer ignores it.
			exception.printStackTrace();
			consumer.accept(this.exception);
		}

		return this;
	}
	
	/**
	 * 当算子执行成功时执行指定的查询消费者,当算子执行失败时执行指定的错误消费者
	 * <pre>
	 *	operation.credit(from,to,amount).execute()
	 * 						 .consumedWith(o->{
	 * 						 	System.out.println("执行成功"+o);
	 * 						 },e->{
	 * 						 	System.err.println("执行失败:"+e.getMessage());
	 * 						 });
	 * </pre>
	 * 
	 * @param queryConsumer 返回指定类型的消费者
	 * @param exceptionConsumer 失败消费者
	 */
	public <T> OperationResult consumedWith(Consumer<T> queryConsumer,Consumer<Exception> exceptionConsumer) {
		
		if (!isSuccess) {
			// On failure only the exception consumer runs, and the method returns before the
			// success branch.
			exceptionConsumer.accept(this.getException());
			return this;
		}
		
		if (isSuccess) {
			queryConsumer.accept(this.asObject());
		}
		
		return this;
	}	

	
	public void print() {
		if (this.isException()) {
			this.getException().printStackTrace();
		} else {
			// Null data prints the text null, and no line break is added.
			System.out.print(Objects.toString(this.successData));
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> List<T> asList() {
		return successData == null ? null : (List<T>) successData;
	}	

	@SuppressWarnings("unchecked")
	public <T> T asObject() {
		return successData == null ? null : (T) successData;
	}
	
	public ValueObject asValueObject() {
		return successData == null ? null : (ValueObject) successData;
	}
	
	@SuppressWarnings("unchecked")
	public List<ValueObject> asValueObjectList() {
		return successData == null ? null : (List<ValueObject>) successData;
	}

	public String asString() {
		return successData == null ? null : (String) successData;
	}

	public Recordset asRecordset() {
		return successData == null ? null : (Recordset) successData;
	}

	public Number asNumber() {
		return successData == null ? null : (Number) successData;
	}	
	
	/**
	 * A plain cast is used, so a Long or Double result throws ClassCastException. asNumber covers
	 * every numeric type.
	 */
	public Integer asInt() {
		return successData == null ? null : (Integer) successData;
	}	

	
	public String toZippedXML() {
		XStream xs = new XStream();
		return xs.toXML(this);
	}
	
	public static OperationResult fromZippedXML(String strContext) {
		try {
			XStream xs = new XStream();
			return (OperationResult)xs.fromXML(strContext);
		} catch (Exception e) {
			e.printStackTrace();
			// Unparsable XML yields null instead of throwing.
			return null;
		}
	}	
}
