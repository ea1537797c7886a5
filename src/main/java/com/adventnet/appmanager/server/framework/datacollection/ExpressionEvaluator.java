/*
 * Fetches the properties of one WMI object through WMIDataCollector and computes a double from
 * them with a small recursive-descent parser. The sum level handles + and -, the product level
 * handles * and /, and the factor level handles brackets, unary minus, numbers and property names.
 * So * and / bind tighter than + and -, and each level folds left to right. All three levels share
 * and advance the parser's position.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Evaluates an arithmetic expression (+ - * / and brackets) over the properties of one WMI object,
 * e.g. "(FileSize/(1024*1024))" for the CIM_DataFile matching the condition. -1 when the values
 * cannot be read (WMI needs a Windows server) or the expression fails.
 */
public class ExpressionEvaluator {

    public double EvaluateExp(String expression, String wmiClass, String wmiCondition, Properties props) {
        // A missing UserName or Password is sent as an empty string, and an ErrorMsg key in the
        // result marks a failed query.
        Map values = new WMIDataCollector().getData(props.getProperty("HostName"), props.getProperty("UserName", ""), props.getProperty("Password", ""),
                "select * from " + wmiClass + " where " + wmiCondition, new Vector(), "wmiget.vbs");
        if (values.get("ErrorMsg") != null) {
            return -1.0D;
        }
        // Parse errors and unreadable numbers both end here, since NumberFormatException is a
        // RuntimeException, and become -1.
        try {
            return evaluate(expression, values);
        } catch (RuntimeException e) {
            return -1.0D;
        }
    }

    /** Value of the expression; names are looked up in values. */
    static double evaluate(String expression, Map values) {
        // Whitespace is removed first, so "File Size" reads as the single name FileSize.
        Parser p = new Parser(expression.replaceAll("\\s", ""), values);
        double result = p.sum();
        // Text left over after the top-level sum is an error; e.g. for "2)3" the sum stops at ')'
        // with pos 1 against length 3.
        if (p.pos != p.text.length()) {
            throw new IllegalArgumentException("Unexpected '" + p.text.charAt(p.pos) + "' in " + expression);
        }
        return result;
    }

    private static class Parser {
        final String text;
        final Map values;
        int pos = 0;

        Parser(String text, Map values) {
            this.text = text;
            this.values = values == null ? new HashMap() : values;
        }

        double sum() {
            double v = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                v = text.charAt(pos++) == '+' ? v + product() : v - product();
            }
            return v;
        }

        double product() {
            double v = factor();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                // Division is plain double arithmetic, so dividing by zero gives infinity or NaN
                // rather than an exception.
                v = text.charAt(pos++) == '*' ? v * factor() : v / factor();
            }
            return v;
        }

        double factor() {
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                double v = sum();
                if (pos >= text.length() || text.charAt(pos) != ')') {
                    throw new IllegalArgumentException("Missing ) in " + text);
                }
                pos++;
                return v;
            }
            // Unary minus recurses into factor, so "--3" is 3 and "-2*3" is (-2)*3 = -6.
            if (pos < text.length() && text.charAt(pos) == '-') {
                pos++;
                return -factor();
            }
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == '_')) {
                pos++;
            }
            String token = text.substring(start, pos);
            if (token.length() == 0) {
                throw new IllegalArgumentException("Value expected at " + start + " in " + text);
            }
            // A token counts as a number only when it starts with a digit; e.g. with
            // FileSize=2097152, "(FileSize/(1024*1024))" gives 2097152/1048576 = 2.0.
            if (Character.isDigit(token.charAt(0))) {
                return Double.parseDouble(token);
            }
            Object value = values.get(token);
            if (value == null) {
                throw new IllegalArgumentException("No value for " + token);
            }
            // The property value is parsed as text, so a non-numeric property throws
            // NumberFormatException.
            return Double.parseDouble(String.valueOf(value).trim());
        }
    }
}
