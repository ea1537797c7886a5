/*
 * Thin subclass of SmtpEMailer whose four constructors pass their arguments straight to the
 * matching parent constructors, so callers such as AsyncSendMail can use its sending methods under
 * this name.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.SmtpEMailer;

import java.util.Properties;

public class SmtpMailer extends SmtpEMailer {

	/**
	 * Takes to before from, the reverse of the next constructor's order.
	 */
	public SmtpMailer(Properties mailProperties,String to,String from,String sub) {
		super(mailProperties,to,from,sub);
	}
	public SmtpMailer(String from,String to,String ccAddress, String sub) throws Exception {
		super(from, to, ccAddress, sub);      		
	}
	public SmtpMailer(String host,int port,String from,String to) throws Exception {
		super(host, port, from, to);
	}
	public SmtpMailer( String from, String to, String ccAddress, String sub, int smsServerId, boolean checkSecondary ) throws Exception {
		super(from, to, ccAddress, sub, smsServerId, checkSecondary);
	}
}
