package com.adventnet.nms.admin;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the files of a standby server in step with the primary's: each run fetches every file
 * named in the data's back-up list (paths relative to the home) from the primary's fail-over
 * helper on its web server and writes it under this server's home, then schedules the next run
 * one back-up interval later, until stopBackUp. With no back-up list there is nothing to fetch.
 */
class BackUpConf implements Runnable
{
	private BEServerData data;
	private volatile boolean stopped = false;

	BackUpConf(BEServerData data)
	{
		this.data = data;
	}

	/** Ends the fetching, when this server takes over as the primary. */
	void stopBackUp()
	{
		stopped = true;
		if(NmsUtil.schedulerForFailOver != null)
			NmsUtil.schedulerForFailOver.removeTask(this);
	}

	public void run()
	{
		if(stopped)
			return;
		Hashtable files = data.getBackUpDirsFiles();
		if(files != null)
		{
			for(Enumeration en = files.keys(); en.hasMoreElements();)
			{
				String name = en.nextElement().toString();
				fetch(name);
			}
		}
		if(!stopped && data.getBackUpInterval() > 0 && NmsUtil.schedulerForFailOver != null)
			NmsUtil.schedulerForFailOver.scheduleTask(this, System.currentTimeMillis() + data.getBackUpInterval());
	}

	private void fetch(String name)
	{
		InputStream in = null;
		OutputStream out = null;
		File tmp = null;
		try
		{
			String[] params = { "operation=getconffile", "file=" + java.net.URLEncoder.encode(name, "UTF-8") };
			in = BEFailOverManager.getInstance().sendRequestToRemoteWebServer(data.getHostAddress(), Integer.toString(data.getWebServerPort()),
				params, "POST", "https".equalsIgnoreCase(data.getWebProtocol()));
			File target = new File(PureUtils.rootDir, name);
			if(target.getParentFile() != null)
				target.getParentFile().mkdirs();
			tmp = new File(target.getPath() + ".tmp");
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			for(int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			out = null;
			if(!tmp.renameTo(target) && (!target.delete() || !tmp.renameTo(target)))
				throw new java.io.IOException("could not replace " + target);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("FailOver: could not fetch from the primary server the file ") + name, e);
		}
		finally
		{
			try
			{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}
			catch(Exception e)
			{
			}
			if(tmp != null && tmp.exists())
				tmp.delete();
		}
	}
}
