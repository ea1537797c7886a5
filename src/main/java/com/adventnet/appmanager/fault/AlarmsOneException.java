/*
 * Exception that carries, besides its message, a display message chosen by error code: a localized
 * already-integrated string for 101, the raw message for 102 and 401, and none for other codes.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.util.FormatUtil;

public class AlarmsOneException extends Exception {
    
String i18nMsg;
    public AlarmsOneException(String message, int error_code) { 
        super(message);
        setI18nMessageOnErrorCode(error_code,message);       
    }

	private void setI18nMessageOnErrorCode(int error_code,String message) { 
		switch(error_code){
		case 101:
			 this.i18nMsg = FormatUtil.getString("am.alarmsone.alreadyIntegrated"); //No I18N
			break;
		case 102 : 
			this.i18nMsg = message;
			break;
		case 401 :
			this.i18nMsg = message;
			break;
		default:
			break;
		}
		
	}

	/**
	 * This constructor leaves the display message null.
	 */
	public AlarmsOneException(String message, Throwable e){ 
        super(message, e);

    }
    
    public String getI18nMessage(){
       return i18nMsg;
    }
}
