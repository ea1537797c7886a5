// Stand-in for the framework's arithmetic expression evaluator: turns an infix expression of
// numbers, variables ($300, names), + - * / % and parentheses into space-separated postfix, and
// evaluates the postfix with the variables' values from the variables table.
package com.adventnet.nms.extranet.utils.server;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

public class ExpressionParser
{
    private Hashtable variables = new Hashtable();

    public Hashtable getVariablesHash()
    {
        return variables;
    }

    public void setVariablesHash(Hashtable variables)
    {
        this.variables = variables;
    }

    /** The postfix form; every variable met is put in the variables table (with no value yet). */
    public String convertToPostFix(String expression)
    {
        StringBuffer out = new StringBuffer();
        Stack ops = new Stack();
        StringTokenizer st = new StringTokenizer(expression, "+-*/%() \t", true);
        String previous = null;
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (token.trim().length() == 0)
            {
                continue;
            }
            char c = token.charAt(0);
            if (token.length() == 1 && "+-*/%".indexOf(c) != -1)
            {
                if (c == '-' && (previous == null || (previous.length() == 1 && "+-*/%(".indexOf(previous.charAt(0)) != -1)))
                {
                    out.append("0 ");
                }
                while (!ops.isEmpty() && !ops.peek().equals("(") && rank((String) ops.peek()) >= rank(token))
                {
                    out.append(ops.pop()).append(' ');
                }
                ops.push(token);
            }
            else if (token.equals("("))
            {
                ops.push(token);
            }
            else if (token.equals(")"))
            {
                while (!ops.isEmpty() && !ops.peek().equals("("))
                {
                    out.append(ops.pop()).append(' ');
                }
                if (!ops.isEmpty())
                {
                    ops.pop();
                }
            }
            else
            {
                if (!isNumber(token) && !variables.containsKey(token))
                {
                    variables.put(token, "");
                }
                out.append(token).append(' ');
            }
            previous = token;
        }
        while (!ops.isEmpty())
        {
            out.append(ops.pop()).append(' ');
        }
        return out.toString().trim();
    }

    /** The value of the postfix expression; a variable without a numeric value throws. */
    public double evaluateExpr(String postfix) throws Exception
    {
        Stack values = new Stack();
        StringTokenizer st = new StringTokenizer(postfix, " ");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (token.length() == 1 && "+-*/%".indexOf(token.charAt(0)) != -1)
            {
                double b = ((Double) values.pop()).doubleValue();
                double a = ((Double) values.pop()).doubleValue();
                switch (token.charAt(0))
                {
                    case '+': values.push(Double.valueOf(a + b)); break;
                    case '-': values.push(Double.valueOf(a - b)); break;
                    case '*': values.push(Double.valueOf(a * b)); break;
                    case '/': values.push(Double.valueOf(a / b)); break;
                    default: values.push(Double.valueOf(a % b)); break;
                }
            }
            else if (isNumber(token))
            {
                values.push(Double.valueOf(token));
            }
            else
            {
                Object value = variables.get(token);
                if (value == null)
                {
                    throw new Exception("No value for " + token);
                }
                values.push(Double.valueOf(value.toString().trim()));
            }
        }
        if (values.size() != 1)
        {
            throw new Exception("Malformed expression: " + postfix);
        }
        return ((Double) values.pop()).doubleValue();
    }

    private static int rank(String op)
    {
        return op.equals("+") || op.equals("-") ? 1 : 2;
    }

    private static boolean isNumber(String token)
    {
        try
        {
            Double.parseDouble(token);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
