/*
 * Discovers the hosts of one network as a task that handles one address per run and reschedules
 * itself on a scheduler shared by all instances. The first run fetches the nodes already
 * discovered, tells the client that discovery has started, works out the start offset and address
 * count from any configured start and end addresses, and starts a broadcast DiscoverNet. It may
 * then wait a few seconds for broadcast replies. Later runs move broadcast responders into the
 * watcher's seed nodes, try those seeds one per run, and then step the offset ii through the
 * address range. pingAddress tries SNMP with each read community, then ICMP, and reports every
 * answer through netWatcherClient. When ii reaches numips, the state is reset, the client is told
 * discovery has finished, and the next pass is scheduled.
 */
package com.adventnet.nms.netwatch;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.nms.util.SchedulingInterval;
import com.adventnet.nms.util.WatchUtil;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
* 
*  This class will try to get information about the Nodes that are running 
*  on the Network that the NetWatcher is watching. It starts with the seed
*  nodes and then works its way through all the addresses on its network,
*  handing every node that answers to the NetWatcher's client.
*
*  Each run handles a single address and then reschedules itself, until
*  the whole network has been Discovered.
*  
**/

public class NetSearcher implements Runnable
{
    /**
     * Watcher of the network being searched; its seed_nodes and discovered_nodes vectors are read
     * and changed across runs.
     */
    NetWatcher watch      	= null;
    /**
     * Broadcast discoverer created on the first run; each later run drains its database vector
     * into the seed list.
     */
    DiscoverNet disc;

    /**
     * True means the next run does setup; set back to true when a pass finishes or discovery is
     * disabled, and isalive reports its negation.
     */
    boolean  firstTime    	= true;
    /**
     * Whether ii has already been set for the current pass.
     */
    boolean  ipLoop       	= false;
    /**
     * True while a batch of num_seed_nodes seeds is being worked through; meanwhile the broadcast
     * drain and the end-of-range check are skipped.
     */
    boolean  seedLoop     	= false;
    /**
     * Index into seed_nodes of the next seed to try in the current batch.
     */
    int      num_seeds_added 	= 0;
    int      num_seed_nodes = 0;
    /**
     * numips is the count of offsets, startval the first offset and ii the current one; the
     * address tried is lNet + 1 + ii.
     */
    long     numips         = 0;
    long     startval       = 0;
    long     ii             = 0;
    /**
     * Addresses already tried in this pass, recreated on each first run, so an address is not
     * pinged twice, for example once as a seed and again in the range walk.
     */
    Vector   triedAddresses;
    /**
     * Addresses allowed when discover_bc_resp_ips is set: broadcast responders and in-network
     * entries of seed.inNodes. It keeps growing across runs and passes.
     */
    Vector broadcastVect = new Vector();

    long     lNet           ;
    boolean doNotStopNow = false;
	private int localcounter = 0;
    /**
     * Volatile so that other threads see it; run sets it true on entry and every exit path sets it
     * false in a finally block.
     */
    public volatile boolean currentlyScheduled = false;

    public NetSearcher(NetWatcher watch)
    {
        DiscoveryAPI.println(NmsUtil.GetString("NetSearcher (NetWatcher) for ")+watch.net);
        this.watch = watch;
        // The scheduler is static, so it is created only by the first NetSearcher built.
        if(scheduler == null)
        {
            initializeScheduler(10);
        }

    }//constructor ends

	/**
	 * Stops only the broadcast thread; any scheduled run of this task stays queued.
	 */
	public void stopDiscovery()
	{
		if(disc !=null)
		{
			disc.stopThread();
		}
	}


    		/**
    		 * Performs one step of discovery. Checks run in this order: missing watcher, unmanaged
    		 * network, network addition still in progress, first-time setup, then one seed or one
    		 * range address.
    		 */
    		public void run()
				{
					try
					{
						currentlyScheduled = true;
		
						if(watch == null) {
							firstTime  = true;
		
							return;
						}
		
						// Returns without rescheduling, and firstTime makes any later run start
						// again from setup.
						if((watch.mo != null) && (!watch.mo.getManaged()))
						{
							NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Network not managed. Disabling discovery: ")
									+watch.net),3);
		
							if(disc != null)
							{
								disc.stopThread();
							}
		
							firstTime = true;
									
							return;
						}
		
						// don't do anything while an add network request
						// is in progress
						if(watch.networkAdditionStatusFlag == false)
						{
							// Polls every 2000 ms and leaves firstTime as it is, so setup runs
							// once the flag turns true.
							schedule(2000);
		
							return;
						}
		
		
						if(firstTime)
						{
							NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Starting Discovery for: ")
																+watch.net),3);
							try
							{
								// On RemoteException, discovered_nodes keeps its previous value.
								watch.discovered_nodes = watch.getDiscoveryAPI().getDiscoveredNodes(watch.net);
							}
							catch(RemoteException rex)
							{
								DiscoveryAPI.println(NmsUtil.GetString("Exception while getting discovered nodes of network ")+watch.net+NmsUtil.GetString(" ")+rex);
							}
		
							watch.netWatcherClient.initializeResources();
		
							// notify the client that discovery has started
		
							try
							{
								watch.netWatcherClient.discoveryStart(watch);
							}
							catch (RemoteException e)
							{
								NmsLogMgr.TOPOERR.fail((NmsUtil.GetString("RemoteException occured in run : NetSearcher ")+e),null);
							}
		
							// Network address as a number; startval and numips are offsets from
							// it.
							long lstart = NetWatchUtil.getAddrLong(watch.net,watch.getDomainName());
						
		
							int count = 0;
		
							String newstart = null;
		
							String newend   = null;
		 					Vector v = null;
							if( (v = (Vector)(watch.API.startval.get(watch.net))) != null ) {
		 						newstart = WatchUtil.getMinMaxAddr(v, false);
							}
							if(newstart != null) {
								if(NetWatchUtil.inNet(newstart, watch.net, watch.netmask,watch.getDomainName())) 
								{
									startval = WatchUtil.getAddrLong(newstart) - lstart;
								}
								else
								{
									startval = 0;
								}
							}
		
							if( (v = ((Vector)watch.API.endval.get(watch.net))) != null ) {
		 						newend   = WatchUtil.getMinMaxAddr(v, true);
							}
							if(newend != null)
							{
								if(NetWatchUtil.inNet(newend, watch.net, watch.netmask,watch.getDomainName()) ) 
								{
									numips = WatchUtil.getAddrLong(newend) - lstart;
								} 
								else
								{
									numips = NetWatchUtil.getNumIPs(watch.net, watch.netmask,watch.getDomainName());
								}
							}
							else
							{
								numips = NetWatchUtil.getNumIPs(watch.net, watch.netmask,watch.getDomainName());
							}
							
							// A zero or negative count stops discovery without rescheduling.
							if(numips <= 0)
							{
								NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Invalid network address or netmask.  Net: ")
															+watch.net+NmsUtil.GetString(" Mask: ")+watch.netmask),2);
		
								firstTime = true;
		
								return;
							}
		
							disc = new DiscoverNet(watch.net, watch.netmask, watch);
							// Broadcast starts unless a start address is configured and
							// stopBroadcast is set.
							if((newstart == null) || ((newstart != null ) && (!watch.getDiscoveryAPI().stopBroadcast)))
							{
								disc.init();
							}
		
							// count is the number of enabled protocols, SNMP and ICMP, when only
							// broadcast responders are tried; each adds 5 s of waiting, so both
							// give 5000*2+2000 = 12000 ms before the first step.
							if(watch.getDiscoveryAPI().discover_bc_resp_ips)
		 					{
		 						if(watch.getDiscoveryAPI().seed.snmp_discovery)
		 							count++;
		 						if(watch.getDiscoveryAPI().seed.icmp_discovery)
		 							count++;
		 					}
		
		 					firstTime = false;
		
		 					triedAddresses = new Vector();
		
		 					lNet = NetWatchUtil.getAddrLong(watch.net,watch.getDomainName());
		
		
		 					// With count 0 the first step runs in this same call.
		 					if(count >= 1)
		 					{
		 						schedule ((count*5000) + 2000);
								return;
		 					}
		
		
						}
	
						try {
							if(!seedLoop)
							{
								// The pass is complete. This is also reached at once when startval
								// is not below numips.
								if(ii >= numips)
								{
									ipLoop		 = false;
									startval	 = 0;
									numips		 = 0;
									ii			 = 0;
									firstTime 	 = true;
									doNotStopNow = false;
		
									// notify the client that discovery has finished
		
									watch.netWatcherClient.discoveryFinish(watch);
		
									watch.netWatcherClient.cleanUpResources();
		
									// A non-negative REDISCOVER_INTERVAL is a fixed delay in ms; a
									// negative one means the delay comes from SchedulingInterval's
									// calendar of monthDays, weekDays and hours.
									if(watch.REDISCOVER_INTERVAL >= 0)
									{
										schedule(watch.REDISCOVER_INTERVAL);

										Date dnew = new Date();
		
										NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Discovery of network ")+watch.net+" finished at "+dnew.toString()+NmsUtil.GetString(". ReDiscovery scheduled at ")+(new Date(dnew.getTime() + watch.REDISCOVER_INTERVAL)).toString()),3);
									}
									else
									{
										SchedulingInterval si = new SchedulingInterval();
		
										long timeTo = si.getInterval(watch.monthDays, watch.weekDays, watch.hours);
		
										schedule(timeTo);
		
										Date dnew = new Date();
		
										NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Discovery of network ")+watch.net+NmsUtil.GetString(" finished at ")+dnew+NmsUtil.GetString(". ReDiscovery scheduled at ")+(new Date(dnew.getTime() + timeTo)).toString()),3);
									}
									// When initial seed parameters are present, the watcher is
									// reinitialised with the seed and marked steady state after
									// the pass.
									if( watch.getDiscoveryAPI().seed.initial_parameters_present == true)
									{
										watch.steady_state = true;
										watch.init(watch.API.seed);
									}
		
									currentlyScheduled = false;
									return;
								}
		
								// ii is set only at the start of a pass. Since the address is lNet
								// + 1 + ii, startval 20 needs ii = 19 to reach .20, while startval
								// 0 gives ii = 0, the first host.
								if(!ipLoop)
								{
									if(startval == 0)
									{
										ii = startval;
									}
									else
									{
		  				 				ii = (startval - 1);
									}
								}
		
								ipLoop = true;
		
								if((watch != null) && (watch.mo != null) && (!watch.mo.getManaged()))
								{
									NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Network not managed. Disabling discovery: ")
																				+watch.net),3);
		
									if(disc != null)
									{
										disc.stopThread();
									}
		
									firstTime = true;
									currentlyScheduled = false;
									return;
								}
		
		
							}
		
		
		
							if(!seedLoop)
							{
								// collect the nodes found by the broadcast since
								// the last run as new seeds
								if(disc.database != null)
								{
									int size = disc.database.size();
		
									for(int i = 0 ; i < size; i++)
									{
										String node = (String)disc.database.elementAt(i);
		
										if(NetWatchUtil.inNet(node,watch.net,watch.netmask,watch.getDomainName()))
 										{
			 								if(!watch.seed_nodes.contains(node))
											{
												if((watch.discovered_nodes == null) || ((watch.discovered_nodes != null ) && (!watch.discovered_nodes.contains(node))))
												{
		 	 										watch.seed_nodes.addElement(node);
		
							 						if(watch.getDiscoveryAPI().discover_bc_resp_ips)
							 						{
							 							if(!broadcastVect.contains(node) )
							 							broadcastVect.addElement(node);
							 						}
			 									}
			 								}
										}
									}
		
									for(int i = 0 ;i < size; i++) {
										disc.database.removeElementAt(0);
									}
								}
		
								// In-network inNodes are also allowed when only broadcast
								// responders are tried.
								if(watch.API.seed.inNodes != null)
		 						{
		 							if(watch.getDiscoveryAPI().discover_bc_resp_ips)
		 							{
										for(int i = 0 ; i < watch.API.seed.inNodes.size(); i++ )
										{
											String node = (String)watch.API.seed.inNodes.elementAt(i);
		 									
		 									if((node != null) &  !broadcastVect.contains(node) && watch.netOperations.isInNetwork(node, watch)) {
		 										broadcastVect.addElement(node);
		 									}
										}
									}
		 						}
		
							}
		
		 					// The batch is done. Only its num_seed_nodes entries are dropped from
		 					// the front when more seeds arrived meanwhile; otherwise the list is
		 					// replaced with an empty vector.
		 					if(num_seeds_added >= num_seed_nodes)
		 					{
		 						seedLoop = false;
		 						num_seeds_added = 0;
		
								if(watch.seed_nodes.size() != num_seed_nodes)
								{
									for(int i = 0 ;i < num_seed_nodes;i++)
 									{
		 								watch.seed_nodes.removeElementAt(0);
 									}
 								}
								else
								{
		 							watch.seed_nodes = new Vector();
		 						}
		 					}
		
		
							if(!seedLoop)
							{	
								// The batch size is fixed only outside a batch, so seeds added
								// during a batch wait for the next one.
								num_seed_nodes = (watch.seed_nodes).size();
							}
		
		 					if(num_seed_nodes > 0)
		 					{
								String spingip;
		 	 					seedLoop = true;
		
								// One seed per run; every exit path below advances
								// num_seeds_added, so a failing seed is not retried in this batch.
								spingip = (String)(watch.seed_nodes).elementAt(num_seeds_added);
								// only addresses that answered the broadcast are tried
								if(watch.getDiscoveryAPI().discover_bc_resp_ips && !broadcastVect.contains(spingip)  )
								{
									num_seeds_added++;
									schedule(watch.DISC_DELAY);
									currentlyScheduled = false;
									return;
								}
		
									
								if(triedAddresses.contains(spingip))
								{
									num_seeds_added++;
									schedule(watch.DISC_DELAY);
									currentlyScheduled = false;
									return;
								}
		
								triedAddresses.addElement(spingip);
		
			 					// Skips the address if it is already discovered and not to be
			 					// rediscovered, outside the network or range, a broadcast address,
			 					// excluded by the out nodes and masks, or the network address
			 					// itself. A skipped seed still counts as handled.
			 					if(rediscoverTheIp(spingip) && watch.netOperations.isInNetwork(spingip, watch) && 
		 							watch.netOperations.isInRange(spingip, watch) && 
		 							!watch.netOperations.isBroadcastAddr(spingip) &&
			 						!watch.isInOutNodesAndMasks(spingip, watch.getNetmask()) &&
			 						!spingip.equals(watch.net)) // not a network address
		 						{
									try {
										if(pingAddress(spingip, false) != NetSearcher.SUCCESS)
										{
											num_seeds_added++;
											schedule(watch.DISC_DELAY);
											currentlyScheduled = false;
											return;
										}
		
			 							// Only SUCCESS adds to discovered_nodes; any other code
			 							// just moves on.
			 							watch.discovered_nodes.addElement(spingip);
									}
									catch(Exception exp)
									{
										NmsLogMgr.TOPOERR.fail((NmsUtil.GetString("Exception in NetSearcher while pinging ")+spingip+NmsUtil.GetString("  :")+exp),exp);
										num_seeds_added++;
										schedule(watch.DISC_DELAY);
										currentlyScheduled = false;
										return;
									}
		
			 						num_seeds_added++;
		
									// Ends a finished batch at once, in the same way as the check
									// above.
									if(num_seeds_added >= num_seed_nodes)
		 							{
		 								seedLoop = false;
		 								num_seeds_added = 0;
		
		 								if(watch.seed_nodes.size() != num_seed_nodes)
					 					{
						 					for(int i = 0;i < num_seed_nodes;i++)
		 									{
						 						watch.seed_nodes.removeElementAt(0);
		 		 							}
		 			 					}
										else
		 		 						{
		 									watch.seed_nodes = new Vector();
		 								}
		 		 					}
		
			 						schedule(watch.DISC_DELAY);
		
			 						currentlyScheduled = false;
									return;
		 						}
			 					else
		 						{
			 						num_seeds_added++;
		
		 							schedule(watch.DISC_DELAY);
		
			 						currentlyScheduled = false;
			 						return;
		 		 				}
		 					}
		 					else
							{
		 						// Range step: turns offset ii into the address lNet + 1 + ii.
		 						String ipaddr = NetWatchUtil.convertAddr((lNet+1+ii),watch.getDomainName());
								// only addresses that answered the broadcast are tried
								if(watch.getDiscoveryAPI().discover_bc_resp_ips   && !broadcastVect.contains(ipaddr)  )
								{
									ii++;
		
			 	 					schedule(watch.DISC_DELAY);
		
			 						currentlyScheduled = false;
			 						return;
	
								}
								
								
								if(triedAddresses.contains(ipaddr))
								{
									ii++;
									schedule(watch.DISC_DELAY);
									currentlyScheduled = false;
									return;
								}
		
								triedAddresses.addElement(ipaddr);
		
		
			 					if(rediscoverTheIp(ipaddr) && watch.netOperations.isInNetwork(ipaddr, watch) && 
			 							watch.netOperations.isInRange(ipaddr, watch) && 
			 							!watch.netOperations.isBroadcastAddr(ipaddr) &&
		 								!watch.isInOutNodesAndMasks(ipaddr, watch.getNetmask()) &&
		 								!ipaddr.equals(watch.net)) // not a network address
		 						{
									try 
									{
										if(pingAddress(ipaddr, false) != NetSearcher.SUCCESS)
										{
		     	 							ii++;
		
											schedule(watch.DISC_DELAY);
				
											currentlyScheduled = false;
											return;
										}
		
										watch.discovered_nodes.addElement(ipaddr);
									}
									catch(Exception exp)
									{
										NmsLogMgr.TOPOERR.fail((NmsUtil.GetString("Exception in NetSearcher while pinging ")+ipaddr+NmsUtil.GetString("  :")+exp),exp);
										ii++;
										schedule(watch.DISC_DELAY);
	
										currentlyScheduled = false;
										return;
									}
					
	
		 							ii++;
		
									// After the last address the pass finishes as in the block
									// above; otherwise the next step follows after DISC_DELAY.
									if(ii >= numips)
									{
										ipLoop = false;
										startval = 0;
										numips = 0;
										ii = 0;
										doNotStopNow = false;
		
										ipLoop		 = false;
										startval	 = 0;
										numips		 = 0;
										ii			 = 0;
										firstTime 	 = true;
		
										watch.netWatcherClient.discoveryFinish(watch);
		
										watch.netWatcherClient.cleanUpResources();
		
										if(watch.REDISCOVER_INTERVAL >= 0)
		 								{
		 									schedule(watch.REDISCOVER_INTERVAL);
		
	 		 								Date dnew = new Date();
	
											NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Discovery of network ")+watch.net+NmsUtil.GetString(" finished at ")+dnew.toString()+NmsUtil.GetString(". ReDiscovery scheduled at ")+(new Date(dnew.getTime() + watch.REDISCOVER_INTERVAL)).toString()),3);
			 							}
				 						else
										{
											SchedulingInterval si = new SchedulingInterval();
		 	 								long timeTo = si.getInterval(watch.monthDays, watch.weekDays, watch.hours);
				
											schedule(timeTo);

	 		 								Date dnew = new Date();
	
		 									NmsLogMgr.TOPOUSER.log((NmsUtil.GetString("Discovery of network ")+watch.net+NmsUtil.GetString(" finished at ")+dnew+NmsUtil.GetString(". ReDiscovery scheduled at ")+(new Date(dnew.getTime() + timeTo)).toString()),3);
										}
				
						 				if( watch.getDiscoveryAPI().seed.initial_parameters_present == true)
	 	 								{
	
	 		 								watch.steady_state = true;
											watch.init(watch.API.seed);
		 			 	 				}
			 						}
			 						else
	 								{
	 									schedule(watch.DISC_DELAY);
			 						}
			 					}
			 					else
			 					{
			 						ii++;
	
	 								schedule(watch.DISC_DELAY);
			 					}
			 				}
						} catch(Exception exp)
						{
							DiscoveryAPI.println((NmsUtil.GetString("NetSearcher (run) : Exception ")+exp));
							// Reschedules only when this task is not already queued, so an
							// exception raised after a schedule call does not add a second entry.
							if(!scheduler.getTasks().contains(this))
								schedule(watch.DISC_DELAY);
			
							exp.printStackTrace();
						}
						finally
						{
							currentlyScheduled = false;
						}
					}
					catch(Exception exp)
					{
						// Exceptions from the setup steps end the run without rescheduling.
						DiscoveryAPI.println((NmsUtil.GetString("NetSearcher (run) : Exception ")+exp));
		
						exp.printStackTrace();
					}
					finally
					{
						currentlyScheduled = false;
					}
				}//run ends

    /**
     * Set by unSchedule(); while true, schedule() does nothing until forceSchedule clears it.
     */
    boolean   unSchedule = false;
    public static String   site_community = null;
    public static  int      retries        = 3;
    public static  int      timeout        = 10000;
    public static Scheduler  scheduler;


    /**
     * Clears the unSchedule flag and queues the task, whatever its earlier state.
     */
    void forceSchedule(int time)
    {
        unSchedule = false;
                
        Date now = new Date();

        Date nextDate = new Date(now.getTime() + time);
		
        scheduler.scheduleTask( this, nextDate);
    }


    void schedule(long time)
    {
        if(unSchedule)
        {
            return;
        }
		
        Date now = new Date();

        Date nextDate = new Date(now.getTime() + time);
		
        scheduler.scheduleTask( this, nextDate);
    }

    /**
     * The flag is set before the task is removed, so a run in progress that calls schedule cannot
     * queue it again.
     */
    void unSchedule()
    {
        unSchedule = true;

        scheduler.removeTask( this);
    }


    /**
     * True from the end of first-run setup until the pass finishes or discovery is disabled.
     */
    boolean isalive() 
    {  
	return !firstTime;
    }

    /**
     * Creates and starts the shared scheduler named "discovery"; if creation fails, scheduler
     * stays null and a message is printed.
     */
    public static void 	initializeScheduler(int numThreads)
    {
	DiscoveryAPI.println(NmsUtil.GetString("initializeScheduler"));
	scheduler = Scheduler.createScheduler("discovery");

	if(scheduler != null)
	{
	    scheduler.start();
	}
	else
	{
	    DiscoveryAPI.println(NmsUtil.GetString("Failed to create the scheduler"));
	}


    }
	
    /**
     * DHCP-range addresses return true even when already discovered. Other discovered addresses
     * return true only if rediscoverAlreadyDiscovered is set, and unknown addresses return true.
     */
    boolean rediscoverTheIp(String ipaddr)
	{
		String net = NetWatchUtil.truncateDomainName(watch.getNet(),watch.getDomainName());
		
		if(watch.getDiscoveryAPI().inDHCPRange(ipaddr, net, watch.netmask) == true)
		{
			return true;
		}
			
		if((watch.discovered_nodes != null) && (watch.discovered_nodes.contains(ipaddr))) 
		{
				
			if(NetWatcher.rediscoverAlreadyDiscovered) 
			{
				return true;
			}
				
			return false;
		}
		
		return true;
	}

    /**
     * Result codes of pingAddress, which also passes on whatever the client's update calls return.
     */
    static final int SUCCESS     		= 0;
    static final int FILTER_REJECTED    = 1;
    static final int SEED_FILE_REJECTED = 2;
    static final int PING_FAILED     	= 3;


 	/**
 	 * The client's update is asked first, and a non-negative answer is returned without probing.
 	 * Otherwise SNMP is tried with the node's own seed community if one exists, else with each
 	 * community in readComm, until one reply table comes back. With no SNMP reply, an ICMP ping
 	 * decides between PING_FAILED and the client's plain update.
 	 */
 	int pingAddress(String address, boolean forceupdate) throws RemoteException
	{
		int retVal = watch.netWatcherClient.update(address, forceupdate, false);
		if(retVal >= 0)
		{
			return retVal;
		}
		
		int runs = -1;

		Vector readcomm = null;
        String community = (String)watch.seed_communs.get(address);
		
		if(community != null) {
			readcomm = new Vector();
			readcomm.addElement(community);
		}
		else {
			readcomm = watch.readComm;
		}


		Enumeration	  readcomms;
		Hashtable	hashTable;
		String		rc    = null;
		String		port  = null;

		hashTable = null;
		for(readcomms=readcomm.elements(); readcomms.hasMoreElements(); )
		{
			rc = (String)readcomms.nextElement();
			
			if((port = (String)watch.snmp_port.get(address)) != null) 
			{
 				// sping.port is shared state, so each branch sets the port before its call; the
 				// default branch resets it to 161.
 				watch.sping.port = port;
				hashTable = watch.sping.nodeping(address, rc, watch.snmp_retries);
			}
			else if(watch.getDiscoveryAPI().snmpPortsOnNodes != null) 
			{
				hashTable = watch.sping.nodeping(address, rc, watch.snmp_retries, watch.getDiscoveryAPI().snmpPortsOnNodes);
			}
			else 
			{
				watch.sping.port = "161";
				hashTable = watch.sping.nodeping(address, rc, watch.snmp_retries);
			}

			if(hashTable != null)
			{
				break;
			}
		}


		if(hashTable != null) 
		{
			// the node answered SNMP
			runs = watch.netWatcherClient.update(watch, address, hashTable, rc);
		}
		else
		{
			// send an ICMP request to the device ...

			// see if we are using pure java or native method ping ...

			int ping_retries = NmsUtil.nativePing ? NetWatcher.icmp_retries : watch.ping_retries;

			// The retry count comes from icmp_retries with native ping, else from the watcher's
			// ping_retries.
			if(!Ping.ping(address, ping_retries))
			{
				runs = PING_FAILED;
			}
			else
			{
				runs = watch.netWatcherClient.update(watch, address);
			}
		}

		return runs;
	}
	
	
}//class ends
