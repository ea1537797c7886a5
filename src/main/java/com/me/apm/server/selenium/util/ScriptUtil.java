/*
 * Rewrites Real Browser script text line by line. marshallScript renumbers begin_step lines with
 * sequential ids, appendURLMapperInStep swaps in mapped URLs using getArguments, and
 * scriptPasswordManager rewrites the quoted password of each set_password line by a command:
 * decrypt, mask, restore masked values, or encrypt. Masking and validation share the static
 * passwordMapping keyed by the password's id: hidePassword stores the real value and
 * validateHiddenPassword later takes it out again, and getPasswordMapping removes each entry as it
 * reads it, so a stored value is restored only once. getAllChildStepsResourids looks up step
 * resource ids in the database.
 */
package com.me.apm.server.selenium.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.util.Encrypter;
import com.me.apm.server.selenium.datacollection.RealBrowserException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptUtil {

  /**
   * As a regex this is "begin_ste" followed by zero or more "p", and callers use find, so it
   * matches anywhere in a line.
   */
  private static final String PATTERN = "begin_step*";
  private static HashMap<String, Properties> stepMap = new HashMap<String, Properties>();
  /**
   * Static, so one mapping is shared by every instance and every script being processed.
   */
  private static Properties passwordMapping = new Properties();

  /**
   * The entry is removed in finally after its value is read, so a second call for the same id
   * returns null.
   */
  public static String getPasswordMapping(String id) {
    try {
      return passwordMapping.getProperty(id);
    } finally {
      passwordMapping.remove(id);
    }
  }

  public static void setPasswordMapping(String id, String value) {
    passwordMapping.setProperty(id, value);
  }

  public static void clearPasswordMapping() {
    passwordMapping.clear();
  }

  /**
   * Every line gets a trailing "\n", so the result ends with a newline even when the input does
   * not.
   */
  public String marshallScript(final String scriptName, final String script) {
    StringBuffer toReturn = new StringBuffer();

    Pattern pattern = Pattern.compile(PATTERN);
    Properties stepProps = new Properties();

    String[] splitScript = script.split("\n");
    // Ids count up per matched line: the first step gets 10000000000000001, the third
    // 10000000000000003.
    long stepId = 10000000000000001L;
    Matcher matcher = null;
    for (String str : splitScript) {
      matcher = pattern.matcher(str);
      if (matcher.find()) {
        toReturn.append(replaceStepWithId(str, stepId)).append("\n"); // no i18n
        stepId++;
      } else {
        toReturn.append(str).append("\n");
      }
    }

    if (!stepProps.isEmpty()) {
      stepMap.put(scriptName, stepProps);
    }

    return toReturn.toString();
  }

  public String replaceStepWithId(final String str, final long stepId) {
    StringBuffer toReturn = new StringBuffer();
    // The name is the text between the first and last double quote, e.g. begin_step("Login") gives
    // Login and the output begin_step("10000000000000001","Login"); a line without quotes makes
    // substring(0, -1) throw StringIndexOutOfBoundsException.
    String stepName = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));
    AMLog.debug("Step Name : " + stepName); // NO OUTPUT
    toReturn.append("begin_step").append("(").append("\"").append(stepId).append("\"").append(",")
        .append("\"").append(stepName).append("\"").append(")");
    AMLog.debug("Modified Begin step : " + toReturn);
    return toReturn.toString();
  }

  public String unmarshallScript(String script) {
    String toReturn = null;
    return toReturn;
  }

  public static String removeExtension(String scriptFileName) {
    int dot = scriptFileName.lastIndexOf(".");
    // "a.b.txt" becomes "a.b"; a name without a dot comes back unchanged.
    return dot < 0 ? scriptFileName : scriptFileName.substring(0, dot);
  }

  public String appendURLMapperInStep(final String script, HashMap<String, String> urlMapper) {
    StringBuffer toReturn = new StringBuffer();
    String[] lines = script.split("\n");

    Pattern pattern = Pattern.compile(getMatchpattern());
    Matcher match = null;
    for (String line : lines) {
      match = pattern.matcher(line);
      if (match.find()) {
        // The first quoted argument is the lookup key; a step missing from urlMapper gets the text
        // "null" as its URL, since StringBuffer appends a null String that way.
        String stepName = getArguments(line)[0];
        String mappedURL = urlMapper.get(stepName);
        toReturn.append("begin_step").append("(").append("\"").append(stepName).append("\"")
            .append(",").append("\"").append(mappedURL).append("\"").append(")");
      } else {
        toReturn.append(line);
      }
      toReturn.append("\n");
    }

    if (toReturn.length() > 0) {
      return toReturn.toString();
    }
    return null;
  }

  private String getMatchpattern() {
    return PATTERN;
  }

  /**
   * The non-greedy pattern takes each quoted value in order without its quotes, e.g.
   * begin_step("1","Login") gives ["1", "Login"]; a slot stays null when the line has fewer than
   * two.
   */
  public String[] getArguments(String beginStep) {
    String[] arguments = new String[2];
    String regex = "\".*?\"";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(beginStep);
    int i = 0;
    while (m.find()) {
      arguments[i++] = beginStep.substring(m.start() + 1, m.end() - 1);
    }
    return arguments;
  }

  public String validateScript(String script, String resourceId, boolean isPWEditAllowed)
      throws RealBrowserException {
    String toReturn = null;
    // if script is admin, no need to check the password is altered or not,
    // only download case script is admin
    if (isPWEditAllowed) {
      toReturn = scriptPasswordManager(script, "validatePassword");
    } // admin case end
    else {
      toReturn = scriptPasswordManager(script, "validateHiddenPassword"); // no i18n
    }

    return toReturn;
  }

  /**
   * Returns null instead of an empty list when the id is not numeric, the query fails or no step
   * children exist.
   */
  public ArrayList<String> getAllChildStepsResourids(String resourceId) {
    ArrayList<String> toReturn = new ArrayList<String>();
    // Only numeric resource ids are put into the query
    if (resourceId == null || !resourceId.matches("\\d+")) {
      return null;
    }
    // Joins the parent-child mapping to the managed objects so only children of type SeleniumStep
    // are returned.
    String qry =
        "select CHILDID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="
            + resourceId
            + " and AM_PARENTCHILDMAPPER.CHILDID=RESOURCEID and TYPE='SeleniumStep'";
    ResultSet rs = null;
    try {
      rs = AMConnectionPool.executeQueryStmt(qry);

      while (rs.next()) {
        toReturn.add(rs.getString("CHILDID"));
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSet(rs);
    }
    if (!toReturn.isEmpty()) {
      return toReturn;
    }
    return null;
  }

  /**
   * Only lines starting with set_password are touched: their first quoted value is the id, the
   * second the password, and later ones stay as they are. An unknown command leaves the script
   * unchanged.
   */
  public String scriptPasswordManager(String script, String command) throws RealBrowserException {
    String[] lines = script.split("\n");
    Pattern p = Pattern.compile("\".*?\"");
    for (String line : lines) {
      if (line.startsWith("set_password")) { // no i18n
        Matcher matcher = p.matcher(line);
        StringBuffer sb = new StringBuffer();
        boolean isEncoded = false;
        String id = null;
        int count = 0;
        while (matcher.find()) {
          if (count == 0) {
            id = line.substring(matcher.start() + 1, matcher.end() - 1);
          } else if (count == 1) { // password block
            String password = line.substring(matcher.start() + 1, matcher.end() - 1);
            if ("showPassword".equals(command)) {
              Encrypter encrypter = new Encrypter("DES", "ENCRYPTION_KEY_PLACEHOLDER");
              String decrytedPassword = encrypter.decrypt(password);
              // appendReplacement treats backslash and "$" as escapes and group references, so
              // they are escaped to keep the password literal, e.g. a$b is written as a\$b.
              decrytedPassword = decrytedPassword.replace("\\", "\\\\").replace("$", "\\$");
              decrytedPassword = "\"" + decrytedPassword + "\"";
              matcher.appendReplacement(sb, decrytedPassword);
            } else if ("hidePassword".equals(command)) {
              matcher.appendReplacement(sb, "\"*******\"");
              setPasswordMapping(id, password);
            } else if ("validateHiddenPassword".equals(command)) {
              // Without edit rights the password must still be the mask; any other value means it
              // was changed and the script is rejected.
              if (!password.equals("*******")) {
                throw new RealBrowserException(
                    FormatUtil.getString("am.webclient.selenium.edit.password.restricted"));
              }
              // Takes back the value stored by hidePassword for this id; if none is stored, the
              // text "null" is written between the quotes.
              matcher.appendReplacement(sb, "\"" + getPasswordMapping(id) + "\"");
            } else if ("validatePassword".equals(command)) {
              Encrypter encrypter = new Encrypter("DES", "ENCRYPTION_KEY_PLACEHOLDER");
              // The mapping keeps the value as it appears in the script, before encryption.
              setPasswordMapping(id, password);
              String encrytedPassword = encrypter.encrypt(password);
              encrytedPassword = "\"" + encrytedPassword + "\"";
              matcher.appendReplacement(sb, encrytedPassword);
            }
          }
          count++;
        }
        // Copies the rest of the line after the last replaced quote.
        matcher.appendTail(sb);
        // String.replace swaps every identical copy of this line in the script, not just the
        // current one.
        script = script.replace(line, sb.toString());
      }
    }
    return script;
  }

}
