/*
 * Holds the loaded hosts and host groups and builds them from host config XML. fromXmlObject
 * creates each host through HostFactory, merging group attributes into hosts inside <hosts>. It
 * rejects a second host with the same name, ignoring case. Other methods find, replace, remove or
 * clone hosts by that name and group them by protocol. The inner validators add each problem to
 * one shared buffer instead of stopping at the first.
 */
package dataq.model.host;

import dataq.core.xml.XmlObject;
import dataq.util.Debug;
import dataq.util.KVList;
import dataq.util.StringUtil;
import dataq.util.XStreamUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HostManager {
	/**
	 * Groups are kept apart from hostlist: adding a group does not add its hosts, and host lookups
	 * search hostlist only.
	 */
	private List<HostGroup> grouplist = new ArrayList<HostGroup>();
	private List<Host> hostlist = new ArrayList<Host>();

	public HostManager() {
	}

	public Host getHost(String hostName) {
		for (Host rec : this.getAllHosts()) {
			if (rec.getName().equalsIgnoreCase(hostName))
				return rec;
		}
		return null;
	}

	public void addGroup(HostGroup group) {
		grouplist.add(group);
	}

	public HostGroup getGroup(String name) {

		for (HostGroup group : grouplist) {
			if (group.getName().equalsIgnoreCase(name))
				return group;
		}
		return null;
	}

	public HostGroup[] getAllGroups() {
		return grouplist.toArray(new HostGroup[0]);
	}

	public int numOfHosts() {
		return hostlist.size();
	}

	public List<Host> getAllHosts() {
		return hostlist;
	}

	/**
	 * If a host with the same name (ignoring case) exists, it is replaced at its position;
	 * otherwise the new host is appended.
	 */
	public void updateHost(Host host) {
		int index = this.getHostIndex(host.getName());

		if (index < 0)
			hostlist.add(host);
		else
			hostlist.set(index, host);
	}

	/**
	 * The host is written to XML by XStream and read back, giving a separate object graph. The
	 * copy is named "copyof_" plus the name ("web1" becomes "copyof_web1") and placed just after
	 * the original. If the name is not found or serialization fails, the list is left unchanged.
	 */
	public void copyHost(Host host) {
		int index = this.getHostIndex(host.getName());

		if (index < 0) {
			Debug.println("copyHost:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[" + host.getName() + "]");
			return;
		}

		try {
			String s = XStreamUtil.toXmlString(host);
			Host newhost = (Host) XStreamUtil.fromXmlString(s);
			newhost.setName("copyof_" + host.getName());
			hostlist.add(index + 1, newhost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the other copyHost, except the clone takes newName; that name is not checked
	 * against existing hosts.
	 */
	public void copyHost(Host host, String newName) {
		int index = this.getHostIndex(host.getName());

		if (index < 0) {
			Debug.println("copyHost:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[" + host.getName() + "]");
			return;
		}

		try {
			String s = XStreamUtil.toXmlString(host);
			Host newhost = (Host) XStreamUtil.fromXmlString(s);
			newhost.setName(newName);
			hostlist.add(index + 1, newhost);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeHost(String hostName) {
		Host h = getHost(hostName);
		if (h != null)
			hostlist.remove(h);
	}

	public boolean hasHost(String hostName) {
		for (Host h : hostlist) {
			if (h.getName().equalsIgnoreCase(hostName))
				return true;
		}
		return false;
	}

	private int getHostIndex(String hostName) {
		for (int i = 0; i < this.hostlist.size(); i++) {
			Host host = this.hostlist.get(i);
			if (host.getName().equalsIgnoreCase(hostName))
				return i;
		}
		return -1;
	}

	/**
	 * pluginName must not be null. Hosts with a null plugin never match, and the comparison
	 * ignores case.
	 */
	public Host[] getHostsByPlugin(String pluginName) {
		List<Host> retlist = new ArrayList<Host>();
		for (Host host : hostlist) {
			if (pluginName.equalsIgnoreCase(host.getPluginName()))
				retlist.add(host);
		}
		return retlist.toArray(new Host[0]);
	}

	/**
	 * Refuses a name already present, ignoring case, and returns false instead of replacing it.
	 */
	public boolean addHost(Host host) {
		if (this.hasHost(host.getName()))
			return false;
		hostlist.add(host);
		return true;
	}
	
	/**
	 * Both loops throw on a duplicate name. Only hosts inside <hosts> get parent attributes
	 * merged; top-level <host> elements are built from their own attributes alone.
	 */
	public static HostManager fromXmlObject(XmlObject xmlHostConfig) {
		HostManager mgr = new HostManager();
		for(XmlObject xmlHosts : xmlHostConfig.children("hosts")) {
			List<Host> tmplist = new ArrayList<Host>();
			for(XmlObject xmlHost : xmlHosts.children("host")) {
				Host host = HostFactory.createHost(xmlHost, xmlHosts);
				if (!mgr.addHost(host)) 
					throw new RuntimeException("主机["+host.toString()+"]已经存在!");
				tmplist.add(host);
			}
			XmlObject xmlTasks = xmlHosts.getFirstChild("tasks");
			if(xmlTasks != null) {
				for(Host host : tmplist) {
					
				}
			}
		}

		for (XmlObject xmlHost : xmlHostConfig.children("host")) {
			Host host = HostFactory.createHost(xmlHost);
			if (!mgr.addHost(host))
				throw new RuntimeException("主机["+host.toString()+"]已经存在!");
		}

		return mgr;

	}
	
	public static HostManager fromXmlFile(String xmlFile) {
		XmlObject xmlHostConfig = XmlObject.fromFile(xmlFile);
		return fromXmlObject(xmlHostConfig);
	}
		
	
    /**
     * Builds one HostGroup per distinct protocol string, named after that protocol, and adds hosts
     * in hostlist order. These groups are returned, not stored in grouplist.
     */
    public List<HostGroup> createGroupsByProtocol() {
    	KVList grouplist = new KVList();
    	
    	for(Host host : hostlist) {
    		HostGroup group = (HostGroup)grouplist.getObject(host.getProtocol().toString());
    		if(group == null) {
    			group = new HostGroup(host.getProtocol().toString());
    			grouplist.addObject(host.getProtocol().toString(), group);
    		}
    		group.addHost(host);
    	}
    	return grouplist.valueList();
    }
    
	
	
	/**
	 * Lists hosts first, then groups, with each entry starting on a new line.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(Host host : hostlist) 
			sb.append("\n"+ host.toString());
		for(HostGroup group : this.getAllGroups())
			sb.append("\n"+group.toString());
			
		return sb.toString();
	}
	
	
	//验证所有的主机和主机组，验证完成后，错误一次性的输出
	interface IValidator {
		public void validate(StringBuffer errBuf);
	}
	
	/**
	 * Adds one line to the buffer for an empty name and another for an empty IP, so one host can
	 * report both.
	 */
	class HostValidator implements IValidator {
		Host host;
		public HostValidator(Host host) {
			this.host = host;
		}

		public void validate(StringBuffer errBuf) {
			if(StringUtil.isEmpty(host.getName())) 
				errBuf.append("\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0739\ufffd\u03aa\ufffd\ufffd");
			if(StringUtil.isEmpty(host.getIp()))
				errBuf.append("\n\ufffd\ufffd\ufffd\ufffd["+host.getName()+"]\ufffd\ufffdIP\ufffd\ufffd\u05b7\ufffd\ufffd\ufffd\u0739\ufffd\u03aa\ufffd\ufffd");
			
		}
	}
	
	/**
	 * One set covers both hosts and groups, so a group named like a host is reported too. The set
	 * is never cleared, so calling validate twice on the same instance reports every name the
	 * second time.
	 */
	class DuplicateNameValidator implements IValidator{
		Set<String> nameset = new HashSet<String>();
		@Override
		public void validate(StringBuffer errBuf) {
			for(Host host : getAllHosts()) {
				if(this.nameExists(host.getName())) 
					errBuf.append("\n\ufffd\ufffd\ufffd\ufffd["+host.getName()+"]\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			for(HostGroup group : getAllGroups()) {
				if(this.nameExists(group.getName()))
					errBuf.append("\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ["+group.getName()+"]\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u036c!");
			}
				
		}
		
		/**
		 * Returns true for a name seen before; otherwise records the name and returns false.
		 */
		private boolean nameExists(String name) {
			if(nameset.contains(name))
				return true;
			nameset.add(name);
			return false;
		}
		
	}
}
