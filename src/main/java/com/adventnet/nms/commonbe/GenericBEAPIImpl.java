package com.adventnet.nms.commonbe;

import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * The back end's API for the front ends and the standby server: files of the home, the state of
 * the server, the heart beat of the primary and the registration of a standby server.
 */
public class GenericBEAPIImpl extends UnicastRemoteObject implements GenericBEAPI
{
    private static GenericBEAPIImpl api = null;

    private String standbyId = null;
    private Properties standbyProps = null;
    private long standbyCount = 0;

    private GenericBEAPIImpl() throws RemoteException
    {
        super();
    }

    /**
     * If the export fails, the error is logged and null returned; the next call tries again.
     */
    public static synchronized GenericBEAPIImpl getInstance()
    {
        if (api == null)
        {
            try
            {
                api = new GenericBEAPIImpl();
            }
            catch (RemoteException re)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating GenericBEAPI"), re);
            }
        }
        return api;
    }

    /** The file, given by its path relative to the home (or absolute). */
    public FileData getFileData(String fileName) throws RemoteException, IOException
    {
        // The whole file is read into memory in one call.
        return new FileData(Files.readAllBytes(getFile(fileName).toPath()));
    }

    /** The file in pieces of at most size bytes each. */
    public FileData[] getFileData(String fileName, int size) throws RemoteException, IOException
    {
        byte[] contents = Files.readAllBytes(getFile(fileName).toPath());
        // A size of zero or less means one piece holding the whole file; an empty file still gets
        // size 1.
        if (size <= 0)
        {
            size = contents.length > 0 ? contents.length : 1;
        }
        // Ceiling division with at least one piece: 10 bytes at size 4 give 3 pieces (4, 4, 2),
        // and an empty file gives one empty piece.
        int count = Math.max(1, (contents.length + size - 1) / size);
        FileData[] pieces = new FileData[count];
        for (int i = 0; i < count; i++)
        {
            int from = i * size;
            // The last piece is cut short at the end of the file.
            int to = Math.min(contents.length, from + size);
            byte[] piece = new byte[to - from];
            System.arraycopy(contents, from, piece, 0, piece.length);
            pieces[i] = new FileData(piece);
        }
        return pieces;
    }

    public FileData[] getFileData(String[] fileNames) throws RemoteException, IOException
    {
        // A null array throws before any file is read, and one unreadable file fails the whole
        // call.
        FileData[] files = new FileData[fileNames.length];
        for (int i = 0; i < fileNames.length; i++)
        {
            files[i] = getFileData(fileNames[i]);
        }
        return files;
    }

    private static File getFile(String fileName)
    {
        File file = new File(fileName);
        // Relative paths resolve against PureUtils.rootDir, not the working directory.
        if (!file.isAbsolute())
        {
            file = new File(PureUtils.rootDir, fileName);
        }
        return file;
    }

    /** The heart beat count of the primary server. */
    public long checkHeartBeat() throws RemoteException
    {
        return BEFailOverManager.getInstance().checkHeartBeat();
    }

    /** True once every process of NmsProcessesBE.conf has been started. */
    public boolean isReadyForConnection() throws RemoteException, IOException
    {
        return NmsUtil.webNMSModulesStarted;
    }

    public BEServerContext getBEServerContext() throws RemoteException
    {
        BEServerContext context = new BEServerContext();
        context.setProperty("ENABLE_RMI_SECURITY", NmsUtil.getParameter("ENABLE_RMI_SECURITY"));
        context.setProperty("NMS_BE_FAILOVER", InternalUtil.getInternalValue("NMS_BE_FAILOVER"));
        return context;
    }

    /**
     * Registers a standby server with this primary.
     * @return the id of the registration, or "-1" when a standby server is registered already
     */
    public synchronized String registerForStandByServer(Properties beSerProps) throws RemoteException
    {
        // Only one standby at a time; a second one gets "-1" until the first unregisters.
        if (standbyId != null)
        {
            return "-1";
        }
        standbyCount++;
        // The counter keeps ids distinct even when two registrations fall in the same millisecond.
        standbyId = System.currentTimeMillis() + "-" + standbyCount;
        standbyProps = beSerProps;
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Standby server registered : ") + beSerProps, 1);
        return standbyId;
    }

    public synchronized void unregisterForStandByServer(String registrationId) throws RemoteException
    {
        // An unknown or stale id is ignored, so only the current registration can be cleared.
        if (registrationId != null && registrationId.equals(standbyId))
        {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Standby server unregistered : ") + standbyProps, 1);
            standbyId = null;
            standbyProps = null;
        }
    }
}
