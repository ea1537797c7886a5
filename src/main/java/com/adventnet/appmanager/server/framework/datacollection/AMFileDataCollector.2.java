package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMFileDataCollector implements AMMonitorInf {

    private AMThresholdApplier thresholdobj = null;
    private String serversite = "1";
    /**
     * This is fixed when the instance is created. Every row it writes, and every follow-up update
     * keyed on RESOURCEID and COLLECTIONTIME, shares this value.
     */
    private long collectiontime = System.currentTimeMillis();

    /**
     * Keyed by resource id, each entry holds the status, the matched content and the url, in that
     * order. It is static, so all instances share it.
     */
    private static ConcurrentHashMap<Integer,ArrayList<String>> contentMatchCache= new ConcurrentHashMap<Integer,ArrayList<String>>();

    private String getParsedDate(String dateString,String uname){
	try{
	    String dateFormatString = "EEE MMM dd HH:mm:ss zz yyyy";
	    SimpleDateFormat dbFormatter = new SimpleDateFormat(dateFormatString);
	    Date parsedDate = null;

            try{
		parsedDate = dbFormatter.parse(dateString);
            }catch(ParseException e){
		AMLog.debug("AMFileDataCollector:Exception in Parse Date:"+dateString);
		boolean isYearMissing = false;
		if(uname.indexOf("AIX") != -1){
		    // On AIX the token between the time and the year is removed so that the zone-less
		    // format below can parse what is left.
		    String patternString = "\\S+\\s+\\d+\\S+\\s+(\\S+\\s+)\\d+";
		    Pattern pattern = Pattern.compile(patternString);
		    Matcher matcher = pattern.matcher(dateString);
		    if(matcher.find()){
			String value = matcher.group(1);
			dateString = dateString.replace(value,"");
			dbFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
			parsedDate = dbFormatter.parse(dateString);
		    }
		}
		try{
		    int year = Calendar.getInstance().get(Calendar.YEAR);
		    // This applies only when the current year is absent. The year is appended and the
		    // string is read as "MMM dd HH:mm yyyy".
		    if(dateString.indexOf(String.valueOf(year)) == -1){
			dateString +=" "+year;
			dbFormatter = new SimpleDateFormat("MMM dd HH:mm yyyy");
			parsedDate = dbFormatter.parse(dateString);
			isYearMissing = true;
		    }
		}catch(Exception e1){}
		try{
		    // A date with no time part gets midnight appended. This is skipped once the
		    // missing-year path has parsed.
		    if(dateString.indexOf(":") == -1 && !isYearMissing){
			dateString +=" 00:00";
			dbFormatter = new SimpleDateFormat("MMM dd yyyy HH:mm");
			parsedDate = dbFormatter.parse(dateString);
		    }
		}catch(Exception e1){}
            }

	    if (parsedDate != null) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Output is written in the same zone as the formatter that did the successful parse.
		sdf.setTimeZone(dbFormatter.getTimeZone());
		dateString = sdf.format(parsedDate);
	    }

	}catch(Exception ex){ex.printStackTrace();}
	// If no format matched, the input string is returned unchanged.
	return dateString;
    }

    public static boolean checkPathContainsPatternForm(String filename_path){
	try{
	    // True when the path holds any of the date or time tokens $YY, $D, $M, $H or $m. Null
	    // gives false.
	    if(filename_path == null || (filename_path.indexOf("$YY") == -1 && filename_path.indexOf("$D") == -1 && filename_path.indexOf("$M") == -1 && filename_path.indexOf("$H") == -1 && filename_path.indexOf("$m") == -1) ){
		return false;
	    }else{
		return true;
	    }
	}catch(Exception ex){ ex.printStackTrace();}
	return false;
    }

 public int linesIncreased(int resourceid)
    {
	int i = 0;
	int linesinc = 0;
	Properties linecount = new Properties();
        HashMap getvaluem = new HashMap();
	try {
		// Only the two newest rows are needed to compute the change.
		getvaluem =  getTopFileLinecountAndSize(resourceid,2);
		linecount = (Properties)getvaluem.get("flinecnt");
			if(linecount.size() == 1)
			{
				linesinc = Integer.parseInt((String) linecount.get(0));
			}
			else if(linecount.size() > 1) {
				int prevalue = Integer.parseInt((String) linecount.get(1));
				int curvalue = Integer.parseInt((String) linecount.get(0));
				if(curvalue > prevalue) {
					linesinc = curvalue - prevalue;
				}
				else {
					// This is the absolute difference between the two newest line counts. When
					// there is only one row, that row's count is returned as is.
					linesinc = prevalue - curvalue;
				}// end of if (curvalue > prevalue )
			}
			else {
				linesinc = 0;
			}
	}  catch (Exception ee) {
		ee.printStackTrace();
	}
	return linesinc;
} // end of linesIncreased

public void insertvalues(int resourceid,Hashtable values)
    {
	AMConnectionPool.getInstance();
	ResultSet rs = null;
	serversite = (String)values.get("serversite");
	String mtype = (String)values.get("mtype");
	Properties size_incf = new Properties();
	HashMap getvaluem = new HashMap();
	int i=0;

	if(mtype.equals("file")){
		int  ccount=0;
		String ermsg = null;
		double size = ((Double)values.get("fsize")).doubleValue();
		String mod = "0";
		if(values.get("mod") != null){
		    mod = (String)values.get("mod");
		    if(mod == null){
			mod = "0";
		    }
		}
		String lastmodfile = (String)values.get("lastmodfile");
		if(lastmodfile == null) {
		    lastmodfile = "-1";
		}
		String linescount = (String)values.get("linescount");


		try{

		    ermsg = (String)values.get("contentcount");
		    // The content count is always stored as 0.
		    ccount = 0;
		}catch(Exception ex){
		    ccount = 0;
		    ex.printStackTrace();
		}

		try{
		    String content = null;
		    if(values.get("content") != null){
			content = (String)values.get("content");
		    }else{
			content = "";
		    }
		    // contentcount carries the error message, and a blank value means success. The blank
		    // is still written to ERRORMSG so an earlier error is cleared.
		    if(ermsg.trim().length() == 0){
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_FILE values (?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1,resourceid);
			ps.setDouble(2,size);
			ps.setFloat(3,0);
			ps.setString(4,mod);
			ps.setInt(5,ccount);
			ps.setString(6,linescount);
			ps.setString(7,content);
			ps.setLong(8,collectiontime);
			ps.setDouble(9,0);
			ps.setString(10,lastmodfile);
			ps.executeUpdate();
			PreparedStatement psclr = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psclr.setString(1,ermsg);
			psclr.setInt(2,resourceid);
			psclr.executeUpdate();
		    }else{
			PreparedStatement psconf = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psconf.setString(1,ermsg);
			psconf.setInt(2,resourceid);
			psconf.executeUpdate();
			// A "not exist" error is recorded in ERRORMSG but adds no AM_FILE row, so the size
			// history holds only readings taken while the file existed.
			if(ermsg.indexOf("not exist") == -1){
			PreparedStatement pscon = AMConnectionPool.getConnection().prepareStatement("insert into AM_FILE values (?,?,?,?,?,?,?,?,?,?)");

			//Stores -1 as the size when the error means the size could not be read
			if((ermsg.indexOf("Error #") !=-1) || ermsg.equals("Permission denied") || ermsg.equals("Login Failure") || ermsg.equals("Session Problem") || ermsg.equals("Connection Exception")  || ermsg.equals("Access is denied") || ermsg.equals("The RPC server is unavailable") || ermsg.indexOf("File Size") !=-1){
			    size = (double)-1;
			}

			pscon.setInt(1,resourceid);
			pscon.setDouble(2,size);
			pscon.setFloat(3,0);
			pscon.setString(4,mod);
			pscon.setInt(5,ccount);
			pscon.setString(6,linescount);
			pscon.setString(7,content);
			pscon.setLong(8,collectiontime);
			pscon.setDouble(9,0);
			pscon.setString(10,lastmodfile);
			pscon.executeUpdate();
			}
		    }
			float fpercent = 0;
			float fref_value = 0;
		    getvaluem =  getTopFileLinecountAndSize(resourceid,2);
		    size_incf = (Properties)getvaluem.get("fsize");
			if(size_incf.size() > 1)
			{
			    // Index 0 is the newest row (COLLECTIONTIME desc), which is the row just inserted
			    // for this run, and index 1 is the previous run. For example, 200 then 250 gives
			    // an increase of 50 and 25 percent.
			    float fsprevalue = ((Double)size_incf.get(1)).floatValue();
				float fscurvalue = ((Double)size_incf.get(0)).floatValue();
				if(fscurvalue >= fsprevalue) {
				    fref_value = fscurvalue - fsprevalue;
				    AMConnectionPool.executeUpdateStmt("update AM_FILE set SIZEVALUE_INCREASED="+AMFileDataCollector.formatTo2dec(fref_value)+" where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
				    if(fsprevalue!= 0) {
					fpercent = fref_value / fsprevalue;
					fpercent = fpercent * 100;
				    }
				    else {
					// When the previous size is 0 the raw increase is scaled by 100, so going from
					// 0 to 5 stores 500.
					fpercent = fref_value * 100;
				    }// end od if fsprevalue !=0
				    PreparedStatement ps4 = AMConnectionPool.getConnection().prepareStatement("update AM_FILE set SIZE_INCREASED=? where RESOURCEID=? and COLLECTIONTIME=?");
				    ps4.setFloat(1,fpercent);
				    ps4.setInt(2,resourceid);
				    ps4.setLong(3,collectiontime);
				    ps4.executeUpdate();
				}
				else {
				    // A shrinking file stores -1 in both increase columns, while fpercent and
				    // fref_value stay 0 for the thresholds below.
				    AMConnectionPool.executeUpdateStmt("update AM_FILE set SIZEVALUE_INCREASED=-1,SIZE_INCREASED=-1 where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
				}
			}
			// insertion of size_increased ends here.
			//AM_ALERTS Table apply threshold
			thresholdobj.applyThreshold(resourceid,6010,size,collectiontime);
			thresholdobj.applyThreshold(resourceid,6011,fpercent,collectiontime);
			thresholdobj.applyThreshold(resourceid,6012,fref_value,collectiontime);

			String contentMatched = (String)values.get("contentMatched");
			if(contentMatched != null && contentMatched.length() > 0){
			    String contentMatchedStatus = (String)values.get("contentMatchedStatus");
			    String contentMatchedUrl = (String)values.get("url");
			    // A literal "null" string is treated like a missing url.
			    if((contentMatchedUrl == null) || ("".equals(contentMatchedUrl)) || ("null".equals(contentMatchedUrl))){
			      contentMatchedUrl = "";
			    }
			    ArrayList<String> al = new ArrayList<String>();
			    al.add(contentMatchedStatus);
			    al.add(contentMatched);
			    al.add(contentMatchedUrl);
			    contentMatchCache.put(resourceid,al);
			}
		}catch(Exception ee){ ee.printStackTrace(); }
	}else{
		int newfilescount = 0 ;
		int deletedfilescount = 0;
		i=0;
		String ermsg = null;
		String mod="0";
		HashMap size_inc = new HashMap();
		HashMap filesCount = new HashMap();
		try{
		    ermsg = (String)values.get("contentcount");
		}catch(Exception ex){ ex.printStackTrace();}
		int fcount=0,sdcount=0;
		try{
		    fcount = Integer.parseInt((String)values.get("fcount"));
		    if(values.get("sdcount")!=null){
		    sdcount = Integer.parseInt((String)values.get("sdcount"));
		    }
		    if(values.get("Mod") != null){
			mod = (String)values.get("Mod");
		    }else{
			mod = "0";
		    }
		    AMLog.debug("sdcount :"+sdcount+"mod :"+mod);
		}catch(Exception exc){ exc.printStackTrace();}

		double dirsize = -1;
		try{
		    // A missing value becomes the text "null", which fails to parse and leaves dirsize at
		    // -1.
		    dirsize = Double.parseDouble(""+values.get("dirsize"));
		}catch(Exception e){e.printStackTrace();}


		try{
		    if(ermsg.trim().length() == 0){
			PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_DIR values (?,?,?,?,?,?,?,?,?,?,?)");
			ps1.setInt(1,resourceid);
			ps1.setDouble(2,dirsize);
			ps1.setFloat(3,0);
			ps1.setInt(4,fcount);
			ps1.setInt(5,0);
			ps1.setInt(6,0);
			ps1.setInt(7,0);
			ps1.setLong(8,collectiontime);
			ps1.setDouble(9,0);
			ps1.setInt(10,sdcount);
			ps1.setString(11,mod);
			ps1.executeUpdate();
			PreparedStatement psclr = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psclr.setString(1,ermsg);
			psclr.setInt(2,resourceid);
			psclr.executeUpdate();
		    }else{
			PreparedStatement psconf = AMConnectionPool.getConnection().prepareStatement("update AM_FILEDIR set ERRORMSG=? where RESOURCEID=?");
			psconf.setString(1,ermsg);
			psconf.setInt(2,resourceid);
			psconf.executeUpdate();
			// Same rule as for files: a missing directory gets only the error message and no
			// AM_DIR row.
			if(ermsg.indexOf("not exist") == -1){
			    if((ermsg.indexOf("Directory Size") !=-1) || (ermsg.indexOf("Error #") !=-1) || ermsg.equals("Permission denied") || ermsg.equals("Login Failure") || ermsg.equals("Session Problem") || ermsg.equals("Connection Exception")  || ermsg.equals("Access is denied") || ermsg.equals("The RPC server is unavailable") ){
			    dirsize = -1;
			}

			PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_DIR values (?,?,?,?,?,?,?,?,?,?,?)");
			ps1.setInt(1,resourceid);
			ps1.setDouble(2,dirsize);
			ps1.setFloat(3,0);
			ps1.setInt(4,fcount);
			ps1.setInt(5,0);
			ps1.setInt(6,0);
			ps1.setInt(7,0);
			ps1.setLong(8,collectiontime);
			ps1.setDouble(9,0);
			ps1.setInt(10,sdcount);
			ps1.setString(11,mod);
			    ps1.executeUpdate();
			}

		    }
		    //To get the size increased value
		    String filescountquery = DBQueryUtil.getTopNValues("select SIZE from AM_DIR where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc","2");
		    ResultSet rscount = AMConnectionPool.executeQueryStmt(filescountquery);
		    while(rscount.next()) {
			size_inc.put(i,rscount.getDouble("SIZE"));
			i++;
		    }
		    rscount.close();

		}catch(Exception eee){ eee.printStackTrace(); }

		try{
		float percent = 0;
		float ref_value = 0;
		if(size_inc.size() > 1) {
		    float sprevalue = ((Double)size_inc.get(1)).floatValue();
		    float scurvalue = ((Double)size_inc.get(0)).floatValue();
 		    // Unlike the file branch, a shrinking directory keeps the negative difference and a
 		    // negative percent.
 		    ref_value = scurvalue - sprevalue;
		    AMConnectionPool.executeUpdateStmt("update AM_DIR set SIZEVALUE_INCREASED="+AMFileDataCollector.formatTo2dec(ref_value)+" where RESOURCEID="+resourceid+" and COLLECTIONTIME="+collectiontime);
		    if(sprevalue!= 0)
		    {
		    percent = ref_value / sprevalue;
		    percent = percent * 100;
		    }
		    else {
		    percent = ref_value * 100;
		    }
		    PreparedStatement ps3 = AMConnectionPool.getConnection().prepareStatement("update AM_DIR set SIZE_INCREASED=? where RESOURCEID=? and COLLECTIONTIME=?");
 		    ps3.setFloat(1,percent);
 		    ps3.setInt(2,resourceid);
		    ps3.setLong(3,collectiontime);
		    ps3.executeUpdate();
		}

		thresholdobj.applyThreshold(resourceid,6002,dirsize,collectiontime);
		thresholdobj.applyThreshold(resourceid,6003,percent,collectiontime);
		thresholdobj.applyThreshold(resourceid,6004,fcount,collectiontime);
		thresholdobj.applyThreshold(resourceid,6005,sdcount,collectiontime);
		thresholdobj.applyThreshold(resourceid,6013,ref_value,collectiontime);
		}catch(Exception eee){ eee.printStackTrace(); }

	}
    }   //end of insertvalues

    /**
     * Returns "fsize" and "flinecnt", each keyed 0 to n-1 with the newest row first. If the query
     * fails the map is empty.
     */
    public HashMap getTopFileLinecountAndSize(int resourceid, int limit){
    ResultSet rsp = null;
    HashMap retMap = new HashMap();
	try{
	    int i=0;
	    AMConnectionPool.getInstance();
	    Properties size_incf = new Properties();
	    Properties linecount = new Properties();
		String filesquery = DBQueryUtil.getTopNValues("select LINECOUNT,SIZE from AM_FILE where RESOURCEID="+resourceid+" order by COLLECTIONTIME desc",Integer.toString(limit));
		rsp = AMConnectionPool.executeQueryStmt(filesquery);
		while(rsp.next()) {
		    size_incf.put(i,rsp.getDouble("SIZE"));
		    linecount.put(i,rsp.getString("LINECOUNT"));
		    i++;
		}
		retMap.put("fsize",size_incf);
		retMap.put("flinecnt",linecount);


	}catch(Exception ex) {
	    ex.printStackTrace();
	}finally{
            try{
                if(rsp != null){
                    rsp.close();
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
	return retMap;
    }

}
