/*
 * Turns an XML element into an Extractor. It reads the element's method value, looks up a factory
 * class name in a static registry, creates that factory by reflection, binds the element to it,
 * builds the extractor and then applies attributes. If the element has a filter child,
 * ETLFilterFactory builds a filter from it and the filter is attached to the extractor. The
 * registry is static and shared by every instance.
 */
package dataq.core.etl.extractor.factory;

import dataq.core.etl.extractor.Extractor;
import dataq.core.etl.filter.EtlFilter;
import dataq.core.etl.filter.factory.ETLFilterFactory;
import dataq.core.xml.XmlObject;
import dataq.core.xml.XmlObjectFactory;
import dataq.util.KV;
import dataq.util.KVList;

public abstract class ExtractorFactory  extends XmlObjectFactory<Extractor> {
	// method name -> factory class name
	private static KVList factorylist;
	public static final String METHOD_KEYWORD="keyword";
	public static final String METHOD_PAIR="pair";
	public static final String METHOD_RECORD="record";
	public static final String METHOD_GROK="grok";

	static {
		factorylist=new KVList();
		factorylist.addObject(METHOD_KEYWORD, "dataq.core.etl.extractor.factory.CountingKeywordExtractorFactory");
		factorylist.addObject(METHOD_PAIR, "dataq.core.etl.extractor.factory.BeginEndExtractorFactory");
		factorylist.addObject(METHOD_RECORD, "dataq.core.etl.extractor.factory.SplitExtractorFactory");
		factorylist.addObject(METHOD_GROK, "dataq.core.etl.extractor.factory.GrokExtractorFactory");
	
	}
	
	public  boolean registerFactory(String methodName,String factoryClass) {
		// An existing method name is never replaced; the call returns false and the old mapping
		// stays.
		if (factorylist.getObject(methodName)!=null) return false;
		else {
			factorylist.addObject(methodName, factoryClass);
			return true;
		}
	}
	public static Extractor createExtractor(XmlObject xo) {
		try {
			String strMethod=xo.getString("method");
			KV kv=factorylist.getKV(strMethod);
			if (kv==null) {
				throw new RuntimeException("创建数据抽取["+xo.toString()+"]失败,未知或未指定Method类型["+strMethod+"]");
			}
			String factoryClass=(String) kv.getValue();
			// newInstance needs a public no-argument constructor. Any exception in this block,
			// including the unknown-method error above, comes out wrapped in a RuntimeException.
			ExtractorFactory factory=(ExtractorFactory) Class.forName(factoryClass).newInstance();
			factory.setXmlObject(xo);
			Extractor ex=factory.createObject();
			// setAttributes runs only after createObject, so a subclass can adjust the finished
			// extractor; the base version does nothing.
			factory.setAttributes(ex);
			XmlObject xoFilter=xo.getFirstChild("filter");

			if (xoFilter!=null) {
				EtlFilter filter=ETLFilterFactory.createFilter(xoFilter);
				// A null filter is skipped, so the extractor keeps whatever filter it already has.
				if (filter!=null) ex.setFilter(filter);
			}
			return ex;
		}
		catch (Exception e) { throw new RuntimeException(e);	}
	}
	
	@Override
	public void setAttributes(Extractor ex) {
		return;
	}

}
