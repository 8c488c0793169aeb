package com.adventnet.nms.util;

import com.adventnet.util.NativePing;

import java.net.InetAddress;

/**
 * ICMP reachability test of the topology's status polling and discovery. With native ping on
 * (NmsUtil.nativePing) the shared NativePing does the work; otherwise the JVM's reachability test
 * (ICMP echo where the JVM may send it, else a TCP echo) is used.
 */
public class Ping
{
	/** The native pinger, made on first use when native ping is on. */
	public static NativePing nPing = null;

	/** Time to wait for each reply, in milliseconds. */
	private static final int TIMEOUT = 1000;

	/** One attempt, no retries. */
	public static boolean ping(String host)
	{
		return ping(host, 0);
	}

	/** True if the host answers within retries + 1 attempts. */
	public static boolean ping(String host, int retries)
	{
		if(host == null)
			return false;
		if(NmsUtil.nativePing)
		{
			try
			{
				if(nPing == null)
					nPing = new NativePing();
				// Asks for retries + 1 attempts; a result of 0 counts as an answer, any other as
				// none.
				return nPing.pingHost(host, retries + 1) == 0;
			}
			catch(Throwable t)
			{
				// No native library or no rights: fall back to the JVM's test.
				NmsUtil.nativePing = false;
				// The flag is already off for the whole process, so later calls go straight to the
				// JVM test.
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Native ping not available, using Java ping: ") + t, 2);
			}
		}
		try
		{
			InetAddress addr = InetAddress.getByName(host);
			// Up to retries + 1 tries of up to 1000 ms each: retries 2 waits at most about 3 s; a
			// negative retries tries nothing.
			for(int i = 0; i <= retries; i++)
			{
				if(addr.isReachable(TIMEOUT))
					return true;
			}
		}
		catch(Exception e)
		{
			// A name that cannot be resolved is logged and counts as unreachable.
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Ping failed for ") + host + " : " + e, 3);
		}
		return false;
	}
}
