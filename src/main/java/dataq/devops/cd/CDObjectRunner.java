/*
 * Base for runners that execute one CDObject. Subclasses implement execute and can reach the
 * object, plus a CDService set through setService after construction.
 */
package dataq.devops.cd;

public abstract class CDObjectRunner {
	private CDObject cdObject;
	private CDService service;
	public CDObjectRunner(CDObject cdObject) {
		this.cdObject = cdObject;
	}
	public CDObject getCDObject() {
		return cdObject;
	}
	public CDService getService() {
		return service;
	}
	public void setService(CDService service) {
		this.service = service;
	}
	
	public abstract void execute();
}
