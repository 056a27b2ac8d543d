/*
 * Engine-neutral contract: bind and clear variables, check syntax, evaluate a single expression or
 * a map of named expressions, and wrap text as a RuntimeExpression.
 */
package dataq.core.expressionengine;

import java.util.Map;

/**
 * 定义与具体表达式引擎无关的调用接口
 */
public interface IExpressionEngine {

    public Object eval(String expr) throws Exception;
    public boolean checkSyntax(String strExpr);
    public void set(String varName, Object value);
    void unset(String varName);
    public RuntimeExpression createRuntimeExpression(String strExpr) throws Exception;
    public Map<String,Object> eval(Map<String,String> exprMap, Map<String,Object> varMap);

}
