/*
 * Forwards events to SIEM receivers as UDP datagrams and keeps per-product SIEM settings in
 * memory. The ID-based path, getSIEMDetailsAndProcessEventForID, loads one profile through
 * SIEMDao, fills its message templates from the event's properties and sends the result through
 * processSIEMEvent and sendUDPPacket. Access and audit log entries instead go through
 * checkCriteriaAndPushToQueue, which matches them against the shared productVSConfigModel map and
 * enqueues TPISIEMQueueTask objects for later sending. handleConfigOperation writes configuration
 * through SIEMDao and, after a successful add or update, refreshes that map via
 * loadOperationIdsForModules, so queuing sees a product only once it has been loaded there.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.SIEMConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.SIEMDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConfigModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMConnParamModel;
import com.adventnet.me.opmanager.service.tpiservice.model.siem.SIEMFormatModel;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPISIEMQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPISIEMQueueTask;
import com.adventnet.me.opmanager.service.tpiservice.util.SIEMUtil;

import java.beans.PropertyChangeEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

public class SIEMService extends TPIService {

    /**
     * Lazily created by getInstance and separate from any instance that TPIServiceFactory builds
     * through the factory-model constructor.
     */
    private static SIEMService instance;

    // Key is the Product Name, Value is the SIEM Config Model containing the SIEM settings
    public static Map<String, SIEMConfigModel> productVSConfigModel = new HashMap<>();


    /**
     * Runs the full TPIService setup from the factory model: loggers, conf handler and HTTP
     * client, then construct(), which is empty here.
     */
    public SIEMService(TPIServiceFactoryModel factoryModel) {
        super(factoryModel);
    }

    /**
     * Leaves every inherited field unset and does not call construct(), so the singleton from
     * getInstance has no HTTP client, loggers or conf handler from the base class.
     */
    public SIEMService() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SIEMService getInstance() {
        if (instance == null) {
            instance = new SIEMService();
        }
        return instance;
    }


    /**
     * Get SIEM Details from ID and process the SIEM Event
     */
    public Properties getSIEMDetailsAndProcessEventForID(String log_type, Long id, Map<String, Properties> dynamicVariables) {
        TPIConstants.getDebugLogger().debugLog("TPISIEM | SIEMService | getSIEMDetailsAndProcessEventForID() | log_type : " + log_type + " | id : " + id);

        // Stays empty when the id is positive but no profile is found, so the caller then gets no
        // success key at all.
        Properties reportProps = new Properties();
        try {

            // A null id fails on unboxing here and is reported through the catch block; zero and
            // negative ids take the else branch.
            if (id > 0) {
                SIEMConfigModel model = getSIEMDetailsForID(id);
                if (model != null) {
                    SIEMConnParamModel conn = model.getConnParam();
                    SIEMFormatModel format = model.getSiemProfileFormat();
                    HashMap map = new HashMap<String, String>();

                    String message = format.getAlert_message();

                    // Structured formats contribute each array item's key and value after variable
                    // replacement in both, using the alertProperties and npProperties sets; a
                    // later item whose key resolves to the same text overwrites an earlier one.
                    if (format.isStructured()) {
                        JSONArray msg_array = format.getStructuredMessage();
                        for (int i = 0; i < msg_array.length(); i++) {
                            String key = msg_array.getJSONObject(i).getString("key");
                            String value = msg_array.getJSONObject(i).getString("value");

                            if (key != null && value != null) {
                                key = TPIConstants.getOpmVariables().replaceOpmVariables(key, dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                                value = TPIConstants.getOpmVariables().replaceOpmVariables(value, dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                                map.put(key, value);
                            }
                        }
                    }

                    // When the profile asks for the event's own severity, the alert's severity
                    // property (default "1") is mapped through SIEMConstants.sevMap and written
                    // onto the format object before sending; a key missing from sevMap throws and
                    // is reported through the catch.
                    if (format.getSeverity() == SIEMConstants.opm_sev) {
                        String alertTypeId = dynamicVariables.get("alertProperties").getProperty("severity");
                        alertTypeId = (alertTypeId != null) ? alertTypeId : "1"; // default severity

                        format.setSeverity(Integer.parseInt(SIEMConstants.sevMap.get(alertTypeId).toString()));
                    }

                    // The raw message template gets the same variable replacement and is also
                    // returned as rawMessage in the report.
                    message = TPIConstants.getOpmVariables().replaceOpmVariables(message, dynamicVariables.get("alertProperties"), dynamicVariables.get("npProperties"), false);
                    map.put("RAW_MESSAGE", message);


                    // For the log type ALARM_EVENT a send failure is rethrown by processSIEMEvent
                    // and reported through the catch below; for other log types it comes back as
                    // false.
                    boolean isSuccess = processSIEMEvent(log_type, format, conn, map);
                    reportProps.setProperty("message", "ID : " + model.getSiemProfileId());
                    reportProps.setProperty("ticketDescription", dynamicVariables.get("alertProperties").containsKey("message")?dynamicVariables.get("alertProperties").getProperty("message"):"");
                    reportProps.setProperty("rawMessage", message != null ? message : "");
                    reportProps.setProperty("success", String.valueOf(isSuccess));
                }
            } else {
                TPIConstants.getDebugLogger().log("TPISIEM | SIEMService | getSIEMDetailsAndProcessEventForID() | Invalid ID provided: " + id);
                reportProps.setProperty("message", TPIConstants.getI18NUtil().getString("webclient.siem.failedtoforward") + " - id :" + id);
                reportProps.setProperty("success", "false");
            }
        } catch (Exception e) {
            // Any failure, whether in lookup, template replacement or sending, yields
            // success=false with the localized failed-to-forward text and the id.
            TPIConstants.getDebugLogger().log("TPISIEM | SIEMService | getSIEMDetailsAndProcessEventForID() | Error while processing SIEM event: " + e.getMessage());
            reportProps.setProperty("message", TPIConstants.getI18NUtil().getString("webclient.siem.failedtoforward") + " - id :" + id);
            reportProps.setProperty("success", "false");
        }
        return reportProps;
    }


    /**
     * Get SIEM Details from ID - Connection and Format
     */
    public SIEMConfigModel getSIEMDetailsForID(Long id) {
        // Returns the combined connection and format settings; a null result makes the caller send
        // nothing.
        return SIEMDao.getSIEMProfileDetailsForId(id, this);
    }


    /**
     * Process SIEM Event
     */
    public boolean processSIEMEvent(String log_type, SIEMFormatModel format, SIEMConnParamModel conn, HashMap map) throws Exception {
        TPIConstants.getDebugLogger().debugLog(" SIEMService | processSIEMEvent() started");
        boolean isSuccess = false;
        try {
            // The formatter builds the wire text from the log type, the format settings and the
            // template map; its exceptions follow the same rethrow rule as send errors.
            String msgInRFC5424 = SIEMUtil.getInstance().formatMessageToRFC(log_type, format, map);
            sendUDPPacket(msgInRFC5424, conn.getHost(), conn.getPort());
            isSuccess = true;
        }catch (Exception e){
            TPIConstants.getDebugLogger().log("Error while sending UDP packet: " + e);
            // Only ALARM_EVENT failures propagate, so the ID-based caller can mark them failed;
            // other log types just get false.
            if (log_type.equalsIgnoreCase("ALARM_EVENT")) {
                throw e;
            }

        }
        return isSuccess;
    }


    /**
     * Send UDP Packet
     */
    public void sendUDPPacket(String message, String destinationHost, int destinationPort) throws Exception {
        // Sends the whole message as a single datagram on a fresh socket that try-with-resources
        // closes; UDP gives no delivery acknowledgement, so returning normally only means the
        // packet was handed to the socket.
        try {
            TPIConstants.getDebugLogger().debugLog("SIEMService | sendUDPPacket() | UDP packet send to " + destinationHost + ":" + destinationPort + " started");
            // Create a UDP socket
            try (DatagramSocket socket = new DatagramSocket()) {

                // Convert the message to bytes
                byte[] messageBytes = message.getBytes();

                // Resolve destination address
                InetAddress destAddress = InetAddress.getByName(destinationHost);

                // Create a UDP datagram packet
                DatagramPacket packet = new DatagramPacket(messageBytes, messageBytes.length, destAddress, destinationPort);

                // Send the packet
                socket.send(packet);
            }

            TPIConstants.getDebugLogger().debugLog("SIEMService | sendUDPPacket() | UDP packet sent to " + destinationHost + ":" + destinationPort);
        }catch (Exception e){
            // Unknown hosts from InetAddress.getByName and socket errors are logged and rethrown
            // unchanged for processSIEMEvent to handle.
            TPIConstants.getDebugLogger().log("SIEMService | sendUDPPacket() | Error while sending UDP packet: " + e);
            throw e;
        }

    }


    /**
     * Check the criteria for the SIEM Event and push it to the queue
     */
    public void checkCriteriaAndPushToQueue(String log_type, HashMap map){
        TPIConstants.getDebugLogger().debugLog("TPISIEM | SIEMService | checkCriteriaAndPushToQueue() | productVSConfigModel size : " + productVSConfigModel.size() +  " | log_type " + log_type);
        if(log_type.equalsIgnoreCase("AUDIT_LOG")) {
            TPIConstants.getDebugLogger().debugLog("TPISIEM | SIEMService | checkCriteriaAndPushToQueue() | details | operation id - " + map.get("OPERATIONID") + " | DateandTime - " + map.get("DateandTime"));
        }
        // One try wraps the whole loop, so an exception for one product (for example an audit map
        // without OPERATIONID) stops tasks for the products not yet visited.
        try {
            for (Map.Entry<String, SIEMConfigModel> entry : productVSConfigModel.entrySet()) {

                SIEMConfigModel siemConfigModel = entry.getValue();
                // Access log entries go to every product with access logging enabled, and all
                // those tasks share the same map object.
                if (log_type.equalsIgnoreCase("ACCESS_LOG") && siemConfigModel.isAccessLogEnabled()) {
                    TPISIEMQueueTask task = new TPISIEMQueueTask(siemConfigModel.getAccessLogFormat(), siemConfigModel.getConnParam(), map, log_type);
                    TPISIEMQueueHandler.getInstance().addTask(task);
                } else if (log_type.equalsIgnoreCase("AUDIT_LOG")) {
                    // Audit entries are queued only for products whose audit criteria contain the
                    // entry's OPERATIONID, parsed as a Long from its string form; an OPERATIONID
                    // of "2005" matches a criteria key of 2005L.
                    if (!siemConfigModel.getAuditCriteria().isEmpty()) {
                        if (siemConfigModel.getAuditCriteria().containsKey(Long.valueOf(map.get("OPERATIONID").toString()))) {
                            // Each product's task gets its own copy of the map, so a later
                            // product's Modules value does not change tasks already queued.
                            HashMap taskMap = new HashMap(map);
                            // Modules holds the module name that the criteria map gives for this
                            // operation ID.
                            taskMap.put("Modules", siemConfigModel.getAuditCriteria().get(Long.valueOf(map.get("OPERATIONID").toString())));
                            TPISIEMQueueTask task = new TPISIEMQueueTask(siemConfigModel.getAuditFormat(), siemConfigModel.getConnParam(), taskMap, log_type);
                            TPISIEMQueueHandler.getInstance().addTask(task);
                        }
                    }

                }
            }

        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMService - checkCriteriaAndPushToQueue - Error while adding task to TPISIEMQueue : Exception - " + e   );
        }
    }


    /**
     * Load the operation ids for the modules
     */
    public void loadOperationIdsForModules(SIEMConfigModel model, ArrayList<String> modulename){
        // Replaces the model's audit criteria with the operation-ID-to-module map read for the
        // given module names, then publishes the model under its product name, replacing any
        // earlier entry.
        try {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMService - loadOperationIdsForModules - Started");
            // Get the operation ids for the modules
            Map<Long, String> criteria = SIEMDao.getAuditOperationIdVsModuleName(modulename, this);
            model.setAuditCriteria(criteria);
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMService - loadOperationIdsForModules | SIEMService.productVSConfigModel Audit criteria map for " + model.getProductName() + " - " + model.getAuditCriteria());
            // The model is published only after its criteria are set; if the DAO call throws, the
            // map keeps its previous entry for this product.
            SIEMService.productVSConfigModel.put(model.getProductName(), model);
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMService - loadOperationIdsForModules - Completed");
        } catch (Exception e) {
            TPIConstants.getDebugLogger().log("TPISIEM - SIEMService - loadOperationIdsForModules - Error while loading operation ids for modules : " + e);
        }

    }


    /**
     * Handle the SIEM Config Operation (Add, Update, Delete)
     */
    public boolean handleConfigOperation(SIEMConfigModel model) throws TPIException  {
        String operation = model.getOperation();

        // The operation is matched case-insensitively: add and update share one path, delete
        // resets the product's stored config, and any other value throws TPIException.
        switch (operation.toLowerCase()) {
            case "add":
            case "update":
                return addUpdateConfig(model);
            case "delete":
                return deleteConfig(model);
            default:
                throw new TPIException("Invalid operation", "Invalid operation: " + operation);
        }
    }

    /**
     * Add or Update the SIEM Config
     */
    private boolean addUpdateConfig(SIEMConfigModel model) throws TPIException {
        TPISettings tpiSettings = new TPISettings(model.getProductName());
        TPIConstants.getDebugLogger().log("SIEMService | addUpdateConfig() started");
        Boolean isAddUpdateSuccess = SIEMDao.addUpdateTPIConfiguration(tpiSettings, model, this);
        // The in-memory map is refreshed only after the database write succeeds, so a failed save
        // leaves queue matching on the old settings; the audit modules are first turned into a
        // list of module names for the DAO to resolve.
        if(isAddUpdateSuccess){
            loadOperationIdsForModules(model, SIEMUtil.getInstance().auditCriteriaModelToList(model.getAuditModules()));
        }
        TPIConstants.getDebugLogger().log("SIEMService | addUpdateConfig() completed");
        return isAddUpdateSuccess;
    }


    /**
     * Delete the SIEM Config
     */
    private boolean deleteConfig(SIEMConfigModel model) {
        // Resets the stored configuration for the model's product and returns the DAO's result.
        return SIEMDao.resetSIEMConfig(model.getProductName(), this);
    }


    /**
     * Get the SIEM Config Model for the product name
     */
    public SIEMConfigModel getConfigModel(String productName){
        // Reads the product's configuration from the database on every call, not from
        // productVSConfigModel.
        return SIEMDao.getConfigData(productName, this);
    }


    /**
     * The lifecycle hooks do nothing: this service's state lives in the static map and in per-send
     * sockets, and proxy changes are handled only by the base class.
     */
    @Override
    protected void construct() {
        // do nothing
    }

    @Override
    protected void destroy() {
        // do nothing
    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
        // do nothing
    }
}
