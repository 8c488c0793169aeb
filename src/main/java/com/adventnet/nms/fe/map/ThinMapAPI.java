/*
 * Remote map operations for thin clients: each method takes a leading key string and declares
 * RemoteException so it can be exported over RMI. ThinMapAPIImpl in this package answers every
 * call by forwarding to the server's MapAPI and dropping the key. It reports storage or
 * transaction failures as false for boolean calls and as null for the rest.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

public interface ThinMapAPI extends CommonAPI{
        /**
         * Creates a map from its name and type properties; the overload with an int category
         * further down also passes that category along.
         */
        public boolean addMap(String key, String mapName, Properties mapType) throws RemoteException;
        /**
         * Like addMap, but relationInfo is handed on together with the map's type properties.
         */
        public boolean addCustomMap(String key, String mapName, Properties mapType, Properties relationInfo) throws RemoteException;
        public boolean deleteMap(String key, String mapName) throws RemoteException;
        public boolean doesTheMapExist(String key, String mapName) throws RemoteException;
        /**
         * Lists every map name, while the next two ask MapAPI for only the custom or only the
         * default map names.
         */
        public Vector getMapNames(String key) throws RemoteException;
		public Vector getCustomMapNames(String key) throws RemoteException;
		public Vector getDefaultMapNames(String key) throws RemoteException;
        /**
         * Add and update calls take a whole element as a Properties set, while the delete calls
         * below take only the element's ID.
         */
        public boolean addSymbol(String key, String mapName, Properties props) throws RemoteException;
        public boolean addContainer(String key, String mapName, Properties props) throws RemoteException;
        public boolean addLink(String key, String mapName, Properties props) throws RemoteException;
        public boolean addGroup(String key, String mapName, Properties props) throws RemoteException;
        public boolean updateSymbol(String key, String mapName, Properties props) throws RemoteException;
        public boolean updateContainer(String key, String mapName, Properties props) throws RemoteException;
        public boolean updateLink(String key,String mapName, Properties props) throws RemoteException;
        public boolean updateGroup(String key, String mapName, Properties props) throws RemoteException;
        public boolean deleteSymbol(String key, String mapName, String symID) throws RemoteException;
        public boolean deleteContainer(String key, String mapName, String containerID) throws RemoteException;
        public boolean deleteLink(String key, String mapName, String linkID) throws RemoteException;
        public boolean deleteGroup(String key, String mapName, String groupID) throws RemoteException;
        public Properties getSymbolProperties(String key, String mapName, String symID) throws RemoteException;
        public Properties getLinkProperties(String key, String mapName, String linkID) throws RemoteException;
        /**
         * The four-argument overload also carries relationInfo, mirroring addCustomMap.
         */
        public boolean updateMap(String key, String mapName, Properties mapType) throws RemoteException;
        public boolean updateMap(String key, String mapName, Properties mapType, Properties relationInfo) throws RemoteException;
        public Vector getSymbolNamesAssociatedWithObject(String key, String mapName, String objectName) throws RemoteException;
        public Object getObject(String key, String objectName) throws RemoteException;
        public Vector getObjects(String key, String mapName, Properties props) throws RemoteException;
        public Vector getSymbolNames(String key, String name) throws RemoteException;
        public boolean addMap(String key, String mapName, Properties mapType, int category) throws RemoteException;
                public boolean addCustomMap(String key,String mapName, Properties mapType, Properties relationInfo, int category) throws RemoteException;
                /**
                 * These three take no map name; ThinMapAPIImpl also has key-less versions of all
                 * three that are not declared in this interface.
                 */
                public Properties getPropertiesOfObject(String key, String objectName) throws RemoteException;
                public Vector getObjectNamesWithProps(String key, Properties props) throws RemoteException;
                public Vector getCompleteList(String key) throws RemoteException;

} // ThinMapAPI
