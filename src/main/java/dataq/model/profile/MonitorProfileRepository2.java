/*
 * Builds a MonitorProfile from the files in a profile folder. Plugin tasks are handed to Host
 * objects from a HostManager, and the profile receives whatever each host's createRuntimeTasks
 * returns. Data and work directories are set, and the work directory is created, before the folder
 * is checked, so an unknown profile yields an empty profile.
 */
package dataq.model.profile;

import dataq.Dataq;
import dataq.core.FileDir;
import dataq.model.host.Host;
import dataq.model.host.HostManager;
import dataq.model.plugin.FilePluginRepository;
import dataq.model.plugin.IPluginRepository;
import dataq.model.plugin.Plugin;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MonitorProfileRepository2 implements IProfileRepository {
	FileDir fdir;
	private static Logger logger = LogManager.getLogger(MonitorProfileRepository2.class);
	public static MonitorProfileRepository2 create() {
		return new MonitorProfileRepository2(Dataq.getProfileDir());
	}
	private MonitorProfileRepository2(String pluginDir) {
		this.fdir = new FileDir(pluginDir);
	}
	@Override
	public String[] queryAllProfileNames() {
		ArrayList<String> names = new ArrayList();
		//按照profile目录遍历各个监控项目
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
	public MonitorProfile queryProfile(String profileName) {
		MonitorProfile pf = new MonitorProfile();
		pf.setDataDir(Dataq.getDataDir()+"/"+profileName+"/");
		pf.setWorkDir(Dataq.getTmpDir()+"/profile/"+profileName+"/");
		new File(pf.getWorkDir()).mkdirs();
		pf.setName(profileName);
		
		if (!fdir.hasChild(profileName)) {
			return pf;
		}
		
		String workDir = fdir.getRootPath() +"/"+profileName+"/";
		String strHostFile = workDir+"hosts.xml";
		String strPluginFile =workDir+"plugin.xml";
		File hostFile = new File(strHostFile);
		File pluginFile = new File(strPluginFile);
		// hosts.xml takes priority. If plugin.xml is also present, each host gets its own freshly
		// parsed tasks, since createTasks reads the file again on every call. Every host, with or
		// without plugin tasks, then contributes its runtime tasks.
		if (hostFile.exists()) {
			//如果存在hosts.xml，使用hosts.xml方式创建监控任务
			HostManager hostManager = HostManager.fromXmlFile(strHostFile);
			if (pluginFile.exists()) {
				//如果存在plugin.xml，则为每个主机创建监控任务
				Plugin plugin = Plugin.fromXML(strPluginFile);
				for (Host host: hostManager.getAllHosts()) {
					host.addTasks(plugin.createTasks());
				}
			}
			for (Host host: hostManager.getAllHosts()) {
				pf.addTasks(host.createRuntimeTasks());
			}
			
			return pf;
		}else if(pluginFile.exists()) {
			//如果不存在hosts.xml，直接使用单一插件
			Plugin plugin = Plugin.fromXML(strPluginFile);
			pf.addTasks(plugin.createTasks());
		}else {
			//如果都不存在，则按各主机指定的插件创建主机相关的监控任务
			IPluginRepository pluginRepo = FilePluginRepository.create(workDir+"/plugin/");
			HostManager hostManager = HostManager.fromXmlFile(workDir+"/hosts/hosts.xml");
			for (Host host: hostManager.getAllHosts()) {
				// Hosts with no plugin name are skipped, and a plugin that cannot be found aborts
				// the profile, naming both the host and the plugin.
				if (host.getPluginName() == null) {
					//如果设置主机没有指定主机对应的插件，直接跳过
					continue;
				}
				Plugin plugin = pluginRepo.queryPlugin(host.getPluginName());
				if (plugin == null) {
					throw new RuntimeException("未找到适合主机["+host.getName()+"]插件["+host.getPluginName()+"]");
				}
				host.addTasks(plugin.createTasks());
				// Runtime tasks are collected as each host is handled, so profile order follows
				// host order, and a task name repeated across hosts makes addTask throw.
				pf.addTasks(host.createRuntimeTasks());
			}
		}
		return pf;
	}
	@Override
	public void insertProfile(MonitorProfile plugin) {
		
	}
	@Override
	public void updateProfile(MonitorProfile plugin) {
		
	}
	@Override
	public void deleteProfile(String pluginName) {
		
	}
}
