/*
 * Receives remote calls aimed at a MapAPIProxyImpl server object and turns each one into a local
 * method call on it. The runtime hands dispatch the target object, the open call, an operation
 * number and a hash. Dispatch first settles which of the 38 operations is meant, either from the
 * hash alone or by checking the hash against the interface hash. It then reads the arguments from
 * the call's input stream, releases that stream, invokes the matching server method and writes any
 * result to the result stream. The operations table, the hash chain in dispatch and the switch
 * share one numbering, so slot n, the hash mapped to n and case n must all name the same method.
 */
package com.adventnet.nms.mapdb;

/**
 * Declared final and holds no instance fields, so concurrent dispatch calls share only the two
 * static constants; each call keeps its arguments and result in locals of its own switch case.
 */
public final class MapAPIProxyImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Operation descriptors in opnum order: slot n is the method that case n of dispatch invokes,
     * for example slot 5 is the two-argument addMap and slot 6 its overload with an int. Overloads
     * such as addCustomMap, updateMap and getSymbolNamesAssociatedWithObject each take their own
     * slot. Inserting, removing or reordering an entry shifts every later number and breaks the
     * match with the switch and with callers that send numbers.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean addContainer(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean addCustomMap(java.lang.String, java.util.Properties, java.util.Properties)"),
	new java.rmi.server.Operation("boolean addCustomMap(java.lang.String, java.util.Properties, java.util.Properties, int)"),
	new java.rmi.server.Operation("boolean addGroup(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean addLink(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean addMap(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean addMap(java.lang.String, java.util.Properties, int)"),
	new java.rmi.server.Operation("void addObjects(java.lang.String, java.util.Vector)"),
	new java.rmi.server.Operation("boolean addSymbol(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean deleteContainer(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("boolean deleteGroup(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("boolean deleteLink(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("boolean deleteMap(java.lang.String)"),
	new java.rmi.server.Operation("boolean deleteSymbol(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("boolean doesTheMapExist(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getAllSymbolProperties(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getCompleteList()"),
	new java.rmi.server.Operation("java.util.Vector getCustomMapNames()"),
	new java.rmi.server.Operation("java.util.Vector getDefaultMapNames()"),
	new java.rmi.server.Operation("java.util.Properties getLinkProperties(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("com.adventnet.nms.mapdb.MapDB getMap(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getMapNames()"),
	new java.rmi.server.Operation("java.lang.Object getObject(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new java.rmi.server.Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getSymbolNames(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String)"),
	new java.rmi.server.Operation("java.util.Vector getSymbolNamesAssociatedWithObject(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("java.util.Properties getSymbolProperties(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void saveMapManagerState()"),
	new java.rmi.server.Operation("boolean setAutoCommit(boolean)"),
	new java.rmi.server.Operation("boolean updateContainer(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean updateGroup(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean updateLink(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean updateMap(java.lang.String, java.util.Properties)"),
	new java.rmi.server.Operation("boolean updateMap(java.lang.String, java.util.Properties, java.util.Properties)"),
	new java.rmi.server.Operation("boolean updateSymbol(java.lang.String, java.util.Properties)")
    };
    
    /**
     * One hash stands for the whole operation set. When a caller sends a non-negative opnum it
     * must send exactly this value as well, or dispatch rejects the call before it touches the
     * server object.
     */
    private static final long interfaceHash = 6195812534368095157L;
    
    /**
     * Runs one remote call from start to finish. Stream errors become UnmarshalException while
     * arguments are read and MarshalException while the result is written. Anything the server
     * method throws, and any runtime exception such as a failed cast, leaves through the throws
     * clause unchanged.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall theCall, int opnum, long hash)
	throws java.lang.Exception
    {
	// a negative opnum means the caller identifies the method by its hash
	if (opnum < 0) {
	    // Each recognised hash selects one index into the operations table, and the switch below
	    // relies entirely on the index chosen here. For example, opnum -1 with hash
	    // -7865638821843834476L becomes opnum 0 and runs addContainer, while the same opnum with
	    // hash 6548241203448202534L becomes 37 and runs updateSymbol.
	    if (hash == -7865638821843834476L) {
		opnum = 0;
	    } else if (hash == -5514069208173790318L) {
		opnum = 1;
	    } else if (hash == -6248920379683871258L) {
		opnum = 2;
	    } else if (hash == -8960073005867118149L) {
		opnum = 3;
	    } else if (hash == -7820654726983618556L) {
		opnum = 4;
	    } else if (hash == 1818007711596423763L) {
		opnum = 5;
	    } else if (hash == -1393620395874748054L) {
		opnum = 6;
	    } else if (hash == 266705433446996706L) {
		opnum = 7;
	    } else if (hash == 5493403032471113666L) {
		opnum = 8;
	    } else if (hash == 917507457789100002L) {
		opnum = 9;
	    } else if (hash == -496147350914021688L) {
		opnum = 10;
	    } else if (hash == -2149695623560913211L) {
		opnum = 11;
	    } else if (hash == -6734456695655687741L) {
		opnum = 12;
	    } else if (hash == -4195268191000590210L) {
		opnum = 13;
	    } else if (hash == 9109005252766704631L) {
		opnum = 14;
	    } else if (hash == -2009870386499165001L) {
		opnum = 15;
	    } else if (hash == 7759144329937907649L) {
		opnum = 16;
	    } else if (hash == 7596036660388315995L) {
		opnum = 17;
	    } else if (hash == -5749160243144229894L) {
		opnum = 18;
	    } else if (hash == 5369262574741579780L) {
		opnum = 19;
	    } else if (hash == 2608599219919729814L) {
		opnum = 20;
	    } else if (hash == -541660513442821662L) {
		opnum = 21;
	    } else if (hash == 2512601261522930251L) {
		opnum = 22;
	    } else if (hash == 5605228135763525714L) {
		opnum = 23;
	    } else if (hash == 1132154532947967392L) {
		opnum = 24;
	    } else if (hash == -3623265860312733156L) {
		opnum = 25;
	    } else if (hash == 4663851478137982302L) {
		opnum = 26;
	    } else if (hash == 605139915408672127L) {
		opnum = 27;
	    } else if (hash == -6950369887273876249L) {
		opnum = 28;
	    } else if (hash == -4238841521320840273L) {
		opnum = 29;
	    } else if (hash == 1458310758736985987L) {
		opnum = 30;
	    } else if (hash == -1820935680520765769L) {
		opnum = 31;
	    } else if (hash == -8260403649318724914L) {
		opnum = 32;
	    } else if (hash == -2063775511121919063L) {
		opnum = 33;
	    } else if (hash == 9101715641968035872L) {
		opnum = 34;
	    } else if (hash == -5374986101775249857L) {
		opnum = 35;
	    } else if (hash == 3361068498124801561L) {
		opnum = 36;
	    } else if (hash == 6548241203448202534L) {
		opnum = 37;
	    } else {
		// A negative opnum whose hash matches none of the 38 values ends the call here, before any
		// argument is read or the server object is reached.
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // With a non-negative opnum the hash only confirms that the caller's interface matches,
	    // and the number itself is not range-checked here. A value such as 38 with the right
	    // interface hash passes this test and is rejected later by the default branch of the
	    // switch.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// This cast requires the target to be a MapAPIProxyImpl. Any other Remote ends the call here
	// with a ClassCastException, before any argument is read.
	com.adventnet.nms.mapdb.MapAPIProxyImpl server = (com.adventnet.nms.mapdb.MapAPIProxyImpl) obj;
	switch (opnum) {
	case 0:
	{
	    // Locals are declared outside the try so they remain in scope for the server call. Java's
	    // definite-assignment rule accepts this because every catch branch rethrows.
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		// Arguments are read in parameter order, a String and then a Properties. The stream
		// carries no names, so the client must have written them in exactly this order and count.
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		// IOException and ClassNotFoundException both become UnmarshalException with the original
		// cause attached, so the caller sees an argument problem rather than a raw stream error.
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		// Releasing in finally lets go of the input side on both success and failure. It happens
		// before the server method runs, so reading and the server's work never overlap.
		theCall.releaseInputStream();
	    }
	    // The boolean return is captured here. If addContainer throws, the result-stream code
	    // below is skipped and the exception leaves dispatch directly.
	    $result = server.addContainer($param_String_1, $param_Properties_2);
	    try {
		// Passing true requests a stream for a normal return. The primitive result is then written
		// with writeBoolean, not as an object, matching the boolean return type listed in slot 0.
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// The three-argument addCustomMap differs from case 0 only in reading a second Properties. The
	// two Properties values are passed on in the order they were received.
	case 1:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    java.util.Properties $param_Properties_3;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
		$param_Properties_3 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addCustomMap($param_String_1, $param_Properties_2, $param_Properties_3);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 2:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    java.util.Properties $param_Properties_3;
	    int $param_int_4;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
		$param_Properties_3 = (java.util.Properties) in.readObject();
		// The int comes last and is read as a primitive with readInt after the three objects. A
		// client that writes it in another position or form misaligns the stream for this read.
		$param_int_4 = in.readInt();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addCustomMap($param_String_1, $param_Properties_2, $param_Properties_3, $param_int_4);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// addGroup uses the same String-then-Properties layout and boolean reply as case 0, so only
	// the server method differs.
	case 3:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addGroup($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// addLink follows the same two-argument layout; its boolean comes straight from the server and
	// is not interpreted here.
	case 4:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addLink($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// The two-argument addMap is slot 5; the overload with an extra int is slot 6, and a caller
	// chooses between them only by number or hash.
	case 5:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addMap($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 6:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    int $param_int_3;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
		// The third argument of this addMap overload is a primitive int read after both objects,
		// as in case 2.
		$param_int_3 = in.readInt();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addMap($param_String_1, $param_Properties_2, $param_int_3);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	// addObjects takes a String and a Vector and returns nothing, so this case declares no result
	// local.
	case 7:
	{
	    java.lang.String $param_String_1;
	    java.util.Vector $param_Vector_2;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Vector_2 = (java.util.Vector) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The Vector reaches the server just as readObject produced it; its element types are not
	    // checked in this case.
	    server.addObjects($param_String_1, $param_Vector_2);
	    try {
		// No value is written for a void method, but the result stream is still requested with
		// true so the reply is marked as a normal return.
		theCall.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 8:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.addSymbol($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 9:
	{
	    // deleteContainer reads two Strings; the first read becomes the first parameter and the
	    // second read the second.
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.deleteContainer($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 10:
	{
	    // deleteGroup uses the same pair of Strings as case 9 and differs only in the server
	    // method it calls.
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.deleteGroup($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 11:
	{
	    // deleteLink, like the other two-String deletes, sends back the server's boolean
	    // unchanged.
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.deleteLink($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 12:
	{
	    // deleteMap takes a single String, so exactly one object is read before the stream is
	    // released.
	    java.lang.String $param_String_1;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.deleteMap($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 13:
	{
	    // deleteSymbol reads two Strings and replies with a boolean, the same wire layout as cases
	    // 9 to 11.
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.deleteSymbol($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 14:
	{
	    // doesTheMapExist reads one String; its boolean answer is written as a primitive, like the
	    // add and delete results.
	    java.lang.String $param_String_1;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.doesTheMapExist($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 15:
	{
	    java.lang.String $param_String_1;
	    // From here on, results with object types are written with writeObject rather than as a
	    // primitive.
	    java.util.Vector $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.getAllSymbolProperties($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		// writeObject serialises the whole Vector, so every element must be serialisable for
		// marshalling to succeed. A failure here becomes MarshalException only after the server
		// method has already run, so whatever it did stays done.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 16:
	{
	    java.util.Vector $result;
	    // With no arguments the input stream is released at once without being read, and no try
	    // block is needed because nothing is unmarshalled.
	    theCall.releaseInputStream();
	    $result = server.getCompleteList();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 17:
	{
	    java.util.Vector $result;
	    theCall.releaseInputStream();
	    // getCustomMapNames follows the same no-argument pattern as case 16: release, call, then
	    // write the Vector.
	    $result = server.getCustomMapNames();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 18:
	{
	    java.util.Vector $result;
	    theCall.releaseInputStream();
	    // getDefaultMapNames also reads nothing and writes back whatever Vector the server
	    // returns.
	    $result = server.getDefaultMapNames();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 19:
	{
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    java.util.Properties $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getLinkProperties takes two Strings in the same order as deleteLink and returns a
	    // Properties object, not a boolean.
	    $result = server.getLinkProperties($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 20:
	{
	    java.lang.String $param_String_1;
	    com.adventnet.nms.mapdb.MapDB $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The MapDB result goes through writeObject like any other object return, so MapDB's own
	    // class determines how it is sent.
	    $result = server.getMap($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 21:
	{
	    java.util.Vector $result;
	    theCall.releaseInputStream();
	    // getMapNames is the fourth no-argument Vector query, alongside cases 16, 17 and 18.
	    $result = server.getMapNames();
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 22:
	{
	    java.lang.String $param_String_1;
	    java.lang.Object $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.getObject($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		// The declared return type is Object, so whatever getObject hands back is written as is.
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 23:
	{
	    java.util.Properties $param_Properties_1;
	    java.util.Vector $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		// This is the only case whose sole argument is a Properties rather than a String.
		$param_Properties_1 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    $result = server.getObjectNamesWithProps($param_Properties_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 24:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    java.util.Vector $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getObjects reads a String then a Properties, the same layout as the add cases, but
	    // replies with a Vector instead of a boolean.
	    $result = server.getObjects($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 25:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getPropertiesOfObject reads one String and returns a Properties.
	    $result = server.getPropertiesOfObject($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 26:
	{
	    java.lang.String $param_String_1;
	    java.util.Vector $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getSymbolNames reads one String and writes back the resulting Vector.
	    $result = server.getSymbolNames($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 27:
	{
	    java.lang.String $param_String_1;
	    java.util.Vector $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The one-argument overload of getSymbolNamesAssociatedWithObject is slot 27; the
	    // two-argument one is slot 28, and only the number or hash tells them apart on the wire.
	    $result = server.getSymbolNamesAssociatedWithObject($param_String_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 28:
	{
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    java.util.Vector $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The second String read is passed as the second parameter, matching the order of the
	    // signature in slot 28.
	    $result = server.getSymbolNamesAssociatedWithObject($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 29:
	{
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_2;
	    java.util.Properties $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // getSymbolProperties takes the same two-String layout as deleteSymbol and returns a
	    // Properties.
	    $result = server.getSymbolProperties($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 30:
	{
	    // saveMapManagerState takes no arguments and returns nothing, so the case only releases
	    // the input stream, calls the server and marks a normal return.
	    theCall.releaseInputStream();
	    server.saveMapManagerState();
	    try {
		theCall.getResultStream(true);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 31:
	{
	    boolean $param_boolean_1;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		// The only argument is a primitive read with readBoolean. Because no object is read,
		// ClassNotFoundException cannot occur, and only IOException is caught.
		$param_boolean_1 = in.readBoolean();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // setAutoCommit returns a boolean of its own, written back just like the add and update
	    // results.
	    $result = server.setAutoCommit($param_boolean_1);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 32:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateContainer and the update cases after it all read a String then a Properties and
	    // reply with the server's boolean.
	    $result = server.updateContainer($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 33:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateGroup is the update counterpart of case 3, with the same wire layout.
	    $result = server.updateGroup($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 34:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateLink is the update counterpart of case 4, with the same two-argument layout.
	    $result = server.updateLink($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 35:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // The two-argument updateMap is slot 35; its overload with a second Properties is slot 36.
	    $result = server.updateMap($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 36:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    java.util.Properties $param_Properties_3;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
		$param_Properties_3 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // Both Properties values are passed in the order they were read, as in the three-argument
	    // addCustomMap of case 1.
	    $result = server.updateMap($param_String_1, $param_Properties_2, $param_Properties_3);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 37:
	{
	    java.lang.String $param_String_1;
	    java.util.Properties $param_Properties_2;
	    boolean $result;
	    try {
		java.io.ObjectInput in = theCall.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Properties_2 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
	    } finally {
		theCall.releaseInputStream();
	    }
	    // updateSymbol, the last slot, is also the last hash in the chain, where it maps to 37.
	    $result = server.updateSymbol($param_String_1, $param_Properties_2);
	    try {
		java.io.ObjectOutput out = theCall.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	default:
	    // Only reached with a non-negative opnum outside 0 to 37 that carried the correct
	    // interface hash, because every negative opnum was already mapped into that range or
	    // rejected.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    /**
     * Hands back a fresh copy of the array, so a caller that changes its slots cannot reorder the
     * shared static table that the numbering depends on. The copy is shallow, so the Operation
     * objects themselves are shared.
     */
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
}
