/*
 * Collects monitoring data from an SAP Business One integration server over HTTP and returns it as
 * newline-separated key=value lines and pipe-delimited table blocks. callMain first runs
 * CheckAuthentication, then always gathers cockpit attributes, and optionally gathers transaction,
 * SLD and user tables according to the DCComponents flags. Every API call goes through getAPIdata,
 * which posts a request body, converts the XML reply to JSON and reduces it to either the response
 * object or an object holding an "apierror" key. Batches of requests run in parallel via fixed
 * thread pools through getCallableforAPIData. All results are appended to the shared data buffer
 * in call order.
 */
package com.me.apm.server.sapb1.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class SAPBusinessOneDataCollector implements CustomDCInf {

    /**
     * Output buffer shared by every collector method; each appends its lines in the order callMain
     * invokes them, and callMain does not reset it.
     */
    StringBuilder data = new StringBuilder();
    /**
     * Copy of the connection properties (host, port, username, password, resourceid, sldadapters)
     * read by getAPIdata from pool threads; it is filled before any task is submitted and only
     * read afterwards.
     */
    Properties dcprops = new Properties();

    @Override
    public Properties CheckAuthentication(Properties props) {

        // Success and failure both set script_availability, with opposite senses: "0" plus
        // availability "1" on success, "1" plus availability "0" via returnAuthFailed.
        Properties toreturn = new Properties();

        try {
            // The probe sends the same user-list request that getUserData uses, so passing here
            // means that API call is permitted.
            URLDatacollectorUtil urldc = new URLDatacollectorUtil(true);
            urldc.setFormSubmissionData("P", SAPBusinessOneUtil.userListrequest);
            try {
                // Validates the port up front so a bad value gives a specific message; a missing
                // port also lands here because Integer.parseInt(null) throws
                // NumberFormatException.
                Integer.parseInt(props.getProperty("port"));
            } catch (NumberFormatException ex) {
                return returnAuthFailed(FormatUtil.getString("error.port.required"));
            }
            HashMap<String, Object> result = urldc.getData(props.getProperty("host"), Integer.parseInt(props.getProperty("port")), false, props.getProperty("username"), props.getProperty("password"), SAPBusinessOneUtil.urlPath);

            // A result without an "authentication" entry is treated as "failed", and its "error"
            // text (or "error" if null) is returned.
            String auth = (String) result.getOrDefault("authentication", "failed");
            if ("passed".equalsIgnoreCase(auth)) {
                toreturn.setProperty("script_availability", "0");
                toreturn.setProperty("availability", "1");
                toreturn.setProperty("authentication", "passed");
                return toreturn;
            }

            return returnAuthFailed((String) result.get("error"));
        }catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logERPDC("SAPBusinessOneDataCollector :: CheckAuthentication() :: RESOURCEID: " + props.getProperty("resourceid") + " :: Exception during authentication :: ErrorMessage: " + ex.getMessage());
            // A null exception message is mapped to "error" by returnAuthFailed.
            return returnAuthFailed(ex.getMessage());
        }
    }

    @Override
    public String callMain(Properties props) {
        // Properties must be copied before any collection step, because getAPIdata reads
        // connection details only from dcprops.
        dcprops.putAll(props);

        Properties toreturn = CheckAuthentication(props);
        Properties dcComponents = new Properties();
        // The "1" default is not reached in practice, since both outcomes of CheckAuthentication
        // set this key; "1" here means authentication failed.
        String availability = toreturn.getProperty("script_availability", "1");
        data.append("script_availability=").append(availability).append("\n");
        // On failure the error text is written twice, as script_message and
        // custom_dc_error_message, and no metric data is collected.
        if ("1".equals(availability)) {
            data.append("script_message=").append(toreturn.getProperty("error")).append("\n");
            data.append("script_code=").append("error").append("\n");
            data.append("custom_dc_error_code=").append("error").append("\n");
            data.append("custom_dc_error_message=").append(toreturn.getProperty("error")).append("\n");
            return data.toString();
        }
        data.append("script_message=").append("am.datacollection.success").append("\n");
        data.append("script_code=").append("information").append("\n");
        data.append("custom_dc_error_code=").append("information").append("\n");
        data.append("custom_dc_error_message=").append("am.datacollection.success").append("\n");
        // DCComponents must be a Properties object whose values are Boolean; an absent key counts
        // as false, and a non-Boolean value makes the casts below throw ClassCastException, which
        // callMain does not catch.
        if(props.containsKey("DCComponents")){
            dcComponents=(Properties) props.get("DCComponents");
            AMLog.logERPDC("SAPBusinessOneDataCollector :: callMain() :: RESOURCEID: " + props.getProperty("resourceid") + " :: DCComponents: " + dcComponents);
        }

        // Cockpit attributes are always collected once authentication passes; the other three
        // tables depend on their flags.
        getCockpitData();
        if((Boolean)dcComponents.getOrDefault("transactionData", false)){
            getTransactionData();
        }
        if((Boolean)dcComponents.getOrDefault("Sld", false)){
            getSLDData();
        }
        if((Boolean)dcComponents.getOrDefault("Users", false)){
            getUserData();
        }

        return data.toString();
    }

    private void getCockpitData() {
        List<Callable<JSONObject>> taskList = new ArrayList();
        ExecutorService exeServ = null;
        try {
            // Column positions within each attribute row from getCockpitAttributes: name, API id,
            // API type, data type.
            int attributeNameIndex = 0, apiIdIndex = 1, apiTypeIndex = 2, dataTypeIndex = 3;
            ArrayList<ArrayList<String>> cockpitList = SAPBusinessOneUtil.getCockpitAttributes();
            for (ArrayList<String> attributeDetails : cockpitList) {
                // Placeholders #TYPE# and #ID# in the request template are filled from the row,
                // giving one request per attribute.
                String requestStr = SAPBusinessOneUtil.cockpitrequest.replace("#TYPE#", attributeDetails.get(apiTypeIndex)).replace("#ID#", attributeDetails.get(apiIdIndex));
                taskList.add(getCallableforAPIData(requestStr));
            }
            // One thread per attribute so all requests run at once; an empty attribute list makes
            // newFixedThreadPool throw IllegalArgumentException, which the outer catch logs, and
            // no attribute lines are written.
            exeServ = Executors.newFixedThreadPool(cockpitList.size());
            // invokeAll blocks until every task finishes and returns futures in task order, so
            // index i matches cockpitList row i.
            List<Future<JSONObject>> cockPitValue = exeServ.invokeAll(taskList);
            for (int i = 0; i < cockPitValue.size(); i++) {
                try {
                    JSONObject response = cockPitValue.get(i).get();
                    // Attributes whose call failed are simply omitted from the output; a response
                    // without "res", such as the empty object from a failed login, throws
                    // JSONException and is logged by the per-row catch.
                    if (!response.has("apierror")) {
                        String value = response.getString("res");
                        String dataType = cockpitList.get(i).get(dataTypeIndex);
                        String attributeName = cockpitList.get(i).get(attributeNameIndex);
                        AMLog.logERPDC("SAPBusinessOneDataCollector :: getCockpitData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: Cockpit Attribute: " + attributeName + " : API Value:" + value);
                        // This one attribute is a date and is reformatted with the "yy-MM-dd"
                        // pattern; all others go through parseValue with their declared data type.
                        if ("lastStartofB1iP".equals(attributeName)) {
                            value = SAPBusinessOneUtil.getDefaultFormatedDate(value, "yy-MM-dd");
                        } else {
                            value = SAPBusinessOneUtil.parseValue(value, dataType, attributeName);
                        }
                        data.append(attributeName).append("=").append(value).append("\n");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.logERPDC("SAPBusinessOneDataCollector :: getCockpitData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: CockpitIndex: " + i + " :: Exception while fetching cockpit data :: ErrorMessage: " + ex.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPBusinessOneDataCollector :: getCockpitData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + ":: Exception in getCockpitData :: ErrorMessage: " + e.getMessage());
        } finally {
            shutDownExecutorService(exeServ);
        }
    }

    private void getTransactionData() {
        List<Callable<JSONObject>> taskList = new ArrayList();
        ExecutorService exeServ = null;
        try {
            Properties transStatus = new Properties();
            // Integer keys 0 to 4 are both the status code sent in each request and the row index,
            // so transStatus.get(i) labels row i; getProperty would not find these non-String
            // keys, hence get.
            transStatus.put(0, "STARTED");
            transStatus.put(1, "INCOMMIT");
            transStatus.put(2, "INROLLBACK");
            transStatus.put(3, "COMPLETED");
            transStatus.put(4, "CANCELLED");
            for (int status = 0; status < 5; status++) {
                // Each request asks for one status over the last one day, filling #DAYS# with 1
                // and #STATUS# with the loop index.
                String requestStr = SAPBusinessOneUtil.transactionrequest.replace("#DAYS#", "1").replace("#STATUS#", String.valueOf(status));
                taskList.add(getCallableforAPIData(requestStr));
            }
            exeServ = Executors.newFixedThreadPool(transStatus.size());
            List<Future<JSONObject>> transData = exeServ.invokeAll(taskList);

            // Table start and end markers plus the header line are written even if every row
            // fails, so the block is always well formed.
            data.append("<--table transactionData starts-->\n");
            data.append("transStatus|transDuration|noOfProcessedMessages|sizeOfInboundMessages\n");
            for (int i = 0; i < transData.size(); i++) {
                try {
                    JSONObject response = transData.get(i).get();
                    if (!response.has("apierror")) {
                        // Integer division truncates at each step, e.g. duration 150000 becomes
                        // 150, then 2; size 3500000 becomes 3417, then 3.
                        long duration = (Long.parseLong(response.getString("duration")) / 1000) / 60;
                        long size = (Long.parseLong(response.getString("size")) / 1024) / 1024;
                        // Rows for failed statuses are skipped, so the table may hold fewer than
                        // five rows.
                        data.append(transStatus.get(i)).append("|").append(duration).append("|");
                        data.append(response.getString("count")).append("|").append(size).append("\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logERPDC("SAPBusinessOneDataCollector :: getTransactionData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: TransactionIndex: " + i + " :: Exception while getting transaction data :: ErrorMessage: " + e.getMessage());
                }
            }
            data.append("<--table transactionData ends-->\n");
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logERPDC("SAPBusinessOneDataCollector :: getTransactionData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: Exception in getTransactionData :: ErrorMessage: " + ex.getMessage());
        } finally {
            shutDownExecutorService(exeServ);
        }
    }

    private void getSLDData() {
        List<Callable<JSONObject>> taskList = new ArrayList();
        ExecutorService exeServ = null;
        try {
            // The table opens before the adapter check, and the finally block closes it, so an
            // early return still yields an empty, well-formed block.
            data.append("<--table Sld starts-->\n");
            data.append("sysid|sldname|systemtype|adapter|status|Display Name\n");

            // sldadapters is a comma-separated list; parts are used untrimmed, so spaces around
            // commas stay in the adapter name.
            String types = dcprops.getProperty("sldadapters");
            if(types==null || types.isEmpty()){
                AMLog.logERPDC("SAPBusinessOneDataCollector :: getSLDData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: Adapters not selected for SLD");
                return;
            }

            ArrayList<String> typeList = new ArrayList<>(Arrays.asList(types.split(",")));
            for(String eachType : typeList){
                String requestStr = SAPBusinessOneUtil.sldrequest.replace("#ADAPTER#", eachType);
                taskList.add(getCallableforAPIData(requestStr));
            }
            // One thread per adapter; invokeAll keeps task order, so slddata index i belongs to
            // typeList entry i.
            exeServ = Executors.newFixedThreadPool(typeList.size());
            List<Future<JSONObject>> slddata = exeServ.invokeAll(taskList);
            for (int i = 0; i < slddata.size(); i++) {
                try {
                    JSONObject response = slddata.get(i).get();
                    if(!response.has("apierror")){
                        // XML.toJSONObject yields a single JSONObject for one entry element and a
                        // JSONArray for repeated ones, so both shapes are normalised into
                        // entriesArray; a missing entry means the adapter has no systems and adds
                        // no rows.
                        Object entry = response.getJSONObject("list").opt("entry");
                        if(entry!=null){
                            JSONArray entriesArray = new JSONArray();
                            if(entry instanceof JSONObject){
                                entriesArray.put((JSONObject)entry);
                            }else if(entry instanceof JSONArray){
                                entriesArray = (JSONArray)entry;
                            }
                            // Called once per adapter in turn, each call creating and shutting
                            // down its own pool before the next adapter is processed.
                            testSLDConnectivity(entriesArray, typeList.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logERPDC("SAPBusinessOneDataCollector :: getSLDData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: SLDIndex: " + i + " :: Exception while fetching SLD data :: ErrorMessage: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.append("<--table Sld ends-->\n");
            shutDownExecutorService(exeServ);
        }
    }

    private void testSLDConnectivity(JSONArray systemList, String adapter) {
        ExecutorService exeServ = null;
        try {
            List<Callable<JSONObject>> taskList = new ArrayList();
            for(int i=0; i< systemList.length(); i++) {
                JSONObject entry = systemList.getJSONObject(i);
                String systemid = entry.getString("sysid");
                // One connectivity test per system, built from its sysid and the adapter name.
                String requestStr = SAPBusinessOneUtil.sldtestcon.replace("#SYSTEMID#", systemid).replace("#ADAPTER#", adapter);
                taskList.add(getCallableforAPIData(requestStr));
            }
            // An empty system list makes newFixedThreadPool throw IllegalArgumentException, which
            // the outer catch logs without adding rows.
            exeServ = Executors.newFixedThreadPool(systemList.length());
            List<Future<JSONObject>> testcon = exeServ.invokeAll(taskList);
            for (int i = 0; i < testcon.size(); i++) {
                try {
                    JSONObject entry = systemList.getJSONObject(i);
                    JSONObject response = testcon.get(i).get();
                    // A failed test call or a missing "test.status" field both report "unknown"
                    // instead of dropping the row, so each listed system still appears.
                    String status = "unknown";
                    if (!response.has("apierror")) {
                        status = response.optString("test.status", "unknown");
                    }
                    // Key column joins sysid and adapter, e.g. sysid "S1" with adapter "HTTP"
                    // gives "S1_HTTP", so the same system under two adapters yields distinct rows.
                    String primarycolumn = entry.getString("sysid")+"_"+adapter;
                    data.append(primarycolumn).append("|").append(entry.getString("name")).append("|");
                    data.append(entry.getString("systype")).append("|").append(adapter).append("|").append(status).append("|").append(entry.getString("sysid")).append("\n");
                } catch (Exception e) {
                    // A malformed entry (missing sysid, name or systype) skips only that row and
                    // is printed, not logged.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPBusinessOneDataCollector :: testSLDConnectivity() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: Exception in testSLDConnectivity :: ErrorMessage: " + e.getMessage());
        } finally {
            shutDownExecutorService(exeServ);
        }
    }

    private void getUserData() {
        try{
            data.append("<--table Users starts-->\n");
            data.append("username|roles|status|expiresOn|DaysToExpire\n");
            // A single request with no thread pool; the user list is one call.
            JSONObject response = getAPIdata(SAPBusinessOneUtil.userListrequest);
            if(!response.has("apierror")){
                // get throws JSONException when no user element exists; the catch logs it and
                // finally still closes the table.
                Object usersList = response.getJSONObject("admin.users.list").get("user");
                JSONArray userArr = new JSONArray();
                // Same single-object-or-array normalisation as SLD entries, since one user arrives
                // as a JSONObject and several as a JSONArray.
                if(usersList instanceof JSONObject){
                    userArr.put((JSONObject)usersList);
                }else if(usersList instanceof JSONArray){
                    userArr = (JSONArray)usersList;
                }
                fetchUserDataFromResponse(userArr);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.logERPDC("SAPBusinessOneDataCollector :: getUserData() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: Exception while fetching user data :: ErrorMessage: " + ex.getMessage());
        }finally{
            data.append("<--table Users ends-->\n");
        }
    }

    /**
     * Any user missing name, roles, active or expires throws and aborts the remaining users; rows
     * already appended stay in the buffer.
     */
    private void fetchUserDataFromResponse(JSONArray userArr) throws Exception{
        for(int i=0; i< userArr.length(); i++) {
            JSONObject user = userArr.getJSONObject(i);
            data.append(user.getString("name")).append("|").append(user.getString("roles")).append("|");
            // Only an "active" value of "true", in any case, maps to Active; anything else is
            // Inactive.
            data.append("true".equalsIgnoreCase(user.getString("active")) ? "Active" : "Inactive").append("|").append(user.getString("expires")).append("|");
            data.append(SAPBusinessOneUtil.calculateDays(user.getString("expires"))).append("\n");
        }
    }

    /**
     * Returns one of three shapes: the "response" object on status OK, an object with "apierror"
     * on a non-OK status or exception, or an empty object when authentication did not pass.
     */
    private JSONObject getAPIdata(String requestStr) {
        JSONObject resp = new JSONObject();
        try {
            URLDatacollectorUtil urldc = new URLDatacollectorUtil(true);
            urldc.setFormSubmissionData("P", requestStr);
            String host = dcprops.getProperty("host");
            // Port is parsed on every call; CheckAuthentication has already rejected non-numeric
            // ports before any collector runs.
            int port = Integer.parseInt(dcprops.getProperty("port"));
            HashMap<String, Object> result = urldc.getData(host, port, false, dcprops.getProperty("username"), dcprops.getProperty("password"), SAPBusinessOneUtil.urlPath);
            AMLog.info("SAP BusinessOne API Data:"+host+"_"+port+":Request:"+ requestStr+", Response:"+result);
            String auth = (String) result.getOrDefault("authentication", "failed");
            if ("passed".equalsIgnoreCase(auth)) {
                String responseStr = (String) result.get("htmlresponse");
                // The reply must have an api.response root with a status object whose desc is
                // compared after trimming; any other structure throws and is reported as apierror.
                JSONObject jsonResponse = XML.toJSONObject(responseStr).getJSONObject("api.response");
                AMLog.info("SAP BusinessOne API JSON Response Data:"+host+"_"+port+":Request:"+ requestStr+", JSON Response:"+jsonResponse);
                JSONObject jsonStatus = jsonResponse.getJSONObject("status");
                String status = jsonStatus.getString("desc").trim();
                if(!"OK".equalsIgnoreCase(status)){
                    AMLog.logERPDC("SAPBusinessOneDataCollector :: getAPIdata() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: API Data:" + host+"_"+port+ " :: Request: " + requestStr + " :: Status Failed:" + jsonStatus.toString());
                    resp.put("apierror", status);
                } else {
                    // Replaces resp entirely, so callers receive only the inner response object on
                    // success.
                    resp = jsonResponse.getJSONObject("response");
                }
            }
        } catch (Exception e) {
            try{
                // A null exception message becomes "error", so the apierror key is always present
                // in this path.
                String error = (e.getMessage()!=null) ? e.getMessage() : "error";
                resp.put("apierror", error);
                AMLog.logERPDC("SAPBusinessOneDataCollector :: getAPIdata() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: " + dcprops.getProperty("host")+"_"+dcprops.getProperty("port") + " :: Request: " + requestStr + " :: Exception while calling API :: ErrorMessage: " + error);
            }catch(Exception e1){
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return resp;
    }

    private Callable<JSONObject> getCallableforAPIData(String requestStr) {
        // The anonymous class captures requestStr, which must be effectively final, and runs
        // getAPIdata on a pool thread; getAPIdata catches its own exceptions, so the future always
        // completes normally.
        Callable<JSONObject> cockpitCallable = new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                JSONObject response = getAPIdata(requestStr);
                return response;
            }
        };
        return cockpitCallable;
    }

    private void shutDownExecutorService(ExecutorService exeServ) {
        try {
            if (exeServ != null) {
                // invokeAll has already waited for every task, so shutdown normally returns at
                // once; the 60 second wait and shutdownNow only matter for threads still running.
                exeServ.shutdown();
                if ((exeServ != null) && (!exeServ.awaitTermination(60, TimeUnit.SECONDS))) {
                    exeServ.shutdownNow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logERPDC("SAPBusinessOneDataCollector :: shutDownExecutorService() :: RESOURCEID: " + dcprops.getProperty("resourceid") + " :: Exception while shutting down executor service :: ErrorMessage: " + e.getMessage());
        }
    }

    /**
     * Shared by every failure path of CheckAuthentication; a null error becomes "error" so
     * callMain never writes "null" as the message.
     */
    private Properties returnAuthFailed(String error) {
        Properties toreturn = new Properties();
        toreturn.setProperty("script_availability", "1");
        toreturn.setProperty("availability", "0");
        toreturn.setProperty("error", (error != null) ? error : "error");
        toreturn.setProperty("authentication", "failed");
        return toreturn;
    }

    /**
     * Sends one raw request for manual testing: args are host, port, username, password and
     * request body, with an optional sixth URL path overriding the default; fewer than five args
     * throw ArrayIndexOutOfBoundsException, which the catch prints.
     */
    public static void main(String[] args) {
        StartUtil.printStr("SAP Business one API");
        SAPBusinessOneDataCollector dc = new SAPBusinessOneDataCollector();
        try {
            Properties p = new Properties();
            p.put("host", args[0]);
            p.put("port", args[1]);
            p.put("username", args[2]);
            p.put("password", args[3]);
            dc.dcprops.putAll(p);
            String requestStr = args[4];
            String urlpath = SAPBusinessOneUtil.urlPath;
            if(args.length > 5){
                urlpath = args[5];
            }
            URLDatacollectorUtil urldc = new URLDatacollectorUtil(true);
            urldc.setFormSubmissionData("P", requestStr);
            HashMap<String, Object> result = urldc.getData(dc.dcprops.getProperty("host"), Integer.parseInt(dc.dcprops.getProperty("port", "8080")), false, dc.dcprops.getProperty("username", "B1iadmin"), dc.dcprops.getProperty("password"), urlpath);
            StartUtil.printStr("Response from SAP Business One IF API: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
