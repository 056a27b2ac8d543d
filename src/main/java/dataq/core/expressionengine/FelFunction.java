/*
 * A set of custom functions for the Fel engine. Each one is an anonymous CommonFunction that names
 * itself through getName and computes its result in call. addFunction registers all thirteen on a
 * given engine. Every call first checks the argument count and throws a RuntimeException that
 * includes the received count when it differs. It then casts the arguments and delegates the
 * actual test to ExpressionUtil.
 */
package dataq.core.expressionengine;

import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.function.CommonFunction;
import com.greenpineyu.fel.function.Function;

/**
 * The functions are instance fields, so each FelFunction holds its own set of function objects.
 */
public class FelFunction {

    //isEmpty函数
    Function isEmptyFunc = new CommonFunction() {

        public String getName() {
            return "isEmpty";
        }

        public Boolean call(Object[] arguments) {
            if (arguments.length == 1) {
                // Takes exactly one argument, cast to String, so a non-string value such as a
                // number throws ClassCastException before ExpressionUtil is reached. A null
                // argument passes the cast unchanged.
                return ExpressionUtil.isEmpty((String) arguments[0]);
            } else {
                // The message appends arguments.length; calling isEmpty(a, b) puts 2 there.
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd isEmpty\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa1\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    //isnull函数
    Function isnullFunc = new CommonFunction() {

        public String getName() {
            return "isNull";
        }

        public Boolean call(Object[] arguments) {
            if (arguments.length == 1) {
                // Unlike isEmpty, the argument is passed uncast, so a value of any type reaches
                // ExpressionUtil.isNull without a ClassCastException.
                return ExpressionUtil.isNull(arguments[0]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdisNull\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa1\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };






    //equals函数
    Function equalsFunc = new CommonFunction() {
        public String getName() {
            return "equals";
        }

        public Boolean call(Object[] arguments) {
            if (arguments.length == 2) {
                // Both arguments are cast to String: equals(x, 5) throws ClassCastException here,
                // whereas eq accepts any objects.
                return ExpressionUtil.eq((String) arguments[0],(String) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdequals\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };


    //equalsWithCase函数
    Function equalsWithCaseFunc = new CommonFunction() {
        public String getName() {
            return "equalsWithCase";
        }

        public Boolean call(Object[] arguments) {
            if (arguments.length == 2) {
                // Takes the same two String arguments as equals but delegates to
                // ExpressionUtil.eqWithCase.
                return ExpressionUtil.eqWithCase((String) arguments[0],(String) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdequalsWithCase\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    //startsWith函数
    Function startsWithFunc = new CommonFunction() {
        public String getName() {
            return "startsWith";
        }

        // Declared to return Object rather than Boolean; the result is whatever
        // ExpressionUtil.startsWith returns.
        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Both arguments must be strings or null; any other type fails the cast.
                return ExpressionUtil.startsWith((String) arguments[0],(String) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdstartsWith\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    //endsWith函数
    Function endsWithFunc = new CommonFunction() {
        public String getName() {
            return "endsWith";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Uses the same String casts and two-argument rule as startsWith.
                return ExpressionUtil.endsWith((String) arguments[0],(String) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdendsWith\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };


    //contains函数
    Function containsFunc = new CommonFunction() {
        public String getName() {
            return "contains";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Uses the same String casts and two-argument rule as startsWith.
                return ExpressionUtil.contains((String) arguments[0],(String) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdcontains\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };




    Function eqFunc = new CommonFunction() {
        public String getName() {
            return "eq";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // The arguments are passed uncast, so mixed types reach ExpressionUtil.eq. For
                // example, eq(x, 5) with x a string is accepted here but throws ClassCastException
                // in equals.
                return ExpressionUtil.eq( arguments[0], arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdeq\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    //eqWithCase函数
    Function eqWithCaseFunc = new CommonFunction() {
        public String getName() {
            return "eqWithCase";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Like eq, this passes any object types; only the argument count is checked.
                return ExpressionUtil.eqWithCase(arguments[0],arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdeqWithCase\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    Function leFunc = new CommonFunction() {
        public String getName() {
            return "le";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Both arguments must be Number, so le('5', 6) throws ClassCastException instead
                // of being compared. A null argument passes the cast and reaches ExpressionUtil
                // unchanged.
                return ExpressionUtil.le((Number) arguments[0],(Number) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdle\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    Function ltFunc = new CommonFunction() {
        public String getName() {
            return "lt";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Uses the same Number casts and two-argument rule as le.
                return ExpressionUtil.lt((Number) arguments[0],(Number) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdlt\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    Function geFunc = new CommonFunction() {
        public String getName() {
            return "ge";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Uses the same Number casts and two-argument rule as le.
                return ExpressionUtil.ge((Number) arguments[0],(Number) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdge\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };

    Function gtFunc = new CommonFunction() {
        public String getName() {
            return "gt";
        }

        public Object call(Object[] arguments) {
            if (arguments.length == 2) {
                // Uses the same Number casts and two-argument rule as le.
                return ExpressionUtil.gt((Number) arguments[0],(Number) arguments[1]);
            } else {
                throw new RuntimeException("\ufffd\ufffd\ufffd\ufffdgt\ufffd\u0132\ufffd\ufffd\ufffd\u04e6\u03aa2\ufffd\ufffd  \ufffd\ufffd\u01f0\u03aa" + arguments.length + "\ufffd\ufffd");
            }
        }
    };



    /**
     * Registers the functions only on the given engine. FelExpresssionEngine calls this with a
     * fresh FelFunction in its constructor, before it parses or evaluates anything.
     */
    public void addFunction(FelEngine e){
        e.addFun(isEmptyFunc); //增加自定义函数
        e.addFun(isnullFunc); //增加自定义函数
        e.addFun(equalsFunc); //增加自定义函数
        e.addFun(equalsWithCaseFunc); //增加自定义函数
        e.addFun(startsWithFunc); //增加自定义函数
        e.addFun(endsWithFunc); //增加自定义函数
        e.addFun(containsFunc); //增加自定义函数
        e.addFun(eqFunc); //增加自定义函数
        e.addFun(eqWithCaseFunc); //增加自定义函数
        e.addFun(leFunc);
        e.addFun(ltFunc);
        e.addFun(geFunc);
        e.addFun(gtFunc);
    }


}
