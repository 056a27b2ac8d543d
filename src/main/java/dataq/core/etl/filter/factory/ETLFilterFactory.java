/*
 * Turns a filter XML element into an EtlFilter. It reads the element's method value (include when
 * none is given), finds a factory class name in a static registry, creates the factory by
 * reflection, binds the element to it and builds the filter. The registry starts with four
 * built-in methods and is shared by all instances. ExtractorFactory calls createFilter for an
 * extractor's filter child.
 */
package dataq.core.etl.filter.factory;

import dataq.core.etl.filter.EtlFilter;
import dataq.core.xml.XmlObject;
import dataq.core.xml.XmlObjectFactory;
import dataq.util.KV;
import dataq.util.KVList;

public abstract class ETLFilterFactory extends XmlObjectFactory<EtlFilter> {
	// method name -> factory class name
	private static KVList factorylist;
	public static final String METHOD_BETWEEN="between";
	public static final String METHOD_INCLUDE="include";
	public static final String METHOD_NEXTLINES="nextlines";
	public static final String METHOD_EXCLUDE="exclude";

	static {
		factorylist=new KVList();
		factorylist.addObject(METHOD_BETWEEN, "dataq.core.etl.filter.factory.BetweenMethodFilterFactory");
		factorylist.addObject(METHOD_NEXTLINES, "dataq.core.etl.filter.factory.NextlinesFilterFactory");
		factorylist.addObject(METHOD_INCLUDE, "dataq.core.etl.filter.factory.IncludeFilterFactory");
		factorylist.addObject(METHOD_EXCLUDE, "dataq.core.etl.filter.factory.ExcludeFilterFactory");
	}
	
	public  boolean registerFactory(String methodName,String factoryClass) {
		// An already registered name is never overwritten; the call returns false instead.
		if (factorylist.getObject(methodName)!=null) return false;
		else {
			factorylist.addObject(methodName, factoryClass);
			return true;
		}
	}
	public static EtlFilter createFilter(XmlObject xoFilter) {
		try {
		String method=xoFilter.getString("method",METHOD_INCLUDE);
		KV kv=factorylist.getKV(method);
		if (kv==null) throw new RuntimeException("\u03b4\u05aaETL\ufffd\ufffd\ufffd\ufffd["+method+"]");
		String factoryClass=(String) kv.getValue();
		// Any failure, including an unknown method, is printed and then rethrown as a
		// RuntimeException that carries the element text and the original cause.
		ETLFilterFactory factory=(ETLFilterFactory) Class.forName(factoryClass).newInstance();
		factory.setXmlObject(xoFilter);
		EtlFilter filter=factory.createObject();
		factory.setAttributes(filter);
		return filter;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd["+xoFilter.toString()+"]\u02a7\ufffd\ufffd",e);
		}
		
	}
	
	@Override
	public void setAttributes(EtlFilter filter) {
		return;
	}

}
