/*
 * An expression engine built on the Fel library, with the custom functions from FelFunction
 * registered at construction. Variables live in the engine's own context: set writes them and
 * unset stores null. Expressions are first checked by parsing their normalized text. Only those
 * that parse become RuntimeExpression objects, which apply their variables and then evaluate.
 */
package dataq.core.expressionengine;

import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.FelEngineImpl;
import com.greenpineyu.fel.context.FelContext;
import com.greenpineyu.fel.parser.FelNode;
import com.greenpineyu.fel.parser.VarAstNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FelExpresssionEngine implements IExpressionEngine {

    private static Logger logger = LogManager.getLogger(FelExpresssionEngine.class);

    private FelEngine fel;
    private FelContext ctx;
    TreeSet<String> tokens = null;

    private FelExpresssionEngine(){
        fel = new FelEngineImpl();
        // Registers the custom functions on this engine instance, so expressions parsed or
        // evaluated here can call them.
        FelFunction func = new FelFunction();
        func.addFunction(fel);
        tokens = new TreeSet();
        // The shared context: set and unset change the values that every later eval sees.
        this.ctx = fel.getContext();
    }

    public static IExpressionEngine create(){
        return new FelExpresssionEngine();
    }


    @Override
    public boolean checkSyntax(String strExpr) {
        try {
            TreeSet<String> tokens = new TreeSet<>();
            // Because the text is normalized first, spaced word operators such as and, or and gt
            // are accepted. A parse error is caught and logged, and the method returns false.
            FelNode node = fel.parse(RuntimeExpression.normalize(strExpr));
            parseVarTokens(node,tokens);
            return Boolean.TRUE;
        } catch (Exception e) {
            logger.error("\ufffd\ufde8\ufffd\ufffd\ufffd\ufffd["+strExpr+"]");
            return Boolean.FALSE;
        }
    }

    /*
    解析一个表达式中的全部节点文本
     */
    private static void parseTokens(FelNode felNode, ArrayList<String> tokens){
        tokens.add(felNode.getText());
        List<FelNode> subnodes = felNode.getChildren();
        if(subnodes==null || subnodes.isEmpty()) return ;
        for(FelNode subnode:subnodes){
            parseTokens(subnode,tokens);
        }
    }


    //解析一个表达式中的变量名
    private static void parseVarTokens(FelNode felNode,TreeSet<String> tokens){
        // Walks the tree depth-first and adds the text of each variable node. The TreeSet keeps
        // each name only once, in sorted order.
        if(felNode instanceof VarAstNode)
            tokens.add(felNode.getText());
        List<FelNode> subnodes = felNode.getChildren();
        if(subnodes==null || subnodes.isEmpty()) return ;
        for(FelNode subnode:subnodes){
            parseVarTokens(subnode,tokens);
        }
    }




    @Override
    public void set(String varName, Object value) {
        ctx.set(varName,value);
    }

    @Override
    public Object eval(String expr) throws Exception {
        // Evaluates the raw text as given, without normalize, using the values held in the shared
        // context.
        return fel.eval(expr);

    }

    @Override
    public void unset(String varName) {
        // Clears the value by storing null rather than removing the name.
        ctx.set(varName,null);
    }

    @Override
    public RuntimeExpression createRuntimeExpression(String strExpr) {
        // Returns null, not an exception, when the text does not parse.
        boolean ret = checkSyntax(strExpr);
        if(ret)
            return new RuntimeExpression(this,strExpr);
        return null;
    }

    /**
     * Each expression is evaluated with the values set; one that does not parse or fails to
     * evaluate gives null.
     */
    @Override
    public Map<String, Object> eval(Map<String, String> exprMap, Map<String, Object> valMap) {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        for(String key:exprMap.keySet()){
            RuntimeExpression re = createRuntimeExpression(exprMap.get(key));
            Object result = null;
            if(re!=null){
                // valMap goes into the expression's own map; RuntimeExpression.eval then writes it
                // into the shared context before evaluating.
                re.setValues(valMap);
                result = re.eval();
            }
            resultMap.put(key, result);
        }
        return resultMap;
    }

}
