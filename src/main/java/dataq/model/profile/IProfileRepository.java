/*
 * Declares lookup by name, listing of names, and insert, update and delete for monitor profiles.
 */
package dataq.model.profile;

public interface IProfileRepository {
	
	
	public MonitorProfile queryProfile(String pluginName);
	
	
	public void insertProfile(MonitorProfile plugin);
	
	
	public void updateProfile(MonitorProfile plugin);
	
	
	public void deleteProfile(String pluginName);
	
	public String[] queryAllProfileNames();
	
}
