/*
 * Loads interpreter definitions (name, suffix, command) from the script-interpreter XML file under
 * the dataq home and answers command lookups by interpreter name or by file suffix. create() reads
 * each "interpreter" element into an insertion-ordered map keyed by name. Both lookups scan the
 * map's values in that order, compare case-insensitively, and return the first match's command, or
 * null when nothing matches.
 */
package dataq.core;

import dataq.Dataq;
import dataq.core.xml.XmlObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptConfig  {
	public static final String XML_CONFIG=Dataq.getDataqHome() + "/etc/script-interpreter.xml";
	
	//interpreters keyed by name
	private Map<String, Interpreter> groupMap=new LinkedHashMap<String, Interpreter>();
	private static class Interpreter{
		private String name;
		private String suffix;
		private String command;
		public String getSuffix() {
			return suffix;
		}
		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}
		public String getCommand() {
			return command;
		}
		public void setCommand(String command) {
			this.command = command;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}
	
	public static ScriptConfig create(){
		ScriptConfig config=new ScriptConfig();
    	XmlObject xmlRoot=XmlObject.fromFile(XML_CONFIG);
    	for(XmlObject xo:xmlRoot.children("interpreter")){
    			Interpreter s=new Interpreter();
        		s.setName(xo.getString("name"));
        		s.setSuffix(xo.getString("suffix"));
        		s.setCommand(xo.getString("command"));
        		// Two entries with the same name leave only the later one, but it keeps the map
        		// position of the first.
        		config.groupMap.put(s.getName(), s);
    	}
		return config;
	}
	public String createCommandLineByName(String interpreterName) {
		Interpreter i=getInterpreterByName(interpreterName);
		if(i==null) {
			return null;
		}
		return i.getCommand();
	}
	/**
	 * Suffix matching ignores case, so "PY" and "py" find the same entry; if several entries share
	 * a suffix, the first loaded wins.
	 */
	public String createCommandLineBySuffix(String suffix) {
		Interpreter i=getInterpreterBySuffix(suffix);
		if(i==null) {
			return null;
		}
		return i.getCommand();
	}
	
	private Interpreter getInterpreterByName(String interpreterName) {
		for(Interpreter i:groupMap.values()) {
			if(i.getName().equalsIgnoreCase(interpreterName)) {
				return i;
			}
		}
		return null;
	}
	
	private Interpreter getInterpreterBySuffix(String suffix) {
		for(Interpreter i:groupMap.values()) {
			if(i.getSuffix().equalsIgnoreCase(suffix)) {
				return i;
			}
		}
		return null;
	}
	
	
	
	/**
	 * Private so that instances come only from create(), with the map already filled.
	 */
	private ScriptConfig() {
		
	}
	
	
}
