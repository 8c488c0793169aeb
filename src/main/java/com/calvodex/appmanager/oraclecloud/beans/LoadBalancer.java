package com.calvodex.appmanager.oraclecloud.beans;

/**
 * A load balancer as the GetLoadBalancer API returns it, with its IP addresses, backend sets and listeners.
 */
public class LoadBalancer {

    private String id;
    private String displayName;
    private String compartmentId;
    private String lifecycleState;
    private String shapeName;
    private String timeCreated;
    /**
     * Primitive, so it reads false when never set. An absent value cannot be told apart from an
     * explicit false.
     */
    private boolean isPrivate;
    /**
     * Same as isPrivate: false both when never set and when explicitly false.
     */
    private boolean isDeleteProtectionEnabled;
    /**
     * Stays null until set, so callers must check before iterating.
     */
    private java.util.List<IpAddress> ipAddresses;
    /**
     * Keyed by name, while BackendSet also carries its own name. Nothing here keeps the key and
     * that field equal.
     */
    private java.util.Map<String, BackendSet> backendSets;
    /**
     * Keyed like backendSets, with the same caveat that the key and Listener.name are not kept
     * equal.
     */
    private java.util.Map<String, Listener> listeners;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    public void setLifecycleState(String lifecycleState) {
        this.lifecycleState = lifecycleState;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isDeleteProtectionEnabled() {
        return isDeleteProtectionEnabled;
    }

    public void setIsDeleteProtectionEnabled(boolean isDeleteProtectionEnabled) {
        this.isDeleteProtectionEnabled = isDeleteProtectionEnabled;
    }

    public java.util.List<IpAddress> getIpAddresses() {
        return ipAddresses;
    }

    public void setIpAddresses(java.util.List<IpAddress> ipAddresses) {
        this.ipAddresses = ipAddresses;
    }

    public java.util.Map<String, BackendSet> getBackendSets() {
        return backendSets;
    }

    public void setBackendSets(java.util.Map<String, BackendSet> backendSets) {
        this.backendSets = backendSets;
    }

    public java.util.Map<String, Listener> getListeners() {
        return listeners;
    }

    public void setListeners(java.util.Map<String, Listener> listeners) {
        this.listeners = listeners;
    }

    /**
     * One address of the load balancer. isPublic reads false when never set.
     */
    public static class IpAddress {

        private String ipAddress;
        private boolean isPublic;

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public boolean isPublic() {
            return isPublic;
        }

        public void setIsPublic(boolean isPublic) {
            this.isPublic = isPublic;
        }
    }

    /**
     * One backend server of a backend set. port and weight are primitives and read 0 when never
     * set. backup, drain and offline read false when never set.
     */
    public static class Backend {

        private String name;
        private String ipAddress;
        private int port;
        private int weight;
        private boolean backup;
        private boolean drain;
        private boolean offline;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public boolean isBackup() {
            return backup;
        }

        public void setBackup(boolean backup) {
            this.backup = backup;
        }

        public boolean isDrain() {
            return drain;
        }

        public void setDrain(boolean drain) {
            this.drain = drain;
        }

        public boolean isOffline() {
            return offline;
        }

        public void setOffline(boolean offline) {
            this.offline = offline;
        }
    }

    /**
     * A named group of backends with its policy, kept as free text.
     */
    public static class BackendSet {

        private String name;
        private String policy;
        /**
         * Integer rather than int, so null means no value was given. Backend's int fields cannot
         * express that and read 0 instead.
         */
        private Integer backendMaxConnections;
        /**
         * Stays null until set.
         */
        private java.util.List<Backend> backends;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        public Integer getBackendMaxConnections() {
            return backendMaxConnections;
        }

        public void setBackendMaxConnections(Integer backendMaxConnections) {
            this.backendMaxConnections = backendMaxConnections;
        }

        public java.util.List<Backend> getBackends() {
            return backends;
        }

        public void setBackends(java.util.List<Backend> backends) {
            this.backends = backends;
        }
    }

    /**
     * The TLS settings of a listener.
     */
    public static class SslConfiguration {

        private String certificateName;
        /**
         * Boolean rather than boolean, so null (not given) stays distinct from false.
         */
        private Boolean verifyPeerCertificate;
        /**
         * Stays null until set. Entries are free text.
         */
        private java.util.List<String> protocols;

        public String getCertificateName() {
            return certificateName;
        }

        public void setCertificateName(String certificateName) {
            this.certificateName = certificateName;
        }

        public Boolean getVerifyPeerCertificate() {
            return verifyPeerCertificate;
        }

        public void setVerifyPeerCertificate(Boolean verifyPeerCertificate) {
            this.verifyPeerCertificate = verifyPeerCertificate;
        }

        public java.util.List<String> getProtocols() {
            return protocols;
        }

        public void setProtocols(java.util.List<String> protocols) {
            this.protocols = protocols;
        }
    }

    /**
     * One listener of the load balancer. port reads 0 when never set.
     */
    public static class Listener {

        private String name;
        /**
         * Expected to name a key of the load balancer's backendSets map, but nothing here checks
         * that the key exists.
         */
        private String defaultBackendSetName;
        private int port;
        private String protocol;
        /**
         * Stays null unless set, so callers must check it before reading the TLS fields.
         */
        private SslConfiguration sslConfiguration;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDefaultBackendSetName() {
            return defaultBackendSetName;
        }

        public void setDefaultBackendSetName(String defaultBackendSetName) {
            this.defaultBackendSetName = defaultBackendSetName;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public SslConfiguration getSslConfiguration() {
            return sslConfiguration;
        }

        public void setSslConfiguration(SslConfiguration sslConfiguration) {
            this.sslConfiguration = sslConfiguration;
        }
    }
}
