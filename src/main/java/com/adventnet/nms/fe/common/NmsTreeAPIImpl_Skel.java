/*
 * Receives remote calls for an NmsTreeAPIImpl and runs them: it picks an operation number, reads
 * that operation's arguments from the call's input stream, calls the matching server method and
 * writes any return value to the result stream. Numbers 0 to 17 follow the order of the operations
 * array, which lists the methods alphabetically with overloads in a fixed order. Each case
 * releases the input stream in a finally block before calling the server, so arguments are fully
 * read first. Exceptions from a server method are not caught here and leave dispatch as thrown.
 */
package com.adventnet.nms.fe.common;

/**
 * Stateless apart from two static constants, so one instance can serve calls for any
 * NmsTreeAPIImpl passed to dispatch.
 */
public final class NmsTreeAPIImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * __obj is the exported server, __call carries the streams, and __opnum and __hash identify
     * the operation requested.
     */
    public void dispatch(java.rmi.Remote __obj, java.rmi.server.RemoteCall __call, int __opnum, long __hash) throws java.lang.Exception {
        // A negative operation number means the caller names the method by the hash alone, which
        // must be mapped to an index here.
        if (__opnum < 0) {
            // Each known hash constant maps to exactly one index in the operations array; the
            // constants are compared as given and mean nothing else to this code.
            if (__hash == -1897173326190555137L) {
                __opnum = 0;
            } else if (__hash == -443478457129797942L) {
                __opnum = 1;
            } else if (__hash == -2632397691681533484L) {
                __opnum = 2;
            } else if (__hash == 3115892363454117743L) {
                __opnum = 3;
            } else if (__hash == 2343537554033530583L) {
                __opnum = 4;
            } else if (__hash == 691889759228793780L) {
                __opnum = 5;
            } else if (__hash == -6495837490514301342L) {
                __opnum = 6;
            } else if (__hash == -4960016122157533277L) {
                __opnum = 7;
            } else if (__hash == -4173283182209121624L) {
                __opnum = 8;
            } else if (__hash == 441473545386572971L) {
                __opnum = 9;
            } else if (__hash == 214961492721234078L) {
                __opnum = 10;
            } else if (__hash == -4150195042834773339L) {
                __opnum = 11;
            } else if (__hash == -6008411981156708864L) {
                __opnum = 12;
            } else if (__hash == -1871277017420344967L) {
                __opnum = 13;
            } else if (__hash == 6859069405742957195L) {
                __opnum = 14;
            } else if (__hash == -1575736829232305850L) {
                __opnum = 15;
            } else if (__hash == 9217254817333942483L) {
                __opnum = 16;
            } else if (__hash == 6688581363961243524L) {
                __opnum = 17;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // When an operation number is given directly, the caller's hash must equal
            // interfaceHash; otherwise a SkeletonMismatchException is thrown before the cast.
            if (__hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }
        // The cast fails with ClassCastException if this skeleton is used for any object that is
        // not an NmsTreeAPIImpl.
        com.adventnet.nms.fe.common.NmsTreeAPIImpl __server = (com.adventnet.nms.fe.common.NmsTreeAPIImpl) __obj;
        // Every case reads arguments in the same order and with the same types the caller wrote
        // them; reading them in any other order would corrupt the stream.
        switch (__opnum) {
            case 0:
                {
                    com.adventnet.nms.fe.common.PanelTreeNode $param_0;
                    try {
                        // Operation 0, addNode: the only argument is a serialized PanelTreeNode.
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (com.adventnet.nms.fe.common.PanelTreeNode) __in.readObject();
                    } catch (java.io.IOException e) {
                        // I/O errors and unknown classes while reading arguments are both reported
                        // as UnmarshalException, keeping the original exception as the cause.
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        // The input stream is released even when reading fails, which frees the
                        // call before the server method runs or the exception leaves.
                        __call.releaseInputStream();
                    }
                    // The server method runs after the input is released and before the result
                    // stream is opened, so its own exceptions go to the caller unchanged.
                    boolean $ret = __server.addNode($param_0);
                    try {
                        // Passing true to getResultStream marks the reply as a normal return, not
                        // an exception.
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        // The boolean result is written as a primitive, so the caller has to read
                        // it back with readBoolean.
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 1:
                {
                    // Operation 1, deRegister: a user name followed by a DBXMLNodeListener.
                    java.lang.String $param_0;
                    com.adventnet.nms.db.util.DBXMLNodeListener $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (com.adventnet.nms.db.util.DBXMLNodeListener) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    __server.deRegister($param_0, $param_1);
                    try {
                        // deRegister returns nothing, but the result stream is still opened so
                        // that the caller receives a normal completion with no value written.
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 2:
                {
                    // Operation 2, deleteAllNodes: takes only the user name and returns whether
                    // DBXmlUtility.removeUserEntry succeeded.
                    java.lang.String $param_0;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.deleteAllNodes($param_0);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 3:
                {
                    // Operation 3, getChildCount: user name then node id, with an int result.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    int $ret = __server.getChildCount($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        // Written with writeInt, the matching primitive call for the int result.
                        __out.writeInt($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 4:
                {
                    // Operation 4, getChildList: the Vector result is written with writeObject, so
                    // its elements must be serializable for the reply to succeed.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    java.util.Vector $ret = __server.getChildList($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeObject($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 5:
                {
                    // Operation 5, getNodeCount: one String argument and an int result written
                    // with writeInt.
                    java.lang.String $param_0;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    int $ret = __server.getNodeCount($param_0);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeInt($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 6:
                {
                    // Operation 6, getPanelTreeNode: the rebuilt PanelTreeNode is sent back as a
                    // serialized object.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    com.adventnet.nms.fe.common.PanelTreeNode $ret = __server.getPanelTreeNode($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeObject($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 7:
                {
                    // Operation 7, getParent: returns a String, which may be null and is then
                    // written as a null reference.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    java.lang.String $ret = __server.getParent($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeObject($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 8:
                {
                    // Operation 8, getTree: the XMLNode result, which is null when no XML text was
                    // found, is written with writeObject.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    com.adventnet.nms.util.XMLNode $ret = __server.getTree($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeObject($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 9:
                {
                    // Operation 9, insertNode: the same argument shape as addNode; only the
                    // operation number tells the two apart.
                    com.adventnet.nms.fe.common.PanelTreeNode $param_0;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (com.adventnet.nms.fe.common.PanelTreeNode) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.insertNode($param_0);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 10:
                {
                    // Operation 10, modifyNode: reads one PanelTreeNode and writes back the
                    // boolean result.
                    com.adventnet.nms.fe.common.PanelTreeNode $param_0;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (com.adventnet.nms.fe.common.PanelTreeNode) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.modifyNode($param_0);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 11:
                {
                    // Operation 11, the three-argument moveNode: user name, node id and new parent
                    // id, with no index.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    java.lang.String $param_2;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                        $param_2 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.moveNode($param_0, $param_1, $param_2);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 12:
                {
                    // Operation 12, the four-argument moveNode overload; its extra index is the
                    // only difference from operation 11.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    java.lang.String $param_2;
                    int $param_3;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                        $param_2 = (java.lang.String) __in.readObject();
                        // The index is a primitive, so it is read with readInt, not readObject,
                        // matching how the caller wrote it.
                        $param_3 = __in.readInt();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.moveNode($param_0, $param_1, $param_2, $param_3);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 13:
                {
                    // Operation 13, nodeExist: reads user name and node id and writes back the
                    // boolean found by the server.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.nodeExist($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 14:
                {
                    // Operation 14, register: has the same argument shape as deRegister and, like
                    // it, writes no return value.
                    java.lang.String $param_0;
                    com.adventnet.nms.db.util.DBXMLNodeListener $param_1;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (com.adventnet.nms.db.util.DBXMLNodeListener) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    __server.register($param_0, $param_1);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 15:
                {
                    // Operation 15, the four-argument removeNode: user, node id, view name and a
                    // folder flag.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    java.lang.String $param_2;
                    boolean $param_3;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                        $param_2 = (java.lang.String) __in.readObject();
                        // The folder flag is a primitive and is read with readBoolean after the
                        // three strings.
                        $param_3 = __in.readBoolean();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.removeNode($param_0, $param_1, $param_2, $param_3);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 16:
                {
                    // Operation 16, the three-argument removeNode; the server fills in the view
                    // "Default" before removing.
                    java.lang.String $param_0;
                    java.lang.String $param_1;
                    boolean $param_2;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                        $param_1 = (java.lang.String) __in.readObject();
                        // Here the folder flag follows only two strings, so the argument layout
                        // differs from operation 15.
                        $param_2 = __in.readBoolean();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    boolean $ret = __server.removeNode($param_0, $param_1, $param_2);
                    try {
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                        __out.writeBoolean($ret);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            case 17:
                {
                    // Operation 17, updateUserDetail: a single data string; a storage failure
                    // comes back to the caller as RemoteException.
                    java.lang.String $param_0;
                    try {
                        java.io.ObjectInput __in = __call.getInputStream();
                        $param_0 = (java.lang.String) __in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        __call.releaseInputStream();
                    }
                    __server.updateUserDetail($param_0);
                    try {
                        // No value follows for this void method; opening the result stream is the
                        // whole reply.
                        java.io.ObjectOutput __out = __call.getResultStream(true);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("error marshalling return", e);
                    }
                    break;
                }
            // Reached only when a non-negative operation number outside 0 to 17 arrives with a
            // matching interface hash.
            default:
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    /**
     * Lists the eighteen operation signatures, in the order used for the operation numbers in
     * dispatch.
     */
    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy, so callers cannot change the shared static array that fixes the
        // numbering.
        return operations.clone();
    }

    /**
     * The position of each signature here is its operation number; reordering the entries would
     * send calls to the wrong methods.
     */
    private static final java.rmi.server.Operation[] operations = { new java.rmi.server.Operation("boolean addNode(com.adventnet.nms.fe.common.PanelTreeNode)"), new java.rmi.server.Operation("void deRegister(java.lang.String, com.adventnet.nms.db.util.DBXMLNodeListener)"), new java.rmi.server.Operation("boolean deleteAllNodes(java.lang.String)"), new java.rmi.server.Operation("int getChildCount(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("java.util.Vector getChildList(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("int getNodeCount(java.lang.String)"), new java.rmi.server.Operation("com.adventnet.nms.fe.common.PanelTreeNode getPanelTreeNode(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("java.lang.String getParent(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("com.adventnet.nms.util.XMLNode getTree(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("boolean insertNode(com.adventnet.nms.fe.common.PanelTreeNode)"), new java.rmi.server.Operation("boolean modifyNode(com.adventnet.nms.fe.common.PanelTreeNode)"), new java.rmi.server.Operation("boolean moveNode(java.lang.String, java.lang.String, java.lang.String)"), new java.rmi.server.Operation("boolean moveNode(java.lang.String, java.lang.String, java.lang.String, int)"), new java.rmi.server.Operation("boolean nodeExist(java.lang.String, java.lang.String)"), new java.rmi.server.Operation("void register(java.lang.String, com.adventnet.nms.db.util.DBXMLNodeListener)"), new java.rmi.server.Operation("boolean removeNode(java.lang.String, java.lang.String, java.lang.String, boolean)"), new java.rmi.server.Operation("boolean removeNode(java.lang.String, java.lang.String, boolean)"), new java.rmi.server.Operation("void updateUserDetail(java.lang.String)") };

    /**
     * Constant that a caller's hash must equal whenever it sends a non-negative operation number.
     */
    private static final long interfaceHash = -4134842037578403733L;
}
