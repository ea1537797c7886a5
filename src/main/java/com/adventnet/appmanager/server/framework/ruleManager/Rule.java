/*
 * Decides whether a monitor belongs in a monitor group by testing JSON criteria against the
 * monitor's Name and Type. Builder collects one Rule per group id and runs each rule on the same
 * bindings. For each match it adds the resource id to that group through MGUtil and then calls
 * applyEventLogRules on EventLogUtil by reflection. A rule combines its criteria either from left
 * to right using each criterion's OverallCondition, or through a criteriaPattern that refers to
 * the criteria by number and is evaluated as JavaScript.
 */
package com.adventnet.appmanager.server.framework.ruleManager;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MGUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.appmanager.util.StringOperand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.joor.Reflect;

public class Rule {
    private String haid = null;
    private String expression = null;

    public static class Builder {
        private List<Rule> rules = new ArrayList<Rule>();

        public void buildRules(final String expression, final String haid) {
           AMLog.debug("buildRules:::: expression:"+expression+"\thaid:"+haid);
           final Rule r = new Rule(expression, haid);
           rules.add(r);
        }

        /**
         * The bindings must hold "Name", "Type" and "ResourceID" as strings. Each rule's haid must
         * parse as an int, because a match associates the monitor with that group.
         */
        public void evaluate(final HashMap<String, ?> bindings) {
            int result = -1;
            for (final Rule rule : rules) {
                AMLog.debug("Haid:"+rule.getHaid()+"\texpr:"+rule.getExpression());
                result = rule.eval(bindings);
                if(result != -1) {
                    final Vector<String> vec = new Vector<String>();
                    vec.add(String.valueOf(result));
                    MGUtil.associateMonitor(Integer.parseInt(rule.getHaid()), vec, true, false);
                    Reflect clusterUtil = Reflect.on("com.me.apm.eventlog.util.EventLogUtil");
                    clusterUtil.call("applyEventLogRules", new Object[]{rule.getHaid(),vec});
                }
            }
        }
    }

    public Rule(final String expression, final String haid) {
        this.haid = haid;
        this.expression = expression;
    }

    public String getHaid() {
        return this.haid;
    }

    public String getExpression() {
        return this.expression;
    }

    /**
     * Returns ResourceID as an int when the criteria hold and -1 otherwise. A null or empty
     * expression gives -1.
     */
    public int eval(final HashMap<String, ?> bindings) {
        AMLog.debug("Monitor Group Rule Inside eval:"+bindings+" expression:"+this.expression);
        int toRet = -1;
        boolean result = false;
        final String name = (String) bindings.get("Name");
        final String type = (String) bindings.get("Type");
        final String resourceId = (String) bindings.get("ResourceID");

   
        if(expression != null && !expression.equals("")) {
               final JsonParser parser = new JsonParser();
               final JsonElement elem = parser.parse(expression);
               final JsonArray jsArr = elem.getAsJsonArray();
               final int size = jsArr.size();
               String criteriaPattern = "";
               boolean patternAvail = false;
               final ArrayList<Boolean> evalRes = new ArrayList<Boolean>();
               // The expression is a JSON array whose entries are either criteria with Field,
               // Condition, Value and OverallCondition, or an object carrying criteriaPattern.
               for(int i= 0; i<size; i++) {
                final JsonObject criteriaObj = jsArr.get(i).getAsJsonObject();
                if((!criteriaObj.has("criteriaPattern")) || (criteriaObj.get("criteriaPattern").isJsonNull())) {
                final String field =criteriaObj.get("Field").getAsString();
                final int conditionId = criteriaObj.get("Condition").getAsInt();
                final String value =criteriaObj.get("Value").getAsString();
                final StringOperand oper = StringOperand.valueOf(conditionId);
                final String combinedCondition = criteriaObj.get("OverallCondition").getAsString();
                AMLog.debug("Resourceid:"+resourceId+" field:"+field+"\tconditionId:"+conditionId+"\tvalue:"+value+
                    "\tcombinedCondition:"+combinedCondition+"\toper:"+oper);
                // Only "name" and "type" are looked up in the bindings. Any other field compares
                // its own text.
                String bindValue = field;
                if(field.equalsIgnoreCase("name")) {
                    bindValue = name;
                } else
                    if(field.equalsIgnoreCase("type")) {
                    bindValue = type;
                }
                final boolean val = StringOperand.evaluate(oper, bindValue, value);
                AMLog.debug("Resourceid:"+resourceId+" field:"+bindValue+"\tvalue:"+value+"\tval:"+val);
                evalRes.add(val);
                
                // There is no precedence: true || false && false is worked as (true || false) &&
                // false, which is false. The first criterion, with an empty OverallCondition, sets
                // the starting value. After a pattern has been seen, the running result stops
                // changing, but evalRes still collects each value.
                if((patternAvail) || (combinedCondition == null) || (combinedCondition.equals(""))) {
                     if(patternAvail == false) {
                         result = val;
                     }
                } else
                    if(combinedCondition.equals("&&")) {
                    result = result && val;
                } else
                    if(combinedCondition.equals("||")) {
                    result = result || val;
                }
            }else {
                      criteriaPattern = criteriaObj.get("criteriaPattern").getAsString();
           
                      // A pattern of "" or "1" leaves the left-to-right result in force. With
                      // several pattern entries, the last string wins.
                      if((!"".equals(criteriaPattern.trim())) && (!"1".equals(criteriaPattern.trim()))) {
                          patternAvail = true;
                      }
                  }
               }
                           
              if((patternAvail == true)) {
                  result = doesCriteriaPatternMatches(criteriaPattern, evalRes);
              }
        }
        if(result) {
            AMLog.debug("Monitor Group Rule matched for Group:"+this.haid+" Monitor:"+resourceId); 
            toRet = Integer.parseInt(resourceId);
        }
        return toRet;
    }
    /**
     * AND and OR become && and ||, and each number n becomes the result of the nth criterion,
     * counted from 1. "(1 AND 2) OR 3" with [true,false,true] becomes "(true && false) || true",
     * which is true.
     */
    private boolean doesCriteriaPatternMatches(String p_criteriaPattern, ArrayList<Boolean> p_evalRes){
        try{
            p_criteriaPattern = p_criteriaPattern.replaceAll("AND", "&&");
            p_criteriaPattern = p_criteriaPattern.replaceAll("OR", "||");
            final Matcher  m= Pattern.compile("(\\d+)").matcher(p_criteriaPattern);
            final int evalResSize = p_evalRes.size();
            while(m.find()){
                try{
                    String gr=m.group();
                    int criteriaNum = Integer.parseInt(gr);
                    // A number beyond the list, or zero, gives false, either here or through the
                    // exception caught below.
                    if((criteriaNum-1)>evalResSize){
                        return false;
                    }
                    p_criteriaPattern=p_criteriaPattern.replaceFirst(gr, String.valueOf(p_evalRes.get(criteriaNum-1)));
        
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    return false;
            
                }
            }
            // only a pure boolean expression may reach the script engine
            if(!p_criteriaPattern.replaceAll("true|false|&&|\\|\\||[()!\\s]", "").isEmpty()){
                return false;
            }
            final ScriptEngineManager manager = new ScriptEngineManager();
            // If the JVM has no engine registered as "js", the null engine throws on eval, and the
            // outer catch returns false.
            final ScriptEngine engine = manager.getEngineByName("js");
            Object op = engine.eval(p_criteriaPattern);
            // A result that is not a Boolean fails this cast and, like any error here, yields
            // false.
            return (Boolean) op;
      
      
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
      
    }

   
}
