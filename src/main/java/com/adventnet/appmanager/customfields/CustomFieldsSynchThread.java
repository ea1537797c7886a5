/*
 * Pushes locally defined custom fields and locations to remote servers whose pending changes are
 * queued in AM_CUSTOMFIELDS_MASSYNCH_DETAILS, and records each outcome back in that table. run
 * either queues every field and location for one newly added server, or reads the TOSYNCH rows,
 * groups them by server id, and sends each server its payload, directly when its STATE is "1000"
 * and otherwise through its paired server. A payload is a HashMap built from the AM_MYFIELDS_*
 * tables. It is serialized to a file under webnms.rootdir/classes, and only that file's name is
 * posted to the remote servlet. decodeResponse then marks, deletes or retimes queue rows from the
 * XML reply.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.comm.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.helper.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class CustomFieldsSynchThread extends Thread
{
	/**
	 * The queue-only branch of run is taken only when newlyAdded and firstTime are both true and
	 * serverId is not empty; any other combination takes the push branch.
	 */
	boolean newlyAdded = false;
	boolean firstTime = false;
	/**
	 * Spliced directly into the insert statements of insertFieldSyncDetails as the MASID value, so
	 * it must hold a numeric id when the queue-only branch is used.
	 */
	String serverId = "";
	boolean runNow = false;

	/**
	 * Leaves both flags false and serverId empty, so run always takes the push branch.
	 */
	public CustomFieldsSynchThread() {}

	public CustomFieldsSynchThread(String serverId, boolean newlyAdded, boolean firstTime, boolean runNow)
	{
		this.newlyAdded = newlyAdded;
		this.firstTime = firstTime;
		this.serverId = serverId;
		this.runNow = runNow;
	}

	/**
	 * Also leaves newlyAdded and firstTime false, so run takes the push branch.
	 */
	public CustomFieldsSynchThread(boolean runNow)
	{
		this.runNow = runNow;
	}

	//thread run process starts here
	public void run()
	{
		AMLog.debug("Custom Fields Synching Started:" + new Date(System.currentTimeMillis()));
		HashMap dataToSynch = new HashMap();
		HashMap synchStatus = new HashMap();
		// The queue-only branch only inserts TOSYNCH rows for the new server and sends nothing;
		// those rows are handled by the push branch of a run that is not in this mode.
		if(newlyAdded && firstTime && !serverId.equals("")) {
			AMLog.debug("Custom fields Synching info added for server: "+serverId);
			insertFieldSyncDetails();
		}
		else {

			getdataToSynch(dataToSynch);
			if(dataToSynch != null && !dataToSynch.isEmpty()) {
				// Every key of dataToSynch is a MASID read from the queue, so one getMASInfo call
				// covers all servers with pending rows, e.g. keys 3 and 7 give "3,7".
				String masids = StringUtil.join(dataToSynch.keySet().iterator(),",");
				ArrayList<Map<String,String>> masInfoList = DowntimeScheduleUtil.getMASInfo(masids);
				for(Map<String,String> masInfo: masInfoList){
					String masactive = masInfo.get("STATE");
					if("1000".equals(masactive))
					{
						synchDataToMAS(masInfo, dataToSynch);
					}
					else
					{
						// The original id is kept because the queued rows are keyed by it, not by
						// the paired server's id.
						masInfo.put("SERVERIDINDB", masInfo.get("ID"));
						synchUsingSecondary(masInfo, dataToSynch);
					}
				}

			}
		}
	}

	private boolean synchUsingSecondary(Map<String, String> masInfo) {
		return synchUsingSecondary(masInfo, null);
	}
	/**
	 * Finds the server paired with masInfo by adding 10000 to its id, or subtracting 10000 when
	 * SERVERTYPE is "SY" (for example, 5 gives 10005 and an SY id 10005 gives 5), and sends the
	 * data there only if that server's STATE is "1000". Returns false when no paired server is
	 * found or it is not in that state. With a null dataToSynch, the full first-time payload is
	 * sent instead of the queued changes.
	 */
	private boolean synchUsingSecondary(Map<String,String> masInfo, HashMap dataToSynch)
	{
		String masid = masInfo.get("ID");
		String stype = masInfo.get("SERVERTYPE");
		int syId = Integer.parseInt(masid) + 10000;
		if("SY".equals(stype))
		{
			syId = Integer.parseInt(masid) - 10000;
		}
		List<Map<String,String>> symasInfoList = DowntimeScheduleUtil.getMASInfo(String.valueOf(syId)); //Secondary Server Server Info
		if(symasInfoList != null && !symasInfoList.isEmpty())
		{
			Map<String,String> symasInfo = symasInfoList.get(0);
			// The paired server's HOST and SSLPORT are used for the request, but ID is replaced
			// with the original id so the payload lookup and the status updates in decodeResponse
			// use the original server's queue rows.
			symasInfo.put("ID", masid);//set the Primary Server Id
			String secondaryActive = symasInfo.get("STATE");
			if("1000".equals(secondaryActive))
			{
				if(dataToSynch != null)
				{
					return synchDataToMAS(symasInfo, dataToSynch);
				}
				else
				{
					return synchDataToMAS(symasInfo);
				}

			}
		}
		return false;
	}

	/**
	 * Fills dataToSynch with one Properties per MASID, mapping each queued field key to its
	 * TASKACTION. A later row with the same MASID and key overwrites the earlier action. On a
	 * query failure the map keeps whatever rows were read before the failure.
	 */
	public void getdataToSynch(HashMap dataToSynch)
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;

		try
		{
			String query = "select MASID,FIELDID,TASKACTION from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where STATUS='TOSYNCH'";
			rs = AMConnectionPool.executeQueryStmt(query);

			while(rs.next())
			{
				//Details of Field
				String fieldId = rs.getString("FIELDID");
				String tackAction = rs.getString("TASKACTION");
				// Location rows store a LOCATIONID in FIELDID, so the suffix keeps a location and
				// a field that share a number from overwriting each other: FIELDID 7 with
				// CREATE_LOCATION becomes key "7_LOCATION". getCorrectFieldId strips it again.
				if(tackAction.indexOf("LOCATION") != -1){
					fieldId = fieldId+"_LOCATION";
				}
				if(dataToSynch.containsKey(rs.getString("MASID"))){
					Properties prop = (Properties) dataToSynch.get(rs.getString("MASID"));
					prop.setProperty(fieldId, tackAction);
					dataToSynch.put(rs.getString("MASID"), prop);
				}else{
					Properties prop = new Properties();
					prop.setProperty(fieldId, tackAction);
					dataToSynch.put(rs.getString("MASID"), prop);
				}

			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}

	/**
	 * Builds the full payload for a server receiving everything: a "Newlyadded" marker plus FIELD,
	 * LOCATION and ENUM maps. Any of the three maps is left out when its query fails, because
	 * those methods swallow exceptions before the put.
	 */
	public HashMap getDataForNewMAS()
	{
		HashMap dataForNewMAS = new HashMap();
		dataForNewMAS.put("Newlyadded","true");
		getAllFiledDetails(dataForNewMAS);
		getAllLocationDetails(dataForNewMAS);
		getAllEnumDetails(dataForNewMAS);
		return dataForNewMAS;
	}
	/**
	 * Maps each VALUEID in AM_MYFIELDS_TEMPLATEDATA to a Properties holding its FIELDID and VALUE.
	 * Because Properties rejects null values, a null column stops the loop, and the ENUM key is
	 * then never added.
	 */
	public void getAllEnumDetails(HashMap dataForNewMAS)
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String qry = "select VALUEID,FIELDID,VALUE from AM_MYFIELDS_TEMPLATEDATA";
		try
		{
			rs = AMConnectionPool.executeQueryStmt(qry);
			HashMap enumdetails = new HashMap();
			while(rs.next())
			{
				Properties enumData = new Properties();
				String valueId = rs.getString("VALUEID");
				enumData.setProperty("FIELDID", rs.getString("FIELDID"));
				enumData.setProperty("VALUE", rs.getString("VALUE"));
				enumdetails.put(valueId,enumData);
			}
			dataForNewMAS.put("ENUM", enumdetails);
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}

	/**
	 * Maps each FIELDID to a Properties holding its metadata columns. As in the other bulk
	 * readers, any exception, including a null column value rejected by Properties, silently
	 * leaves out the FIELD key.
	 */
	public void  getAllFiledDetails(HashMap dataForNewMAS)
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		String qry = "select FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII from AM_MYFIELDS_METADATA";
		try
		{
			rs = AMConnectionPool.executeQueryStmt(qry);
			HashMap metadetails = new HashMap();
			while(rs.next())
			{
				Properties metaData = new Properties();
				String fieldId = rs.getString("FIELDID");
				metaData.setProperty("ALIASNAME", rs.getString("ALIASNAME"));
				metaData.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				metaData.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
				metaData.setProperty("DATATYPE", rs.getString("DATATYPE"));
				metaData.setProperty("FIELDTYPE", rs.getString("FIELDTYPE"));
				metaData.setProperty("DATATABLE", rs.getString("DATATABLE"));
				metaData.setProperty("ENABLED", rs.getString("ENABLED"));
				metaData.setProperty("ISPII", rs.getString("ISPII"));
				metadetails.put(fieldId,metaData);
			}
			dataForNewMAS.put("FIELD", metadetails);
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}

	/**
	 * Maps each LOCATIONID to a Properties of its name and address columns. The address columns
	 * are wrapped in DBQueryUtil.decodeToString before selection, and the select aliases them back
	 * to their column names so the getString calls below can find them.
	 */
	public void getAllLocationDetails(HashMap dataForNewMAS)
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		StringBuilder query = new StringBuilder("select LOCATIONID, LOCATION_NAME,");
		query.append(DBQueryUtil.decodeToString("LOCATION_FLOOR")).append(" AS LOCATION_FLOOR, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_BUILDING")).append(" AS LOCATION_BUILDING, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_CITY")).append(" AS LOCATION_CITY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_STATE")).append(" AS LOCATION_STATE, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_COUNTRY")).append(" LOCATION_COUNTRY, ");
		query.append(DBQueryUtil.decodeToString("LOCATION_POSTALCODE")).append("AS LOCATION_POSTALCODE from AM_MYFIELDS_LOCATION");
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			HashMap locdatails = new HashMap();
			while(rs.next())
			{
				Properties locMetaData = new Properties();
				String locId = rs.getString("LOCATIONID");
				locMetaData.setProperty("LOCATION_NAME", rs.getString("LOCATION_NAME"));
				locMetaData.setProperty("LOCATION_FLOOR", rs.getString("LOCATION_FLOOR"));
				locMetaData.setProperty("LOCATION_BUILDING", rs.getString("LOCATION_BUILDING"));
				locMetaData.setProperty("LOCATION_CITY", rs.getString("LOCATION_CITY"));
				locMetaData.setProperty("LOCATION_STATE", rs.getString("LOCATION_STATE"));
				locMetaData.setProperty("LOCATION_COUNTRY", rs.getString("LOCATION_COUNTRY"));
				locMetaData.setProperty("LOCATION_POSTALCODE", rs.getString("LOCATION_POSTALCODE"));
				locdatails.put(locId, locMetaData);
			}
			dataForNewMAS.put("LOCATION", locdatails);
		}
		catch(Exception e)
		{
		}
		finally
		{
			if(rs != null){
				AMConnectionPool.closeStatement(rs);
			}
		}
	}


	/**
	 * Splits one server's queued entries into FIELDDATA and LOCATIONDATA. Each value is a map
	 * holding the TASKACTION and, unless the action is a delete, the current details. A null or
	 * empty prop yields both maps empty, not a missing key.
	 */
	public HashMap getDataForSelectedMAS(Properties prop)
	{
		HashMap dataForSelectedMAS = new HashMap();
		HashMap fieldData = new HashMap();
		HashMap locationData = new HashMap();
		if(prop != null && !prop.isEmpty()){
			Set fieldSet = prop.keySet();
			for (Iterator it=fieldSet.iterator(); it.hasNext();) {
				String fieldId = (String)it.next();
				String fieldAction = prop.getProperty(fieldId);
				// Any action containing LOCATION marks a location entry, matching the suffix rule
				// in getdataToSynch.
				if(fieldAction.indexOf("LOCATION") != -1){
					HashMap individualLocData = new HashMap();
					fieldId = getCorrectFieldId(fieldId);
					getLocationDetails(fieldId,fieldAction,individualLocData);
					individualLocData.put("TASKACTION", fieldAction);
					locationData.put(fieldId,individualLocData);
				}else{
					HashMap individualFieldData = new HashMap();
					getFieldDetails(fieldId,fieldAction,individualFieldData);
					individualFieldData.put("TASKACTION", fieldAction);
					fieldData.put(fieldId,individualFieldData);
				}
			}}
		dataForSelectedMAS.put("FIELDDATA", fieldData);
		dataForSelectedMAS.put("LOCATIONDATA", locationData);
		return dataForSelectedMAS;
	}

	/**
	 * Drops the last nine characters, the length of "_LOCATION", without checking that the suffix
	 * is present: "12_LOCATION" gives "12". A key shorter than nine characters makes substring
	 * throw, and the key is then returned unchanged.
	 */
	public String getCorrectFieldId(String fieldId){
		try{
			int len = "_LOCATION".length();
			len = (fieldId.length()-len);
			return fieldId.substring(0, len);
		}catch(Exception e){
			e.printStackTrace();
		}
		return fieldId;
	}
	/**
	 * For DELETE_LOCATION nothing is queried, so the caller's map ends up with only TASKACTION.
	 * Otherwise LOCATIONDATA is an empty Properties when no row matches locId, and it is absent if
	 * the query or a null column throws.
	 */
	public void getLocationDetails(String locId,String locAction,HashMap individualLocData){
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		if(!"DELETE_LOCATION".equals(locAction))
		{
			StringBuilder query = new StringBuilder("select LOCATION_NAME,");
			query.append(DBQueryUtil.decodeToString("LOCATION_FLOOR")).append(" AS LOCATION_FLOOR, ");
			query.append(DBQueryUtil.decodeToString("LOCATION_BUILDING")).append(" AS LOCATION_BUILDING, ");
			query.append(DBQueryUtil.decodeToString("LOCATION_CITY")).append(" AS LOCATION_CITY, ");
			query.append(DBQueryUtil.decodeToString("LOCATION_STATE")).append(" AS LOCATION_STATE, ");
			query.append(DBQueryUtil.decodeToString("LOCATION_COUNTRY")).append(" LOCATION_COUNTRY, ");
			query.append(DBQueryUtil.decodeToString("LOCATION_POSTALCODE")).append("AS LOCATION_POSTALCODE from AM_MYFIELDS_LOCATION where LOCATIONID=").append(locId);
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query.toString());
				Properties locMetaData = new Properties();
				if(rs.next())
				{
					locMetaData.setProperty("LOCATION_NAME", rs.getString("LOCATION_NAME"));
					locMetaData.setProperty("LOCATION_FLOOR", rs.getString("LOCATION_FLOOR"));
					locMetaData.setProperty("LOCATION_BUILDING", rs.getString("LOCATION_BUILDING"));
					locMetaData.setProperty("LOCATION_CITY", rs.getString("LOCATION_CITY"));
					locMetaData.setProperty("LOCATION_STATE", rs.getString("LOCATION_STATE"));
					locMetaData.setProperty("LOCATION_COUNTRY", rs.getString("LOCATION_COUNTRY"));
					locMetaData.setProperty("LOCATION_POSTALCODE", rs.getString("LOCATION_POSTALCODE"));
				}
				individualLocData.put("LOCATIONDATA", locMetaData);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}


	}

	/**
	 * For DELETE only TASKACTION is sent. Otherwise METADATA holds the field's row, which is empty
	 * when no row matches, and FIELDVALUE holds its template values. FIELDVALUE is added only
	 * after METADATA succeeds.
	 */
	public void getFieldDetails(String fieldId,String fieldAction,HashMap individualFieldData)
	{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		if(!"DELETE".equals(fieldAction))
		{
			try
			{
				String selectqry = "select ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII from AM_MYFIELDS_METADATA where FIELDID="+fieldId;
				rs = AMConnectionPool.executeQueryStmt(selectqry);
				Properties fieldMetaData = new Properties();
				if(rs.next())
				{
					fieldMetaData.setProperty("ALIASNAME", rs.getString("ALIASNAME"));
					fieldMetaData.setProperty("DISPLAYNAME", rs.getString("DISPLAYNAME"));
					fieldMetaData.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
					fieldMetaData.setProperty("DATATYPE", rs.getString("DATATYPE"));
					fieldMetaData.setProperty("FIELDTYPE", rs.getString("FIELDTYPE"));
					fieldMetaData.setProperty("DATATABLE", rs.getString("DATATABLE"));
					fieldMetaData.setProperty("ENABLED", rs.getString("ENABLED"));
					fieldMetaData.setProperty("ISPII", rs.getString("ISPII"));
				}
				individualFieldData.put("METADATA", fieldMetaData);
				getFieldValues(fieldId,fieldAction,individualFieldData);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * FIELDVALUE maps VALUEID to VALUE for this field. A field with no template rows still gets an
	 * empty Properties, so the receiver can tell "no values" from a failed read, where the key is
	 * missing.
	 */
	public void getFieldValues(String fieldId,String fieldAction,HashMap individualFieldData)
	{
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		try
		{
			String selectqry = "select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID="+fieldId;
			rs = AMConnectionPool.executeQueryStmt(selectqry);
			Properties fieldvalue = new Properties();
			while(rs.next())
			{
				fieldvalue.setProperty(rs.getString("VALUEID"), rs.getString("VALUE"));
			}
			individualFieldData.put("FIELDVALUE", fieldvalue);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null){
					AMConnectionPool.closeStatement(rs);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/*
	 This Method is Used to Get the Object for New Added MAS Then Synch All data  Else Synch only struct Data
	 */
	private boolean synchDataToMAS(Map masInfo)
	{
		// Sends the full payload from getDataForNewMAS; dataToSynch is not needed in this case.
		return synchDataToMAS(masInfo,null,true,true);
	}

	private boolean synchDataToMAS(Map masInfo,HashMap dataToSynch)
	{
		// Sends only the queued changes for this server, which requires dataToSynch to contain its
		// id.
		return synchDataToMAS(masInfo,dataToSynch,false,false);
	}
	private boolean synchDataToMAS(Map masInfo,HashMap dataToSynch,boolean firsttime, boolean newlyadded)
	{
		AMConnectionPool.getInstance();
		boolean synchStatus = true;
		try
		{
			String host = (String)masInfo.get("HOST");
			String port = (String)masInfo.get("PORT");
			String sslport = (String)masInfo.get("SSLPORT");
			String serverId = (String)masInfo.get("ID");
			// SERVERIDINDB, when present, overrides ID both for picking this server's entry out of
			// dataToSynch and for the MASID updated in decodeResponse.
			String serverIdInDB = masInfo.get("SERVERIDINDB") == null ? serverId : (String)masInfo.get("SERVERIDINDB");
			String serverType = (String)masInfo.get("SERVERTYPE");
			Properties prop = new Properties();
			boolean toDecodeResponse = true;
			HashMap dataForMASSynch = new HashMap();
			if(firsttime && newlyadded)
			{
				dataForMASSynch = getDataForNewMAS();
			}
			else
			{

				prop = (Properties) dataToSynch.get(serverIdInDB);
				dataForMASSynch = getDataForSelectedMAS(prop);
			}

			int syServerId = 0;
			if(serverType != null && serverType.equals("PY"))
			{
				syServerId = Integer.parseInt(serverId) +10000;
			}
			else if (serverType != null && serverType.equals("SY"))
			{
				syServerId = Integer.parseInt(serverId) -10000;
			}
			String servletUrl = "/servlet/MyFieldServlet";
			//url for servlet
			String url = "https://"+host+":"+sslport+servletUrl;
			AMLog.debug("Enterprise : CustomFieldsSyncThread : ===============url = "+url);

			//Sending request to the Probe Server
			Properties formProps = new Properties();
			// The file name depends only on host, so two sends to the same host overwrite the same
			// file.
			String objectFileName = System.getProperty("webnms.rootdir")+File.separator+"classes"+File.separator+"customFieldObject_"+host;
			ObjectOutputStream outputStream = null;
			HTTPResponse ress = null;
			try
			{
				try
				{
					outputStream = new ObjectOutputStream(new FileOutputStream(objectFileName) );
					outputStream.writeObject(dataForMASSynch);
				}
				finally
				{
					// Closing in finally makes the object fully written before its name is posted.
					// If writing fails, the exception skips the request and the catch below
					// deletes the partial file.
					if(outputStream != null)
					{
						outputStream.flush();
						outputStream.close();
					}
				}

				formProps.setProperty("objectFileName", "customFieldObject_"+host);
				formProps.setProperty("SYNCKEY",URLEncoder.encode(Constants.getSyncKey(),"UTF-8"));
				ress = EnterpriseUtil.sendAsynchRequestToProbe(url, "Post", formProps, null, 60000);

				int code = ress.getStatusCode();
				if(code!=200)
				{
					toDecodeResponse =false;
					synchStatus = false;
				}
			}
			catch(Exception ex)
			{
				try
				{
					// Removes the serialized payload after a failed write or send so a stale
					// object is not left under that name.
					File file = new File(objectFileName);
					if(file.exists()){
						file.delete();
					}
				}
				catch(Exception exx)
				{
					exx.printStackTrace();
				}
				toDecodeResponse = false;
				synchStatus = false;
			}
			// Left false on any failure path, so ress is read only after a 200 reply.
			if(toDecodeResponse)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(ress.getInputStream()));
				decodeResponse(ress.getInputStream(),serverIdInDB);
			}
		}
		catch(Exception r)
		{
			r.printStackTrace();
		}
		return synchStatus;
	}




	//Decode the response which is got from Probe Server after synching
	public static void decodeResponse(InputStream bAIStream,String serverId)
			throws SAXException, ParserConfigurationException, IOException
			{
				PreparedStatement synchedStmt = null;
				PreparedStatement deleteStmt = null;
				PreparedStatement attemptStmt = null;
				try
				{
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					docBuilderFactory.setExpandEntityReferences(false);
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					Document doc = docBuilder.parse(bAIStream);
					doc.getDocumentElement().normalize();
					Element root = doc.getDocumentElement();
					NodeList node = root.getElementsByTagName("SYNCHSTATUS");
					int totalElements = node.getLength();

					AMConnectionPool.getInstance();
					Connection con = AMConnectionPool.getConnection();
					synchedStmt = con.prepareStatement("Update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set STATUS='SYNCHED',LASTSYNCHTIME=? where FIELDID=? and TASKACTION=? and MASID=?");
					deleteStmt = con.prepareStatement("Delete from AM_CUSTOMFIELDS_MASSYNCH_DETAILS where FIELDID=? and TASKACTION=? and MASID=?");
					attemptStmt = con.prepareStatement("Update AM_CUSTOMFIELDS_MASSYNCH_DETAILS set LASTSYNCHTIME=? where FIELDID=? and TASKACTION=? and MASID=?");
					for (int i = 0; i < totalElements; i++)
					{
						Node synchStatus = node.item(i);
						Element commonElement = (Element)synchStatus;
						String fieldId = commonElement.getAttribute("FIELDID");
						String action = commonElement.getAttribute("ACTION");
						String status =  commonElement.getAttribute("STATUS");
						AMLog.debug(serverId+"----Custom Fields Synching FieldId:"+fieldId+" action::"+action+" status:"+status);
						// A non-numeric FIELDID or serverId throws here, which skips all three
						// executeBatch calls, so no row from this reply is updated.
						long fieldIdValue = Long.parseLong(fieldId.trim());
						long serverIdValue = Long.parseLong(serverId.trim());
						if(status.equals("SUCCESS"))
						{
							if(!action.equals("DELETE") && !action.equals("DELETE_LOCATION"))
							{
								synchedStmt.setLong(1, System.currentTimeMillis());
								synchedStmt.setLong(2, fieldIdValue);
								synchedStmt.setString(3, action);
								synchedStmt.setLong(4, serverIdValue);
								synchedStmt.addBatch();
							}
							else
							{
								deleteStmt.setLong(1, fieldIdValue);
								deleteStmt.setString(2, action);
								deleteStmt.setLong(3, serverIdValue);
								deleteStmt.addBatch();
							}
						}
						else
						{
							attemptStmt.setLong(1, System.currentTimeMillis());
							attemptStmt.setLong(2, fieldIdValue);
							attemptStmt.setString(3, action);
							attemptStmt.setLong(4, serverIdValue);
							attemptStmt.addBatch();
						}
					}
					// Batches run only after every element is read; synched rows are updated
					// first, then deletes, then retimed attempts.
					synchedStmt.executeBatch();
					deleteStmt.executeBatch();
					attemptStmt.executeBatch();
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					try
					{
						if(synchedStmt != null){
							synchedStmt.close();
						}
						if(deleteStmt != null){
							deleteStmt.close();
						}
						if(attemptStmt != null){
							attemptStmt.close();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}
			}

	/**
	 * Queues one TOSYNCH row for this.serverId for every field whose DATATABLE is one of the three
	 * listed tables, as EDIT for the system and label tables and CREATE for user data, plus one
	 * CREATE_LOCATION row per location, with '-1' in the fourth column. The statements run in
	 * sequence, so if the field insert fails, the location insert is skipped.
	 */
	private void insertFieldSyncDetails()
	{
		String insertQry = "insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS SELECT "+this.serverId+", FIELDID, case when  DATATABLE in ('AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_LABELDATA') then 'EDIT' else 'CREATE' end, '-1',"+
                           " 'TOSYNCH' from AM_MYFIELDS_METADATA where DATATABLE in ('AM_MYFIELDS_SYSTEMDATA','AM_MYFIELDS_LABELDATA','AM_MYFIELDS_USERDATA')";
		String insertLocation = "insert into AM_CUSTOMFIELDS_MASSYNCH_DETAILS SELECT "+this.serverId+", LOCATIONID, 'CREATE_LOCATION', '-1', 'TOSYNCH' from AM_MYFIELDS_LOCATION";
		try
		{
			AMConnectionPool.executeUpdateStmt(insertQry);
			AMConnectionPool.executeUpdateStmt(insertLocation);
		}
		catch(Exception ex)
		{
			AMLog.debug("Error Occured while inserting Custom fields 'TOSYNCH' details for New Managed Server");
			ex.printStackTrace();
		}
	}

}
