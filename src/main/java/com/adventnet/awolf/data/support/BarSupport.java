/*
 * Builds JFreeChart category datasets from a list of Properties rows, one row per resource.
 * produceDataset first drops rows whose data property is NA, then uses at most the first twelve
 * remaining rows. The flags type, MG, monitor, add_schtosla and add_unmgtosla are taken from the
 * last row read. For type availablity it returns an interval dataset with one series per resource
 * and Down, Up and optional unmanaged and scheduled categories, each bar running from zero. Any
 * other type gives a plain dataset of available values rounded to two decimals, and any error
 * yields null.
 */
package com.adventnet.awolf.data.support;

import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;

public class BarSupport implements DatasetProducer,Serializable
{
	/**
	 * Resolves a display label through NmsUtil.GetString; the availability branch uses it for its
	 * category names.
	 */
	public String getString(String i18nKey)
	{
		return NmsUtil.GetString(i18nKey);
	}
	/**
	 * Each element is cast to Properties in produceDataset, so an element of any other type makes
	 * that method return null.
	 */
	ArrayList values = null ;
	DefaultCategoryDataset result = null;
	String [] categories = new String[4];
	DefaultIntervalCategoryDataset ds=null;
	public BarSupport() 
	{
		this.values=new ArrayList();
	}
	public BarSupport(ArrayList values) 
	{
		this.values=values;
		
	}
	/**
	 * The Number is stored with put because setProperty accepts only Strings; getProperty returns
	 * null for a non-String value, so it must be read back with get.
	 */
	public void add(String key,Number value)
	{
		Properties props=new Properties();
		props.setProperty("name",key);
		props.put("value",value);
		values.add(props);
	}
	public Object produceDataset(Map params) throws DatasetProduceException 
	{
		try
		{
			result=new DefaultCategoryDataset();
			String type =null;
			String mgValue = null;
			String monitor = null;
			String addSchTosla = null;
			String addUnmgTosla = null;
			ArrayList newvalues=new ArrayList();
			// The flag variables are overwritten on every pass, so the last row's flags decide the
			// chart layout for all rows, even when that row is later dropped as NA.
			for(int g=0;g<values.size();g++)
			{
				Properties p3=(Properties)values.get(g);
				type=p3.getProperty("type");
				mgValue=p3.getProperty("MG");
				monitor = p3.getProperty("monitor");
				addSchTosla = p3.getProperty("add_schtosla");	
                addUnmgTosla = p3.getProperty("add_unmgtosla");	
				String check=p3.getProperty("data");
				// A missing data property keeps the row; only NA, in any letter case, drops it.
				if(check == null || !check.equalsIgnoreCase("NA"))
				   newvalues.add(p3);
			}
			int i=0;
			int m=0;
			int arraysize=newvalues.size();
			// If every row was dropped, the result is null rather than an empty dataset.
			if(arraysize==0)
				return null;
			// Caps the chart at twelve bars: with 20 rows left, m is 12 and rows 12 to 19 are
			// ignored.
			if(arraysize > 12)
			    m=12;
			else
				m=arraysize;
			if(type !=null && type.equalsIgnoreCase("availablity"))
			{
				categories=new String[]{getString("am.webclient.hometab.monitorssnapshot.key.down"),getString("am.webclient.hometab.monitorssnapshot.key.up")};
				// Extra categories are added only when MG or monitor is true; otherwise the chart
				// keeps just Down and Up even if the add flags are set. legend4 labels unmanaged
				// time and legend5 scheduled time, matching column 2 and the last column written
				// below.
				if((mgValue!=null && mgValue.equalsIgnoreCase("true")) || (monitor!=null && monitor.equalsIgnoreCase("true"))){                        	
                    if("true".equalsIgnoreCase(addSchTosla) && "true".equalsIgnoreCase(addUnmgTosla)){
                    	categories=new String[]{getString("am.webclient.hometab.monitorssnapshot.key.down"),getString("am.webclient.hometab.monitorssnapshot.key.up"),getString("am.webclient.dashboard.availability.legend4.text"),getString("am.webclient.dashboard.availability.legend5.text")};
                    }
                    else if("true".equalsIgnoreCase(addSchTosla))
                    {
                    	categories=new String[]{getString("am.webclient.hometab.monitorssnapshot.key.down"),getString("am.webclient.hometab.monitorssnapshot.key.up"),getString("am.webclient.dashboard.availability.legend5.text")};
                    }
                    else if("true".equalsIgnoreCase(addUnmgTosla)){
                    	categories=new String[]{getString("am.webclient.hometab.monitorssnapshot.key.down"),getString("am.webclient.hometab.monitorssnapshot.key.up"),getString("am.webclient.dashboard.availability.legend4.text")};
                    }
                }
				String[] seriesNames =new String[m];
				Double[][] startValues= new Double[seriesNames.length][categories.length];
				Double[][] endValues= new Double[seriesNames.length][categories.length];
				for(int k=0;k<m;k++)
				{
					String unmanage = "0";
					String schedule = "0";
					Properties p1=(Properties)newvalues.get(k);
					String resname=p1.getProperty("resname");
					String availablity=p1.getProperty("available");
					String unavailablity=p1.getProperty("downtime");
					// MG takes precedence over monitor. When both are true, the ServicesSchPercent
					// and ServicesUnMgPercent keys are read, and a missing key leaves that value
					// at "0".
					if((mgValue!=null && mgValue.equalsIgnoreCase("true")) && ("true".equalsIgnoreCase(addSchTosla) || "true".equalsIgnoreCase(addUnmgTosla)))
					{						
						if("true".equalsIgnoreCase(addSchTosla) && p1.getProperty("ServicesSchPercent")!= null) 
						{
							 schedule=p1.getProperty("ServicesSchPercent");
						} 
						if("true".equalsIgnoreCase(addUnmgTosla) && p1.getProperty("ServicesUnMgPercent")!= null) 
						{

							unmanage=p1.getProperty("ServicesUnMgPercent");
						}
					}
					else if((monitor!=null && monitor.equalsIgnoreCase("true")) && ("true".equalsIgnoreCase(addSchTosla) || "true".equalsIgnoreCase(addUnmgTosla)))
					{						
					   if("true".equalsIgnoreCase(addUnmgTosla) && p1.getProperty("UnmanagedPer")!= null)
					   {
							unmanage = p1.getProperty("UnmanagedPer");
					   }
					   if("true".equalsIgnoreCase(addSchTosla) && p1.getProperty("ScheduledPer")!= null)
					   {
						      schedule = p1.getProperty("ScheduledPer");
					   }
					}
					// Names longer than 15 characters are cut, so a 20-character name becomes its
					// first 15 characters plus two dots.
					if(resname.length() > 15 )
					   seriesNames[k]=resname.substring(0,15)+"..";
					else
					   seriesNames[k]=resname;
					startValues[k][0]= new Double(0);
					// A missing downtime or available property makes parseDouble throw, and the
					// outer catch turns that into a null result.
					double down= Double.parseDouble(unavailablity);
					long downpercent=(long)down;
					endValues[k][0]=new Double(down);
					startValues[k][1]=new Double(0);
					double up=Double.parseDouble(availablity);
					long uppercent=(long)up;
					endValues[k][1]= new Double(up);	
					// This is the same condition that chose the extra categories, so columns 2 and
					// the last column exist exactly when they are written here.
					if(("true".equalsIgnoreCase(addSchTosla) || "true".equalsIgnoreCase(addUnmgTosla)) && ((mgValue!=null && mgValue.equalsIgnoreCase("true")) || (monitor!=null && monitor.equalsIgnoreCase("true"))))
                    {
                       if("true".equalsIgnoreCase(addUnmgTosla))
                       {
                              startValues[k][2]=new Double(0);
                              double unmanaged=Double.parseDouble(unmanage);
                              long unmanagepercent=(long)unmanaged;
                              endValues[k][2]=new Double(unmanaged);
                       }
                       if ("true".equalsIgnoreCase(addSchTosla)) {
                              // Scheduled time always goes in the last column. That is index 3
                              // when both flags are set and index 2 when only scheduled is, so it
                              // never overwrites unmanaged at index 2.
                              startValues[k][categories.length-1]=new Double(0);
                              double scheduled=Double.parseDouble(schedule);
                              long schedulepercent=(long)scheduled;
                              endValues[k][categories.length-1]=new Double(scheduled);
                       }
                     }
				}
				ds=new DefaultIntervalCategoryDataset(seriesNames,categories,startValues,endValues);
				return ds;
			}
			else
			{
				// This branch indexes the filtered list, which m counts.
				for(i=0;i<m;i++)
				{		
					Properties p1=(Properties)newvalues.get(i);
				    String key=p1.getProperty("resname");
				    String available=p1.getProperty("available");
				    float score=Float.parseFloat(available);
				    // Rounds to two decimals: 97.456 becomes 9745.6, rounds to 9746, and divides
				    // back to 97.46. Every value uses the empty row key, with resname as the
				    // column key.
				    float val=Math.round(score*100)/100.0f;
				    result.addValue(val,"",key);	
				}
				return result ;
			}
		}
		catch(Throwable e)
		{
			// Catching Throwable also covers ClassCastException and NullPointerException from
			// malformed rows, and all of them end as null.
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reports every dataset as expired, whatever params or since hold.
	 */
	public boolean hasExpired(Map params, Date since) {
		return true;
	}
	public String getProducerId() {
		return "tablespacegraph";
	}
}
