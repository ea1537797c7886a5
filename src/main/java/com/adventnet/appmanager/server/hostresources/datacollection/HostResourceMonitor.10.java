package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores polled network interface and network adapter data of a host and applies thresholds to the
 * derived values.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,
	HostResourceConstants
{
	/**
	 * 
	 * @param hostErrorMsg StringBuffer to append alert msg about unpluged interfaces in case of invalid result
	 */
	public void getNetworkInterface(Vector networkInterface, int resourceid,
	Properties hostProps, HostDetails hostDls,long coltime,StringBuffer hostErrorMsg)
	{
		// Each element of networkInterface is an ArrayList of strings. Index 0 is the name and 1
		// the speed. Indexes 2 to 6 are the RX bytes, two packet counters that are summed,
		// discards and errors. Indexes 7 to 11 are the same for TX, and 12 is the status.
		AMLog.info(hostDls.getResourceName() +"*"+ networkInterface);
		Vector<String> netInterfaces = getinterfaceInDB(resourceid);
		try
		{			
			AMConnectionPool.getInstance();
			AMThresholdApplier apply = new AMThresholdApplier();
			networkInterface.size();
		for (int i = 0; i < networkInterface.size(); i++) 
		{
			ArrayList temp = (ArrayList)networkInterface.get(i);
			// The list position i is part of the monitor name. If the same interface name arrives
			// at a different index, no existing ID is found and a new monitor is created under the
			// new name.
			int NetInterfaceId = getresourceID(hostProps
					.getProperty("resourceName")
					+ ":NetInterface " + i + " -" + temp.get(0), "NetInterface");
			// Removing each reported name leaves only the interfaces known in the database but
			// absent from this poll, and those are listed as unplugged below. The +"" turns the
			// name into a String so it matches the stored entries.
			netInterfaces.remove(temp.get(0)+"");
			// -1 means no monitor exists yet. One is created and only raw counters are stored,
			// since there is no earlier sample to take a delta from.
			if (NetInterfaceId == -1)
			{
				PreparedStatement ni = null;
				try {
					int NetId = insertAMMO(hostProps
							.getProperty("resourceName")
							+ ":NetInterface " + i + " -" + temp.get(0),
							resourceid);

					ni = AMConnectionPool
							.getConnection()
							.prepareStatement(
									"insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, "
									+"BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, "
									+"BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) values ( "
									+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					ni.setInt(1, NetId);
					ni.setLong(2, coltime);
					ni.setString(3, (String)temp.get(0));
					long speed_raw = Long.parseLong((String) temp.get(1));
					long speed = speed_raw / 1000000;
					ni.setLong(4, speed);
					//Bytes
					double bytes_rx = Double.parseDouble((String) temp.get(2));
                                        ni.setDouble(6, bytes_rx);
					//Pkts
					long pkts_rx = Long.parseLong((String) temp.get(3)) + Long.parseLong((String) temp.get(4));
					ni.setLong(7, pkts_rx);
					//Discarded
					ni.setLong(8, Long.parseLong((String) temp.get(5)));
					//Error
					ni.setLong(9, Long.parseLong((String) temp.get(6)));

					//TX
					//Bytes
					double bytes_tx = Double.parseDouble((String) temp.get(7));
                                        ni.setDouble(10, bytes_tx);
					//Pkts
					long pkts_tx = Long.parseLong((String) temp.get(8)) + Long.parseLong((String) temp.get(9));
					ni.setLong(11, pkts_tx);
					//Discarded
					ni.setLong(12, Long.parseLong((String) temp.get(10)));
					//Error 
					ni.setLong(13, Long.parseLong((String) temp.get(11)));
                                        
                                        //status values for SNMP
					String status = (String) temp.get(12);
					int net_status = 0;
					// The textual SNMP form and the numeric codes map to the same three stored
					// states. "up(1)", 1 or 5 give 1; "down(2)", 2, 6 or 7 give 2; "testing(3)" or
					// 3 give 3; anything else falls back to 2. A null status throws here, so the
					// catch below skips the row.
					if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
					{
						net_status = 1;
					}
					else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
					{
						net_status = 2;
					}
					else if (status.equals("testing(3)") || "3".equals(status))
					{
						net_status = 3;
					}
					else
					{
						net_status = 2;		// By default setting up the interface state to down
					}
					// Parameter 5 is set after the counters. JDBC only needs every parameter bound
					// before executeUpdate.
					ni.setInt(5, net_status);
					
					ni.executeUpdate();
				} catch (Exception e) {
					// Errors are caught per interface, so one malformed entry, such as a
					// non-numeric counter, skips only that interface's row.
					e.printStackTrace();
				} finally {
					try {
						if (ni != null)
							ni.close();
					} catch (Exception c) {
					}
				}
			}else
			{
				// Existing monitor: its newest row is read and both raw counters and per-interval
				// deltas, rates and utilization are stored.
				ResultSet result = null;
				PreparedStatement ni = null;
				try {
					String query = "select BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX,"
					+" BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX, COLLECTIONTIME from AM_NETWORKINTERFACE where RESID="
					+NetInterfaceId+" order by COLLECTIONTIME desc";
					// Only the single most recent row is needed as the previous sample.
					query = DBQueryUtil.getTopNValues(query,"1");
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next())
					{
						//Old Values
						long bytesraw_rx = result.getLong("BYTESRAW_RX");
						long pktsraw_rx = result.getLong("PKTSRAW_RX");
						long discardedraw_rx = result.getLong("DISCARDEDRAW_RX");
						long errorraw_rx = result.getLong("ERRORRAW_RX");

						double bytesraw_tx = result.getLong("BYTESRAW_TX");
						long pktsraw_tx = result.getLong("PKTSRAW_TX");
						long discardedraw_tx = result.getLong("DISCARDEDRAW_TX");
						long errorraw_tx = result.getLong("ERRORRAW_TX");

						long collectiontime = result.getLong("COLLECTIONTIME");

						double rx_utilization = 0, tx_utilization = 0;
						String unicastPktsTX = "", nonUnicastPktsTX = "";
						String unicastPktsRX = "", nonUnicastPktsRX = "";

						// This insert names no columns, so its 23 parameters must follow the
						// table's column order exactly.
						ni = AMConnectionPool
								.getConnection()
								.prepareStatement(
										"insert into AM_NETWORKINTERFACE "
										+"values ( "
										+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						ni.setInt(1, NetInterfaceId);
						ni.setLong(2, coltime);
						ni.setString(3, (String)temp.get(0));


						// Elapsed time between samples, in whole seconds. For example,
						// 1,000,300,000 ms now and 1,000,000,000 ms last gives 300000 ms, then 300
						// s.
						collectiontime = coltime - collectiontime;
						collectiontime = (long)collectiontime/1000;

						//Speed
						long speed_raw = Long.parseLong((String) temp.get(1));
						long speed = speed_raw / 1000000;
						ni.setLong(4, speed);


						//RX
						//Bytes
						long bytes_rx = Long.parseLong((String) temp.get(2));
						// A counter of -1 means not available, and both its raw and derived
						// columns store -1. When only the previous sample is -1, the raw value is
						// kept and the derived column gets -1.
						if(bytes_rx != -1)
						{
							ni.setLong(6, bytes_rx);
							if(bytesraw_rx != -1)
							{
								bytes_rx = Delta(bytes_rx,bytesraw_rx);
								// Bytes become bits per second. A byte delta of 3,750,000 over 300
								// s gives 3,750,000 * 8 / 300 = 100,000, and the threshold gets
								// 100 after the division by 1000.
								bytes_rx = (long)((bytes_rx * 8)/collectiontime);
								ni.setLong(7, bytes_rx);
                                                                // inbound bandwidth
                                                                apply.applyThreshold(NetInterfaceId, 732, (bytes_rx/1000), coltime);
                                                                

							}
							else
							{
								ni.setLong(7, -1);
							}
						}
						else
						{
							ni.setLong(6, bytes_rx);
							ni.setLong(7, bytes_rx);
						}

						//Pkts - stored as -1 only when both counters are -1
						unicastPktsTX = (String) temp.get(3);
						nonUnicastPktsTX = (String) temp.get(4);
						if(unicastPktsTX.equals("-1") && nonUnicastPktsTX.equals("-1"))
						{
							ni.setLong(8, -1);
							ni.setLong(9, -1);
						}
						else
						{
							// When only one of the two counters is -1 it counts as 0, so the sum
							// still uses the other one.
							if(unicastPktsTX.equals("-1"))
							{
								unicastPktsTX = "0";
							}
							if(nonUnicastPktsTX.equals("-1"))
							{
								nonUnicastPktsTX = "0";
							}
							long pkts_rx = Long.parseLong(unicastPktsTX) + Long.parseLong(nonUnicastPktsTX);
							ni.setLong(8, (long)pkts_rx);
							if(pktsraw_rx != -1)
							{
								pkts_rx = Delta(pkts_rx,pktsraw_rx);
								ni.setLong(9,(long)pkts_rx);
							}
							else
							{
								ni.setLong(9, -1);
							}
							
						}

						//Discarded
						long discards_rx = Long.parseLong((String) temp.get(5));
						if(discards_rx != -1)
						{
							ni.setLong(10, discards_rx);
							if(discardedraw_rx != -1)
							{
								discards_rx = Delta(discards_rx,discardedraw_rx);
								ni.setLong(11, discards_rx);
							}
							else
							{
								ni.setLong(11, -1);
							}
						}
						else
						{
							ni.setLong(10, -1);
							ni.setLong(11, -1);
						}

						//Error
						long error_rx = Long.parseLong((String) temp.get(6));
						if(error_rx != -1)
						{
							ni.setLong(12, error_rx);
							if(errorraw_rx != -1)
							{
								error_rx = Delta(errorraw_rx,error_rx);
								ni.setLong(13, error_rx);
							}
							else
							{
								ni.setLong(13, -1);
							}
						}
						else
						{
							ni.setLong(12, -1);
							ni.setLong(13, -1);
						}

						//Utilization
						if (speed == 0)
							rx_utilization = 0.00;
						else
							rx_utilization = (double) (bytes_rx * 100) / speed_raw;
						// Utilization is bytes_rx * 100 / speed_raw. With 100,000 and a speed_raw
						// of 10,000,000 it is 1.0. Any result outside 0 to 100 is reported as 0.
						if (rx_utilization > 100 || rx_utilization < 0)
							rx_utilization = 0.00;
						// Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then
						// 12.35.
						rx_utilization = Math.round(rx_utilization*100);
						rx_utilization /=100;

                                                // inbound utilization
                                                apply.applyThreshold(NetInterfaceId, 734, rx_utilization, coltime);
						// When speed is unknown (-1), the stored utilization is -1, even though
						// the threshold above was already applied with 0.
						if(speed_raw == -1)
						{
							ni.setDouble(14, -1);
						}
						else
						{
							ni.setDouble(14, rx_utilization);
						}

						//TX
						//Bytes
                                                double bytes_tx = Double.parseDouble((String) temp.get(7));
                                                if(bytes_tx != -1)
                                                {
                                                    ni.setDouble(15, bytes_tx);
                                                    if(bytesraw_tx != -1)
                                                    {
                                                            bytes_tx = Delta(bytes_tx,bytesraw_tx);
                                                            bytes_tx = (double)((bytes_tx * 8)/collectiontime);
                                                            ni.setDouble(16, bytes_tx);
                                                            // outbound bandwidth
                                                            apply.applyThreshold(NetInterfaceId, 733, (bytes_tx/1000), coltime);

                                                    }
                                                    else
                                                    {
                                                            ni.setDouble(16, -1);
                                                    }
                                                }
                                                else
                                                {
                                                    ni.setDouble(15, -1);
                                                    ni.setDouble(16, -1);
                                                }

						//Pkts - stored as -1 only when both counters are -1
						unicastPktsRX = (String) temp.get(8);
						nonUnicastPktsRX = (String) temp.get(9);
						if(unicastPktsRX.equals("-1") && nonUnicastPktsRX.equals("-1"))
						{
							ni.setDouble(17, -1);
							ni.setDouble(18, -1);
						}
						else
						{
							if(unicastPktsRX.equals("-1"))
							{
								unicastPktsRX = "0";
							}
							if(nonUnicastPktsRX.equals("-1"))
							{
								nonUnicastPktsRX = "0";
							}
							long pkts_tx = Long.parseLong(unicastPktsRX) + Long.parseLong(nonUnicastPktsRX);
							ni.setDouble(17, (double)pkts_tx);
							if(pktsraw_tx != -1)
							{
								pkts_tx = Delta(pkts_tx,pktsraw_tx);
								ni.setDouble(18,(double)pkts_tx);
							}
							else
							{
								ni.setDouble(18, -1);
							}
						}

						//Discarded
						long discards_tx = Long.parseLong((String) temp.get(10));
						if(discards_tx != -1)
						{
							ni.setLong(19, discards_tx);
							if(discardedraw_tx != -1)
							{
								discards_tx = Delta(discards_tx,discardedraw_tx);
								ni.setLong(20, discards_tx);
							}
							else
							{
								ni.setLong(20, -1);
							}
						}
						else
						{
							ni.setLong(19, -1);
							ni.setLong(20, -1);
						}

						//Error
						long errors_tx = Long.parseLong((String) temp.get(11));
						if(errors_tx != -1)
						{
							ni.setLong(21, errors_tx);
							if(errorraw_tx != -1)
							{
								errors_tx = Delta(errorraw_tx,errors_tx);
								ni.setLong(22, errors_tx);
							}
							else
							{
								ni.setLong(22, -1);
							}
						}
						else
						{
							ni.setLong(21, -1);
							ni.setLong(22, -1);
						}

						//status values for SNMP
						String status = (String) temp.get(12);
						int net_status = 0;
						if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
						{
							net_status = 1;
						}
						else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
						{
							net_status = 2;
						}
						else if (status.equals("testing(3)") || "3".equals(status))
						{
							net_status = 3;
						}
						else
						{
							net_status = 2;		// By default setting up the interface state to down
						}
						ni.setInt(5, net_status);
						
						if (speed == 0)
							tx_utilization = 0;
						else
							tx_utilization = (bytes_tx * 100) / speed_raw;
						if (tx_utilization > 100 || tx_utilization < 0)
							tx_utilization = 0;
						tx_utilization = Math.round(tx_utilization*100);
						tx_utilization /=100;

                                                // outbound utilization
                                                apply.applyThreshold(NetInterfaceId, 735, tx_utilization, coltime);
						if(speed_raw == -1)
						{
							ni.setDouble(23, -1);
						}
						else
						{
							ni.setDouble(23, tx_utilization);
						}

						ni.executeUpdate();
					}else
					{
						// The monitor exists but has no stored rows yet, so, as for a new monitor,
						// only raw counters are inserted.
						NetInterfaceId = getresourceID(hostProps
								.getProperty("resourceName")
								+ ":NetInterface " + i + " -" + temp.get(0), "NetInterface");
						
						ni = AMConnectionPool
								.getConnection()
								.prepareStatement(
										"insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, "
										+"BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, "
										+"BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) values ( "
										+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						ni.setInt(1, NetInterfaceId);
						ni.setLong(2, coltime);
						ni.setString(3, (String)temp.get(0));
						long speed_raw = Long.parseLong((String) temp.get(1));
						long speed = speed_raw / 1000000;
						ni.setLong(4, speed);
						//Bytes
                                                double bytes_rx = Double.parseDouble((String) temp.get(2));
                                                ni.setDouble(6, bytes_rx);
						//Pkts
						long pkts_rx = Long.parseLong((String) temp.get(3)) + Long.parseLong((String) temp.get(4));
						ni.setLong(7, pkts_rx);
						//Discarded
						ni.setLong(8, Long.parseLong((String) temp.get(5)));
						//Error
						ni.setLong(9, Long.parseLong((String) temp.get(6)));

						//TX
						//Bytes
                                                double bytes_tx = Double.parseDouble((String) temp.get(7));
						ni.setDouble(10, bytes_tx);
						//Pkts
						long pkts_tx = Long.parseLong((String) temp.get(8)) + Long.parseLong((String) temp.get(9));
						ni.setLong(11, pkts_tx);
						//Discarded
						ni.setLong(12, Long.parseLong((String) temp.get(10)));
						//Error 
						ni.setLong(13, Long.parseLong((String) temp.get(11)));

						//status values for SNMP
						String status = (String) temp.get(12);
						int net_status = 0;
						if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
						{
							net_status = 1;
						}
						else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
						{
							net_status = 2;
						}
						else if (status.equals("testing(3)") || "3".equals(status))
						{
							net_status = 3;
						}
						else
						{
							net_status = 2;		// By default setting up the interface state to down
						}
						ni.setInt(5, net_status);



						ni.executeUpdate();

					}
					AMConnectionPool.closeStatement(result);
				} catch (Exception e) {
					e.printStackTrace();
				}finally
				{
					if(result != null)
					{
						AMConnectionPool.closeStatement(result);
					}
					if(ni != null)
					{
						ni.close();
					}
				}
			}
		}
		
		
		//Handling Unplugged interface
			boolean showNwIntRemovedAlert = HostUtil.showAlertInError("NETINTER_REMOVED_ALERT");
			String unpluggedInterfaces= "";
			// With the removed-interface alert turned off, the method returns before the unplugged
			// list is built.
			if(!showNwIntRemovedAlert){
			    return;
			    }
			
			for(String unpluggedInterface : netInterfaces) {
				// Names are joined with " , ", and nothing is appended when every known interface
				// was reported.
				if (unpluggedInterfaces != null && !("").equals(unpluggedInterfaces)) {
				     unpluggedInterfaces += " , "+unpluggedInterface;
				     }
				else {
				     unpluggedInterfaces = unpluggedInterface;
				    }
				}
			if(showNwIntRemovedAlert && !("").equals(unpluggedInterfaces))
			{
				hostErrorMsg.append(FormatUtil.getString("am.servermonitor.interface.removed", new String[]{unpluggedInterfaces}));
			}
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println(hostProps
					.getProperty("resourceName")
					+ "************************"+ e.getMessage() + "******************");
		}
	}
	
	/**
	 * 
	 * @param networkAdapter
	 * List to store the network adapter information for a host
	 * @param resourceid
	 * Resource id of the host
	 * @param hostProps
	 * Props used for monitroing
	 * @param coltime
	 * Collection time
	 */
	public void getNetworkAdapter(List<List<String>> networkAdapter, int resourceid, Properties hostProps, long coltime,StringBuffer hostErrorMsg)
	{
		// Each adapter entry holds 0 an identifier used in the monitor name, 1 the display name, 2
		// a numeric connection status and 3 the net-enabled value, which may be null.
		AMLog.info("HostResourceMonitor::getNetworkAdapter:Resourcename: " +hostProps.getProperty("resourceName")+ " , resourceid: "+resourceid+" , Net Adapters: "+networkAdapter);
		// Maps each known monitor name to its display name. Entries matched in this poll are
		// removed, and the rest are reported as removed adapters.
		Map<String, String> netAdapters = getNetworkAdapterInDB(resourceid);				//Gets the existing adapters running in case of unplugged adpaters
		PreparedStatement na=null;
		try {
			// One statement is reused for every adapter and closed in the finally block.
			na = AMConnectionPool
			.getConnection()
			.prepareStatement(
					"insert into AM_NETWORKADAPTER(ADAPTERID, COLLECTIONTIME, STATUS, NETENABLED) values (?, ?, ?, ?)");
			AMThresholdApplier apply = new AMThresholdApplier();
		for(List<String> temp : networkAdapter) {
			int netAdapterId = -1;
			String moName = new StringBuilder(hostProps.getProperty("resourceName")).append(":NetAdapter-").append(temp.get(0)).toString();
			if(netAdapters.containsKey(moName)) {
				netAdapterId = getresourceID(moName,"NetAdapter");
				// Display names are compared ignoring case, so a change in case alone does not
				// trigger the rename.
				if(!(temp.get(1).equalsIgnoreCase(netAdapters.get(moName)))) { //Changed the monitor name
					PreparedStatement ps = null;
					try {
						ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
						ps.setString(1,temp.get(1));
						ps.setInt(2,netAdapterId);
						ps.executeUpdate();
					} catch(Exception e) {
						e.printStackTrace();
					}finally{
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
			netAdapters.remove(moName);
			} else { //new adapter added
				netAdapterId = DataCollectionDBUtil.CheckandinsertAMMO(moName,
						"NetAdapter", temp.get(1), resourceid, true);
			}
			// Adapters whose monitor could not be found or created are skipped, and no row or
			// threshold is written for them.
			if (netAdapterId == -1)
			{
				AMLog.debug("HostResourceMonitor::getNetworkAdapter:Resourcename: " +hostProps.getProperty("resourceName")+ " , resourceid: "+resourceid+ "::Error creating MO for new network Adapter for adapter:"+temp);
				continue;
			}
			try {
				na.setLong(1,netAdapterId);
				na.setLong(2, coltime);
				// A non-numeric status throws and is caught below, skipping only this adapter.
				// Numbers outside 0 to 12 are stored as "Not Defined".
				int status_value = Integer.parseInt(temp.get(2));
				String status = "";
				switch(status_value)
				{
				case 0: status = "Disconnected"; break;			//no connection medium
				case 1: status = "Connecting"; break;			//connecting to the medium
				case 2: status = "Connected"; break;			//connected to the medium
				case 3: status = "Disconnecting"; break;		//no longer connected but still indicating disconnecting
				case 4: status = "Hardware not present"; break;
				case 5: status = "Hardware disabled"; break;
				case 6: status = "Hardware malfunction"; break;
				case 7: status = "Media disconnected"; break;
				case 8: status = "Authenticating"; break;
				case 9: status = "Authentication succeeded"; break;
				case 10: status = "Authentication failed"; break;
				case 11: status = "Invalid Address"; break;
				case 12: status = "Credentials Required"; break;
				default: status = "Not Defined"; break;
				}
				na.setString(3,status);
				String netEnabled = "Not Defined";
				if(temp.get(3) != null)
				{
					netEnabled = temp.get(3);
				}
				na.setString(4, netEnabled);
				na.executeUpdate();
                                // adapter status
                                apply.applyPatternMatcher(netAdapterId, 766, status, coltime,
                                FormatUtil.getString("am.servermonitor.adapter.status", new String[]{status}));
                                // adapter net enabled
                                apply.applyPatternMatcher(netAdapterId, 767, netEnabled, coltime,
                                FormatUtil.getString("am.servermonitor.adapter.netstatus", new String[]{netEnabled}));
                                
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The alert text lists the display names of adapters left over in the map, joined with ",
		// ".
		boolean showNwIntRemovedAlert = HostUtil.showAlertInError("NETADAPTER_REMOVED_ALERT");
		if(showNwIntRemovedAlert && netAdapters != null && netAdapters.size() > 0) {
			StringBuilder unpluggedAdapters= new StringBuilder();
			for(String removedAdapterName: netAdapters.values()) {
				if (unpluggedAdapters.length()>0) {
					unpluggedAdapters.append(", ").append(removedAdapterName);
				} else {
					unpluggedAdapters.append(removedAdapterName);
				}
			}
			if (unpluggedAdapters.length()>0) {
				hostErrorMsg.append(FormatUtil.getString("am.servermonitor.adapter.removed", new String[]{unpluggedAdapters.toString()}));
			}
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally{
			AMConnectionPool.closePreparedStatement(na);
		}
	}

}
