/*
 * Builds a MonitorProfile by choosing a task source from the files in the profile's folder. Data
 * and work directories are set first, and the work directory is created even when the folder is
 * absent, in which case an empty profile is returned.
 */
package dataq.model.profile;

import dataq.Dataq;
import dataq.core.FileDir;
import dataq.core.xml.XmlObject;
import dataq.model.host.HostConfig;
import dataq.model.plugin.FilePluginRepository;
import dataq.model.plugin.IPluginRepository;
import dataq.model.plugin.Plugin;

import java.io.File;
import java.util.ArrayList;

public class MonitorProfileRepository implements IProfileRepository {
	FileDir fdir;
	public static MonitorProfileRepository create() {
		return new MonitorProfileRepository(Dataq.getProfileDir());
	}
	private MonitorProfileRepository(String pluginDir) {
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
		File workPath = new File(Dataq.getTmpDir()+"/profile/"+profileName+"/");
		// The directory is made here because addTask only records paths beneath it.
		workPath.mkdirs();
		pf.setName(profileName);
		
		if (!fdir.hasChild(profileName)) {
			return pf;
		}
		
		String workDir = fdir.getRootPath() +"/"+profileName+"/";
		String strHostFile = workDir+"hosts.xml";
		String strPluginFile =workDir+"plugin.xml";
		File hostFile = new File(strHostFile);
		File pluginFile = new File(strPluginFile);
		// hosts.xml takes priority: if plugin.xml is also present, it adds tasks for each host
		// element, and then the host-free tasks from hosts.xml are added. With only plugin.xml,
		// its tasks are used without hosts. With neither file, hosts/hosts.xml names a plugin per
		// host from the plugin subfolder.
		if (hostFile.exists()) {
			//如果存在hosts.xml，使用hosts.xml方式创建监控任务
			HostConfig config = HostConfig.fromFile(strHostFile);
			if (pluginFile.exists()) {
				//如果存在plugin.xml，则创建主机相关的监控任务
				Plugin plugin = Plugin.fromXML(strPluginFile);
				for (XmlObject xoHost: config.createHostObjects()) {
					pf.addTasks(plugin.createHostTasks(xoHost));
				}
			}
			//创建主机无关的标准监控任务
			pf.addTasks(config.createTasks());
			return pf;
		}else if(pluginFile.exists()) {
			//如果不存在hosts.xml，直接使用单一插件
			Plugin plugin = Plugin.fromXML(strPluginFile);
			pf.addTasks(plugin.createTasks());
		}else {
			//如果都不存在，则按各主机指定的插件创建主机相关的监控任务
			IPluginRepository pluginRepo = FilePluginRepository.create(workDir+"/plugin/");
			HostConfig config = HostConfig.fromFile(workDir+"/hosts/hosts.xml");
			for (XmlObject xoHost: config.createHostObjects()) {
				String pluginName = xoHost.getString("plugin");
				// A host with no plugin attribute gets no tasks, while a named plugin that cannot
				// be found aborts the whole profile.
				if (pluginName == null) {
					//如果设置主机没有指定主机对应的插件，直接跳过
					continue;
				}
				Plugin plugin = pluginRepo.queryPlugin(pluginName);
				if (plugin == null) {
					throw new RuntimeException("未找到适合主机["+xoHost+"]插件!");
				}
				//创建主机相关的监控任务
				pf.addTasks(plugin.createHostTasks(xoHost));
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
