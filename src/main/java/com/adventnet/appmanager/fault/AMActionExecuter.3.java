package com.adventnet.appmanager.fault;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/**
 * Runs configured fault actions: decides from business-hour mappings whether an action may run
 * now, and sends alert e-mails, reporting the outcome in the caller's result table under "success"
 * and "message".
 */
public  class AMActionExecuter {
	
	
	private static AMConnectionPool pool = AMConnectionPool.getInstance();
	
	/**
	 * Returns true when the action may run now. With no business-hour mapping the action always
	 * runs. Only the first mapping row is used. Any error while querying leaves the result false,
	 * so the action is skipped.
	 */
	public static boolean checkActionExecutionWithBusinessHour(int actionID){
		boolean toRet = false;		
		Date currentDate = new Date();
		// Date.getDay() gives 0 for Sunday through 6 for Saturday, in the JVM's local time zone,
		// which selects the column set for today.
		int day = currentDate.getDay();
		String StartHourColumnName = null;
		String EndHourColumnName = null;
		String StartMinuteColumnName = null;
		String EndMinuteColumnName = null;
		String selectedDay = null;
		switch(day){
		case 0:
			StartHourColumnName = "SUNDAYSTARTTIME";
			EndHourColumnName = "SUNDAYENDTIME";
			StartMinuteColumnName = "SUNDAYSTARTMINUTE";
			EndMinuteColumnName = "SUNDAYENDMINUTE";
			selectedDay = "Sunday";
			break;
		case 1:
			StartHourColumnName = "MONDAYSTARTTIME";
			EndHourColumnName = "MONDAYENDTIME";
			StartMinuteColumnName = "MONDAYSTARTMINUTE";
			EndMinuteColumnName = "MONDAYENDMINUTE";
			selectedDay = "Monday";
			break;
		case 2:
			StartHourColumnName = "TUESDAYSTARTTIME";
			EndHourColumnName = "TUESDAYENDTIME";
			StartMinuteColumnName = "TUESDAYSTARTMINUTE";
			EndMinuteColumnName = "TUESDAYENDMINUTE";
			selectedDay = "Tuesday";
			break;
		case 3:
			StartHourColumnName = "WEDNESDAYSTARTTIME";
			EndHourColumnName = "WEDNESDAYENDTIME";
			StartMinuteColumnName = "WEDNESDAYSTARTMINUTE";
			EndMinuteColumnName = "WEDNESDAYENDMINUTE";
			selectedDay = "Wednesday";
			break;
		case 4:
			StartHourColumnName = "THURSDAYSTARTTIME";
			EndHourColumnName = "THURSDAYENDTIME";
			StartMinuteColumnName = "THURSDAYSTARTMINUTE";
			EndMinuteColumnName = "THURSDAYENDMINUTE";
			selectedDay = "Thursday";
			break;
		case 5:
			StartHourColumnName = "FRIDAYSTARTTIME";
			EndHourColumnName = "FRIDAYENDTIME";
			StartMinuteColumnName = "FRIDAYSTARTMINUTE";
			EndMinuteColumnName = "FRIDAYENDMINUTE";
			selectedDay = "Friday";
			break;
		case 6:
			StartHourColumnName = "SATURDAYSTARTTIME";
			EndHourColumnName = "SATURDAYENDTIME";
			StartMinuteColumnName = "SATURDAYSTARTMINUTE";
			EndMinuteColumnName = "SATURDAYENDMINUTE";
			selectedDay = "Saturday";
			break;
		}
		ResultSet rs = null;
		String query = "SELECT "+StartHourColumnName+","+EndHourColumnName+","+StartMinuteColumnName+","+EndMinuteColumnName+",SELECTEDDAYS, AM_ACTION_BUSINESSHOURMAPPER.TYPE FROM AM_BUSINESSHOURSDETAILS,AM_ACTION_BUSINESSHOURMAPPER where AM_BUSINESSHOURSDETAILS.ID=AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID AND AM_ACTION_BUSINESSHOURMAPPER.ACTIONID='"+actionID+"'";
		try{
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt(query);
			int startHour=-1;
			int endHour=-1;
			int startMinute=-1;
			int endMinute=-1;
			String tempSelectedStr = null;
			boolean executeDuringBH = false;
			
			if(rs.next()){
				startHour = rs.getInt(1);
				endHour = rs.getInt(2);
				startMinute = rs.getInt(3);
				endMinute = rs.getInt(4);
				tempSelectedStr = rs.getString(5);
				// TYPE true means run only inside business hours; false means run only outside
				// them.
				executeDuringBH = rs.getBoolean(6);
				// SELECTEDDAYS is matched by substring, so it holds English day names such as
				// "Monday". A day not listed counts as entirely outside business hours.
				if(tempSelectedStr.indexOf(selectedDay)!=-1){
					boolean isValidBH = checkTimeWithinBusinessHour(startHour, startMinute, endHour, endMinute);
					if(!executeDuringBH){
						toRet = !isValidBH;
					}else{
						toRet = isValidBH;
					}
				}else{
					if(!executeDuringBH){
						toRet = true;
					}else{
						toRet = false;
					}
				}
			}else{
				toRet = true;
			}			
		}catch(Exception e){
			AMLog.logActionInfo("Error occured while checking the action to be executed in the business hour.\nError Message:"+e.getMessage());			
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				AMLog.logActionInfo("Error occured while closing the resultset when checking the action to be executed in the business hour.\nError Message:"+e.getMessage());
			}
		}
		return toRet;
	}

	/**
	 * Builds today's start and end instants from the given hour and minute and checks that now
	 * lies strictly between them. The window cannot cross midnight. For 09:00 to 18:00, 12:30 is
	 * inside, but a start of 22:00 with an end of 06:00 gives an end before the start, so this
	 * always returns false.
	 */
	public static boolean checkTimeWithinBusinessHour(int startHour,int startMinute,int endHour,int endMinute){
		java.util.Date startDate = new java.util.Date();
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);
		startDate.setSeconds(0);
		java.util.Date endDate = new java.util.Date();
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);
		endDate.setSeconds(0);	
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		long currentTime = System.currentTimeMillis();
		// Both bounds are exclusive, so the exact start instant does not count as within business
		// hours.
		if(currentTime > startTime && currentTime < endTime){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Sends the e-mail action with this ID and records the outcome in result. If no AM_EMAILACTION
	 * row exists, nothing is sent and result comes back unchanged.
	 */
	public static Hashtable sendEMail(int actionID, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception
	{
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, APPENDMESSAGE appendmsg from AM_EMAILACTION where ID="+actionID;//NO I18N
		ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
		if (res1.next())
		{
			String from_address = res1.getString("frmaddr");//NO I18N
			String to_address = res1.getString("toaddr");//NO I18N
			String subject = res1.getString("subj");//NO I18N
			int mailformat = res1.getInt("mailfmt");//NO I18N
			boolean appendmessage = res1.getBoolean("appendmsg");//NO I18N
			// With APPENDMESSAGE set, the subject gets " - " plus the short alarm text. For
			// example, "Alert" becomes "Alert - Server down".
			if(shortMessage!=null && appendmessage){
				subject=subject+" - "+shortMessage;//NO I18N
			}
			
			String mess = res1.getString("mess");//NO I18N
			String cc_address = "";//NO I18N
			AMLog.logActionInfo("FAULT -->Sending Mail");//NO I18N
			String html_mess = res1.getString("mess");//NO I18N
			// With APPENDMESSAGE set, the alarm text becomes the body, and the configured message
			// is placed where the ~userinfo~ placeholder appears.
			if(appendmessage){
				if(message!=null){
					mess=FormatUtil.findReplace(message,"~userinfo~",mess); 
				}
				if(htmlMessage!=null){	                	
					html_mess=FormatUtil.findReplace(htmlMessage,"~userinfo~",res1.getString("mess"));                 	
					// Any ~userinfo~ still present after the first pass is shown as " - Not
					// Provided - ".
					html_mess=FormatUtil.findReplace(html_mess,"~userinfo~"," - Not Provided - ");//NO I18N
				}
			}
			// Dollar tags are replaced after the templates are merged, so tags coming from either
			// the stored message or the alarm text get values.
			if(result.get("replacevalues")!=null){
				mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
				html_mess = FaultUtil.replaceAllDollarTags(html_mess,(HashMap)result.get("replacevalues"));
				subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
			}
			// Format 1 affects only the plain-text body; html_mess is passed on as built.
			if (mailformat == 1){
				mess = replaceBr(mess);
				mess = FormatUtil.findAndReplaceHTMLTags(mess);
			}
			String returnVal = null;
			SmtpMailer mailer = null;
			try
			{
				mailer = new SmtpMailer(from_address, to_address, cc_address, subject);

				if(servergraph!=null){
					returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null,null,servergraph);
				}
				else{
					returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null);
				}
				// sendMessage returns null on success; otherwise it returns text describing the
				// failure.
				if(returnVal == null){
					result.put("success","true");//NO I18N
				}
				else{
					result.put("success","false");//NO I18N
					result.put("message",returnVal);//NO I18N
				}
			}
			catch(IOException ioex){
				result.put("success","false");//NO I18N
				result.put("message", ioex.getMessage());//NO I18N
			}
			catch(MessagingException mex)
			{
				result.put("success","false");//NO I18N
				mex.printStackTrace();
				Exception ex = mex;

				// walk the chain of nested exceptions
				do
				{
					if (ex instanceof SendFailedException)
					{
						SendFailedException sfex = (SendFailedException)ex;
						Address[] invalid = sfex.getInvalidAddresses();
						if (invalid != null)
						{
							AMLog.logActionInfo("MAIL : Invalid Addresses ... ");//NO I18N
							if (invalid != null)
							{
								// Within one exception, each address overwrites "message", so the
								// last address listed wins.
								for (int i = 0; i < invalid.length; i++){ 
									AMLog.logActionInfo("MAIL : Invalid addresses are ... " +  invalid[i]);//NO I18N
									result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));//NO I18N
								}
							}
						}
						Address[] validUnsent = sfex.getValidUnsentAddresses();
						if (validUnsent != null)
						{
							AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");//NO I18N
							if (validUnsent != null)
							{
								for (int i = 0; i< validUnsent.length; i++){
									AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);//NO I18N
									result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N
								}
							}
						}
						Address[] validSent = sfex.getValidSentAddresses();
						if (validSent != null)
						{
							AMLog.logActionInfo("MAIL : Valid Sent Addresses");//NO I18N
							if (validSent != null)
							{
								for (int i = 0; i < validSent.length; i++){
									AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);//NO I18N
									result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N
								}
							}
						}
					}
					else if(ex instanceof AuthenticationFailedException){
						AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");//NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));//NO I18N
					}
					else if(ex instanceof UnknownHostException){
						AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available"); //NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));//NO I18N
					}
					else if(ex instanceof ConnectException){
						AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running"); //NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));//NO I18N
					}
					else if(ex instanceof NoRouteToHostException || ex instanceof SocketException)
					{
						AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");//NO I18N
						result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));//NO I18N
					}
					// Lower-level causes such as UnknownHostException are reached as the next
					// exception of a MessagingException. A non-messaging exception ends the walk.
					if(ex instanceof MessagingException){
						ex = ((MessagingException)ex).getNextException();
					}else{
						ex = null;
					}
				}
				while (ex != null);
			}
			mailer.close();
		}
		AMConnectionPool.closeStatement(res1);
		return result;
	}

	/**
	 * Normalises a comma-separated ID list by parsing each entry as a long. For example, "12, 7"
	 * becomes "12,7". An empty or non-numeric entry throws NumberFormatException before any query
	 * is built.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}

	/**
	 * Sends one mail for several e-mail actions. Sender, subject, format, body and append flag
	 * come from the first row returned. Later rows contribute only their recipients, so the mail
	 * goes to every configured TOADDRESS.
	 */
	public static Hashtable sendConsolidatedEMail(String action_id, String message, Hashtable result, String htmlMessage, String shortMessage, HashMap servergraph) throws SQLException, Exception {
		
		String query = "select FROMADDRESS frmaddr, TOADDRESS toaddr, SUBJECT subj, MESSAGE mess, MAILFORMAT mailfmt, "
					   +"APPENDMESSAGE appendmsg from AM_EMAILACTION where ID in ("+toIdList(action_id)+")";//NO I18N
		ResultSet res1 = AMConnectionPool.executeQueryStmt(query);
		String from_address="";
		String to_address="";
		String subject="";
		int mailformat=0;
		boolean appendmessage=false;
		String mess="";
		String html_mess="";
		String cc_address = ""; //No I18N
		// With no matching rows, every field stays empty and a send is still attempted.
		if(res1.next()){
			from_address = res1.getString("frmaddr");//NO I18N
			to_address = res1.getString("toaddr");//NO I18N
			subject = res1.getString("subj");//NO I18N
			mailformat = res1.getInt("mailfmt");//NO I18N
			appendmessage = res1.getBoolean("appendmsg");//NO I18N
			mess = res1.getString("mess");//NO I18N
			html_mess = res1.getString("mess");//NO I18N
		}
		
		// Recipients are joined with commas, for example "a@x" and "b@y" give "a@x,b@y".
		while(res1.next()){
			to_address = to_address +","+res1.getString("toaddr");//NO I18N
		}
		
		if(shortMessage!=null && appendmessage){
			subject=subject+" - "+shortMessage;//NO I18N
		}
		
		AMLog.logActionInfo("FAULT -->Sending Consolidated Mail");//NO I18N
		
		if(appendmessage){
			// The HTML body is built before mess is overwritten on the next lines, so it embeds
			// the stored message and not the merged plain text.
			if(htmlMessage!=null){
				html_mess=FormatUtil.findReplace(htmlMessage,"~userinfo~",mess);
				html_mess=FormatUtil.findReplace(html_mess,"~userinfo~"," - Not Provided - ");//NO I18N
			}
			if(message!=null){
				mess=FormatUtil.findReplace(message,"~userinfo~",mess);
			}				
		}
		
		if(result.get("replacevalues")!=null){
			mess = FaultUtil.replaceAllDollarTags(mess,(HashMap)result.get("replacevalues"));
			html_mess = FaultUtil.replaceAllDollarTags(html_mess,(HashMap)result.get("replacevalues"));
			subject = FaultUtil.replaceAllDollarTags(subject,(HashMap)result.get("replacevalues"));
		}
		String returnVal = null;
		SmtpMailer mailer = null;
		try
		{
			mailer = new SmtpMailer(from_address, to_address, cc_address, subject);
			if(servergraph!=null){
				returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null,null,servergraph);
			}
			else{
				returnVal = mailer.sendMessage(mess, null, true, html_mess, mailformat, null);
			}
			if(returnVal == null){
				result.put("success","true");//NO I18N
			}
			else{
				result.put("success","false");//NO I18N
				result.put("message",returnVal);//NO I18N
			}
		}
		catch(IOException ioex){
			result.put("success","false");//NO I18N
			result.put("message", ioex.getMessage());//NO I18N
		}
		catch(MessagingException mex)
		{
			result.put("success","false");//NO I18N
			mex.printStackTrace();
			Exception ex = mex;

			// walk the chain of nested exceptions
			do
			{
				if (ex instanceof SendFailedException)
				{
					SendFailedException sfex = (SendFailedException)ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null)
					{
						AMLog.logActionInfo("MAIL : Invalid Addresses ... ");//NO I18N
						if (invalid != null)
						{
							for (int i = 0; i < invalid.length; i++){ 
								AMLog.logActionInfo("MAIL : Invalid addresses are ... " +  invalid[i]);//NO I18N
								result.put("message",FormatUtil.getString("am.webclient.testaction.frommailinvalid"));//NO I18N
							}
						}
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null)
					{
						AMLog.logActionInfo("MAIL :  Valid Unsent Addresses");//NO I18N
						if (validUnsent != null)
						{
							for (int i = 0; i< validUnsent.length; i++){
								AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);//NO I18N
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N
							}
						}
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null)
					{
						AMLog.logActionInfo("MAIL : Valid Sent Addresses");//NO I18N
						if (validSent != null)
						{
							for (int i = 0; i < validSent.length; i++){
								AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);//NO I18N
								result.put("message",FormatUtil.getString("am.webclient.testaction.mailunsent")+validUnsent[i]);//NO I18N
							}
						}
					}
				}
				else if(ex instanceof AuthenticationFailedException){
					AMLog.logActionInfo("MAIL : Authentication failed in SMTP server");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.mailauthfailed"));//NO I18N
				}
				else if(ex instanceof UnknownHostException){
					AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpna"));//NO I18N
				}
				else if(ex instanceof ConnectException){
					AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.invalidsmtp"));//NO I18N
				}
				else if(ex instanceof NoRouteToHostException || ex instanceof SocketException)
				{
					AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable");//NO I18N
					result.put("message",FormatUtil.getString("am.webclient.testaction.mailsmtpnotreachable"));//NO I18N
				}
				if(ex instanceof MessagingException){
					ex = ((MessagingException)ex).getNextException();
				}else{
					ex = null;
				}
			}
			while (ex != null);
		}finally{
			try{
				if(mailer != null){
					mailer.close();
				}
				if(res1 != null){
					AMConnectionPool.closeStatement(res1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}
}
