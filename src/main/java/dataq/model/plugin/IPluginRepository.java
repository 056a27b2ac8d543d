/*
 * Declares lookup by name, listing, and insert, update and delete operations over plugins.
 */
package dataq.model.plugin;

public interface IPluginRepository {
	
	
	public Plugin queryPlugin(String pluginName);
	
	
	public void insertPlugin(Plugin plugin);
	
	
	public void updatePlugin(Plugin plugin);
	
	
	public void deletePlugin(String pluginName);
	
	
	public Plugin[] queryAllPlugins();
	
	public String[] queryAllPluginNames();
	
	
}
