/*
 * Builds Excel workbooks for monitoring reports and writes them to an HTTP response.
 * generateExcelReport picks one sheet builder by a numeric report type. Each builder reads its
 * inputs from the given map and places cells at fixed row and column positions. The finished
 * workbook is serialized into a byte buffer before the content type, length and bytes are sent.
 * Each builder starts with addHeader (logo plus a merged heading over rows 0 to 2), and most end
 * with addFooter for page numbering. All styles, palette colors and pictures go into the single
 * workbook held by the instance, which every call of generateExcelReport writes out whole.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.json.JSONObject;

public class GenerateExcel {

	   /**
	    * Workbook shared by every helper in the class: the style getters, the palette changes,
	    * addHeader's logo and the graph pictures are all created on this field, and
	    * generateExcelReport serializes it. Each builder also takes a workbook parameter that
	    * hides this field inside the builder, so callers must pass this same object or the sheet
	    * and its styles would belong to different workbooks.
	    */
	   HSSFWorkbook wb = new HSSFWorkbook();
	   /**
	    * Dispatches on reporttype to one builder: 1, 2, 3 to 8, 15, 18, 25, 28, 29 and 30 each map
	    * to one method. Any other value adds no sheet, but the workbook is still written. Any
	    * exception that reaches this method, including one from a builder that has no try block of
	    * its own, is printed and swallowed. The caller then sees no error, and if it came before
	    * the write, the response gets no workbook.
	    */
	   public void generateExcelReport(int reporttype , Map map , HttpServletResponse response)
	   {
	    	try
	    	{    
	    		// The workbook is written to memory first so that its exact byte count is known;
	    		// the Content-Length header set below comes from this buffer's size.
	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
			if(reporttype==1){
			
			haSnapshotReport(wb , map);
			}
			else if(reporttype==3){
	    		outageReport(wb , map);
	    		}
	    		else if(reporttype==4){
	    	
	    		availabilityTrendReport(wb , map);

	    		}
	    		else if(reporttype==5){
	    	
	    		availabilitySnapshotReport(wb , map);

	    		}
	    		else if(reporttype==6){
	    		availabilityTrendDowntimeReport(wb , map);
	    		}
	    		else if(reporttype==7){
	    		
	    		capacityPlanningReport(wb , map);
	    		}
	    		else if(reporttype==8){
	    		
	    		capacityPlanningReportIndividualAttribute(wb , map);
	    		}
	    		else if(reporttype==15){
	    	
	    		getMSSQLGeneralDetailsReport(wb , map);
	    		}else if(reporttype==2){
	    	
	    		EventListReport(wb , map);
	    		}
	    		
	    		else if(reporttype==18){
	    		getMSSQLPerformanceReport(wb , map);
	    		}
	    		else if(reporttype==25){
	    		getSessionsReport(wb , map);
	    		}else if(reporttype==28){
	    		capacityPlanningDisk(wb , map);
	    		}else if(reporttype==29){
	    		getPollDataAttribute(wb , map);
	    		
	    		}else if(reporttype==30){
	    		getDBUsersReport(wb , map);
	    		}
	    		
	    	   	 // The write runs only after the builder returns. A builder that caught its own
	    	   	 // exception part way still yields a file holding whatever rows it had already
	    	   	 // added, usually without a footer.
	    	   	 wb.write(baos);	    		
			 response.setContentType("application/vnd.ms-excel");
    			 response.setContentLength(baos.size());
    			 response.getOutputStream().write(baos.toByteArray());
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    }
 
	
	
    /**
     * Lists events grouped by source. For each entry of the "data" map that has at least one
     * Properties, it writes a shaded row with the SOURCE of the first element, then one row per
     * event with a severity-coloured status cell, the TIME text and the TEXT message. The order of
     * the groups follows HashMap iteration, so it is not stable between runs.
     */
    public void EventListReport(HSSFWorkbook wb, Map map) {
        try {
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("webclient.fault.alarmdetails.operations.events"));
            // The heading text here is a fixed localized string, not a map value; endcolumn 5
            // makes the merged heading span columns 1 to 5.
            addHeader(sheet, FormatUtil.getString("am.webclient.alerthistory.limit.text"), (short) 5);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            // Fit height and width of 1 together with autobreaks scale the printout to a single
            // page; every builder repeats these calls for its own sheet.
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            sheet.setColumnWidth((short) 1, (short) 4000);
            sheet.setColumnWidth((short) 2, (short) 7000);
            sheet.setColumnWidth((short) 3, (short) 14000);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy,HH:MM");
            Date resultdate = new Date();

            // getTableHeader returns a new style object on each call, so the alignment and fill
            // changes made here affect only this sheet's heading cells.
            HSSFCellStyle style = getTableHeader();
            style.setAlignment((short) 2);
            style.setFillForegroundColor((short) 23);
            style.setFillPattern((short) 1);

            // Fill index 22 is also the palette slot that getGray25 recolors. Palette colors apply
            // to the whole workbook when it is written, so these source rows show whatever color
            // that slot holds at that time.
            HSSFCellStyle boldstyle = getBoldStyle();
            boldstyle.setFillForegroundColor((short) 22);
            boldstyle.setFillPattern((short) 1);
            HSSFCellStyle backgroundstyle = getWhite();
            backgroundstyle.setAlignment((short) 2);
            HSSFCellStyle statusBGStyle = null;

            HSSFRow row = sheet.createRow(5);
            CreateCell(sheet, row, (short) 1, FormatUtil.getString("am.webclient.recent5alerts.columnheader.status"), style);
            CreateCell(sheet, row, (short) 2, FormatUtil.getString("am.webclient.systemsettings.datesettings.text"), style);
            CreateCell(sheet, row, (short) 3, FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"), style);
           
            // "data" must map entity keys to lists of Properties. If it is absent, the loop below
            // throws, the catch prints the error and the sheet keeps only its headings, with no
            // footer.
            HashMap<String,ArrayList<Properties>> hashdata =(HashMap) map.get("data");
       	 
            // k is advanced before each createRow, so the first source row lands on row 6,
            // directly under the column headings in row 5.
            int k=5;
        for(String entity:hashdata.keySet()){    
        	ArrayList<Properties> list=hashdata.get(entity);
            // An entity with an empty list adds nothing, not even its source row.
            if(list.size()>=1){
            	 // Only the first element's SOURCE is shown for the group; SOURCE values of later
            	 // elements in the same list are not printed.
            	 Properties props=list.get(0);
            	 String source=props.getProperty("SOURCE");
            	 
            	 k++;
            	 HSSFRow row1 = sheet.createRow((short)k);
                 CreateCell(sheet, row1, (short) 1, source, boldstyle);
                 CreateCell(sheet, row1, (short) 2, "", boldstyle);
                 CreateCell(sheet, row1, (short) 3, "", boldstyle);
           for(Properties prop:list){     	
            k++;
            row = sheet.createRow((short) k);
            String status = prop.getProperty("SEVERITY");	
            String time=prop.getProperty("TIME");
            String text=prop.getProperty("TEXT");     
            // A null SEVERITY gives the fill index 22 style and an unknown one the index 63 style;
            // see getSeverityImageForHealthInExcel for the full mapping.
            statusBGStyle = getSeverityImageForHealthInExcel(status);
            // Only event rows get this fixed height; source rows keep the default height.
            row.setHeight((short) 1100);
            CreateCell(sheet, row, (short) 1, "", statusBGStyle);
            CreateCell(sheet, row, (short) 2, time, backgroundstyle);
            CreateCell(sheet, row, (short) 3, text, backgroundstyle);
            
             }
            }
         }
            addFooter(sheet);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * Builds the snapshot sheet: run date and legend in rows 4 and 5, column headings in row 8,
	 * blank rows 9 and 10, and data from row 11. Each element of "data" is a list whose index 1 is
	 * the name, 2 the type, 3 and 4 availability and health strings of the form "severity#..." and
	 * 5 a message. With "withhost" equal to "true", index 6 must be a list of Properties, and one
	 * row per monitor replaces the single row per entry.
	 */
	public void haSnapshotReport(HSSFWorkbook wb , Map map)
    {
		try{
			String heading = (String) map.get("heading");
			   HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.snapshotreport.text"));
			   addHeader(sheet , heading , (short)5);
	  		   HSSFPrintSetup ps = sheet.getPrintSetup();
			   sheet.setAutobreaks(true);
			
			   ps.setFitHeight((short)1);
	    	   ps.setFitWidth((short)1);
			   sheet.setColumnWidth((short)1, (short)7000);
			   sheet.setColumnWidth((short)2,(short)4000);
			   sheet.setColumnWidth((short)3,(short)4000);
			   sheet.setColumnWidth((short)4,(short)7000);
			   sheet.setColumnWidth((short)5,(short)7000);
			   
			   // The run date printed in row 5 uses this day-month-two-digit-year, hour:minute
			   // pattern, taken from the current time.
			   SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy,HH:mm");
			   Date resultdate = new Date();
			    
			   HSSFCellStyle style = getTableHeader();
			   style.setAlignment((short)2);
			   HSSFCellStyle substyle = getTableSubHeader();
			   HSSFCellStyle boldstyle = getBoldStyle();
			   HSSFCellStyle backgroundstyle = null;
			   HSSFCellStyle availabilitybackgroundimagestyle = null;
			   HSSFCellStyle healthbackgroundimagestyle = null;
			   // "data" must be present; its size drives the main loop, and a null value throws
			   // before any heading row is made.
			   List alldata = (List) map.get("data");
			   int alldatasize = alldata.size();
			   
			   // m is one past the last used column: 6 with hosts (columns 1 to 5) and 5 without
			   // (columns 1 to 4). The blank rows 9 and 10 are filled up to that bound.
			   int m = 6;
			   String withhost = (String)map.get("withhost");
			   boolean isHost = false;
			   // Only the exact string "true" enables the host layout; null or any other value
			   // keeps the plain layout.
			   if("true".equals(withhost)){
			   // Column 4 holds host names in this layout, so it is widened beyond the 7000 set
			   // earlier.
			   sheet.setColumnWidth((short)4,(short)10000);
			   isHost = true;
			   }
			   
			   HSSFRow timerow = sheet.createRow(4);
			   HSSFCell cell42 = timerow.createCell((short)1);
			   cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
			   cell42.setCellStyle(boldstyle);
			   HSSFCell cell432 = timerow.createCell((short)4);
			   cell432.setCellValue(FormatUtil.getString("am.webclient.reports.excel.legend.text"));
			   cell432.setCellStyle(boldstyle);
			   HSSFCell cell4300 = timerow.createCell((short)5);
			   cell4300.setCellValue("");
			   cell4300.setCellStyle(boldstyle);
			   
			   HSSFRow valuerow = sheet.createRow(5);
			   HSSFCell cell52 = valuerow.createCell((short)1);
			   cell52.setCellValue(sdf.format(resultdate));
			   cell52.setCellStyle(boldstyle);
			   // The legend puts the group-row fill (getGray25) in column 4 beside its label in
			   // column 5, matching the fill used for "HAI" names below.
			   HSSFCell cell433 = valuerow.createCell((short)4);
			   cell433.setCellValue("");
			   cell433.setCellStyle(getGray25());
			   HSSFCell cell434 = valuerow.createCell((short)5);
			   cell434.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
			   cell434.setCellStyle(boldstyle);
			  
			   HSSFRow row = sheet.createRow(8);
			    
			   if(!isHost){
			   m = 5;
			    CreateCell(sheet , row , (short)1 , FormatUtil.getString("am.webclient.monitorstab.text"),  style);
				   }else{
				    
			    CreateCell(sheet , row , (short)1 , FormatUtil.getString("am.webclient.common.util.MGSTR"),  style);
			    }
			   CreateCell(sheet , row , (short)2 , FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability"),  style);
			   CreateCell(sheet , row , (short)3 , FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health"),  style);
			   if(isHost){
			   CreateCell(sheet , row , (short)4 , FormatUtil.getString("am.webclient.reports.functionalhostname.text"),  style);
			   CreateCell(sheet , row , (short)5 , FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"),  style);
			   }else{
			  
			    CreateCell(sheet , row , (short)4 , FormatUtil.getString("am.webclient.recent5alerts.columnheader.message"),  style);
			    }
			   
			   // Each blank cell calls getWhite(), so each one gets its own new style record in
			   // the workbook.
			   HSSFRow row9 = sheet.createRow(9);
			   for(int j=1;j<m;j++){
			   CreateCell(sheet , row9 , (short)j , "",  getWhite());
			    }
			   HSSFRow row10 = sheet.createRow(10);
			   for(int j=1;j<m;j++){
			   CreateCell(sheet , row10 , (short)j , "",  getWhite());
			    }
				
			   String Root_Dir = System.getProperty("webnms.rootdir");
			   int k=10;
			   for(int g=0;g<alldatasize;g++){
				ArrayList datarow = (ArrayList) alldata.get(g);
				int rowsize = datarow.size();
				String Aimg = "";
				String Himg = "";
				String avail = "";String text = "";
				String health ="";
				// Availability, health and message are read only when the list has more than three
				// elements. A list of four or five elements throws at index 5. Shorter lists keep
				// the empty defaults and get the fallback fills, but indexes 1 and 2 are still
				// read below.
				if(rowsize > 3){
				avail = datarow.get(3).toString();
				health = datarow.get(4).toString();
			    text = datarow.get(5).toString();
			    text = FormatUtil.findReplace(text,"<br>","");
		        // Only the part before the first "#" is kept as the severity key. For example,
		        // "Up#99.5" gives ["Up", "99.5"] and Aimg "Up". A value without "#" splits into
		        // one part, so Aimg stays "" and the fallback fill is used.
		        String[] t1 = avail.split("#");
		        if(t1.length > 1)
		        Aimg = t1[0];
		        String[] t2 = health.split("#");
			    if(t2.length > 1)
		        Himg = t2[0];
				}
			   // Himg is never null here (it starts as ""), so an entry without a health value
			   // falls to the index 63 branch, not the null branch of the helper.
			   healthbackgroundimagestyle = getSeverityImageForHealthInExcel(Himg);
			   availabilitybackgroundimagestyle = getSeverityImageForAvailabilityInExcel(Aimg);
				String name = datarow.get(1).toString();
				String type = datarow.get(2).toString();
				// "HAI" entries get the getGray25 fill and all others white. In the host layout
				// this choice is replaced by white before any cell is written.
				if("HAI".equals(type))
	            backgroundstyle = getGray25();
				else
				backgroundstyle = getWhite();
			    // In the host layout the name and the two colour cells appear only on the group's
			    // first monitor row; later rows leave columns 1 to 3 blank. A group whose monitor
			    // list is empty writes no row at all.
			    if(isHost)
			    {
			    backgroundstyle = getWhite();
				// Index 6 must hold an ArrayList of Properties with "moname" and "momessage"; a
				// missing index throws and ends the sheet.
				ArrayList<Properties> allMonitors = (ArrayList) datarow.get(6);
                for(int j=0;j<allMonitors.size();j++){
				Properties rows = allMonitors.get(j);
                String moname = rows.getProperty("moname");
                String momessage = rows.getProperty("momessage");
                // Only non-null messages have their "<br>" tags removed; a null message is passed
                // on as it is.
                if(momessage != null)
                momessage = FormatUtil.findReplace(momessage,"<br>","");
                // k is shared by all groups, so each monitor row follows directly after the
                // previous group's rows with no spacer.
                k++;
		        HSSFRow row1 = sheet.createRow((short)k);
                
                if(j == 0){
                CreateCell(sheet , row1 , (short)1 , name, getGray25());
				CreateCell(sheet , row1 , (short)2 , "", availabilitybackgroundimagestyle);
				CreateCell(sheet , row1 , (short)3 , "", healthbackgroundimagestyle);
				CreateCell(sheet , row1 , (short)4 , moname ,  backgroundstyle);
				CreateCell(sheet , row1 , (short)5 , momessage,  backgroundstyle);
				}else{
				
				CreateCell(sheet , row1 , (short)1 , "",  backgroundstyle);
				CreateCell(sheet , row1 , (short)2 , "",  backgroundstyle);
				CreateCell(sheet , row1 , (short)3 , "",  backgroundstyle);
				CreateCell(sheet , row1 , (short)4 , moname ,  backgroundstyle);
				CreateCell(sheet , row1 , (short)5 , momessage,  backgroundstyle);
				}
				}
				}else{
				
				// Without hosts, each entry produces exactly one row, whose message column is 4
				// instead of 5.
				k++;
		        HSSFRow row1 = sheet.createRow((short)k);
				CreateCell(sheet , row1 , (short)1 , name, backgroundstyle);
				CreateCell(sheet , row1 , (short)2 , "",  availabilitybackgroundimagestyle);
				CreateCell(sheet , row1 , (short)3 , "",  healthbackgroundimagestyle);
				CreateCell(sheet , row1 , (short)4 , text,  backgroundstyle);
				}
				}
			  
			   addFooter(sheet);
			   }catch(Exception ex){
			   ex.printStackTrace();
			   }
	     }
    
    /**
     * Compares outage counts and durations between a previous and a current period. Rows 4 to 6
     * hold the period labels with their from and to values, plus the business hour name unless
     * "Bname" is "oni". Row 8 holds merged column headings, row 9 sub headings, and rows 10 and 11
     * are blank. Only entries of type "HAI" become data rows, starting at row 12.
     */
    public void outageReport(HSSFWorkbook wb , Map map)
    {
    	try{
    	String heading =  (String)map.get("heading");
    	HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filemname.outagecomparison.text"));
    	// endcolumn 9 matches the last data column, so the merged heading covers columns 1 to 9.
    	addHeader(sheet ,heading , (short)9);
    	HSSFPrintSetup ps = sheet.getPrintSetup();
    	sheet.setAutobreaks(true);

        	ps.setFitHeight((short)1);
        	ps.setFitWidth((short)1);
        	sheet.setColumnWidth((short)1, (short)7000);
        	sheet.setColumnWidth((short)2,(short)4000);
        	sheet.setColumnWidth((short)3,(short)5000);
	        sheet.setColumnWidth((short)5,(short)6000);
	        sheet.setColumnWidth((short)8,(short)6000);
	        
	        HSSFCellStyle style = getTableHeader();
	        style.setAlignment((short)2);
	        HSSFCellStyle substyle = getTableSubHeader();
	        HSSFCellStyle boldstyle = getBoldStyle();
		    
	        HSSFCellStyle backgroundstyle = null;
            
            // "timeprops" must be present whether or not "custom" is set, because its four values
            // are read unconditionally just after the label selection.
            Properties timeprops = (Properties)map.get("timeprops");
            String timeperiod = (String)map.get("timeperiod");
            String Bname= (String)map.get("Bname");
            String custom = (String)map.get("custom");
            String t1="";
            String t2="";
            // With custom "true", each label is the period's from and to values in parentheses,
            // joined by " - ". Otherwise "month" selects month labels and any other value, null
            // included, selects week labels.
            if(custom!=null && custom.equals("true")){
            t1 = "(" + timeprops.getProperty("previousfrom") + " - " + timeprops.getProperty("previousto") + ")";
            t2 = "(" + timeprops.getProperty("currentfrom") + " - " + timeprops.getProperty("currentto") + ")";
            }else if("month".equals(timeperiod)){
            t1 = FormatUtil.getString("Last Month");
            t2 = FormatUtil.getString("This Month");
            }else{
            t1 = FormatUtil.getString("Last Week");
            t2 = FormatUtil.getString("This Week");
            }
            String previousfrom = timeprops.getProperty("previousfrom");
            String previousto = timeprops.getProperty("previousto");
            String currentfrom = timeprops.getProperty("currentfrom");
            String currentto = timeprops.getProperty("currentto");
            	
            HSSFRow timerow = sheet.createRow(4);
	    	HSSFCell cell41 = timerow.createCell((short)2);
	    	cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.outagereport.previousperiod.text"));
	    	cell41.setCellStyle(boldstyle);
	    	HSSFCell cell42 = timerow.createCell((short)3);
	    	cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.outagereport.thisperiod.text"));
	    	cell42.setCellStyle(boldstyle);
	    	// When Bname is exactly "oni", the business hour label and value are left out. Any
	    	// other value, null included, is printed in column 5.
	    	if(!"oni".equals(Bname)){
	    	HSSFCell cell412 = timerow.createCell((short)5);
            cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
            cell412.setCellStyle(boldstyle);
            }
	    	
	        HSSFRow fromrow = sheet.createRow(5);
            HSSFCell cell51 = fromrow.createCell((short)1);
            cell51.setCellValue(FormatUtil.getString("am.webclient.historydata.capfrom.text") + ":");
	    	cell51.setCellStyle(boldstyle);
	    	HSSFCell cell52 = fromrow.createCell((short)2);
            cell52.setCellValue(previousfrom);
            cell52.setCellStyle(getWhite());
            HSSFCell cell53 = fromrow.createCell((short)3);
            cell53.setCellValue(currentfrom);
            cell53.setCellStyle(getWhite());
            if(!"oni".equals(Bname)){
            HSSFCell cell422 = fromrow.createCell((short)5);
	    	cell422.setCellValue(Bname);
	    	cell422.setCellStyle(boldstyle);
	    	}
	    	
	        HSSFRow torow = sheet.createRow(6);
            HSSFCell cell61 = torow.createCell((short)1);
            cell61.setCellValue(FormatUtil.getString("am.webclient.historydata.capto.text") + ":");
	    	cell61.setCellStyle(boldstyle);
            HSSFCell cell62 = torow.createCell((short)2);
            cell62.setCellValue(previousto);
            cell62.setCellStyle(getWhite());
            HSSFCell cell63 = torow.createCell((short)3);
            cell63.setCellValue(currentto);
            cell63.setCellStyle(getWhite());
	    	
	    	
	    	HSSFRow row = sheet.createRow(8);
	    	HSSFCell cell = row.createCell((short)1);
	    	cell.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
	    	cell.setCellStyle(style);
	    	HSSFCell cell2 = row.createCell((short)2);
	    	// The localized heading receives t2 as its argument, so the current-period label built
	    	// above appears inside the merged heading over columns 2 and 3.
	    	cell2.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.thisperiod.text",new String[]{t2}));
	    	cell2.setCellStyle(style);
	    	// Region arguments are first row, first column, last row, last column, so this merges
	    	// row 8 across columns 2 and 3. The same pattern pairs 4 with 5, 6 with 7 and 8 with
	    	// 9.
	    	sheet.addMergedRegion(new Region(8, (short) 2, 8, (short) 3));
	    	HSSFCell cell3 = row.createCell((short)4);
	    	cell3.setCellValue(FormatUtil.getString("am.webclient.reports.outagetime.compariosonreport.tableheading.lastperiod.text",new String[]{t1}));
	    	cell3.setCellStyle(style);
	    	sheet.addMergedRegion(new Region(8, (short) 4, 8, (short) 5));
	    	HSSFCell cell4 = row.createCell((short)6);
	    	cell4.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
	    	cell4.setCellStyle(style);
	    	sheet.addMergedRegion(new Region(8, (short) 6, 8, (short) 7));
	    	HSSFCell cell5 = row.createCell((short)8);
	    	cell5.setCellValue(FormatUtil.getString("am.webclient.reports.downtimeduration.compariosonreport.text"));
	    	cell5.setCellStyle(style);
	    	sheet.addMergedRegion(new Region(8, (short) 8, 8, (short) 9));
	    	
	    	// Row 9 splits each merged heading into its two sub columns: count and duration for
	    	// the periods, and value and percent for change and difference.
	    	HSSFRow row3 = sheet.createRow(9);
	    	HSSFCell cell30 = row3.createCell((short)1);
            cell30.setCellValue("");
            cell30.setCellStyle(substyle);
			HSSFCell cell31 = row3.createCell((short)2);
            cell31.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
            cell31.setCellStyle(substyle);
			HSSFCell cell32 = row3.createCell((short)3);
            cell32.setCellValue(FormatUtil.getString("am.webclient.historydata.duration.text"));
            cell32.setCellStyle(substyle);
            HSSFCell cell33 = row3.createCell((short)4);
            cell33.setCellValue(FormatUtil.getString("am.webclient.mysql.graph.count"));
            cell33.setCellStyle(substyle);
            HSSFCell cell34 = row3.createCell((short)5);
            cell34.setCellValue(FormatUtil.getString("am.webclient.historydata.duration.text"));
            cell34.setCellStyle(substyle);
            HSSFCell cell35 = row3.createCell((short)6);
            cell35.setCellValue(FormatUtil.getString("am.webclient.reports.change.compariosonreport.text"));
            cell35.setCellStyle(substyle);
            HSSFCell cell36 = row3.createCell((short)7);
            cell36.setCellValue("%");
            cell36.setCellStyle(substyle);
            HSSFCell cell37 = row3.createCell((short)8);
            cell37.setCellValue(FormatUtil.getString("am.webclient.reports.difference.compariosonreport.text"));
            cell37.setCellStyle(substyle);
            HSSFCell cell38 = row3.createCell((short)9);
            cell38.setCellValue("%");
            cell38.setCellStyle(substyle);
            
            // Rows 10 and 11 are drawn as empty white cells over columns 1 to 9 to separate the
            // headings from the data.
            HSSFRow row311 = sheet.createRow(10);
            for(int y=1; y<10; y++){
           	 CreateCell(sheet , row311 , (short)y , "", getWhite());
           	 }
             
            HSSFRow row312 = sheet.createRow(11);
            for(int y=1; y<10; y++){
           	 
			 CreateCell(sheet , row312 , (short)y , "", getWhite());
           	 }	
            
            // Each element of "data" is a list read by index: 1 name, 2 and 3 the count and
            // duration in milliseconds shown under the last-period heading, 4 and 5 those shown
            // under the this-period heading, 6 and 7 change and its percent, 8 and 9 difference in
            // milliseconds and its percent, and 10 the type.
            List alldata = (List) map.get("data");
			int alldatasize = alldata.size();
            // j starts at 11 and is advanced only for "HAI" entries, so the first data row is 12
            // and other types leave no row behind.
            int j=11;
            for(int g=0;g<alldatasize;g++){
			 ArrayList a1 = (ArrayList) alldata.get(g);
			 String mgname = a1.get(1).toString();
			 String LastOutage = a1.get(2).toString();
			 // Durations are parsed as long milliseconds, rounded to whole seconds and formatted.
			 // For example, 3725400 gives 3725000, which prints as 01, 02 and 05 with the hour,
			 // minute and second unit strings. All fields are parsed for every entry, so a
			 // non-numeric duration throws even for entries that are not written.
			 String LastDuration = format(roundOffToNearestSeconds(Long.parseLong(a1.get(3).toString())));
			 String ThisOutage = a1.get(4).toString();
			 String ThisDuration = format(roundOffToNearestSeconds(Long.parseLong(a1.get(5).toString())));
			 String cg = a1.get(6).toString();
			 String cgpercent = a1.get(7).toString();
			 String diff = format(roundOffToNearestSeconds(Long.parseLong(a1.get(8).toString())));
			 String diffpercent = a1.get(9).toString();
			 String type = a1.get(10).toString();
			 
				// A style is chosen by type here but then replaced with white on the next
				// statement, so every written row is white.
				if("HAI".equals(type)){
				j++;
	            backgroundstyle = getGray40();
				}else if("SUBGROUP".equals(type)){
				backgroundstyle = getGray25();	
				}else
				backgroundstyle = getWhite();
				
				backgroundstyle = getWhite();
					
				if("HAI".equals(type)){
			    HSSFRow row1 = sheet.createRow((short)j);
			    HSSFCell cell71 = row1.createCell((short)1);
			    cell71.setCellValue(mgname);
			    cell71.setCellStyle(backgroundstyle);
			    HSSFCell cell72 = row1.createCell((short)2);
			    // Counts are stored as numbers via Integer.parseInt, while durations stay
			    // formatted text, so only the count and percent columns can be used in spreadsheet
			    // arithmetic.
			    cell72.setCellValue(Integer.parseInt(ThisOutage));
			    cell72.setCellStyle(backgroundstyle);
			    HSSFCell cell73 = row1.createCell((short)3);
			    cell73.setCellValue(ThisDuration);
			    cell73.setCellStyle(backgroundstyle);
			    HSSFCell cell74 = row1.createCell((short)4);
			    cell74.setCellValue(Integer.parseInt(LastOutage));
			    cell74.setCellStyle(backgroundstyle);
			    HSSFCell cell75 = row1.createCell((short)5);
			    cell75.setCellValue(LastDuration);
			    cell75.setCellStyle(backgroundstyle);
			    HSSFCell cell76 = row1.createCell((short)6);
			    cell76.setCellValue(Integer.parseInt(cg));
			    cell76.setCellStyle(backgroundstyle);
			    HSSFCell cell77 = row1.createCell((short)7);
			    // The literal "NA" is kept as text; any other value must parse as a float or the
			    // row throws and the sheet ends without a footer.
			    if("NA".equals(cgpercent)){
			    cell77.setCellValue(cgpercent);
			    }else{
			    cell77.setCellValue(Float.parseFloat(cgpercent));
			    }
			    cell77.setCellStyle(backgroundstyle);
			    HSSFCell cell78 = row1.createCell((short)8);
			    cell78.setCellValue(diff);
			    cell78.setCellStyle(backgroundstyle);
			    HSSFCell cell79 = row1.createCell((short)9);
			    if("NA".equals(diffpercent)){
			    cell79.setCellValue(diffpercent);
			    }else{
			    cell79.setCellValue(Float.parseFloat(diffpercent));
			    }
			    cell79.setCellStyle(backgroundstyle);
				}
           	 }
           	 
    	 // The footer is reached only when every row parsed; any exception in the loop skips it
    	 // through the catch below.
    	 addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}
    }
     
     
    
    /**
     * Builds a twelve-period trend table for one group and places graph images below it. Rows 4 to
     * 6 carry the run date, the period, the group name, an optional SLA target and the business
     * hours. Row 10 holds the column headings, and each "HAI" entry fills rows 11 to 22 from its
     * map keyed "1" to "12". Pictures from "images" start at row 30, 20 rows apart, under heading
     * rows 28, 48 and 68.
     */
    public void availabilityTrendDowntimeReport(HSSFWorkbook wb , Map map)
    {
    	try{
    	String heading =  (String)map.get("heading");
    	HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.AvailabilityTrend&DowntimeReport.text"));
    	// The patriarch is created once and handed to addHeader, so the logo and the graph
    	// pictures added later are placed on the same drawing patriarch of the sheet.
    	HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
    	addHeader(sheet ,heading ,(short)14 , patriarch);
    	HSSFPrintSetup ps = sheet.getPrintSetup();
    	sheet.setAutobreaks(true);
    	ps.setFitHeight((short)1);
    	ps.setFitWidth((short)1);
        	sheet.setColumnWidth((short)5, (short)7000);
		sheet.setColumnWidth((short)6, (short)7000);
		sheet.setColumnWidth((short)7, (short)7000);
		sheet.setColumnWidth((short)8, (short)7000);
		sheet.setColumnWidth((short)9, (short)4000);
		sheet.setColumnWidth((short)10, (short)4000);
		sheet.setColumnWidth((short)11, (short)4000);
		
      int k=11;
      // The run date printed in row 4 uses this day-month-four-digit-year, hour:minute:second
      // pattern.
      SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy,HH:mm:ss");
	 Date resultdate = new Date();
	 // The array is indexed with Calendar.MONTH, which runs from 0 for January to 11, so
	 // cal.get(MONTH) maps directly to these names.
	 String[] strMonths = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sept","Oct","Nov","Dec"};
	        HSSFCellStyle style = getTableHeader();
	        style.setAlignment((short)2);
	        HSSFCellStyle substyle = getTableSubHeader();
	        HSSFCellStyle boldstyle = getBoldStyle();
		 HSSFCellStyle backgroundstyle = null;
		 List alldata = (List) map.get("data");
		 int alldatasize = alldata.size();
	    
	    HSSFRow daterow = sheet.createRow(4);
	    HSSFCell cell32 = daterow.createCell((short)6);
	    cell32.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
	    cell32.setCellStyle(boldstyle);
	    HSSFCell cell33 = daterow.createCell((short)7);
	    cell33.setCellValue(sdf.format(resultdate));
	    cell33.setCellStyle(getWhite());
	    
	    String TimePeriod = (String) map.get("time");
	    String targetAvail = (String)map.get("targetAvail");
	    String Bname = (String) map.get("Bname");
            String mgname=null;
	   // The loop keeps the name of the last "HAI" entry; with none, mgname stays null and that
	   // null is what the group cells receive.
	   for(int g=0;g<alldatasize;g++){     
	    ArrayList a1 = (ArrayList) alldata.get(g);
            String type = a1.get(3).toString();
            if("HAI".equals(type)){
	    mgname = a1.get(2).toString();
	    }
	    }
	    
	    HSSFRow timerow = sheet.createRow(5);
	    HSSFCell cell41 = timerow.createCell((short)5);
	    cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
	    cell41.setCellStyle(boldstyle);
            HSSFCell cell42 = timerow.createCell((short)6);
	    cell42.setCellValue(FormatUtil.getString("am.weblogic.conversations.current"));
	    cell42.setCellStyle(boldstyle);
	    HSSFCell cell43 = timerow.createCell((short)7);
	    cell43.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
	    cell43.setCellStyle(boldstyle);
	    // The SLA column is added only when "targetAvail" is present, and its value is printed
	    // with " %" appended.
	    if(targetAvail != null){
	    HSSFCell cell44 = timerow.createCell((short)8);
	    cell44.setCellValue(FormatUtil.getString("am.webclient.manager.sla.text"));
	    cell44.setCellStyle(boldstyle);
	    }
	    if(!"oni".equals(Bname)){
	    HSSFCell cell412 = timerow.createCell((short)9);
	    cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
	    cell412.setCellStyle(boldstyle);
	    }
	   

	    HSSFRow valuerow = sheet.createRow(6);
	    HSSFCell cell51 = valuerow.createCell((short)5);
	    cell51.setCellValue(TimePeriod);
	    cell51.setCellStyle(getWhite());
	    
	    HSSFCell cell52 = valuerow.createCell((short)6);
            String month1 = null;
	    // "time" must not be null because equalsIgnoreCase is called on it. For "month" the cell
	    // shows the current month name and four-digit year joined by "-"; for any other value it
	    // shows today's date as day-month-year.
	    if(TimePeriod.equalsIgnoreCase("month")){
             Calendar cal1 = Calendar.getInstance();
	     month1 = strMonths[cal1.get(Calendar.MONTH)] + "-" + cal1.get(Calendar.YEAR);
	     cell52.setCellValue(month1);
 	    }else{
	    SimpleDateFormat sdf2 = new SimpleDateFormat ("dd-MM-yyyy");
        Date d1 = new Date();
        d1 = new Date(System.currentTimeMillis());
	    cell52.setCellValue(sdf2.format(d1));
	    }
	    cell52.setCellStyle(getWhite());
	    
	    HSSFCell cell53 = valuerow.createCell((short)7);
	    cell53.setCellValue(mgname);
	    cell53.setCellStyle(getWhite());
	    
	    if(targetAvail != null){
	    HSSFCell cell54 = valuerow.createCell((short)8);
	    cell54.setCellValue(targetAvail + " %");
	    cell54.setCellStyle(getWhite());
            }
            if(!"oni".equals(Bname)){
	    HSSFCell cell422 = valuerow.createCell((short)9);
	    cell422.setCellValue(Bname);
	    cell422.setCellStyle(getWhite());
	    }
    
	    // Row 10 holds the four table headings in columns 5 to 8, directly above the data rows
	    // that start at row 11.
	    HSSFRow tableheading = sheet.createRow(10);
		   
		    HSSFCell cell61 = tableheading.createCell((short)5);
		    cell61.setCellValue(FormatUtil.getString("am.reporting.timeperiods.name"));
	    	    cell61.setCellStyle(boldstyle);
            	    HSSFCell cell62 = tableheading.createCell((short)6);
		    cell62.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.availability.text"));
	    	    cell62.setCellStyle(boldstyle);
	    	    HSSFCell cell63 = tableheading.createCell((short)7);
		    cell63.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.downtimecount.text"));
	    	    cell63.setCellStyle(boldstyle);
	    	    HSSFCell cell64 = tableheading.createCell((short)8);
		    cell64.setCellValue(FormatUtil.getString("am.webclient.historydata.totaldown.text"));
	    	    cell64.setCellStyle(boldstyle);
    
	   
		    // Row 29 gets a caption in column 7 with the default style, just above the first
		    // picture, which starts at row 30.
		    HSSFRow graphheading = sheet.createRow(29);
		    HSSFCell cell65 = graphheading.createCell((short)7);
	    	    cell65.setCellValue(FormatUtil.getString("am.reporting.admin.summarymail.coloumn.availibility"));
               
            // r takes the values 28, 48 and 68, one heading row per picture slot, each two rows
            // above a picture that starts at 30, 50 or 70.
            int r=28;
		    
		    for(int i=0;i<3;i++){
		    
		    HSSFRow imageheading = sheet.createRow((short)r);
			
			    HSSFCell cell66 = imageheading.createCell((short)5);
			    cell66.setCellValue(FormatUtil.getString("am.webclient.common.util.MGSTR"));
		    	    cell66.setCellStyle(boldstyle);
		    	    
            	HSSFCell cell67 = imageheading.createCell((short)6);
			    cell67.setCellValue(mgname);
		    	    cell67.setCellStyle(getWhite());
		    	    if(!"oni".equals(Bname)){
			    HSSFCell cell68 = imageheading.createCell((short)7);
			    cell68.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
		    	    cell68.setCellStyle(boldstyle);
		    	    }
		    	    if(!"oni".equals(Bname)){
		    	    HSSFCell cell69 = imageheading.createCell((short)8);
				    cell69.setCellValue(Bname);
			    	    cell69.setCellStyle(getWhite());
			    	    }
		    // The step of 20 matches the row step used for the pictures below, keeping each
		    // heading aligned with its graph. A fourth picture at row 90 has no heading row.
		    r = r+20;
             }
		    
	   
	     for(int g=0;g<alldatasize;g++){
		     ArrayList a1 = (ArrayList) alldata.get(g);
		     String  type = a1.get(3).toString();
		     // Index 4 must be a HashMap keyed "1" to "12", each value a HashMap with "uptime",
		     // "downcount" and "totaldowntime".
		     HashMap data = (HashMap) a1.get(4);
                    if("HAI".equals(type)){
		
		    k++;
		    backgroundstyle = getGray40();
		    }else if("SUBGROUP".equals(type)){
		    backgroundstyle = getGray25();	
		    }else
		    backgroundstyle = getWhite();
		    backgroundstyle = getWhite();
		if("HAI".equals(type)){

        SimpleDateFormat sdf1 = new SimpleDateFormat ("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        Date d = new Date();
        String month = null;
        // z restarts at 11 for each "HAI" entry, so every such entry writes rows 11 to 22. With
        // several entries the rows are created again and the last entry's values remain.
        int z=11;
        String uptime = "NA";
        // The calendar starts 11 months back and advances one month per row (cal.add in the loop). The first
        // row is therefore the oldest month and the twelfth is the current month.
        cal.add(Calendar.MONTH,-11);
         // j runs from 12 down to 1, so row 11 shows key "12" and row 22 shows key "1". For "day",
         // j=12 gives now minus 11 × 86400000 ms, 11 days back, and j=1 gives now. 11 × 86400000 =
         // 950400000 fits in an int. The week branch needs the long literal because 11 × 604800000
         // = 6652800000 exceeds the int range.
         for(int j=12;j>0;j--){
        	if(TimePeriod.equalsIgnoreCase("day")){
            d = new Date(System.currentTimeMillis() - ((j-1) * 86400000));
        	}else if(TimePeriod.equalsIgnoreCase("week")){
        	d = new Date(System.currentTimeMillis() - ((j-1) * 604800000L));	
        	}else{
            month = strMonths[cal.get(Calendar.MONTH)] + "-" + cal.get(Calendar.YEAR);
            }
            HSSFRow row1 = sheet.createRow((short)z++);
            int key=j;
            String keyName = key+"";
            // Every key from "1" to "12" must be present with all three fields. A missing one
            // throws, and the catch skips the rest of the table, the pictures and the footer.
            HashMap b1 = (HashMap) data.get(keyName);
            uptime = b1.get("uptime").toString();
            // The down count is parsed so that it is stored as a numeric cell through
            // CreateIntCell, while uptime and total downtime stay text.
            int downcount = Integer.parseInt(b1.get("downcount").toString());
            String totaldowntime = b1.get("totaldowntime").toString();
            AMLog.debug("The values in the Table are " + "keyName : " + keyName + " uptime : " + uptime + " downcount  : " + downcount + " total downtime : " + totaldowntime);
                  
                       
         if(!TimePeriod.equalsIgnoreCase("month"))
        {    
        CreateCell(sheet , row1 , (short)5 , sdf1.format(d) ,backgroundstyle);
	
           } 
        else{
        CreateCell(sheet , row1 , (short)5 , month ,backgroundstyle);
      
        }
        
        // The calendar advances on every row whatever the period, but only the month branch reads
        // it.
        cal.add(Calendar.MONTH, 1);
      
        if(!"NA".equals(uptime)){
        CreateCell(sheet, row1 , (short)6, uptime,  backgroundstyle);
      
        }else{
        CreateCell(sheet, row1 , (short)6, uptime,  backgroundstyle);
      
        }
      
        
     

      CreateIntCell(sheet, row1 , (short)7,downcount , backgroundstyle);

  
      CreateCell(sheet, row1 , (short)8 , totaldowntime,  backgroundstyle);

           
         
	     }

	     }
	     }
	     
		
    	
		// "images" must be a non-null list of path strings; each one becomes one picture.
		ArrayList images = (ArrayList)map.get("images");
	    
    	String Root_Dir = System.getProperty("webnms.rootdir");
    	HSSFSimpleShape shape12;
		HSSFClientAnchor anchor1;
    	int index = 0;
    	int c1 = 5;
		int c2 = 9;
		// The first picture spans columns 5 to 9 and rows 30 to 45. Only the rows move for later
		// ones, 20 at a time: 50 to 65, then 70 to 85.
		int r1 = 30;
		int r2 = 45;
    	for(int i=0;i<images.size();i++){
    	String graphs = (String)images.get(i);
    	// Splitting on "working" with limit 3 keeps the text after the second occurrence. For
    	// example, "a/working/b/working/graphs/x.jpg" gives "/graphs/x.jpg", and the next line turns it
    	// into "graphs/x.jpg". A path with fewer than two occurrences throws.
    	String[] grapharray = graphs.split("working", 3);
    	String graphpath = grapharray[2];
    	graphpath = graphpath.substring(1, graphpath.length());
        	// Backslashes become "/" in both the relative path and the root directory, so
        	// "graphs\x.jpg" under a root with backslashes joins into one forward-slash path.
        	graphpath = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
        	Root_Dir = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\" , "/" ,0);
    	String fileName = (Root_Dir+"/"+graphpath);
    	// File.length() returns 0 for a missing file, so the array is then empty. If opening or
    	// reading fails, the empty catch leaves the array as allocated and the picture is still
    	// added.
    	File picture = new File(fileName);
    	byte[] pictureData = null;
    		long length = picture.length();
    		pictureData = new byte[(int) length];
    		FileInputStream pictureIn = null;
    		try{
    		pictureIn = new FileInputStream(picture);
            pictureIn.read(pictureData);
    	} catch (Exception e) {
    	} finally {
    		if (pictureIn != null) {
    			pictureIn.close();
    		}
    	}
    	
    	
    	 
    	 // Every graph is registered as JPEG data whatever its file extension; the returned index
    	 // links the picture record to the shape created next.
    	 index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
    	 
    	 // Anchor arguments are the offsets inside the first and last cells followed by first
    	 // column, first row, last column and last row, so the picture runs from the top-left of
    	 // (c1, r1) to offset 255 in row r2 at column c2.
    	 anchor1 = new HSSFClientAnchor( 0,0,0,255,(short)c1,r1,(short)c2,r2);
    	 shape12 = patriarch.createPicture(anchor1, index);
    	 shape12.setShapeType(HSSFSimpleShape.OBJECT_TYPE_PICTURE);
    	 anchor1.setAnchorType( 2 );
    	 c1 = c1 + 0;
    	 c2 = c2 + 0;
         r1 = r1 + 20;
         r2 = r2 + 20;
	     }
	     
   
    addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}
	
    }
    
    /**
     * Lists collected values per monitor. "data" maps resource ids to maps with "displayName",
     * "attributeName" and a TreeMap from Long collection time to String value. Each monitor that
     * has points gets a name row, an optional attribute row, a heading row, one row per point and
     * three blank rows. The run date comes from "systime", and with no points at all a single "no
     * data" row replaces the tables.
     */
    public void getPollDataAttribute(HSSFWorkbook wb, Map map) {
        try {
            // parseBoolean yields true only for "true" in any case; a missing value counts as
            // false, which selects the single-attribute layout.
            boolean isManyAttributes = Boolean.parseBoolean((String) map.get("isManyAttributes"));
            HashMap outerDataMap = (HashMap) map.get("data");
            String heading = (String) map.get("heading");
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.poll.data.schedule.report.text"));
            addHeader(sheet, heading, (short) 5);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            sheet.setAutobreaks(true);
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Date resultdate = new Date();
            sheet.setColumnWidth((short) 1, (short) 7000);
            sheet.setColumnWidth((short) 2, (short) 8000);
            sheet.setColumnWidth((short) 3, (short) 8000);

            HSSFCellStyle style = getTableHeader();
            style.setAlignment((short) 2);
            HSSFCellStyle substyle = getTableSubHeader();
            HSSFCellStyle boldstyle = getBoldStyle();
            HSSFCellStyle backgroundstyle = getWhite();
            // The run date is taken from "systime", which must be a Date; the Date created above
            // is replaced and not printed.
            resultdate = (Date) map.get("systime");
            HSSFRow timerow = sheet.createRow(5);
            HSSFCell cell51 = timerow.createCell((short) 1);
            cell51.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
            cell51.setCellStyle(boldstyle);

            HSSFRow valuerow = sheet.createRow(6);
            HSSFCell cell61 = valuerow.createCell((short) 1);
            cell61.setCellValue(sdf1.format(resultdate));
            cell61.setCellStyle(getWhite());

            // In single-attribute mode the attribute name is shown once in the header rows instead
            // of inside each monitor block.
            if (!isManyAttributes) {
                HSSFCell cell52 = timerow.createCell((short) 2);
                cell52.setCellValue(FormatUtil.getString("Attribute"));
                cell52.setCellStyle(boldstyle);
                HSSFCell cell62 = valuerow.createCell((short) 2);
                cell62.setCellValue(FormatUtil.getString((String) map.get("attributeDisplayName")));
                cell62.setCellStyle(getWhite());
            }
            // With no monitors at all, a "no data" row is written at row 10 and the method returns
            // before addFooter, so this sheet has no page footer.
            if (outerDataMap.isEmpty()) {
                HSSFRow emptyValueRow = sheet.createRow(10);
                HSSFCell cell91 = emptyValueRow.createCell((short) 1);
                cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                cell91.setCellStyle(getWhite());
                return;
            }

            int startRow = 10;
            // Monitor blocks follow HashMap key order, so their sequence is not sorted by id or
            // name.
            Iterator it = outerDataMap.keySet().iterator();
            HashMap dataMap = null;
            TreeMap data = null;
            String displayName = null;
            int rowCount = startRow;
            boolean isEmpty = true;
            while (it.hasNext()) {
                String resID = (String) it.next();
                dataMap = (HashMap) outerDataMap.get(resID);
                data = (TreeMap) dataMap.get("data");
                // Monitors without points are skipped entirely. isEmpty stays true only if every
                // monitor was skipped.
                if (data.isEmpty()) {
                    continue;
                }
                isEmpty = false;
                HSSFRow monitorNameRow = sheet.createRow((short) rowCount);
                HSSFCell monitorNameRowCell = monitorNameRow.createCell((short) 1);
                monitorNameRowCell.setCellValue(FormatUtil.getString("am.webclient.recent5alerts.columnheader.name"));
                monitorNameRowCell.setCellStyle(boldstyle);

                displayName = (String) dataMap.get("displayName");
                HSSFCell monitorNameValueRowCel2 = monitorNameRow.createCell((short) 2);
                monitorNameValueRowCel2.setCellValue(displayName);
                monitorNameValueRowCel2.setCellStyle(backgroundstyle);

                // In many-attribute mode each block gets an extra attribute-name row, pushing its
                // heading and data one row lower.
                if (isManyAttributes) {
                    rowCount++;
                    HSSFRow attributeNameRow = sheet.createRow((short) rowCount);
                    HSSFCell attributeNameRowCell = attributeNameRow.createCell((short) 1);
                    attributeNameRowCell.setCellValue(FormatUtil.getString("am.reporttab.attributereport.name.text"));
                    attributeNameRowCell.setCellStyle(boldstyle);

                    displayName = FormatUtil.getString((String) dataMap.get("attributeName"));
                    HSSFCell attributeNameValueRowCel2 = attributeNameRow.createCell((short) 2);
                    attributeNameValueRowCel2.setCellValue(displayName);
                    attributeNameValueRowCel2.setCellStyle(backgroundstyle);
                }

                // Skips one blank row before the heading. Single-attribute example with two points
                // from row 10: name at 10, heading at 12, points at 13 and 14, and the next block
                // starts at 15 + 3 = 18.
                rowCount += 2;
                HSSFRow headingRow = sheet.createRow((short) rowCount);
                HSSFCell headingRowCell1 = headingRow.createCell((short) 1);
                headingRowCell1.setCellValue(FormatUtil.getString("am.webclient.monitor.resin.GC.collectionTime"));
                headingRowCell1.setCellStyle(boldstyle);
                HSSFCell headingRowCell2 = headingRow.createCell((short) 2);
                headingRowCell2.setCellValue(FormatUtil.getString("table.heading.value"));
                headingRowCell2.setCellStyle(boldstyle);
                rowCount++;

                data = (TreeMap) dataMap.get("data");
                Iterator dataIt = data.keySet().iterator();
                if (data.isEmpty()) {
                    HSSFRow dataRow = sheet.createRow((short) rowCount);
                    HSSFCell dataRow1 = dataRow.createCell((short) 1);
                    dataRow1.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                    dataRow1.setCellStyle(getWhite());
                } else {
                    long collectedTime;
                    String dataValue;
                    while (dataIt.hasNext()) {
                        // TreeMap keys come in ascending order, so the oldest point is printed
                        // first. Passing the long to format works because
                        // DateFormat.format(Object) accepts a Number as milliseconds.
                        collectedTime = (Long) dataIt.next();
                        dataValue = (String) data.get(collectedTime);
                        HSSFRow dataRow = sheet.createRow((short) rowCount);
                        HSSFCell dataRow1 = dataRow.createCell((short) 1);
                        dataRow1.setCellValue(sdf1.format(collectedTime));
                        dataRow1.setCellStyle(backgroundstyle);

                        HSSFCell dataRow2 = dataRow.createCell((short) 2);
                        dataRow2.setCellValue(dataValue);
                        dataRow2.setCellStyle(backgroundstyle);
                        rowCount++;
                    }
                }
                // Three empty rows separate consecutive monitor blocks.
                rowCount = rowCount + 3;
            }
            // When every monitor was skipped, the same "no data" row as the empty-map case goes to
            // row 10 and the method returns without a footer.
            if (isEmpty) {

                HSSFRow emptyValueRow = sheet.createRow(10);
                HSSFCell cell91 = emptyValueRow.createCell((short) 1);
                cell91.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                cell91.setCellStyle(getWhite());

                return;
            }

            addFooter(sheet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    
    /**
     * Shows one capacity-planning result as a time table. The run date and period come first, then
     * "#"-prefixed label rows 8 and 9 naming the monitor type, the category title and an
     * undersized yes/no derived from "calculatedTime". Row 11 holds the date, time and attribute
     * headings, and each entry of "resultmap" becomes one row from row 12. The entry key is a
     * millisecond timestamp and the value is a Properties of "<attrid>_csv" values.
     */
    public void capacityPlanningReportIndividualAttribute(HSSFWorkbook wb , Map map)
    {
    	try{
	    ArrayList attributeIDs=(ArrayList)map.get("attrids");
		String resourceType=(String)map.get("resourcetypename");
        String TimeConfig = (String)map.get("timeTitle");
        Properties attrNames = (Properties) map.get("attrnames");
        // The label used for the table column is read from "categoryTitle"; the "timeTitle" value
        // read just above is not printed.
        String  timeTitle = (String)map.get("categoryTitle");
        Properties reportProps = (Properties)map.get("reportprops");
    	String state = (String) map.get("state");
    	HashMap resultMap = (HashMap)map.get("resultmap");
    	String heading =  (String)map.get("heading");
    	String CapacityPlanning = FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
    	HSSFSheet sheet = wb.createSheet(CapacityPlanning);
        addHeader(sheet ,heading , (short)5);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
	    
	    ps.setFitHeight((short)1);
	    ps.setFitWidth((short)1);
	    SimpleDateFormat sdf1 = new SimpleDateFormat ("dd-MM-yyyy");
	    Date resultdate = new Date();
	    sheet.setColumnWidth((short)1, (short)7000);
	    sheet.setColumnWidth((short)2,(short)8000);
	    sheet.setColumnWidth((short)3,(short)8000);
	    
	    HSSFCellStyle style = getTableHeader();
	    style.setAlignment((short)2);
	    HSSFCellStyle substyle = getTableSubHeader();
	    HSSFCellStyle boldstyle = getBoldStyle();
	    HSSFCellStyle backgroundstyle = null;
	    ArrayList distime = (ArrayList)map.get("displaytime");
	    
	    resultdate = (Date) map.get("systime");
	    String TimePeriod = (String)map.get("period");
	    HSSFRow timerow = sheet.createRow(5);
	    HSSFCell cell41 = timerow.createCell((short)1);
	    cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
	    cell41.setCellStyle(boldstyle);
	    HSSFCell cell42 = timerow.createCell((short)2);
	    cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
	    cell42.setCellStyle(boldstyle);
	   
	    HSSFRow valuerow = sheet.createRow(6);
	    HSSFCell cell51 = valuerow.createCell((short)1);
	    cell51.setCellValue(sdf1.format(resultdate));
	    cell51.setCellStyle(getWhite());
	    
	    HSSFCell cell52 = valuerow.createCell((short)2);
	      cell52.setCellValue(TimePeriod);
	      cell52.setCellStyle(getWhite());
	    
	    // heading for commented rows 
	    HSSFRow commentRow1 = sheet.createRow(8);
	    HSSFCell cell81 = commentRow1.createCell((short)1);
	    // The "#" prefix sets these label cells apart from the data table, as in "#" followed by
	    // the monitor-name label.
	    cell81.setCellValue("#"+FormatUtil.getString("am.reporttab.vmreports.monitorname") );
	    cell81.setCellStyle(substyle);
	    
	    HSSFCell cell82 = commentRow1.createCell((short)2);
	    cell82.setCellValue("#"+resourceType);
	    cell82.setCellStyle(substyle);
	    
	  	    HSSFRow commentRow2 = sheet.createRow(9);
		    HSSFCell cell91 = commentRow2.createCell((short)1);
		    cell91.setCellValue("#"+timeTitle);
		    cell91.setCellStyle(substyle);
		    
		    ArrayList calculatedTime = (ArrayList)map.get("calculatedTime");
		    // "calculatedTime" must be a non-null list whose first element is a colour string.
		    // "red" in any case marks the result undersized, and any other colour marks it not
		    // undersized.
		    String color = (String)calculatedTime.get(0);
		    String status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
		    if(color.equalsIgnoreCase("red")){
		    	 status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
		     }
		    		    
		    HSSFCell cell92 = commentRow2.createCell((short)2);
		    cell92.setCellValue("#"+ status);
		    cell92.setCellStyle(substyle);
	    
             // A null or empty result map gives a single wide "no data" cell in row 11 instead of
             // the table.
             if( resultMap!= null && resultMap.size()>0 ){
	 	    HSSFRow tableRow11 = sheet.createRow(11);
	        HSSFCell cell11 = tableRow11.createCell((short)1);
	        cell11.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails.date"));
	        cell11.setCellStyle(substyle);
	        
	        HSSFCell cell12 = tableRow11.createCell((short)2);
	        cell12.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.hourlydetails.time"));
	        cell12.setCellStyle(substyle);
	        
	        
	        HSSFCell cell13 = tableRow11.createCell((short)3);
	        cell13.setCellValue(timeTitle);
	        cell13.setCellStyle(substyle);
	        
	        
	         Iterator itr1 = attributeIDs.iterator();
	        // Attribute columns start at 3, the same column as the category heading, so with at
	        // least one attribute that cell is created anew with the first attribute's name. Two
	        // attributes fill columns 3 and 4.
	        for(int i=0;i<attributeIDs.size();i++){	
	        	sheet.setColumnWidth((short) (i+3),(short)8000);
				HSSFCell tablecell = tableRow11.createCell((short) (i+3));
				String attID = (String)attributeIDs.get(i);
				tablecell.setCellValue(attrNames.getProperty(attID));
				tablecell.setCellStyle(substyle);
			 }
		  
		   // Keys are millisecond timestamps stored as strings, and rows follow HashMap iteration
		   // order rather than time order.
		   Iterator iter1 = resultMap.keySet().iterator();
		   SimpleDateFormat ft = new SimpleDateFormat ("MMM d,yyyy");
		   SimpleDateFormat ftHour = new SimpleDateFormat("H:mm");
		   
		    // The row index 12 + i and iter1.next() advance together, so every entry gets one row
		    // and the iterator is used exactly size times.
		    for(int i=0;i<resultMap.size();i++){
			   	HSSFRow Datarow = sheet.createRow((short) (12+i));
			   	String date = (String) iter1.next();
			   	// A key that is not a number throws here. The Long is passed straight to format,
			   	// which DateFormat accepts as milliseconds.
			   	Long dateLong = Long.parseLong(date);
				String day = ft.format(dateLong);
				Properties valueProps = (Properties) resultMap.get(date);
				// "H:mm" gives a 24-hour hour without a leading zero, such as 9:05 or 14:30.
				String hour = ftHour.format(dateLong);
				
			   	HSSFCell Datacell1 = Datarow.createCell((short)1);
			   	Datacell1.setCellStyle(substyle);
			   	Datacell1.setCellValue(day);
			   	
			   	HSSFCell Datacell2 = Datarow.createCell((short)2);
			   	Datacell2.setCellStyle(substyle);
			   	Datacell2.setCellValue(hour);
			   	
			   	for(int k = 0;k<attributeIDs.size();k++){
					  String attribute = (String) attributeIDs.get(k);
					  // Values are looked up as attribute id plus "_csv", so attribute "2" reads
					  // "2_csv". A missing value yields null for that cell.
					  String value = valueProps.getProperty(attribute+"_csv");
					  HSSFCell Datacell3 = Datarow.createCell((short)(k+3));
					  Datacell3.setCellStyle(substyle);
					  Datacell3.setCellValue(value);
				  }
		   
			   }   
		   }
	    else{
		 sheet.setColumnWidth((short)1,(short)25000);  
		 HSSFRow valuerow1 = sheet.createRow(11);
		 HSSFCell cellnew = valuerow1.createCell((short)1);
		 cellnew.setCellValue(FormatUtil.getString("customreport.nodata.time"));
		 cellnew.setCellStyle(boldstyle);
		 }
	    
	    addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}
	
    }
    /**
     * Lists disk capacity rows, one per entry of a TreeMap keyed by resource id, with the disk
     * name, status and a value joined to the total disk size. This builder has no try block, so an
     * exception propagates to generateExcelReport, whose catch then skips writing the workbook. It
     * also never calls addFooter.
     */
    public void capacityPlanningDisk(HSSFWorkbook wb , Map map){
    	String resourceType=(String)map.get("resourcetypename");
		String categoryTitle = (String)map.get("categoryTitle");
        String TimeConfig = (String)map.get("timeTitle");  
        String timeTitle = (String)map.get("categoryTitle"); 
    	// TreeMap orders the ids as strings, so "10" sorts before "9".
    	TreeMap resultMap = (TreeMap)map.get("resultMap");
    	String disk =  FormatUtil.getString("am.webclient.hostResource.servers.disk");
        String diskUtilization =  FormatUtil.getString("am.webclient.hostResource.servers.diskutil");
        String heading =  (String)map.get("heading");
        String headerCondition = (String) map.get("headerCondition");
        String CapacityPlanning = FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
        HSSFSheet sheet = wb.createSheet(CapacityPlanning);
        addHeader(sheet ,heading , (short)5);
        HSSFPrintSetup ps = sheet.getPrintSetup();
  		sheet.setAutobreaks(true);
  		 
  		 ps.setFitHeight((short)1);
        	ps.setFitWidth((short)1);
        	sheet.setColumnWidth((short)1, (short)7000);
        	sheet.setColumnWidth((short)2,(short)8000);
        	sheet.setColumnWidth((short)3,(short)8000);
        	SimpleDateFormat sdf1 = new SimpleDateFormat ("dd-MM-yyyy");
        	Date resultdate = new Date();
        
        	HSSFCellStyle style = getTableHeader();
        	style.setAlignment((short)2);
        	HSSFCellStyle substyle = getTableSubHeader();
        	HSSFCellStyle boldstyle = getBoldStyle();
        	HSSFCellStyle backgroundstyle = null;
        	ArrayList distime = (ArrayList)map.get("displaytime");
        	
        	
        	resultdate = (Date) map.get("systime");
        	String TimePeriod = (String)map.get("period");
        	HSSFRow timerow = sheet.createRow(5);
        	HSSFCell cell41 = timerow.createCell((short)1);
        	cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
        	cell41.setCellStyle(boldstyle);
        	HSSFCell cell42 = timerow.createCell((short)2);
        	cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
        	cell42.setCellStyle(boldstyle);
	   		
        	short cellCount0 = 3;
	   		
	   		
	   		
        	HSSFRow valuerow = sheet.createRow(6);
	    
        	HSSFCell cell51 = valuerow.createCell((short)1);
        	cell51.setCellValue(sdf1.format(resultdate));
        	cell51.setCellStyle(getWhite());
	    
        	HSSFCell cell52 = valuerow.createCell((short)2);
	      	cell52.setCellValue(TimePeriod);
	      	cell52.setCellStyle(getWhite());
  	
	      	
  	
  	
	    // A null or empty map gives a single "no data" cell in row 9 with column 1 widened.
	    if( resultMap!= null && resultMap.size()>0 ){
	   		HSSFRow valuerow1 = sheet.createRow(9);
	    
	      	HSSFCell cell81 = valuerow1.createCell((short)1);
	      	cell81.setCellValue(disk);
  		cell81.setCellStyle(boldstyle);
  	  
	      	HSSFCell cell82 = valuerow1.createCell((short)2);
	      	cell82.setCellValue(categoryTitle);
	      	
	  	      
	      	HSSFCell cell83 = valuerow1.createCell((short)3);
	      	cell83.setCellValue(diskUtilization);
				  
	      
	      	Iterator it = resultMap.keySet().iterator();
	      	// Data starts at row 11, leaving row 10 empty under the headings in row 9. The data
	      	// cells get no style.
	      	int rowCount = 11;
	      	while(it.hasNext()){
	      		String resid = (String)it.next();
	      		HashMap row = (HashMap)resultMap.get(resid);
	    		String diskName =(String) row.get("displayname");
	    		String  status = (String) row.get("status");
	    		String color = (String) row.get("color");
	    		String value = (String) row.get("value");
	    		String totalDiskSize =(String) row.get("totalDiskSize");
	    		    
	    		HSSFRow dataValueRow = sheet.createRow((short)rowCount);
	    		HSSFCell cell1 = dataValueRow.createCell((short)1);
		      	cell1.setCellValue(diskName);
		      	
		      	  	
		      	HSSFCell cell2 = dataValueRow.createCell((short)2);
		      	cell2.setCellValue(status);
		      				  
		      	    // The value is joined with the localized total-size label and the size. For
		      	    // example, "75%" with size "500" becomes "75% " followed by the label text,
		      	    // then "500 MB".
		      	    value = value + " "+ FormatUtil.getString("am.capacityplanning.configdata.totaldisksize") + totalDiskSize+" MB";
		      	    
		      	HSSFCell cell3 = dataValueRow.createCell((short)3);
		      	cell3.setCellValue(value);

		      	    rowCount++;
	      		}
	      		
		    }else{
			 // Column 1 is widened so that the single "no data" message fits on one line.
			 sheet.setColumnWidth((short)1,(short)25000);	
			 HSSFRow valuerow1 = sheet.createRow(9);
			 HSSFCell cell81 = valuerow1.createCell((short)1);
		      	cell81.setCellValue(FormatUtil.getString("customreport.nodata.time"));
			 cell81.setCellStyle(boldstyle);
			 }
	    
	    
    	
    }
     
     /**
      * Lists capacity-planning results, one row per entry of "resultmap" in its insertion order.
      * Row 9 holds the headings: resource name, an optional host column when "parentHostPresent"
      * is true, the category title, one column per attribute id and a notes column. Each data row
      * repeats that layout from row 11. Attribute cells combine a localized sentence with
      * configuration details from "configurationMap" when that map is present.
      */
     public void capacityPlanningReport(HSSFWorkbook wb , Map map)
    {
    	try{
    	ArrayList attributeids  = (ArrayList)map.get("attrids");
        // parentHostPresent must be present: it is unboxed by the two if tests on it below.
        Boolean parentHostPresent  = (Boolean)map.get("parentHostPresent");
    	String  resourceType  = (String)map.get("resourcetypename");
		String categoryTitle = (String)map.get("categoryTitle");
		Properties reportProps = (Properties)map.get("reportprops");
		Properties attrNames = (Properties) map.get("attrnames");
    	// LinkedHashMap keeps the caller's order, so rows appear in the order the results were put
    	// into the map.
    	LinkedHashMap<String,Properties> resultMap = (LinkedHashMap)map.get("resultmap");
    	String heading =  (String)map.get("heading");
        // "configurationMap" is optional. When present it maps a resource id to a HashMap with
        // "size", "speed", "memory" and "disk" strings used to extend the attribute sentences.
        HashMap configurationMap = (HashMap)map.get("configurationMap");
        AMLog.debug(configurationMap +"==configurationMap in excel");


        String CapacityPlanning = FormatUtil.getString("am.webclient.reports.emailpdf.filename.capacityplanning.text");
        HSSFSheet sheet = wb.createSheet(CapacityPlanning);
        addHeader(sheet ,heading , (short)5);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
	    
	    ps.setFitHeight((short)1);
	    ps.setFitWidth((short)1);
	    sheet.setColumnWidth((short)1, (short)7000);
	    sheet.setColumnWidth((short)2,(short)8000);
	    sheet.setColumnWidth((short)3,(short)8000);
	    
	    SimpleDateFormat sdf1 = new SimpleDateFormat ("dd-MM-yyyy");
	    Date resultdate = new Date();
	    
	    HSSFCellStyle style = getTableHeader();
	    style.setAlignment((short)2);
	    HSSFCellStyle substyle = getTableSubHeader();
	    HSSFCellStyle boldstyle = getBoldStyle();
	    HSSFCellStyle backgroundstyle = null;
	    ArrayList distime = (ArrayList)map.get("displaytime");
	    
	    
	    resultdate = (Date) map.get("systime");
	    String TimePeriod = (String)map.get("period");
	    HSSFRow timerow = sheet.createRow(5);
	    HSSFCell cell41 = timerow.createCell((short)1);
	    cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
	    cell41.setCellStyle(boldstyle);
	    HSSFCell cell42 = timerow.createCell((short)2);
	    cell42.setCellValue(FormatUtil.getString("am.capacityplanning.reports.excel.period"));
	    cell42.setCellStyle(boldstyle);
	   	
			short cellCount0 = 3;
		    
	    // The business-hour label takes column 3 when a rule name is given, and cellCount0 moves
	    // on so the group label goes to column 4. Without a rule name the group label takes column
	    // 3.
	    String bRuleName = (String) map.get("bRuleName");
	    if(bRuleName != null)
	    {
			 		 HSSFCell cell43 = timerow.createCell(cellCount0);
					 cell43.setCellValue(FormatUtil.getString("am.webclient.businesshour.title.text"));
					 cell43.setCellStyle(boldstyle);
					 cellCount0++;
					
	    }
	    String mgName = (String) map.get("mgName");
	    if(mgName != null)
	    {
			 		 HSSFCell cell44 = timerow.createCell(cellCount0);
					 cell44.setCellValue(FormatUtil.getString("am.webclient.monitorgroup"));
					 cell44.setCellStyle(boldstyle);
					 
					
	    }
	   
	    HSSFRow valuerow = sheet.createRow(6);
	    
	    HSSFCell cell51 = valuerow.createCell((short)1);
	    cell51.setCellValue(sdf1.format(resultdate));
	    cell51.setCellStyle(getWhite());
	    
	    HSSFCell cell52 = valuerow.createCell((short)2);
	      cell52.setCellValue(TimePeriod);
	      cell52.setCellStyle(getWhite());
	    
			  
			short cellCount = 3;
		   
		    if(bRuleName != null)
		    {
						 HSSFCell cell53 = valuerow.createCell(cellCount);
					     cell53.setCellValue(bRuleName);
						 cell53.setCellStyle(boldstyle);
						 cellCount++;
		    }
		    if(mgName != null)
		    {
						 // Only the monitor group value column is widened, since group names are
						 // printed there in full.
						 sheet.setColumnWidth(cellCount,(short)8000);
						 HSSFCell cell54 = valuerow.createCell(cellCount);
			    		 cell54.setCellValue(mgName);
						 cell54.setCellStyle(boldstyle);
		    	
		    }
	    
	    String  monitorName = FormatUtil.getString("am.reporttab.oversizedvm.heading.text");
	    String  hostname = FormatUtil.getString("am.reporttab.undersizedvm.hostname.text");
	    
	
	    // "resourcetypename" must not be null. The two virtual machine types swap in their own
	    // monitor and host labels, and all other types keep the defaults.
	    if(resourceType.equalsIgnoreCase("Hyper-V Virtual Machine")){
		    monitorName = FormatUtil.getString("Virtual Machine");
		    hostname = FormatUtil.getString("Hyper-V-Server");
	    }
	    
	    if(resourceType.equalsIgnoreCase("Virtual Machine")){
		    monitorName = FormatUtil.getString("Virtual Machine");
		    hostname = FormatUtil.getString("VMWARE Server");
	    }
	    
	    
        if( resultMap!= null && resultMap.size()>0 ){
  	   		HSSFRow valuerow1 = sheet.createRow(9);
  	    
  	    	HSSFCell cell81 = valuerow1.createCell((short)1);
  	    	cell81.setCellValue(monitorName);
  	    	cell81.setCellStyle(boldstyle);
  	    	      	  
        	// i is the column of the category heading: 2 normally, 3 when a host column precedes
        	// it.
        	int i = 2;
        	if(parentHostPresent){
		    	HSSFCell cell82 = valuerow1.createCell((short)2);
		    	cell82.setCellValue(hostname);
		    	cell82.setCellStyle(boldstyle);
		    	i=3;
	    	}
		    	
		    HSSFCell cell83 = valuerow1.createCell((short)i);
		    cell83.setCellValue(FormatUtil.getString(categoryTitle));
		    cell83.setCellStyle(boldstyle);
		      	
		    // Layout example with a host column and two attributes: name 1, host 2, category 3,
		    // attributes 4 and 5, notes 6. Without the host column everything after the name
		    // shifts left by one.
		    int l =   i + 1;
			    for(int k =0;k<attributeids.size();k++){
			    	
			    	String attId = (String)attributeids.get(k);
			    	String attrName = attrNames.getProperty(attId);
			    	HSSFCell cell =  valuerow1.createCell((short) l);
		    		cell.setCellStyle(boldstyle);
		    		sheet.setColumnWidth((short) l,(short)6000);
			    	// Heading columns are 6000 wide, or 8000 when the attribute name is longer
			    	// than 26 characters.
			    	if(attrName.length() > 26)
			    		sheet.setColumnWidth((short) l,(short)8000);
		    		l++;
				   cell.setCellValue(attrName);
			   }
			    
			    // The notes heading goes right after the last attribute column, matching the
			    // comment cell written at the end of each data row.
			    HSSFCell cell =  valuerow1.createCell((short) l);
	    		cell.setCellStyle(boldstyle);
			   cell.setCellValue(FormatUtil.getString("am.vmreports.capacityplanning.notes"));
		    	
		    
		      		
		      	Iterator it1 = resultMap.values().iterator();
		      	int row=0;
		      	
		      	// row is advanced even for a null Properties, so a null value leaves an empty row
		      	// at its position.
		      	while(it1.hasNext()){
		      		Properties props = (Properties)it1.next();
		      		int s=0;
		      		if(props !=null){
		      		String resName = props.getProperty("ResourceName");
		      		String resourceID = props.getProperty("ResourceID");
		      		String ColorResID = props.getProperty("unicolor");
		      		String status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.no");
		      		// "unicolor" must not be null. "red" in any case marks the resource
		      		// undersized, and any other colour marks it not undersized.
		      		if(ColorResID.equalsIgnoreCase("red")){
		      			 status = FormatUtil.getString("am.vmreports.capacityplanning.undersized.yes");
		      		 }
		      		
		      			      		
		      		HSSFRow valuerowTable = sheet.createRow(11+row);
		      		s++;
		      		HSSFCell cellData1 = valuerowTable.createCell((short) s);
		      		cellData1.setCellValue(resName);
		      		cellData1.setCellStyle(boldstyle);
		      		
		      		if(parentHostPresent){
			      		String Hostname = props.getProperty("HostName");
			      		s++;
			      		HSSFCell cellData2 = valuerowTable.createCell((short) s);
			      		cellData2.setCellStyle(boldstyle);
			      		cellData2.setCellValue(Hostname);
		      		}
		      		
		      		s++;
			      	HSSFCell cellData3 = valuerowTable.createCell((short) s);
			      	cellData3.setCellValue(status);
			      	cellData3.setCellStyle(boldstyle);		      		
			      	
			      	
			      	for (int n=0;n<attributeids.size();n++){
			      		String attid = (String)attributeids.get(n);
		      			  String value = props.getProperty(attid+"_value");
		      			String units = attrNames.getProperty(attid+"_units");
		      			String cond = reportProps.getProperty(attid + "conditionalexpression");
		      			String attrName = attrNames.getProperty(attid);
		      			// The localized pattern receives value, attribute name, condition and
		      			// units in that order; any of them missing is passed as null.
		      			String rowValue = FormatUtil.getString("am.reporttab.capacityplanning.attributevalue",new String[]{value,attrName,cond,units});
		      				// When both the configuration map and the resource id are present, the
		      				// map must contain that id, because innerMap is read without a null
		      				// check.
		      				if(configurationMap !=null && resourceID!=null){
			      				String cpuDetails = "";
			      				String memDetails = "";
			      				String diskDetails = "";
			      				HashMap innerMap = (HashMap)configurationMap.get(resourceID);
			      				
			      				// For attribute "1", a size of "4" and a speed of "2400" give the
			      				// processors label, " 4 ", a comma, the speed label and " 2400".
			      				// The value "unknown" in any case leaves either part out.
			      				if(attid.equals("1") && innerMap.get("size")!=null){
				      				String size =(String)innerMap.get("size");
				      				if(! size.equalsIgnoreCase("unknown"))
					      				cpuDetails =cpuDetails + FormatUtil.getString("am.capacityplanning.configdata.processors")+ " "+ innerMap.get("size") +" ";
			      				}
			      				// The comma is added only when the processor count was written
			      				// first, so speed alone has no leading separator.
			      				if(attid.equals("1") && innerMap.get("speed")!=null){
				      				String speed =(String)innerMap.get("speed");
				      				if(! speed.equalsIgnoreCase("unknown") )
				      				{
					      				if(!cpuDetails.equals(""))
					      				cpuDetails =cpuDetails + "," + FormatUtil.getString("am.capacityplanning.configdata.speed") + " "+ innerMap.get("speed");
					      				else
					      				cpuDetails =cpuDetails + "" + FormatUtil.getString("am.capacityplanning.configdata.speed") + " "+ innerMap.get("speed");
					      				}
			      				}
			      					
		      					if(attid.equals("1")){
				      				rowValue = rowValue + " "+ cpuDetails;
				      			}
		      					// Memory is appended only for attribute "2" and disk size only for
		      					// attribute "3", each skipped when absent or "unknown".
		      					if(attid.equals("2") && innerMap.get("memory")!=null){
			      					String memory =(String)innerMap.get("memory");
						      		if(! memory.equalsIgnoreCase("unknown")){
						      				memDetails = FormatUtil.getString("am.capacityplanning.configdata.total.physical.memory") + " "+ innerMap.get("memory");
						      				rowValue = rowValue + " "+ memDetails;
				      				}
			      				}
		      					if(attid.equals("3") && innerMap.get("disk")!=null){
		      						String diskSize = (String)innerMap.get("disk");
		      						if( ! "unknown".equalsIgnoreCase(diskSize) ){
			      						 diskDetails = FormatUtil.getString("am.capacityplanning.configdata.totaldisksize")+ " "+ diskSize;
		      						 rowValue = rowValue + " "+ diskDetails;
		      						}
		      					}
			      				
			      				
		      				}
		      			s++;
		      			// Each row sets the widths of its own columns again: 12000, or 16000 when
		      			// the sentence is longer than 45 characters. The last row written decides
		      			// the final width.
		      			int m = s;
		      			 HSSFCell cellDataAttribute1 = valuerowTable.createCell((short) m);
		      			 sheet.setColumnWidth((short) m,(short)12000);
		      			 	if(rowValue.length() > 45)
		      			 		sheet.setColumnWidth((short) m,(short)16000);
						 cellDataAttribute1.setCellValue(rowValue);
						 cellDataAttribute1.setCellStyle(boldstyle);				
			      	}
		      		
			      	
			      	s++;
			      	HSSFCell cellDataAttribute1 = valuerowTable.createCell((short) s);
			      	 
			      	// "comment" must not be null. A non-empty comment is wrapped in double quotes,
			      	// and an empty one leaves the notes cell blank.
			      	String comment = props.getProperty("comment");
			      		sheet.setColumnWidth((short) s,(short)12000);
		 			 	if(comment.length() > 45)
		 			 		sheet.setColumnWidth((short) s,(short)16000);
			        if(!comment.equalsIgnoreCase(""))
					 	cellDataAttribute1.setCellValue("\""+comment+"\"");
			        else
			        	 cellDataAttribute1.setCellValue("");
			        	
					 cellDataAttribute1.setCellStyle(boldstyle);							

		      			 	      		
		      		}row++;
		      	}
			   
			    }else{
				 sheet.setColumnWidth((short)1,(short)25000);	
				 HSSFRow valuerow1 = sheet.createRow(9);
				 HSSFCell cell81 = valuerow1.createCell((short)1);
			     cell81.setCellValue(FormatUtil.getString("customreport.nodata.time"));
				 cell81.setCellStyle(boldstyle);
				 
			  }
	    
	    addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}
	
    }
    
    /**
     * Builds a thirteen-period availability trend table. Row 8 holds the headings from period 12
     * down to 1 plus a current column, and row 9 holds the period labels from "displaytime". Each
     * "HAI" entry of "data" becomes one row from row 12, with columns 2 to 14 read from its map
     * keys "13" down to "1".
     */
    public void availabilityTrendReport(HSSFWorkbook wb , Map map)
    {
    	try{
    	String heading =  (String)map.get("heading");
    	HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.emailpdf.filename.availabilitytrend.text"));
    	addHeader(sheet ,heading ,(short)14);
    	HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
    	ps.setFitHeight((short)1);
    	ps.setFitWidth((short)1);
        	sheet.setColumnWidth((short)1, (short)9000);
		sheet.setColumnWidth((short)2, (short)4000);
		sheet.setColumnWidth((short)3, (short)4000);
		sheet.setColumnWidth((short)4, (short)4000);
		sheet.setColumnWidth((short)5, (short)4000);
	        sheet.setColumnWidth((short)6, (short)4000);
	        sheet.setColumnWidth((short)7, (short)4000);
	        sheet.setColumnWidth((short)8, (short)4000);
	        sheet.setColumnWidth((short)9, (short)4000);
	        sheet.setColumnWidth((short)10, (short)4000);
	        sheet.setColumnWidth((short)11, (short)4000);
	        sheet.setColumnWidth((short)12, (short)4000);
	        sheet.setColumnWidth((short)13, (short)4000);
	        sheet.setColumnWidth((short)14, (short)4000);
	        
        SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yy,HH:mm");
	 Date resultdate = new Date();
	        HSSFCellStyle style = getTableHeader();
	        style.setAlignment((short)2);
	        HSSFCellStyle substyle = getTableSubHeader();
	        HSSFCellStyle boldstyle = getBoldStyle();
	        HSSFCellStyle backgroundstyle = null;
	     List alldata = (List) map.get("data");
	     ArrayList distime = (ArrayList)map.get("displaytime");
	    int alldatasize = alldata.size();
	    String TimePeriod = (String) map.get("time");
	    String Bname = (String) map.get("Bname");
	    
	    HSSFRow timerow = sheet.createRow(4);
	    HSSFCell cell41 = timerow.createCell((short)2);
	    cell41.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.periodinterval.text"));
	    cell41.setCellStyle(boldstyle);
	    HSSFCell cell42 = timerow.createCell((short)3);
	    cell42.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
	    cell42.setCellStyle(boldstyle);
	     if(!"oni".equals(Bname)){
	    HSSFCell cell412 = timerow.createCell((short)5);
            cell412.setCellValue(FormatUtil.getString("am.webclient.reports.excel.businesshours.text"));
            cell412.setCellStyle(boldstyle);
            }
	   
	    
	    HSSFRow valuerow = sheet.createRow(5);
	    HSSFCell cell51 = valuerow.createCell((short)2);
	    cell51.setCellValue(TimePeriod);
	    cell51.setCellStyle(getWhite());
	    HSSFCell cell52 = valuerow.createCell((short)3);
	    cell52.setCellValue(sdf.format(resultdate));
	    cell52.setCellStyle(getWhite());
	     
	     if(!"oni".equals(Bname)){
	    HSSFCell cell422 = valuerow.createCell((short)5);
	    cell422.setCellValue(Bname);
	    cell422.setCellStyle(boldstyle);
	    }
	    
	    HSSFRow row = sheet.createRow(8);
	    CreateCell(sheet, row, (short)1, FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
	    // The numbers passed to the heading pattern count down from 12 to 1 across columns 2 to
	    // 13, so the oldest period is on the left and column 14 is the current one.
	    CreateCell(sheet, row, (short)2, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"12"}), style);
	    CreateCell(sheet, row, (short)3, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"11"}),style);
	    CreateCell(sheet, row, (short)4, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"10"}), style);
	    CreateCell(sheet, row, (short)5, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"9"}), style);
	    CreateCell(sheet, row, (short)6, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"8"}), style);
	    CreateCell(sheet, row, (short)7, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"7"}), style);
	    CreateCell(sheet, row, (short)8, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"6"}), style);
	    CreateCell(sheet, row, (short)9, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"5"}), style);
	    CreateCell(sheet, row, (short)10, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"4"}), style);
	    CreateCell(sheet, row, (short)11, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"3"}), style);
	    CreateCell(sheet, row, (short)12, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"2"}), style);
	    CreateCell(sheet, row, (short)13, FormatUtil.getString("am.webclient.reports.excel.trendreport.periodvalue.text",new String[]{"1"}), style);
	    CreateCell(sheet, row, (short)14, FormatUtil.getString("am.webclient.common.current.text"), style);
	    
	    HSSFRow distimerow = sheet.createRow(9);
	    CreateCell(sheet, distimerow, (short)1,FormatUtil.getString("Time Periods"), boldstyle);
	  		// "displaytime" must have at least 13 entries. Index 12 goes to column 2 and index 0
	  		// to column 14, so the labels follow the same oldest-to-current order as the headings.
	  		int i=12;
			int j=2;
			while(i >= 0){
			String timetodisplay = distime.get(i).toString();
			 CreateCell(sheet, distimerow, (short)j, timetodisplay, getWhite());
		     i--;
		     j++;
			 }
	   
	    HSSFRow row10 = sheet.createRow(10);
	    // Rows 10 and 11 are filled with empty heading-styled cells across columns 1 to 14 as a
	    // spacer band.
	    for(int j1=1;j1<15;j1++){
	    CreateCell(sheet , row10 , (short)j1 , "",  style);
	    }
	    HSSFRow row11 = sheet.createRow(11);
	    for(int j1=1;j1<15;j1++){
	    CreateCell(sheet , row11 , (short)j1 , "",   style);
	    }
	    
	    // k starts at 11 and is advanced only for "HAI" entries, so their rows start at 12 and
	    // other types write nothing.
	    int k=11;
	    for(int g=0;g<alldatasize;g++){
	    ArrayList a1 = (ArrayList) alldata.get(g);
	    String mgname = a1.get(2).toString();
	    String type = a1.get(3).toString();
	    HashMap data = (HashMap) a1.get(4);
	     if("HAI".equals(type)){
		
		k++;
		backgroundstyle = getGray40();
		}else if("SUBGROUP".equals(type)){
		backgroundstyle = getGray25();	
		}else
		backgroundstyle = getWhite();
		backgroundstyle = getWhite();
		if("HAI".equals(type)){
	    HSSFRow row1 = sheet.createRow((short)k);
	    CreateCell(sheet, row1, (short)1, mgname, backgroundstyle);
	    int j1=12;
            int m=2;
	    // key = j1 + 1 runs from 13 to 1 while m runs from 2 to 14. Column 2 shows key "13" and
	    // column 14 shows key "1". Every key must exist, or toString on null throws.
	    while(j1 >= 0){
	    int key = j1+1;
	    String keyName = key + "";
	    String uptime = data.get(keyName).toString();
	    if("NA".equals(uptime)){
	    CreateCell(sheet, row1 , (short)m, uptime, backgroundstyle);
	    }else{
	    // Numeric uptimes go through Float.parseFloat and are stored as numbers; the text "NA"
	    // stays a string cell.
	    CreateFloatCell(sheet, row1 , (short)m, Float.parseFloat(uptime),  backgroundstyle);
            }
	    
	    j1--;
	    m++;
	     }
	     }
	     
	    
	     }
		addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}
	
     }
     
         
    /**
     * Lists downtime records per group with their totals. Rows 4 and 5 show a legend, the business
     * hour name and the outage start and end values from "timeprops". Rows 8 and 9 hold the
     * headings, with merged blocks for outages and warning/critical time. Each group contributes
     * one row per non-null Properties in index 3 of its "data" entry. The record "type" decides
     * which column pair gets the duration and count.
     */
    public void availabilitySnapshotReport(HSSFWorkbook wb , Map map)
    {
    	try{
    	String heading = (String)map.get("heading");
    	HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.statusreport.text"));
        addHeader(sheet , heading , (short)9);
    	HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
    	ps.setFitHeight((short)1);
	ps.setFitWidth((short)1);
		// Column 0 is narrowed because nothing is written there; all content starts at column 1.
		sheet.setColumnWidth((short)0, (short)1000);
        	sheet.setColumnWidth((short)1, (short)6000);
		sheet.setColumnWidth((short)2, (short)4000);
		sheet.setColumnWidth((short)4, (short)4000);
	        sheet.setColumnWidth((short)6, (short)4700);
	        sheet.setColumnWidth((short)7, (short)4700);
	        sheet.setColumnWidth((short)8, (short)5000);
		sheet.setColumnWidth((short)9, (short)8000);
        
        	SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yy");
	 	Date resultdate = new Date();
	 
        	HSSFCellStyle style = getTableHeader();
       		style.setAlignment((short)2);
        	HSSFCellStyle substyle = getTableSubHeader();
       		HSSFCellStyle boldstyle = getBoldStyle();
       		HSSFCellStyle backgroundstyle = null;
	 	List alldata = (List) map.get("data");
	    	int alldatasize = alldata.size();
	 	
	 	// "timeprops" must be present; its "from" and "to" values are printed as given, without
	 	// reformatting.
	 	Properties timeprops = (Properties) map.get("timeprops");
	 	String fromtime = timeprops.getProperty("from");
	 	String totime = timeprops.getProperty("to");
	 	String Bname= (String)map.get("Bname");
	 	HSSFRow timerow = sheet.createRow(4);
	 	
	 	// The business-hour label is created after the outage labels but sits in column 7, just
	 	// left of them.
	 	CreateCell(sheet, timerow, (short)8, FormatUtil.getString("am.webclient.reports.excel.Outagestarttime.text"), boldstyle);
	 	CreateCell(sheet, timerow, (short)9, FormatUtil.getString("am.webclient.reports.excel.Outageendtime.text"), boldstyle);
	 	if(!"oni".equals(Bname)){
	        CreateCell(sheet, timerow, (short)7, FormatUtil.getString("am.webclient.reports.excel.businesshours.text"), boldstyle);
            }
        
                CreateCell(sheet, timerow, (short)1, FormatUtil.getString("am.webclient.reports.excel.legend.text"), boldstyle);
                CreateCell(sheet, timerow, (short)2, "", boldstyle);
        
        
         	HSSFRow timerow1 = sheet.createRow(5);
	 	CreateCell(sheet, timerow1, (short)8, fromtime, boldstyle);
	 	CreateCell(sheet, timerow1, (short)9, totime, boldstyle);
	 	if(!"oni".equals(Bname)){
	 	CreateCell(sheet, timerow1, (short)7, Bname, boldstyle );
	 	}
	 	
	 	CreateCell(sheet, timerow1, (short)1, "", getGray25());
	 	CreateCell(sheet, timerow1, (short)2, FormatUtil.getString("am.webclient.common.util.MGSTR"), boldstyle);
	 	
        	HSSFRow row = sheet.createRow(8);
	 	CreateCell(sheet, row, (short)1, FormatUtil.getString("am.webclient.common.util.MGSTR"), style);
	 	CreateCell(sheet, row, (short)2, FormatUtil.getString("am.webclient.reports.OutagesHeading.text"), style);
	 	// Column pairs 2-3 and 4-5 are merged in row 8 so that each pair of duration and count
	 	// columns in row 9 shares one heading.
	 	sheet.addMergedRegion(new Region(8, (short) 2, 8, (short) 3));
	 	CreateCell(sheet, row, (short)4, FormatUtil.getString("am.webclient.reports.WarningCriticalHeading.text"), style);
	 	sheet.addMergedRegion(new Region(8, (short) 4, 8, (short) 5));
	 	CreateCell(sheet, row, (short)6, FormatUtil.getString("am.webclient.historydata.capfrom.text"), style);
        	CreateCell(sheet, row, (short)7, FormatUtil.getString("am.webclient.historydata.capto.text"), style);
	 	CreateCell(sheet, row, (short)8, FormatUtil.getString("am.webclient.reports.functionalhostname.text"), style);
	 	CreateCell(sheet, row, (short)9, FormatUtil.getString("am.webclient.newaction.message"), style);
	    	
	    	
        	HSSFRow row3 = sheet.createRow(9);
		CreateCell(sheet, row3, (short)2, FormatUtil.getString("am.webclient.historydata.duration.text"), style);
		CreateCell(sheet, row3, (short)3, FormatUtil.getString("am.webclient.mysql.graph.count"), style);
		CreateCell(sheet, row3, (short)4, FormatUtil.getString("am.webclient.historydata.duration.text"), style);
		CreateCell(sheet, row3, (short)5, FormatUtil.getString("am.webclient.mysql.graph.count"), style);
		CreateCell(sheet, row3, (short)1, "", style);
		CreateCell(sheet, row3, (short)6, "", style);
		CreateCell(sheet, row3, (short)7, "", style);
		CreateCell(sheet, row3, (short)8, "", style);
		CreateCell(sheet, row3, (short)9, "", style);
		    
        	SimpleDateFormat sdf1 = new SimpleDateFormat ("dd/MM/yy HH:mm");
        	HSSFRow row311 = sheet.createRow(10);
	 	for(int j=1;j<10;j++){
	  	CreateCell(sheet , row311 , (short)j , "",  getWhite());
	  	}
	
	     // k starts at 10, so the first record row is 11, just below the blank spacer row 10.
	     int k=10;
	     for(int g=0;g<alldatasize;g++){
	        ArrayList a1 = (ArrayList) alldata.get(g);
	        String mgname = a1.get(1).toString();
		String type = a1.get(2).toString();
		ArrayList downtimesummary = (ArrayList) a1.get(3);
		backgroundstyle = getWhite();
		// Null records are skipped without a row. The first record of a group carries the group
		// name in a gray cell, and later records leave column 1 blank.
		for(int j=0;j<downtimesummary.size();j++){
		Properties rows = (Properties) downtimesummary.get(j);
		if(rows != null)
		{
		String from = (String)rows.get("downtime");
		String to = (String) rows.get("uptime");
		String hostname = (String) rows.get("moname");  
		String Totaldowntime = (String) rows.get("TotalDownTime");  
  		String countVaraible = " ";
  		// "TotalDownTime" must not be null. An empty string leaves both duration and count blank.
  		// Any other value must be milliseconds, gets count "1" and is formatted, so 65000 prints
  		// as 01 with the minute unit and 05 with the second unit.
  		if(!"".equals(Totaldowntime)){
  		countVaraible = "1" ;
  		Totaldowntime = format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("TotalDownTime"))));
  		}
		String attributeType = (String) rows.get("type");
		String text = (String) rows.get("message");
		if(text != null)
		text = FormatUtil.findReplace(text,"<br>","");
		HSSFRow row1 = null;
		if(j>=1){
		k ++;
		row1 = sheet.createRow((short)k);
		CreateCell(sheet, row1, (short)1, "", backgroundstyle);
		}else{
		k ++;
        	row1 = sheet.createRow((short)k);
		CreateCell(sheet, row1, (short)1, mgname, getGray25());
		}
		// "Availability" records fill columns 2 and 3 and "Health" records fill 4 and 5. A record
		// matching none of the three types leaves columns 2 to 5 uncreated.
		if("Availability".equals(attributeType)){
		CreateCell(sheet, row1, (short)2, Totaldowntime, backgroundstyle);
		CreateCell(sheet, row1, (short)3, countVaraible, backgroundstyle);
		CreateCell(sheet, row1, (short)4, "", backgroundstyle);
		CreateCell(sheet, row1, (short)5, "", backgroundstyle);
		}
		if("Health".equals(attributeType)){
		CreateCell(sheet, row1, (short)2, "", backgroundstyle);
		CreateCell(sheet, row1, (short)3, "", backgroundstyle);
		CreateCell(sheet, row1, (short)4, Totaldowntime, backgroundstyle);
		CreateCell(sheet, row1, (short)5, countVaraible, backgroundstyle);
		}
		// "TA" records are the group totals: both durations are parsed from their own millisecond
		// fields, and the counts are printed as given, all on the gray fill.
		if("TA".equals(attributeType)){
		CreateCell(sheet, row1, (short)2, format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("AvailabilityTotalDownTime")))), getGray25());
		CreateCell(sheet, row1, (short)3, (String)rows.get("availcount"), getGray25());
		CreateCell(sheet, row1, (short)4, format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("HealthTotalDownTime")))), getGray25());
		CreateCell(sheet, row1, (short)5, (String)rows.get("healthcount"), getGray25());
		}
		// Every record other than "TA" must carry "downtime" and "uptime" as millisecond strings,
		// which are printed as start and end times.
		if(!"TA".equals(attributeType)){
		Date resultdate1 = new Date(Long.parseLong(from));
		Date resultdate2 = new Date(Long.parseLong(to));
		CreateCell(sheet, row1, (short)6, sdf1.format(resultdate1), backgroundstyle);
		CreateCell(sheet, row1, (short)7, sdf1.format(resultdate2), backgroundstyle);
		CreateCell(sheet, row1, (short)8, hostname, backgroundstyle);
		}else{
		CreateCell(sheet, row1, (short)6, "-", getGray25());
		CreateCell(sheet, row1, (short)7, "-", getGray25());
		CreateCell(sheet, row1, (short)8, "-", getGray25());
		        }
		
		// Health records print their own message; availability records print a fixed localized
		// message; everything else, "TA" included, prints the availability percentage sentence
		// built from "Available".
		if("Health".equals(attributeType))
		CreateCell(sheet, row1, (short)9, text, backgroundstyle);
		else if("Availability".equals(attributeType))
		CreateCell(sheet, row1, (short)9, FormatUtil.getString("am.webclient.reports.resourcedownmessage.text"), backgroundstyle);
		else
		CreateCell(sheet, row1, (short)9, FormatUtil.getString("am.webclient.reports.availabilitypercentagemessage.text", new String[]{(String)rows.get("Available")}), getGray25());
		}
		}
	 
	    }
	    
		addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}
	
     }
    
    /**
     * Creates the cell at col in row, stores the int as a numeric value, applies style and returns
     * the cell so callers can change it further.
     */
    public HSSFCell CreateIntCell(HSSFSheet sheet, HSSFRow row , short col , int value , HSSFCellStyle style)
    {
    	HSSFCell cell81 = row.createCell(col);
    	cell81.setCellValue(value);
    	cell81.setCellStyle(style);
    	return cell81;
    }
    /**
     * Same as CreateIntCell for floats. The float is widened to double when stored, so 99.9f is
     * kept as 99.90000152587891.
     */
    public HSSFCell CreateFloatCell(HSSFSheet sheet, HSSFRow row , short col , float value , HSSFCellStyle style)
    {
    	HSSFCell cell81 = row.createCell(col);
    	cell81.setCellValue(value);
    	cell81.setCellStyle(style);
    	return cell81;
    }
    
    /**
     * String counterpart of CreateIntCell, used for most text and blank cells in the builders.
     */
    public HSSFCell CreateCell(HSSFSheet sheet, HSSFRow row , short col , String value , HSSFCellStyle style)
    {
    	HSSFCell cell81 = row.createCell(col);
    	cell81.setCellValue(value);
    	cell81.setCellStyle(style);
    	return cell81;
    }
    
    /**
     * Convenience form for builders that place no other pictures: addHeader creates the sheet's
     * drawing patriarch itself.
     */
    public void addHeader(HSSFSheet sheet,String heading, short endcolumn)
    {
    	addHeader(  sheet,heading, endcolumn,null);
    	}
    /**
     * Draws the logo at the top-left and merges rows 0 to 2 from column 1 to endcolumn to hold the
     * heading text. The logo is read before any cell is made, so a missing or unreadable image
     * throws into the catch, and the sheet then has neither logo nor heading.
     */
    public void addHeader(HSSFSheet sheet,String heading, short endcolumn,HSSFPatriarch patriarch1)
    {
    	try{
    	HSSFPatriarch patriarch = null;
    	// Builders that add graph pictures pass their own patriarch so that the logo and their
    	// pictures share one drawing; otherwise one is created here.
    	if(patriarch1 == null)
    	patriarch = sheet.createDrawingPatriarch();
		else
		{
		patriarch = patriarch1;
		AMLog.debug("==================> : Inside addHeader() " + patriarch);
		}
		String Root_Dir = System.getProperty("webnms.rootdir");
    	byte[] pictureData = null;
		// A report_logo.png under images takes precedence over the logo named by the OEM setting.
		// The PNG is added as PNG and the OEM logo as JPEG.
		File picture = new File(Root_Dir+"/images/"+OEMUtil.getOEMString("am.header.logo"));
		int pictureType = HSSFWorkbook.PICTURE_TYPE_JPEG;
		if(new File(Root_Dir+"/images/report_logo.png").exists()){
		picture = new File(Root_Dir+"/images/report_logo.png");
		pictureType = HSSFWorkbook.PICTURE_TYPE_PNG;
		}
		// A missing file has length 0, but the FileInputStream opened next then throws, which
		// stops the header as described above.
		long length = picture.length();
        pictureData = new byte[(int) length];
        FileInputStream pictureIn = new FileInputStream(picture);
        try {
        pictureIn.read(pictureData);
        } finally {
        pictureIn.close();
        }
		
        int index = wb.addPicture(pictureData, pictureType);
        // The logo spans columns 1 to 2 and rows 0 to 1, inside the merged heading area.
        HSSFClientAnchor anchor = new HSSFClientAnchor( 0,0,0,255,(short)1,0,(short)2,1);
        HSSFSimpleShape shape = patriarch.createPicture(anchor, index);
        shape.setShapeType(HSSFSimpleShape.OBJECT_TYPE_PICTURE);
	
		HSSFRow headerRow = sheet.createRow(0);
    	
    	
    	// The merged region uses endcolumn as given, so callers match it to their table width: 5
    	// for narrow reports, 9 or 14 for wide ones.
    	sheet.addMergedRegion(new Region(0, (short) 1, 2, endcolumn));
    	
    	HSSFCell headerCell = headerRow.createCell((short)1);
    	headerCell.setCellValue(heading);
        	
    	HSSFCellStyle headerStyle = getTableHeader();
    	headerStyle.setAlignment((short)2);
    	headerCell.setCellStyle(headerStyle);
    	// Row 3 is created empty. Builders that later create row 3 themselves replace it.
    	headerRow = sheet.createRow(3);
    	
    	}catch(Exception ex){
		 ex.printStackTrace();
		 }
    }
    
    /**
     * Puts a right-aligned "Page x of y" footer on the sheet. page() and numPages() insert fields
     * that the spreadsheet program fills in when printing.
     */
    public void addFooter(HSSFSheet sheet)
    {
    	HSSFFooter footer = sheet.getFooter();
        footer.setRight("Page " + HSSFFooter.page() + " of " + HSSFFooter.numPages());
    }
    
    
    /**
     * Base of every table style: a new style record with the same four borders and horizontal
     * alignment. Each call adds another style to the shared workbook, so per-cell calls make the
     * style count grow with the number of cells.
     */
    public HSSFCellStyle getTableBorder()
    {
        HSSFCellStyle style = wb.createCellStyle();
    	style.setBorderBottom((short)1);           
		style.setBottomBorderColor((short)8);
		style.setBorderLeft((short)1);
		style.setLeftBorderColor((short)8);
		style.setBorderRight((short)1);
		style.setRightBorderColor((short)8);
		style.setBorderTop((short)1);
		style.setTopBorderColor((short)8);
	        style.setAlignment((short)6);
		return style;
    }
    
    /**
     * Returns a fresh border style with fill, bold font and font colour; getTableSubHeader applies
     * exactly the same settings. Callers may change the result freely because it is never shared.
     */
    public HSSFCellStyle getTableHeader()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    style.setFillForegroundColor((short)9);
	    style.setFillPattern((short)1);
	    HSSFFont font = wb.createFont();
	    font.setColor((short)8);
	    font.setBoldweight((short)700);
	    style.setFont(font);
	    return style;
    }
    
    public HSSFCellStyle getBoldStyle()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    HSSFFont font = wb.createFont();
	    font.setBoldweight((short)700);
	    style.setFont(font);
	    return style;
    }
    
    /**
     * Same settings as getTableHeader, kept as its own method so that sub heading rows get
     * separate style objects.
     */
    public HSSFCellStyle getTableSubHeader()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    style.setFillForegroundColor((short)9);
	    style.setFillPattern((short)1);
	    HSSFFont font = wb.createFont();
	    font.setColor((short)8);
	    font.setBoldweight((short)700);
	    style.setFont(font);
	    return style;
    }
    
    /**
     * Wrapped-text border style filled with palette slot 22, which this method recolors for the
     * whole workbook.
     */
    public HSSFCellStyle getGray25()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    style.setFillForegroundColor((short)22);
	    style.setFillPattern((short)1);
	    style.setWrapText(true);
	    // The palette is shared by the workbook, so this change also affects EventListReport's
	    // source rows and the null-severity health fill, which use slot 22 too.
	    HSSFPalette palette = wb.getCustomPalette();
	    palette.setColorAtIndex((short)22,
                           (byte)0xe3,
                           (byte)0xe3,
                           (byte)0xe3);
	    return style;
    }
    
    /**
     * Wrapped-text border style filled with index 43; unlike getGray25 it leaves the palette
     * unchanged.
     */
    public HSSFCellStyle getGray40()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    style.setFillForegroundColor((short)43);
	    style.setFillPattern((short)1);
	    style.setWrapText(true);
	    return style;
    }
    
    /**
     * Wrapped-text border style filled with index 42, without palette changes.
     */
    public HSSFCellStyle getLime()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    style.setFillForegroundColor((short)42);
	    style.setFillPattern((short)1);
	    style.setWrapText(true);
	    return style;
    }
    
    /**
     * Default data cell style: borders, fill index 9 and wrapped text, created anew on each call.
     */
    public HSSFCellStyle getWhite()
    {
    	HSSFCellStyle style = wb.createCellStyle();
    	style = getTableBorder();
	    style.setFillForegroundColor((short)9);
	    style.setFillPattern((short)1);
	    style.setWrapText(true);
	    return style;
    }

    /**
     * Turns milliseconds into a localized duration string. Hours are omitted when zero, and each
     * part below 10 gets a leading zero. For example, 3725000 gives 3725 seconds, which is 62
     * minutes and 5 seconds, then 1 hour and 2 minutes, printing "01", "02" and "05" with the
     * hour, minute and second unit strings.
     */
    public String format(long time)
    {
	String format = "";
	// Integer division drops the milliseconds; callers round first with roundOffToNearestSeconds
	// so that 1500 ms shows as 2 seconds, not 1.
	time = time/1000;
	long totalMins = 0;
	totalMins = time/60;
	long avaSecs = 0;
	avaSecs = time%60;

	long totalHours = 0;
	totalHours = totalMins/60;
	long avaMins = 0;
	avaMins = totalMins%60;

	String tHours = "00";
	String tmins = "00";
	String tsecs = "00";
	// Only values from 0 to 9 are padded. 125 hours prints as "125", and negative parts are
	// printed without padding.
	if(totalHours <10 && totalHours >= 0){
 	tHours = "0" + totalHours;
	} else{
	tHours = totalHours + "";
	}
	if(avaMins <10 && avaMins >= 0){
	tmins  = "0" + avaMins;
	} else{
	tmins = avaMins + "";
	}
	if(avaSecs < 10 && avaSecs >= 0){
	tsecs  = "0" + avaSecs;
	} else{
	tsecs  = avaSecs + "";
	}

	// Output under one hour has only minutes and seconds, so 65000 ms prints the minute and second
	// parts "01" and "05".
	if(totalHours == 0){
				format = tmins + " " + FormatUtil.getString("am.webclient.report.mins") + " " + tsecs + " " + FormatUtil.getString("am.webclient.report.secs");
	}
	
	else{
				format = tHours + " " + FormatUtil.getString("am.webclient.report.hrs") + " " + tmins + " " + FormatUtil.getString("am.webclient.report.mins") + " " + tsecs + " " + FormatUtil.getString("am.webclient.report.secs"); 
	}

	return format;
    }
    
    /**
     * Rounds half up to whole seconds: 1499 gives 1000 and 1500 gives 2000. For negative input,
     * the remainder is negative and never reaches 500, so -1500 gives -1000.
     */
    public long roundOffToNearestSeconds(long timInMilliSecs){
    	
    	long toRet = (timInMilliSecs/1000)*1000; 
    	
    	// The remainder test adds one second only for 500 to 999 ms left over after truncation.
    	if(timInMilliSecs%1000 >= 500){
    		toRet = toRet + 1000; 
    	}
    	return toRet; 
    }
    
	
/**
 * Picks a fill for an availability status: "Up" uses slot 17, "Down" slot 10 and anything else,
 * null included, slot 63. Each call sets that slot's colour in the shared palette and returns a
 * new style without borders.
 */
public HSSFCellStyle getSeverityImageForAvailabilityInExcel(String severity)
	{
	if ("Up".equals(severity))
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)17);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)17,
                       (byte)0x33,
                       (byte)0x99,
                       (byte)0x66);
	return style;
	}
	else if("Down".equals(severity))
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)10);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)10,
                       (byte)0xff,
                       (byte)0x00,
                       (byte)0x00);
	return style;
	}
	else
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)63);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)63,
                       (byte)0xe3,
                       (byte)0xe3,
                       (byte)0xe3);
	return style;
	}
	}
	
	 /**
	  * Picks a fill for a health severity: null uses slot 22 without touching the palette.
	  * "Clear", "Warning" and "Critical" use slots 17, 53 and 10, and anything else uses slot 63.
	  * Slots 17, 10 and 63 are set to the same colours as in the availability helper, so both
	  * helpers agree.
	  */
	 public HSSFCellStyle getSeverityImageForHealthInExcel(String severity)
	{
	// Null is checked first because the later branches call equals on the severity.
	if (severity==null)
	{
	
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)22);
	style.setFillPattern((short)1);
	return style;
	}
	else if (severity.equals("Clear")) // NO I18N
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)17);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)17,
                       (byte)0x33,
                       (byte)0x99,
                       (byte)0x66);
	return style;
	}
	else if(severity.equals("Warning")) // NO I18N
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)53);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)53,
                       (byte)0xff,
                       (byte)0x99,
                       (byte)0x00);
	return style;
	}
	else if(severity.equals("Critical")) // NO I18N
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)10);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)10,
                       (byte)0xff,
                       (byte)0x00,
                       (byte)0x00);
	return style;
	}
	else
	{
	HSSFCellStyle style = wb.createCellStyle();
	style.setFillForegroundColor((short)63);
	style.setFillPattern((short)1);
	HSSFPalette palette = wb.getCustomPalette();
	palette.setColorAtIndex((short)63,
                       (byte)0xe3,
                       (byte)0xe3,
                       (byte)0xe3);
	return style;
	}
	}
	
    public static void main(String[] args) throws Exception
    {
    }
    
     /**
      * Builds a table of performance values with up to two graphs above it. Each graph path from
      * "image" or "image1" is resolved against the root directory like the trend graphs.
      * "columnheadings" gives the heading row and "columns" the Properties keys read for each
      * element of "data". The table starts below whichever graphs were placed.
      */
     public void getMSSQLPerformanceReport(HSSFWorkbook wb, Map map) {
        try {

			String heading =  (String)map.get("heading");
        	    	HSSFSheet sheet = wb.createSheet(FormatUtil.getString("MSSQL Performance Report"));
        	    	// The patriarch is shared with addHeader so that the logo and both graphs sit
        	    	// on one drawing.
        	    	HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			addHeader(sheet ,heading ,(short)14 , patriarch);
        	    	HSSFPrintSetup ps = sheet.getPrintSetup();
        	    	ps.setFitHeight((short)1);
        		ps.setFitWidth((short)1);
			
			 String Root_Dir = System.getProperty("webnms.rootdir");
			 int c1 = 5;
			 int c2 = 8;
			 int r1 = 5;
			 int r2 = 25;
			 byte[] pictureData = null;
			 String fileName = null;
			 HSSFSimpleShape shape12 = null;
			 HSSFClientAnchor anchor1 = null;
			 String[] grapharray = null;
			 String graphpath = null;
			 int index = 0;
			 File picture = null;
			 FileInputStream pictureIn = null;
			 long length = 0;
			 
			// Both keys are optional; a missing or null value skips that graph and leaves the
			// table higher up.
			if(map.containsKey("image") && map.get("image") != null){
	    	       String avgGraph = map.get("image").toString();
	    		       
		    	 	 // As in the trend report, the path must contain "working" at least twice, and
		    	 	 // the text after the second occurrence is kept as the relative path.
		    	 	 grapharray = avgGraph.split("working", 3);
		    	 	 graphpath = grapharray[2];
		    	 	 graphpath = graphpath.substring(1, graphpath.length());
		        	 graphpath  = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
					 Root_Dir  = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\" , "/" ,0);
				     AMLog.debug("#### the graphpath ===> GenerateExcel : "+graphpath);
					 fileName = (Root_Dir+"/"+graphpath);
				     picture = new File(fileName);
					 length = picture.length();
			 		 pictureData = new byte[(int) length];
					 pictureIn = null;
					 try{
					 pictureIn = new FileInputStream(picture);
					 pictureIn.read(pictureData);
			 		 } catch (Exception e) {
		    			} finally {
		    			if (pictureIn != null) {
		    				pictureIn.close();
		    			}
		    		}
					 
			         index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
			    	 anchor1 = new HSSFClientAnchor( 0,0,0,255,(short)c1,r1,(short)c2,r2);
			    	 shape12 = patriarch.createPicture(anchor1, index);
			    	 shape12.setShapeType(HSSFSimpleShape.OBJECT_TYPE_PICTURE);
			    	 anchor1.setAnchorType( 2 );
			    	 c1 = c1 + 0;
			    	 c2 = c2 + 0;
			         // Each placed graph moves the next slot 30 rows lower: the first covers rows
			         // 5 to 25 and the second rows 35 to 55.
			         r1 = r1 + 30;
			         r2 = r2 + 30;
			    }
			   
			 	 if(map.containsKey("image1") && map.get("image1") != null){
	    	       String totalGraph = map.get("image1").toString();
	    	       		 	 grapharray = totalGraph.split("working", 3);
		    	 	 graphpath = grapharray[2];
		    	 	 graphpath = graphpath.substring(1, graphpath.length());
		        	 graphpath  = FormatUtil.replaceStringBySpecifiedString(graphpath, "\\", "/", 0);
					 Root_Dir  = FormatUtil.replaceStringBySpecifiedString(Root_Dir,"\\" , "/" ,0);
				     AMLog.debug("#### the graphpath ===> GenerateExcel : "+graphpath);
	    		      	 fileName = (Root_Dir+"/"+graphpath);
	    		      	 picture = new File(fileName);
					 pictureData = null;
					 length = picture.length();
					 pictureData = new byte[(int) length];
					 pictureIn = null;
					 try{
					 pictureIn = new FileInputStream(picture);
					 pictureIn.read(pictureData);
				 		 } catch (Exception e) {
		    			} finally {
		    				if (pictureIn != null) {
		    					pictureIn.close();
		    				}
		    			}
		    			
			          index = wb.addPicture(pictureData, HSSFWorkbook.PICTURE_TYPE_JPEG);
			          anchor1 = new HSSFClientAnchor( 0,0,0,255,(short)c1,r1,(short)c2,r2);
					 shape12 = patriarch.createPicture(anchor1, index);
					 shape12.setShapeType(HSSFSimpleShape.OBJECT_TYPE_PICTURE);
			    	 anchor1.setAnchorType( 2 );
			    	 c1 = c1 + 0;
			    	 c2 = c2 + 0;
			         r1 = r1 + 30;
			         r2 = r2 + 30;
			    	}
        	 
			sheet.setAutobreaks(true);
    	
			sheet.setColumnWidth((short)5, (short)7000);
			sheet.setColumnWidth((short)6, (short)7000);
			sheet.setColumnWidth((short)7, (short)7000);
			sheet.setColumnWidth((short)8, (short)7000);
			sheet.setColumnWidth((short)9, (short)4000);
			sheet.setColumnWidth((short)10, (short)4000);
			sheet.setColumnWidth((short)11, (short)4000);
    	
			HSSFCellStyle boldstyle = getBoldStyle();
            	 	 String[] columnheadings = (String[]) map.get("columnheadings");
			 // The heading row follows the last slot: row 5 with no graph, 35 with one and 65 with
			 // two, so it never overlaps a picture.
			 HSSFRow timerow = sheet.createRow((short)r1);
			 HSSFCell cell32 = null;
			for(int i=0;i<columnheadings.length;i++){		    
					  cell32 = timerow.createCell((short)(3+i));
					  cell32.setCellValue(FormatUtil.getString(columnheadings[i]));
					  cell32.setCellStyle(boldstyle);
	 			}
	     
			ArrayList dataList = (ArrayList) map.get("data");
			String[] columns = (String[]) map.get("columns");
	        	for (int i = 0; i < dataList.size(); i++) {
	    			// Data rows follow the heading directly; with both graphs present, the first
	    			// value row is 66.
	    			HSSFRow datarow = sheet.createRow((short) (r1+1+i));
	    			Properties prop = (Properties) dataList.get(i);
	    			for (int j = 0; j < columns.length ; j++) {
		    			cell32 = datarow.createCell((short) (3+j));
		    			cell32.setCellValue(prop.getProperty(columns[j]));
		                                // boldstyle is one shared object, so setting its alignment
		                                // here also changes the heading cells created with it
		                                // earlier.
		                                boldstyle.setAlignment((short)1);			            
    			        	cell32.setCellStyle(boldstyle);
					}
	    		}
	        	addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}	

    }
    
     /**
      * Builds a plain table with no graphs: "selectedColumns" serves both as the localized
      * headings in row 3 and as the Properties keys for the rows from 4 on. The sheet name is the
      * same one the performance report uses.
      */
     public void getMSSQLGeneralDetailsReport(HSSFWorkbook wb, Map map) {
        try {

			String heading =  (String)map.get("heading");
        	    	HSSFSheet sheet = wb.createSheet(FormatUtil.getString("MSSQL Performance Report"));
        	    	HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			addHeader(sheet ,heading ,(short)14 , patriarch);
        	    	HSSFPrintSetup ps = sheet.getPrintSetup();
        	    	ps.setFitHeight((short)1);
        		ps.setFitWidth((short)1);
			sheet.setAutobreaks(true);
    	
			 HSSFCellStyle boldstyle = getBoldStyle();       
            	 	 String[] columnheadings = (String[]) map.get("selectedColumns");
			// The loop runs one past the array length, so three columns widen columns 4 to 7,
			// while the data sits in columns 3 to 5 and column 3 keeps its default width.
			for(int l=0;l<=columnheadings.length;l++)
    	           	sheet.setColumnWidth((short) (l+4),(short)7000);
	
			 // Row 3 was already created empty by addHeader; creating it again here replaces that
			 // row with the heading cells.
			 HSSFRow timerow = sheet.createRow(3);
			 HSSFCell cell32 = null;
			for(int i=0;i<columnheadings.length;i++){		    
					  cell32 = timerow.createCell((short)(3+i));
					  cell32.setCellValue(FormatUtil.getString(columnheadings[i]));
					  cell32.setCellStyle(boldstyle);
	 			}
	     
			ArrayList dataList = (ArrayList) map.get("data");
			String[] columns = (String[]) map.get("selectedColumns");
	        	for (int i = 0; i < dataList.size(); i++) {
	    			// Row 4 + i puts each element of "data" directly under the headings, one row
	    			// per Properties.
	    			HSSFRow datarow = sheet.createRow((short) (4+i));
	    			Properties prop = (Properties) dataList.get(i);
	    			for (int j = 0; j < columns.length ; j++) {
		    			cell32 = datarow.createCell((short) (3+j));
		    			cell32.setCellValue(prop.getProperty(columns[j]));
		                                boldstyle.setAlignment((short)1);			            
    			        	cell32.setCellStyle(boldstyle);
					}
	    		}
	        	addFooter(sheet);
		}catch(Exception ex){
		 ex.printStackTrace();
		}	

    }
    
    /**
     * Lists database users per monitor, first the Oracle monitors and then the MS SQL ones. Each
     * monitor gets source and type rows, a column heading row from its column map and one row per
     * user. "missedMonitorDetails", when present, adds a section for unreachable servers. This
     * builder has no try block and no footer, so errors end up in generateExcelReport's catch.
     */
    public void getDBUsersReport(HSSFWorkbook wb, Map map) {
        Hashtable outerDataMap = (Hashtable) map.get("dbUsersData");
        ArrayList oracleDataList = (ArrayList) outerDataMap.get("oracleData");
        ArrayList mssqlDataList = (ArrayList) outerDataMap.get("mssqlData");
        String reportGroup = (String) map.get("reportGroup");
        Map oracleColumns = (LinkedHashMap) map.get("oracleColumns");
        Map mssqlColumns = (LinkedHashMap) map.get("mssqlColumns");
        // An empty map is the default, so the missed-monitor checks below need no null guard when
        // the key is absent.
        Map missedMonitorDetails = new HashMap();
        if (outerDataMap.containsKey("missedMonitorDetails")) {
            missedMonitorDetails = (HashMap) outerDataMap.get("missedMonitorDetails");
        }
        HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.dbusers.report.heading.text"));
        // The heading text is a fixed string rather than a map value, unlike the other builders.
        addHeader(sheet, "Db users Heading", (short) 5);
        HSSFPrintSetup ps = sheet.getPrintSetup();
        sheet.setAutobreaks(true);
        ps.setFitHeight((short) 1);
        ps.setFitWidth((short) 1);
        sheet.setColumnWidth((short) 1, (short) 8000);
        sheet.setColumnWidth((short) 2, (short) 7000);
        sheet.setColumnWidth((short) 3, (short) 5000);
        sheet.setColumnWidth((short) 4, (short) 6000);
        sheet.setColumnWidth((short) 5, (short) 6000);
        HSSFCellStyle style = getTableHeader();
        style.setAlignment((short) 2);
		
        // Header rows start at 3, replacing the empty row that addHeader created there. The
        // optional group label row shifts the run date from row 5 to row 6.
        int stRow = 3;
        HSSFRow reportHeaderRow = sheet.createRow((short) stRow);
        HSSFCell headerCell1 = reportHeaderRow.createCell((short) 1);
        headerCell1.setCellValue(FormatUtil.getString("am.webclient.schedulereport.showschedule.reporttype.text"));
        headerCell1.setCellStyle(getBoldStyle());
        HSSFCell headerValueCell1 = reportHeaderRow.createCell((short) 2);
        headerValueCell1.setCellValue(FormatUtil.getString("am.dbusers.report.heading.text"));
        headerValueCell1.setCellStyle(getGray40());
        stRow++;
        HSSFRow reportHeaderRow2 = sheet.createRow((short) stRow);
        HSSFCell headerCell2 = reportHeaderRow2.createCell((short) 1);
        headerCell2.setCellValue(FormatUtil.getString("am.dbusers.report.for.text"));
        headerCell2.setCellStyle(getBoldStyle());
        HSSFCell headerValueCell2 = reportHeaderRow2.createCell((short) 2);
        headerValueCell2.setCellValue(reportGroup);
        headerValueCell2.setCellStyle(getGray40());
        stRow++;
        if (map.containsKey("reportGroupLabel") && map.containsKey("reportGroupValue")) {
            HSSFRow reportHeaderRow3 = sheet.createRow((short) stRow);
            HSSFCell headerCell3 = reportHeaderRow3.createCell((short) 1);
            headerCell3.setCellValue((String) map.get("reportGroupLabel"));
            headerCell3.setCellStyle(getBoldStyle());
            HSSFCell headerValueCell3 = reportHeaderRow3.createCell((short) 2);
            headerValueCell3.setCellValue((String) map.get("reportGroupValue"));
            headerValueCell3.setCellStyle(getGray40());
            stRow++;
        }
        HSSFRow reportHeaderRow4 = sheet.createRow((short) stRow);
        HSSFCell headerCell4 = reportHeaderRow4.createCell((short) 1);
        headerCell4.setCellValue(FormatUtil.getString("am.webclient.reports.excel.trendreport.rundate.text"));
        headerCell4.setCellStyle(getBoldStyle());
        HSSFCell headerValueCell4 = reportHeaderRow4.createCell((short) 2);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        headerValueCell4.setCellValue(sdf1.format(new Date()));
        headerValueCell4.setCellStyle(getGray40());
        stRow++;
        // Leaves three blank rows, so the first monitor block starts at row 9, or at row 10 when
        // the group label row was written.
        stRow = stRow + 3;

        // At least one non-empty list is needed for the monitor section; otherwise only a "no
        // data" row and the missed-monitor section are written.
        if ((oracleDataList != null && oracleDataList.size() >= 1) || (mssqlDataList != null && mssqlDataList.size() >= 1)) {
            for (int i = 0; oracleDataList != null && i < oracleDataList.size(); i++) {
                Hashtable monitorData = (Hashtable) oracleDataList.get(i);
                String displayName = (String) monitorData.get("displayname");
                ArrayList usersDataList = (ArrayList) monitorData.get("usersData");
                // A monitor with no users gets the "no data" row first, two rows above its source
                // and type rows, followed by a heading row with no data rows.
                if (usersDataList.isEmpty()) {
                    HSSFRow emptyValueRow = sheet.createRow((short) stRow);
                    HSSFCell emptyCell = emptyValueRow.createCell((short) 1);
                    emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                    emptyCell.setCellStyle(getWhite());
                    stRow = stRow + 2;
                }
                // Each helper returns the next free row, so every block starts exactly where the
                // previous one ended.
                stRow = addDBMonitorDataRow(sheet, stRow, displayName, "Oracle");
                stRow = getBDUserDataRows(sheet, stRow, usersDataList, oracleColumns);
            }
            for (int i = 0; mssqlDataList != null && i < mssqlDataList.size(); i++) {
                Hashtable monitorData = (Hashtable) mssqlDataList.get(i);
                String displayName = (String) monitorData.get("displayname");
                ArrayList usersDataList = (ArrayList) monitorData.get("usersData");
                if (usersDataList.isEmpty()) {
                    HSSFRow emptyValueRow = sheet.createRow((short) stRow);
                    HSSFCell emptyCell = emptyValueRow.createCell((short) 1);
                    emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
                    emptyCell.setCellStyle(getWhite());
                    stRow = stRow + 2;
                }
                stRow = addDBMonitorDataRow(sheet, stRow, displayName, "MS SQL");
                stRow = getBDUserDataRows(sheet, stRow, usersDataList, mssqlColumns);
            }
            // The missed-monitor section follows the last monitor block; its returned row is not
            // used further because nothing else is added.
            if (missedMonitorDetails != null && !missedMonitorDetails.isEmpty()) {
                stRow = addMissedMonitorDetails(sheet, stRow, missedMonitorDetails);
            }
            return;
        }
        // With no monitor data, the "no data" row and the optional missed section share the same
        // start row; addMissedMonitorDetails then creates that row again for its heading.
        HSSFRow emptyValueRow = sheet.createRow((short) stRow);
        HSSFCell emptyCell = emptyValueRow.createCell((short) 1);
        emptyCell.setCellValue(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
        emptyCell.setCellStyle(getWhite());
        if (missedMonitorDetails != null && !missedMonitorDetails.isEmpty()) {
            stRow = addMissedMonitorDetails(sheet, stRow, missedMonitorDetails);
        }
    }

    /**
     * Writes a heading row, then one block per server key: the server display name beside its
     * first monitor, and later monitors below in column 2. A blank row follows each block, and a
     * merged note closes the section. One server with two monitors starting at row s uses rows s
     * to s+2, leaves s+3 and s+4 blank, and puts the note at s+5, which is the returned value.
     */
    private int addMissedMonitorDetails(HSSFSheet sheet, int stRow, Map missedMonitorDetails)
    {
        
        HSSFRow usersDataHeadingRow = sheet.createRow((short) stRow);
        HSSFCell cell = usersDataHeadingRow.createCell((short) 1);
        cell.setCellValue(FormatUtil.getString("am.dbusers.report.unreachable.mas.heading.text"));
        cell.setCellStyle(getBoldStyle());
        HSSFCell cell2 = usersDataHeadingRow.createCell((short) 2);
        cell2.setCellValue(FormatUtil.getString("am.dbusers.report.monitors.under.text"));
        cell2.setCellStyle(getBoldStyle());
        stRow++;
        Iterator it = missedMonitorDetails.keySet().iterator();
        while (it.hasNext()) {
            String servername = (String) it.next();
            Map indiMonitorDetails = (HashMap) missedMonitorDetails.get(servername);
            List monitorsList = (ArrayList) indiMonitorDetails.get("monitors");
            String masDisplayName = (String) indiMonitorDetails.get("displayname");
            // A server with an empty monitor list writes no name row but still advances one blank
            // row.
            if(monitorsList.size() > 0){
                HSSFRow masNameRow = sheet.createRow((short) stRow);
                HSSFCell masNameCell = masNameRow.createCell((short) 1);
                masNameCell.setCellValue(masDisplayName);
                masNameCell.setCellStyle(getGray25());
                HSSFCell monitorNamcell = masNameRow.createCell((short) 2);
                monitorNamcell.setCellValue((String) monitorsList.get(0));
                monitorNamcell.setCellStyle(getWhite());
                stRow++;
            }
            for (int i = 1; i < monitorsList.size(); i++) {
                HSSFRow masNameRow = sheet.createRow((short) stRow);
                HSSFCell monitorNamcell = masNameRow.createCell((short) 2);
                monitorNamcell.setCellValue((String) monitorsList.get(i));
                monitorNamcell.setCellStyle(getWhite());
                stRow++;
            }
            stRow++;
        }
        // The extra blank row separates the last server block from the note.
        stRow++;
        // The note is merged over two rows and columns 1 to 3 so that the longer text has room.
        sheet.addMergedRegion(new Region(stRow, (short) 1, stRow + 1, (short) 3));
        HSSFRow noteRow = sheet.createRow((short) stRow);
        HSSFCell notecell = noteRow.createCell((short) 1);
        notecell.setCellValue(FormatUtil.getString("am.dbusers.report.unreachable.mas.note.text"));
        notecell.setCellStyle(getWhite());
        // Returns the note's own row, not the row after it, so a caller adding more content would
        // have to skip the two merged rows.
        return stRow;
    }
    /**
     * Writes a bold heading row from the column map's values in its key order, then one unstyled
     * row per user, reading each key from the user's Hashtable. With stRow 9 and two users, the
     * heading is at 9, users at 10 and 11, and the method returns 16.
     */
    private int getBDUserDataRows(HSSFSheet sheet, int stRow, ArrayList usersDataList, Map columns) {
        Iterator it = columns.keySet().iterator();
        HSSFRow usersDataHeadingRow = sheet.createRow((short) stRow);
        short tempColumnsCount = 1;
        while (it.hasNext()) {
            // Columns start at 1 and follow the LinkedHashMap order set by the caller, so headings
            // and values stay aligned.
            HSSFCell cell = usersDataHeadingRow.createCell(tempColumnsCount);
            cell.setCellValue((String) columns.get(it.next()));
            cell.setCellStyle(getBoldStyle());
            tempColumnsCount++;
        }
        stRow++;
        for (int i = 0; i < usersDataList.size(); i++) {
            Hashtable userData = (Hashtable) usersDataList.get(i);
            // The key iterator is created again for every user, so each row walks the columns in
            // the same order as the heading.
            it = columns.keySet().iterator();
            short tempColsCount = 1;
            HSSFRow usersDataRow = sheet.createRow((short) stRow);
            while (it.hasNext()) {
                HSSFCell cell = usersDataRow.createCell(tempColsCount);
                cell.setCellValue((String) userData.get(it.next()));
                tempColsCount++;
            }
            stRow++;
        }
        // Leaves four blank rows after the table before the next monitor block.
        stRow = stRow + 4;
        return stRow;
    }

    /**
     * Writes the source name row and the monitor type row, then leaves one blank row. Starting at
     * s, the rows are s and s+1 and the method returns s+3.
     */
    private int addDBMonitorDataRow(HSSFSheet sheet, int stRow, String monitorName, String monitorType) {
        HSSFRow monitorNameHeadingRow = sheet.createRow((short) stRow);
        HSSFCell cell1 = monitorNameHeadingRow.createCell((short) 1);
        cell1.setCellValue(FormatUtil.getString("webclient.fault.details.properties.source"));
        cell1.setCellStyle(getBoldStyle());
        HSSFCell cell2 = monitorNameHeadingRow.createCell((short) 2);
        cell2.setCellValue(monitorName);
        cell2.setCellStyle(getWhite());
        stRow++;
        HSSFRow monitorTypeNameHeadingRow = sheet.createRow((short) stRow);
        HSSFCell cell21 = monitorTypeNameHeadingRow.createCell((short) 1);
        cell21.setCellValue(FormatUtil.getString("am.webclient.monitorgroupsecond.category.type"));
        cell21.setCellStyle(getBoldStyle());
        HSSFCell cell22 = monitorTypeNameHeadingRow.createCell((short) 2);
        cell22.setCellValue(monitorType);
        cell22.setCellStyle(getWhite());
        // Adding two here, after the single increment above, produces the one blank row between
        // the type row and the user table.
        stRow = stRow + 2;
        return stRow;
    }

    /**
     * Writes a fixed set of 23 session columns. Headings come from the "columns" JSON object, one
     * row per HashMap in "data" follows from row 7, and an optional extra row shows the blocking
     * session. The order of dataColumns decides both the column positions and the keys read from
     * each row map.
     */
    public void getSessionsReport(HSSFWorkbook wb, Map map) {
        try {
            String[] dataColumns = {"PID", "STATUS", "USERNAME", "HOST", "DBNAME", "PROGRAM", "MEMUSAGE", "CPUTIME", "IO", "BLOCKED",
                "LASTBATCH", "LOGINTIME", "LOCKTYPE", "OBJECTID", "REQUESTSTATUS", "LOCKMODE",
                "COMMANDNAME", "NETLIBRARY", "WAITTIME", "LASTWAITTYPE", "WAITRESOURCE",
                "BLOCKING", "QUERYTEXT"
            };

            String heading = (String) map.get("heading");
            HSSFSheet sheet = wb.createSheet(FormatUtil.getString("mssql.sessions.report"));
            HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
            addHeader(sheet, heading, (short) 10, patriarch);
            HSSFPrintSetup ps = sheet.getPrintSetup();
            ps.setFitHeight((short) 1);
            ps.setFitWidth((short) 1);
            sheet.setAutobreaks(true);
            HSSFCellStyle whiteStyle = getWhite();
            whiteStyle.setAlignment((short) 1);
            int l;
            // Columns 0 to 22 are set to 7000, and the loop leaves l at 23.
            for (l = 0; l <= dataColumns.length - 1; l++) {
                sheet.setColumnWidth((short) l, (short) 7000);
            }
            // Data sits in columns 1 to 23, so the last column, QUERYTEXT, is the one widened to
            // 14000.
            sheet.setColumnWidth((short) l, (short) 14000);
            HSSFCell cell32 = null;
            HSSFRow headingrow = sheet.createRow(5);
            // getString on the JSON object throws when a heading key is missing, which ends the
            // sheet through the catch, with no footer.
            JSONObject columnNames = (JSONObject) map.get("columns");
            for (int i = 0; i < dataColumns.length; i++) {
                cell32 = headingrow.createCell((short) (i + 1));
                cell32.setCellValue(columnNames.getString(dataColumns[i]));
                cell32.setCellStyle(getBoldStyle());
            }

            ArrayList dataList = (ArrayList) map.get("data");
            // Data rows are written at 4 + count, so the first session lands on row 7, two rows
            // below the headings in row 5.
            int count = 3;

            for (int i = 0; i < dataList.size(); i++) {
                HSSFRow datarow = sheet.createRow((short) (4 + count));
                HashMap<String, String> row = (HashMap) dataList.get(i);
                for (int j = 0; j < dataColumns.length; j++) {
                    cell32 = datarow.createCell((short) (j + 1));
                    cell32.setCellValue(row.get(dataColumns[j]));
                    cell32.setCellStyle(whiteStyle);
                }
                count++;
                // "BLOCKING" must be present in every row map. "sessiontype" is read only when the
                // first two tests pass, and must then be present. A row with "BLOCKING" other than
                // "0", a "BLOCKINGPID" and session type "block" gets an extra row directly below
                // it.
                if (!row.get("BLOCKING").equals("0") && row.get("BLOCKINGPID") != null && ((String) map.get("sessiontype")).equals("block")) {
                    HSSFRow datarowforblocking = sheet.createRow((short) (4 + count));
                    cell32 = datarowforblocking.createCell((short) 1);
                    cell32.setCellValue((String) columnNames.get("BLOCKINGSESSIONHEADING") + " :");
                    cell32.setCellStyle(whiteStyle);
                    // j starts at 1 because column 1 holds the label. Columns 2 to 23 show the
                    // "BLOCKING"-prefixed values, for example "BLOCKINGSTATUS" under STATUS, and
                    // PID has no blocking counterpart.
                    for (int j = 1; j < dataColumns.length; j++) {
                        cell32 = datarowforblocking.createCell((short) (j + 1));
                        cell32.setCellValue(row.get("BLOCKING" + dataColumns[j]));
                        cell32.setCellStyle(whiteStyle);
                    }
                    count++;
                }
            }

            addFooter(sheet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
}
