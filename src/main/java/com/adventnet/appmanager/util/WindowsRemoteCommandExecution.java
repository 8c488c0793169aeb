package com.adventnet.appmanager.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs a numbered remote action on a Windows host and splits its text output into lines.
 */
public class WindowsRemoteCommandExecution {

    
    String command;
    String directory;
    int timeout;

    static final String HOSTFLAG = "\\\\";	//NO I18N

    /**
     * Expects five arguments in order: host, user, password, numeric action code and action
     * parameters; fewer throw before any call is made.
     */
    public static void main(String[] args) {

        String host = args[0];
        String username = args[1];
        String password = args[2];
        String actionCode = args[3];
        String rcdParams = args[4];

        WindowsRemoteCommandExecution wrc = new WindowsRemoteCommandExecution();
        Hashtable<String,Vector<String>> result = null;
        try {
            result = wrc.executeCommand(host, username, password, Integer.parseInt(actionCode), rcdParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StartUtil.printStr("output : "+result);	//No i18N
    }

    /**
     * @param time used to specify the time out value in minutes
     */
    public void setTimeout(int time) {
        // Minutes; multiplied by 60 before being passed on, so 2 becomes 120 seconds. Left unset
        // it is 0.
        this.timeout = time;
    }
    
    /**
     * fetch the windows  output  synchronously
     * @param host
     * @param userName
     * @param password
     * @param actionCode
     * @param rcdParams
     * @return the output of the command
     * @throws Exception any exception during reading of  result
     */
    public Hashtable<String,Vector<String>> executeCommand(String host,String userName,String password, int actionCode, String rcdParams) 
    throws Exception {
        return executeCommand(host,null, userName, password, actionCode, rcdParams);
    }

    /**
     * fetch the windows output synchronously
     * @param host
     * @param domain
     * @param userName
     * @param password
     * @param actionCode
     * @param rcdParams
     * @return the output of the command
     * @throws Exception any exception during reading of  result
     */
    private Hashtable<String,Vector<String>> executeCommand(String host,String domain, String userName, String password, int actionCode, String rcdParams)
    throws Exception
    {
        if(domain != null)
        {
            userName = domain+"\\"+userName;
        }
        Hashtable<String,Vector<String>> toReturn = new Hashtable<>();

        Vector<String> output = new Vector<>();
        HashMap<String,String> cmdOutput = AppManagerRemComUtil.getCommandOutput(host, userName, password, actionCode, rcdParams, timeout*60, false);
        String outputString = cmdOutput.get("outputString");
        String errorString = cmdOutput.get("errorString");
        String errCode=cmdOutput.get("status");

        // Any non-empty error text wins over output, even when some output was also returned.
        if(errorString != null && !"".equals(errorString))
        {
            throw new Exception("ErrorMsg:"+errorString);
        }
        else if(outputString.equals("") && errCode!=null && !"0".equals(errCode)){
            throw new Exception("ErrorCode:"+errCode);
        }
        output = convertToVector(outputString);
        // The lines are always stored under the single key "result".
        toReturn.put("result", output);
        return toReturn;
    }

    private Vector<String> convertToVector(String str) {
        // Consecutive newlines collapse, so blank lines never appear in the result.
        StringTokenizer st = new StringTokenizer(str, "\n");
        Vector<String> outputVector = new Vector<>();
        while (st.hasMoreTokens()) {
            String lineFromOutput = st.nextToken();
            // Strips one trailing carriage return so CRLF output matches LF output, e.g. "abc\r"
            // becomes "abc".
            if (lineFromOutput.charAt(lineFromOutput.length()-1) == '\r') {
                lineFromOutput = lineFromOutput.substring(0, lineFromOutput.length()-1);
            }
            outputVector.add(lineFromOutput);
        }
        return outputVector;
    }
}
