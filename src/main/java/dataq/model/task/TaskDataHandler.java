/*
 * Abstract base that joins the property holder with the data handler contract.
 */
package dataq.model.task;

import dataq.util.TProperty;

public abstract class TaskDataHandler extends TProperty  implements ITaskDataHandler {
	
}
