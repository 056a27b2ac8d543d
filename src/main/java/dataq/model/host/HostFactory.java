/*
 * Maps a protocol name to a factory class name and builds a Host from an XML node by loading that
 * factory by reflection. createHost reads "protocol", creates the registered factory and lets it
 * build the concrete Host. It then fills the shared fields through setAttributes and sets the
 * plugin and maintenance windows. The registry is static, so every caller shares it.
 */
package dataq.model.host;

import dataq.core.xml.XmlObject;
import dataq.core.xml.XmlObjectFactory;
import dataq.util.KV;
import dataq.util.KVList;
import dataq.util.StringUtil;
import dataq.util.TimeRangeList;

import java.nio.charset.Charset;

public abstract class HostFactory extends XmlObjectFactory<Host>{
	/**
	 * Keys are the values expected in a host's "protocol" attribute, and values are class names
	 * loaded by reflection when a host is created.
	 */
	private static KVList factorylist;
	static {
		factorylist = new KVList();
		factorylist.addObject("ssh2", "dataq.protocol.script.ssh2.SSH2HostFactory");
		factorylist.addObject("telnet", "dataq.protocol.script.telnet.TelnetHostFactory");
		factorylist.addObject("jdbc", "dataq.protocol.jdbc.JdbcHostFactory");
		factorylist.addObject("ftp", "dataq.protocol.ftp.FtpHostFactory");
		factorylist.addObject("wmi", "dataq.protocol.wmi.WMIHostFactory");
		factorylist.addObject("http", "dataq.protocol.http.HttpHostFactory");
		factorylist.addObject("native", "dataq.protocol.script.local.NativeHostFactory");
	}
	
	/**
	 * The first registration wins: an existing key is kept and false is returned, so a built-in
	 * protocol cannot be remapped.
	 */
	public static boolean registerFactory(String tagName, String factoryClass){
		if(factorylist.getObject(tagName) != null)
			return false;
		factorylist.addObject(tagName, factoryClass);
		return true;
	}
	
	public HostFactory(){
	}
	
	public static Host createHost(XmlObject xmlHost) {
		try{
			String protocol = xmlHost.getString("protocol");
			KV kv = factorylist.getKV(protocol);
			if(kv == null)
				throw new RuntimeException("未知主机类型["+protocol+"]");
			String factoryClass = (String)kv.getValue();
			// The factory class needs a public no-argument constructor. Loading, instantiation and
			// cast failures are all wrapped by the catch below.
			HostFactory factory = (HostFactory)Class.forName(factoryClass).newInstance();
			factory.setXmlObject(xmlHost);
			Host host = factory.createObject();
			// The protocol is set after createObject, so the XML value replaces anything the
			// subclass set.
			host.setProtocol(protocol);
			factory.setAttributes(host);
			String pluginName = xmlHost.getString("plugin");
			host.setPluginName(pluginName);
			host.setMaintenanceTimes(TimeRangeList.parse(xmlHost.getString("maint_times")));
			return host;
		}catch(Exception e){
			throw new RuntimeException("创建主机["+xmlHost.toString()+"]失败", e);
		}
	}
	
	/**
	 * Changes xmlHost in place by copying in only the parent attributes it lacks. A child "port"
	 * therefore beats the group's "port".
	 */
	public static Host createHost(XmlObject xmlHost, XmlObject xmlParent) {
		//将父对象的属性复制到子对象中(如果子对象没有同名的属性)
		for(String key : xmlParent.keySet()) {
			if(!xmlHost.hasAttr(key))
				xmlHost.setString(key, xmlParent.getString(key));
		}
		return createHost(xmlHost);
	}
	
	public static void setAttributes(Host host, XmlObject xmlHost) {
		host.setName(xmlHost.getString("name"));
		host.setCaption(xmlHost.getString("caption"));
		host.setDescription(xmlHost.getString("description"));
		host.setIp(xmlHost.getString("ip"));
		host.setUser(xmlHost.getString("user"));
		host.setPassword(xmlHost.getString("password"));
		// Defaults to -1, so a missing, zero or negative port leaves the host's port unchanged.
		int port = xmlHost.getInt("port", -1);
		if(port > 0)
			host.setPort(port);
		host.setProperties(xmlHost);
		// Runs after setProperties, so each comma-separated name in influx_tags is paired with the
		// property value of the same name.
		for(String tagName : StringUtil.split(xmlHost.getString("influx_tags"), ","))
			host.getTagInfo().addInfluxTag(tagName, host.getProperty(tagName));
		
		String charsetName = xmlHost.getString("charset");
		if(charsetName != null)
			host.setCharset(Charset.forName(charsetName));
		
		//设置环境变量信息		
		for(XmlObject envXml : xmlHost.children("env")) 
			host.addEnv(envXml.getString("name"), envXml.getString("value"));
	}
	

	@Override
	public void setAttributes(Host host) {
		setAttributes(host, getXmlObject());
	}

	
}
