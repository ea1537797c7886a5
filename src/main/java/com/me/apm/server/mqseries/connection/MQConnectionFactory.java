/*
 * A pool factory that creates, validates and closes IBM MQ queue manager connections. createObject
 * copies the pool key's Properties into MQEnvironment's static fields and then constructs
 * MQQueueManager, which connects using those statics. The whole sequence holds the MQEnvironment
 * class lock, so two creations cannot mix their settings. Because the statics keep values from
 * earlier calls, each branch clears the settings it does not use, except CCSID, which changes only
 * when a value is found.
 */
package com.me.apm.server.mqseries.connection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.me.apm.server.mqseries.ssl.WebsphereSSLCipherSpecEnum;
import com.me.apm.server.pool.AMObjectFactory;
import com.me.apm.server.pool.AMObjectKey;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.joor.Reflect;

public class MQConnectionFactory implements AMObjectFactory {

	@Override
	public Object createObject(AMObjectKey poolableKey) throws Exception {
		try {
			Properties poolKey = poolableKey.getProps();
			MQQueueManager qmanager;
			synchronized (MQEnvironment.class) {
				MQEnvironment.hostname = poolKey.getProperty("Host Name");
				MQEnvironment.channel = poolKey.getProperty("Server Connection Channel");
				// Defaults to 1414. A non-numeric value throws NumberFormatException, which the
				// outer catch prints and rethrows.
				MQEnvironment.port = Integer.parseInt(poolKey.getProperty("Listener Port", "1414"));
				// Only the exact lowercase "true" enables SSL, whereas AuthEnabled is compared
				// case-insensitively.
				if (poolKey.getProperty("SSLEnabled", "false").equals("true")) {
					try {
						// The key store and trust store are read from mqseries/ssl under the
						// process working directory. A missing file makes the FileInputStream
						// throw, and the connection attempt fails.
						String sslCertPath = System.getProperty("user.dir") + File.separator + "mqseries"
								+ File.separator + "ssl";
						String trustStore = sslCertPath + File.separator + "mqservertruststore.jks";
						String keyStore = sslCertPath + File.separator + "mqclientkeystore.jks";

						KeyStore ks = KeyStore.getInstance("JKS");
						try (FileInputStream ksIn = new FileInputStream(keyStore)) {
							ks.load(ksIn, "passw0rd".toCharArray());
						}

						KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						kmf.init(ks, "passw0rd".toCharArray());

						KeyStore ts = KeyStore.getInstance("JKS");
						try (FileInputStream tsIn = new FileInputStream(trustStore)) {
							ts.load(tsIn, "passw0rd".toCharArray());
						}

						TrustManagerFactory tmf = TrustManagerFactory
								.getInstance(TrustManagerFactory.getDefaultAlgorithm());
						tmf.init(ts);

						final SSLContext sslContext = SSLContext.getInstance("SSL");
						// Key managers supply the client certificate and trust managers check the
						// server certificate; passing null uses the default SecureRandom.
						sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

						// setting SSLSocketFactory in MQEnvironment,cipher spec(SSL Cipher suite),SSL
						// Peer NAME
						Reflect.on(MQEnvironment.class).set("sslSocketFactory", sslContext.getSocketFactory());
						if (poolKey.get("SSLCipherSpec") != null
								&& !"".equals(poolKey.getProperty("SSLCipherSpec"))) {
							// FIPS is required only when the configured spec equals the 3DES spec
							// from WebsphereSSLCipherSpecEnum.
							Reflect.on(MQEnvironment.class).set("sslFipsRequired",
									WebsphereSSLCipherSpecEnum.TLS_RSA_WITH_3DES_EDE_CBC_SHA.getCipherSpec()
											.equals(poolKey.getProperty("SSLCipherSpec")));
							AMLog.info("PoolableIBMMqConnectionFactory :: createMqConnection :: SSL Cipher Suite"
									+ WebsphereSSLCipherSpecEnum.getEnum(poolKey.getProperty("SSLCipherSpec"))
											.getCipherSuite());
							// The configured cipher spec name is mapped to its Java cipher suite
							// through the same enum.
							Reflect.on(MQEnvironment.class).set("sslCipherSuite", WebsphereSSLCipherSpecEnum
									.getEnum(poolKey.getProperty("SSLCipherSpec")).getCipherSuite());
						}
						if (poolKey.get("SSLPeerName") != null && !"".equals(poolKey.getProperty("SSLPeerName"))) {
							// The peer name goes into the MQEnvironment properties table, and the
							// non-SSL branch removes it again.
							MQEnvironment.properties.put("SSL Peer Name", poolKey.getProperty("SSLPeerName"));
						}
					} catch (Exception e) {
						AMLog.debug(
								"PoolableIBMMqConnectionFactory :: createMqConnection :: error Occurred whil creating SSL Connection : "
										+ e.getMessage());
						e.printStackTrace();
						// The exception is rethrown after logging so that the pool sees the
						// creation fail.
						throw e;
					}
				} else {
					// Clears the SSL settings left by an earlier SSL connection, so that this
					// connection is made without SSL.
					Reflect.on(MQEnvironment.class).set("sslSocketFactory", null);
					Reflect.on(MQEnvironment.class).set("sslCipherSuite", null);
					MQEnvironment.properties.remove("SSL Peer Name");
				}
				if (poolKey.getProperty("AuthEnabled", "false").equalsIgnoreCase("true")) {
					MQEnvironment.userID = poolKey.getProperty("username");
					MQEnvironment.password = poolKey.getProperty("password");
				} else {
					// Clears credentials that an earlier authenticated connection left in the
					// statics.
					MQEnvironment.userID = null;
					MQEnvironment.password = null;
				}
				int ccsid = 0;
				// The key's CCSID wins, then Constants.mqccsid unless it is "-1". For example, ""
				// with mqccsid "819" gives 819, and "1208" gives 1208.
				if (poolKey.getProperty("CCSID") != null && !"".equals(poolKey.getProperty("CCSID"))) {
					ccsid = Integer.parseInt(poolKey.getProperty("CCSID"));
				} else if (Constants.mqccsid != null && !Constants.mqccsid.equals("-1")) {
					ccsid = Integer.parseInt(Constants.mqccsid);
				}

				if (ccsid != 0) {
					MQEnvironment.CCSID = ccsid;
				}
				// This must stay inside the synchronized block, because the constructor reads the
				// statics set above.
				qmanager = new MQQueueManager(poolKey.getProperty("Queue Manager"));

			}
			return qmanager;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
	public boolean validateObject(AMObjectKey poolableKey, Object obj) {
		try{
			MQQueueManager qmanager = (MQQueueManager) obj;
			// Any cheap call on the connection works here; an exception marks the object invalid
			// so that the pool discards it.
			qmanager.getCommandInputQueueName();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	public void closeObject(AMObjectKey poolableKey, Object obj) throws MQException {
		MQQueueManager qmanager = (MQQueueManager) obj;
		qmanager.disconnect();
	}
}
