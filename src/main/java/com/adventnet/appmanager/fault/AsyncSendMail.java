/*
 * Sends a mail on its own thread, with a fixed sender address passed to the parent mailer; the
 * requester's address goes only into the body. setUserName must be called before setMessage,
 * because setMessage copies the name into the body when it is called. run calls sendMail, which
 * treats any result other than "talkback" as a failure, logs it and resends once through a new
 * SmtpMailer with subject "FeedBack" and no cc.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import java.io.IOException;

public class  AsyncSendMail extends SmtpMailer implements Runnable {
	
	private String fromaddress = "";
	private String requsername = "";
	public AsyncSendMail(String from,String to,String  ccAddress,String  sub) throws Exception {
		super("noreply@mailer.example",to,ccAddress,sub);
		this.fromaddress = from; 
	}
	private String message = "";
	public void setMessage(String message) {
		// Appends the requester's name and address captured at this moment; later setUserName
		// calls do not change the text.
		this.message = message+".\n\n Requested by "+this.requsername+".\n Email Address  "+this.fromaddress;
	}
	
	public void setUserName(String username){
		this.requsername=username;		
	}
	
	@Override
	public void run() {
	
		try {
			this.sendMail();
		} catch( IOException ioex) {
			ioex.printStackTrace();
			AMLog.debug("MAIL : Exception thrown while sending mail");
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void sendMail() throws Exception{

			String returnedVal = sendMessage(message, "talkback", null);

			if(!returnedVal.equals("talkback")) {
				AMLog.debug("MAIL : Sending Mail Failed Miserably!!");
				AMLog.debug("MAIL : Message --------" + message);
				AMLog.debug("MAIL : Reason for failure--------" + returnedVal);
				// The retry reuses the original to address but drops the cc list.
				SmtpMailer smtpmailer = new SmtpMailer("noreply@mailer.example",this.toAddr,"","FeedBack");
				smtpmailer.sendMessage(message, "talkback", true, null);
			}
	}
}
