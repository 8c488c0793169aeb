/*
 * Routes incoming remote calls to the matching EventFilterAPIImpl method. dispatch first settles
 * on an operation index: from a per-method hash when the caller sends a negative opnum, or after
 * checking the interface hash otherwise. Each case reads its arguments from the call's input
 * stream in declared order, releases that stream, invokes the server method, and writes any return
 * value to the result stream. The operations table and the switch cases share one ordering, so
 * index N in the table names the method handled by case N.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.server.FilterObject;

public final class EventFilterAPIImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * Position in this array is the operation number, so entry 0 is deleteFilterActions and case 0
     * below handles it. Reordering entries without reordering the cases would send calls to the
     * wrong method.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"),
	new java.rmi.server.Operation("boolean deleteFilters(java.lang.String[])"),
	new java.rmi.server.Operation("void enableFilters(java.lang.String[], boolean)"),
	new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"),
	new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"),
	new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"),
	new java.rmi.server.Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"),
	new java.rmi.server.Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"),
	new java.rmi.server.Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])")
    };
    
    /**
     * Compared against the incoming hash only when the caller sends a non-negative opnum, so both
     * sides must agree on the whole interface.
     */
    private static final long interfaceHash = 2054618227237415647L;
    
    /**
     * Exceptions thrown here, whether unmarshalling errors, marshalling errors or anything the
     * server method throws, leave dispatch unchanged and are left to its caller to report.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller named the method by its own hash rather than by index. For
	// example, opnum -1 with hash 5261108075326224623L becomes opnum 1 and runs deleteFilters.
	if (opnum < 0) {
	    if (hash == 2385160678460269068L) {
		opnum = 0;
	    } else if (hash == 5261108075326224623L) {
		opnum = 1;
	    } else if (hash == 8499157939142304961L) {
		opnum = 2;
	    } else if (hash == 1065985892297048059L) {
		opnum = 3;
	    } else if (hash == -8652781864968134656L) {
		opnum = 4;
	    } else if (hash == 3442142686821296107L) {
		opnum = 5;
	    } else if (hash == 8357099646547656026L) {
		opnum = 6;
	    } else if (hash == -8915607807840519498L) {
		opnum = 7;
	    } else if (hash == 1290805254211994400L) {
		opnum = 8;
	    } else {
		// Any hash not listed above is rejected before the server object is touched.
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // In index mode a single interface-wide hash guards every method, so a mismatch fails the
	    // call rather than risking a wrong index.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast assumes the object bound with this skeleton is an EventFilterAPIImpl; any other
	// type fails here with a ClassCastException.
	EventFilterAPIImpl server = (EventFilterAPIImpl) obj;
	switch (opnum) {
	case 0:
            {
                boolean ret;
                String a0;
                String[] a1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (java.lang.String) in.readObject();
                    a1 = (java.lang.String[]) in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Releasing in finally frees the input stream whether reading succeeded or
                    // not, and it happens before the server method runs, so arguments must all be
                    // read first.
                    call.releaseInputStream();
                }
                
		// deleteFilterActions returns false for an unknown filter or empty inputs, so false on the
		// wire is a normal result, not an error.
		ret = server.deleteFilterActions(a0, a1);
		try {
		    // Passing true asks for a normal-return result stream; only the boolean follows.
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 1:
            {
                boolean ret;
                String[] a0;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (java.lang.String[]) in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		ret = server.deleteFilters(a0);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 2:
            {
                String[] a0;
                boolean a1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (java.lang.String[]) in.readObject();
                    // The flag is a primitive and is read with readBoolean, so the caller must
                    // write it after the array and in the same primitive form.
                    a1 = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		server.enableFilters(a0, a1);
		try {
		    // enableFilters returns nothing, but the result stream is still opened so the caller
		    // sees a normal return with no value written.
		    java.io.ObjectOutput out = call.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 3:
            {
                FilterObject[] ret;
                // getCompleteList takes no arguments, so the input stream is released without
                // reading anything.
                call.releaseInputStream();
		ret = server.getCompleteList();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    // The array may be null when no filters exist, and writeObject carries that null to
		    // the caller unchanged.
		    out.writeObject(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 4:
            {
                FilterObject[] ret;
                String[] a0;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (java.lang.String[]) in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		// getFilters returns null when no given name matches, which is sent back as a null array.
		ret = server.getFilters(a0);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 5:
            {
                FilterObject[] ret;
                String a0;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (java.lang.String) in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		ret = server.getFiltersFromFile(a0);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 6:
            {
                boolean ret;
                FilterObject[] a0;
                String a1;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The array must deserialize as FilterObject[]; any other type raises
                    // ClassCastException, which this catch list does not convert to an
                    // UnmarshalException.
                    a0 = (FilterObject[]) in.readObject();
                    a1 = (java.lang.String) in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		// The returned boolean is false when any entry lacks actions and so was left out of the
		// saved file.
		ret = server.saveFiltersToFile(a0, a1);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 7:
            {
                boolean ret;
                String a0;
                FilterAction[] a1;
                boolean a2;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (java.lang.String) in.readObject();
                    a1 = (com.adventnet.nms.eventdb.FilterAction[]) in.readObject();
                    // The three arguments are read strictly as name, actions array and replace
                    // flag, matching the order of the declared signature.
                    a2 = in.readBoolean();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		ret = server.setFilterActions(a0, a1, a2);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	case 8:
            {
                boolean ret;
                FilterObject[] a0;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    a0 = (FilterObject[]) in.readObject();
                }
                catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                
		// setFilters returns false for an empty array or when some filter lacked criteria or
		// actions, though valid ones were still applied.
		ret = server.setFilters(a0);
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean(ret);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
            }
	    break;
	    
	// Reached only for a non-negative opnum outside 0 to 8 that passed the interface hash check,
	// since the hash branch assigns only those values.
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations()
    {
	// Returning a clone keeps callers from changing the shared static table that fixes the
	// operation numbering.
	return operations.clone();
    }
    
}
