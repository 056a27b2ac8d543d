/*
 * Records an operation's name and the time span it ran. The one-argument constructor takes the
 * start time and stamps the end time at construction, while the no-argument constructor leaves
 * both times null.
 */
package dataq.core.operation;

import dataq.util.DateTime;

/**
 * 算子的运行指标
 */
public class OperationMetric {
	private DateTime startTime;
	private DateTime endtTime;
	private String operationName;

	public OperationMetric() {
	}
	
	public OperationMetric(DateTime tm0) {
		this.startTime = tm0;
		this.endtTime = DateTime.now();
	}

	public DateTime getStartTime() {
		return startTime;
	}

	public DateTime getEndtTime() {
		return endtTime;
	}

	public String getOperationName() {
		return operationName;
	}

	public OperationMetric setOperationName(String operationName) {
		this.operationName = operationName;
		return this;
	}
}
