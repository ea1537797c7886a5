/*
 * Builds predefined-threshold templates for a monitor type by querying attribute, threshold and
 * action rows and folding them into PDTTemplate, PDTAttribute and PDTThreshold objects.
 * getPDTTemplate picks one of two detail queries: with a parent type it collects the parent's
 * attribute ids, then child attributes depending on them two levels deep; without one it takes
 * every attribute of the child type. After the attributes are filled in, a second query adds the
 * dependent resource types reached through the attribute dependency table. All queries are built
 * by string concatenation and share the attrTypes IN list. getResourceTypes separately groups
 * managed resource types under category titles. Database errors are printed and leave results
 * partly filled.
 */
package com.adventnet.appmanager.fault.predefinedthreshold;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PDTUtil {

	// attribute types covered by the predefined threshold queries
	private static String attrTypes = new StringBuilder("(")
			.append(2).append(",")
			.append(1).append(",")
			.append(3).append(",")
			.append(7).append(",")
			.append(0).append(")").toString();

	/**
	 * Consumes one of the attribute detail queries row by row. Because of the left joins, one
	 * attribute can span several rows, one per predefined action. The first row of an attribute
	 * creates its PDTAttribute and threshold, and every row may add an action.
	 */
	private static void addAttributeDetailsInTheTemplate(
			PDTTemplate pdtTemplate, String attrsQuery) {

		// A blank query, as returned when no dependent attributes exist, skips the database and
		// leaves the template unchanged.
		if (stringValidate(attrsQuery) && pdtTemplate != null) {

			ResultSet rs = null;
			try {

				rs = AMConnectionPool.executeQueryStmt(attrsQuery);
				int i = 0;
				String monType = "";
				while (rs.next()) {
					// The resource type and its display name come from the first row only. The
					// same monType is then reused in every attribute's configure URL, so all rows
					// are taken to share one resource type.
					if (i == 0) {
						monType = rs.getString("RESOURCETYPE");
						String monTypeDisplayName = rs
								.getString("RESOURCETYPEDISPLAYNAME");

						if (stringValidate(monTypeDisplayName)) {
							pdtTemplate.setMonTypeDisplayName(monTypeDisplayName);
						}

					}
					int attrId = rs.getInt("ATTRIBUTEID");
					// Seeing an attribute id again means an extra action row, so its details and
					// threshold are not rebuilt.
					PDTAttribute attribute = pdtTemplate.getAttribute(attrId);
					if (attribute == null) {

						attribute = new PDTAttribute(attrId);
						pdtTemplate.addAttribute(attribute);
						String attrDisplayName = FormatUtil.getString(rs
								.getString("ATTRIBUTEDISPLAYNAME"));
						String units = rs.getString("UNITS");
						// A non-blank unit is appended in brackets, e.g. "Response Time" with
						// units "ms" becomes "Response Time (ms)". The queries coalesce UNITS to
						// '', so a missing unit keeps the bare name.
						attrDisplayName = units != null
								&& !units.trim().equals("") ? new StringBuilder(
								attrDisplayName).append(" (").append(units)
								.append(")").toString() : attrDisplayName;

						int attrType = rs.getInt("ATTRIBUTETYPE");
						attribute.setAttrType(attrType);
						attribute.setAttrdisplayName(attrDisplayName);
						attribute.setUnits(units);
						
						String redirectUrl = "/showActionProfiles.do?method=getResourceProfiles&admin=true&monitor=true";
						// The redirect target is URL-encoded so its own "?" and "&" stay inside
						// the redirectto parameter instead of splitting the outer query string.
						String configureThresholdUrl = new StringBuilder("/jsp/ThresholdActionConfiguration.jsp?all=true&resourceid=0&resourceType=")
								.append(monType).append("&attributeIDs=")
								.append(attrId).append("&attributeToSelect=")
								.append(attrId).append("&global=true")
								.append("&redirectto=")
								.append(URLEncoder.encode(redirectUrl))
								.append("&isThreshold=true").toString();
						
						attribute.setConfigureThresholdUrl(configureThresholdUrl);
						// Type 2 rows mark the template's health attribute and type 1 rows its
						// availability attribute; other types set neither.
						if (attrType == 2) {
							pdtTemplate.setHealthAttribute(attrId);
						} else if (attrType == 1) {
							pdtTemplate.setAvailabilityAttribute(attrId);
						}

						// ID is null when the attribute has no predefined threshold (left join),
						// and then the attribute gets no threshold.
						String thrId = rs.getString("ID");

						if (stringValidate(thrId)) {

							String thrName = rs.getString("THRESHOLDNAME");
							String criticalCondn = rs
									.getString("CRITICALTHRESHOLDCONDITION");
							String criticalThrVal = rs
									.getString("CRITICALTHRESHOLDVALUE");
							String warnCondn = rs
									.getString("WARNINGTHRESHOLDCONDITION");
							String warnThrVal = rs
									.getString("WARNINGTHRESHOLDVALUE");
							String infoCondn = rs
									.getString("INFOTHRESHOLDCONDITION");
							String infoThrVal = rs
									.getString("INFOTHRESHOLDVALUE");
							PDTThreshold threshold = new PDTThreshold(thrName);
							// Each severity line is set only when both condition and value are
							// present, e.g. condition ">" with value "90" gives "Critical - > 90".
							// An unmapped condition code comes back as null from the CASE
							// expression and suppresses that line.
							if (stringValidate(criticalCondn)
									&& stringValidate(criticalThrVal)) {
								threshold
										.setCriticalThreshold(new StringBuilder(
												"Critical - ")
												.append(criticalCondn)
												.append(" ")
												.append(criticalThrVal)
												.toString());
							}
							if (stringValidate(warnCondn)
									&& stringValidate(warnThrVal)) {
								threshold
										.setWarningThreshold(new StringBuilder(
												"Warning - ").append(warnCondn)
												.append(" ").append(warnThrVal)
												.toString());
							}
							if (stringValidate(infoCondn)
									&& stringValidate(infoThrVal)) {
								threshold
										.setClearthreshold(new StringBuilder(
												"Clear - ").append(infoCondn)
												.append(" ").append(infoThrVal)
												.toString());
							}
							attribute.setThreshold(threshold);
						}
					}
					// Runs for first and repeat rows alike, so each action row of an attribute
					// lands on the same PDTAttribute.
					String actionId = rs.getString("ACTIONID");
					if (stringValidate(actionId)) {
						String actionName = rs.getString("ACTIONNAME");
						String severity = rs.getString("SEVERITY");
						if (stringValidate(actionName)
								&& stringValidate(severity)) {

							// The severity must be numeric. A non-numeric value throws, the catch
							// below ends the loop, and later rows are not read.
							attribute.addAction(Integer.parseInt(severity),
									actionName);
						}
					}
					i++;

				}

			} catch (Exception e) {
				// On any error the template keeps whatever attributes were added before the
				// failing row.
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}

	}
	
	/**
	 * Returns null unchanged and cuts longer strings to the first length characters, e.g.
	 * ("abcdef", 3) gives "abc". A negative length throws StringIndexOutOfBoundsException.
	 */
	public static String truncate(String value, int length) {
		if (value != null && value.length() > length) {
			value = value.substring(0, length);
		}
		return value;
	}

	/**
	 * Returns null when the child type is blank. Attributes must be loaded before dependents,
	 * because the dependents query is built from the template's attribute ids.
	 */
	public static PDTTemplate getPDTTemplate(String parResType,
			String childResType) {
		PDTTemplate toReturn = null;
		if (stringValidate(childResType)) {
			toReturn = new PDTTemplate(childResType);
			addAttributeDetailsInTheTemplate(toReturn, parResType, childResType);
			addDepResTypesInTemplate(toReturn);
		}
		return toReturn;
	}

	/**
	 * Each row names a resource type whose attributes depend on one of this template's attributes,
	 * excluding the parent's own type. The group by yields each type once, and each becomes an
	 * empty template keyed by its type.
	 */
	private static void addDepResTypesInTemplate(PDTTemplate template) {
		 if (template != null) {
			Set<Integer> attrs = template.getAttributes().keySet();
			if (attrs != null && attrs.size() > 0) {
				String depResTypesQuery = PDTUtil.getDependentRestypesQuery(attrs);
				if (stringValidate(depResTypesQuery)) {
					ResultSet rs = null;
					try {
						rs = AMConnectionPool.executeQueryStmt(depResTypesQuery);
						while (rs.next()) {
							String monType = rs.getString("RESOURCETYPE");
							String display = FormatUtil.getString(rs.getString("DISPLAY"));
							PDTTemplate dependent = new PDTTemplate(monType);
							dependent.setMonTypeDisplayName(display);
							template.addDependent(monType, dependent);
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeStatement(rs);
					}
				}
			}
		}
	}

	/**
	 * A non-blank parent type selects the dependency-based query; otherwise every attribute of the
	 * child type is used.
	 */
	private static void addAttributeDetailsInTheTemplate(PDTTemplate template,
			String parResType, String childResType) {
		String attributedetailsQuery = "";
		if (stringValidate(parResType)) {
			attributedetailsQuery = PDTUtil.getAttributeDetailsQuery(parResType, childResType);
		} else {
			attributedetailsQuery = getMontypeAttributeDetailsQuery(childResType);
		}

		PDTUtil.addAttributeDetailsInTheTemplate(template,attributedetailsQuery);
	}


	/**
	 * Returns an empty list for a blank query or an immediate failure, and the ids read so far if
	 * reading fails midway.
	 */
	private static List<Integer> getAttributeIdsListforQuery(String query) {
		List<Integer> toReturn = new ArrayList<Integer>();
		if (stringValidate(query)) {
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					toReturn.add(rs.getInt("ATTRIBUTEID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		return toReturn;
	}

	private static List<Integer> getAttributeIdsListforResType(
			String resourcetype) {
		List<Integer> toReturn = new ArrayList<Integer>();
		if (stringValidate(resourcetype)) {
			String query = getAttributeIdsQeury(resourcetype);
			if (stringValidate(query)) {
				toReturn = getAttributeIdsListforQuery(query);
			}

		}
		return toReturn;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Returns "" for a blank type, which makes the caller skip the database.
	 */
	private static String getAttributeIdsQeury(String resourceType) {
		StringBuilder toReturn = new StringBuilder();
		if (stringValidate(resourceType)) {
			toReturn
					.append(
							"select  AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.TYPE in ")
					.append(attrTypes).append(
							" and AM_ATTRIBUTES.RESOURCETYPE = '").append(
							escapeSql(resourceType)).append("'");
		}
		return toReturn.toString();
	}

	/**
	 * Finds child-type attributes linked to any of the given parents through
	 * AM_ATTRIBUTESDEPENDENCY. List.toString gives "[10, 11]", and trimming the brackets leaves
	 * "10, 11" for the IN clause. An empty list or blank type yields "".
	 */
	private static String getchildDependentAttrIdssQuery(String childResType,
			List<Integer> parentAttributesList) {
		StringBuilder toReturn = new StringBuilder();
		if (parentAttributesList != null && !parentAttributesList.isEmpty()
				&& stringValidate(childResType)) {
			String temp = parentAttributesList.toString();
			String parentAttributes = temp.substring(1, temp.length() - 1);
			toReturn
					.append(
							"select child.ATTRIBUTEID from AM_ATTRIBUTES parent join  AM_ATTRIBUTESDEPENDENCY pcmap on pcmap.PARENTID=parent.ATTRIBUTEID join AM_ATTRIBUTES child on child.ATTRIBUTEID=pcmap.CHILDID where child.TYPE in ")
					.append(attrTypes).append(" and child. RESOURCETYPE='")
					.append(escapeSql(childResType))
					.append("' and parent.ATTRIBUTEID in (").append(
							parentAttributes).append(")");
		}

		return toReturn.toString();
	}

	/**
	 * Same columns and joins as the per-monitor-type query, but limited to the given attribute
	 * ids. Rows are ordered by attribute type, then display name, which fixes the order attributes
	 * are added to the template.
	 */
	private static String getAttributeDetailsOfAttrsQuery(
			List<Integer> attrIds) {
		StringBuilder toReturn = new StringBuilder("");
		if (attrIds != null && attrIds.size() > 0) {
			String temp = attrIds.toString();
			// Strips the surrounding brackets from List.toString, e.g. "[20, 21]" becomes "20,
			// 21".
			String attrs = temp.substring(1, temp.length() - 1);
			toReturn
					.append(
							"select  AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTEDISPLAYNAME, COALESCE(AM_ATTRIBUTES.UNITS,'')as UNITS,AM_ATTRIBUTES.RESOURCETYPE,AM_ManagedResourceType.DISPLAYNAMe as RESOURCETYPEDISPLAYNAME, AM_ATTRIBUTES.TYPE as ATTRIBUTETYPE, AM_THRESHOLDCONFIG.ID, AM_THRESHOLDCONFIG.NAME as THRESHOLDNAME,")
					.append(
							getThresholdCondition("CRITICALTHRESHOLDCONDITION"))
					.append(",").append(
							getThresholdValueCondn("CRITICALTHRESHOLDVALUE"))
					.append(", ").append(
							getThresholdCondition("WARNINGTHRESHOLDCONDITION"))
					.append(",").append(
							getThresholdValueCondn("WARNINGTHRESHOLDVALUE"))
					.append(",").append(
							getThresholdCondition("INFOTHRESHOLDCONDITION"))
					.append(", ").append(
							getThresholdValueCondn("INFOTHRESHOLDVALUE"))
					.append(", AM_ACTIONPROFILE.ID as ACTIONID, AM_ACTIONPROFILE.NAME as ACTIONNAME, AM_ACTIONPROFILE.TYPE, AM_PredefinedAction.SEVERITY  from AM_ATTRIBUTES  left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE= AM_ATTRIBUTES.RESOURCETYPE left join AM_PredefinedThreshold  on AM_ATTRIBUTES.ATTRIBUTEID=AM_PredefinedThreshold.ATTRIBUTEID left join AM_THRESHOLDCONFIG  on AM_THRESHOLDCONFIG.ID=AM_PredefinedThreshold.THRESHOLDCONFIGURATIONID left join AM_PATTERNMATCHERCONFIG on AM_THRESHOLDCONFIG.ID=AM_PATTERNMATCHERCONFIG.ID left join AM_FLOAT_THRESHOLDCONFIG on AM_FLOAT_THRESHOLDCONFIG.ID=AM_THRESHOLDCONFIG.ID left join  AM_PredefinedAction on AM_ATTRIBUTES.ATTRIBUTEID=AM_PredefinedAction.ATTRIBUTEID left join AM_ACTIONPROFILE on AM_ACTIONPROFILE.ID=AM_PredefinedAction.ACTIONID where AM_ATTRIBUTES.TYPE in ")
					.append(attrTypes)
					.append(" and AM_ATTRIBUTES.ATTRIBUTEID in (")
					.append(attrs)
					.append(
							") order by AM_ATTRIBUTES.TYPE  ,AM_ATTRIBUTES.DISPLAYNAME");
		}
		return toReturn.toString();
	}

	/**
	 * Selects every covered attribute of one monitor type with its threshold condition and value
	 * columns already converted to display text.
	 */
	private static String getMontypeAttributeDetailsQuery(String monitorType) {
		String toReturn = "";
		if (stringValidate(monitorType)) {
			toReturn = new StringBuilder(
					"select  AM_ATTRIBUTES.ATTRIBUTEID, AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTEDISPLAYNAME, COALESCE(AM_ATTRIBUTES.UNITS,'')as UNITS,AM_ATTRIBUTES.RESOURCETYPE,AM_ManagedResourceType.DISPLAYNAMe as RESOURCETYPEDISPLAYNAME, AM_ATTRIBUTES.TYPE as ATTRIBUTETYPE, AM_THRESHOLDCONFIG.ID, AM_THRESHOLDCONFIG.NAME as THRESHOLDNAME,")
					.append(
							getThresholdCondition("CRITICALTHRESHOLDCONDITION"))
					.append(",").append(
							getThresholdValueCondn("CRITICALTHRESHOLDVALUE"))
					.append(", ").append(
							getThresholdCondition("WARNINGTHRESHOLDCONDITION"))
					.append(",").append(
							getThresholdValueCondn("WARNINGTHRESHOLDVALUE"))
					.append(",").append(
							getThresholdCondition("INFOTHRESHOLDCONDITION"))
					.append(", ").append(
							getThresholdValueCondn("INFOTHRESHOLDVALUE"))
					.append(", AM_ACTIONPROFILE.ID as ACTIONID, AM_ACTIONPROFILE.NAME as ACTIONNAME, AM_ACTIONPROFILE.TYPE, AM_PredefinedAction.SEVERITY  from AM_ATTRIBUTES  left join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE= AM_ATTRIBUTES.RESOURCETYPE left join AM_PredefinedThreshold  on AM_ATTRIBUTES.ATTRIBUTEID=AM_PredefinedThreshold.ATTRIBUTEID left join AM_THRESHOLDCONFIG  on AM_THRESHOLDCONFIG.ID=AM_PredefinedThreshold.THRESHOLDCONFIGURATIONID left join AM_PATTERNMATCHERCONFIG on AM_THRESHOLDCONFIG.ID=AM_PATTERNMATCHERCONFIG.ID left join AM_FLOAT_THRESHOLDCONFIG on AM_FLOAT_THRESHOLDCONFIG.ID=AM_THRESHOLDCONFIG.ID left join  AM_PredefinedAction on AM_ATTRIBUTES.ATTRIBUTEID=AM_PredefinedAction.ATTRIBUTEID left join AM_ACTIONPROFILE on AM_ACTIONPROFILE.ID=AM_PredefinedAction.ACTIONID where AM_ATTRIBUTES.TYPE in ")
					.append(attrTypes)
					.append(" and AM_ATTRIBUTES.RESOURCETYPE = '").append(
							escapeSql(monitorType)).append(
							"' order by AM_ATTRIBUTES.TYPE  ,AM_ATTRIBUTES.DISPLAYNAME")
					.toString();
		}
		return toReturn;
	}

	/**
	 * Walks the dependency chain two levels. For example, parent attributes [10, 11] may give
	 * direct child attributes [20], and those may give [21], so details are fetched for 20 and 21.
	 * Returns "" when the parent has no attributes or no direct dependent child attributes.
	 */
	private static String getAttributeDetailsQuery(String parRestype,
			String childRestype) {

		StringBuilder toReturn = new StringBuilder();
		if (stringValidate(parRestype) && stringValidate(childRestype)) {
			List<Integer> parentAttrs = getAttributeIdsListforResType(parRestype);
			if (parentAttrs != null && parentAttrs.size() > 0) {
				String childDepAttsQuery = getchildDependentAttrIdssQuery(
						childRestype, parentAttrs);
				List<Integer> childDepAttrs = new ArrayList<Integer>();
				if (stringValidate(childDepAttsQuery)) {
					List<Integer> childAttrs = new ArrayList<Integer>();
					childDepAttrs = getAttributeIdsListforQuery(childDepAttsQuery);
					if (childDepAttrs != null && childDepAttrs.size() > 0) {
						childAttrs.addAll(childDepAttrs);
						// The second-level lookup may repeat ids from the first level; the IN
						// clause tolerates duplicates.
						childAttrs
								.addAll(
										getAttributeIdsListforQuery(getchildDependentAttrIdssQuery(
												childRestype, childDepAttrs)));
						toReturn
								.append(getAttributeDetailsOfAttrsQuery(childAttrs));
					}
				}
			}
		}

		return toReturn.toString();
	}

	/**
	 * Set.toString uses the same bracket format as lists, so the same trimming yields the IN list.
	 * An empty set gives "".
	 */
	private static String getDependentRestypesQuery(
			Set<Integer> parentAttributesList) {
		StringBuilder toReturn = new StringBuilder();
		if (parentAttributesList != null && parentAttributesList.size() > 0) {
			String temp = parentAttributesList.toString();
			String parentAttributes = temp.substring(1, temp.length() - 1);
			toReturn
					.append(
							"select child.RESOURCETYPE,COALESCE(mrt.DISPLAYNAME,child.RESOURCETYPE) as DISPLAY from AM_ATTRIBUTES parent join  AM_ATTRIBUTESDEPENDENCY pcmap on pcmap.PARENTID=parent.ATTRIBUTEID join AM_ATTRIBUTES child on child.ATTRIBUTEID=pcmap.CHILDID   left join AM_ManagedResourceType mrt on mrt.RESOURCETYPE=child.RESOURCETYPE where  child.RESOURCETYPE!=parent.RESOURCETYPE ");
			toReturn
					.append(" and parent.ATTRIBUTEID IN (").append(
							parentAttributes).append(") ");
			toReturn
					.append(" group by child.RESOURCETYPE,COALESCE(mrt.DISPLAYNAME,child.RESOURCETYPE)");
		}
		return toReturn.toString();
	}

	/**
	 * Whitespace-only strings count as invalid, just like null and "".
	 */
	public static boolean stringValidate(String string) {
		return string != null && !string.trim().equals("");
	}

	private static String getThresholdValueCondn(String valueColumn) {
		// Picks the value column by threshold type: 4 reads the float table, 3 the pattern-matcher
		// table, anything else the base table. Each branch is turned into a string so all CASE
		// branches share one type. On SQL Server the base table's value goes through str(), which
		// with no length argument rounds to a whole number.
		StringBuilder toReturn = new StringBuilder("CASE ")
				.append(" WHEN  (AM_THRESHOLDCONFIG.TYPE =4) THEN ");
		// Only the float branch is cast here on SQL Server and PostgreSQL; other databases get the
		// raw column.
		if (DBQueryUtil.getDBType().equals("mssql")) {
			toReturn
					.append(" cast(AM_FLOAT_THRESHOLDCONFIG.").append(
							valueColumn).append(" as varchar) ");

		} else if (DBQueryUtil.isPgsql()) {
			toReturn
					.append(" cast(AM_FLOAT_THRESHOLDCONFIG.").append(
							valueColumn).append(" as varchar) ");

		} else {
			toReturn.append(" AM_FLOAT_THRESHOLDCONFIG.").append(valueColumn);
		}
		// The pattern-matcher value is used as stored, with no cast.
		toReturn.append(" WHEN (AM_THRESHOLDCONFIG.TYPE =3) THEN AM_PATTERNMATCHERCONFIG.").append(valueColumn)
				.append(" ELSE ");
		if (DBQueryUtil.getDBType().equals("mssql")) {
			toReturn.append(" str(AM_THRESHOLDCONFIG.").append(
					valueColumn).append(") ").toString();

		} else if (DBQueryUtil.isPgsql()) {
			toReturn
					.append(" cast(AM_THRESHOLDCONFIG.").append(valueColumn)
							.append(" as varchar) ");

		} else {
			toReturn.append(" AM_THRESHOLDCONFIG.").append(valueColumn).append(
					" ").toString();
		}
		// The alias equals the input column name, which is how addAttributeDetailsInTheTemplate
		// finds the value by that name.
		toReturn.append("END as ").append(valueColumn);
		return toReturn.toString();
	}

	/**
	 * Turns a stored two-letter condition code into display text, e.g. 'GE' becomes '>=' and 'SW'
	 * becomes 'starts with'. Any other code gives null, which the row reader treats as having no
	 * condition. The alias equals the column name passed in.
	 */
	private static String getThresholdCondition(String conditionColumn) {

		return new StringBuilder(" CASE ").append(conditionColumn).append(
				" when 'LT' then '<' ").append(
				"WHEN 'GT' THEN '>' when 'EQ' then '='").append(
				" WHEN 'NE' THEN '!=' when 'LE' then '<=' ").append(
				"WHEN 'GE' THEN '>=' WHEN 'CT' THEN 'contains'").append(
				" WHEN 'DC' THEN 'does not contain' WHEN 'QL' THEN 'equals' ")
				.append("WHEN 'NQ' THEN 'not equal to'").append(
						" WHEN 'DC' THEN 'does not contain'").append(
						" WHEN 'SW' THEN 'starts with'").append(
						" WHEN 'EW' THEN 'ends with'").append(
						" END  as ").append(conditionColumn).toString();
	}
	
	/**
	 * Returns category title mapped to resource type mapped to display name. Both levels are
	 * TreeMaps, so titles and types come back sorted.
	 */
	public static Map<String, Map<String, String>> getResourceTypes() {
		SortedMap<String, Map<String, String>> toReturn = new TreeMap<String, Map<String, String>>();
		StringBuilder query = new StringBuilder(
				"select RESOURCETYPE,DISPLAYNAME,RESOURCEGROUP,RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE in ");
		// The configured type list is appended as is, so it must already be a parenthesised SQL
		// list.
		if(Constants.sqlManager){
		query.append(Constants.sqlManagerresourceTypes);
		}else{
		query.append(Constants.resourceTypes);
		}
		// Keeps only resource types that have at least one attribute.
		query = new StringBuilder(query)
				.append(" and RESOURCETYPE in (select distinct(RESOURCETYPE) from AM_ATTRIBUTES)");
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			// Maps category links to their localized titles. Groups without a known link are added
			// below with their own name as title, so no row is dropped.
			Map<String, String> resGroupMap = new HashMap<String, String>();
			for (int i = 0; i < Constants.categoryLink.length; i++) {
				resGroupMap.put(Constants.categoryLink[i], FormatUtil
						.getString(Constants.categoryTitle[i]));
			}
			while (rs.next()) {
				String resGrp = rs.getString("RESOURCEGROUP");
				if (!resGroupMap.containsKey(resGrp)) {
					resGroupMap.put(resGrp, resGrp);
				}
				Map<String, String> resTypes = toReturn.get(resGroupMap
						.get(resGrp));
				if (resTypes == null) {
					resTypes = new TreeMap<String, String>();
					toReturn.put(resGroupMap.get(resGrp), resTypes);
				}
				String resourceType = rs.getString("RESOURCETYPE");
				String displayName = FormatUtil.getString(rs
						.getString("DISPLAYNAME"));
				// On the admin server, NWD and SAN types get the part of the type from its last
				// "-" onward appended to the display name, e.g. type "X-2" adds "-2". A type with
				// no "-" makes substring(-1) throw, which ends the list early.
				if (EnterpriseUtil.isAdminServer() && (resGrp.indexOf("NWD") != -1 || resGrp.indexOf("SAN") != -1)) {
					int index = resourceType.lastIndexOf("-");
					String suffix = resourceType.substring(index);
					displayName = displayName + suffix;
				}
				// Directory and file types append the raw type in brackets, e.g. "Name (file)", so
				// similar display names can be told apart.
				if (resourceType.indexOf("directory") != -1 || resourceType.indexOf("file") != -1) {
					displayName = displayName + " (" + resourceType + ")";
				}
				resTypes.put(resourceType, displayName);
			}
		} catch (Exception e) {
			// A failure returns the groups built so far rather than throwing.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		
		return toReturn;
	}
}
