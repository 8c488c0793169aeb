/*
 * Receives remote calls for a TopoAPIProxyImpl on the server side of Java RMI and turns each one
 * into a direct method call. dispatch first settles which method is meant. When the operation
 * number is negative it maps a per-method hash to an index; otherwise it checks the
 * whole-interface hash. Each switch branch then reads the arguments in parameter order, releases
 * the input stream, invokes the matching method and writes the return value. The hash chain, the
 * switch and the operations array share one numbering, which getOperations exposes to callers.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.topodb.TopoNotificationFilter;
import com.adventnet.nms.topodb.TopoObserver;
import com.adventnet.nms.topodb.TopoSubscriber;
import com.adventnet.nms.util.XMLNode;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps no per-instance state. The object to invoke arrives with each dispatch call, and the only
 * fields are the static operation table and interface hash, so nothing in this class carries over
 * from one call to the next.
 */
public final class TopoAPIProxyImpl_Skel implements Skeleton
{

    /**
     * Receives the target object, the call that carries the marshalled arguments and the reply
     * channel, an operation number and a hash. Stream failures while reading become
     * UnmarshalException, and stream failures while replying become MarshalException, so the
     * caller can tell which side of the invocation failed. Exceptions thrown by the target method
     * itself are not caught anywhere in this method and leave dispatch exactly as thrown.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative operation number means the client sent a method hash instead
        if(opnum < 0)
        {
            // Each per-method hash maps to one fixed index, and the chain is tested in order until
            // the first equal constant. For example, a call with opnum -1 and a hash equal to the
            // first constant becomes opnum 0 and is served as addNetwork, the first entry of
            // operations. A hash that matches none of the 107 constants ends in UnmarshalException
            // before the target object is touched or any argument is read.
            if(hash == 2475229367370966647L)
                opnum = 0;
            else
            if(hash == 6189380898377825912L)
                opnum = 1;
            else
            if(hash == -3429097954269035519L)
                opnum = 2;
            else
            if(hash == 4963098405136616392L)
                opnum = 3;
            else
            if(hash == 91794261587004230L)
                opnum = 4;
            else
            if(hash == -8894549851503865998L)
                opnum = 5;
            else
            if(hash == -2299887090045086930L)
                opnum = 6;
            else
            if(hash == -9115343894650641010L)
                opnum = 7;
            else
            if(hash == -1981957838206659378L)
                opnum = 8;
            else
            if(hash == -7744829350437548288L)
                opnum = 9;
            else
            if(hash == -3509043528994242509L)
                opnum = 10;
            else
            if(hash == 266705433446996706L)
                opnum = 11;
            else
            if(hash == -8955887002897262201L)
                opnum = 12;
            else
            if(hash == -3201154133072175957L)
                opnum = 13;
            else
            if(hash == -6507969694183265951L)
                opnum = 14;
            else
            if(hash == -3521146895446203215L)
                opnum = 15;
            else
            if(hash == 56947293354604212L)
                opnum = 16;
            else
            if(hash == -3207598811151938155L)
                opnum = 17;
            else
            if(hash == 7478391711885269134L)
                opnum = 18;
            else
            if(hash == -2071843367859049487L)
                opnum = 19;
            else
            if(hash == 6847254356709247786L)
                opnum = 20;
            else
            if(hash == 796637148216691043L)
                opnum = 21;
            else
            if(hash == 89029844252996380L)
                opnum = 22;
            else
            if(hash == -2266171354563817895L)
                opnum = 23;
            else
            if(hash == 2585550436639858551L)
                opnum = 24;
            else
            if(hash == 2505631160798136077L)
                opnum = 25;
            else
            if(hash == -1880355972416569838L)
                opnum = 26;
            else
            if(hash == -660577118082282305L)
                opnum = 27;
            else
            if(hash == -9146923384441998805L)
                opnum = 28;
            else
            if(hash == -5969740335565797793L)
                opnum = 29;
            else
            if(hash == 6820668268748489816L)
                opnum = 30;
            else
            if(hash == 8616793636325761085L)
                opnum = 31;
            else
            if(hash == 1325771701006931471L)
                opnum = 32;
            else
            if(hash == 2880294593929909471L)
                opnum = 33;
            else
            if(hash == -7304590387647699065L)
                opnum = 34;
            else
            if(hash == 5609748377145164712L)
                opnum = 35;
            else
            if(hash == -8393971776118907082L)
                opnum = 36;
            else
            if(hash == 7759144329937907649L)
                opnum = 37;
            else
            if(hash == -4922951323455280987L)
                opnum = 38;
            else
            if(hash == -6513800577598504517L)
                opnum = 39;
            else
            if(hash == -4457950997964908838L)
                opnum = 40;
            else
            if(hash == 2415019777866646798L)
                opnum = 41;
            else
            if(hash == 7413359415784466002L)
                opnum = 42;
            else
            if(hash == -5655856242447837691L)
                opnum = 43;
            else
            if(hash == -6070653954150480308L)
                opnum = 44;
            else
            if(hash == 6032286967050836657L)
                opnum = 45;
            else
            if(hash == -9026307361914801126L)
                opnum = 46;
            else
            if(hash == -7833070116218470887L)
                opnum = 47;
            else
            if(hash == -4033828401923336111L)
                opnum = 48;
            else
            if(hash == -2775261237953624078L)
                opnum = 49;
            else
            if(hash == 5616813127141611028L)
                opnum = 50;
            else
            if(hash == 6497004520948927574L)
                opnum = 51;
            else
            if(hash == -6752478076497833512L)
                opnum = 52;
            else
            if(hash == 5699868964064108003L)
                opnum = 53;
            else
            if(hash == -8872108214160409682L)
                opnum = 54;
            else
            if(hash == -8195637791275773166L)
                opnum = 55;
            else
            if(hash == 4025579297262608511L)
                opnum = 56;
            else
            if(hash == 2090605021437988283L)
                opnum = 57;
            else
            if(hash == 1240950347143265222L)
                opnum = 58;
            else
            if(hash == 2403568421557766195L)
                opnum = 59;
            else
            if(hash == -6978481324474180963L)
                opnum = 60;
            else
            if(hash == 560168257761069823L)
                opnum = 61;
            else
            if(hash == -1416428018075318693L)
                opnum = 62;
            else
            if(hash == -5895001775981378682L)
                opnum = 63;
            else
            if(hash == -8555298845310331815L)
                opnum = 64;
            else
            if(hash == 5605228135763525714L)
                opnum = 65;
            else
            if(hash == -1733727351775422226L)
                opnum = 66;
            else
            if(hash == 1132154532947967392L)
                opnum = 67;
            else
            if(hash == -3623265860312733156L)
                opnum = 68;
            else
            if(hash == 268783164513895734L)
                opnum = 69;
            else
            if(hash == -9085314404410485318L)
                opnum = 70;
            else
            if(hash == 4495029135548245432L)
                opnum = 71;
            else
            if(hash == 4521854159535059590L)
                opnum = 72;
            else
            if(hash == -3139127015994907863L)
                opnum = 73;
            else
            if(hash == -8421857189635240037L)
                opnum = 74;
            else
            if(hash == -9125416040252327154L)
                opnum = 75;
            else
            if(hash == 2175249909931578028L)
                opnum = 76;
            else
            if(hash == -8386734283764082314L)
                opnum = 77;
            else
            if(hash == 8510324434574189408L)
                opnum = 78;
            else
            if(hash == 3905008494712128183L)
                opnum = 79;
            else
            if(hash == 1662529799471048522L)
                opnum = 80;
            else
            if(hash == 7076202434053830966L)
                opnum = 81;
            else
            if(hash == -4499359856505392798L)
                opnum = 82;
            else
            if(hash == -4056291852520329495L)
                opnum = 83;
            else
            if(hash == 5826997114906734102L)
                opnum = 84;
            else
            if(hash == 5631082890720534706L)
                opnum = 85;
            else
            if(hash == -1820935680520765769L)
                opnum = 86;
            else
            if(hash == 7743833127349747418L)
                opnum = 87;
            else
            if(hash == 6991618225842732867L)
                opnum = 88;
            else
            if(hash == -2462686383883010505L)
                opnum = 89;
            else
            if(hash == -728342167365940762L)
                opnum = 90;
            else
            if(hash == -3629358237620662383L)
                opnum = 91;
            else
            if(hash == -3194656161795706377L)
                opnum = 92;
            else
            if(hash == -3910718670337503053L)
                opnum = 93;
            else
            if(hash == 8794087614411976743L)
                opnum = 94;
            else
            if(hash == 8840610834571261409L)
                opnum = 95;
            else
            if(hash == 3750384717153644902L)
                opnum = 96;
            else
            if(hash == 5745287326698896560L)
                opnum = 97;
            else
            if(hash == 4103548009092362201L)
                opnum = 98;
            else
            if(hash == -1841080788068603628L)
                opnum = 99;
            else
            if(hash == -609419594532153303L)
                opnum = 100;
            else
            if(hash == -3715223219966777258L)
                opnum = 101;
            else
            if(hash == 6032590628392975829L)
                opnum = 102;
            else
            if(hash == -4641645085555027854L)
                opnum = 103;
            else
            if(hash == 4000156382799405529L)
                opnum = 104;
            else
            if(hash == 5423494204646919763L)
                opnum = 105;
            else
            if(hash == 1278397462254266305L)
                opnum = 106;
            else
                throw new UnmarshalException("invalid method hash");
        } else
        if(hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        // The cast comes after the method has been chosen, so an unknown hash or a mismatched
        // interface hash is reported before the target's class matters. A target of another class
        // raises ClassCastException, which dispatch does not catch.
        TopoAPIProxyImpl impl = (TopoAPIProxyImpl)remote;
        // opnum here is either the client-supplied number that passed the interface-hash check or
        // the index chosen from the hash chain. Both follow the order of the operations array, so
        // case N serves the method described by operations[N].
        switch(opnum)
        {
        // addNetwork(String, String). The two strings are read in the order the client wrote them.
        // Because both are String, arguments swapped by the client cannot be detected here and
        // simply reach the target in the wrong positions. The boolean reply matches the primitive
        // return type listed in operations[0].
        case 0:
        {
            // Declared before the try so the values read inside it are still in scope for the call
            // after the finally block. Java's definite-assignment rule accepts this because every
            // catch clause rethrows, so the call is reached only after both reads succeed.
            String firstArg;
            String secondArg;
            try
            {
                // The input stream starts at the first argument, and each readObject consumes
                // exactly one serialized value. The reads must therefore follow the parameter
                // order the client used when writing.
                ObjectInput in = call.getInputStream();
                // A null written by the client comes back from readObject as null, and the cast
                // lets null through. The target method can therefore receive null arguments from
                // any branch that reads objects.
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                // Both failure kinds are wrapped as UnmarshalException with the original exception
                // as cause. This marks the failure as happening before the target method ran, so
                // no server-side effect has occurred yet.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                // readObject throws ClassNotFoundException when a serialized argument names a
                // class that cannot be loaded on this side. It is reported the same way as a
                // broken stream.
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // Runs whether reading succeeded or threw, so the input side is given back before
                // the target method runs and before the reply stream is requested. Every branch
                // below releases the stream the same way.
                call.releaseInputStream();
            }
            // The target call sits outside any try block. An exception from addNetwork therefore
            // escapes dispatch unchanged rather than being wrapped as a marshalling error.
            boolean result = impl.addNetwork(firstArg, secondArg);
            try
            {
                // Passing true opens the reply as a normal return. This class never opens a reply
                // with false; exceptional replies are left to whatever called dispatch.
                ObjectOutput out = call.getResultStream(true);
                // writeBoolean writes the primitive, not a Boolean object, so the reading side has
                // to use readBoolean to stay aligned with the stream.
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                // Failures while writing the reply become MarshalException. By this point
                // addNetwork has already run, so its effects remain on the server even though the
                // client receives an error.
                throw new MarshalException("error marshalling return", e);
            }
            // Without the break, control would fall into case 1 and try to read another set of
            // arguments from a stream that has already been released.
            break;
        }

        // addNode(ManagedObject), the first of three addNode overloads. Which overload runs is
        // decided only by opnum, not by what the stream holds. This branch reads exactly one
        // object, and any further data on the stream is never read. The boolean result goes back
        // as a primitive.
        case 1:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                // The cast requires the deserialized object to be a ManagedObject or a subclass. A
                // different type raises ClassCastException, which neither catch clause handles, so
                // it leaves dispatch directly.
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The result is captured before the reply is opened. If addNode throws, no result
            // stream is requested and the exception propagates out of dispatch.
            boolean result = impl.addNode(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addNode(ManagedObject, boolean, boolean). The object is read with readObject and then
        // the two flags with readBoolean, matching a reference written before two primitives.
        // Unlike case 1, this overload returns a String, so the reply uses writeObject and may
        // carry null.
        case 2:
        {
            ManagedObject mo;
            boolean firstFlag;
            boolean secondFlag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                // The flags are positional. If the client reverses them, their meanings swap with
                // no error raised here.
                firstFlag = in.readBoolean();
                secondFlag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String result = impl.addNode(mo, firstFlag, secondFlag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // The String result goes out as a serialized object rather than primitive data, so
                // a null return reaches the client as null.
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Four-parameter addNode: one object, then three flags read in that order. A client that
        // calls the three-parameter form uses a different hash or opnum and lands in case 2, so
        // the number of flags read here is fixed by the chosen opnum alone.
        case 3:
        {
            ManagedObject mo;
            boolean firstFlag;
            boolean secondFlag;
            boolean thirdFlag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                firstFlag = in.readBoolean();
                secondFlag = in.readBoolean();
                thirdFlag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The three flags are passed in the order they were read; their meaning is defined by
            // the target method, not by this branch.
            String result = impl.addNode(mo, firstFlag, secondFlag, thirdFlag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addNodeToTopoDB(String, String), returning a boolean. It has the same wire shape as case
        // 0, two strings and a boolean reply, so only opnum separates the two methods.
        case 4:
        {
            String firstArg;
            String secondArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.addNodeToTopoDB(firstArg, secondArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The longer addNodeToTopoDB overload: three strings, then an int. The int is read after
        // the three objects because it is the last parameter. Reading it earlier would interpret
        // serialized object data as integer bytes and corrupt every later read.
        case 5:
        {
            String firstArg;
            String secondArg;
            String thirdArg;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
                thirdArg = (String)in.readObject();
                // readInt takes four bytes of primitive data. Any value from Integer.MIN_VALUE to
                // Integer.MAX_VALUE is passed to the target as received; this branch applies no
                // range check.
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The int goes to the target as the fourth argument, after the three strings in their
            // read order.
            boolean result = impl.addNodeToTopoDB(firstArg, secondArg, thirdArg, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addNodesToTopoDB with three strings and a boolean result. It is separate from case 7,
        // which takes a String array and a String, although both have the same method name.
        case 6:
        {
            String firstArg;
            String secondArg;
            String thirdArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
                thirdArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.addNodesToTopoDB(firstArg, secondArg, thirdArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The second addNodesToTopoDB overload. The String array arrives as one serialized object,
        // so its length and contents come entirely from the client. A null or empty array is
        // passed on unchanged.
        case 7:
        {
            String keys[];
            String secondArg;
            try
            {
                ObjectInput in = call.getInputStream();
                // The cast requires an actual String array. An Object[] that merely holds strings
                // would fail it with ClassCastException.
                keys = (String[])in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The array is handed to the target as it was deserialized, and its elements are not
            // inspected here.
            boolean result = impl.addNodesToTopoDB(keys, secondArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addObject(ManagedObject) with a boolean reply. Its two longer overloads in cases 9 and
        // 10 return a String instead, so the reply encoding differs between overloads of the same
        // name.
        case 8:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.addObject(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addObject with one flag. The object is read before the flag because it comes first in
        // the parameter list. The String result, possibly null, is written as an object.
        case 9:
        {
            ManagedObject mo;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The flag is the only difference from case 8, yet the return type changes to String,
            // so the reply below uses writeObject rather than writeBoolean.
            String result = impl.addObject(mo, flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addObject with two flags. It follows case 2's layout for addNode: one object, two flags
        // read in order, and a String reply.
        case 10:
        {
            ManagedObject mo;
            boolean firstFlag;
            boolean secondFlag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                firstFlag = in.readBoolean();
                secondFlag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String result = impl.addObject(mo, firstFlag, secondFlag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addObjects(String, Vector) is void. After the call, this branch opens the result stream
        // and writes nothing into it; that empty normal reply is what tells the client the call
        // finished.
        case 11:
        {
            String firstArg;
            Vector objects;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                // The Vector is read as a raw type. Its elements are whatever the client
                // serialized, and no element type is checked before the target receives it.
                objects = (Vector)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The String is passed first and the Vector second, matching the order in which they
            // were read.
            impl.addObjects(firstArg, objects);
            try
            {
                // For a void method, opening the result stream is the entire reply. It signals
                // completion without an exception and carries no value.
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The single-argument addObjects returns a boolean, unlike the void two-argument form in
        // case 11. Both use the same method name with different reply shapes, told apart only by
        // opnum.
        case 12:
        {
            Vector objects;
            try
            {
                ObjectInput in = call.getInputStream();
                objects = (Vector)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The whole Vector is deserialized before the target runs. A failure partway through
            // the elements ends in UnmarshalException, and the target is never called.
            boolean result = impl.addObjects(objects);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // addTopoListener receives the listener through readObject, and the object read and cast
        // to TopoListener is what the target is given. The void return produces an empty normal
        // reply.
        case 13:
        {
            TopoListener listener;
            try
            {
                ObjectInput in = call.getInputStream();
                listener = (TopoListener)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // Any exception from the target escapes before the result stream is opened, so the
            // client gets no normal-return marker in that case.
            impl.addTopoListener(listener);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // changeDiscInterval: a String key, then an int. Cases 15, 16, 17, 19, 22, 29 and 106
        // share this shape and read the key with readObject before the int with readInt.
        case 14:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The key and the int go to the target exactly as read. The boolean it returns is
            // written back without change.
            boolean result = impl.changeDiscInterval(key, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // changePingRetries. The int is passed as received, so a zero or negative retry count
        // reaches the target unchanged; any limit on it has to be enforced by the target.
        case 15:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The boolean reply is whatever changePingRetries returns; this branch adds no status
            // of its own.
            boolean result = impl.changePingRetries(key, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // changePollInterval, with the same two-step read as case 14. The boolean written back is
        // produced solely by the target.
        case 16:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.changePollInterval(key, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // changeSnmpRetries has the same wire shape as cases 14 to 16. A client that confused
        // these methods would be separated only by the hash or opnum, never by the argument data.
        case 17:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.changeSnmpRetries(key, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // checkOut(String) returns a ManagedObject, written with writeObject. A null result
        // therefore reaches the client as null rather than as an error.
        case 18:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The ManagedObject returned by the target is serialized into the reply as it stands
            // when writeObject runs.
            ManagedObject result = impl.checkOut(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // checkOut overload with an extra int read after the key. Return handling is the same as
        // in case 18: the ManagedObject or null is serialized into the reply.
        case 19:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            ManagedObject result = impl.checkOut(key, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // checkOutIfAvailable(String): one key in, one ManagedObject or null out. This branch does
        // not distinguish an unavailable object from any other null result.
        case 20:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            ManagedObject result = impl.checkOutIfAvailable(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // checkWritePermission receives a whole ManagedObject rather than a key. The full object
        // is deserialized before the target computes its boolean answer.
        case 21:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.checkWritePermission(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // clearLockForObject(String, int) is void. After it returns, only an empty normal reply is
        // opened.
        case 22:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.clearLockForObject(key, value);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // clearRouterBusyFlag takes no parameters. The branch never opens the input stream; it
        // only releases it, calls the target and sends an empty reply.
        case 23:
        {
            // Released even though nothing is read, matching the branches that do read, so the
            // input side is given back before the target runs and the reply is opened.
            call.releaseInputStream();
            impl.clearRouterBusyFlag();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObject(ManagedObject), the first of four deleteObject overloads. Cases 24 to 26
        // take the object plus zero, one or two flags, and case 27 takes an XMLNode. All four
        // return a boolean.
        case 24:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The boolean is the target's own answer; this branch has no way to report a partial
            // deletion beyond it.
            boolean result = impl.deleteObject(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObject with one flag, read after the object because it is the second parameter.
        case 25:
        {
            ManagedObject mo;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.deleteObject(mo, flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObject with two flags, read in parameter order after the object. This is the same
        // layout as the two-flag forms of addNode, addObject and updateObject.
        case 26:
        {
            ManagedObject mo;
            boolean firstFlag;
            boolean secondFlag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                firstFlag = in.readBoolean();
                secondFlag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.deleteObject(mo, firstFlag, secondFlag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObject(XMLNode). The argument is cast to XMLNode, so a ManagedObject sent under
        // this opnum fails the cast instead of reaching the ManagedObject overload.
        case 27:
        {
            XMLNode xmlNode;
            try
            {
                ObjectInput in = call.getInputStream();
                xmlNode = (XMLNode)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.deleteObject(xmlNode);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObjectAndSubElements(String) with a boolean reply written as a primitive.
        case 28:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.deleteObjectAndSubElements(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The int-taking deleteObjectAndSubElements is void, unlike case 28, so the client gets no
        // success flag back from this form.
        case 29:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.deleteObjectAndSubElements(key, value);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObjects(String, Properties). The Properties argument is deserialized as one object
        // before the call. The method is void, so only an empty reply follows.
        case 30:
        {
            String firstArg;
            Properties props;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                props = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.deleteObjects(firstArg, props);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deleteObjects with an extra int read last, after the String and the Properties, matching
        // its final position in the parameter list.
        case 31:
        {
            String firstArg;
            Properties props;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                props = (Properties)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.deleteObjects(firstArg, props, value);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // deregisterTopoSubscriber takes the subscriber object itself. Whether it matches an
        // earlier registration from case 78 is for the target to decide, and the boolean reply
        // carries the target's answer.
        case 32:
        {
            TopoSubscriber subscriber;
            try
            {
                ObjectInput in = call.getInputStream();
                subscriber = (TopoSubscriber)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.deregisterTopoSubscriber(subscriber);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // doStatusPoll(String) is void. The reply is opened only once the target returns, so the
        // client waits for the call to complete.
        case 33:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.doStatusPoll(key);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // dontDiscoverNetwork(String, String) has the same shape as cases 0, 4 and 35: two strings
        // in and a primitive boolean out.
        case 34:
        {
            String firstArg;
            String secondArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.dontDiscoverNetwork(firstArg, secondArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // dontDiscoverNode, read and answered exactly like case 34. Only the opnum sends the call
        // to the node form rather than the network form.
        case 35:
        {
            String firstArg;
            String secondArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.dontDiscoverNode(firstArg, secondArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getByName(String) returns a ManagedObject. A null result, if the target returns one, is
        // serialized as null.
        case 36:
        {
            String name;
            try
            {
                ObjectInput in = call.getInputStream();
                name = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            ManagedObject result = impl.getByName(name);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getCompleteList takes no arguments. The Vector result is serialized with all its
        // elements in one writeObject, so the size of the list directly sets the size of the
        // reply.
        case 37:
        {
            call.releaseInputStream();
            Vector result = impl.getCompleteList();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getCurrentLockType returns an int. It is written with writeInt as four bytes of
        // primitive data rather than as an Integer object.
        case 38:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            int result = impl.getCurrentLockType(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // Uses writeInt because the return type in operations[38] is the primitive int.
                // Writing an object here would misalign the client's read.
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getDbObjects takes no arguments and returns a DBVector, written with writeObject. A
        // failure while serializing it becomes MarshalException after the target has already run.
        case 39:
        {
            call.releaseInputStream();
            DBVector result = impl.getDbObjects();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getDiscoveryParameters takes no arguments and returns a Properties object, written as
        // one serialized value. Case 89 is the corresponding setter.
        case 40:
        {
            call.releaseInputStream();
            Properties result = impl.getDiscoveryParameters();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getGroupNames takes no arguments and returns a Vector written as one serialized object.
        case 41:
        {
            call.releaseInputStream();
            Vector result = impl.getGroupNames();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getGroupNamesOfMO returns a String array. Its entry in operations spells the array
        // brackets after the parameter list, the form used for every array-returning method in
        // that table.
        case 42:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The array is written whole with writeObject, so a null or empty array reaches the
            // client unchanged.
            String result[] = impl.getGroupNamesOfMO(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getInterface(String) returns an IpAddress, serialized with writeObject; null passes
        // through as null.
        case 43:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            IpAddress result = impl.getInterface(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getInterfaceObjectKey maps one String to another. Both directions use object
        // serialization, so either value may be null.
        case 44:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String result = impl.getInterfaceObjectKey(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getInterfaces takes no arguments and returns a Vector, written whole.
        case 45:
        {
            call.releaseInputStream();
            Vector result = impl.getInterfaces();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getInterfacesOfNetwork(String) returns a Vector. The key is read before the target runs,
        // and the result is written after it returns.
        case 46:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getInterfacesOfNetwork(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getInterfacesOfNode(String) has the same shape as case 46 but a different target method,
        // selected only by opnum.
        case 47:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getInterfacesOfNode(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getList takes no arguments; the Vector result is serialized in one writeObject call.
        case 48:
        {
            call.releaseInputStream();
            Vector result = impl.getList();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getLocalNetworkAddrs takes no arguments and returns a single String, not an array,
        // written with writeObject.
        case 49:
        {
            call.releaseInputStream();
            String result = impl.getLocalNetworkAddrs();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getLockedObjectKeys takes no arguments and returns a String array. Keys locked through
        // case 72 and cleared through cases 22 or 96 are managed by the target, not tracked here.
        case 50:
        {
            call.releaseInputStream();
            String result[] = impl.getLockedObjectKeys();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getMOClassHierarchy(String) returns a String array. The argument is read as one String,
        // and the whole array is written back.
        case 51:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String result[] = impl.getMOClassHierarchy(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getMOHierarchyForClass takes a class name and returns a String array. It has the same
        // wire shape as case 51 but is a different target method.
        case 52:
        {
            String className;
            try
            {
                ObjectInput in = call.getInputStream();
                className = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String result[] = impl.getMOHierarchyForClass(className);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getMembersOfGroup(String) returns a Vector of whatever the target collects for that
        // group, serialized whole.
        case 53:
        {
            String groupName;
            try
            {
                ObjectInput in = call.getInputStream();
                groupName = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getMembersOfGroup(groupName);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNet(String) returns a Network, written with writeObject; null passes through as null.
        case 54:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Network result = impl.getNet(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNetworks takes no arguments and returns a Vector.
        case 55:
        {
            call.releaseInputStream();
            Vector result = impl.getNetworks();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNode(String) returns a Node, written with writeObject.
        case 56:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Node result = impl.getNode(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNodeNameByIP takes one String and returns one String. Both are serialized objects, so
        // null is possible in either direction.
        case 57:
        {
            String ipAddress;
            try
            {
                ObjectInput in = call.getInputStream();
                ipAddress = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String result = impl.getNodeNameByIP(ipAddress);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNodeProperties(String) returns a Properties object, written as one serialized value.
        case 58:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Properties result = impl.getNodeProperties(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNodes takes no arguments and returns a Vector.
        case 59:
        {
            call.releaseInputStream();
            Vector result = impl.getNodes();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNodesOfNetwork(String) returns a Vector, read and written in the same way as case 46.
        case 60:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getNodesOfNetwork(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNumInterfaces, like cases 62 to 64, takes no arguments and returns a primitive int
        // written with writeInt.
        case 61:
        {
            call.releaseInputStream();
            int result = impl.getNumInterfaces();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNumNetworks: no arguments, and a primitive int reply.
        case 62:
        {
            call.releaseInputStream();
            int result = impl.getNumNetworks();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNumNodes: no arguments, and a primitive int reply written as four bytes.
        case 63:
        {
            call.releaseInputStream();
            int result = impl.getNumNodes();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getNumObjects, the last of the four count methods, returns an int written with writeInt.
        case 64:
        {
            call.releaseInputStream();
            int result = impl.getNumObjects();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getObjectNamesWithProps(Properties) returns a Vector. Case 66 is the overload that adds
        // a boolean after the Properties.
        case 65:
        {
            Properties props;
            try
            {
                ObjectInput in = call.getInputStream();
                props = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getObjectNamesWithProps(props);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // The Properties is read first and then the flag, matching this overload's parameter
        // order. The Vector result is written whole.
        case 66:
        {
            Properties props;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                props = (Properties)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getObjectNamesWithProps(props, flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getObjects(String, Properties) returns a Vector. The String is read before the
        // Properties, as in cases 30 and 31.
        case 67:
        {
            String firstArg;
            Properties props;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                props = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Vector result = impl.getObjects(firstArg, props);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getPropertiesOfObject(String) returns a Properties object, serialized with writeObject.
        case 68:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            Properties result = impl.getPropertiesOfObject(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // getSeedFileParameters takes no arguments and returns a Hashtable, serialized whole.
        case 69:
        {
            call.releaseInputStream();
            Hashtable result = impl.getSeedFileParameters();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // isInitialized takes no arguments and returns a primitive boolean.
        case 70:
        {
            call.releaseInputStream();
            boolean result = impl.isInitialized();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // isManagedObjectPresent(String) returns a primitive boolean from the target.
        case 71:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.isManagedObjectPresent(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // lock(ManagedObject, int, int). The object is read first, then the two ints in parameter
        // order; swapping them on the client would not be detected. A ManagedObject, possibly
        // null, is written back.
        case 72:
        {
            ManagedObject mo;
            int firstValue;
            int secondValue;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                // The two ints are read with readInt one after the other, so each consumes its own
                // four bytes.
                firstValue = in.readInt();
                secondValue = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            ManagedObject result = impl.lock(mo, firstValue, secondValue);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // pollStatus(Properties) is void. An empty normal reply is sent after the target returns.
        case 73:
        {
            Properties props;
            try
            {
                ObjectInput in = call.getInputStream();
                props = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.pollStatus(props);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // refreshObject(ManagedObject) returns a primitive boolean; the object is deserialized
        // whole before the call.
        case 74:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.refreshObject(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // register(TopoActionListener). The overload is chosen by opnum; case 76 is the
        // TopoObserver form. Because each branch casts to its own type, an object of the wrong
        // kind fails the cast instead of reaching the other overload.
        case 75:
        {
            TopoActionListener actionListener;
            try
            {
                ObjectInput in = call.getInputStream();
                actionListener = (TopoActionListener)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.register(actionListener);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // register(TopoObserver), the counterpart of case 75. It reads one object cast to
        // TopoObserver and returns a boolean.
        case 76:
        {
            TopoObserver observer;
            try
            {
                ObjectInput in = call.getInputStream();
                observer = (TopoObserver)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.register(observer);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // registerNotificationFilter takes a TopoNotificationFilter and returns a boolean. Case 99
        // is its counterpart.
        case 77:
        {
            TopoNotificationFilter filter;
            try
            {
                ObjectInput in = call.getInputStream();
                filter = (TopoNotificationFilter)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.registerNotificationFilter(filter);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // registerTopoSubscriber reads the subscriber and then a String, and returns a boolean.
        // Case 32 is the deregistration counterpart, which takes only the subscriber.
        case 78:
        {
            TopoSubscriber subscriber;
            String secondArg;
            try
            {
                ObjectInput in = call.getInputStream();
                subscriber = (TopoSubscriber)in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.registerTopoSubscriber(subscriber, secondArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // removeAddressRangeToDiscover takes four strings read in order. Since all four share one
        // type, their positions carry the meaning, and an out-of-order client is not detected
        // here.
        case 79:
        {
            String firstArg;
            String secondArg;
            String thirdArg;
            String fourthArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
                thirdArg = (String)in.readObject();
                fourthArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.removeAddressRangeToDiscover(firstArg, secondArg, thirdArg, fourthArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // removeMOFromGroup reads a String array of keys, then a group name. Case 90 has the same
        // shape for the opposite operation.
        case 80:
        {
            String keys[];
            String groupName;
            try
            {
                ObjectInput in = call.getInputStream();
                keys = (String[])in.readObject();
                groupName = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.removeMOFromGroup(keys, groupName);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // removeNodeFromTopoDB(String) returns a primitive boolean.
        case 81:
        {
            String key;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.removeNodeFromTopoDB(key);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // removeNodesFromTopoDB takes a single String array; a null or empty array is passed to
        // the target as it was read.
        case 82:
        {
            String keys[];
            try
            {
                ObjectInput in = call.getInputStream();
                keys = (String[])in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.removeNodesFromTopoDB(keys);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // removeTopoListener, the counterpart of case 13, is void and sends an empty reply.
        case 83:
        {
            TopoListener listener;
            try
            {
                ObjectInput in = call.getInputStream();
                listener = (TopoListener)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.removeTopoListener(listener);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // saveTopoDBState takes no arguments and returns nothing. The branch releases the input
        // stream, calls the target and sends an empty normal reply.
        case 84:
        {
            call.releaseInputStream();
            impl.saveTopoDBState();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setAddressRangeToDiscover has the same four-string shape as case 79, and only opnum
        // separates the two.
        case 85:
        {
            String firstArg;
            String secondArg;
            String thirdArg;
            String fourthArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
                thirdArg = (String)in.readObject();
                fourthArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.setAddressRangeToDiscover(firstArg, secondArg, thirdArg, fourthArg);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setAutoCommit(boolean) reads only a primitive. readBoolean cannot throw
        // ClassNotFoundException, so this branch catches IOException alone.
        case 86:
        {
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // Still released in a finally block, so a short stream that fails readBoolean does
                // not leave the input side held.
                call.releaseInputStream();
            }
            // Returns the target's boolean as a primitive.
            boolean result = impl.setAutoCommit(flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setDisTopoLoggingMode(boolean) reads one primitive and returns nothing, so like case 86
        // it catches IOException only.
        case 87:
        {
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.setDisTopoLoggingMode(flag);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setDiscover(String, boolean). The key is read with readObject before the flag with
        // readBoolean.
        case 88:
        {
            String key;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.setDiscover(key, flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setDiscoveryParameters(Properties), the setter that pairs with case 40, returns a
        // primitive boolean.
        case 89:
        {
            Properties props;
            try
            {
                ObjectInput in = call.getInputStream();
                props = (Properties)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.setDiscoveryParameters(props);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setGroupForMembers takes a String array of keys and a group name. It has the same wire
        // shape as removeMOFromGroup in case 80.
        case 90:
        {
            String keys[];
            String groupName;
            try
            {
                ObjectInput in = call.getInputStream();
                keys = (String[])in.readObject();
                groupName = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.setGroupForMembers(keys, groupName);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setGroupsForMO reads a key, a String array of group names and a flag, in that order. It
        // mirrors case 42, which returns the group names of one object.
        case 91:
        {
            String key;
            String groupNames[];
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                groupNames = (String[])in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.setGroupsForMO(key, groupNames, flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setManaged(String, boolean) is void, and an empty reply is sent after the target
        // returns.
        case 92:
        {
            String key;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.setManaged(key, flag);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setManagedAll(Network, boolean). The argument is cast to Network, and case 94 is the
        // Node overload; a Node sent under this opnum fails the cast.
        case 93:
        {
            Network network;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                network = (Network)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.setManagedAll(network, flag);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // setManagedAll(Node, boolean), the Node overload of case 93. It reads the object and then
        // the flag, and returns nothing.
        case 94:
        {
            Node node;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                node = (Node)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.setManagedAll(node, flag);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // suppressInfoEvents(boolean) reads only a primitive, so it catches IOException alone, as
        // cases 86 and 87 do.
        case 95:
        {
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.suppressInfoEvents(flag);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // unlock(ManagedObject) is void and pairs with lock in case 72. The object is deserialized
        // whole before the call.
        case 96:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.unlock(mo);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // unregister(TopoActionListener), the counterpart of case 75, returns the target's
        // boolean.
        case 97:
        {
            TopoActionListener actionListener;
            try
            {
                ObjectInput in = call.getInputStream();
                actionListener = (TopoActionListener)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.unregister(actionListener);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // unregister(TopoObserver), the counterpart of case 76. The opnum picks this overload, and
        // the cast enforces the type.
        case 98:
        {
            TopoObserver observer;
            try
            {
                ObjectInput in = call.getInputStream();
                observer = (TopoObserver)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.unregister(observer);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // unregisterNotificationFilter, the counterpart of case 77, returns a primitive boolean.
        case 99:
        {
            TopoNotificationFilter filter;
            try
            {
                ObjectInput in = call.getInputStream();
                filter = (TopoNotificationFilter)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.unregisterNotificationFilter(filter);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // update(TopoNotificationEvent) is the first of three void update overloads, which differ
        // only in parameter types. The cast to TopoNotificationEvent rejects any other object sent
        // under this opnum.
        case 100:
        {
            TopoNotificationEvent event;
            try
            {
                ObjectInput in = call.getInputStream();
                event = (TopoNotificationEvent)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.update(event);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // update(String, ManagedObject). The String is read first and the object second, and an
        // empty reply follows the call.
        case 101:
        {
            String key;
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.update(key, mo);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // update(String, String). The two strings keep their read order, and the method is void.
        case 102:
        {
            String firstArg;
            String secondArg;
            try
            {
                ObjectInput in = call.getInputStream();
                firstArg = (String)in.readObject();
                secondArg = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            impl.update(firstArg, secondArg);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // updateObject(ManagedObject) with a boolean reply. Cases 104 and 105 add one and two
        // flags after the object.
        case 103:
        {
            ManagedObject mo;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.updateObject(mo);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // updateObject with one flag read after the object. The boolean result is written as a
        // primitive.
        case 104:
        {
            ManagedObject mo;
            boolean flag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                flag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.updateObject(mo, flag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // updateObject with two flags, using the same layout as the two-flag forms of addNode,
        // addObject and deleteObject.
        case 105:
        {
            ManagedObject mo;
            boolean firstFlag;
            boolean secondFlag;
            try
            {
                ObjectInput in = call.getInputStream();
                mo = (ManagedObject)in.readObject();
                firstFlag = in.readBoolean();
                secondFlag = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.updateObject(mo, firstFlag, secondFlag);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // updateStatus(String, int) is the last entry. It reads the key and then the int, and
        // returns a primitive boolean.
        case 106:
        {
            String key;
            int value;
            try
            {
                ObjectInput in = call.getInputStream();
                key = (String)in.readObject();
                value = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            boolean result = impl.updateStatus(key, value);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean(result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;
        }

        // Reached only through the interface-hash path, because the hash chain yields only indexes
        // 0 to 106. For example, opnum 107 sent with a matching interface hash ends here.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Returns a copy of the array so callers cannot replace entries in the shared static table.
     * The copy is shallow, so the Operation objects themselves are the same instances.
     */
    public Operation[] getOperations()
    {
        return operations.clone();
    }

    /**
     * Takes no arguments and sets nothing, because the skeleton has no instance fields.
     */
    public TopoAPIProxyImpl_Skel()
    {
    }

    /**
     * Entry i describes the method served by case i; for example, entry 0 is addNetwork and entry
     * 106 is updateStatus. Adding or reordering entries without changing the switch and the hash
     * chain would make these descriptions point at the wrong branches.
     */
    private static final Operation operations[] = {
        new Operation("boolean addNetwork(java.lang.String, java.lang.String)"), new Operation("boolean addNode(com.adventnet.nms.topodb.ManagedObject)"), new Operation("java.lang.String addNode(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"), new Operation("java.lang.String addNode(com.adventnet.nms.topodb.ManagedObject, boolean, boolean, boolean)"), new Operation("boolean addNodeToTopoDB(java.lang.String, java.lang.String)"), new Operation("boolean addNodeToTopoDB(java.lang.String, java.lang.String, java.lang.String, int)"), new Operation("boolean addNodesToTopoDB(java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean addNodesToTopoDB(java.lang.String[], java.lang.String)"), new Operation("boolean addObject(com.adventnet.nms.topodb.ManagedObject)"), new Operation("java.lang.String addObject(com.adventnet.nms.topodb.ManagedObject, boolean)"), 
        new Operation("java.lang.String addObject(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"), new Operation("void addObjects(java.lang.String, java.util.Vector)"), new Operation("boolean addObjects(java.util.Vector)"), new Operation("void addTopoListener(com.adventnet.nms.topodb.TopoListener)"), new Operation("boolean changeDiscInterval(java.lang.String, int)"), new Operation("boolean changePingRetries(java.lang.String, int)"), new Operation("boolean changePollInterval(java.lang.String, int)"), new Operation("boolean changeSnmpRetries(java.lang.String, int)"), new Operation("com.adventnet.nms.topodb.ManagedObject checkOut(java.lang.String)"), new Operation("com.adventnet.nms.topodb.ManagedObject checkOut(java.lang.String, int)"), 
        new Operation("com.adventnet.nms.topodb.ManagedObject checkOutIfAvailable(java.lang.String)"), new Operation("boolean checkWritePermission(com.adventnet.nms.topodb.ManagedObject)"), new Operation("void clearLockForObject(java.lang.String, int)"), new Operation("void clearRouterBusyFlag()"), new Operation("boolean deleteObject(com.adventnet.nms.topodb.ManagedObject)"), new Operation("boolean deleteObject(com.adventnet.nms.topodb.ManagedObject, boolean)"), new Operation("boolean deleteObject(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"), new Operation("boolean deleteObject(com.adventnet.nms.util.XMLNode)"), 
        new Operation("boolean deleteObjectAndSubElements(java.lang.String)"), new Operation("void deleteObjectAndSubElements(java.lang.String, int)"), new Operation("void deleteObjects(java.lang.String, java.util.Properties)"), new Operation("void deleteObjects(java.lang.String, java.util.Properties, int)"), new Operation("boolean deregisterTopoSubscriber(com.adventnet.nms.topodb.TopoSubscriber)"), new Operation("void doStatusPoll(java.lang.String)"), new Operation("boolean dontDiscoverNetwork(java.lang.String, java.lang.String)"), new Operation("boolean dontDiscoverNode(java.lang.String, java.lang.String)"), new Operation("com.adventnet.nms.topodb.ManagedObject getByName(java.lang.String)"), new Operation("java.util.Vector getCompleteList()"), 
        new Operation("int getCurrentLockType(com.adventnet.nms.topodb.ManagedObject)"), new Operation("com.adventnet.nms.store.DBVector getDbObjects()"), new Operation("java.util.Properties getDiscoveryParameters()"), new Operation("java.util.Vector getGroupNames()"), new Operation("java.lang.String getGroupNamesOfMO(java.lang.String)[]"), new Operation("com.adventnet.nms.topodb.IpAddress getInterface(java.lang.String)"), new Operation("java.lang.String getInterfaceObjectKey(java.lang.String)"), new Operation("java.util.Vector getInterfaces()"), new Operation("java.util.Vector getInterfacesOfNetwork(java.lang.String)"), 
        new Operation("java.util.Vector getInterfacesOfNode(java.lang.String)"), new Operation("java.util.Vector getList()"), new Operation("java.lang.String getLocalNetworkAddrs()"), new Operation("java.lang.String getLockedObjectKeys()[]"), new Operation("java.lang.String getMOClassHierarchy(java.lang.String)[]"), new Operation("java.lang.String getMOHierarchyForClass(java.lang.String)[]"), new Operation("java.util.Vector getMembersOfGroup(java.lang.String)"), new Operation("com.adventnet.nms.topodb.Network getNet(java.lang.String)"), new Operation("java.util.Vector getNetworks()"), new Operation("com.adventnet.nms.topodb.Node getNode(java.lang.String)"), 
        new Operation("java.lang.String getNodeNameByIP(java.lang.String)"), new Operation("java.util.Properties getNodeProperties(java.lang.String)"), new Operation("java.util.Vector getNodes()"), new Operation("java.util.Vector getNodesOfNetwork(java.lang.String)"), new Operation("int getNumInterfaces()"), new Operation("int getNumNetworks()"), new Operation("int getNumNodes()"), new Operation("int getNumObjects()"), new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"), new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties, boolean)"), 
        new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"), new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"), new Operation("java.util.Hashtable getSeedFileParameters()"), new Operation("boolean isInitialized()"), new Operation("boolean isManagedObjectPresent(java.lang.String)"), new Operation("com.adventnet.nms.topodb.ManagedObject lock(com.adventnet.nms.topodb.ManagedObject, int, int)"), new Operation("void pollStatus(java.util.Properties)"), new Operation("boolean refreshObject(com.adventnet.nms.topodb.ManagedObject)"), 
        new Operation("boolean register(com.adventnet.nms.topodb.TopoActionListener)"), new Operation("boolean register(com.adventnet.nms.topodb.TopoObserver)"), new Operation("boolean registerNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)"), new Operation("boolean registerTopoSubscriber(com.adventnet.nms.topodb.TopoSubscriber, java.lang.String)"), new Operation("boolean removeAddressRangeToDiscover(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), new Operation("boolean removeMOFromGroup(java.lang.String[], java.lang.String)"), new Operation("boolean removeNodeFromTopoDB(java.lang.String)"), new Operation("boolean removeNodesFromTopoDB(java.lang.String[])"), new Operation("void removeTopoListener(com.adventnet.nms.topodb.TopoListener)"), new Operation("void saveTopoDBState()"), new Operation("boolean setAddressRangeToDiscover(java.lang.String, java.lang.String, java.lang.String, java.lang.String)"), 
        new Operation("boolean setAutoCommit(boolean)"), new Operation("void setDisTopoLoggingMode(boolean)"), new Operation("boolean setDiscover(java.lang.String, boolean)"), new Operation("boolean setDiscoveryParameters(java.util.Properties)"), new Operation("boolean setGroupForMembers(java.lang.String[], java.lang.String)"), new Operation("boolean setGroupsForMO(java.lang.String, java.lang.String[], boolean)"), new Operation("void setManaged(java.lang.String, boolean)"), new Operation("void setManagedAll(com.adventnet.nms.topodb.Network, boolean)"), new Operation("void setManagedAll(com.adventnet.nms.topodb.Node, boolean)"), new Operation("void suppressInfoEvents(boolean)"), 
        new Operation("void unlock(com.adventnet.nms.topodb.ManagedObject)"), new Operation("boolean unregister(com.adventnet.nms.topodb.TopoActionListener)"), new Operation("boolean unregister(com.adventnet.nms.topodb.TopoObserver)"), new Operation("boolean unregisterNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)"), new Operation("void update(com.adventnet.nms.topodb.TopoNotificationEvent)"), new Operation("void update(java.lang.String, com.adventnet.nms.topodb.ManagedObject)"), new Operation("void update(java.lang.String, java.lang.String)"), new Operation("boolean updateObject(com.adventnet.nms.topodb.ManagedObject)"), new Operation("boolean updateObject(com.adventnet.nms.topodb.ManagedObject, boolean)"), new Operation("boolean updateObject(com.adventnet.nms.topodb.ManagedObject, boolean, boolean)"), new Operation("boolean updateStatus(java.lang.String, int)")
    };
    /**
     * Compared with the hash sent by callers that use a non-negative opnum. A mismatch is rejected
     * with SkeletonMismatchException before any argument is read or any cast is made.
     */
    private static final long interfaceHash = -3904418980770672277L;

}
