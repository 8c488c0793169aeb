/*
 * Checks an FTP server by connecting, logging in, optionally downloading and uploading one file,
 * and counting the entries in the working directory. It reports the results as newline-separated
 * key=value text. The single method getFtpData reads its settings from a Properties map and times
 * each phase with System.currentTimeMillis. It keeps its measurements in instance fields that it
 * resets at the start of every call. Size limits, directory lookup and KB/MB conversion are
 * delegated to the FTPMonitorDataCollector given to the constructor.
 */
package com.adventnet.appmanager.server.framework.ftp;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;

public class FTPServiceMonitor{
	
	/**
	 * Rebuilt on every call to getFtpData; its text becomes the return value, whether the run
	 * succeeds or stops early.
	 */
	StringBuffer ftpData = null;
	/**
	 * Scratch start and end stamps shared by the connect, login, download and upload phases; they
	 * are zeroed between phases so each difference covers only one phase.
	 */
	long tempStartTime = 0;
	long tempEndTime = 0;
	/**
	 * Despite the name, this holds only the connect duration in milliseconds; the reported script
	 * response time is this plus loginTime.
	 */
	long responseTime = 0;
	long loginTime = 0;
	long retrieveTime = 0;
	long storeTime = 0;
	double fileSizeStore = 0;
	double fileSizeRetrieve = 0;
	long fullTransactionTimeStore = 0;
	long fullTransactionTimeRetrieve = 0;
	/**
	 * Filled with size in KB divided by seconds, so the value is KB per second rather than bytes
	 * per millisecond.
	 */
	double bytesPerMsStore = 0;
	double bytesPerMsRetrieve = 0;		
	/**
	 * English symbols force '.' as the decimal separator, so the formatted download rate can be
	 * parsed back with new Double regardless of the default locale.
	 */
	DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Counts of plain files and directories in the server's working directory after login.
	 */
	int noOfFiles = 0;
	int noOfDirectories = 0;
	
	FTPMonitorDataCollector ftpMonitor = null;
	
	/**
	 * The collector supplies the transfer size limit, the directory part of a path and size
	 * conversions used during transfers.
	 */
	public FTPServiceMonitor(FTPMonitorDataCollector monitor)
	{
		this.ftpMonitor = monitor;
	}
		
	/*
	 * Returns the FTP data collected from FTP server
	 */
	 	
	public String getFtpData(Properties prop)
	{		
		// Every field is reset here so that values from one call never leak into the next.
		ftpData = new StringBuffer();
		tempStartTime = 0;
		tempEndTime = 0;
		responseTime = 0;
		loginTime = 0;
		retrieveTime = 0;
		storeTime = 0;
		fileSizeStore = 0;
		fileSizeRetrieve = 0;
		fullTransactionTimeStore = 0;
		fullTransactionTimeRetrieve = 0;
		bytesPerMsStore = 0;
		bytesPerMsRetrieve = 0;		
		noOfFiles = 0;
		noOfDirectories = 0;

		String retrieveFile = "";
		String storeFile = "";
			
		FileOutputStream fos = null;
		FileInputStream fis =null;
		int timeOut = 0;
		FTPClient ftpClient = new FTPClient ();
		try
		{		
			String timeoutStr = (String) prop.get("Timeout");
			// A non-numeric or missing timeout throws here and ends in the generic catch. Values
			// above 900 are capped, e.g. 1200 becomes 900 and then 900000 ms for all three client
			// timeouts.
			timeOut = Integer.parseInt(timeoutStr.trim());
			if (timeOut > 900) {
				StartUtil.printStr("FTPServiceMonitor.getFtpData() :: Timeout value " + timeOut + " is being changed to 900 sec");
				timeOut = 900;
			}
			ftpClient.setConnectTimeout(timeOut*1000);
			ftpClient.setDefaultTimeout(timeOut*1000);
			ftpClient.setDataTimeout(timeOut*1000);
			// Disabling remote verification lets data connections come from a host other than the
			// one on the control connection.
			ftpClient.setRemoteVerificationEnabled(false);
			// Only the connect call is inside this timing window, so responseTime excludes login
			// and transfers.
			tempStartTime = System.currentTimeMillis();
			ftpClient.connect ((String) prop.get("Target Address"), Integer.parseInt((String) prop.get("Port No")));
			StartUtil.printStr ("FTP connected successfully.");
			tempEndTime = System.currentTimeMillis();
			responseTime = tempEndTime - tempStartTime;
			
			tempStartTime=0;
			tempEndTime=0;
			
			String user_name = (String) prop.get("User Name");
			// A blank user name or the literal text "null" falls back to anonymous login; the
			// password falls back to a single space.
			if(user_name == null || user_name.equals("null") || user_name.trim().equals("")) {
		            user_name = "anonymous";
			}
			String pass_word = (String) prop.get("Password");			
			if(pass_word == null || pass_word.equals("null") || pass_word.trim().equals("")) {
		            pass_word = " ";
			}
			
			tempStartTime = System.currentTimeMillis();
			// A failed login returns at once with script_availability=1; the finally block still
			// disconnects.
			boolean ftpConnected = ftpClient.login(user_name,pass_word);
			if(!ftpConnected)
			{
			    ftpData.append("script_availability=1\n");
			    ftpData.append("script_message="+FormatUtil.getString("am.ftp.authentication.failed"));
			    return ftpData.toString();
			}
			StartUtil.printStr ("FTP login successfully.");
			tempEndTime = System.currentTimeMillis();						
			loginTime = tempEndTime - tempStartTime;
			
			// Binary mode transfers bytes unchanged, with no line-ending conversion.
			ftpClient.setFileType(ftpClient.BINARY_FILE_TYPE);
			
			tempStartTime=0;
			tempEndTime=0;
			
			retrieveFile = (String) prop.get("Download File");					
			if (retrieveFile.equals("yes"))
			{
				StartUtil.printStr ("FTP Download Starting...");
				String remoteSrcFileName = (String)prop.get("Remote Source File Name");
				String localDestFileName = (String)prop.get("Local Destination File Name");
				String downloadAvail = (String)prop.get("DownloadAvailability");				
				// The first listed entry's size is used for the limit check and the reported size;
				// an empty listing means the remote file is treated as missing.
				FTPFile[] temp_file = ftpClient.listFiles(remoteSrcFileName);
				if(temp_file.length > 0){
					long tempSize = temp_file[0].getSize();
					StartUtil.printStr ("FTP Remote Source File  : " + remoteSrcFileName);
					StartUtil.printStr ("FTP Remote Source File size in Bytes  : " + tempSize);
					if( ftpMonitor.isWithinTransferLimit(tempSize))
					{
						// Only the directory derived from the local destination path is checked
						// for existence, not the file itself.
						String tempFileDir = ftpMonitor.getFilePath(localDestFileName);
						StartUtil.printStr ("FTP Local Desitnation File Directory  : " + tempFileDir);
						File tempfile = new File(tempFileDir);
						if(true != tempfile.exists()){						
							StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.localdestfile.notexist"));
							// When DownloadAvailability is "yes", a download problem fails the
							// whole check; otherwise it is logged as a custom error and the run
							// continues with download metrics printed as N.A.
							if(downloadAvail.equals("yes")) {
                                ftpData.append("download_availability="+downloadAvail+"\n");
								ftpData.append("script_availability=1\n");
								ftpData.append("script_message="+FormatUtil.getString("am.ftp.localdestfile.file.notexist",new String[]{localDestFileName})+"\n");
								return ftpData.toString();
							}
							ftpData.append("custom_dc_error_code=error\n");
							ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.localdestfile.notexist")+"\n");
							retrieveFile = "no";
						}
						else{
							try
							{
							tempStartTime = System.currentTimeMillis();
							fos = new FileOutputStream(new File(localDestFileName));
							// A false result from retrieveFile still leads to the calculations
							// below, but retrieveFile becomes "no", so those values are replaced
							// by N.A. in the output.
							boolean test = ftpClient.retrieveFile(remoteSrcFileName, fos);
							tempEndTime = System.currentTimeMillis();
							if(!test){
								StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.filedownload.terminated"));
								ftpData.append("custom_dc_error_code=error\n");
								ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.filedownload.terminated")+"\n");
								retrieveFile = "no";
							}					
							// The rate is size in KB over seconds, e.g. 1024.0 KB in 250 ms gives
							// 1024/0.25 = 4096.00. A zero duration keeps the raw size to avoid
							// dividing by zero. The result is rounded to two decimals through df.
							fileSizeRetrieve = ftpMonitor.getSizeInKB(tempSize);
							retrieveTime = tempEndTime - tempStartTime;
							double tempr = fileSizeRetrieve;
							if(retrieveTime > 0){
								tempr = fileSizeRetrieve/(retrieveTime/1000.0);
							}
							bytesPerMsRetrieve = new Double(df.format(tempr));
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								if(downloadAvail.equals("yes")) {
					                        ftpData.append("download_availability="+downloadAvail+"\n");
									ftpData.append("script_availability=1\n");
									ftpData.append("script_message="+FormatUtil.getString("am.ftp.localdestfile.file.notexist",new String[]{localDestFileName})+"\n");
									return ftpData.toString();
								}
								ftpData.append("custom_dc_error_code=error\n");
								ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.filedownload.terminated")+"\n");
								retrieveFile = "no";
							}
						}
					}
					else
					{							
						// Reached when the remote file is larger than the collector's transfer
						// limit; the error text shows the size in MB to two decimals.
						try {
							double tempSizeRetrMB = ftpMonitor.getSizeInMB(tempSize);
							StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.downloadfile.size.exceed") + tempSizeRetrMB + FormatUtil.getString("am.ftp.megabyte.unit"));
							ftpData.append("custom_dc_error_code=error\n");
							ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.downloadfile.size.exceed")+ df.format(tempSizeRetrMB) + FormatUtil.getString("am.ftp.megabyte.unit")+"\n");
							retrieveFile = "no";
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				else{
					StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.remotesrcfile.notexist"));
					if(downloadAvail.equals("yes")) {
		                ftpData.append("download_availability="+downloadAvail+"\n");
						ftpData.append("script_availability=1\n");
						ftpData.append("script_message="+FormatUtil.getString("am.ftp.remotesrcfile.file.notexist",new String[]{remoteSrcFileName})+"\n");
						return ftpData.toString();
					}
					ftpData.append("custom_dc_error_code=error\n");
					ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.remotesrcfile.notexist")+"\n");
					retrieveFile = "no";
				}
			}
			
			tempStartTime=0;
			tempEndTime=0;
			// The upload branch mirrors the download branch, with UploadAvailability choosing
			// between failing the whole check and recording a custom error.
			storeFile = (String) prop.get("Upload File");			
			if (storeFile.equals("yes"))
			{
				StartUtil.printStr ("FTP Upload Starting...");
				String localSrcFileName = (String)prop.get("Local Source File Name");
				String remoteDestFileName = (String)prop.get("Remote Destination File Name");
				String uploadAvail = (String)prop.get("UploadAvailability");				
				File localFile=new File(localSrcFileName);
				if(localFile.exists()){
					long tempSize=localFile.length();
					StartUtil.printStr ("FTP Local Source File  : " + localSrcFileName);
					StartUtil.printStr ("FTP Local Source File size in Bytes  : " + tempSize);
					if(ftpMonitor.isWithinTransferLimit(tempSize))
					{
						String tempFileDir = ftpMonitor.getFilePath(remoteDestFileName);
						StartUtil.printStr ("FTP Remote Destination File Directory  : " + tempFileDir);
						// A null name list for the remote destination directory is taken to mean
						// the directory does not exist.
						String[] sFile = ftpClient.listNames(tempFileDir);
						if(sFile != null)
						{
							try
							{
							tempStartTime = System.currentTimeMillis();
							fis=new FileInputStream(new File(localSrcFileName));
							// storeFile returning false marks the upload "no", so its computed
							// metrics are later printed as N.A.
							boolean test = ftpClient.storeFile(remoteDestFileName,fis);
							tempEndTime = System.currentTimeMillis();
							if(!test){
									StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.fileupload.terminated"));
									ftpData.append("custom_dc_error_code=error\n");
									ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.fileupload.terminated")+"\n");
									storeFile = "no";
							}					
							fileSizeStore = ftpMonitor.getSizeInKB(tempSize);
							storeTime = tempEndTime - tempStartTime;
							double tempt = fileSizeStore;
							if(storeTime > 0){
								tempt = fileSizeStore/(storeTime/1000.0);
							}
							// Unlike the download rate, this value is not rounded through df, so
							// it may print with more decimal places.
							bytesPerMsStore = tempt;
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								if(uploadAvail.equals("yes")) {
					                        ftpData.append("upload_availability="+uploadAvail+"\n");
									ftpData.append("script_availability=1\n");
									ftpData.append("script_message="+FormatUtil.getString("am.ftp.remotedestfile.file.notexist",new String[]{remoteDestFileName})+"\n");
									return ftpData.toString();
								}
								ftpData.append("custom_dc_error_code=error\n");
								ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.fileupload.terminated")+"\n");
								storeFile = "no";
							}
						}
						else{
							StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.remotedestfile.notexist"));
							if(uploadAvail.equals("yes")) {
		                        ftpData.append("upload_availability="+uploadAvail+"\n");
								ftpData.append("script_availability=1\n");
								ftpData.append("script_message="+FormatUtil.getString("am.ftp.remotedestfile.file.notexist",new String[]{remoteDestFileName})+"\n");
								return ftpData.toString();
							}
							ftpData.append("custom_dc_error_code=error\n");
							ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.remotedestfile.notexist")+"\n");
							storeFile="no";
						}
					}
					else
					{		
						// Reached when the local file exceeds the transfer limit; the upload is
						// skipped and reported as N.A.
						double tempSizeStorMB = ftpMonitor.getSizeInMB(tempSize);
						StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.uploadfile.size.exceed") + tempSizeStorMB + FormatUtil.getString("am.ftp.megabyte.unit"));
						ftpData.append("custom_dc_error_code=error\n");
						ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.uploadfile.size.exceed")+ df.format(tempSizeStorMB) + FormatUtil.getString("am.ftp.megabyte.unit")+"\n");
						storeFile = "no";
					}
				}
				else{
					StartUtil.printStr("Error:FTP - "  + FormatUtil.getString("am.ftp.localsrcfile.notexist"));
					if(uploadAvail.equals("yes")) {
		                ftpData.append("upload_availability="+uploadAvail+"\n");
						ftpData.append("script_availability=1\n");
						ftpData.append("script_message="+FormatUtil.getString("am.ftp.localsrcfile.file.notexist",new String[]{localSrcFileName})+"\n");
						return ftpData.toString();
					}
					ftpData.append("custom_dc_error_code=error\n");
					ftpData.append("custom_dc_error_message="+FormatUtil.getString("am.ftp.localsrcfile.notexist")+"\n");
					storeFile = "no";
				}
			}
			// Lists the current working directory in batches of 100 entries, counting files and
			// directories separately; entries that are neither add to no count.
			try {
				FTPListParseEngine engine = ftpClient.initiateListParsing(null);
				while (engine.hasNext()) {
					FTPFile[] files = engine.getNext(100);
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							noOfFiles++;
						}
						if (files[i].isDirectory()) {
							noOfDirectories++;
						}
					}
				}
			} catch (Exception ex) {				
				ex.printStackTrace();
				AMLog.debug("FTPServiceMonitor Exception is due to :" + ex.getMessage());
				// Only parser-initialization failures trigger the fallback; the counts are zeroed
				// first because a partial pass may already have incremented them. Any other
				// listing error leaves whatever counts were reached.
				if( ex != null && ex.getMessage() != null && (ex.toString().indexOf("ParserInitializationException") != -1 || ex.getMessage().indexOf("Unknown parser type") != -1)) {
					try {
						noOfFiles = 0;
					    noOfDirectories = 0;
					    AMLog.debug("FTPListParseEngine fails to retrive data, hence using Listfiles command.");
					    FTPFile[] files = ftpClient.listFiles();
					    for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
								noOfFiles++;
							}
						if (files[i].isDirectory()) {
								noOfDirectories++;
							}
					    }
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("Exception in listing the files e.getMsg():"+e.getMessage());
					}
				}
			}
			// The finally block also disconnects if an early return or exception left the
			// connection open.
			ftpClient.disconnect ();			
		}
		catch(UnknownHostException uhe)
		{
			uhe.printStackTrace();
			ftpData.append("script_availability=1\n");
			ftpData.append("script_message="+FormatUtil.getString("am.ftp.unknownhost")+uhe.getMessage());
			return ftpData.toString();			
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			ftpData.append("script_availability=1\n");
			ftpData.append("script_message="+exc.getMessage());
			return ftpData.toString();
		}
		finally
		{
			// Runs on every path, including early returns, closing whichever transfer streams were
			// opened.
			try
			{
				if(fos != null) {
					fos.close();
				}
				if(fis != null) {
					fis.close();
				}
				if(ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			}
			catch(Exception exc1)
			{
				exc1.printStackTrace();
			}
		}
		
		// Each full transaction time adds connect, login and the one transfer, e.g. 40 + 60 + 250
		// = 350 ms for a download.
		fullTransactionTimeRetrieve = responseTime + loginTime + retrieveTime;
		fullTransactionTimeStore = responseTime + loginTime + storeTime;		
		// The script response time covers connect and login only, leaving out both transfers.
		long scriptResTime = responseTime + loginTime;
		
		// This success block is reached only when no early return happened; transfer errors
		// recorded earlier still appear in the text above it.
		ftpData.append("script_availability=0\n");
		ftpData.append("script_responsetime="+scriptResTime+"\n");
		ftpData.append("connectTime="+responseTime+"\n");
		ftpData.append("loginTime="+loginTime+"\n");
			
		// A transfer that was not requested, or was switched to "no" by an error, reports N.A. for
		// all four of its metrics.
		if(retrieveFile.equals("yes")){
			ftpData.append("retrieveTime="+retrieveTime+"\n");
			ftpData.append("bytesPerMsRetrieve="+bytesPerMsRetrieve+"\n");
			ftpData.append("fileSizeRetrieve="+fileSizeRetrieve+"\n");
			ftpData.append("fullTransactionTimeRetrieve="+fullTransactionTimeRetrieve+"\n");
		}
		else{
			ftpData.append("retrieveTime=N.A.\n");
			ftpData.append("bytesPerMsRetrieve=N.A.\n");
			ftpData.append("fileSizeRetrieve=N.A.\n");
			ftpData.append("fullTransactionTimeRetrieve=N.A.\n");
		}
		if(storeFile.equals("yes")){
			ftpData.append("storeTime="+storeTime+"\n");
			ftpData.append("bytesPerMsStore="+bytesPerMsStore+"\n");
			ftpData.append("fileSizeStore="+fileSizeStore+"\n");
			ftpData.append("fullTransactionTimeStore="+fullTransactionTimeStore+"\n");
		}
		else{
			ftpData.append("storeTime=N.A.\n");
			ftpData.append("bytesPerMsStore=N.A.\n");
			ftpData.append("fileSizeStore=N.A.\n");
			ftpData.append("fullTransactionTimeStore=N.A.\n");
		}
			
		ftpData.append("noOfFiles="+noOfFiles+"\n");
		ftpData.append("noOfDirectories="+noOfDirectories+"\n");
		
		return ftpData.toString();
	}
}
