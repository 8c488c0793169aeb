package com.adventnet.appmanager.fault;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Contract for ticket actions that use a REST API: logging, closing, deleting, duplicate checks
 * and recording the last cleared time.
 */
public interface TicketAction 
{
	/**
	 * method for ticket logging
	 * @param actionId
	 * @param result
	 * @param tsTicketType
	 * @param additionalInfo
	 * @param actionExecution
	 * @return
	 */
	public Hashtable logTicketUsingRestApi(int actionId, Hashtable result,int tsTicketType, Hashtable additionalInfo,Properties actionExecution);
	 
	/**
	 * method for closure of tickets logged using REST API
	 * @param ticketIds
	 * @param closeRemarks
	 * @param ticketStatus
	 * @param closeAllMatchedTickets
	 * @return
	 */
	public Hashtable closeTicketUsingRestApi(ArrayList<String> ticketIds,String closeRemarks,boolean ticketStatus,boolean closeAllMatchedTickets);
	
	/**
	 * method for ticket deletion
	 */
	public void deleteSDPTicket(String tsUniqueId, int tsTicketType);
	
	/**
	 * method to check the duplicate ticket creation
	 * @param monitorId
	 * @param alarmId
	 * @param ticketType
	 * @return
	 */
	public boolean isDuplicateTicket(int monitorId,int alarmId,int ticketType);
	
	/**
	 * method to set last cleared time
	 * @param name
	 * @param clearedTime
	 */
	public void setLastClearedTime(String name,long clearedTime);
	
}
