/*
 * Looks up users and groups in a directory server over JNDI, and stores the directory server
 * (domain) records that those lookups use in the database. A search binds with ldapAuthentication,
 * and loadPropertiesFile fills the caller's parameter map with attribute names from
 * LdapConfiguration.conf, keyed by server type ("ad" or "ldap") and by user or group.
 * ldapSearchContext then builds an LDAP filter from those names, runs a subtree search and returns
 * one Hashtable per entry, marked against the names already in the local database. The parameter
 * map is shared mutable state: methods write keys such as samName, groupSearchFilter,
 * groupWithUsers, errorMessage and configurationError that later calls or the caller read, so the
 * configuration must be loaded before searching. The remaining methods insert, read, update and
 * delete rows about domain controllers and their user and group mappings.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.server.framework.StartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

public class ADAuthenticationUtil {

    /**
     * Process-wide port used both to build the connection URL in ldapAuthentication and as the
     * PORT value that insertDomainDetails stores, so a call to setPortNumber affects every later
     * connection and insert in the JVM.
     */
    private static int portNo = 389;

    public static void setPortNumber(int port) {
        portNo = port;
    }

    /**
     * Passes a null group list, so the search matches entries against the search text instead of
     * fetching named groups with their members.
     */
    public static ArrayList fetchADUserList(Map paramMap) {
        return fetchADUserList(paramMap, null);
    }

    /**
     * Fetches the users or user groups from the directory server described
     * by the given parameters.
     *
     * @param paramMap connection and search parameters
     * @param groupList group names whose members are to be fetched, or null
     *
     * @return list of the found entries, sorted by display name
     *
     */
    public static ArrayList fetchADUserList(Map paramMap, String[] groupList) {
        // Starts empty so that a failed bind or search returns an empty list rather than null; the
        // reason for the failure is left in paramMap.
        ArrayList retList = new ArrayList();
        DirContext ctx = null;
        try {
            // to authenticate the provided domain details and get the dircontext object
            ctx = ldapAuthentication(paramMap);
            if (ctx != null) {
                // Must run before groupUsersList and ldapSearchContext, because both read the
                // attribute names (samName, commonName, displayName and the member keys) that this
                // call writes into paramMap.
                loadPropertiesFile(paramMap);
                if (groupList != null) {
                    // Sets groupWithUsers to "true" and writes groupSearchFilter, which switches
                    // ldapSearchContext into group-member mode: it then uses that filter and also
                    // requests the member, token and memberOf attributes.
                    groupUsersList(paramMap, groupList);
                }
                retList = ldapSearchContext(ctx, paramMap);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            // Runs whether or not the search threw, so the directory connection opened by
            // ldapAuthentication is released on every path that produced one.
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        System.currentTimeMillis();
        // NameComparator orders the entries by displayName, ignoring case; entries without a
        // displayName compare as equal to any other entry.
        if ((retList != null) && (retList.size() > 0)) {
            Collections.sort(retList, new NameComparator());
        }
        return retList;
    }

    /**
     * Writes a default configuration file only when none exists at webnms.rootdir/../conf, so an
     * edited file is never overwritten. The file has an ldap section and an ad section, each with
     * group and user keys. A value may list several names separated by ';'. For example,
     * ldap.user.objectClass=person;posixAccount becomes two objectClass terms that are ORed in the
     * search filter. An empty value such as ad.user.objectClass= adds no term at all, because
     * objectAttributes skips blank values.
     */
    public static void checkLdapConfigFile() {
        FileOutputStream fos = null;
        try {
            String nmshome = System.getProperty("webnms.rootdir");
            String confFile = nmshome + File.separator + ".." + File.separator + "conf" + File.separator + "LdapConfiguration.conf";
            File f = new File(confFile);
            if (!(f.exists())) {
                StringBuilder ldapProp = new StringBuilder();
                ldapProp.append("#Configuration for LDAP\n");
                // group config parameters
                ldapProp.append("\n");
                ldapProp.append("ldap.group.commonNameAttribute=cn\n");
                ldapProp.append("ldap.group.primaryAttribute=cn\n");
                ldapProp.append("ldap.group.displayNameAttribute=cn\n");
                ldapProp.append("ldap.group.objectCategory=group\n");
                ldapProp.append("ldap.group.objectClass=posixGroup;groupOfNames\n");
                ldapProp.append("ldap.group.memberAttribute=member;memberUid\n");
                ldapProp.append("ldap.group.memberofAttribute=\n");
                ldapProp.append("ldap.group.groupTokenAttribute=gidNumber\n");
                // user config parameters
                ldapProp.append("\n");
                ldapProp.append("ldap.user.commonNameAttribute=cn\n");
                ldapProp.append("ldap.user.primaryAttribute=uid\n");
                ldapProp.append("ldap.user.displayNameAttribute=cn\n");
                ldapProp.append("ldap.user.objectCategory=person\n");
                ldapProp.append("ldap.user.objectClass=person;posixAccount\n");
                ldapProp.append("ldap.user.memberofAttribute=\n");
                ldapProp.append("ldap.user.groupidAttribute=gidNumber\n");
                ldapProp.append("\n");
                ldapProp.append("# Configuration for Active Directory\n");

                // group config parameters
                ldapProp.append("\n");
                ldapProp.append("ad.group.commonNameAttribute=cn\n");
                ldapProp.append("ad.group.primaryAttribute=sAMAccountName\n");
                ldapProp.append("ad.group.displayNameAttribute=cn\n");
                ldapProp.append("ad.group.objectCategory=group\n");
                ldapProp.append("ad.group.objectClass=group\n");
                ldapProp.append("ad.group.memberAttribute=member\n");
                ldapProp.append("ad.group.memberofAttribute=memberOf\n");
                ldapProp.append("ad.group.groupTokenAttribute=primaryGroupToken\n");
                // user config parameters
                ldapProp.append("\n");
                ldapProp.append("ad.user.commonNameAttribute=cn\n");
                ldapProp.append("ad.user.primaryAttribute=sAMAccountName\n");
                ldapProp.append("ad.user.displayNameAttribute=displayname\n");
                ldapProp.append("ad.user.objectCategory=person\n");
                ldapProp.append("ad.user.objectClass=\n");
                ldapProp.append("ad.user.memberofAttribute=memberOf\n");
                ldapProp.append("ad.user.groupidAttribute=primaryGroupID\n");
                // The text is plain ASCII, so the platform default charset that getBytes uses
                // produces the same bytes on any system.
                byte[] b = ldapProp.toString().getBytes();
                fos = new FileOutputStream(f);
                fos.write(b);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user entries of a domain. It always reads the user.* keys, whatever import type
     * the map held, and it forces importdata to "userlist" so that getAddedValues compares results
     * with local user names, not group names. The search mode still depends on any groupWithUsers
     * value already in the map. If the bind fails, dir is null and the search inside
     * ldapSearchContext fails; that method catches the failure and returns an empty list, so this
     * method returns an empty list too.
     */
    public static ArrayList<Hashtable<String, String>> usersInGroup(Map domaindetails) {
        ArrayList<Hashtable<String, String>> users = new ArrayList();
        try {
            String server = (String) domaindetails.get("server");
            Properties prop = ADAuthenticationUtil.getConfigFile("LdapConfiguration.conf");
            // Each value is trimmed, because Properties keeps trailing spaces and a stray space
            // would become part of the attribute name in the filter. A missing key is stored as
            // null.
            domaindetails.put("commonName", prop.getProperty(server + ".user." + "commonNameAttribute") != null ? prop.getProperty(server + ".user." + "commonNameAttribute").trim() : null);
            domaindetails.put("samName", prop.getProperty(server + ".user." + "primaryAttribute") != null ? prop.getProperty(server + ".user." + "primaryAttribute").trim() : null);
            domaindetails.put("displayName", prop.getProperty(server + ".user." + "displayNameAttribute") != null ? prop.getProperty(server + ".user." + "displayNameAttribute").trim() : null);
            domaindetails.put("objectCategory", prop.getProperty(server + ".user." + "objectCategory") != null ? prop.getProperty(server + ".user." + "objectCategory").trim() : null);
            domaindetails.put("objectClass", prop.getProperty(server + ".user." + "objectClass") != null ? prop.getProperty(server + ".user." + "objectClass").trim() : null);
            domaindetails.put("importdata", "userlist");
            DirContext dir = ldapAuthentication(domaindetails);
            users = ldapSearchContext(dir, domaindetails);
            if (dir != null) {
                dir.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return users;

    }

    /**
     * Produces a single equality term such as ("cn", "*jo*") -> "(cn=*jo*)". A null or blank
     * attribute yields "", so callers can concatenate terms for optional attributes without
     * checking them first. The search text is inserted exactly as given.
     */
    public static String searchParams(String attr, String searchtext) {
        StringBuilder searchFilter = new StringBuilder();
        try {
            if ((attr != null) && (attr.trim().length() > 0)) {
                searchFilter.append("(").append(attr).append("=").append(searchtext).append(")");
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return searchFilter.toString();
    }

    /**
     * Copies the attribute names for one server type into paramMap. When importdata is
     * "usergroup", the five naming and object-type keys come from the group.* section; otherwise
     * they come from user.*. The member, token, memberOf and group-id keys are always read from
     * their fixed sections. For example, with the default file, server "ad" and importdata
     * "userlist" give samName=sAMAccountName and displayName=displayname.
     */
    public static Map loadPropertiesFile(Map paramMap) {

        try {
            String importData = (String) paramMap.get("importdata");
            String server = (String) paramMap.get("server");
            String propertyKey = server + ".user.";
            if ("usergroup".equalsIgnoreCase(importData)) {
                propertyKey = server + ".group.";
            }
            Properties prop = getConfigFile("LdapConfiguration.conf");
            paramMap.put("commonName", prop.getProperty(propertyKey + "commonNameAttribute") != null ? prop.getProperty(propertyKey + "commonNameAttribute").trim() : null);
            paramMap.put("samName", prop.getProperty(propertyKey + "primaryAttribute") != null ? prop.getProperty(propertyKey + "primaryAttribute").trim() : null);
            paramMap.put("displayName", prop.getProperty(propertyKey + "displayNameAttribute") != null ? prop.getProperty(propertyKey + "displayNameAttribute").trim() : null);
            paramMap.put("objectCategory", prop.getProperty(propertyKey + "objectCategory") != null ? prop.getProperty(propertyKey + "objectCategory").trim() : null);
            paramMap.put("objectClass", prop.getProperty(propertyKey + "objectClass") != null ? prop.getProperty(propertyKey + "objectClass").trim() : null);
            paramMap.put("groupMember", prop.getProperty(server + ".group.memberAttribute") != null ? prop.getProperty(server + ".group.memberAttribute").trim() : null);
            paramMap.put("groupTokenId", prop.getProperty(server + ".group.groupTokenAttribute") != null ? prop.getProperty(server + ".group.groupTokenAttribute").trim() : null);
            paramMap.put("groupMemberOf", prop.getProperty(server + ".group.memberofAttribute") != null ? prop.getProperty(server + ".group.memberofAttribute").trim() : null);
            paramMap.put("userMemberOf", prop.getProperty(server + ".user.memberofAttribute") != null ? prop.getProperty(server + ".user.memberofAttribute").trim() : null);
            paramMap.put("userGroupid", prop.getProperty(server + ".user.groupidAttribute") != null ? prop.getProperty(server + ".user.groupidAttribute").trim() : null);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Uses the same errorMessage key that ldapSearchContext sets, so a caller can check
            // one key for configuration and search failures alike.
            paramMap.put("errorMessage", ex.getMessage());
        }

        return paramMap;
    }

    /**
     * Concatenates equality terms without an operator, and the caller wraps them, for example in
     * "(|...)". Each entry may itself hold several names split on ';', and null or blank entries
     * are skipped. Example: {"cn","uid","cn"} with "*jo*" gives "(cn=*jo*)(uid=*jo*)(cn=*jo*)". A
     * null array throws inside the try, so the method returns "".
     */
    public static String searchString(String attrs[], String searchtext) {
        StringBuilder search = new StringBuilder();
        try {
            for (String attribute : attrs) {
                if ((attribute != null) && (attribute.trim().length() > 0)) {
                    String multipleAttr[] = attribute.split(";");
                    for (String att : multipleAttr) {
                        search.append(searchParams(att, searchtext));

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return search.toString();

    }

    /**
     * Makes one term per ';'-separated value for the same attribute. For example, ("objectClass",
     * "person;posixAccount") gives "(objectClass=person)(objectClass=posixAccount)". A null or
     * blank value list gives "", which leaves that attribute out of the surrounding OR.
     */
    public static String objectAttributes(String obj, String values) {
        StringBuilder objectclass = new StringBuilder();
        try {
            if ((values != null) && (values.trim().length() > 0)) {
                String objectValues[] = values.split(";");
                for (String value : objectValues) {
                    objectclass.append(ADAuthenticationUtil.searchParams(obj, value));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return objectclass.toString();
    }

    /**
     * The absolute path of "." ends with the separator followed by ".", so cutting the last two
     * characters leaves the working directory, and the file is read from ../conf relative to it.
     * If the file is missing, checkLdapConfigFile is asked to create it and the load is tried once
     * more. Any failure is only printed and leaves an empty Properties object, so every later
     * getProperty returns null.
     */
    public static Properties getConfigFile(String filename) {
        String temp = new File(".").getAbsolutePath();
        String nmshome = temp.substring(0, temp.length() - 2);
        String confFile = nmshome + File.separator + ".." + File.separator + "conf" + File.separator + filename;
        Properties prop = new Properties();
        try {
            File file = new File(confFile);
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    prop.load(in);
                }
            } else {
                checkLdapConfigFile();
                try (FileInputStream in = new FileInputStream(new File(confFile))) {
                    prop.load(in);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return prop;
    }

    /**
     * Searches the subtree under the base built from domainName, using the filter "(&(|object
     * category and class terms)extra term)". The extra term comes from the search text, or from
     * groupSearchFilter in group-member mode. Each result becomes a Hashtable with dn,
     * authentication, displayName and, where present, the primary name plus existing-value flags
     * and member lists. On failure, errorMessage is set and the entries collected so far are
     * returned.
     */
    public static ArrayList ldapSearchContext(DirContext ctx, Map paramMap) {
        ArrayList retList = new ArrayList();
        String domainName = "";
        String searchText = "";
        String ldapsearchbase = "";
        String server = "";

        try {
            domainName = (String) paramMap.get("domainName");
            searchText = (String) paramMap.get("searchText");
            ldapsearchbase = (String) paramMap.get("searchbase");
            server = (String) paramMap.get("server");
            String addUsers = (String) paramMap.get("groupWithUsers");
            String searchFilter2 = "";
            String commonNameAttribute = (String) paramMap.get("commonName");
            String sAMAccountName = (String) paramMap.get("samName");
            String displayName = (String) paramMap.get("displayName");

            // Free-text mode: the search text is matched against the common name, primary and
            // display-name attributes.
            if (!"true".equalsIgnoreCase(addUsers)) {
                String searchArr[] = {commonNameAttribute, sAMAccountName, displayName};
                // Text without '*' is turned into a substring match, for example "jo" -> "*jo*".
                // Text that already contains '*' is used as given. Text made only of spaces is
                // neither wrapped nor dropped below.
                if ((searchText != null) && (!searchText.contains("*")) && (searchText.trim().length() > 0)) {
                    searchText = "*" + searchText + "*";
                }
                searchFilter2 = "(|" + searchString(searchArr, searchText) + ")";
                // Text containing '=' is treated as a complete filter term that replaces the OR of
                // attributes, for example "mail=a*" -> "(mail=a*)". Null or empty text removes the
                // extra term, so every entry of the configured object types matches.
                if ((searchText != null) && (searchText.contains("="))) {
                    searchFilter2 = "(" + searchText + ")";
                } else if ((searchText == null) || ((searchText != null) && "".equals(searchText))) {
                    searchFilter2 = "";
                }
            } else {
                // Group-member mode takes the OR filter from groupUsersList, for example
                // "(|(sAMAccountName=Admins)(sAMAccountName=Ops))".
                searchFilter2 = (String) paramMap.get("groupSearchFilter");
            }
            SearchControls searchCtls = new SearchControls();
            String[] returnedAtts = {commonNameAttribute, sAMAccountName, displayName}; //set to get the attribute values of the user
            // These arrays stay null in free-text mode, and the result loop uses that to skip
            // member and token extraction.
            String groupMember[] = null;
            String grouptoken[] = null;
            String groupMemberof[] = null;
            String userMemberof[] = null;
            String usergroupid[] = null;
            // In group-member mode the search also asks for every configured member, token,
            // memberOf and group-id attribute. Each configured value may name several attributes
            // separated by ';'. A key missing from the configuration adds nothing.
            if ("true".equalsIgnoreCase(addUsers)) {
                ArrayList<String> arr = new ArrayList();
                groupMember = (String) paramMap.get("groupMember") != null ? ((String) paramMap.get("groupMember")).split(";") : new String[]{};
                grouptoken = (String) paramMap.get("groupTokenId") != null ? ((String) paramMap.get("groupTokenId")).split(";") : new String[]{};
                groupMemberof = (String) paramMap.get("groupMemberOf") != null ? ((String) paramMap.get("groupMemberOf")).split(";") : new String[]{};
                userMemberof = (String) paramMap.get("userMemberOf") != null ? ((String) paramMap.get("userMemberOf")).split(";") : new String[]{};
                usergroupid = (String) paramMap.get("userGroupid") != null ? ((String) paramMap.get("userGroupid")).split(";") : new String[]{};
                for (String member : groupMember) {
                    arr.add(member);
                }
                for (String grouptok : grouptoken) {
                    arr.add(grouptok);
                }
                for (String grmemberof : groupMemberof) {
                    arr.add(grmemberof);
                }
                for (String usermember : userMemberof) {
                    arr.add(usermember);
                }
                for (String usergrid : usergroupid) {
                    arr.add(usergrid);
                }
                arr.add(displayName);
                arr.add(sAMAccountName);
                arr.add(commonNameAttribute);
                returnedAtts = arr.toArray(new String[arr.size()]);
            }
            searchCtls.setReturningAttributes(returnedAtts); //specific attributes are returned in the search results based on this array
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);  //filter scope
            StringBuilder searchFilter = new StringBuilder();
            // Example with category "person", classes "person;posixAccount" and text "jo" over cn,
            // uid and cn:
            // "(&(|(objectCategory=person)(objectClass=person)(objectClass=posixAccount))(|(cn=*jo*)(uid=*jo*)(cn=*jo*)))".
            searchFilter.append("(&(|");
            searchFilter.append(ADAuthenticationUtil.objectAttributes("objectCategory", (String) paramMap.get("objectCategory")));
            searchFilter.append(ADAuthenticationUtil.objectAttributes("objectClass", (String) paramMap.get("objectClass")));
            searchFilter.append(")").append(searchFilter2).append(")");
            // "example.com" gives "DC=example,DC=com". For the ldap server type, a search base
            // containing '=' is put in front unless it already contains the DC part (ignoring
            // case): "ou=People" gives "ou=People,DC=example,DC=com". A base that already includes
            // the DC part is not used, and the plain DC base is searched instead.
            String searchBase = toCanonicalDomainName(domainName);
            if ("ldap".equalsIgnoreCase(server) && (ldapsearchbase != null) && (ldapsearchbase.contains("="))) {
                if (!ldapsearchbase.toLowerCase().contains(searchBase.toLowerCase())) {
                    searchBase = ldapsearchbase + "," + searchBase;
                }
            }
            String importData = (String) paramMap.get("importdata");
            // Looks up groups in the database only for a group import that is not in member mode.
            // In group-member mode the names are checked against local user names.
            boolean getGroups = false;
            if ("usergroup".equalsIgnoreCase(importData)) {
                getGroups = true;
                if ("true".equalsIgnoreCase(addUsers)) {
                    getGroups = false;
                }
            }
            HashMap<String, String> addedValues = getAddedValues(getGroups);
            AMLog.debug("LDAP Users search for Host:" + server + " Domain: " + domainName + " using Search Base:" + searchBase + ", Filter:" + searchFilter.toString());
            NamingEnumeration answer = ctx.search(searchBase, searchFilter.toString(), searchCtls);
            while (answer.hasMoreElements()) {
                SearchResult sr = (SearchResult) answer.next();
                Attributes attrs = sr.getAttributes();
                if (attrs != null) {
                    try {
                        Hashtable userDetails = new Hashtable();
                        userDetails.put("dn", sr.getNameInNamespace());
                        userDetails.put("authentication", server);
                        if (groupMember != null) {
                            // groupMembersAttLength lets a consumer loop over groupMembers0..n-1,
                            // but a key exists only for the attributes this entry actually has.
                            // For example, with {"member","memberUid"} an entry that has only
                            // memberUid gets groupMembers1 and no groupMembers0. If a value is not
                            // a String, the inner catch keeps the members collected up to that
                            // point.
                            userDetails.put("groupMembersAttLength", groupMember.length);
                            for (int i = 0; i < groupMember.length; i++) {
                                String memAtt = groupMember[i];
                                if (attrs.get(memAtt) != null) {
                                    NamingEnumeration members = attrs.get(memAtt).getAll();
                                    ArrayList groupmem = new ArrayList();
                                    try {
                                        while (members.hasMoreElements()) {
                                            groupmem.add((String) members.next());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    userDetails.put("groupMembers" + i, groupmem);
                                }
                            }

                        }
                        // Only the first value of a token attribute is stored. When several
                        // configured token attributes are present, the one that comes last in the
                        // array wins.
                        if (grouptoken != null) {
                            for (String grtoken : grouptoken) {
                                if (attrs.get(grtoken) != null) {
                                    userDetails.put("grouptokenid", attrs.get(grtoken).get());
                                }
                            }
                        }
                        // displayName falls back from the display attribute to the primary
                        // attribute and then to the common name. An entry with none of these has
                        // no displayName key at all.
                        if (attrs.get(displayName) != null) {
                            userDetails.put("displayName", attrs.get(displayName).get());
                        } else if (attrs.get(sAMAccountName) != null) {
                            userDetails.put("displayName", attrs.get(sAMAccountName).get());
                        } else if (attrs.get(commonNameAttribute) != null) {
                            userDetails.put("displayName", attrs.get(commonNameAttribute).get());
                        }
                        if (attrs.get(sAMAccountName) != null) {
                            String primaryName = (String) attrs.get(sAMAccountName).get();
                            userDetails.put("sAMAccountName", primaryName);
                            // Local names are stored in lower case, so the match ignores case. A
                            // name mapped to this domainId is marked "added", one mapped to
                            // another domain "valueAdded", and one with no domain mapping (a
                            // purely local name) "nameExists". For example, a local "ops" mapped
                            // to domain 3 seen while searching domain 5 gives "valueAdded". Names
                            // not found locally get existingUserGroup=false instead.
                            if (addedValues.containsKey(primaryName.toLowerCase())) {
                                String domainid = addedValues.get(primaryName.toLowerCase());
                                // A missing domainId becomes the text "null", which does not equal
                                // any non-blank DOMAINID value, so such matches never count as
                                // "added".
                                String searchDomainid = String.valueOf(paramMap.get("domainId"));
                                if ((domainid != null) && (domainid.trim().length() > 0) && domainid.equalsIgnoreCase(searchDomainid)) {
                                    userDetails.put("existingValue", "added");
                                } else if ((domainid != null) && (domainid.trim().length() > 0)) {
                                    userDetails.put("existingValue", "valueAdded");
                                } else {
                                    userDetails.put("existingValue", "nameExists");
                                }
                            } else {
                                userDetails.put("existingUserGroup", "false");
                            }
                            // This lookup uses the raw attribute value, not the lower-cased form
                            // used above, so it depends on the case used in the directory.
                            if (DBUtil.username_userid_mapping.get(attrs.get(sAMAccountName).get()) != null) {
                                userDetails.put("isExistingUser", true);
                            } else {
                                userDetails.put("isExistingUser", false);
                            }
                        }
                        // Entries without the primary attribute are still returned, with only dn,
                        // authentication and possibly displayName.
                        retList.add(userDetails);
                    } catch (Exception eee) {
                        eee.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String message = ex.getMessage();
            if (message != null) {
                // An invalid filter, for example one built from search text with unbalanced
                // parentheses, is reported with a localized message that includes the server's own
                // message.
                if (ex instanceof InvalidSearchFilterException) {
                    message = FormatUtil.getString("am.domain.invalidsearchfilter", new String[]{message});
                }
                AMLog.debug("Ldap Search error: Host:" + server + " domain:" + domainName + " SearchFilter:" + searchText + " Message:" + message);
                paramMap.put("errorMessage", message);
            }
        }
        return retList;
    }

    public static ArrayList iterateSearchResults(NamingEnumeration answer, Map paramMap) {
        ArrayList retList = new ArrayList();
        try {
            String server = (String) paramMap.get("server");
            String displayName = (String) paramMap.get("displayName");
            String samAccountName = (String) paramMap.get("samName");
            String commonName = (String) paramMap.get("commonName");
            String addUsers = (String) paramMap.get("groupWithUsers");
            String groupMember = (String) paramMap.get("groupMember");
            String groupToken = (String) paramMap.get("groupTokenAttribute");
            groupToken = groupToken == null ? "" : groupToken;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retList;
    }

    public static DirContext ldapAuthentication(Map paramMap) {
        DirContext ctx = null;
        String domainController = "";
        String adminName = "";
        String sslenabled = "";
        String ldapURL = "";
        String domainName = "";
        try {
            domainController = (String) paramMap.get("domainController");
            adminName = (String) paramMap.get("domainUsername");
            String adminPassword = (String) paramMap.get("domainPassword");
            sslenabled = (String) paramMap.get("sslenabled");
            domainName = (String) paramMap.get("domainName");
            ldapURL = "ldap://" + domainController + ":"+portNo;
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); //simple authentication
            env.put(Context.SECURITY_PRINCIPAL, adminName);
            env.put(Context.SECURITY_CREDENTIALS, adminPassword);
            String ldapReadtimeout = DBUtil.getGlobalConfigValue("ldap.read.timeout");
            // A read timeout configured as empty falls back to 30000 ms, so a server that accepts
            // the connection but never answers cannot block the search forever.
            if ((ldapReadtimeout != null) && ("".equals(ldapReadtimeout))) {
                ldapReadtimeout = "30000";
            }
            env.put("com.sun.jndi.ldap.read.timeout", ldapReadtimeout);
            if ("true".equalsIgnoreCase(sslenabled)) {
                ldapURL = "ldaps://" + domainController + ":"+portNo;
            }
            env.put(Context.PROVIDER_URL, ldapURL); // LDAP server URL

            // The context connects and binds while it is being constructed, so an unreachable
            // host, a rejected login or an untrusted certificate all surface here as exceptions.
            ctx = new javax.naming.ldap.InitialLdapContext(env, null);
        } catch (Exception ex) {
            String error = ex.toString();
            String errorMessage = "";
            AMLog.debug("LDAP Authentication failed: " + ldapURL + " DomainName:" + domainName + " Username:" + adminName + " Is-SSL:" + sslenabled + " message:" + error);
            // The cause is classified from the exception text or type: an unknown host is reported
            // with the controller name, a rejected bind as an authentication error, and a PKIX or
            // certification-path failure as a certificate error. Any other failure is reported as
            // an incorrect port, with the URL that was tried.
            if (error.indexOf("UnknownHostException") != -1) {
                errorMessage = FormatUtil.getString("am.domain.authenticate.unknownhost.error", new String[]{domainController});
            } else if (ex instanceof AuthenticationException) {
                errorMessage = FormatUtil.getString("am.domain.authentication.error", new String[]{ldapURL});
            } else if ((error.indexOf("PKIX path building failed") != -1) || (error.indexOf("unable to find valid certification path") != -1)) {
                errorMessage = FormatUtil.getString("am.domain.invalid.certificate.error", new String[]{ldapURL});
            } else {
                errorMessage = FormatUtil.getString("am.domain.incorrectport.error", new String[]{ldapURL});
            }
            paramMap.put("configurationError", errorMessage);
            ex.printStackTrace();
        }
        return ctx;
    }

    /**
     * Builds an OR of equality terms on the primary attribute, one per group name, so that every
     * listed group is fetched in a single search. For example, with samName=sAMAccountName and
     * {"Admins","Ops"} it gives "(|(sAMAccountName=Admins)(sAMAccountName=Ops))". It must run
     * after loadPropertiesFile, which sets samName. An empty array gives "(|)".
     */
    public static void groupUsersList(Map paramMap, String groups[]) {
        String primaryAttribute = (String) paramMap.get("samName");
        StringBuilder searchQuery = new StringBuilder();
        searchQuery.append("(|");
        for (String groupName : groups) {
            searchQuery.append(ADAuthenticationUtil.searchParams(primaryAttribute, groupName));
        }
        searchQuery.append(")");
        paramMap.put("groupSearchFilter", searchQuery.toString());
        paramMap.put("groupWithUsers", "true");
    }

    /**
     * Turns a dotted name into a DC base, for example "corp.example.com" ->
     * "DC=corp,DC=example,DC=com". Empty pieces from leading, trailing or doubled dots are
     * skipped, so ".a..b" -> "DC=a,DC=b". A null name throws NullPointerException to the caller.
     */
    public static String toCanonicalDomainName(String domainName) {
        StringBuilder buf = new StringBuilder();

        for (String token : domainName.split("\\.")) {
            if (token.length() == 0) {
                continue;   // defensive check
            }
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append("DC=").append(token);
        }
        return buf.toString();
    }

    /**
     * Maps each local group name (when isGroups is true) or user name to its DOMAINID string, with
     * the name in lower case so that ldapSearchContext can look it up without regard to case. The
     * outer join keeps names that have no domain mapping, with a null DOMAINID. When a name
     * appears on several rows, the last row read wins. A query error leaves whatever was read so
     * far, possibly an empty map.
     */
    public static HashMap<String, String> getAddedValues(boolean isGroups) {
        HashMap<String, String> ldapgroups = new HashMap();
        if (isGroups) {
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("select GROUPNAME,DOMAINID from AM_USERGROUP_CONFIG left outer join AM_DOMAINUSERGROUP_MAPPING on AM_DOMAINUSERGROUP_MAPPING.GROUPID=AM_USERGROUP_CONFIG.GROUPID");
                while (rs.next()) {
                    ldapgroups.put(rs.getString("GROUPNAME").toLowerCase(), rs.getString("DOMAINID"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
        } else {
            ResultSet userSet = null;
            try {
                userSet = AMConnectionPool.executeQueryStmt("select AM_UserPasswordTable.USERNAME,AM_DOMAINUSER_MAPPER.DOMAINID from AM_UserPasswordTable left outer join AM_DOMAINUSER_MAPPER on AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID");
                while (userSet.next()) {
                    ldapgroups.put(userSet.getString("USERNAME").toLowerCase(), userSet.getString("DOMAINID"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                if (userSet != null) {
                    AMConnectionPool.closeStatement(userSet);
                }
            }
        }
        return ldapgroups;
    }

    public static ArrayList getDomainList() {
        return getDomainList(false);
    }

    /**
     * Returns one Properties per controller row, with label=DOMAINNAME and value=ID, ready for a
     * selection list. When onlyAD is set, only rows whose AUTHENTICATION column holds the
     * directory type shown in the query are returned.
     */
    public static ArrayList getDomainList(boolean onlyAD) {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        try {
            String qry = "select ID,DOMAINNAME from AM_DOMAINCONTROLLERS ";
            if (onlyAD) {
                qry = "select ID,DOMAINNAME from AM_DOMAINCONTROLLERS where AUTHENTICATION = 'ACTIVE DIRECTORY'";
                qry = "select ID,DOMAINNAME from AM_DOMAINCONTROLLERS where AUTHENTICATION = 'ACTIVE DIRECTORY'";
            }
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                Properties p = new Properties();
                p.setProperty("label", rs.getString(2));
                p.setProperty("value", rs.getString(1));
                list.add(p);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return list;

    }

    /**
     * Reads from AM_LDAPDOMAINCONTROLLERS, a different table from the other lookups, and returns
     * the keys id, domainname, dnshost, port and username. The map stays empty when no row matches
     * or when domainValue is null or not an integer, because those errors are caught here.
     */
    public static HashMap<String, String> getLdapDomainDetails(String domainValue) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        HashMap<String, String> domaindetails = new HashMap();
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select ID,DOMAINNAME,DNSHOST,PORT,USERNAME from AM_LDAPDOMAINCONTROLLERS where ID=?");
            ps.setInt(1, Integer.parseInt(domainValue.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                domaindetails.put("id", rs.getString("ID"));
                domaindetails.put("domainname", rs.getString("DOMAINNAME"));
                domaindetails.put("dnshost", rs.getString("DNSHOST"));
                domaindetails.put("port", rs.getString("PORT"));
                domaindetails.put("username", rs.getString("USERNAME"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return domaindetails;
    }

    public static ArrayList getDomainDetails(String domainValue) {
        return getDomainDetails(domainValue, false);
    }

    /**
     * Returns the row as a list indexed by position: 0 ID (int), 1 name, 2 host, 3 port (int), 4
     * naming context, 5 username, 6 authentication, 7 permission (int) or, when getPassword is
     * set, the password as a String, and 8 "true" or "false" for SSLENABLED=1 or any other value.
     * Index 7 changes meaning because the password query selects the password expression in place
     * of PERMISSION. No matching row gives an empty list.
     */
    public static ArrayList getDomainDetails(String domainValue, boolean getPassword) {
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        PreparedStatement ps = null;
        String domainQuery = "select ID,DOMAINNAME,DNSHOST,PORT,DEFAULTNAMINGCONTEXT,USERNAME,AUTHENTICATION,PERMISSION,SSLENABLED from AM_DOMAINCONTROLLERS where ID=?";
        if (getPassword) {
            domainQuery = "select ID,DOMAINNAME,DNSHOST,PORT,DEFAULTNAMINGCONTEXT,USERNAME,AUTHENTICATION," + DBQueryUtil.decodeBytes("DOMAINPASSWORD") + ",SSLENABLED from AM_DOMAINCONTROLLERS where ID=?";
        }
        ArrayList retList = new ArrayList();
        try {
            AMLog.audit(domainQuery);
            ps = AMConnectionPool.getConnection().prepareStatement(domainQuery);
            ps.setInt(1, Integer.parseInt(domainValue.trim()));
            rs = ps.executeQuery();
            if (rs.next()) {
                retList.add(rs.getInt(1));
                retList.add(rs.getString(2));
                retList.add(rs.getString(3));
                retList.add(rs.getInt(4));
                retList.add(rs.getString(5));
                retList.add(rs.getString(6));
                retList.add(rs.getString(7));
                if (getPassword) {
                    retList.add(new String(rs.getBytes(8)));
                } else {
                    retList.add(rs.getInt(8));
                }
                String sslenabled = rs.getInt(9) == 1 ? "true" : "false";
                retList.add(sslenabled);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return retList;
    }

    /**
     * Finds the ID by exact DOMAINNAME and returns the first match. It returns 0 when there is no
     * match or an error, which differs from the -1 that getDomainIDforUser uses.
     */
    public static int getDomainID(String domainName) {
        ResultSet domainSet = null;
        PreparedStatement ps1 = null;
        int domainID = 0;
        try {
            Connection con = AMConnectionPool.getConnection();
            ps1 = con.prepareStatement("select ID from AM_DOMAINCONTROLLERS where DOMAINNAME=?");
            ps1.setString(1, domainName);
            domainSet = ps1.executeQuery();
            if (domainSet.next()) {
                domainID = domainSet.getInt(1);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (ps1 != null) {
                    ps1.close();
                }
                AMConnectionPool.closeStatement(domainSet);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return domainID;
    }

    public static int insertDomainDetails(Map<String, String> paramMap) {
        return insertDomainDetails(paramMap, false);
    }

    /**
     * Inserts a controller row and returns its ID, or 0 on failure. The ID comes from aamDomainId
     * only on a managed server that received a valid ID through the API; otherwise a new ID is
     * generated. PORT is always the static portNo, and DEFAULTNAMINGCONTEXT is derived from
     * domainName. domainPermission must be an integer string, or the insert fails and 0 is
     * returned.
     */
    public static int insertDomainDetails(Map<String, String> paramMap, boolean insertUsername) {
        PreparedStatement ps = null;
        try {
            Connection con = AMConnectionPool.getConnection();
            String id = "ID";

            boolean isAPICallFromAAM = ((paramMap.get("isAPICallFromAAM") != null) && paramMap.get("isAPICallFromAAM").equals("true"));
            int aamDomainId = -1;
            if (isAPICallFromAAM) {
                try {
                    aamDomainId = Integer.parseInt(paramMap.get("aamDomainId"));
                    StartUtil.printStr("ADAuthenticationUtil.insertDomainDetails():aamDomainId::::" + aamDomainId);
                } catch (Exception ex) {
                    StartUtil.printStr("ADAuthenticationUtil.insertDomainDetails(): Invalid domain id " + paramMap.get("aamDomainId") + " from Admin server");
                }
            }
            int incrementID;
            // A non-numeric aamDomainId leaves the value at -1, so this branch falls back to a
            // freshly generated ID instead of failing.
            if (EnterpriseUtil.isManagedServer() && aamDomainId != -1) {
                incrementID = aamDomainId;
            } else {
                incrementID = DBQueryUtil.getIncrementedID(id, "AM_DOMAINCONTROLLERS");
            }

            if (insertUsername) {
                ps = con.prepareStatement("insert into AM_DOMAINCONTROLLERS (ID, DOMAINNAME, DNSHOST, PORT, DEFAULTNAMINGCONTEXT,USERNAME,AUTHENTICATION,DOMAINPASSWORD,PERMISSION,SSLENABLED) values (?,?,?,?,?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?,?)");
                ps.setInt(1, incrementID);
                ps.setString(2, paramMap.get("domainName"));
                ps.setString(3, paramMap.get("domainController"));
                ps.setInt(4, portNo);
                ps.setString(5, ADAuthenticationUtil.toCanonicalDomainName(paramMap.get("domainName")));
                ps.setString(6, paramMap.get("domainUsername"));
                ps.setString(7, paramMap.get("authentication"));
                // A missing password is stored as empty bytes. The String is turned into bytes
                // with the platform default charset, and getDomainDetails decodes it back the same
                // way.
                String domainPassword = "";
                if (paramMap.get("domainPassword") != null) {
                    domainPassword = paramMap.get("domainPassword");
                }
                ps.setBytes(8, domainPassword.getBytes());
                int domainpermission = Integer.parseInt(paramMap.get("domainPermission"));
                ps.setInt(9, domainpermission);
                int sslenabled = "true".equalsIgnoreCase(paramMap.get("sslenabled")) ? 1 : 0;
                ps.setInt(10, sslenabled);
            } else {
                ps = con.prepareStatement("insert into AM_DOMAINCONTROLLERS (ID, DOMAINNAME, DNSHOST, PORT, DEFAULTNAMINGCONTEXT,AUTHENTICATION,PERMISSION,SSLENABLED) values (?,?,?,?,?,?,?,?)");
                ps.setInt(1, incrementID);
                ps.setString(2, paramMap.get("domainName"));
                ps.setString(3, paramMap.get("domainController"));
                ps.setInt(4, portNo);
                ps.setString(5, ADAuthenticationUtil.toCanonicalDomainName(paramMap.get("domainName")));
                ps.setString(6, paramMap.get("authentication"));
                int domainpermission = Integer.parseInt(paramMap.get("domainPermission"));
                ps.setInt(7, domainpermission);
                String sslenabledS = paramMap.get("sslenabled");
                int sslenabled = "true".equalsIgnoreCase(sslenabledS) ? 1 : 0;
                ps.setInt(8, sslenabled);
            }
            ps.executeUpdate();
            // An admin server that pushes configuration forwards the new record. aamDomainId and
            // domainPort are written into the caller's map first, so that managed servers receive
            // the same ID and port.
            if (EnterpriseUtil.isAdminServer() && EnterpriseUtil.isPushUserConfigDetailsEnabled()) {
                paramMap.put("aamDomainId", String.valueOf(incrementID));
                paramMap.put("domainPort", String.valueOf(portNo));
                MASSyncUtil.pushDomainDetailsToMAS(paramMap, "add");
            }
            return incrementID;
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Updates a controller row by domainID. The updateUsername form changes the credentials, host,
     * port, authentication, permission and SSL, but not the name. The other form changes the name
     * and its derived naming context, but not the username or password. domainPort,
     * domainPermission and domainID must be Integer objects; a missing port becomes 389, and a
     * missing permission or ID makes the update fail and return false.
     */
    public static boolean updateDomainDetails(Map paramMap, boolean updateUsername) {
        boolean updated = false;
        PreparedStatement ps = null;
        try {
            Connection con = AMConnectionPool.getConnection();

            if (updateUsername) {
                ps = con.prepareStatement("update AM_DOMAINCONTROLLERS set USERNAME=?, DNSHOST=?, PORT=?, AUTHENTICATION=?, DOMAINPASSWORD=" + DBQueryUtil.encodetoBytes("?") + ", PERMISSION=? , SSLENABLED=? where  ID=?");
                ps.setString(1, (String) paramMap.get("domainUsername"));
                ps.setString(2, (String) paramMap.get("domainController"));
                int port = paramMap.get("domainPort") != null ? (Integer) paramMap.get("domainPort") : 389;
                ps.setInt(3, port);
                ps.setString(4, (String) paramMap.get("authentication"));
                String domainPassword = "";
                if ((String) paramMap.get("domainPassword") != null) {
                    domainPassword = (String) paramMap.get("domainPassword");
                }
                ps.setBytes(5, domainPassword.getBytes());
                ps.setInt(6, (Integer) paramMap.get("domainPermission"));
                ps.setInt(8, (Integer) paramMap.get("domainID"));
                int sslenabledI = ("true".equalsIgnoreCase((String) paramMap.get("sslenabled"))) ? 1 : 0;
                ps.setInt(7, sslenabledI);
            } else {
                ps = con.prepareStatement("update AM_DOMAINCONTROLLERS set DOMAINNAME=?, DNSHOST=?, PORT=?, AUTHENTICATION=?, PERMISSION= ?,DEFAULTNAMINGCONTEXT=?, SSLENABLED=?  where  ID=?");
                ps.setString(1, (String) paramMap.get("domainName"));
                ps.setString(2, (String) paramMap.get("domainController"));
                int port = paramMap.get("domainPort") != null ? (Integer) paramMap.get("domainPort") : 389;
                ps.setInt(3, port);
                ps.setString(4, (String) paramMap.get("authentication"));
                int domainpermission = (Integer) paramMap.get("domainPermission");
                ps.setInt(5, domainpermission);
                ps.setString(6, ADAuthenticationUtil.toCanonicalDomainName((String) paramMap.get("domainName")));
                ps.setInt(8, (Integer) paramMap.get("domainID"));
                int sslenabledI = ("true".equalsIgnoreCase((String) paramMap.get("sslenabled"))) ? 1 : 0;
                ps.setInt(7, sslenabledI);
            }
            ps.execute();
            // Set as soon as the statement has run, so a later failure while pushing to managed
            // servers still returns true.
            updated = true;
            if(EnterpriseUtil.isAdminServer() && EnterpriseUtil.isPushUserConfigDetailsEnabled()){
            // forceadd is written into the caller's map before the push, so the update is sent
            // along with that flag.
            paramMap.put("forceadd", "true");
            MASSyncUtil.pushDomainDetailsToMAS(paramMap, "update");
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return updated;

    }

    /**
     * Compares two entries by displayName, ignoring case. Any exception, such as a missing
     * displayName or an element that is not a Hashtable, is caught and yields 0, so such entries
     * keep no fixed order.
     */
    private static class NameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            try {
                Hashtable ohm1 = (Hashtable) o1;
                Hashtable ohm2 = (Hashtable) o2;
                String lab1 = (String) ohm1.get("displayName");
                String lab2 = (String) ohm2.get("displayName");
                return lab1.compareToIgnoreCase(lab2);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Joins the user table and the user-to-domain mapping on USERID. It returns -1 when the user
     * has no domain mapping or the query fails.
     */
    public static int getDomainIDforUser(String userName) {
        ResultSet domainSet = null;
        PreparedStatement ps1 = null;
        int domainID = -1;
        try {
            Connection con = AMConnectionPool.getConnection();
            ps1 = con.prepareStatement("select DOMAINID from AM_DOMAINUSER_MAPPER DUMAP ,AM_UserPasswordTable UPT where USERNAME=? and DUMAP.USERID=UPT.USERID");
            ps1.setString(1, userName);
            domainSet = ps1.executeQuery();
            if (domainSet.next()) {
                domainID = domainSet.getInt(1);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (ps1 != null) {
                    ps1.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            AMConnectionPool.closeStatement(domainSet);
        }
        return domainID;
    }

    /**
     * Runs a subtree search using keys written by loadOpenLdapConfigurationFile (usersamName,
     * userobjectCategory, groupTokenId and so on). For a usergroup import it matches group object
     * types and, optionally, groupFilterParam. Otherwise it matches user object types with the
     * primary attribute equal to the escaped username. Returned attributes may include null names
     * for keys that are missing from the configuration. A NamingException gives null, while other
     * runtime exceptions reach the caller.
     */
    public static NamingEnumeration searchContext(DirContext context, HashMap<String, String> details) {
        String username = details.get("searchUserName");
        String userprimaryAttribute = details.get("usersamName");
        String server = details.get("server");
        String searchBase = details.get("searchBase");
        String newUser = details.get("addNewUser");
        String groupPrimaryAttribute = details.get("groupsamName");
        String grouptokenAttribute = details.get("groupTokenId");
        ArrayList<String> atts = new ArrayList();
        String memberOf[] = details.get("userMemberOf") != null ? details.get("userMemberOf").split(";") : new String[]{};
        String groupid = details.get("userGroupid");
        atts.add(grouptokenAttribute);
        atts.add(groupPrimaryAttribute);
        atts.add(groupid);
        atts.add(userprimaryAttribute);
        for (String member : memberOf) {
            atts.add(member);
        }
        String[] returnedAtts = atts.toArray(new String[atts.size()]);
        SearchControls searchCtls = new SearchControls();
        searchCtls.setReturningAttributes(returnedAtts); //specific attributes are returned in the search results based on this array
        searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);  //filter scope
        StringBuilder searchFilt = new StringBuilder();
        if ("usergroup".equalsIgnoreCase(details.get("importdata"))) {
            searchFilt.append("(&(|");
            searchFilt.append(ADAuthenticationUtil.objectAttributes("objectCategory", details.get("groupobjectCategory")));
            searchFilt.append(ADAuthenticationUtil.objectAttributes("objectClass", details.get("groupobjectClass")));
            searchFilt.append(")");
            String groupFilter = details.get("groupFilterParam");
            // The value must be longer than two characters after trimming, so a blank value or an
            // empty pair such as "()" adds no OR term.
            if ((groupFilter != null) && (groupFilter.trim().length() > 2)) {
                searchFilt.append("(|").append(details.get("groupFilterParam")).append(")");
            }
            searchFilt.append(")");
        } else {
            searchFilt.append("(&(|");
            searchFilt.append(ADAuthenticationUtil.objectAttributes("objectCategory", details.get("userobjectCategory")));
            searchFilt.append(ADAuthenticationUtil.objectAttributes("objectClass", details.get("userobjectClass")));
            searchFilt.append(")");
            // Example: username "a*b" with primary attribute uid gives the term "(uid=a\2ab)", so
            // the '*' is matched literally instead of acting as a wildcard.
            searchFilt.append("(").append(userprimaryAttribute).append("=").append(escapeFilterValue(username)).append("))");

        }
        try {
            NamingEnumeration answer = context.search(searchBase, searchFilt.toString(), searchCtls);
            return answer;
        } catch (NamingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces backslash, '*', '(', ')' and NUL with a backslash followed by the character's two
     * hex digits, the LDAP filter escape form; for example "a(b)" -> "a\28b\29". A null value
     * stays null, and appending it to the filter gives the text "null".
     */
    private static String escapeFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static DirContext authenticateADUser(HashMap<String, String> details) {
        DirContext ctxGC = null;
        try {
            String userprimaryAttribute = details.get("usersamName");
            // Loads the configuration into details when the user primary attribute is missing, so
            // the attribute keys are in place for a later searchContext call on the same map.
            if (userprimaryAttribute == null) {
                ADAuthenticationUtil.loadOpenLdapConfigurationFile(details);
                userprimaryAttribute = details.get("usersamName");
            }
            String username = details.get("username");
            String password = details.get("credentials");
            String domain = details.get("domianName");
            String host = details.get("dnsHost");
            String newUser = details.get("addNewUser");
            int port = Integer.valueOf(details.get("port"));
            String server = details.get("server");

            Hashtable environment = new Hashtable();
            environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            environment.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
            environment.put(Context.SECURITY_AUTHENTICATION, "simple");
            environment.put(Context.SECURITY_PRINCIPAL, (username));
            environment.put(Context.SECURITY_CREDENTIALS, (password));
            environment.put("com.sun.jndi.ldap.read.timeout", "30000");
            ctxGC = new InitialLdapContext(environment, null);
        } catch (AuthenticationException auth) {
            auth.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ctxGC;
    }

    /**
     * Unlike loadPropertiesFile, the keys carry user or group prefixes (usersamName and
     * groupsamName, for example), so both sets exist together in one map, and the values are not
     * trimmed. searchBase keys that are absent from the file are stored as null.
     */
    private static HashMap<String, String> loadOpenLdapConfigurationFile(HashMap<String, String> paramMap) {
        try {
            String server = paramMap.get("server");
            Properties prop = getConfigFile("LdapConfiguration.conf");
            paramMap.put("userSearchBase", prop.getProperty(server + ".user.searchBase"));
            paramMap.put("groupSearchBase", prop.getProperty(server + ".group.searchBase"));
            paramMap.put("usersamName", prop.getProperty(server + ".user.primaryAttribute"));
            paramMap.put("groupsamName", prop.getProperty(server + ".group.primaryAttribute"));
            paramMap.put("userobjectCategory", prop.getProperty(server + ".user.objectCategory"));
            paramMap.put("userobjectClass", prop.getProperty(server + ".user.objectClass"));
            paramMap.put("groupobjectCategory", prop.getProperty(server + ".group.objectCategory"));
            paramMap.put("groupobjectClass", prop.getProperty(server + ".group.objectClass"));
            paramMap.put("groupMember", prop.getProperty(server + ".group.memberAttribute"));
            paramMap.put("groupTokenId", prop.getProperty(server + ".group.groupTokenAttribute"));
            paramMap.put("groupMemberOf", prop.getProperty(server + ".group.memberofAttribute"));
            paramMap.put("userMemberOf", prop.getProperty(server + ".user.memberofAttribute"));
            paramMap.put("userGroupid", prop.getProperty(server + ".user.groupidAttribute"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return paramMap;
    }

    /**
     * Deletes the user mappings, then the group mappings, then the controller row, so that no
     * mapping is left pointing at a removed controller. Each statement runs separately and this
     * method issues no rollback, so a failure partway through leaves the earlier deletes in place
     * and returns false.
     */
    public static boolean deleteDomainDetails(int domainid) {
        boolean isDeleted = false;
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINUSER_MAPPER where DOMAINID=" + domainid);
            AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINUSERGROUP_MAPPING where DOMAINID=" + domainid);
            AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINCONTROLLERS where ID=" + domainid);
            isDeleted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isDeleted;
    }

    /**
     * Removes all mappings and controllers in the same child-first order as deleteDomainDetails. A
     * failure partway through also leaves the earlier deletes in place and returns false.
     */
    public static boolean deleteAllDomainDetails() {
        boolean isDeleted = false;
        try {
            AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINUSER_MAPPER");
            AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINUSERGROUP_MAPPING");
            AMConnectionPool.executeUpdateStmt("delete from AM_DOMAINCONTROLLERS");
            isDeleted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isDeleted;
    }
}
