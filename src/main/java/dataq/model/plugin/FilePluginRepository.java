/*
 * Reads plugins from a directory where each subdirectory is one plugin holding a plugin.xml, and
 * the subdirectory name becomes the plugin's name. Names come from listing the subdirectories, and
 * queryAllPlugins parses the file for each listed name. The insert, update and delete methods do
 * nothing.
 */
package dataq.model.plugin;

import dataq.core.FileDir;

import java.util.ArrayList;

public class FilePluginRepository implements IPluginRepository {
	FileDir fdir;
	public static FilePluginRepository create(String pluginDir) {
		return new FilePluginRepository(pluginDir);
	}
	private FilePluginRepository(String pluginDir) {
		this.fdir = new FileDir(pluginDir);
	}
	@Override
	public String[] queryAllPluginNames() {
		ArrayList<String> names = new ArrayList();
		//按照plugin目录遍历各个插件
		for (FileDir subDir : fdir.subDirs()) {
			names.add(subDir.getName());
		}
		return names.toArray(new String[0]);
	}
	@Override
	public String toString() {
		return "";
	}
	@Override
	public Plugin queryPlugin(String pluginName) {
		// An unknown name returns null, but a subdirectory that exists without a plugin.xml makes
		// Plugin.fromXML throw.
		if (!fdir.hasChild(pluginName)) {
			return null;
		}
		Plugin pd = Plugin.fromXML(fdir.getRootPath() + "/" + pluginName + "/plugin.xml");
		pd.setName(pluginName);
		return pd;
	}
	@Override
	public void insertPlugin(Plugin plugin) {
		
	}
	@Override
	public void updatePlugin(Plugin plugin) {
		
	}
	@Override
	public void deletePlugin(String pluginName) {
		
	}
	@Override
	public Plugin[] queryAllPlugins() {
		ArrayList<Plugin> retlist = new ArrayList<Plugin>();
		for (String pluginName: queryAllPluginNames()) {
			Plugin pd = Plugin.fromXML(fdir.getRootPath() + "/" + pluginName + "/plugin.xml");
			pd.setName(pluginName);
			retlist.add(pd);
		}
		return retlist.toArray(new Plugin[0]);
	}
	
}
