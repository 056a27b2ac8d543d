/*
 * An expression engine backed by a BeanShell interpreter, which keeps its variable bindings across
 * calls. Variables are bound with set, and eval then runs a script string in that interpreter. The
 * map form evaluates each named expression after binding every variable.
 */
package dataq.core.expressionengine;

import bsh.Interpreter;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 表达式引擎处理
 */
public class BshExpressionEngine implements IExpressionEngine {
    Interpreter interpreter;
    private static Logger logger = LogManager.getLogger(RuntimeExpression.class);


    public static IExpressionEngine create(){
        return new BshExpressionEngine();
    }
    public static IExpressionEngine createAndLoad(String scriptFile) throws Exception{
        BshExpressionEngine engine = new BshExpressionEngine();
        // Runs the script file in the new interpreter, so its definitions are available to later
        // evals. Errors propagate to the caller.
        engine.interpreter.source(scriptFile);
        return engine;
    }
    private BshExpressionEngine(){
        interpreter = new Interpreter();

    }


    public void set(String varName, Object v) {
        try {
            interpreter.set(varName,v);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void unset(String varName){
        try {
            // Errors from unset are silently swallowed.
            interpreter.unset(varName);
        }catch(Exception e){

        }

    }

    public RuntimeExpression createRuntimeExpression(String expr) {
        return new RuntimeExpression(this,expr);
    }

    @Override
    public boolean checkSyntax(String strExpr) {
        try {
            return Boolean.TRUE;
        } catch (Exception e) {
            logger.error("\ufffd\ufffd\ufffd\u02bd\ufffd\ufde8\ufffd\ufffd\ufffd\ufffd["+strExpr+"]",e);
            return Boolean.FALSE;
        }
    }

    public Object eval(String strExpr) throws Exception {
        return interpreter.eval(strExpr);
    }


    private Object eval(String strExpr,Map<String,Object> varMap){
        // The RuntimeExpression has no variables of its own, so its eval clears nothing and
        // evaluates with whatever the shared interpreter holds. Bindings made here stay after the
        // call and are visible to later expressions.
        RuntimeExpression re = createRuntimeExpression(strExpr);
        for(String key:varMap.keySet()){
            set(key,varMap.get(key));
        }
        return re.eval();
    }

    @Override
    public Map<String,Object> eval(Map<String,String> exprMap, Map<String,Object> varMap){
        Map<String,Object> resultMap = new HashMap<String,Object>();
        // Each expression rebinds all variables from varMap before it is evaluated. An expression
        // that fails maps to null, because RuntimeExpression.eval logs the error and returns null.
        for(String key:exprMap.keySet()){
            resultMap.put(key,eval(exprMap.get(key),varMap));
        }
        return resultMap;
    }



}
