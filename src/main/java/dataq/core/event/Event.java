/*
 * An event record that is passed through event queues. It holds a type, an optional source string,
 * a list of named properties and a creation time that defaults to now. Builder-style setters
 * return the same instance, so calls can be chained before putTo hands the event to a queue. An
 * event can be turned into XStream XML, zipped and BASE64-encoded as one string, and read back by
 * the reverse steps.
 */
package dataq.core.event;

import com.thoughtworks.xstream.XStream;

import dataq.util.BASE64;
import dataq.util.DateTime;
import dataq.util.DelimiterBuffer;
import dataq.util.KV;
import dataq.util.KVList;

public class Event {
    private String source;
    private KVList props = new KVList();
    private DateTime tm = DateTime.now();

    IEventType eventType;
    /**
     * Zero means unset; getElapsed then derives the age from tm instead.
     */
    int elapsed ; //seconds

    public IEventType getType(){
        return eventType;
    }

    public DateTime getDateTime(){
        return tm;
    }

    public Event setDateTime(DateTime tm){
        this.tm = tm;
        return this;
    }

    private static IEventType createEventType(String enumClass,String enumConstant)throws Exception{
        Class eventClass = Class.forName(enumClass);
        if(!eventClass.isEnum()){
            throw new RuntimeException("");
        }
        for(Object o:eventClass.getEnumConstants()){
            if(o.toString().equalsIgnoreCase(enumConstant))
                return (IEventType)o;
        }
        return null;
    }

    /**
     * Reverses toXStream: it decodes and unzips the string, then parses the XML with XStream's
     * default security plus the types under the dataq package tree. Any failure is printed and
     * gives null rather than an exception.
     */
    public static Event fromXStream(String strXStream) {  //将表示Event的xml字符串转换Event实例
        try {
            String xmlString = BASE64.decodeAndUnzip(strXStream);
            XStream xstream = new XStream();
            XStream.setupDefaultSecurity(xstream);
            xstream.allowTypesByWildcard(new String[]{"dataq.**"});
            return (Event)xstream.fromXML(xmlString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null if serialization or compression fails, after printing the stack trace.
     */
    public String toXStream(){  //将Event转换为XStream xml字符串
        try{
            XStream xstream = new XStream();
            String xml = xstream.toXML(this);
            return BASE64.zipAndEncode(xml);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;

    }

    public Event(IEventType eventType){
        this.eventType = eventType;
    }


    public String getDescription(){
        return getType().getDescription();
    }

    /**
     * With elapsed left at 0, the value comes from DateTime.elapsedSeconds(tm). After
     * setElapsed(5) it returns 5, and setting 0 again goes back to the computed age.
     */
    public int getElapsed() {
        if(elapsed == 0)
            return DateTime.elapsedSeconds(tm);
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public String getSource() {
        return source;
    }

    public Event setSource(String source) {
        return source(source);
    }

    public Event source(String source){
        this.source = source;
        return this;
    }

    public Event prop(String pname,Object pvalue){
        props.addObject(pname,pvalue);
        return this;
    }

    public Event setProperty(String pname,Object pvalue){
        return prop(pname,pvalue);
    }

    public String getStringProperty(String pname){
        // The cast throws ClassCastException when the stored value is not a String; use
        // getObjectProperty for other types.
        return (String) props.getObject(pname);
    }

    public Object getObjectProperty(String pname){
        return props.getObject(pname);
    }

    public KV getKV(String pname){
        return props.getKV(pname);
    }

    @Override
    public String toString(){
        return "event type="+eventType;
    }

    public String propsToString(){
        // Joins the text form of each property with commas, in the order KVList returns them.
        DelimiterBuffer sb = new DelimiterBuffer(",");
        for(KV kv:props.kvList()){
            sb.add(kv.toString());
        }
        return sb.toString();
    }

    public void putTo(EventQueue queue){
        queue.putEvent(this);
    }

}
