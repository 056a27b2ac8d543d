/*
 * Base class for operations. It keeps an OperationContext holding the name, the parameters and the
 * forbidden values, and calls the subclass's doExecute between the beforeExecute and afterExecute
 * hooks. Any exception from doExecute becomes a failed OperationResult. Every result built through
 * the helpers carries the context's operation name.
 */
package dataq.core.operation;

import dataq.util.Debug;

import java.util.function.Consumer;

public abstract class AbstractOperation {

	/**
	 * Each operation starts with its own empty context. setContext swaps in another one, so
	 * parameters set on the old context are dropped.
	 */
	private OperationContext context = new OperationContext();

	private Consumer<Exception> exceptionConsumer = null;

	public AbstractOperation setOperationName(String operationName) {
		this.context.setOperationName(operationName);
		return this;
	}

	public OperationResult notImplemented() {
		return OperationResult.fromException(new RuntimeException("本功能尚未实现,正在开发中..."))
				.setOperationName(this.getContext().getOperationName());
	}

	public OperationResult exceptionResult(Exception e) {
		// The stack trace is printed before the exception is wrapped, so a failure is logged even
		// if the caller never inspects the result.
		e.printStackTrace();
		return OperationResult.fromException(e).setOperationName(this.getContext().getOperationName());
	}

	public OperationResult successResult(Object result) {
		return OperationResult.fromSuccess(result).setOperationName(this.getContext().getOperationName());
	}

	public OperationResult successResult() {
		// The default success data is a message with the context's toString appended, which holds
		// the name and every parameter.
		return successResult("执行成功[" + context + "]");
	}

	public AbstractOperation setContext(OperationContext context) {
		this.context = context;
		return this;
	}

	public OperationContext getContext() {
		return context;
	}

	public AbstractOperation setParam(String pname, Object pvalue) {
		this.context.setParam(pname, pvalue);
		return this;
	}

	/**
	 * 设置非法字符串数组，若参数包含这些字符，则会抛出异常
	 */
	public AbstractOperation setForbiddenValues(String[] pvalues) {
		// The check runs inside setParam, so forbidden values only affect parameters set after
		// this call.
		this.context.setForbiddenValues(pvalues);
		return this;
	}

	public abstract OperationResult doExecute() throws Exception;

	public void beforeExecute() {
	}

	public void afterExecute() {
	}

	/**
	 * 执行此算子，若执行结果成功，则执行success消费者
	 */
	public final <T> OperationResult execute(Consumer<T> successConsumer) {
		OperationResult opr = this.execute();
		if (opr.isSuccess()) {
			// An exception thrown by the consumer is not caught here, because the try in execute()
			// has already finished.
			successConsumer.accept(opr.asObject());
		}
		if (opr.isException()) {
			if (this.exceptionConsumer != null) {
				this.exceptionConsumer.accept(opr.getException());
			}
		}
		return opr;
	}

	public final <T> OperationResult execute() {
		// This runs outside the try, so an exception here reaches the caller directly and
		// afterExecute is not called.
		this.beforeExecute();
		try {
			return this.doExecute();
		} catch (Exception e) {
			Debug.println("执行失败[" + this.getContext() + "]");
			return this.exceptionResult(e);
		} finally {
			// The finally block runs on both success and failure, so subclasses can release
			// resources in afterExecute.
			Debug.println("执行完成[" + this.getContext() + "]");
			this.afterExecute();
		}

	}

}
