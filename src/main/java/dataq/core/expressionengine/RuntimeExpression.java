/*
 * Wraps one expression together with its engine and its own variable map. The text is normalized
 * once at construction, which turns spaced word operators into symbols and single quotes into
 * double quotes. Each eval clears the map's variables on the engine, sets them again and evaluates
 * the normalized text, returning null on any error.
 */
package dataq.core.expressionengine;

import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 定义运行时表达式
 * 表达式变量名称 = 运行变量名称
 */
public class RuntimeExpression {
    private IExpressionEngine engine;
    private String strExpr;
    private String newExpr;
    private static Logger logger = LogManager.getLogger(RuntimeExpression.class);
    Map<String,Object> varMap = new HashMap();



    public RuntimeExpression(IExpressionEngine engine,String strExpr){
        this.strExpr = strExpr;
        this.engine = engine;
        newExpr = normalize(strExpr);
    }

    public boolean test(){
        // Throws NullPointerException when eval returned null after an error, and
        // ClassCastException when the result is not a boolean.
        return (boolean)eval();
    }

    public void setValue(String key,Object value){
        varMap.put(key,value);
    }
    public void setValues(Map<String,Object> vars){
        varMap.putAll(vars);
    }
    public void setValues(Record rec) {
        // Sets values directly on the engine, not in varMap, so unsetAll does not clear them. The
        // index follows the schema's field order.
        int valueIndex = 0;
        for (Field fld : rec.getSchema().fields()) {
            engine.set(toVarName(fld.getName()), rec.getObject(valueIndex++));
        }
    }

    private String toVarName(String fldName){ //将字段名转化为表达式引擎变量名
        return fldName;

    }

    //重置所有表达式变量
    public void unsetAll(){
        for(String varName:varMap.keySet()){
            engine.unset(varName);
        }
    }


    public static String normalize(String s){
        String newexpr = s;
        // Only matches words with a space on both sides: "a and b" becomes "a && b", but "a
        // and(b)" is left unchanged. Replacement is plain text, so such words inside quoted
        // strings change too.
        newexpr = newexpr.replace(" and "," && ");
        newexpr = newexpr.replace(" or "," || ");
        newexpr = newexpr.replace(" gt "," > ");
        newexpr = newexpr.replace(" ge "," >= ");
        newexpr = newexpr.replace(" lt ","  < ");
        newexpr = newexpr.replace(" le ", " <= ");
        newexpr = newexpr.replace("'","\"");
        return newexpr;

    }

    //获取经可执行的表达式

    private String getNewExpr(){
        return newExpr;
    }

    public Object eval(){
        try {
            unsetAll(); //清除变量值

            //将变量值重现设定
            for(String key: varMap.keySet()){
                engine.set(toVarName(key),varMap.get(key));
            }
            return engine.eval(getNewExpr());
        }catch(Exception e){
            logger.error(strExpr,e);
            return null;
        }
    }

}
