/*
 * Named, ordered list of hosts with lookup by host name that ignores case. getHosts returns a new
 * array, so callers cannot change the list through it.
 */
package dataq.model.host;

import dataq.core.DataqBaseObject;

import java.util.ArrayList;

public class HostGroup extends DataqBaseObject {
	ArrayList<Host> hostlist = new ArrayList<Host>();
	
	public HostGroup(String name) {
		setName(name);
	}
	
	public void addHost(Host host){
		hostlist.add(host);
	}
	
	/**
	 * Returns the first host whose name matches ignoring case, or null if none does.
	 */
	public Host getHost(String hostName){
		for(Host rec : hostlist){
			if(rec.getName().equalsIgnoreCase(hostName))
				return rec;
		}
		return null;
	}
	
	public Host[] getHosts(){
		return hostlist.toArray(new Host[0]);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nhostgroup:name=" + getName());
		for(Host host : hostlist)
			sb.append("\n "+ host.toString());
		
		return sb.toString();
	}
}
