package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

// Memory and swap parsing helpers and the column and line lookup routines that turn command
// output into usage figures.
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
    /**
     * Only the listed attribute ids get a display name and a "%" unit; every other id is cached
     * with both left null.
     */
    private void cacheAttributeData(int resourceid, int attributeId, String data){
    	String displayName  = null;
    	String unit = null;
    	if( (attributeId == 1932) ||
   			 (attributeId == 1972) || 
   			 (attributeId == 702) || 
   			 (attributeId == 40603) || 
   			 (attributeId == 1202) || 
   			 (attributeId == 1302) || 
   			 (attributeId == 1652)) {
   			displayName = "Physical Memory Utilization";
   			unit = "%";
    	}
    	AMAttributesCache.setcustomMsgAttrValues(resourceid, attributeId, data, displayName, unit);
    }
    private Properties getMacMemory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        // A "wired)," token marks the used/unused layout; any other text is parsed as wired,
        // active, inactive and free figures.
        if(meminfo != null && meminfo.indexOf("wired),") !=  -1){
        	long used = 0;
        	// The whole text sits as line 1 of a one-element Vector, so all lookups here use line
        	// 1. Each figure comes before its label, so the value is read at column-1.
        	int usedColumn= getColumnForParsing(1,"used",v);
            if(usedColumn != -1) used = convertToBytes(getValueForLineToken(1,usedColumn-1,v));
            long unused = 0;
            int unusedCol = getColumnForParsing(1,"unused.",v);
            if(unusedCol != -1) unused = convertToBytes(getValueForLineToken(1,unusedCol-1,v));
            // When both figures are missing or zero, "used" is left unset, but "usedmb" is still
            // written.
            if ( (used + unused) != 0)
            {
            long usePercentage =  ( used * 100 ) / ( used + unused ) ;
            if (usePercentage > 100)//100% is logically maximum
            {
                usePercentage = 100;
            }
            toreturn.setProperty("used",String.valueOf(usePercentage));
            }
            long usedmb = used / 1048576  ;
            toreturn.setProperty("usedmb",String.valueOf(usedmb));
            AMLog.info("Class : HostResourceMonitor || method : getMacMemory || used : "+used+ " unused : "+unused+" meminfo : "+meminfo);
        } else {
        	long wired = 0;
	        int wiredcolumn = getColumnForParsing(1,"wired,",v);
	        if(wiredcolumn != -1) wired = convertToBytes(getValueForLineToken(1,wiredcolumn-1,v));
	        
	        long active = 0;
	        int activecolumn = getColumnForParsing(1,"active,",v);
	        if(activecolumn != -1) active = convertToBytes(getValueForLineToken(1,activecolumn-1,v));
	        
	        long inactive = 0;
	        int inactivecol = getColumnForParsing(1,"inactive,",v);
	        if(inactivecol != -1) inactive = convertToBytes(getValueForLineToken(1,inactivecol-1,v));
	        
	        long free = 0;
	        int freecol = getColumnForParsing(1,"free",v);
	        if(freecol != -1) free = convertToBytes(getValueForLineToken(1,freecol-1,v));
	        
	        // Wired memory is counted with free memory, not used memory. For example, active 2G,
	        // inactive 1G, free 512M and wired 512M give used 3G of 4G, which is 75 percent and
	        // 3072 MB.
	        long used = active + inactive;
	        free = free + wired;
	        if ( (used + free) != 0)
	        {
	        long use =  ( used * 100 ) / ( used + free ) ;
	        toreturn.setProperty("used",String.valueOf(use));
	        }
	        long usedmb = used / 1048576  ;
	        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        }
        return toreturn;
    }
    private Properties getOpenBSDMemory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long free = 0;
        int totColumn= -1;
        // Here the figure follows its label, so the value is read at column+1.
        totColumn= getColumnForParsing(1,"Free:",v);
        int totColumn1 = getColumnForParsing(1,"Real:",v);
        String used = "";
        long usedLong = 0;
        if(totColumn!=-1){
            free = convertToBytes(getValueForLineToken(1,totColumn+1,v));
        }
        if(totColumn1!=-1){
            used = getValueForLineToken(1,totColumn1+1,v);
            // The "Real:" value has the form a/b, and only the part after the slash is taken as
            // used.
            if(used.indexOf("/") != -1){
            used = used.substring(used.indexOf("/")+1);
            usedLong = convertToBytes(used);
            }
        }
        long use =   ( 100 * usedLong ) / ( usedLong + free ) ;
        long usedmb = use / 1048576  ;
        toreturn.setProperty("used",String.valueOf(use));
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }
    private Properties getFreeBSDMemory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long active = 0;
        int activecolumn = getColumnForParsing(1,"Active,",v);
        if(activecolumn != -1) active = convertToBytes(getValueForLineToken(1,activecolumn-1,v));
        long inactive = 0;
        int inactivecol = getColumnForParsing(1,"Inact,",v);
        if(inactivecol != -1) inactive = convertToBytes(getValueForLineToken(1,inactivecol-1,v));
        long wired = 0;
        int wiredcol = getColumnForParsing(1,"Wired,",v);
        if(wiredcol != -1) wired = convertToBytes(getValueForLineToken(1,wiredcol-1,v));
        long cache = 0;
        int cachcol = getColumnForParsing(1,"Cache,",v);
        if(cachcol != -1) cache = convertToBytes(getValueForLineToken(1,cachcol-1,v));
        long buffer = 0;
        int buffercol = getColumnForParsing(1,"Buf,",v);
        if(buffercol != -1) buffer = convertToBytes(getValueForLineToken(1,buffercol-1,v));
        long free = 0;
        // The bare "Free" label is tried first, then "Free," with a trailing comma.
        int freecol = getColumnForParsing(1,"Free",v);
        if(freecol == -1) {
          freecol = getColumnForParsing(1,"Free,",v);	
        }
        if(freecol != -1) free = convertToBytes(getValueForLineToken(1,freecol-1,v));
        long used = active + inactive;
        free = free + wired;
        long use =  ( used * 100 ) / ( used + free ) ;
        toreturn.setProperty("used",String.valueOf(use));
        long usedmb = used / 1048576  ;
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    private Properties getFreeBSDSwap(String swapinfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(swapinfo);
        long total = 0;
        int totalcol = getColumnForParsing(1,"Total,",v);
        if(totalcol != -1) total = convertToBytes(getValueForLineToken(1,totalcol-1,v));


        long free = 0;
        int freecol = getColumnForParsing(1,"Free",v);
        if(freecol == -1) {
           freecol = getColumnForParsing(1,"Free,",v);
           }
        if(freecol != -1) free = convertToBytes(getValueForLineToken(1,freecol-1,v));

        // A percentage is computed only when both Total and Free are found. Otherwise the "Swap:"
        // value after the slash is stored under "used" as a byte count, not a percentage.
        if(totalcol != -1 && freecol != -1){
	        long use =  ( (total - free )* 100 ) / ( total ) ;
	        toreturn.setProperty("used",String.valueOf(use));
	        long usedmb = use / 1048576  ;
	        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        }else {
        	int swpCol = getColumnForParsing(1,"Swap:",v);
        	String swap;
        	long swapVal = 0;
        	long swapValmb = 0;
        	if(swpCol != -1) {
        		swap = getValueForLineToken(1,swpCol+1,v);
        		if(swap.indexOf("/") != -1){
	        		swap = swap.substring(swap.indexOf("/")+1);
	        		swapVal = convertToBytes(swap);
	        		swapValmb = swapVal / 1048576  ;
        		}
        	}
        	toreturn.setProperty("used",String.valueOf(swapVal));
	        toreturn.setProperty("usedmb",String.valueOf(swapValmb));
        } 
        return toreturn;
    }

    private Properties getTru64Memory(String meminfo){
        Properties toreturn = new Properties();
        Vector v = new Vector();
        v.add(meminfo);
        long used = 0;
        long usedmb = 0;
        int realcolumn = getColumnForParsing(1,"Real:",v);
        if(realcolumn != -1)
        {
            String mem = "";
            String act = "";
            String tot = "";
            mem = getValueForLineToken(1,realcolumn+1,v);
            StringTokenizer st = new StringTokenizer(mem,"/");
            // The "Real:" token must split into exactly two parts on "/", giving active and total;
            // otherwise both stay empty.
            if(st.countTokens() == 2)
            {
                act = st.nextToken();
                tot = st.nextToken();
            }
            usedmb = convertToBytes(act) / 1048576  ;
            used = ( 100 * convertToBytes(act) ) / (convertToBytes(tot)) ;
        }
        toreturn.setProperty("used",String.valueOf(used));
        toreturn.setProperty("usedmb",String.valueOf(usedmb));
        return toreturn;
    }

    /**
     * A plain integer is returned unchanged. A G, K or M suffix scales by powers of 1024: "2G"
     * gives 2147483648 and "512K" gives 524288. A suffixed value that cannot be parsed gives -1,
     * and an unparseable value with no known suffix gives 0.
     */
    private long convertToBytes(String value)
    {
        long toreturn = 0;
        try
        {
            toreturn = Long.parseLong(value);
        }catch(Exception e)
        {
            if(value.endsWith("G"))
            {
                String temp = value.substring(0,value.indexOf("G"));
                try
                {
                    toreturn = Long.parseLong(temp);
                    toreturn = toreturn * (1024L * 1024L * 1024L);
                }catch(Exception e1)
                {
                    e1.printStackTrace();
                    toreturn = -1 ;
                }
            }else if(value.endsWith("K"))
            {
                String temp = value.substring(0,value.indexOf("K"));
                try
                {
                    toreturn = Long.parseLong(temp);
                    toreturn = toreturn * 1024 ;
                }catch(Exception e2)
                {
                    e2.printStackTrace();
                    toreturn = -1 ;
                }
            }else if(value.endsWith("M"))
            {
                String temp = value.substring(0,value.indexOf("M"));
                try
                {
                	try{
                		toreturn = Long.parseLong(temp) ;
                	}
                	catch(Exception e1) {
                		temp = value.substring(0,value.indexOf("."));
                		toreturn = Long.parseLong(temp);
                	}
                }catch(Exception e3)
                {
                	e3.printStackTrace();
                    return -1;
                } 
                toreturn = toreturn * 1024 * 1024 ;
            }
        }
        return toreturn;
    }

    /**
     * Returns the 1-based index of the first line whose first token exactly equals match, or -1.
     */
    private int getLineNumber(Vector stream, String match) {
        int linenumber = -1;
        int size = stream.size();
        if(stream.size() == 0) return linenumber;
        for(int i= 0;i<size;i++) {
            String fromOutput = (String) stream.elementAt(i);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            int tokens = outTok.countTokens();
            if(tokens > 0) {
                String temp = outTok.nextToken();
                if(temp.equals(match)) return i+1;
            }
        }
        return linenumber;
    }
    
    /**
     * Returns true only when the first line does not contain match. Null or empty output, and any
     * exception, return false.
     */
    private boolean isLatestLinuxVersion (Vector output, String match){
        try{
            if ((output == null) || (output.size() == 0)){
                AMLog.debug("isLatestLinuxVersion :: setting output is zero ");
                return false;
            }
            String fromOutput = (String) output.elementAt(0);
            if (fromOutput.indexOf(match) != -1)
                return false;
            else 
                return true;
        } catch (Exception ex) {
            AMLog.debug("Exception while setting latestLinuxVersion " + ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Like getLineNumber, but match may appear anywhere in a line as a substring.
     */
    private int getLineNumber1(Vector stream, String match) {
        int linenumber = -1;
        int size = stream.size();
        if(stream.size() == 0) return linenumber;
        for(int i= 0;i<size;i++) {
            String fromOutput = (String) stream.elementAt(i);
            if(fromOutput.indexOf(match) != -1) return i+1;
        }
        return linenumber;
    }

    /**
     * Returns the 1-based index of the first line that has a token exactly equal to field, or -1.
     * This is the only line lookup that accepts a null stream.
     */
    private int getFieldLineNumber(Vector stream, String field) {
        int linenumber = -1;
        if((stream == null) || stream.size() == 0) return linenumber;
        boolean flag = false;
        for(int i= 0;i<stream.size();i++) {
            String fromOutput = (String) stream.elementAt(i);
            StringTokenizer outTok = new StringTokenizer(fromOutput);
            while(outTok.hasMoreTokens()) {
                String temp = outTok.nextToken();
                if(temp.equals(field)) {
                    linenumber = i+1;
                    flag = true;
                    break;
                }
            }
            if(flag)  return linenumber;
        }
        return linenumber;
    }

    private int getColumnForParsing(int lineNumber, String colname,Vector stream)
    {
        return getColumnForParsing(lineNumber,colname,stream,null, 1);
    }

    private int getColumnForParsing(int lineNumber, String colname,Vector stream, int matchingCount)
    {
        return getColumnForParsing(lineNumber,colname,stream,null, matchingCount);
    }

    private int getColumnForParsing(int lineNumber,String colname, Vector stream,String appendStr )
    {
    	return getColumnForParsing(lineNumber,colname,stream,appendStr, 1);
    }

    /**
     * Returns the 1-based position of the matchingCount-th token equal to colname, or -1.
     * lineNumber is 1-based. When appendStr is given, tokens equal to colname+appendStr count
     * toward the same match counter. A line number beyond the stream is logged and gives -1.
     */
    private int getColumnForParsing(int lineNumber,String colname, Vector stream,String appendStr, int matchingCount )
    {
        String fromOutput = null;
        if((stream.size() >= lineNumber) && (lineNumber >= 0)) {
         int noOfTimesMatched = 0;        	
          fromOutput = (String) stream.elementAt(lineNumber-1);
         StringTokenizer outTok = new StringTokenizer(fromOutput);
         boolean columnexists = false;
         int tokens = outTok.countTokens();
         int j=0;
         for(j=1;j<=tokens;j++){
             String temp = outTok.nextToken();
             if(temp.equals(colname)) {
            	 if((++noOfTimesMatched) == matchingCount){
                     columnexists = true;
                     break;	 
            	 }
            	             	                    
             }
             if((appendStr != null) && temp.equals(colname+appendStr)) {
            	 if((++noOfTimesMatched) == matchingCount){
                     columnexists = true;
                     break;  
            	 }
             }
          }
          if(columnexists) return j;
         else  return -1;
        }
        else  {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")+ stream.size()+
                            " < "+ lineNumber+ ApplnMonitorUtil.getString(" for "),null);
            return -1;
        }

    }   

	public int insertAMMO(String moname,int resourceid){
	    // Delegates with 1 as the third argument.
	    return insertAMMO(moname,resourceid,1);
	}
}
