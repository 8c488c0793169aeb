/*
 * Runs an ordered chain of HTTP URLs as one sequence monitor that shares a sequence id. The
 * constructor registers the first URL in a static table keyed by that id and schedules it, and
 * appends each later URL to the tail of that URL's chain. When the first URL runs, it gathers the
 * "$"-prefixed parameters from every URL in the chain into a shared map. The overloaded
 * collectStatistics then walks the chain recursively: each node gets its UrlData under a shared
 * context, stores it, applies thresholds and adds its timings to running totals. The last node
 * stores a sequence-level record and clears the shared state, and the first URL reschedules itself
 * every poll interval.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.dao.UrlDataDao;
import com.adventnet.appmanager.server.urlmonitor.UrlDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class UrlSequence extends UrlMonitor
{
	/**
	 * Next URL in the chain; null marks the last URL, which writes the sequence totals and does
	 * the cleanup.
	 */
	private  UrlSequence nexturl = null;
	/**
	 * True only for the node stored in urlsequences; only that node is scheduled, checks
	 * maintenance and unmanaged state, records failures and reschedules.
	 */
	public boolean isFirstUrl = false;
	public int seqid = 0;
	/**
	 * Static across all instances, keyed by String.valueOf(seqid), holding only the first node of
	 * each chain.
	 */
	private static Hashtable urlsequences = new Hashtable();
	/**
	 * Collector context key for one run, set by the previous node before it calls this node.
	 */
	private String context=null;
	/**
	 * Start time of the current run, copied down the chain so every URL row and the sequence row
	 * carry the same collection time.
	 */
	public long coltime=0;
	/**
	 * Cleared by destroy_Sequence and checked only in the no-argument collectStatistics.
	 */
	private boolean isEnabled_Sequence = true;

	public UrlSequence(int urlseqid, int urlid, String msUrl,String msUserId,String msPassword,String msQueryString,String msMethod,String msAvailabilityString,long mnPollInterval) {
		// Delegates with no custom headers; the poll interval is narrowed to int here and again in
		// the other constructor.
		this(urlseqid, urlid, msUrl, msUserId, msPassword, msQueryString, msMethod, msAvailabilityString, (int)mnPollInterval , null);
	}
	public UrlSequence(int urlseqid, int urlid, String msUrl,String msUserId,String msPassword,String msQueryString,String msMethod,String msAvailabilityString,long mnPollInterval,String customHeaders) {

		// The superclass gets the interval cast to int, while the full long value is then kept in
		// the inherited pollinterval.
		super(urlseqid, urlid,msUrl,msUserId,msPassword,msQueryString,msMethod,msAvailabilityString,(int)mnPollInterval,customHeaders);
		pollinterval=mnPollInterval;
		seqid=urlseqid;
		// The first run is due 400 ms after construction; only the first URL is ever scheduled
		// with this value.
		datacollectiontime=System.currentTimeMillis()+400;

		// the first url of a sequence is registered and scheduled; later ones are appended to the end of its chain
		UrlSequence firstseq = (UrlSequence)urlsequences.get(String.valueOf(seqid));
		if( firstseq == null){
			urlsequences.put(String.valueOf(seqid),this);
			isFirstUrl = true;
			scheduleDC();
			System.out.println("URLSEQID==================== "+urlseqid);
		}else{
			// Walks to the tail so URLs keep construction order: building A, B, C with one
			// sequence id gives the chain A -> B -> C.
			while(firstseq.getNextUrl() != null){
				firstseq=firstseq.getNextUrl();
			}
			firstseq.setNextUrl(this);
		}
	}

	public void setNextUrl(UrlSequence url){
		nexturl=url;
	}

	public UrlSequence getNextUrl(){
		return nexturl;
	}

	public void scheduleDC(){
		schedular.scheduleTask(this, datacollectiontime);
	}

	public void setContext(String con){
		context = con;
	}

	public void setColtime(long val){
		coltime=val;
	}

	public int getUrlSeqId(){
		return seqid;
	}


	/**
	 * Reads the chain from the registered first node rather than from this, then starts the
	 * recursive run on this with all totals at zero and sequence availability 0.
	 */
	public void collectStatistics()
	{
		int tresponsetime=0;
		int tdnstime=0;
		int tconntime=0;
		int tfbtime = 0;
		int tlbtime = 0;
		int seqAvailability = 0;

		if(isEnabled_Sequence)
		{
			UrlSequence firstseq = (UrlSequence)urlsequences.get(String.valueOf(seqid));
			HashMap<String,String> dynamicPrm = new HashMap<String, String>();
			while(firstseq != null)
			{
				try
				{
					String queryString = firstseq.getQUERYSTRING();
					String url=firstseq.getURL();
					firstseq.getMETHOD();

					if(url.indexOf('?') != -1)
					{
						queryString = url.substring(url.indexOf('?')+1)+"&"+queryString;
					}
					// putAll lets a later URL override an earlier URL's parameter of the same
					// name.
					dynamicPrm.putAll(getDynamicParams(queryString));
				}
				catch(Exception e)
				{
					// A failure on one URL is printed and the loop still moves on to the next URL.
					e.printStackTrace();
				}
				firstseq=firstseq.getNextUrl();
			}
			// The map is published under the sequence id before the chain runs, and the last node
			// removes it when the run ends.
			synchronized (UrlDataCollector.dynamicparams) {
				UrlDataCollector.dynamicparams.put(""+seqid, dynamicPrm);
			}
			collectStatistics( tresponsetime, tdnstime, tconntime, tfbtime, tlbtime, seqAvailability);
		}
	}

	/**
	 * Totals and seqAvailability are passed by value, so each node adds its own timings and hands
	 * the new sums to the next node.
	 */
	public void collectStatistics(int totalresponsetime,int totaldnstime,  int totalconntime,int totalfbtime,int totallbtime, int seqAvailability )
	{
		System.out.println("*********the systen currnt time in millis====>"+new Date(System.currentTimeMillis()));
		// During maintenance or unmanaged state the whole chain is skipped; these branches
		// reschedule themselves and return before the try, so the finally block never schedules a
		// second run.
		if(isFirstUrl && DataCollectionControllerUtil.underMaintenance(getUrlSeqId(),404,System.currentTimeMillis()))
		{
			long currentTime								= System.currentTimeMillis();
			Constants.updateErrors(getUrlSeqId(),"information","am.datacollection.maintenance",currentTime,currentTime+pollinterval,-1,currentTime);
			schedular.scheduleTask(this,currentTime+pollinterval);			
			return;
		}
		if(isFirstUrl && DataCollectionControllerUtil.isUnManaged(String.valueOf(getUrlSeqId())))
		{
			long currentTime	= System.currentTimeMillis();					
			Constants.updateErrors(getUrlSeqId(),"information","am.datacollection.unmanaged",currentTime,currentTime+pollinterval,-1,currentTime);
			schedular.scheduleTask(this,currentTime+pollinterval);			
			return;
		}
		try
		{
			String con = null;
			// The first URL starts a new context from the id and the current time, e.g. id 7 at
			// millis 5000 gives "75000"; later URLs reuse the context their predecessor set.
			if(isFirstUrl){
				coltime  = System.currentTimeMillis();
				con = String.valueOf(getUrlSeqId()) + System.currentTimeMillis();
			}
			else
				con =  context;

			UrlData urldata = UrlDataCollector.getUrlData(this,con);
			UrlDataDao dao      = UrlDataDao.getUrlDataDao();
			String reason = null;
			reason = urldata.getReason();
			String message = urldata.getMessage();
			urldata.setCOLLECTIONTIME(String.valueOf(coltime));
			// Falls back to a reason built from the response code when the collector gave none.
			if (reason == null)
			{
				reason = FormatUtil.getString("ResponseCode") + " - " + urldata.getResponseCode();
			}
			int health = -1;
			int avail = 0;
			// A negative response time skips thresholds and storage for this URL, and health stays
			// -1.
			if(urldata.getRESPONSETIME() >= 0)
			{
			    Hashtable disableTable = EnterpriseUtil.getDisableTable(); 
                String urlResplinkKey = "HTTP(S) URLs#URLRESPONSES";
                // URL response links are added to the reason only when the disable table maps this
                // key to the string "true".
                boolean isURLResponseEnabled = "true".equals((String)disableTable.get(urlResplinkKey));		
				if(isURLResponseEnabled)
                {
					reason = reason +urldata.getUrlRespLink();
	                System.out.println("### the link for url resp===>"+urldata.getUrlRespLink());
                }
				health = applyThreshold(urldata.getURLID(), urldata.getAVAILABILITY(), urldata.getRESPONSETIME(), urldata.getCOLLECTIONTIME(),reason, urldata.getLength(), urldata.getChangeinlength(),urldata.getDNSTIME(),urldata.getCONNECTIONTIME(),urldata.getFIRSTBYTETIME(),urldata.getLASTBYTETIME(),message);
				// A result of -1 leaves the health already in urldata unchanged.
				if (health != -1)
				{
					urldata.setHealth(health);
				}
				avail = urldata.getAVAILABILITY();

				// seqAvailability is only ever set to 1 and is passed on, so the sequence counts
				// as available once any URL in the run is available.
				if (1 == avail)
				{
					seqAvailability = 1;
					dao.create(urldata);
				}
				else
				{
					dao.create(urldata,false);
				}

			}
			// Context and coltime must be set before the recursive call, because the next node
			// reads both fields.
			if( nexturl != null ){
				nexturl.setContext(con);
				nexturl.setColtime(coltime);

				// Negative timings are logged and left out of the totals, so the sums add only
				// non-negative values.
				if(urldata.getRESPONSETIME() >= 0){
					totalresponsetime+= urldata.getRESPONSETIME();
				}else
					AMLog.info("the response time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getRESPONSETIME());

				if(urldata.getDNSTIME() >= 0)
					totaldnstime += urldata.getDNSTIME();
				else
					AMLog.info("the dns time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getDNSTIME());

				if(urldata.getCONNECTIONTIME() >= 0)
					totalconntime += urldata.getCONNECTIONTIME();
				else
					AMLog.info("the connection time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getCONNECTIONTIME());

				if(urldata.getFIRSTBYTETIME() >= 0)
					totalfbtime += urldata.getFIRSTBYTETIME();
				else
					AMLog.info("the first byte time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getFIRSTBYTETIME());

				if(urldata.getLASTBYTETIME() >= 0)
					totallbtime += urldata.getLASTBYTETIME();
				else
					AMLog.info("the last byte time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getLASTBYTETIME());

				// An exception in a later node is caught in that node's own call, where isFirstUrl
				// is false, so it is printed but no failure is recorded.
				nexturl.collectStatistics(totalresponsetime,totaldnstime,totalconntime,totalfbtime,totallbtime, seqAvailability );
			}else{

				// The last node ends the shared collector context and removes the dynamic
				// parameters and headers for this sequence.
				URLDataCollector.shutdown(con);

				synchronized (UrlDataCollector.dynamicparams) {
				if(UrlDataCollector.dynamicparams.containsKey(String.valueOf(getUrlSeqId()))) {
					UrlDataCollector.dynamicparams.remove(String.valueOf(getUrlSeqId()));
				}
				}

				synchronized (UrlDataCollector.dynamicHeaders) {
				// containsKey autoboxes seqid to an Integer, the same key that remove is given.
				if(UrlDataCollector.dynamicHeaders.containsKey(seqid)){
				UrlDataCollector.dynamicHeaders.remove(Integer.valueOf(seqid));
				}
				}
				int faultid = 404;
				// Root cause analysis for the sequence id runs on the last URL's collection time,
				// which equals coltime.
				new AMRCAnalyser().applyRCA(seqid, faultid,Long.parseLong(urldata.getCOLLECTIONTIME()),true,true,1);
				new AMRCAnalyser().applyRCA(seqid, 405,Long.parseLong(urldata.getCOLLECTIONTIME()));

				if(urldata.getRESPONSETIME() >= 0){
					totalresponsetime+= urldata.getRESPONSETIME();
				}else
					AMLog.info("the response time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getRESPONSETIME());

				if(urldata.getDNSTIME() >= 0)
					totaldnstime += urldata.getDNSTIME();
				else
					AMLog.info("the dns time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getDNSTIME());

				if(urldata.getCONNECTIONTIME() >= 0)
					totalconntime += urldata.getCONNECTIONTIME();
				else
					AMLog.info("the connection time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getCONNECTIONTIME());

				if(urldata.getFIRSTBYTETIME() >= 0)
					totalfbtime += urldata.getFIRSTBYTETIME();
				else
					AMLog.info("the first byte time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getFIRSTBYTETIME());

				if(urldata.getLASTBYTETIME() >= 0)
					totallbtime += urldata.getLASTBYTETIME();
				else
					AMLog.info("the last byte time of the url "+urldata.getURLID()+" is negative so skipped adding to total resp & DB, value===>"+urldata.getLASTBYTETIME());


				long collectiontime = coltime;

				// The sequence row uses the sequence id, the accumulated totals and the shared
				// start time.
				UrlData sequenceData = new UrlData(getUrlSeqId(),seqAvailability, totalresponsetime, String.valueOf(collectiontime), totaldnstime, totalconntime, totalfbtime, totallbtime);
				UrlDataDao dao1 = UrlDataDao.getUrlDataDao();

				if(totalresponsetime >= 0)
				{
					// health here is the last URL's result, so the one-argument create runs only
					// when that URL produced a health and at least one URL was available.
					if( health != -1 && 1 == seqAvailability)
						dao1.create(sequenceData);
					else
						dao1.create(sequenceData, false);

					// Sequence thresholds on the totals are applied only when the sequence is
					// available.
					if( sequenceData.getAVAILABILITY() == 1 ){
						AMThresholdApplier threshold = new AMThresholdApplier();
						threshold.applyThreshold(getUrlSeqId(), 417,totalresponsetime , collectiontime);
						threshold.applyThreshold(getUrlSeqId(), 53009, totaldnstime , collectiontime);
						threshold.applyThreshold(getUrlSeqId(), 53010, totalconntime , collectiontime);
						threshold.applyThreshold(getUrlSeqId(), 53011, totalfbtime , collectiontime);
						threshold.applyThreshold(getUrlSeqId(), 53012, totallbtime , collectiontime);
					}
				} else
					System.out.println("the Total ResponseTime of sequence "+urldata.getURLID()+" is less than 0., so skipped inserting into DB, RespTime="+totalresponsetime);

				long currenttime = System.currentTimeMillis();

				AMLog.debug("URL SEQUENCE : DataCollection for uRLSEQID===>"+ seqid +" started @ "+ FormatUtil.formatDT(""+ this.coltime) +" completed @"+ FormatUtil.formatDT(""+ currenttime) +" and took " + ( currenttime - this.coltime) + " ms");

				// Success is recorded against the run's start time, with the next run expected one
				// poll interval from now.
				Constants.updateErrors(getUrlSeqId(),"information","am.datacollection.success",collectiontime,currenttime+pollinterval,-1,collectiontime);
			}
		}
		catch(Exception ee)
		{
		    // Only the first URL records a failure; the recursion means an exception reaching here
		    // comes from this node's own work.
		    if(isFirstUrl)
		    {
    		    long currenttime = System.currentTimeMillis(); 
                Constants.updateErrors(getUrlSeqId(),"error","am.datacollection.failure",coltime,currenttime+pollinterval,-1,coltime);
	    	}
			ee.printStackTrace();
		}
		finally {
			// Reschedules after normal completion and after exceptions; because the chain runs
			// synchronously, this happens only after every node has finished.
			if(isFirstUrl)
				schedular.scheduleTask(this,System.currentTimeMillis()+pollinterval);
		}
	}

	/**
	 * Variant without timing data, passing zero for the DNS, connection, first-byte and last-byte
	 * times.
	 */
	public int applyThreshold(int urlid, int availability,long responsetime,String collectiontime, String reason, long length, long changeinlength,String message){
			return applyThreshold(urlid,availability,responsetime, collectiontime, reason, length, changeinlength,0,0,0,0,message);
	}

	/**
	 * The availability threshold is always applied, and the other thresholds only when
	 * availability is 1. The result is the health from root cause analysis. A non-numeric
	 * collectiontime makes Long.parseLong throw, and the exception goes to the caller's catch.
	 */
	public int applyThreshold(int urlid, int availability,long responsetime,String collectiontime, String reason, long length, long changeinlength,long dnstime, long connectiontime, long firstbytetime, long lastbytetime,String message){
		AMThresholdApplier threshold = new AMThresholdApplier();
		threshold.applyThreshold(urlid, 408, availability, Long.parseLong(collectiontime), reason);
		if(availability==1)
		{
			threshold.applyThreshold(urlid, 410, responsetime, Long.parseLong(collectiontime));
			threshold.applyThreshold(urlid,415, changeinlength, Long.parseLong(collectiontime), message);
			threshold.applyThreshold(urlid, 414, length, Long.parseLong(collectiontime));
			threshold.applyThreshold(urlid, 53001, dnstime, Long.parseLong(collectiontime));
			threshold.applyThreshold(urlid, 53002, connectiontime, Long.parseLong(collectiontime));
			threshold.applyThreshold(urlid, 53003, firstbytetime, Long.parseLong(collectiontime));
			threshold.applyThreshold(urlid, 53004, lastbytetime, Long.parseLong(collectiontime));

		}
		return new AMRCAnalyser().applyRCA(urlid, 409,Long.parseLong(collectiontime));
	}


	public String toString(){
		// Appends the next node's toString, so printing the first node prints the whole chain.
		return super.toString()+nexturl;
	}

	public static UrlSequence getUrlSequence( String urlsequence )
	{
		return (UrlSequence)urlsequences.get( urlsequence );
	}

	public static Hashtable getSequences()
	{
		return urlsequences;
	}

	/**
	 * Removing the first node and disabling it stops polling: its next scheduled no-argument run
	 * does nothing and never reaches the rescheduling code.
	 */
	public static void stopMonitoringForSequence( int urlsequenceid )
	{
		UrlSequence monitor = (UrlSequence)urlsequences.remove( String.valueOf(urlsequenceid));
		if( monitor != null )
		{
			monitor.destroy_Sequence();
		}
	}

	public void destroy_Sequence()
	{
		isEnabled_Sequence = false;
	}

	/**
	 * Keeps only "&"-separated tokens that start with "$". "$id=a%20b" maps "id" to "a b", and
	 * "$flag" maps "flag" to "". A later duplicate name replaces an earlier one. A value that
	 * fails URL decoding is kept raw.
	 */
	public Map<String,String> getDynamicParams(String querystring)
	{
		StringTokenizer tokens = new StringTokenizer(querystring,"&");
		Map<String,String> list = new Hashtable<String,String>();
		while(tokens.hasMoreTokens())
		{
			String s = tokens.nextToken();
			if(s.startsWith("$"))
			{
				int i = s.indexOf('=');
				if(i != -1)
				{
					String paramName = s.substring(1, i);
					String paramValue = s.substring(i + 1);
					String tempParamValue = s.substring(i + 1);
					try 
					{
						paramValue = URLDecoder.decode(paramValue);
					} 
					catch (Exception e) 
					{
						AMLog.info(" : DYNAMICPARAM DETAILS : Exception while decode("+tempParamValue+") is : "+e);
						paramValue= tempParamValue;
					}
					AMLog.info(" : DYNAMICPARAM DETAILS : Name="+paramName +", Value="+paramValue);
					list.put(paramName, paramValue);
				}
				else
				{
					String paramName = s.substring(1);
					AMLog.info(" : DYNAMICPARAM DETAILS : Name="+paramName +", Value="+"(Empty)");
					list.put(paramName, "");
				}
			}
		}
		return list;
	}
}
