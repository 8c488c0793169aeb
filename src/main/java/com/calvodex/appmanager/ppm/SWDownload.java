/*
 * Command-line entry point that fetches one update package over HTTP(S), either from the URL given
 * as the first argument or from a file server built from the host, port and protocol arguments.
 * main decodes the positional arguments and derives the package's relative name and local target
 * path. It opens a timestamped log writer that every helper shares, sets up SSL, and calls
 * downloadFiles at most twice. downloadFiles may expand one package request into package, keystore
 * and instance-config requests with sync-key headers. It returns the last HTTP status, which main
 * uses to decide on the single retry.
 */
package com.calvodex.appmanager.ppm;

import com.adventnet.appmanager.util.CustomHttpUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SWDownload {
	
	/**
	 * Needs at least eleven arguments in fixed positions 0 to 10. Positions 11 to 14 carry the
	 * proxy host, port, user and password, and they are read whenever more than twelve arguments
	 * are given.
	 */
	public static void main(String[] args) throws Exception {
		String probeExtractLocation 			    = "..";
		int argsLength								= args.length;
		String webSiteLocation                      = args[0];
		String fileServerHost                       = args[1];
		String fileServerPort                       = args[2];
		String fileServerProtocol                   = args[3];
		String probePkgName                         = args[4];
		boolean downloadFormCentral                 = false;
		if (args[5].equalsIgnoreCase("true")) downloadFormCentral = true;
		String syncKey								= args[6];
		String masId								= args[7];
		String keyStoreLocation						= args[8];
		String umInstanceLocation					= args[9];
		boolean fromStandbyServer					= false;
		if (args[10].equalsIgnoreCase("true")) fromStandbyServer = true;
		String ppmName								= null;
		// A missing marker makes indexOf return -1 and substring throw. The catch only prints the
		// error, so ppmName keeps whatever value it last had, possibly null.
		try{
			if (webSiteLocation.equalsIgnoreCase("http://HOTFIX")) {
			    ppmName = probePkgName.substring(probePkgName.indexOf("appliedHotfixes"));
			    probePkgName = probePkgName.replace("appliedHotfixes", "hotfixes");
			}
			if(webSiteLocation.equalsIgnoreCase("https://QUICKFIX")){
				ppmName=probePkgName.substring(probePkgName.indexOf("appliedQuickFixes"));
				probePkgName=probePkgName.replace("appliedQuickFixes", "quickfixes");
			} else {
				ppmName = probePkgName.substring(probePkgName.indexOf("patches"));
			}
		} catch(Exception e){
			e.printStackTrace();
		}			
		Date date = new Date(getCurrentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
		// The log goes to a logs folder one level above the working directory and is named by the
		// start time to the second. That folder is not created here, so FileWriter throws if it is
		// absent, and a second run in the same second overwrites the file.
		File logFile = new File(probeExtractLocation + File.separator + "logs" + File.separator + "EE_Start_Download_" + sdf.format(date) + ".txt");
		FileWriter fw= new FileWriter(logFile);	
		StringBuilder result = new StringBuilder();
   		result.append("\n");
		// Log numbering is 1-based, so index 0 appears as arg 1.
		for( int i=0; i<args.length; i++ ) {
			// Skip the sync key and the proxy password
			if (i != 6 && i != 14) {
				result.append("arg ").append(i + 1).append(": ").append(args[i]).append("\n");
			}	
   		}
		fw.write("\n SWDownload : Software download called with following parameters : " + result.toString());
		// SSL is set up before any request is made; a failure is only logged and the download
		// still proceeds.
		configureSSLForHttpClient(fw); 
		Properties proxyDetails= null;
		if (argsLength > 12) {
			proxyDetails= new Properties();
			String proxyHost	= args[11];
			String proxyPort	= args[12];
			String proxyUser	= args[13];
			String proxyPwd		= args[14];
			
			proxyDetails.setProperty("proxyHost", proxyHost);
			proxyDetails.setProperty("proxyPort", proxyPort);
			proxyDetails.setProperty("proxyUsername", proxyUser);
			proxyDetails.setProperty("proxyPassword", proxyPwd);
			fw.write("\n Proxy is enabled " + proxyHost);
		}
		// Outside hotfix and quickfix mode, the package argument at index 4 is used unchanged as
		// the local path. In those modes the path is rebuilt under the process working directory
		// with the applied folder renamed, so appliedHotfixes/x.ppm becomes
		// <user.dir>/hotfixes/x.ppm.
		String fileName = probePkgName;
		if (webSiteLocation.equalsIgnoreCase("http://HOTFIX")) {
			fileName = System.getProperty("user.dir")+File.separator+ppmName;
            fileName=fileName.replace("appliedHotfixes", "hotfixes");
		} else if (webSiteLocation.equalsIgnoreCase("https://QUICKFIX")) {
			fileName=System.getProperty("user.dir")+File.separator+ppmName.replace("appliedQuickFixes", "quickfixes");
		}
		File f = new File(fileName);
		// fileName must contain the platform separator, otherwise lastIndexOf gives -1 and
		// substring throws before any download. An empty file is created when the target is
		// missing, so its folders exist before writing.
		File dir = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
		if(!f.exists()){
			dir.mkdirs();
			f.createNewFile();
		}		
		String url = webSiteLocation;
		if(downloadFormCentral){
			url     = fileServerProtocol + "://" + fileServerHost + ":" + fileServerPort + "/" + ppmName.replace(File.separator, "/");
		}   	
		try{
			int retryAttempt = 0;
			// retryAttempt only changes the wording of the failure log inside downloadFiles. Any
			// non-200 result, including -1 for an I/O error, triggers exactly one more full
			// attempt, and the second result is not checked further.
			int responseCode = downloadFiles(ppmName,url, fileServerProtocol, fileServerHost, fileServerPort, fileName, fw, downloadFormCentral,syncKey, masId, keyStoreLocation, umInstanceLocation,fromStandbyServer, retryAttempt, proxyDetails);
			if (responseCode != 200) { 			
			    
			    retryAttempt = retryAttempt + 1; // Retry on failure 
			    responseCode = downloadFiles(ppmName,url, fileServerProtocol, fileServerHost, fileServerPort,fileName, fw, downloadFormCentral, syncKey, masId, keyStoreLocation, umInstanceLocation, fromStandbyServer, retryAttempt, proxyDetails);

			}	      	
		   }catch(Exception ex){
		    fw.write( "\n Error occurred while downloading from "+ url +". Error Message : "+ex.getMessage());
			ex.printStackTrace();
		    }
		finally{
			  if(fw!=null){
				  fw.close();	  
			  }
		    }   
		}

	/**
	 * Configures SSL using the centralized CustomHttpUtil utility.
	 */
	private static void configureSSLForHttpClient(FileWriter fw) {
		try {
			// Initialize SSL factory using the centralized method
			CustomHttpUtil.initSSLFactory();
			fw.write("\n SSL configuration completed successfully for Java 11+");
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				fw.write("\n Error configuring SSL: " + ex.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	  /**
	   * Fetches each URL in turn into its local path and returns the status of the last request
	   * made. That is 200 when every response was 200, or the first non-200 code, after which
	   * later files are skipped. It is -1 on an I/O error or on a failure before any request.
	   */
	  private static int downloadFiles(String ppmName,String url, String fileServerProtocol,String fileServerHost,String fileServerPort,String fileName,FileWriter fw,boolean downloadFormCentral,String syncKey,String masId,String keyStoreLocation,String umInstanceLocation,boolean fromStandbyServer,int retryAttempt, Properties proxyDetails) {
		  // The syncKey pair is passed in but dropped by logMethodArguments, which keeps the key
		  // out of the log.
		  logMethodArguments(fw, "downloadFiles", "ppmName", ppmName, "url", url, "fileServerProtocol",
				  fileServerProtocol, "fileServerHost", fileServerHost, "fileServerPort", fileServerPort, "fileName", fileName,
				  "downloadFromCentral", downloadFormCentral, "masId", masId, "syncKey", syncKey,"keyStoreLocation", keyStoreLocation, "umInstanceLocation", umInstanceLocation, "fromStandbyServer", fromStandbyServer, "retryAttempt", retryAttempt);
		  int statusCode = -1;
		  List<String> urlList = new ArrayList<>();
		  try {
			 // Only a central .ppm download whose target is not a quick_fix is expanded into three
			 // requests. These are the package under easyupgrade instead of patches, plus
			 // calvodex.keystore and um_instance.config from the same folder.
			 if (url != null && url.indexOf(".ppm") != -1 && downloadFormCentral && !fileName.contains("quick_fix")) {   	
				 url     = fileServerProtocol+"://"+fileServerHost+":"+fileServerPort+"/"+ppmName.replace(File.separator, "/");
				 url=url.replace("patches","easyupgrade");	 
				 String path     	= ppmName.replace(File.separator, "/").substring(0, ppmName.lastIndexOf(File.separator));
				 path=path.replace("patches","easyupgrade");	 
				 String ksUrl 		= fileServerProtocol+"://"+fileServerHost+":"+fileServerPort+"/"+path+"/calvodex.keystore";
				 String umUrl 		= fileServerProtocol+"://"+fileServerHost+":"+fileServerPort+"/"+path+"/um_instance.config";
				 fw.write("\n PPM url: "+url+", Key store url: "+ksUrl+", Key Store File path: "+keyStoreLocation+", UM Instance url: "+umUrl+", UM Instance File path: "+umInstanceLocation+"\n");
				urlList.add(url);
				urlList.add(ksUrl);
				urlList.add(umUrl);	
			} else {
				urlList.add(url);
			}
			for (String fileUrl : urlList) {
				long startTime = System.currentTimeMillis();
				Map<String, String> params = new HashMap<>();
				Map<String, String> headers = new HashMap<>();
				// Credentials go only with the three protected file types. A standby server gets
				// the key as failoverkey plus a fromStandbyServer parameter, while the primary
				// gets eeSyncKey and masId headers.
				if(fileUrl.endsWith("calvodex.keystore")|| fileUrl.endsWith("um_instance.config")||fileUrl.endsWith(".ppm")){
					if(fromStandbyServer){
						params.put("fromStandbyServer", "true");
						headers.put("failoverkey", syncKey);
					}else{
						headers.put("eeSyncKey", syncKey);
						headers.put("masId", masId);
					}
				}
				fw.write("\n\n ############## Sending Request to :"+fileUrl);
				CustomHttpUtil httpRequest = null;
				try {
					httpRequest = new CustomHttpUtil(fileUrl, params, headers,proxyDetails);
					
					// Connect and read timeouts
					int connectTimeout = 60;
					int readTimeout = 1800;
					httpRequest.setTimeouts(connectTimeout, readTimeout);
					
					httpRequest.sendGetRequest();
					statusCode = httpRequest.getResponseCode();  
					if(statusCode != 200) {
						if(retryAttempt == 0) {
							fw.write("Download attempt for " + fileUrl +" are failed with response code: "+statusCode+". Retrying...");
						} else {
							fw.write("Download attempt for " + fileUrl +" are failed even after retry with response code: "+statusCode+". Giving up.");
						}
						// Breaking here stops the remaining URLs, so a failed package skips the
						// keystore and config fetch and this non-200 code is returned.
						break;
					} else if (statusCode == 200) {	
						String fileToDownload = null;
						// The destination is chosen by what the URL contains, so any URL
						// containing the keystore or config name goes to its configured path
						// rather than to fileName.
						if(fileUrl!=null && fileUrl.indexOf("calvodex.keystore")!=-1){
							fileToDownload=keyStoreLocation;
						} else if (fileUrl != null && fileUrl.indexOf("um_instance.config") != -1) {
							fileToDownload=umInstanceLocation;
						}
						else {
							fileToDownload = fileName;  		  
						}
						fw.write("\n Initiating downloading for "+fileUrl+(downloadFormCentral ? " from FileServer..." : " from Website..." ));
						try {
							httpRequest.downloadAsFile(fileToDownload);
							fw.write("\n Download completed successfully. Location :"+fileToDownload);
						} catch (Exception e) {
							// A failure while writing the file is only logged; statusCode stays
							// 200, so main does not retry.
							fw.write("\n Error occurred while downloading from "+fileUrl+". Exception Message : "+e.getMessage()+", Time:"+new Date());
							e.printStackTrace();
						}
						
						long end = System.currentTimeMillis();
						// Integer division truncates, so 2500 ms is logged as 2 sec.
						fw.write("\n Download task ended for "+fileUrl+" at "+new Date()+" and Time Taken : "+(end - startTime) / (1000)+ " sec");
					}
				} catch (IOException e) {
					// Only IOException is caught here. Any other exception leaves the loop through
					// the outer catch, and the last status is kept.
					statusCode = -1;
					long end = System.currentTimeMillis();
					fw.write("\n Error in download task ended for "+fileUrl+". Occurred at "+new Date()+" and Time Taken : "+(end - startTime) / (1000)+ " sec. Error Message:"+e.getMessage());
					e.printStackTrace();
					break;
				} finally {
					// Always close the connection to release resources
					if (httpRequest != null) {
						httpRequest.closeConnection();
					}
				}
			}
			return statusCode;
		  } catch (Exception e) {
			  e.printStackTrace();
			  try {
				  fw.write("\n Error occurred while downloading from " + url + ". Exception Message : " + e.getMessage());
			  } catch (IOException e1) {
				  e1.printStackTrace();
			  }
		  }
		  return statusCode;
	}

	/**
	 * Expects alternating name and value entries, and an odd count makes args[i + 1] throw. The
	 * pair named syncKey is skipped, and a separator is added only when another pair follows.
	 */
	private static void logMethodArguments(FileWriter fw, String methodName, Object... args) {
		StringBuilder sb = new StringBuilder();
		sb.append("\nDate: ").append(new Date()).append(", Method: ").append(methodName).append(", Args: ");

		for (int i = 0; i < args.length; i += 2) {
			if (!"syncKey".equals(args[i])) {
				sb.append(args[i]).append('=').append(args[i + 1]);
				if (i < args.length - 2) {
					sb.append(", ");
				}
			}
		}

		// Write the string to the FileWriter
		try {
			fw.write("\n" + sb.toString() + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	  private static synchronized long getCurrentTimeMillis() {
			return System.currentTimeMillis();
		}		
}
