/*
 * Abstract base that joins the property holder with the task provider contract.
 */
package dataq.model.task;

import dataq.util.TProperty;

public abstract class TaskProvider  extends TProperty  implements ITaskProvider{

}
