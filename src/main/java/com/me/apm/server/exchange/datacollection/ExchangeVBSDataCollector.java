/*
 * Collects Exchange Server performance counters and Windows service states from a remote host over
 * WMI and returns them as text blocks. Static tables map a metric key to a WQL query for each
 * Exchange version and role. getCommands merges the tables that apply into one key-to-query map,
 * and getExchangedata runs each query, drops the Name and ErrorMsg entries and passes what is left
 * through the ExchangeMonitorVBSUtil formatting steps. getTabularData and getExchangeServicesVBS
 * build pipe-delimited tables, each framed by a start marker line and an end marker line. Host,
 * credentials, version and resource id always come from the Properties passed in, and the query
 * tables are filled in the static initializer when the class loads.
 */
package com.me.apm.server.exchange.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.server.exchange.util.ExchangeMonitorUtil;
import com.me.apm.server.exchange.util.ExchangeMonitorVBSUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * All state and methods are static. A Hashtable key maps to one query only, so a group that needs
 * several queries uses keys with a #n suffix, such as RPCPROCESS#1 and RPCPROCESS#2.
 */
public class ExchangeVBSDataCollector {
		
	//For Exchange 2003
	public static Hashtable<String, String> commandsfor2003 = new Hashtable<>();
	//For Exchange 2007 MailBox
	public static Hashtable<String, String> commandsfor2007Mailbox = new Hashtable<>();
	// For Exchange 2007 Transport
	public static Hashtable<String, String> commandsfor2007Transport = new Hashtable<>();
	// For Exchange 2007 CAS
	public static Hashtable<String, String> commandsfor2007CAS = new Hashtable<>();
	// For Exchange 2007 Common
	public static Hashtable<String, String> commandsfor2007Common = new Hashtable<>();
	// For Exchange 2010 CAS
	public static Hashtable<String, String> commandsfor2010CAS = new Hashtable<>();
	// For Exchange 2013 CAS
	public static Hashtable<String, String> commandsfor2013CAS = new Hashtable<>();
	// For Exchange 2013 EDGE
	public static Hashtable<String, String> commandsfor2013EDGE = new Hashtable<>();
	// For Exchange 2013 MBX
	public static Hashtable<String, String> commandsfor2013MBX = new Hashtable<>();
	// For Exchange 2016 MBX
	public static Hashtable<String, String> commandsfor2016MBX = new Hashtable<>();
	// For Exchange 2016 EDGE
	public static Hashtable<String, String> commandsfor2016EDGE = new Hashtable<>();

	static{
//Commads for 2003
	commandsfor2003.put("SMTP","select Name , InboundConnectionsCurrent ,OutboundConnectionsCurrent , LocalRetryQueueLength,LocalQueueLength , RemoteRetryQueueLength ,RemoteQueueLength , MessagesPendingRouting, CurrentMessagesinLocalDelivery , MessagesCurrentlyUndeliverable , CategorizerQueueLength from Win32_PerfRawData_SMTPSVC_SMTPServer where Name='_Total'"); 
	// Most 2003 queries read Win32_PerfRawData classes filtered to the _Total instance, so they
	// return one row of raw counter values that getExchangedata sends through formatRawValues.
	commandsfor2003.put("POP","select  ConnectionsCurrent  from Win32_PerfRawData_POP3Svc_MSExchangePOP3  where Name='_Total'");
	commandsfor2003.put("IMAP","select  ConnectionsCurrent  from Win32_PerfRawData_IMAP4Svc_MSExchangeIMAP4  where Name='_Total'");
	commandsfor2003.put("MAILBOX","select ReceiveQueueSize, SendQueueSize, ActiveClientLogons, ClientLogons, LogonOperationsPersec, MessageRecipientsDeliveredPermin, MessagesDeliveredPermin , MessagesSentPermin from  Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name='_Total'");	
	commandsfor2003.put("PUBLICFOLDERS","select SendQueueSize , ReceiveQueueSize, ActiveClientLogons,ClientLogons,LogonOperationsPersec,MessagesDeliveredPermin,MessageRecipientsDeliveredPermin,MessagesSentPermin,MessagesSubmittedPermin from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");	
	// IS, MTA, ES and SRS have no Name filter, so WMI may return one row per counter instance.
	commandsfor2003.put("IS","select ActiveConnectionCount , ConnectionCount , ActiveUserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");	
	commandsfor2003.put("MTA","select WorkQueueLength ,MessageBytesPerSec , TCPIPReceiveBytesPersec, TCPIPTransmitBytesPersec, TotalRecipientsQueued, WorkQueueBytes from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTA");	
	commandsfor2003.put("TD","select CurrentPendingLocalDelivery, CurrentmessagefromMSExchangeMTA, CurrentmessagestoMSExchangeMTA, MessagesReceivedPersec, MessagesSentPersec, HSOTCacheHits from Win32_PerfRawData_SDStore_MSExchangeISTransportDriver where Name='_Total'");	
	commandsfor2003.put("AL","select AddressListsQueueLength from Win32_PerfRawData_MSExchangeAL_MSExchangeAL where Name='_Total'");	
	commandsfor2003.put("ES","select NotifyQueue from Win32_PerfRawData_MSExchangeES_MSExchangeES");	
	commandsfor2003.put("SRS","select PendingReplicationSynchronizations, RemainingReplicationUpdates from Win32_PerfRawData_MSExchangeSRS_MSExchangeSRS");	
	// Each doubled backslash in the Java literal becomes one escaped backslash in the WQL string,
	// which WQL needs for a backslash inside a quoted path; both size queries read a fixed file
	// path on drive C.
	commandsfor2003.put("MAILBOXSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\priv1.edb'");	
	commandsfor2003.put("PUBLICFOLDERSSIZE","select FileSize from CIM_DataFile where Name='C:\\\\Program Files\\\\Exchsrvr\\\\MDBDATA\\\\pub1.edb'");	



	//Commads for 2007
//Common
	commandsfor2007Common.put("MEMORYUTILIZATION","Select FreePhysicalMemory,TotalVisibleMemorySize from Win32_OperatingSystem");	
	// The common table is merged by getCommands for every listed version, 2003 included.
	commandsfor2007Common.put("MEMORYPAGES","Select PageReadsPersec,PagesInputPersec,PagesOutputPersec,PagesPersec,PageWritesPersec,TransitionPagesRePurposedPersec from Win32_PerfFormattedData_PerfOS_Memory");	
	// This query string starts with a tab; getExchangedata trims every query before it runs it.
	commandsfor2007Common.put("DISK","	Select AvgDisksecPerRead, AvgDisksecPerWrite, PercentFreeSpace from Win32_PerfFormattedData_PerfDisk_LogicalDisk where Name ='_Total'");	
	// XCHNGDOMAIN#1 has no Name filter, so it can return one row per cache instance.
	commandsfor2007Common.put("XCHNGDOMAIN#1","Select CacheHitsPerSec, CacheMissesPerSec, LDAPSearchesPerSec, OutstandingAsyncReads from Win32_PerfRawData_MSExchangeADAccess_MSExchangeADAccessCaches");	

	// The first mailbox keys read PerfFormattedData classes, so their values are already cooked by
	// WMI, while the later keys read PerfRawData classes.
	commandsfor2007Mailbox.put("POP3","select ConnectionsCurrent from Win32_PerfFormattedData_MSExchangePop3_MSExchangePop3 where Name='_Total'");
	commandsfor2007Mailbox.put("IMAP4","select CurrentConnections from Win32_PerfFormattedData_MSExchangeImap4_MSExchangeImap4 where Name='_Total'");	
	commandsfor2007Mailbox.put("CACHESTATS","select ConnectionCacheactiveconnections,ConnectionCacheidleconnections,ConnectionCachenumcaches,ConnectionCachetotalcapacity from Win32_PerfFormattedData_MSExchangeStoreInterface_MSExchangeStoreInterface where Name='_Total'");
	// SMTPSEND is the only key whose output getExchangedata does not pass through formatRawValues.
	commandsfor2007Mailbox.put("SMTPSEND","select ConnectionsCurrent,MessagesSentPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");	
	commandsfor2007Mailbox.put("SMTPRECIEVE","select ConnectionsCurrent,MessagesReceivedPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpReceive_MSExchangeTransportSmtpReceive where Name='_Total'");	

	commandsfor2007Mailbox.put("LATENCY","Select DatabasePageFaultStallsPersec, IODatabaseReadsAverageLatency, IODatabaseWritesAverageLatency, IOLogReadsPersec, IOLogWritesPersec, LogRecordStallsPersec, LogThreadsWaiting, Versionbucketsallocated from Win32_PerfRawData_ESE_MSExchangeDatabase where Name = 'Information Store'");	
	commandsfor2007Mailbox.put("RPCPROCESS#1","Select RPCRequests, RPCAveragedLatency from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");	
	// RPCPROCESS#2 and RPCCLIENT carry the same query under two keys, so both groups get the same
	// counter.
	commandsfor2007Mailbox.put("RPCPROCESS#2","Select RPCAverageLatency from Win32_PerfRawData_MSExchangeIS_MSExchangeISClient where Name ='_Total'");	
	// On 2016 and 2019 mailbox roles this RPCCLIENT entry is replaced by the RPCCLIENT query of
	// the 2013 CAS table, because that table is merged later.
	commandsfor2007Mailbox.put("RPCCLIENT","Select RPCAverageLatency from Win32_PerfRawData_MSExchangeIS_MSExchangeISClient where Name ='_Total'");	
	commandsfor2007Mailbox.put("MESSAGEQUEUE#1","Select MessagesQueuedForSubmission from Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name ='_Total'");
	commandsfor2007Mailbox.put("MESSAGEQUEUE#2","Select MessagesQueuedForSubmission from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name ='_Total'");


	// Both MAILDATABASE queries filter on the Information Store instance name, so they yield a
	// single row when that instance exists.
	commandsfor2007Mailbox.put("MAILDATABASE#1","Select DatabasePageFaultStallsPersec, LogBytesWritePersec, LogThreadsWaiting, Versionbucketsallocated, DatabaseCacheSizeMB, DatabaseCachePercentHit from Win32_PerfRawData_ESE_MSExchangeDatabase where Name = 'Information Store'");
	commandsfor2007Mailbox.put("MAILDATABASE#2","Select LogGenerationCheckpointDepth, IODatabaseReadsAverageLatency, IODatabaseWritesAverageLatency from Win32_PerfRawData_ESE_MSExchangeDatabaseInstances where Name='Information Store/_Total'");

	commandsfor2007Mailbox.put("CLIENTSEARCH#1","Select SlowFindRowRate, SearchTaskRate from Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name ='_Total'");
	commandsfor2007Mailbox.put("CLIENTSEARCH#2","Select SlowQPThreads, SlowSearchThreads from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");

	// CONTENTINDEX#1 and MAILBOXASSISTANT#1 read per-process CPU time, selected by process name.
	commandsfor2007Mailbox.put("CONTENTINDEX#1","Select PercentProcessorTime from Win32_PerfRawData_PerfProc_Process where Name = 'Microsoft.Exchange.Search.ExSearch'");
	commandsfor2007Mailbox.put("CONTENTINDEX#2","Select Averagedocumentindexingtime, FullCrawlModeStatus  from Win32_PerfRawData_MSExchangeSearchIndices_MSExchangeSearchIndices where Name ='_Total'");
	commandsfor2007Mailbox.put("CONTENTINDEX#3","Select RecentAverageLatencyofRPCsUsedtoObtainContent from Win32_PerfRawData_MSExchangeSearchIndices_MSExchangeSearchIndices where Name ='_Total'");

	commandsfor2007Mailbox.put("MAILBOXASSISTANT#1","Select PercentProcessorTime from Win32_PerfRawData_PerfProc_Process where Name = 'MSExchangeMailboxAssistants'");
	// MAILBOXASSISTANT#2 to #5 all filter on the same aggregate instance name.
	commandsfor2007Mailbox.put("MAILBOXASSISTANT#2","Select AverageEventProcessingTimeInseconds, Eventsinqueue from Win32_PerfRawData_MSExchangeAssistants_MSExchangeAssistants where Name='msexchangemailboxassistants-total'");
	commandsfor2007Mailbox.put("MAILBOXASSISTANT#3","Select EventsPolledPersec, MailboxesprocessedPersec from Win32_PerfRawData_MSExchangeAssistants_MSExchangeAssistants where Name='msexchangemailboxassistants-total'");
	commandsfor2007Mailbox.put("MAILBOXASSISTANT#4","Select AverageEventProcessingTimeInseconds, Eventsinqueue from Win32_PerfRawData_MSExchangeAssistantsPerAssistant_MSExchangeAssistantsPerAssistant where Name='msexchangemailboxassistants-total'");
	commandsfor2007Mailbox.put("MAILBOXASSISTANT#5","Select EventsPolledPersec, MailboxesprocessedPersec from Win32_PerfRawData_MSExchangeAssistantsPerAssistant_MSExchangeAssistantsPerAssistant where Name='msexchangemailboxassistants-total'");

	// Resource booking attendant and calender attendant
	commandsfor2007Mailbox.put("RESOURCEBOOKING","Select AverageResourceBookingProcessingTime, RequestsFailed from Win32_PerfRawData_MSExchangeResourceBooking_MSExchangeResourceBooking");
	commandsfor2007Mailbox.put("CALENDARATTENDANT","Select AverageCalendarAttendantProcessingTime, RequestsFailed from Win32_PerfRawData_MSExchangeCalendarAttendant_MSExchangeCalendarAttendant");

	commandsfor2007Mailbox.put("STORECLIENT#1","Select RPCLatencyaveragemsec, ROPRequestsoutstanding, RPCRequestsoutstanding, RPCRequestssentPersec, RPCRequestsfailedPercent, RPCSlowrequestsPercent from Win32_PerfRawData_MSExchangeStoreInterface_MSExchangeStoreInterface where Name='_Total'");
	// STORECLIENT#2 is filtered on the mail submission instance name, not on _Total.
	commandsfor2007Mailbox.put("STORECLIENT#2","Select HubServersInRetry, SuccessfulSubmissionsPerSecond, FailedSubmissionsPerSecond, TemporarySubmissionFailuresPersec from Win32_PerfRawData_MSExchangeMailSubmission_MSExchangeMailSubmission where Name='msexchangemailsubmission'");
	// For 2013, 2016 and 2019 mailbox roles this key is replaced by the STORECLIENT#3 query from
	// the 2013 mailbox table.
	commandsfor2007Mailbox.put("STORECLIENT#3","Select RPCOperationsPersec from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");

	commandsfor2007Mailbox.put("CLIENTACTIVITY","Select RPCClientBackoffPersec, ClientRPCsFailedServerTooBusyPersec, ClientRPCsFailedServerTooBusy from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");

	// INFOSTORE#1 and INFOSTORE#2 are also replaced by the 2013 mailbox versions for those roles;
	// INFOSTORE#3 and INFOSTORE#4 stay.
	commandsfor2007Mailbox.put("INFOSTORE#1","Select RPCOperationsPersec, RPCAverageLatency, JETLogRecordsPersec, JETPagesReadPersec, DirectoryAccessLDAPReadsPersec, DirectoryAccessLDAPSearchesPersec from Win32_PerfRawData_MSExchangeIS_MSExchangeISClient where Name='_Total'");
	commandsfor2007Mailbox.put("INFOSTORE#2","Select MessagesDeliveredPersec, MessagesSentPersec, MessagesSubmittedPersec from Win32_PerfRawData_MSExchangeIS_MSExchangeISMailbox where Name ='_Total'");
	commandsfor2007Mailbox.put("INFOSTORE#3","Select UserCount from Win32_PerfRawData_MSExchangeIS_MSExchangeIS");
	commandsfor2007Mailbox.put("INFOSTORE#4","Select ReplicationReceiveQueueSize from Win32_PerfRawData_MSExchangeIS_MSExchangeISPublic where Name='_Total'");

	// The filter uses lower-case _total. For edge roles of 2013 and later, getCommands removes
	// TRANSQUEUE and adds TRANSQUEUE#2013.
	commandsfor2007Transport.put("TRANSQUEUE","Select AggregateDeliveryQueueLengthAllQueues, ActiveRemoteDeliveryQueueLength, ActiveMailboxDeliveryQueueLength, SubmissionQueueLength, ActiveNonSmtpDeliveryQueueLength, RetryMailboxDeliveryQueueLength, RetryNonSmtpDeliveryQueueLength, RetryRemoteDeliveryQueueLength, UnreachableQueueLength, LargestDeliveryQueueLength, PoisonQueueLength from Win32_PerfRawData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name	='_total'");
	commandsfor2007Transport.put("TRANSDUMPSTER","Select DumpsterDeletesPersec, DumpsterInsertsPersec, DumpsterItemCount, DumpsterSize  from Win32_PerfRawData_MSExchangeTransportDumpster_MSExchangeTransportDumpster");
	// The filter accepts either the plain instance name or the one built by getUnicode. That call
	// runs during static initialisation, so FormatUtil must be usable at the moment this class
	// loads.
	commandsfor2007Transport.put("TRANSDATABASE","Select IODatabaseReadsPersec, IODatabaseWritesPersec, IOLogReadsPersec, IOLogWritesPersec, LogGenerationCheckpointDepth, LogRecordStallsPersec, LogThreadsWaiting, Versionbucketsallocated from Win32_PerfRawData_ESE_MSExchangeDatabaseInstances where Name='edgetransport/Transport Mail Database' or Name='"+getUnicode("TRANSDATABASE","CN")+"'");

	// The TRANSLOAD keys split one load group across four counter classes.
	commandsfor2007Transport.put("TRANSLOAD#1","Select MessagesSubmittedPerSecond, MessagesCompletedDeliveryPerSecond, MessagesQueuedforDeliveryPerSecond, ItemsQueuedforDeliveryPerSecond from Win32_PerfRawData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name='_total'");
	commandsfor2007Transport.put("TRANSLOAD#2","Select InboundLocalDeliveryCallsPerSecond, InboundMessageDeliveryAttemptsPerSecond from Win32_PerfRawData_MSExchangeStoreDriver_MSExchangeStoreDriver where Name='_Total'");
	commandsfor2007Transport.put("TRANSLOAD#3","Select AveragebytesPermessage, MessagesReceivedPersec from Win32_PerfRawData_MSExchangeTransportSmtpReceive_MSExchangeTransportSmtpReceive where Name='_Total'");
	commandsfor2007Transport.put("TRANSLOAD#4","Select MessagesSentPersec from Win32_PerfRawData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");

	// The agent queries have no Name filter and read formatted classes.
	commandsfor2007Transport.put("SENDERFILTERAGENT","Select MessagesFilteredbySenderFilterPersec from Win32_PerfFormattedData_MSExchangeSenderFilterAgent_MSExchangeSenderFilterAgent");
	commandsfor2007Transport.put("SENDERIDAGENT","Select DNSQueriesPersec from Win32_PerfFormattedData_MSExchangeSenderIdAgent_MSExchangeSenderIdAgent");	
	commandsfor2007Transport.put("RECPTFILTERAGENT","Select RecipientsRejectedbyRecipientValidationPersec,RecipientsRejectedbyBlockListPersec from Win32_PerfFormattedData_MSExchangeRecipientFilterAgent_MSExchangeRecipientFilterAgent");
	commandsfor2007Transport.put("CONTENTFILTERAGENT","Select MessagesDeleted,MessagesQuarantined,MessagesRejected,MessagesScannedPerSecond,MessagesthatBypassedScanning from Win32_PerfFormattedData_MSExchangeContentFilterAgent_MSExchangeContentFilterAgent");

	// Exchange 2007 CAS
	commandsfor2007CAS.put("OWA","Select AverageSearchTime,CurrentUsers,RequestsPersec from Win32_PerfRawData_MSExchangeOWA_MSExchangeOWA");
	// This 2007 key has no # suffix, so the ASPNET# check in getExchangedata never applies to it.
	commandsfor2007CAS.put("ASPNET","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET_64_ASPNET");

	commandsfor2007CAS.put("AvailSrvc","Select AverageTimetoProcessaFreeBusyRequest,AvailabilityRequestssec from Win32_PerfRawData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
	commandsfor2007CAS.put("AVAILSERVICES","select MailboxSessionHitssec,PublicFolderQueriessec,PublicFolderRequestFailuressec from Win32_PerfFormattedData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");	
	// On version 2007 these two queries read the ActiveSync columns from the SMTP send class; when
	// the result carries ErrorMsg, getExchangedata reruns the key with the 2010 query of the same
	// name.
	commandsfor2007CAS.put("ActiveSync","Select PingCommandsPending,SyncCommandsPending from Win32_PerfRawData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");
	commandsfor2007CAS.put("ActiveSync#1","Select RequestsQueued,RequestsPersec from Win32_PerfRawData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");
	
	// FDSOAB filters on lower-case _total.
	commandsfor2007CAS.put("FDSOAB","Select DownloadTaskQueued,DownloadTasksCompleted from Win32_PerfRawData_MSExchangeFDSOAB_MSExchangeFDSOAB where Name='_total'");
	commandsfor2007CAS.put("WebService","Select CurrentConnections,ConnectionAttemptsPersec,CurrentISAPIExtensionRequests,OtherRequestMethodsPersec from Win32_PerfRawData_W3SVC_WebService where Name='_Total'");
	commandsfor2007CAS.put("Autodiscover","Select RequestsPersec from Win32_PerfRawData_MSExchangeAutodiscover_MSExchangeAutodiscover");

	//Exchange 2010 CAS
	commandsfor2010CAS.put("OWA","Select AverageSearchTime,CurrentUsers,RequestsPersec,AverageResponseTime,SearchesTimedOut from Win32_PerfRawData_MSExchangeOWA_MSExchangeOWA");
	
	// The 2010 CAS table is also merged for 2013 CAS roles and for 2016 and 2019 mailbox roles.
	commandsfor2010CAS.put("AvailSrvc","Select AverageTimetoProcessaFreeBusyRequest,AvailabilityRequestssec from Win32_PerfRawData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
	// The two 2010 ActiveSync queries are the ones getWMIQueryForGivenKey returns for the 2007
	// retry.
	commandsfor2010CAS.put("ActiveSync","Select PingCommandsPending,SyncCommandsPending from Win32_PerfRawData_MSExchangeActiveSync_MSExchangeActiveSync");
	commandsfor2010CAS.put("ActiveSync#1","Select RequestsQueued,RequestsPersec from Win32_PerfRawData_MSExchangeActiveSync_MSExchangeActiveSync");
	
	commandsfor2010CAS.put("FDSOAB","Select DownloadTaskQueued,DownloadTasksCompleted from Win32_PerfRawData_MSExchangeFDSOAB_MSExchangeFDSOAB where Name='_total'");
	commandsfor2010CAS.put("WebService","Select CurrentConnections,ConnectionAttemptsPersec,CurrentISAPIExtensionRequests,OtherRequestMethodsPersec from Win32_PerfRawData_W3SVC_WebService where Name='_Total'");
	commandsfor2010CAS.put("Autodiscover","Select RequestsPersec from Win32_PerfRawData_MSExchangeAutodiscover_MSExchangeAutodiscover");
	
	// ASPNET#1 to ASPNET#6 query six alternative ASP.NET counter classes with the same columns.
	// For CAS and 2016 or 2019 mailbox roles, getExchangedata keeps at most the first non-empty,
	// error-free row of each key.
	commandsfor2010CAS.put("ASPNET#1","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET64_ASPNET");
	commandsfor2010CAS.put("ASPNET#2","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET642050727_ASPNETv2050727");
	commandsfor2010CAS.put("ASPNET#3","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET644030319_ASPNETv4030319");

	commandsfor2010CAS.put("ASPNET#4","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET_ASPNET");
	commandsfor2010CAS.put("ASPNET#5","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET2050727_ASPNETv2050727");
	commandsfor2010CAS.put("ASPNET#6","Select ApplicationRestarts,WorkerProcessRestarts,RequestWaitTime from Win32_PerfRawData_ASPNET4030319_ASPNETv4030319");

	//Exchange 2013 CAS
	commandsfor2013CAS.put("OAB","Select CurrentNumberRequestsInCache,RequestHandlingAverageTime from Win32_PerfFormattedData_MSExchangeOABRequestHandler_MSExchangeOABRequestHandler");
	// 2013 CAS queries read formatted classes, and most of them have no Name filter.
	commandsfor2013CAS.put("ECP","Select OutboundProxyRequestsAverageResponseTime,RequestsAverageResponseTime from Win32_PerfFormattedData_MSExchangeControlPanel_MSExchangeControlPanel");
	// UM#1 and UM#2 are removed again for 2019 mailbox roles.
	commandsfor2013CAS.put("UM#1","Select PercentofFailedMailboxConnectionAttemptsOvertheLastHour,PercentofInboundCallsRejectedbytheUMServiceOvertheLastHour,PercentofInboundCallsRejectedbytheUMWorkerProcessOvertheLastHour,PercentofMessagesSuccessfullyProcessedOvertheLastHour,PercentofPartnerVoiceMessageTranscriptionFailuresOvertheLastHour,CallsDisconnectedonIrrecoverableInternalError from Win32_PerfFormattedData_MSExchangeUMAvailability_MSExchangeUMAvailability");
	commandsfor2013CAS.put("UM#2","Select CallsDisconnectedbyUserFailure,CurrentCalls,TotalCallsperSecond,UserResponseLatency from Win32_PerfFormattedData_MSExchangeUMGeneral_MSExchangeUMGeneral");

	commandsfor2013CAS.put("AVAILSERVICES#2","Select PublicFolderQueriessec,CurrentRequests,PublicFolderRequestFailuressec from Win32_PerfFormattedData_MSExchangeAvailabilityService_MSExchangeAvailabilityService");
	commandsfor2013CAS.put("WS","Select RequestsPersec,CompletedrequestsPersec from Win32_PerfFormattedData_MSExchangeWS_MSExchangeWS");
	commandsfor2013CAS.put("ActiveSync#2","Select RequestsPersec from Win32_PerfFormattedData_MSExchangeActiveSync_MSExchangeActiveSync");
	// Because the 2013 CAS table is merged after the 2007 mailbox table, this RPCCLIENT query wins
	// on 2016 and 2019 mailbox roles.
	commandsfor2013CAS.put("RPCCLIENT","Select UserCount,RPCAveragedLatency,RPCOperationsPersec,RPCRequests from Win32_PerfFormattedData_MSExchangeRpcClientAccess_MSExchangeRpcClientAccess");
	
// Exchange 2013 EDGE
	commandsfor2013EDGE.put("EDGESYNC","Select EdgeServersleasedtotal,EdgeServerstotal,ExchangeServerstotal,HubTransportServerstotal from Win32_PerfFormattedData_MSExchangeEdgeSyncTopology_MSExchangeEdgeSyncTopology");
	// TRANSQUEUE#2013 takes the place of TRANSQUEUE for edge roles of 2013 and later.
	commandsfor2013EDGE.put("TRANSQUEUE#2013","Select ExternalAggregateDeliveryQueueLengthAllExternalQueues,ExternalActiveRemoteDeliveryQueueLength, ActiveMailboxDeliveryQueueLength, SubmissionQueueLength, ActiveNonSmtpDeliveryQueueLength, RetryMailboxDeliveryQueueLength, RetryNonSmtpDeliveryQueueLength, ExternalRetryRemoteDeliveryQueueLength, UnreachableQueueLength, ExternalLargestDeliveryQueueLength, PoisonQueueLength from Win32_PerfRawData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name='_Total'");
	// Exchange 2013 MBX
	commandsfor2013MBX.put("STORECLIENT#3","Select RPCOperationsPersec from Win32_PerfRawData_MSExchangeISStore_MSExchangeISStore");
	commandsfor2013MBX.put("STORECLIENT#4","Select SuccessfulSubmissionsPerSecond, FailedSubmissionsPerSecond, TemporarySubmissionFailuresPersec from Win32_PerfFormattedData_MSExchangeSubmission_MSExchangeSubmission");

	// INFOSTORE#1 and INFOSTORE#2 here overwrite the 2007 mailbox queries of the same keys.
	commandsfor2013MBX.put("INFOSTORE#1","Select RPCOperationsPersec, RPCAverageLatency, JetLogRecordsPersec, JetPagesReadPersec, DirectoryAccessLDAPSearchesPersec from Win32_PerfRawData_MSExchangeISClientType_MSExchangeISClientType where Name='_Total'");
	commandsfor2013MBX.put("INFOSTORE#2","Select MessagesDeliveredPersec, MessagesSubmittedPersec,RPCRequests,RPCOperationsPersec,RPCAverageLatency from Win32_PerfRawData_MSExchangeISStore_MSExchangeISStore where Name ='_Total'");
	
	// MESSAGEQUEUES and CLIENTACTIVITY#2 exist only in this table.
	commandsfor2013MBX.put("MESSAGEQUEUES","Select MessagesQueuedForDelivery,MessagesQueuedforDeliveryPerSecond from Win32_PerfFormattedData_MSExchangeTransportQueues_MSExchangeTransportQueues where Name ='_Total'");
	commandsfor2013MBX.put("CLIENTACTIVITY#2","Select UserCount,RPCAveragedLatency,ClientRPCsFailed from Win32_PerfFormattedData_MSExchangeRpcClientAccess_MSExchangeRpcClientAccess");
	commandsfor2013MBX.put("SEARCHINDEXES#1","Select CrawlerMailboxesRemaining,CrawlerSubmissionDelays from Win32_PerfFormattedData_MSExchangeSearchIndexes_MSExchangeSearchIndexes where Name='_Total'");
	commandsfor2013MBX.put("SEARCHINDEXES#2","Select AverageDocumentProcessingTimeInMilliseconds,DocumentProcessingRatePerSecond from Win32_PerfFormattedData_MSExchangeSearchIndexAgent_MSExchangeSearchIndexAgent");
	commandsfor2013MBX.put("MAILBOXASSISTANT#6","Select AverageEventProcessingTimeInSeconds,EventsinQueue,EventsPolledPersec,MailboxesprocessedPersec from Win32_PerfFormattedData_MSExchangeAssistantsPerDatabase_MSExchangeAssistantsPerDatabase where Name='msexchangemailboxassistants-total'");
	commandsfor2013MBX.put("SMTPDELIVERY","Select MessagesSentPersec from Win32_PerfRawData_MSExchangeDeliverySmtpSend_MSExchangeDeliverySmtpSend where Name='_Total'");


// Exchange 2016 MBX
	commandsfor2016MBX.put("CLIENTRPCMBX","Select RPCAverageLatency from Win32_PerfFormattedData_MSExchangeISClientType_MSExchangeISClientType where Name='_Total'");
	// The 2016 mailbox table is merged last on 2016 and 2019 mailbox roles, so its
	// SEARCHINDEXES#1, with only CrawlerMailboxesRemaining, replaces the two-column query of the
	// 2013 table.
	commandsfor2016MBX.put("CONTENTINDEX2016#1","Select PercentProcessorTime from Win32_PerfFormattedData_PerfProc_Process where Name = 'Microsoft.Exchange.Search.Service'");
	commandsfor2016MBX.put("SEARCHINDEXES#1","Select CrawlerMailboxesRemaining from Win32_PerfFormattedData_MSExchangeSearchIndexes_MSExchangeSearchIndexes where Name='_Total'");
	

// Exchange 2016 EDGE
	commandsfor2016EDGE.put("SAFETYNET","Select ResubmitLatencyAverageTime,SafetyNetResubmissionCount,SafetyNetResubmitRequestCount,ShadowSafetyNetResubmissionCount,ShadowSafetyNetResubmitRequestCount,ResubmitRequestCount from Win32_PerfFormattedData_MSExchangeTransportSafetyNet_MSExchangeTransportSafetyNet where Name ='_Total'");
	// The 2016 edge table is merged only for edge 2016 and 2019 roles, on top of the 2013 edge
	// table.
	commandsfor2016EDGE.put("EDGESYNC2016","Select Totaltopologyupdates from Win32_PerfFormattedData_MSExchangeEdgeSyncTopology_MSExchangeEdgeSyncTopology");
	commandsfor2016EDGE.put("SMTPSEND2016","select MessagesSentPersec from Win32_PerfFormattedData_MSExchangeTransportSmtpSend_MSExchangeTransportSmtpSend where Name='_Total'");
	}

	/**
	 * Returns the key unchanged except for one pair. With TRANSDATABASE and CN it returns
	 * edgetransport/ followed by the FormatUtil.getString result; any other pair, for example SMTP
	 * with CN, returns SMTP.
	 */
	public static String getUnicode(String key, String language ) {
		// key.equals is called first, so a null key throws before language is checked.
		if(key.equals("TRANSDATABASE") && language.equals("CN") ){
			key = "edgetransport/"+FormatUtil.getString("传输邮件数据库");
		}
		return key;
	}

	/**
	 * Core method. Gets the data from the host corresponding to the attributes specified.
	 * This method takes a Properties as input. It contains all the information regarding the server to be polled as well as
	 * the resource id.
	 */
	public static String getExchangedata(Properties props) {
		// Reads connection details and the version label, then queries each key of the merged
		// table in turn and appends the formatted text of every non-empty result to one buffer.
		String version = props.getProperty("version");
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		String resourceId = props.getProperty("resourceid");
		// The role string drives both the choice of query tables and the ASPNET# row filtering
		// below.
		String roleSelected = ExchangeMonitorUtil.getSelectedRoleAndVersion(props);
		String tempConfop = null;
		StringBuffer confData = new StringBuffer();
		String formattedOp = null;
		// For a version that getCommands does not list, the table is empty and the method returns
		// an empty string.
		Hashtable<String, String> commands = getCommands(version, roleSelected);
		WMIDataCollector wl = new WMIDataCollector();
		ExchangeMonitorVBSUtil vbutil = new ExchangeMonitorVBSUtil();
		// The previous data stored for this resource decides whether this is a first collection.
		HashMap oldattributemap = ExchangeMonitorVBSUtil.getPreviousData(resourceId);

		// An empty previous map marks the first collection; formatRawValues receives the flag for
		// every key except SMTPSEND.
		Boolean isfirstDataCollection = oldattributemap.isEmpty();

		// Hashtable enumeration order is unspecified, so the sections appear in the output in hash
		// order, not in insertion order.
		for (Enumeration<String> e = commands.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			// trim removes leading whitespace such as the tab at the start of the DISK query.
			String wmiquery = (commands.get(key)).trim();
			AMLog.info("Key"+key+" :"+wmiquery);
			// Only these five versions take the multi-row path; 2003 uses the single-row
			// WMIDataCollector path below.
			if(version.equals("2007") || version.equals("2010") || version.equals("2013") || version.equals("2016") || version.equals("2019")){
				try{
					Properties output = new Properties();
					Hashtable data = new Hashtable();
					// The result maps a row name to a Properties of counter values; each row is
					// formatted and appended on its own.
					data = vbutil.getData(key, host, username, password, wmiquery);
					// Reset for each key, so each ASPNET# key can contribute at most one row.
					boolean aspNetData = false;
					AMLog.info("Data for query:"+wmiquery+"\n"+data);
					
					for(Enumeration en = data.keys();en.hasMoreElements();){
						String attrsType = (String) en.nextElement();
						output = (Properties) data.get(attrsType);
						try {
							// For CAS and 2016 or 2019 mailbox roles, an ASPNET# row is skipped
							// when it carries ErrorMsg, when it is empty, or when an earlier row
							// of the same key was already accepted.
							if ((roleSelected.contains("CAS") || roleSelected.contains("mbxserver2016") || roleSelected.contains("mbxserver2019")) && key.contains("ASPNET#")) {
								if (output.getProperty("ErrorMsg")!=null || output.isEmpty() || aspNetData) {
									AMLog.debug("Error in Exchange Server(ASPNET) data collection for " + key + " for " + resourceId + " is " + data);
									continue;
								}
								// Marks the first accepted row, so later rows of this key are
								// skipped.
								aspNetData = true;
							}
						} catch (Exception es) {
							es.printStackTrace();
						}

						try{
							// Retry only for version 2007, only when the row reports ErrorMsg, and
							// only for queries on the raw SMTP send transport class.
							if(output.getProperty("ErrorMsg")!= null && version.equals("2007") && (wmiquery.toLowerCase().indexOf("win32_perfrawdata_msexchangetransportsmtpsend_msexchangetransportsmtpsend") != -1)){
								if(key.equalsIgnoreCase("ActiveSync")){
									wmiquery = getWMIQueryForGivenKey("ActiveSync", "2010");
								}else if(key.equalsIgnoreCase("ActiveSync#1")){
									wmiquery = getWMIQueryForGivenKey("ActiveSync#1", "2010");
								}
								// getWMIQueryForGivenKey returns an empty string when the 2010 CAS
								// table lacks the key, and then no retry runs.
								if(!wmiquery.trim().equals("")){
									data = vbutil.getData(key, host, username, password, wmiquery);
									output = new Properties();
									// After this loop, output holds the last row of the new
									// result; if the result is empty, it stays an empty Properties
									// and nothing is appended.
									for(Enumeration en1 = data.keys();en1.hasMoreElements();){
										try{
											String attType = (String) en1.nextElement();
											output = (Properties) data.get(attType);
										}catch(Exception ex){
											ex.printStackTrace();
										}
									}
									AMLog.info("Data for query:"+wmiquery+"\n"+data+"\noutput::"+output);
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// Name and ErrorMsg are removed before the emptiness test, so a row that
						// held only these two entries adds nothing.
						output.remove("Name");
						output.remove("ErrorMsg");
						if(!output.isEmpty()){
							// The row goes through getConfOutput, then getConfFormattedOutput with
							// the key, and the steps below work on that text.
							tempConfop = ExchangeMonitorVBSUtil.getConfOutput(output);
							formattedOp = ExchangeMonitorVBSUtil.getConfFormattedOutput(tempConfop,key);
							// Every key except SMTPSEND is also passed through formatRawValues
							// together with the first-collection flag.
							if(!key.equals("SMTPSEND")){
								formattedOp = ExchangeMonitorVBSUtil.formatRawValues(formattedOp, props, key,isfirstDataCollection);
								
							}
							// MEMORYUTILIZATION output gets one more step,
							// CalculatevalueforCounters, after the raw-value step.
							if(key.equalsIgnoreCase("MEMORYUTILIZATION"))
								formattedOp = ExchangeMonitorVBSUtil.CalculatevalueforCounters(formattedOp);
							confData.append(formattedOp);
						}
					}
				}catch(Exception exx){
					// A failure on one key is printed and the loop moves on, so sections already
					// appended are kept.
					exx.printStackTrace();
				}
				
			}else{
				// The 2003 path asks wmiget.vbs for a single Properties row per query and formats
				// it the same way as the newer path.
				Properties output = new Properties();
				output = wl.getData(host, username, password, wmiquery, new Vector(),"wmiget.vbs", true);
				output.remove("Name");
				output.remove("ErrorMsg");
				if(!output.isEmpty()){
					tempConfop = ExchangeMonitorVBSUtil.getConfOutput(output);
					formattedOp = ExchangeMonitorVBSUtil.getConfFormattedOutput(tempConfop,key);
						if(!key.equals("SMTPSEND")){
							formattedOp = ExchangeMonitorVBSUtil.formatRawValues(formattedOp, props, key, isfirstDataCollection);
							}//for Rate values
						if(key.equalsIgnoreCase("MEMORYUTILIZATION")){
							formattedOp = ExchangeMonitorVBSUtil.CalculatevalueforCounters(formattedOp);
						}
					confData.append(formattedOp);
				}
			
			}
		}
		// The result can be empty when every query failed or returned only Name and ErrorMsg.
		return confData.toString();
	}

	/**
	 * Builds up to three pipe-delimited tables: domain controller LDAP timings, transport agent
	 * statistics for hub and edge roles, and MTA connections for 2003.
	 */
	public static String getTabularData(Properties props) {
		String version = props.getProperty("version");
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		props.getProperty("resourceid");
		StringBuffer confData = new StringBuffer();
		
		WMIDataCollector wl = new WMIDataCollector();
		String roleSelected = ExchangeMonitorUtil.getSelectedRoleAndVersion(props);
		
		// The domain controller table is built for 2003 as well as for the five newer versions.
		if(version.equals("2007") || version.equals("2010") || version.equals("2013") || version.equals("2016") || version.equals("2019") || version.equals("2003")){
			try{
				confData.append("<--table Exchange-DC starts-->\n");
				confData.append("DCName | LDAPReadTime | LDAPSearchTime | LDAPSearchestimedoutperminute | LongrunningLDAPoperationsPerMin\n");
				// The filter Name != 0 asks for the per-controller instances, and getIISData
				// returns them keyed by instance name.
				String temp = "Select LDAPReadTime, LDAPSearchTime, LDAPSearchestimedoutperminute, LongrunningLDAPoperationsPerMin from Win32_PerfFormattedData_MSExchangeADAccess_MSExchangeADAccessDomainControllers where Name != 0";
				Hashtable dc_output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
				Enumeration enum1 = dc_output.keys();
				// When the result carries ErrorMsg, the table keeps its start marker, header and
				// end marker but has no rows.
				if (dc_output.get("ErrorMsg")== null) {
					while(enum1.hasMoreElements()){
						String dcName = (String)enum1.nextElement();
						Properties dcprops = (Properties)dc_output.get(dcName);
						// A property that is absent from the row is appended as the text null by
						// Java string concatenation.
						confData.append(dcName+" | "+dcprops.getProperty("LDAPReadTime")+" | "+dcprops.getProperty("LDAPSearchTime")+" | "+dcprops.getProperty("LDAPSearchesTimedOutperMinute")+" | "+dcprops.getProperty("LongRunningLDAPOperationsPermin")+"\n");
					}
				}
				confData.append("<--table Exchange-DC ends-->\n");
			}catch(Exception exe){
				exe.printStackTrace();
			}
		}
		
		// Role tests use contains, so any role string that holds edge or hub qualifies unless it
		// is a 2016 or 2019 edge role.
		if(roleSelected.contains("edge") || roleSelected.contains("hub")){
			if(!roleSelected.contains("edgeserver2016") && !roleSelected.contains("edgeserver2019")){
				try{
					confData.append("<--table Exchange-Agents starts-->\n");
					confData.append("AgentName | AverageAgentProcessingTimesec | TotalAgentInvocations\n");
					String temp = "Select AverageAgentProcessingTimesec, TotalAgentInvocations from Win32_PerfFormattedData_MSExchangeExtensibilityAgents_MSExchangeExtensibilityAgents";
					Hashtable agents_output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
					Enumeration enum1 = agents_output.keys();
					if (agents_output.get("ErrorMsg")== null) {
						while(enum1.hasMoreElements()){
							String agentName = (String)enum1.nextElement();
							Properties agentprops = (Properties)agents_output.get(agentName);
							confData.append(agentName+" | "+agentprops.getProperty("AverageAgentProcessingTimesec")+" | "+agentprops.getProperty("TotalAgentInvocations")+"\n");
						}
					}
					confData.append("<--table Exchange-Agents ends-->\n");
				}catch(Exception exe){
					exe.printStackTrace();
				}
			}
		}
		// The MTA connection table is built only for version 2003, and each row is keyed by its
		// WMI instance name.
		if (version.equalsIgnoreCase("2003")) {
			try {
				confData.append("<--table Exchange-MTACON starts-->\n");
				confData.append("WebsiteName | MTA-CONQueueLength | MTA-CONQueuedBytes | MTA-CONCurrentInboundAssociations | MTA-CONCurrentOutboundAssociations\n");
				String temp = "select QueueLength , QueuedBytes, CurrentInboundAssociations, CurrentOutboundAssociations from Win32_PerfRawData_MSExchangeMTA_MSExchangeMTAConnections";
				Hashtable output = wl.getIISData(host, username, password, temp, new Vector(), "wmiget.vbs");
				Enumeration enum1 = output.keys();
				if (output.get("ErrorMsg")== null) {
					while(enum1.hasMoreElements()){
						String websiteName = (String)enum1.nextElement();
						Properties mtaprops = (Properties)output.get(websiteName);
						confData.append(websiteName+" | "+mtaprops.getProperty("QueueLength")+" | "+mtaprops.getProperty("QueuedBytes")+" | "+mtaprops.getProperty("CurrentInboundAssociations")+" | "+mtaprops.getProperty("CurrentOutboundAssociations")+"\n");
					}
				}
				confData.append("<--table Exchange-MTACON ends-->\n");
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		// Tables whose condition did not hold add nothing, so an unlisted version with a role
		// other than hub or edge yields an empty string.
		return confData.toString();
	}

	/**
	 *This method returns the wmi query for the particular key in exchange 2010
	 * @param key
	 * @param version
	 * @return String
	 * 
	 ***/
	public static String getWMIQueryForGivenKey(String key, String version){
		// Empty string is the result whenever the version is not 2010 or the key is absent.
		String wmiquery = "";
		try{
			// Only version 2010 is consulted. For example, key ActiveSync with version 2010 yields
			// the PingCommandsPending query, while the same key with 2013 yields an empty string.
			if(version.equals("2010")){
				wmiquery  = commandsfor2010CAS.containsKey(key)?commandsfor2010CAS.get(key):"";
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		AMLog.info("getWMIQueryForGivenKey:"+wmiquery+"::key::"+key+"::"+version);
		return wmiquery;
	}

	/**
	 * Builds a new table on each call, so later removals never touch the shared static tables.
	 * Later putAll calls overwrite earlier entries with the same key, so merge order decides which
	 * query a key runs.
	 */
	private static Hashtable<String, String> getCommands(String version, String roleSelected) {
		Hashtable<String, String> commands = new Hashtable<String, String>();
		// 2003 gets the common queries plus the 2003 table and nothing else.
		if(version.equals("2003")){
			commands.putAll(commandsfor2007Common);// Commands common for all nodes.
			commands.putAll(commandsfor2003);
		}else if(version.equals("2007") || version.equals("2010") || version.equals("2013") || version.equals("2016") || version.equals("2019")){

			commands.putAll(commandsfor2007Common);// Commands common for all nodes.
			// The 2016 and 2019 mailbox check comes before the older mailbox check, so those roles
			// never reach the mailbox branch below.
			if (roleSelected.contains("mbxserver2016") || roleSelected.contains("mbxserver2019")) {
					commands.putAll(commandsfor2007Mailbox);
					// All five removed keys are added back by the 2013 mailbox table merged next,
					// so those keys end up with the 2013 queries.
					commands.remove("STORECLIENT#3");
					commands.remove("INFOSTORE#1");
					commands.remove("INFOSTORE#2");
					commands.remove("MESSAGEQUEUES");
					commands.remove("CLIENTACTIVITY#2");
					commands.putAll(commandsfor2013MBX);
					// Mailbox 2016 and 2019 also collect the 2010 and 2013 CAS queries; the 2016
					// mailbox table goes last so its entries win.
					commands.putAll(commandsfor2010CAS);
					commands.putAll(commandsfor2013CAS);
					commands.putAll(commandsfor2016MBX);
				// Mailbox 2019 drops both unified messaging queries that the 2013 CAS table added.
				if (roleSelected.contains("mbxserver2019")){
					commands.remove("UM#1");
					commands.remove("UM#2");
				}
			}else if (roleSelected.contains("mbxserver2007") || roleSelected.contains("mbxserver2010") || roleSelected.contains("mbxserver2013")) {// Mailbox.

				// Mailbox 2007 and 2010 keep the 2007 mailbox table as it is; mailbox 2013
				// overlays the 2013 mailbox queries on it.
				commands.putAll(commandsfor2007Mailbox);
				if(roleSelected.contains("mbxserver2013")){
					commands.remove("STORECLIENT#3");
					commands.remove("INFOSTORE#1");
					commands.remove("INFOSTORE#2");
					commands.remove("MESSAGEQUEUES");
					commands.remove("CLIENTACTIVITY#2");

					commands.putAll(commandsfor2013MBX);
				}
			}else if(roleSelected.contains("casserver2007")){// CAS
				// CAS 2007 gets the common queries plus the 2007 CAS table.
				commands.putAll(commandsfor2007CAS);
			}else if(roleSelected.contains("casserver2010") || roleSelected.contains("casserver2013")){// for CAS 2010 and 2013
				// CAS 2010 gets the 2010 CAS table; CAS 2013 adds the 2013 CAS table on top of it.
				commands.putAll(commandsfor2010CAS);
				if(roleSelected.contains("casserver2013")){
					commands.putAll(commandsfor2013CAS);
				}
			}else if (roleSelected.contains("hubserver2007") || roleSelected.contains("edgeserver2007") || roleSelected.contains("hubserver2010") || roleSelected.contains("edgeserver2010") || roleSelected.contains("edgeserver2013") || roleSelected.contains("edgeserver2016") || roleSelected.contains("edgeserver2019")) {// Transport
					// Every transport role starts from the 2007 transport table.
					commands.putAll(commandsfor2007Transport);	
					// Edge 2013 and later swap TRANSQUEUE for TRANSQUEUE#2013 from the 2013 edge
					// table.
					if (roleSelected.contains("edgeserver2013") || roleSelected.contains("edgeserver2016") || roleSelected.contains("edgeserver2019")) {
						commands.remove("TRANSQUEUE");
						commands.putAll(commandsfor2013EDGE);
					}
					// Edge 2016 and 2019 also add the 2016 edge table after the 2013 one.
					if (roleSelected.contains("edgeserver2016")|| roleSelected.contains("edgeserver2019")) {
						commands.putAll(commandsfor2016EDGE);
					}
			}
		}
		// A listed version with an unmatched role gets only the common queries, and an unlisted
		// version gets an empty table.
		return commands;
	}

	/**
	 * Reports each configured service as running or stopped, using one WMI query that lists the
	 * running services.
	 */
	public static String getExchangeServicesVBS(Properties props, String serviceselected) {
		StringBuffer serviceTable = new StringBuffer();
		String host = props.getProperty("HostName");
		String username = props.getProperty("UserName");
		String password = props.getProperty("Password");
		Hashtable<String, String> serviceslist = new Hashtable<String, String>();
		// The property named by serviceselected must exist; a null value would throw at isEmpty,
		// and an empty one returns an empty string.
		String tempservices = props.getProperty(serviceselected);
		if(!tempservices.isEmpty())
		{
			serviceTable.append("<--table Exchange Services starts-->\n");
			serviceTable.append("ServiceName\t|Status\t|custom_row_availability\t|custom_row_message\n");
			try{
				// The value is a comma-separated list of service names, split without trimming.
				List<String> argsList = Arrays.asList(tempservices.split(","));
				for(String servicename:argsList)
				{
					// An entry equal to False, in any case, is skipped rather than treated as a
					// service name.
					if(!servicename.equalsIgnoreCase("False")){
						// Keyed by service name, so a duplicated name yields a single row.
						serviceslist.put(servicename, FormatUtil.getString(servicename));
					}
				}

				WMIDataCollector wl = new WMIDataCollector();
				Hashtable<String, Vector> services = new Hashtable<String, Vector>();
				// The query text is both the request key and the key under which executeCommands
				// returns the result vector.
				services.put("Select Name from Win32_Service WHERE State = 'Running'", new Vector());
				Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), "wmiget.vbs");
				String error = (String) runningservices.get("ErrorMsg");
				// An error is only logged, and the method still goes on to read the result vector.
				if(error!= null)
				{
					AMLog.debug("Error in getting services is for exchange server running in " + host + " is " + error);
				}
				Vector servicesvector = (Vector) runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
				Enumeration<String> enum1 = serviceslist.keys();
				while(enum1.hasMoreElements()){
					String servicename = enum1.nextElement();
					boolean servicerunning = false;
					// Each name from the host is trimmed and then checked against the configured
					// service name.
					for(int i=0;i<servicesvector.size();i++)
					{
						String servicename_fromhost = ((String) servicesvector.get(i)).trim();
						// A service counts as running only on a case-insensitive exact match of
						// its name. For example, a configured "MSExchangeTransport" does not match
						// a running "MSExchangeTransportLogSearch".
						if(servicename_fromhost.equalsIgnoreCase(servicename)){
							servicerunning = true;
							break;
						}
					}
					if(servicerunning){
						// A running service gives a row such as its display name, then a tab,
						// |Running, a tab, |1, a tab, | and the availability message; a stopped
						// one gives Stopped and 0 instead.
						serviceTable.append(serviceslist.get(servicename));//serviceName
						serviceTable.append("\t|Running\t|1\t|");
						serviceTable.append(FormatUtil.getString(servicename) + " Service is available as it is in Started state.");
						serviceTable.append("\n");
					}else{
						serviceTable.append(serviceslist.get(servicename));//serviceName
						serviceTable.append("\t|Stopped\t|0\t|");
						serviceTable.append(FormatUtil.getString(servicename) + " Service is not available as it is in Stopped state.");
						serviceTable.append("\n");
					}
				}
				// The end marker is appended only when no exception occurred, since a failure
				// skips straight to the catch.
				serviceTable.append("<--table Exchange Services ends-->\n");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return serviceTable.toString();
	}
}
