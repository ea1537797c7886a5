/*
 * Builds one SNMP request PDU for a single host and tries the caller's credentials one at a time
 * until a request goes out. The caller sets the session, host, OIDs, the credential list and the
 * searcher before calling doSNMPDiscovery. Each call to doSNMPDiscovery takes the next credential.
 * For v1/v2c credentials it sets the community on the shared PDU and sends it through the session.
 * For v3 credentials it configures the request server and registers a handshake listener. On
 * success that listener sends the same PDU as v3; on failure it reports back to the searcher with
 * a null PDU.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.beans.V3HandShakeResultEvent;
import com.adventnet.snmp.beans.V3HandShakeResultListener;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 *
 * This class encapsulates a basic SnmpRequest.
 */
public class AdvanceSRS
	{

	/**
	 * The single PDU reused by every credential attempt; setters change it in place, so each send
	 * carries whatever fields earlier attempts left on it.
	 */
	private SnmpPDU pdu = null;
	private boolean isMultiple = false;

	/**
	 *
	 * constructs a SnmpPDU
	 */
	public AdvanceSRS(SnmpSession session)
		{
		this.pdu = new SnmpPDU();
		// The command byte is set only here; no other method of this class changes it.
		this.pdu.setCommand((byte)0xa0);
		this.session = session;
		initialize();
		}
	

	
	/**
	 * Initialization hook; currently does nothing.
	 */
	private void initialize()
		{
		}
		
		private Iterator v3CredentialIterator = null;
		private Iterator snmpCredentialIterator = null;
		
		int versionPointer = 0;
		
		String host = null;
		
		public void setSnmpOIDList(SnmpOID[] oids)
			{
			// Each OID is appended with a null value, so calling this twice leaves both lists in
			// the PDU.
			for(int i=0; i < oids.length; i++)
				{
				this.pdu.addNull(oids[i]); 
				}
			}
		
		public void setRemoteHost(String host)
			{
			// The host is also kept here because getRemoteHost, toString and the searcher's
			// credential map key read this field, not the PDU.
			this.host = host;
			this.pdu.setRemoteHost(host);
			}
			
		public void populateRequestID(int val)
			{
			this.pdu.setReqid(val);
			}
			
		public void setRetries(int retries)
			{
			this.pdu.setRetries(retries);
			}
			
		/**
		 * Whole seconds, derived from the last millisecond timeout; only the v3 request server
		 * reads it.
		 */
		private int timeOutInSeconds = 5;
			
		public void setTimeoutInMilliSec(int timeout)
			{
			this.pdu.setTimeout(timeout);
			// Integer division truncates: 1500 ms gives 1 s and 999 ms gives 0 s, while the PDU
			// keeps the exact millisecond value.
			this.timeOutInSeconds = timeout/1000;
			}
		
		public SnmpSession session = null;
	
		public void setSnmpVersion(int versionNum)
			{
			pdu.setVersion(versionNum);
			}
		
		public void setRemotePort(int port)
			{
			pdu.setRemotePort(port);
			}
		
		public boolean isMultiple()
			{
			return this.isMultiple;
			}
		
		public void setCommunity(String community)
			{
			this.pdu.setCommunity(community);
			}
			
		public void sendPDU()throws SnmpException
			{
			this.session.send(this.pdu);
			}
		
		public String getRemoteHost()
			{
			return this.host;	
			}	

		/**
		 * Listener for the current v3 attempt; each v3 credential replaces it, and the failure
		 * path removes it from the request server through this field.
		 */
		private OpManagerSnmpV3ResultListener in = null;

		/*
		 *		Class For Handling SNMP v3 Handshake Related Events
		*/	
		class OpManagerSnmpV3ResultListener implements V3HandShakeResultListener
			{
			public Properties v3Props = new Properties();

			/**
			 * Called once per v3 handshake. On success the shared PDU is switched to v3 with the
			 * credential's user, context and port (empty strings and 161 when absent) and sent. On
			 * failure this listener is removed and the next credential is tried, as for a request
			 * that got no answer.
			 */
			public void receiveHandShakeResult(V3HandShakeResultEvent evt)
				{
				if(evt.isSuccess())
					{
					pdu.setVersion(3);
					// A missing user name or context name becomes an empty byte array, encoded
					// with the platform default charset.
					pdu.setUserName((v3Props.getProperty("snmpUserName") != null ? v3Props.getProperty("snmpUserName") : "").getBytes());
					pdu.setContextName((v3Props.getProperty("snmpContextName") != null ? v3Props.getProperty("snmpContextName") : "").getBytes());
					pdu.setRemotePort(new Integer(v3Props.getProperty("PORT") != null ? v3Props.getProperty("PORT") : "161").intValue());
					pdu.setSecurityModel(3);
					try
						{
						Snmp3Message msg = (Snmp3Message)(pdu.getMsg());
						// The v3 message ID is set to the PDU's request ID, so both carry the same
						// number before sending.
						msg.setMsgID(pdu.getReqid());
						session.send(pdu);
						}
					catch(Exception eee)
						{
						eee.printStackTrace();
						}
					}
				else
					{
					// handshake failed: drop this listener and try the next credential
					reqServer.removeV3HandShakeListener(in);
					Snmp3Message msg = (Snmp3Message)(pdu.getMsg());
					msg.setMsgID(pdu.getReqid());
					// The searcher is called with a null PDU and the current request ID; the
					// message ID is aligned first, as on the success path.
					ans.callback(session, null, pdu.getReqid());
					}
				}

	
			public void setV3ParamsFromProps(Properties v3Props)
				{
				this.v3Props = v3Props;
				}
			}

	private Iterator snmpCredPropsIterator = null;
	
	public void setCredentialDetails(ArrayList  credentialList) {
		
		// Each doSNMPDiscovery call consumes one element of this iterator; calling this method
		// again restarts from the first credential.
		snmpCredPropsIterator = credentialList.iterator();
		this.credentialList = credentialList;
		
	}
	
	/**
	 * One request server per instance; every v3 attempt changes its settings and adds another
	 * listener to it.
	 */
	SnmpRequestServer reqServer = new SnmpRequestServer();
	
	private AdvanceNetSearcher ans = null;
	
	public void setANS(AdvanceNetSearcher ans) {
		this.ans = ans;
	}
	
	public String toString() {
		return " CURRENT port "+pdu.getRemotePort()+" host "+this.host+" community =="+this.pdu.getCommunity()+" version =="+	this.pdu.getVersion()+" "+super.toString();
	}
	
	
	ArrayList credentialList = new ArrayList();
	
	/**
	 * Returns true when a v1/v2c request was sent or a v3 listener was registered. Returns false
	 * when the credentials are used up or any step throws, including when setCredentialDetails was
	 * never called.
	 */
	public boolean doSNMPDiscovery() {
	
		try {			
			
			Properties credProps = null;
			int version = 1;
			int timeout = 1;
			int snmpPort = 161;
			if(snmpCredPropsIterator.hasNext()) {
				credProps = (Properties)snmpCredPropsIterator.next();
				// The timeout property is in seconds: "5" gives a 5000 ms PDU timeout and a 5 s
				// request-server timeout. A missing or non-numeric value throws and ends in false.
				timeout = new Integer(credProps.getProperty("timeout")).intValue();
				snmpPort = new Integer(credProps.getProperty("PORT") != null ? credProps.getProperty("PORT") : "161").intValue();
				this.setTimeoutInMilliSec(timeout*1000);
			}
			else {
				return false;
			}
			
			String type = credProps.getProperty("CREDENTIALTYPE");
			if("SNMP V3".equalsIgnoreCase(type)) {

				this.reqServer.setSnmpVersion(3);
				this.reqServer.setTargetHost(this.host);
				
				in = new OpManagerSnmpV3ResultListener();
				in.setV3ParamsFromProps(credProps);
				
				// The credential is stored under the host before the attempt, so each later
				// attempt overwrites the entry.
				ans.credentialObj.put(this.host, credProps);
				
				reqServer.setTimeout(timeOutInSeconds);
				reqServer.setPrincipal(credProps.getProperty("snmpUserName") != null ?
												credProps.getProperty("snmpUserName") : "");

				reqServer.setContextName(credProps.getProperty("snmpContextName") != null ?
													credProps.getProperty("snmpContextName") : "");

				reqServer.setTargetPort(snmpPort);

				String snmpSecurityLevel = credProps.getProperty("snmpSecurityLevel"); 
			  // The level starts at 0. AUTHNOPRIV raises it to 1 with auth settings. AUTHPRIV
			  // passes the first check too, so it gets the same auth settings, then the second
			  // check raises it to 3 and adds the privacy password.
			  reqServer.setSecurityLevel((byte)0);
				if("AUTHNOPRIV".equalsIgnoreCase(snmpSecurityLevel) || "AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel))
					{
					reqServer.setSecurityLevel((byte)1);
					// "MD5", compared case-insensitively, selects 21; any other or missing
					// protocol selects 22.
					reqServer.setAuthProtocol ("MD5".equalsIgnoreCase(credProps.getProperty("snmpAuthProtocol")) ?
														21 : 22);

					reqServer.setAuthPassword(credProps.getProperty("snmpAuthPassword"));
					}
				if("AUTHPRIV".equalsIgnoreCase(snmpSecurityLevel))
					{
					reqServer.setSecurityLevel((byte)3);
					reqServer.setPrivPassword(credProps.getProperty("snmpPrivPassword"));
					}

				
				// The v3 branch returns without sending; the PDU is sent only from the listener
				// once the handshake succeeds.
				reqServer.addV3HandShakeResultListener(in);
				
				return true;
				}
			
			// "SNMP v1" gives version 0 and any other non-v3 type gives 1. A missing type throws
			// here and the method returns false.
			version = (type.equalsIgnoreCase("SNMP v1")) ? 0 : 1;
			pdu.setVersion(version);
			
			ans.credentialObj.put(this.host, credProps);
			
			String communityString = credProps.getProperty("snmpCommunityString");
			
			this.pdu.setCommunity(communityString);
			this.pdu.setRemotePort(snmpPort);
			
			this.sendPDU();
			
			return true;
			
		} catch(Exception ex) {
				ex.printStackTrace();
				return false;
			}
			
		
	}
	
	
	}
