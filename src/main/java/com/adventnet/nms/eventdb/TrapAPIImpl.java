package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.trap.SocketListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * RMI-exported facade over the trap parsers, filters, per-node and per-group trap suppression and
 * trap port registration held by a TrapInput. Setters change the live in-memory lists first, then
 * the conf files under PureUtils.rootDir, then the database through EventMgr.emgr.
 */
public class TrapAPIImpl extends UnicastRemoteObject implements TrapAPI {
        private TrapInput ti = null;
        private TrapConfReader treader = null;
        private CommonTrapNotifier ctn = null;
        private MoTrapRelMaintainer motraprel = null;

        /**
         * The object is bound under "TrapAPI" as soon as it is constructed, so remote calls can
         * arrive before setTrapParameters has run; until then every field is null.
         */
        public TrapAPIImpl() throws java.rmi.RemoteException {
                RMIUtil.bindObjectInRegistry(this,"TrapAPI",true);
        }

        /**
         * Must run before the API is used. The reader, notifier and relation maintainer are taken
         * from ti once here, so later replacements inside ti are not seen by the methods using
         * these fields; the port methods taking only an int[] re-read the notifier from ti
         * instead.
         */
        void setTrapParameters(TrapInput ti) {
            this.ti = ti;
                this.treader = ti.getTrapConfReader();
                this.ctn = ti.getCommonTrapNotifier();
                this.motraprel = ti.getMoTrapRelMaintainer();
        }

        /**
         * This method adds the Trap Parser to the trap Parser Queue in the EventManager,
         * and also updates the trap Parser Database. If the parser has the same name as
         * the previous parser, then overwrites the old one and retains the new one.
         * @param parser Trap Parser as a Java Bean ...which holds the details of
         * the trap Parser.
         * @return boolean value specifying the status operation of set trap Parser.
         */
        public boolean setTrapParser(TrapParser parser) throws java.rmi.RemoteException,
                        NmsStorageException,FaultException {
                // Only ever returns true; every failure is reported by an exception. The live
                // parser list is changed before the file and database writes, so a failed save
                // leaves the new parser in memory.
                boolean result = true;
                try {
                        ti.setParser(parser);
                        ti.saveParsers(PureUtils.rootDir + "conf/trap.parsers","root");
                        populateTrapParserDB(ti.getTrapParsers());
                }
                catch (NmsStorageException nme) {
                        throw new NmsStorageException(nme.getMessage(),nme);
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                return result;
        }


        /**
         * This method adds the Trap Parser to the trap Parser Queue in the EventManager,
         * and also updates the trap Parser Database. If the parser has the same name as
         * the previous parser, then overwrites the old one and retains the new one.
         * When boolean is set to true, then old parsers would be replaced and
         * false all the parsers will be added to the trap parser.
         *
         * @param tparser array of trap Parsers, in a Java Bean ...which holds the details of
         * the trap Parser.
         * @return boolean value specifying the status operation of set trap Parser.
         *
         */
        public boolean setTrapParsers(TrapParser[] tparser, boolean ow) throws
                RemoteException,NmsStorageException,FaultException {
                boolean result = true;
                try {
                        // With ow set, the live list is emptied before anything is added. If the
                        // array is null or a later setParser fails, the list stays emptied or
                        // partly filled in memory and nothing is saved.
                        if(ow) {
                                (ti.getTrapParsers()).removeAllElements();
                        }
                        for(int i=0;i<tparser.length;i++) {
                                try {
                                        ti.setParser(tparser[i]);
                                }
                                catch (RuntimeException rte) {
                                        throw new FaultException(rte.getMessage(),rte);
                                }
                        }
                // The file and the database are written once, after every parser is in place.
                ti.saveParsers(PureUtils.rootDir + "conf/trap.parsers","root");
            populateTrapParserDB(ti.getTrapParsers());
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                return result;
        }


        /**
         * This method returns the parsers for the specified Trap Parser names.
         * @param tparsername names of the trap Parsers.
         * @return TrapParser[] the matching Trap Parsers as Java Beans.
         */
        public TrapParser[] getTrapParsers(String[] tparsername) throws RemoteException,FaultException {
                // A null name array yields null, not an empty array.
                if(tparsername==null) {
                        return null;
                }
                try {
                        Vector tpVec = new Vector();
                        TrapParser tp = null;
                        // Names with no loaded parser are skipped, so the result can be shorter
                        // than the input; it follows input order and repeats a parser for a
                        // repeated name. For example, names {"a", "x", "a"} with only "a" loaded
                        // gives two elements, both that parser.
                        for(int i=0;i<tparsername.length;i++) {
                                TrapParser trapp  = getTrapParser(tparsername[i]);
                                if(trapp!=null) {
                                        tpVec.addElement(trapp);
                                }
                        }
                        TrapParser parsers[] = new TrapParser[tpVec.size()];
                        for(int j=0;j<tpVec.size();j++) {
                                parsers[j] = (TrapParser)tpVec.elementAt(j);
                        }
                        tp = null;tpVec = null;
                        return parsers;
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                catch (Exception ex) {
                        throw new FaultException(ex.getMessage(),ex);
                }
        }


        /**
         * This method returns all of the trap Parsers in the TrapAPI.
         * @return TrapParser[] tp specifying Trap Parser as a Java Bean.
         */
        public TrapParser[] getAllTrapParsers()
                throws RemoteException {
                Vector tpVec = ti.getTrapParsers();
                int len = tpVec.size();
                // No parsers gives null rather than an empty array, so callers must check for it.
                if(len==0)
                        return null;
                TrapParser tp[] = new TrapParser[len];
                for(int i=0;i<len;i++) {
                        tp[i] = (TrapParser)tpVec.elementAt(i);
                }
                return tp;
        }

		/*
		 * Returns Parsers from a Trapparser configuration file.
		 */
        public TrapParser[] getTrapParsersFromFile(String filename)
            throws RemoteException , FaultException {
                CommonTrapInput  tp = null;
                Vector tpVec = null;
                int len = 0;
                    try {
                // A separate CommonTrapInput is used, so reading the file leaves the live parser
                // list untouched.
                tp = new com.adventnet.nms.eventdb.CommonTrapInput();
                tpVec = tp.loadParsers(filename);
            // A null vector is treated as a load failure; an empty one returns null, as in
            // getAllTrapParsers.
            if ( tpVec != null ) {
            len = tpVec.size();
            if(len==0)
                return null;
                TrapParser trapparsers[] = new TrapParser[len];
                for(int i=0;i<len;i++) {
                    trapparsers[i] = (TrapParser)tpVec.elementAt(i);
                }
                return trapparsers;
            }
            else {
                NmsLogMgr.EVENTERR.fail
                                 ("Exception raised " +
                                                    " while "+
                                                    " loading   the  TrapParser " + null ,null);
                throw  new FaultException ("Exception raised " +
                                                    " while "+
                                                    " loading   the  TrapParser " + null );
            }
                }
        catch (RemoteException rme) {
                    // RemoteException is passed on as is, ahead of the generic clause that would
                    // otherwise wrap it.
                    throw rme;
                }
        catch(Exception ex) {
                    throw new FaultException(ex.getMessage() ,ex);
                }
        finally {
        tpVec = null;
        tp = null;
        }
        }

		/*
		 * Returns Parsers from a mibfile
		 */
        public TrapParser[] getTrapParsersFromMib(String config_file) 
            throws RemoteException , FaultException {
		CommonTrapInput  trapIp = null;
		Vector trapParserVec = null;
		try {
		    // As with the file variant, the MIB is read through a separate CommonTrapInput. The
		    // plain Exception thrown for a null result is turned into a FaultException by the last
		    // clause.
		    trapIp = new com.adventnet.nms.eventdb.CommonTrapInput();
		    trapParserVec = trapIp.loadParsersFromMib(config_file);
		    if ( trapParserVec != null ) {
			int len = trapParserVec.size();
			if(len==0) return null;
			TrapParser[]	tps= new TrapParser[len];
			for(int i=0;i<len;i++) {
				tps[i] = (TrapParser)trapParserVec.elementAt(i);
			}

			return tps;
		    }
		    else    {
                	NmsLogMgr.EVENTERR.fail
                 		("Exception raised while " +
                                                    " loading  the Mib  file " + null ,null);
			throw new Exception("Exception while Removing the Tag");
		   } 
		 } 
		catch(RuntimeException rte) {
			throw new FaultException(rte.getMessage(),rte);
		}
		catch(Exception ex) {
                    	throw new FaultException(ex.getMessage() ,ex);
		}
		finally {
			trapIp = null;
			trapParserVec = null;
		}
        }



	/**
	 * Stores the parsers into the file 
	 *
	 * @param 	parsers		TrapParser[] of TrapParser objects.
	 * @param 	fname		Filename in which parser have to be written.
	 * @return	boolean.
	 */
	public boolean saveTrapParsersToFile(TrapParser[] parsers,String fname) 
		throws java.rmi.RemoteException, NmsStorageException,FaultException {
		
		boolean status = false;
		// Writes only the given parsers to fname through the reader; the live list, trap.parsers
		// and the database are not changed. A null array fails with NullPointerException and
		// surfaces as FaultException. Returns true whenever it returns at all.
		try {
			Vector vec = new Vector();
			TrapParser parser = null;
			for(int i=0;i<parsers.length;i++) {
				parser = parsers[i];
				vec.addElement(parser);
			}
			treader.saveParsers(fname, "password", vec);
			status = true;
		}
		catch(NoSuchElementException noe) {
			throw new NmsStorageException(noe.getMessage(),noe);
		}
		catch (ArrayStoreException ase) {
			throw new NmsStorageException(ase.getMessage(),ase);
		}
		catch(IOException io) {
			throw new NmsStorageException(io.getMessage(),io);
		}
		catch(RuntimeException rte) {
			throw new FaultException(rte.getMessage(),rte);
		}
		return status;	
	} 




        /**
         * This method removes trap Parsers from the trap Parser Queue in the EventManager.
         * @param tparsername names of the trap Parsers.
         * @return boolean value specifying the status operation of remove trap Parser
         */
        public boolean deleteTrapParsers(String[] tparsername)
                throws RemoteException ,NmsStorageException ,FaultException{
                boolean res = true;
                TrapParser tp = null;
                try {
                        Vector tpVec = ti.getTrapParsers();
                        // Unknown names are ignored. getTrapParser returns the first parser with
                        // that name, and removeElement drops only the first element equal to it.
                        for(int i=0; i<tparsername.length; i++) {
                                TrapParser trapp  = getTrapParser(tparsername[i]);
                                if(trapp!=null) {
                                        tpVec.removeElement(trapp);
                                }
                        }
                        // The edited vector is handed back to ti before the file and the database
                        // are rewritten from it.
                        ti.setTrapParsers(tpVec);
                        ti.saveParsers(PureUtils.rootDir + "conf/trap.parsers","root");
            populateTrapParserDB(ti.getTrapParsers());
                }
                catch (NmsStorageException nme) {
                        throw new NmsStorageException(nme.getMessage(),nme);
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                tp = null;
                return res;
        }


        /**
         * This method removes all trap Parsers from the trap Parser Queue
         * in the EventManager.
         * @return boolean value specifying the overall status of deletion.
         */
        public boolean deleteAllTrapParsers() throws java.rmi.RemoteException {
                // Every failure is logged and swallowed, so callers always get true, even when the
                // file or database write failed.
                try {
                        (ti.getTrapParsers()).removeAllElements();
                ti.saveParsers(PureUtils.rootDir + "conf/trap.parsers","root");
                populateTrapParserDB(ti.getTrapParsers());
                }
                catch (Exception e) {
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception " +
                                "while deleting the TrapParser  ") + e,e);
                }
                return true;
        }





        /**
         * This method adds the  trap Filter to the trap Filter Queue in the
         * EventManager, and also updates the trap filter Database. If the filter
         * has the same name as the previous parser, then overwrites the old one
         * and retains the new one.
         * @param tfh here holds a Trap Filter as a Java Bean.
         * @param save whether the filters are also written to the filter file.
         * @return boolean value specifying the overall status of trap filter.
         */
        public boolean setTrapFilter(TrapFilterHolder tfh , boolean save)
                throws java.rmi.RemoteException ,NmsStorageException,FaultException {
                boolean result      = true;
                String filtersFile  = "";
                String pathOfFile   = "";
                // A null holder is rejected outside the try block, so it reaches the caller as a
                // plain NullPointerException rather than a FaultException.
                if(tfh==null){
                        throw new NullPointerException(NmsUtil.GetString("Trap Filter is null"));
                }
                try {
                        ti.addTrapFilter(tfh);
                        // The file is written only when save is true, but the database is
                        // refreshed on every call. setTrapFilters relies on this by passing false
                        // and saving once itself.
                        if(save==true) {
                                filtersFile = "conf/trap.filters";
                                pathOfFile  = PureUtils.rootDir;
                                filtersFile = pathOfFile + filtersFile;
                                treader.saveFiltersToFile(filtersFile,ti.getTrapFilters());
                        }
            populateTrapFilterDB(ti.getTrapFilters());
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                return result;
        }




        /**
         * This method adds the Array of  trap Filters to the trap Filter Queue
         * in the EventManager, and also updates the trap filter Database.
         * If the filter has the same name as the previous parser, then overwrites
         * the old one and retains the new one.
         * If the boolean value is set true old filters are replaced with the new
         * filter else all elements are added to the filter Queue.
         * @param tfh here holds the Trap Filters as Java Beans.
         * @return boolean value specifying the overall status of trap filters.
         */
        public boolean setTrapFilters(TrapFilterHolder[] tfh, boolean ow , boolean save)
                 throws RemoteException, NmsStorageException ,FaultException {
                boolean result = true;
                String filtersFile = "";
                String pathOfFile  = "" ;
                try {
                        // The clear happens before the null check. A null array with ow set
                        // empties the live filters in memory and returns false without touching
                        // the file or the database; an empty array returns true and likewise
                        // leaves a cleared list unsaved.
                        if(ow) {
                                (ti.getTrapFilters()).removeAllElements();
                        }
                        if(tfh==null) {
                                return false;
                        }
                        else if(tfh.length==0) {
                                return true;
                        }
                        // Each setTrapFilter call refreshes the database, so n filters mean n
                        // database writes but only one file write below. result keeps only the
                        // last call's value.
                        for(int i=0;i<tfh.length;i++) {
                                result = setTrapFilter(tfh[i],false);
                        }
                        if(save) {
                                filtersFile = "conf/trap.filters";
                                pathOfFile = PureUtils.rootDir;
                                String filter_file = pathOfFile + filtersFile;
                                treader.saveFiltersToFile(filter_file,ti.getTrapFilters());
                        }
                }
                catch(NmsStorageException noe) {
                        throw new NmsStorageException(noe.getMessage(),noe);
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                return result;
        }



        /**
         * This method removes all trap filters from the trap filter Queue in the
         * EventManager.
         * @return boolean value specifying the overall status of deletion.
         */
        public boolean deleteAllTrapFilters() throws java.rmi.RemoteException {

                String filtersFile  = "";
                String pathOfFile   = "" ;
                try {
                        (ti.getTrapFilters()).removeAllElements();
                        // An empty vector is written rather than the live list. Only
                        // NmsStorageException and IOException are logged and swallowed; runtime
                        // exceptions still reach the caller, and otherwise the method returns
                        // true.
                        filtersFile = "conf/trap.filters";
                        pathOfFile = PureUtils.rootDir;
                        filtersFile = pathOfFile + filtersFile;
                        treader.saveFiltersToFile(filtersFile,new Vector());
                        populateTrapFilterDB(ti.getTrapFilters());
                }
                catch(NmsStorageException ne){
                        NmsLogMgr.EVENTERR.fail("NmsStorageException in TrapAPI at TrapAPIProxyImpl. " +
                                "while deleting " + ne,ne);
                }
                catch(IOException ie){
                    NmsLogMgr.EVENTERR.fail("IOException  in  TrapAPI at TrapAPIProxyImpl while deleting. " + ie,ie);
                }
                return true;
        }




        /**
         * This method returns all the trap filters from the eventManager.
         * @return TrapFilterHolder[] holds the Java Beans of Trap Filter.
         */
        public TrapFilterHolder[]  getAllTrapFilters()
            throws RemoteException {
                Vector tfhVector     = ti.getTrapFilters();
            TrapFilterHolder[]  tfh = null;
            // No filters gives null rather than an empty array.
            if(tfhVector.size() == 0)
                return null;
            tfh = new TrapFilterHolder[tfhVector.size()];
                for(int i=0;i<tfhVector.size();i++) {
                        tfh[i] = (TrapFilterHolder)tfhVector.elementAt(i);
                }
            return tfh;
        }


		/*
		 * Reads the trapfilter from configuration file.
		 */
        public TrapFilterHolder[] getTrapFiltersFromFile(String filename) 
                throws java.rmi.RemoteException, FaultException {
        TrapFilterHolder[]    tf = null;

                try {
            // Reads through the reader without touching the live filters. A null vector fails with
            // NullPointerException, reported as FaultException; an empty one returns null.
            Vector filterVec = treader.getTheTrapFilters(filename);
                    if(filterVec.size() == 0) 
                return null;
                    tf = new  TrapFilterHolder[filterVec.size()];
                    for(int i=0;i<filterVec.size();i++){
                            TrapFilterHolder  holder = (TrapFilterHolder)filterVec.elementAt(i);
                            tf[i]  =   holder;
                    }
                }
            catch (RuntimeException rte) {
                throw new FaultException(rte.getMessage(),rte);
            }
            catch (Exception ex) {
                throw new FaultException(ex.getMessage(),ex);
            }
            return tf;
    }



        /**
         * Stores the trap filters into the trapfilter file.
         *
         * @param   filters             TrapFilterHolder[] of TrapFilter Objects.
         * @param   fname               Filename in which filter have to be written.
         * @return  boolean.
         */
        public boolean saveTrapFiltersToFile(TrapFilterHolder[] filters,String fname)
                throws java.rmi.RemoteException, NmsStorageException,FaultException {

                boolean status = true;
                try {
                        // Null or empty input returns false and writes nothing; otherwise the
                        // reader's own result is returned.
                        if(filters==null || filters.length==0)
                                return false;
                        Vector vec = new Vector();
                        TrapFilterHolder tfh = null;
                        for(int i=0;i<filters.length;i++) {
                                tfh = filters[i];
                                vec.addElement(tfh);
                        }
                        status = treader.saveFiltersToFile(fname,vec);
                }
                catch(NoSuchElementException noe) {
                        throw new NmsStorageException(noe.getMessage(),noe);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch(IOException io) {
                        throw new NmsStorageException(io.getMessage(),io);
                }
                catch(RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
                return status;
        }


        /**
         * This method disables traps for the given nodes which are
         * registered in the node database.
         * @param nodes the node names whose traps have to be disabled.
         * @return boolean status of this operation.
         */
        public boolean disableTrapsForNodes(String[] nodes,boolean disable) 
            throws java.rmi.RemoteException, NmsStorageException,FaultException {

                boolean result = false;
                try {
                        // Failures from the relation maintainer, UserTransactionException
                        // included, reach remote callers as FaultException. The enable and group
                        // variants below map errors the same way.
                        result = motraprel.disableTrapsForNodes(nodes,disable);
                }
                catch(UserTransactionException utoe) {
                        throw new FaultException(utoe.getMessage(),utoe);
                }
                catch(RuntimeException rte) {
                    throw new FaultException(rte.getMessage(),rte);
                }
                return result;

        }


        /**
         * This method enables the traps for the given nodes which are
         * registered in the node database.
         * @param nodes the node names whose traps have to be enabled.
         * @return boolean status of this operation.
         */
        public boolean enableTrapsForNodes(String[] nodes) 
            throws java.rmi.RemoteException, NmsStorageException,FaultException {

                boolean result = false;
                try {
                        result = motraprel.enableTrapsForNodes(nodes);
                }
                catch(UserTransactionException utoe) {
                        throw new FaultException(utoe.getMessage(),utoe);
                }
                catch(RuntimeException rte) {
                    throw new FaultException(rte.getMessage(),rte);
                }
                return result;

        }



        /**
         * This method returns the nodes name for which traps has disabled.
         * @return String[] the node names whose traps has disabled.
         */
        public String[] getNodesDisabledForTraps () throws  java.rmi.RemoteException {
                return motraprel.getNodesDisabledForTraps();
        }




        /**
         * This method disables the group's traps for the given group's name.
         * @param gnames the group names whose traps has to be disabled.
         * @return boolean status of this operation.
         */
        public boolean disableTrapsForGroups(String[] gnames,boolean disable)
            throws java.rmi.RemoteException, NmsStorageException,FaultException {
                boolean result = false;
                try {
                        result = motraprel.disableTrapsForGroups(gnames,disable);
                }
                catch(UserTransactionException utoe) {
                        throw new FaultException(utoe.getMessage(),utoe);
                }
                catch(RuntimeException rte) {
                    throw new FaultException(rte.getMessage(),rte);
                }
                return result;
        }



        /**
         * This method enables the traps for the given groups names which
         * are registered in the node database.
         * @param gnames the group names whose traps has to be enabled.
         * @return boolean status of this operation.
         */
        public boolean enableTrapsForGroups(String[] gnames)
            throws java.rmi.RemoteException, NmsStorageException,FaultException {
                boolean result = false;
                try {
                        result = motraprel.enableTrapsForGroups(gnames);
                }
                catch(UserTransactionException utoe) {
                        throw new FaultException(utoe.getMessage(),utoe);
                }
                catch(RuntimeException rte) {
                    throw new FaultException(rte.getMessage(),rte);
                }
                return result;
        }


        /**
         * This method returns the group names for which traps are disabled.
         * @return String[] the group names whose traps has disabled.
        */

        public String[] getGroupsDisabledForTraps () throws java.rmi.RemoteException {
                return motraprel.getGroupsDisabledForTraps();
        }


        /***
         *     This method registers the given listener for traps received
         *     on the given port.
         *     @param port the port no for which trap has to be registered.
         *     @param listener the listener to be notified of traps from this port no.
         */
        public void registerForTrap(int port,SocketListener listener)
            throws java.rmi.RemoteException, NmsStorageException{
                // Uses the notifier captured in setTrapParameters, not a fresh one from ti.
                ctn.registerForTrap(port,listener);
        }


        public void registerForTraps(int[] ports,SocketListener listener)
                throws java.rmi.RemoteException, NmsStorageException{
                ctn.registerForTraps(ports,listener);
        }

        /**
         * To register the ports for receiving the traps. The port passed here is internally
         * added/saved to the trapport.conf
         * @param portno the array of port numbers
         * @exception RemoteException
         * @exception NmsStorageException
         */
        public void registerForTraps(int[] portno)
                throws java.rmi.RemoteException, NmsStorageException{

                // Order: the notifier registers ti for the ports, then the port string,
                // trapport.conf and the database are updated from it. If ti or its notifier is
                // missing, only a message goes to standard output and the caller gets no
                // exception.
                if((this.ti != null)&&(this.ti.getCommonTrapNotifier() != null))
                {
                        this.ti.getCommonTrapNotifier().registerForTraps(portno,this.ti);
                        this.ti.updatePortString(portno,true);
                        String filename = PureUtils.rootDir + "conf/trapport.conf";
                        this.ti.saveTrapPortToFile(filename);
                //to save the register port info in the database
                    EventMgr.emgr.populateTrapPortDB(this.ti.getPortString());

                }
                else
                {
                        if(this.ti == null)
                                System.out.println(NmsUtil.GetString("Unable to " +
                                        "Register Trap Port: TrapInupt is null "));
                        else
                                System.out.println(NmsUtil.GetString("Unable to Register Trap Port: " +
                                        "CommonTrapNotifier is null "));
                }
        }

        /***
         *     This method deregisters the given listener for traps received
         *     on the given port.
         *     @param port the port no for which trap has to be deregistered.
         *     @param listener the listener that was notified of traps from this port no.
         */
        public void deRegisterForTrap(int port,SocketListener listener)
            throws java.rmi.RemoteException, NmsStorageException{
                ctn.deRegisterForTrap(port,listener);
        }


        public void deRegisterForTraps(int[] ports,SocketListener listener)
                throws java.rmi.RemoteException, NmsStorageException{
                ctn.deRegisterForTraps(ports,listener);
        }

        /**
         * To stop the registered ports from receiving the traps. The port passed here is internally
         * removed from the trapport.conf
         * @param portno the array of port numbers
         * @exception RemoteException
         * @exception NmsStorageException
         */
        public void deRegisterForTraps(int[] portno)
                throws java.rmi.RemoteException, NmsStorageException{

                // Mirror of registerForTraps: the notifier is told first, then the port string,
                // trapport.conf and the database. The same silent fall-back applies when ti or its
                // notifier is missing.
                if((this.ti != null)&&(this.ti.getCommonTrapNotifier() != null))
                {
                        this.ti.getCommonTrapNotifier().deRegisterForTraps(portno,this.ti);
                        this.ti.updatePortString(portno,false);
                        String filename = PureUtils.rootDir + "conf/trapport.conf";
                this.ti.saveTrapPortToFile(filename);

                //to save the register port info in the database
                    EventMgr.emgr.populateTrapPortDB(this.ti.getPortString());
                }
                else
                {
                        if(this.ti == null)
                                System.out.println(NmsUtil.GetString("Unable to " +
                                        "Deregister Trap Port: TrapInupt is null "));
                        else
                                System.out.println(NmsUtil.GetString("Unable to Deregister Trap Port: " +
                                        "CommonTrapNotifier is null "));
                }
        }


        public void deRegister(SocketListener nfyIf)
                throws java.rmi.RemoteException, NmsStorageException {
                ctn.deRegister(nfyIf);
        }


        /**
         *     Enables or disables the trap input of the EventManager.
         *     @param value true to enable receiving traps, false to disable it.
         */
        public void setEnableReceiveTraps ( boolean  value  ) throws  java.rmi.RemoteException {
                if (value) {
                        EventMgr.emgr.enableTrapInput();
                }
                else {
                        EventMgr.emgr.disableTrapInput();
                }
        }


        /**
         * This method facilitates in enabling/disabling the particular parsers.
         * @param parserNames names of  TrapParser to be enabled /disabled.
         * @param three boolean indicating wheather to enable or disable.
         */
        public void enableParsers(String[] parserNames,boolean three)
                throws java.rmi.RemoteException, NmsStorageException ,FaultException {

                // Without ti, with no names, or with no loaded parsers, the call returns without
                // saving anything.
                if(ti==null) {
                        return;
                }
                try {
                        Vector vec  = ti.getTrapParsers();
                        if(parserNames==null || parserNames.length==0 || vec == null || vec.size() == 0) {
                                return;
                        }
                        TrapParser tp = null;
                        for(int i=0;i<parserNames.length;i++) {
                                String parserName = parserNames[i];
                                if(parserName == null) {
                                        continue;
                                }
                                // Only the first parser with a matching name is changed. Parsers
                                // are changed in place inside the live list, so the save below
                                // writes the new state; it runs even when no name matched.
                                for(int j=0;j<vec.size();j++) {
                                        tp = (TrapParser)vec.elementAt(j);
                                        if(tp!=null && parserName.equals(tp.getTrapParserName())) {
                                                tp.setEnable(three);
                                                break;
                                        }
                                }
                        }
                        ti.saveParsers(PureUtils.rootDir + "conf/trap.parsers","root");
                        populateTrapParserDB(ti.getTrapParsers());
                }
                catch (NmsStorageException nme) {
                        throw new NmsStorageException(nme.getMessage(),nme);
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
        }


        /**
         * This method facilitates in enabling/disabling the particular filters.
         * @param filtersName names of  filters to be enabled /disabled.
         * @param three boolean indicating wheather to enable or disable.
         */

        public void enableFilters(String[] filtersName,boolean three)
                throws java.rmi.RemoteException, NmsStorageException ,FaultException {

                if(ti==null) {
                        return;
                }
                try {
                        Vector vec  = ti.getTrapFilters();
                        if(filtersName==null || filtersName.length==0 || vec == null || vec.size() == 0) {
                                return;
                        }
                        TrapFilterHolder tfh = null;
                        for(int i=0;i<filtersName.length;i++) {
                                String filterName = filtersName[i];
                                if(filterName == null) {
                                        continue;
                                }
                                // Same matching as enableParsers: first match only, changed in
                                // place, and the live vector itself is written to trap.filters.
                                // NmsStorageException from the database refresh is not caught here
                                // and reaches the caller unchanged.
                                for(int j=0;j<vec.size();j++) {
                                        tfh = (TrapFilterHolder)vec.elementAt(j);
                                        if(tfh!=null && filterName.equals(tfh.getFilterName())) {
                                                tfh.setEnableType(three);
                                                break;
                                        }
                                }
                        }

                String filtersFile = "conf/trap.filters";
                String pathOfFile = PureUtils.rootDir;

                filtersFile = pathOfFile + filtersFile;
                treader.saveFiltersToFile(filtersFile, vec);
                populateTrapFilterDB(ti.getTrapFilters());
                }
                catch (NoSuchElementException nse) {
                        throw new NmsStorageException(nse.getMessage(),nse);
                }
                catch (ArrayStoreException ase) {
                        throw new NmsStorageException(ase.getMessage(),ase);
                }
                catch (IOException ioe) {
                        throw new NmsStorageException(ioe.getMessage(),ioe);
                }
                catch (RuntimeException rte) {
                        throw new FaultException(rte.getMessage(),rte);
                }
        }



        /**
         * Linear search returning the first parser with that name, or null. A null name never
         * matches; a loaded parser whose own name is null makes this throw NullPointerException.
         */
        private TrapParser getTrapParser(String name) {
                Vector tpVec = ti.getTrapParsers();
                for(int i=0;i<tpVec.size();i++) {
                        TrapParser p = (TrapParser)tpVec.elementAt(i);
                        if(p.getTrapParserName().equals(name)) {
                                return p;
                        }
                }
                return null;
        }


        /**
         * Storage failures are logged and rethrown; the method only ever returns true when it
         * returns.
         */
        private boolean populateTrapParserDB(Vector parserVec)throws 
            NmsStorageException ,java.rmi.RemoteException  {
                try {
            EventMgr.emgr.populateTrapParserDB(parserVec);
                    return true;
        }
                catch(NmsStorageException ne) {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in TrapAPIImpl. ")+ne,ne);
            throw ne;
        }
        catch(RuntimeException re){
            throw re;
        }
        }


        /**
         * Unlike the parser variant, only NmsStorageException is rethrown. Any other exception,
         * RemoteException included, is logged and swallowed, so the caller carries on as if the
         * write succeeded.
         */
        private void populateTrapFilterDB(Vector filterVec)throws 
            NmsStorageException ,java.rmi.RemoteException {
                try {
                EventMgr.emgr.populateTrapFilterDB(filterVec);
        }
                catch(NmsStorageException ne) {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in TrapAPIImpl. ")+ne,ne);
            throw ne;
        }
        catch(Exception e){
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception occured in " +
                                                              "TrapAPIImpl while writing Trap filters to database table. ")+e,e);
        }
        }

}
