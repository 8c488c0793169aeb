/*
 * Server-side RMI skeleton that decodes incoming calls for AuthenticationAPIProxyImpl and runs
 * them on the target object. dispatch first turns the caller's method identifier into a position,
 * then reads the arguments from the call, invokes the matching method and writes its result back.
 * Positions 0 to 5 follow the order of the operations array, and each case reads arguments in
 * signature order.
 */
package com.adventnet.nms.fe.security.authentication;

import com.adventnet.security.authentication.AuthenticationTicket;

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

public final class AuthenticationAPIProxyImpl_Skel implements Skeleton  {
	/**
	 * The signatures are indexed by method position; both the case numbers in dispatch and the
	 * hash mapping depend on this order.
	 */
	private static final Operation[] operations = { 
		new Operation("java.lang.String getChallenge(java.lang.String)"),
		new Operation("void init(java.lang.Object)"),
		new Operation("boolean isPasswordAged(java.lang.String)"),
		new Operation("boolean isUserEnabled(java.lang.String)"),
		new Operation("boolean verifyCredentials(java.lang.String, com.adventnet.security.authentication.AuthenticationTicket)"),
		new Operation("boolean verifyCredentials(java.lang.String, java.lang.String)")};

	/**
	 * This value is compared with the incoming hash only when the caller sends a method position
	 * instead of a per-method hash.
	 */
	private static final long interfaceHash = 7326075858696355062L;

	public void dispatch(Remote remoteObject,RemoteCall call,int methodPos,long hash) throws Exception {
		// A negative position means the caller named the method by its per-method hash, and each
		// known hash maps to its index in operations. For example, the two-String
		// verifyCredentials becomes 5, and any other hash is rejected.
		if (methodPos < 0) {
			if (hash == 4979149848150101293L) {
				methodPos = 0;
			} else if (hash == -5959005821997279769L) {
				methodPos = 1;
			} else if (hash == -5698671476061930568L) {
				methodPos = 2;
			} else if (hash == -331952528774008242L) {
				methodPos = 3;
			} else if (hash == -704164157158732293L) {
				methodPos = 4;
			} else if (hash == -5766259343954017882L) {
				methodPos = 5;
			} else {
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			// With an explicit position, a different interface hash means the caller was built
			// against another interface, so the call is refused before any argument is read.
			if (hash != interfaceHash) {
				throw new SkeletonMismatchException("interface hash mismatch");
			}
		}
		// The cast throws ClassCastException if this skeleton is bound to a different type of
		// object.
		AuthenticationAPIProxyImpl server = (AuthenticationAPIProxyImpl)remoteObject;
		switch (methodPos) {
			case 0:  {
					ObjectInput in;
					String arg0;
					try {
						in = call.getInputStream();
						arg0 = (String)in.readObject();
					} catch (IOException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} catch (ClassNotFoundException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} finally {
						// The input stream is released in finally, before the server method runs,
						// whether or not reading succeeded; read failures surface as
						// UnmarshalException.
						call.releaseInputStream();
					}
					String result = server.getChallenge(arg0);
					try {
						// Passing true marks a normal return. Exceptions thrown by the server
						// method itself are not caught here and leave dispatch for the RMI
						// runtime.
						ObjectOutput out = call.getResultStream(true);
						out.writeObject(result);
					} catch (IOException e) {
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
			case 1:  {
					ObjectInput in;
					Object arg0;
					try {
						in = call.getInputStream();
						arg0 = in.readObject();
					} catch (IOException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} catch (ClassNotFoundException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} finally {
						call.releaseInputStream();
					}
					server.init(arg0);
					try {
						// init returns nothing, but the result stream is still opened so the
						// caller gets a normal return with no value.
						call.getResultStream(true);
					} catch (IOException e) {
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
			case 2:  {
					ObjectInput in;
					String arg0;
					try {
						in = call.getInputStream();
						arg0 = (String)in.readObject();
					} catch (IOException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} catch (ClassNotFoundException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} finally {
						call.releaseInputStream();
					}
					boolean result = server.isPasswordAged(arg0);
					try {
						ObjectOutput out = call.getResultStream(true);
						out.writeBoolean(result);
					} catch (IOException e) {
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
			case 3:  {
					ObjectInput in;
					String arg0;
					try {
						in = call.getInputStream();
						arg0 = (String)in.readObject();
					} catch (IOException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} catch (ClassNotFoundException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} finally {
						call.releaseInputStream();
					}
					boolean result = server.isUserEnabled(arg0);
					try {
						ObjectOutput out = call.getResultStream(true);
						out.writeBoolean(result);
					} catch (IOException e) {
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
			case 4:  {
					ObjectInput in;
					String arg0;
					AuthenticationTicket arg1;
					try {
						in = call.getInputStream();
						// The username string is read first, then the ticket, matching the
						// signature.
						arg0 = (String)in.readObject();
						arg1 = (AuthenticationTicket)in.readObject();
					} catch (IOException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} catch (ClassNotFoundException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} finally {
						call.releaseInputStream();
					}
					boolean result = server.verifyCredentials(arg0, arg1);
					try {
						ObjectOutput out = call.getResultStream(true);
						out.writeBoolean(result);
					} catch (IOException e) {
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
			case 5:  {
					ObjectInput in;
					String arg0;
					String arg1;
					try {
						in = call.getInputStream();
						arg0 = (String)in.readObject();
						arg1 = (String)in.readObject();
					} catch (IOException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} catch (ClassNotFoundException e) {
						throw new UnmarshalException("error unmarshalling arguments", e);
					} finally {
						call.releaseInputStream();
					}
					boolean result = server.verifyCredentials(arg0, arg1);
					try {
						ObjectOutput out = call.getResultStream(true);
						out.writeBoolean(result);
					} catch (IOException e) {
						throw new MarshalException("error marshalling return", e);
					}
					break;
				}
			default:
			// This is reached only when the caller gives a position outside 0 to 5 together with a
			// matching interface hash.
			throw new UnmarshalException("invalid method number");
		}
	}
	
	public Operation[] getOperations() {
		try {
			// A copy is returned so that callers cannot change the shared static table.
			return operations.clone();
		} catch (Throwable $ex) {
			throw sneakyThrow($ex);
		}
	}
	
	/**
	 * The unchecked cast to the inferred $T rethrows any Throwable unchanged without a throws
	 * clause. The RuntimeException return type only lets callers write throw in front of the call.
	 */
	private static <$T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws $T {
		throw (($T) ex);
	}
}
