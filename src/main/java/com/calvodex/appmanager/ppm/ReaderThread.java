/*
 * A thread that copies each line from one process stream into a shared FileWriter, prefixed with
 * the local time, until the stream ends. It then closes its reader. IOException and other
 * exceptions are printed and end the copying early.
 */
package com.calvodex.appmanager.ppm;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

class ReaderThread  extends Thread{
    BufferedReader processReader;
    String sout;
	FileWriter fww = null ;
    ReaderThread(InputStream processStream , FileWriter fw){
		processReader = new BufferedReader(new InputStreamReader(processStream));
		fww = fw;
	}

		public void run(){
		try {
			try{		
			while( ( sout = processReader.readLine() ) != null) {
				fww.write(new Date(System.currentTimeMillis()).toLocaleString()+" : "+sout +"\n") ;
			}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}catch(Exception exc){
				exc.printStackTrace();
			}
			}finally{
				try{
					// The reader is closed on every path, including after a failed read.
					processReader.close();
				}catch(Exception exc){
					exc.printStackTrace();
				}
		}
	
	}	
}
