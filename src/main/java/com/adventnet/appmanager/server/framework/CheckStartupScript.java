package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class CheckStartupScript
{	
	public static void main(String[] args)
	{
		checkSetEnvScript();
		createLogDir();
		zipAPMInsightJavaAgent();
		manageDefaultAPMInsightMonitor();
		checkAndDeleteUnwantedJars();
	}

	static boolean isMASServer = false;

	private static void zipAPMInsightJavaAgent(){
		String FS = File.separator;
		String[] fileToBeZipped = { "apminsight.conf", "apminsight-javaagent.jar", "apminsight-javaagent-api.jar",
		                        "background-transaction.conf", "custom_instrumentation.conf", "readme.txt"};
		String javaLocation = new StringBuilder(System.getProperty("user.dir")).append(FS).append("resources").append(FS).append("apminsight").append(FS).append("java").append(FS).toString();
		String zipPath = javaLocation + "apminsight-javaagent_v16530.zip";
		
		File javaAgentFile = new File(zipPath);
		if(javaAgentFile.exists()){
			return;
		}

		File agentDir = new File(System.getProperty("user.dir") + FS + "apminsight" + FS + "self-monitor" + FS);
		File javaAgentJar = new File(agentDir, "apminsight-javaagent.jar");
		
		if(!(agentDir.exists() && javaAgentJar.exists())){
			return;

		}
		File f = new File(javaLocation);
		f.mkdirs();
	
		File[] agentFiles = agentDir.listFiles();
		try(ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipPath))){
			for(File fileToZip : agentFiles){
				if (Arrays.stream(fileToBeZipped).anyMatch(fileToZip.getName()::equals)) {
					zipOut.putNextEntry(new ZipEntry(fileToZip.getName()));
					Files.copy(fileToZip.toPath(), zipOut);
				}
			}
		} catch(Exception e){
			printStr("Error occured while zipping the java agent" + e);
		}
		
	}
	
	private static void manageDefaultAPMInsightMonitor(){ 
		String selfMonitorFilePath = System.getProperty("user.dir")+File.separator+"apminsight"+File.separator+"self-monitor"+File.separator;
		
		String confFilePath = selfMonitorFilePath+"apminsight.conf";
		File file = new File(confFilePath);
        if(file.exists()) {
        	try (FileInputStream fis = new FileInputStream(confFilePath)) {
				Properties props = new Properties();
				props.load(fis);
				
				String licenseKey = props.getProperty("license.key");
				if (null!=licenseKey && licenseKey.trim().isEmpty()) {

					String dummyLicenseKey = ("APMI_" + getRandomHexString(64));
					props.setProperty("license.key",dummyLicenseKey);					
					props.setProperty("application.name", "APM Default Monitor");
					props.setProperty("apminsight.log.level", "OFF");
					updateConfFileWithUpdatedProps(props,confFilePath);
					
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			boolean isAdminServer = checkforAdminServer();
			boolean isDefMonitorEnabled = checkIfDefaultMonitorEnabled();
			if(isAdminServer || !isDefMonitorEnabled) {
				createDummyInfoFileWithDeletedState(selfMonitorFilePath);
			}
			
        }
	}
	

	private static void createDummyInfoFileWithDeletedState(String filePath) {
		try {
			String infoFilePath = filePath +"apminsight.info";
			File file = new File(infoFilePath);
			file.createNewFile();
			
			try (FileOutputStream fos = new FileOutputStream(infoFilePath)){
				Properties props = new Properties();
				props.put("agent.state", "MARKED_FOR_DELETE");
				props.put("agent.id", "1000000");
				props.put("host.type", "");
				props.store(fos, "Updated with delete state for shutdown");
			} catch (IOException e) {
				printStr("Error while updating dummy info file");
				e.printStackTrace();
			}
		} catch (IOException e) {
			printStr("Error while creating and updating dummy info file");
			e.printStackTrace();
		}
	}
	
	private static boolean checkIfDefaultMonitorEnabled() {
		
		Properties startUpProps =  new Properties();
        String startupFilePath = System.getProperty("user.dir")+File.separator+".."+File.separator+"conf"+File.separator+"Startup.properties";
        boolean allowDefaultAPMInsightMonitor = false;
        
        try(
                FileInputStream startUpFIS = new FileInputStream(startupFilePath)){
                startUpProps.load(startUpFIS);
                
                String isDefMonitorAllowed = isMASServer ? "FALSE" : "TRUE";
                String isDefMonitorEnabledByKey = startUpProps.getProperty("APMINSIGHT_DEFAULT_MONITOR_ENABLED", isDefMonitorAllowed);
                allowDefaultAPMInsightMonitor = isDefMonitorEnabledByKey.equalsIgnoreCase("TRUE"); 
        } catch (Exception e) {
            e.printStackTrace();
        } 
		return allowDefaultAPMInsightMonitor;
	}

	private static boolean checkforAdminServer() {
        Path currentDirectory = Paths.get(System.getProperty("user.dir"));
        String homeDirectoryPath = currentDirectory.getParent().toAbsolutePath().toString();
        
        String amServerPropsFilePath = homeDirectoryPath+File.separator+"conf"+File.separator+"AMServer.properties";
        String installTxtFilePath = homeDirectoryPath+File.separator+"conf"+File.separator+"install.txt";
        Map<String,String> propsMap = new HashMap<>();
        
        File propsFile = new File(installTxtFilePath);
        if(propsFile.isFile()) {
        	propsMap.put("propsfilePath", installTxtFilePath);
        	propsMap.put("propsKey", "ServerType");
        }else {
        	propsMap.put("propsfilePath", amServerPropsFilePath);
        	propsMap.put("propsKey", "am.server.type");
        }
        Properties amServerProps =  new Properties();
        boolean isAdminServer = false;
        
        try(
            FileInputStream fis = new FileInputStream(propsMap.get("propsfilePath"))){
            amServerProps.load(fis);
            isAdminServer = "AAM".equalsIgnoreCase(amServerProps.getProperty(propsMap.get("propsKey")));
        	isMASServer = "MAS".equalsIgnoreCase(amServerProps.getProperty(propsMap.get("propsKey")));
        } catch (IOException e) {
            e.printStackTrace();
        } 
		return isAdminServer;
	}
	
	private static void updateConfFileWithUpdatedProps(Properties props,String confFilePath){
		try (FileOutputStream fos = new FileOutputStream(confFilePath)){
		    props.store(fos, "Updated Dummy License Key");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
public static String getRandomHexString(int size) {
        StringBuffer sb = new StringBuffer();
        SecureRandom secureRandom = new SecureRandom();
        final char[] HEXDIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','a','b','c','d','e','f'};        
        for (int i = 0; i < size; i++) {
        	sb.append(HEXDIGITS[secureRandom.nextInt(HEXDIGITS.length)]);
        }
        return sb.toString();
    }

	private static void checkSetEnvScript(){
        String filename = "setEnv"+(isWindows() ? ".bat":".sh");
        File file = new File("." + File.separator + filename);
        
        File bkpfile = new File("." + File.separator+"backup"+ File.separator+"configfiles"+
        		File.separator + filename);
        
        try
        {
            if(file.exists() && file.length() != 0){
				if (!FileUtils.contentEquals(file, bkpfile)) {
					FileUtils.copyFile(file,bkpfile);
				}
			}
            else{
				if((bkpfile.exists()) && (bkpfile.length() != 0)){
					FileUtils.copyFile(bkpfile, file);
					printStr("File " + filename + " taken from backup.");
				}
				else{
					printStr("File " + filename + " is corrupted and cannot be accessed. Please check the file located in apm_home/working/"+filename +" and try again.");
				}
			}        
        }
        catch (Exception e)
        {
             e.printStackTrace();    
        }
	} 
	
    public static void printStr(String s)
    {
        System.out.println(s);
    }
    
    private static boolean isWindows() 
    {
        return (System.getProperty("os.name").toLowerCase().contains("windows"));
    }
    
    private static void createLogDir(){
        try
        {
            File logDir = new File(".."+File.separator+"logs");
            File tomcatLogsDir = new File(".."+File.separator+"logs"+File.separator+"tomcat");
            File TPLogsDir = new File(".."+File.separator+"logs"+File.separator+"TPLogs");
            File logsearchDir = new File(".."+File.separator+"logs"+File.separator+"logsearch");
           
            if(!logDir.exists()){
				logDir.mkdir();
			}
            if(!tomcatLogsDir.exists()){
				tomcatLogsDir.mkdir();
			}
            if(!TPLogsDir.exists()){
				TPLogsDir.mkdir();
			}
            if(!logsearchDir.exists()){
				logsearchDir.mkdir();
			}
        }
        catch (Exception e)
        {
             e.printStackTrace();    
        }    
    }
    private static void checkAndDeleteUnwantedJars(){
		new File(".." + File.separator + "conf" + File.separator + "AMServer.properties");
		File smspropsfile = new File("." + File.separator+"conf"+
		File.separator+"SMSServer.conf");
        File smsLib = new File("." + File.separator+"classes"+ File.separator+"SMSLib.jar");
        File smsServer = new File("." + File.separator+"classes"+File.separator+"SMSServer.jar");
        File rxtxComm = new File("." + File.separator+"classes"+File.separator+"RXTXcomm.jar");
        File ewsJar = new File("." + File.separator+"classes"+ File.separator+"ews-java-api-2.0.jar");
        File jodaTimeJar = new File("." + File.separator+"classes"+ File.separator+"joda-time-2.12.7.jar");
        File jakartaXmlWsApi = new File("." + File.separator+"classes"+ File.separator+"jakarta.xml.ws-api-2.3.3.jar");


		try {
			if(smsLib.exists() || smsServer.exists() || rxtxComm.exists()){
				Properties smsprops = new Properties();
				smsprops.load(new FileInputStream(smspropsfile));
				// defaults to true when the key is absent
				boolean smsmodemenabled = Boolean.parseBoolean((String) smsprops.getOrDefault("modemConfigured",
						"true"));
				if (!smsmodemenabled) {
					deleteFile(smsLib);
					deleteFile(smsServer);
					deleteFile(rxtxComm);
					deleteFile(new File("." + File.separator+"classes"+File.separator+"smslib_1_2_1_LICENSE.txt"));
					deleteFile(new File("." + File.separator+"classes"+File.separator+"LICENSE_SMSLIB.txt"));
					deleteFile(new File("." + File.separator+"classes"+File.separator+"RXTX_LICENSE.txt"));
					deleteFile(new File("." + File.separator+"classes"+File.separator+"license_rxtx.html"));

					// Remove configuration from SMSServer.conf.
					smsprops.remove("modemConfigured");
					try (FileOutputStream fos = new FileOutputStream(smspropsfile)) {
						smsprops.store(fos,
								"SMSServer conf. Do not edit this file.");
					}
				}
			}
        }
        catch(Exception e){
            e.printStackTrace();
        }

		try {
			if(ewsJar.exists()){
				Properties smsProps = new Properties();
				smsProps.load(new FileInputStream(smspropsfile));
				boolean ewsLegacyDisabled = Boolean.parseBoolean((String) smsProps.getOrDefault("ews.legacy.disabled",
						"false"));
				if(ewsLegacyDisabled){

					deleteFile(ewsJar);
					deleteFile(jodaTimeJar);
					deleteFile(jakartaXmlWsApi);
					deleteFile(new File("." + File.separator+"classes"+File.separator+"ews-java-api-LICENSE.txt"));
					deleteFile(new File("." + File.separator+"classes"+File.separator+"LICENSE_JODA-TIME_2.12.7.txt"));
					deleteFile(new File("." + File.separator+"classes"+File.separator+"LICENSE_JAKARTA-XML-WS-API_2.3.3.txt"));
					// Remove the EWS legacy key from SMSServer.conf.
					smsProps.remove("ews.legacy.disabled");
					try (FileOutputStream fos = new FileOutputStream(smspropsfile)) {
						smsProps.store(fos,
								"SMSServer conf. Do not edit this file.");
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

    }

	private static void deleteFile(File file){
		try {
			if(file.exists()){
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			printStr("CheckStartupScript :: Error while deleting File "+file.getName()+" : "+e.getMessage());
		}
	}
}
