/*
 * Builds CSV text for several report kinds from nested maps and lists prepared by callers, then
 * streams it to an HTTP response or writes it to a file. generateCSVReport picks a builder by
 * report type constant, and the builder appends into one shared StringBuilder. The result is then
 * copied to the response as bytes in the configured charset. The HA snapshot and availability
 * builders hand each section (monitors, processes, services, databases) to a helper that writes a
 * header row only when the section has data, then one row per entry. generateQueryReportCSV writes
 * a query result file, but only inside a given base directory.
 */
package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class GenerateCSV {
	/**
	 * Static and non-final, so a change here applies to every report and file this class builds.
	 */
	static String NEW_LINE_DELIMITER = "\n";
	static String CELL_DELIMITER = ",";

	/**
	 * Matches only a whole value such as "-12" or "-3.5"; "-.5" or "-5a" do not match.
	 * escapeCsvField uses it so plain negative numbers are not given a quote prefix.
	 */
	private static final java.util.regex.Pattern NEGATIVE_NUMBER = java.util.regex.Pattern.compile("-\\d+(\\.\\d+)?");

	/**
	 * Report type codes accepted by generateCSVReport; any other value produces a body holding
	 * only the invalid-report message.
	 */
	public static final int HASNAPSHOT_REPORT = 1;
	public static final int HAAVAILABILITY_REPORT = 2;
	public static final int ACTIONS_REPORT = 3;

	/**
	 * What the map must hold depends on reportType. Every exception is printed and swallowed, so
	 * the caller never learns that the response was cut short or left empty.
	 */
	public void generateCSVReport(int reportType, Map map, HttpServletResponse response) {
		OutputStream out = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			StringBuilder csvContent = new StringBuilder();
			if (reportType == HASNAPSHOT_REPORT) {
				generateHASnapShotReport(map, csvContent);
			} else if (reportType == HAAVAILABILITY_REPORT) {
				generateHAAvailabilityReport(map, csvContent);
			} else if (reportType == ACTIONS_REPORT) {
				generateActionsReport(map, csvContent);
				String actionName = (String)map.get("DisplayName");
				// Only the actions report sets an attachment filename here, built from DisplayName
				// plus a timestamp. The other types do not set Content-Disposition in this method.
				String reportName = actionName+"_"+new java.text.SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new java.util.Date());
				reportName = AMSecurityUtil.encodeURL(reportName);
				response.setHeader("Content-Disposition", "attachment;filename="+reportName); 
				AMLog.debug("GenerateCSV : generateCSVReport : Actions Report triggered for the type : "+actionName+" : File Name : "+reportName);
			} else {
				AMLog.debug("Reports : CSV : improper ReportType passed :" + reportType);
				csvContent.append(FormatUtil.getString("am.webclient.invalid.report.text"));
			}
			// The charset in the header is the same one used to encode the body below, so the
			// declared and actual encodings agree.
			response.setContentType("text/csv;charset=" + Constants.getCharSet());
			// If this fails, out stays null; the copy below then throws, and the outer catch only
			// prints the error.
			try {
				out = response.getOutputStream();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			bis = new BufferedInputStream(new ByteArrayInputStream(csvContent.toString().getBytes(Constants.getCharSet())));
			bos = new BufferedOutputStream(out);
			byte[] buff = new byte[2048];
			int bytesRead;
			// Copies in chunks of up to 2048 bytes and flushes each chunk; for example, 5000 bytes
			// are written as 2048, 2048 and 904.
			while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
				bos.write(buff, 0, bytesRead);
				bos.flush();

			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

      /**
       * Writes a heading line, two newlines, then the whole message as one escaped CSV cell. The
       * target file is resolved through AMSecurityUtil.getSecureFile. FileWriter uses the platform
       * default charset, and write failures propagate to the caller after the writer is closed.
       */
      public static void writeMessageAsCSVFile(String absolutepath, String fileName,
                                                    String message) throws Exception{
              StringBuilder csvContent = new StringBuilder();
              csvContent.append(FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text")).append("  : ").append(getNewLines(2));
               csvContent.append(StringEscapeUtils.escapeCsv(message));
            try (FileWriter fw = new FileWriter(AMSecurityUtil.getSecureFile(absolutepath,fileName,false))) {
                fw.write(csvContent.toString());
            }
      }
      
      /**
       * For example, 2 gives "\n\n"; zero or a negative count gives an empty string.
       */
      private static String getNewLines(int numOfLines) {
             return StringUtils.repeat(NEW_LINE_DELIMITER, numOfLines);
      }

	/**
	 * data maps a resource id to a map of section maps, and the group's own row is looked up again
	 * by that same id inside groupMap. A resource whose groupMap is null or empty is skipped,
	 * along with all of its sections. A null or empty data map produces only the no-data message.
	 */
	private StringBuilder generateHASnapShotReport(Map map, StringBuilder csvContent) {
		HashMap data = (HashMap) map.get("data");
		csvContent.append(getNewLines(5));
		csvContent.append(FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text")).append("  : ").append(getNewLines(2));
		if(data != null && !data.isEmpty()) {
			for (Object datakey : data.keySet()) {
				String resid = (String) datakey;
				HashMap datamap = (HashMap) data.get(resid);
				HashMap groupMap = (HashMap) datamap.get("groupMap");
				HashMap processMap = (HashMap) datamap.get("processMap");
				HashMap serviceMap = (HashMap) datamap.get("serviceMap");
				HashMap dataBaseMap = (HashMap) datamap.get("dataBaseMap");
				HashMap monitorsMap = (HashMap) datamap.get("monitorsMap");
				if (groupMap != null && !groupMap.isEmpty()) {
					HashMap groupdata = (HashMap) groupMap.get(resid);
					csvContent.append(FormatUtil.getString("webclient.map.mapsymboldetails.groupname")).append(CELL_DELIMITER)
					.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability")).append(CELL_DELIMITER)
					.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health")).append(CELL_DELIMITER)
					.append(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message")).append(NEW_LINE_DELIMITER);
					String name = (String)groupdata.get("displayName");
					String avail = (String)groupdata.get("availabilityStatus");
					String health = (String)groupdata.get("healthStatus");
					String rcatext = (String)groupdata.get("rcaText");
					// The root-cause text is stripped of break and list tags and then parsed
					// before escaping, so escaping runs last and its added quotes are not altered.
					rcatext=FormatUtil.removeBr(rcatext);
					rcatext=FormatUtil.removeListTags(rcatext);
					rcatext=ReportUtil.parseRootCauseMsg(rcatext);
					csvContent.append(StringEscapeUtils.escapeCsv(name)).append(CELL_DELIMITER).append(avail).append(CELL_DELIMITER)
					.append(health).append(CELL_DELIMITER).append(StringEscapeUtils.escapeCsv(rcatext)).append(getNewLines(2));
					// Flags are includehealth, availability, parent column. Monitors get health
					// and availability but no parent column; processes get all three; services
					// below drop only the health column.
					getHaDetailsLvl2MO(csvContent.append(NEW_LINE_DELIMITER),monitorsMap,FormatUtil.getString("am.webclient.monitorstab.text"),true,true,false);
					getHaDetailsLvl2MO(csvContent.append(NEW_LINE_DELIMITER),processMap,FormatUtil.getString("am.webclient.OracleEBS.dms.host.name"),true,true,true);
					getHaDetailsLvl2MO(csvContent,serviceMap,FormatUtil.getString("am.webclient.exchange.table.attr.servicename"),false,true,true);
					getDataBaseDetails(csvContent,dataBaseMap);
				}
			}
		}else{
			csvContent.append(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"));
		}
		return csvContent;
	}

	/**
	 * Each entry is one database type whose displayName titles the section and whose "data" map
	 * holds the rows. isAvailPresent defaults to true when absent, so the availability column is
	 * dropped only when the flag is explicitly false.
	 */
	private StringBuilder getDataBaseDetails(StringBuilder csvContent, HashMap data) {
		if(data != null && !data.isEmpty()) {
			for (Object induvidualDBType : data.keySet() ) {
				HashMap induvidualTypeMap= (HashMap)data.get((String) induvidualDBType);
				if(induvidualTypeMap != null && !induvidualTypeMap.isEmpty()) {
					boolean isAvailPresent=induvidualTypeMap.containsKey("isAvailPresent")?(Boolean)induvidualTypeMap.get("isAvailPresent"):true;
					getHaDetailsLvl2MO(csvContent,(HashMap) induvidualTypeMap.get("data"),(String) induvidualTypeMap.get("displayName"),true,isAvailPresent,true);
				}
			}
		}
		return csvContent;
	}

	/**
	 * Header and row cells are built under the same flags so the columns line up: name, optional
	 * parent, optional availability, optional health, message. For example, levl2 and availability
	 * on with health off give four columns. A null or empty map appends nothing at all, not even
	 * the trailing blank line.
	 */
	private StringBuilder getHaDetailsLvl2MO(StringBuilder csvContent, HashMap data,String moName,boolean includehealth, boolean inchideAvailiblity,boolean levl2) {
		if (data != null && !data.isEmpty()) {
			csvContent.append(moName).append(CELL_DELIMITER);
			if(levl2) {
				csvContent.append(FormatUtil.getString("am.webclient.admin.performancepoll.optimizeDC.select.monitor")).append(CELL_DELIMITER);
			}
			if(inchideAvailiblity) {
				csvContent.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.columnheader.availability")).append(CELL_DELIMITER);
			}
			if(includehealth) {
				// includes health status
				csvContent.append(FormatUtil.getString("am.webclient.hometab.monitorssnapshot.key.health")).append(CELL_DELIMITER);
			}
			csvContent.append(FormatUtil.getString("am.webclient.recent5alerts.columnheader.message")).append(NEW_LINE_DELIMITER);
			for (Object processResid : data.keySet()) {
				// The key is converted to its text form for the lookup, so an entry is found only
				// when the map's keys are strings.
				HashMap moData = (HashMap) data.get(String.valueOf(processResid));
				csvContent.append(StringEscapeUtils.escapeCsv((String)moData.get("displayName"))).append(CELL_DELIMITER);
				if(levl2) {
				csvContent.append(StringEscapeUtils.escapeCsv((String)moData.get("parentMonitorName"))).append(CELL_DELIMITER);
				}
				if (inchideAvailiblity) {
					// Status values are appended as they are, without CSV escaping, unlike the
					// name and message cells.
					csvContent.append(moData.get("availabilityStatus")).append(CELL_DELIMITER);
				}
				if (includehealth) {
					csvContent.append(moData.get("healthStatus")).append(CELL_DELIMITER);
				}
				String tempRCA = (String)moData.get("rcaText");
				tempRCA=FormatUtil.removeBr(tempRCA);
				tempRCA=FormatUtil.removeListTags(tempRCA);
				tempRCA=ReportUtil.parseRootCauseMsg(tempRCA);
				csvContent.append(StringEscapeUtils.escapeCsv(tempRCA)).append(NEW_LINE_DELIMITER);
			}
			return csvContent.append(NEW_LINE_DELIMITER);
		}
		return csvContent;
	}

	/**
	 * Each group gets a heading, a summary row of uptime and downtime percentages, and four
	 * sections; monitors come first, without source and IP columns. Any exception stops the report
	 * at that point, keeps what was already appended, and is only printed.
	 */
	private StringBuilder generateHAAvailabilityReport(Map entireMap, StringBuilder csvContent) {
		DBUtil db = new DBUtil();
		String MGVAL = "";
		try {
			SimpleDateFormat defDateFmt = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			MGVAL = db.getGlobalConfigValueForMGAvailability();
			Map<String,HashMap<String,Object>> availMap = (Map)entireMap.get("availMap");
			csvContent.append(FormatUtil.getString("am.webclient.managermail.schedulemail.reportgenerated.text")).append(" : ").append(defDateFmt.format(new Date()));
			csvContent.append(getNewLines(3));

			for (String resid : availMap.keySet()) {
				Map map = availMap.get(resid);
				Properties availP = (Properties) map.get("overAllAvailability");
				String mgName = availP.getProperty("Name");
				// A non-empty MAS display name is added in parentheses after the group name.
				if((map.get("MASDisplayName") != null) && !"".equals(map.get("MASDisplayName"))){
					mgName += " ("+map.get("MASDisplayName")+")";
				}
				String overallAvail = availP.getProperty("ServicesUpPercent");
				String overallUnAvail = availP.getProperty("ServicesDownPercent");
				StringBuilder unManagedAndScheduleMaintenanceTime=new StringBuilder();
				// Extra summary cells appear only when the global setting is "true" (case
				// ignored). Each one appears only when its Constants flag is "false", meaning that
				// time is not counted in availability, and is shown as a separate "label : value%"
				// cell.
				if ("true".equalsIgnoreCase(MGVAL)) {
					overallAvail = availP.getProperty("ServicesUpPercent");
					overallUnAvail = availP.getProperty("ServicesDownPercent");
					if("false".equals(Constants.addUnmanageToAvailablity)){
						unManagedAndScheduleMaintenanceTime.append(CELL_DELIMITER).append(FormatUtil.getString("am.reporttab.availablityreport.unmanaged.text")+" : "+availP.getProperty("ServicesUnMgPercent")+"%");
					}
					if("false".equals(Constants.addMaintenanceToAvailablity)){
						unManagedAndScheduleMaintenanceTime.append(CELL_DELIMITER).append(FormatUtil.getString("am.reporttab.availablityreport.scheduled.text")+" : "+availP.getProperty("ServicesSchPercent")+"%");
					}
				}
				List monitorDataList = (List) map.get("data");
				List processDataList = (List) map.get("processData");
				List serviceDataList = (List) map.get("serviceData");
				List dataBaseDataList = (List) map.get("dataBaseData");
				csvContent.append(FormatUtil.getString("am.reporttab.availablityreport.heading.text",new String[] { mgName } )).append(NEW_LINE_DELIMITER);
				csvContent.append(FormatUtil.getString("am.webclient.historydata.uptime.text")+" : "+overallAvail+"%").append(CELL_DELIMITER).
				append(FormatUtil.getString("am.reporttab.availablityreport.downtime.text")+" : "+overallUnAvail+"%").
				append(unManagedAndScheduleMaintenanceTime).append(NEW_LINE_DELIMITER);
				getMODatalvl2HAAvailability(csvContent,monitorDataList,FormatUtil.getString("webclient.fault.details.properties.source"),false);
				getMODatalvl2HAAvailability(csvContent,processDataList,FormatUtil.getString("am.webclient.hostresourceconfig.processname"),true);
				getMODatalvl2HAAvailability(csvContent,serviceDataList,FormatUtil.getString("am.webclient.exchange.table.attr.servicename"),true);
				getMODatalvl2HAAvailability(csvContent,dataBaseDataList,FormatUtil.getString("am.webclient.common.databasename"),true);
				
				csvContent.append(getNewLines(2));
			}
			// The footer with the reporting period is written only when both startTime and endTime
			// are present.
			if (entireMap.containsKey("startTime") && entireMap.containsKey("endTime")) {
				csvContent.append(FormatUtil.getString("am.reporttab.footer.message.text")).append(" ").append(defDateFmt.format((Date) entireMap.get("startTime"))).
				append(" to ").append(defDateFmt.format((Date) entireMap.get("endTime")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return csvContent;
	}

	/**
	 * Each row is a Properties object. Columns are name, then the monitor name and IP address for
	 * level-2 sections, then total downtime, uptime, MTTR, MTBF and availability percent. An
	 * exception partway through keeps the rows already written and is only printed.
	 */
	private StringBuilder getMODatalvl2HAAvailability(StringBuilder csvContent, List data, String moName,boolean isLvl2){
		try {
			if(data != null && data.size() >0) {
				csvContent.append(moName).append(CELL_DELIMITER);
				if(isLvl2){
					csvContent.append(FormatUtil.getString("webclient.fault.details.properties.source")).append(CELL_DELIMITER);
					csvContent.append(FormatUtil.getString("IP Address")).append(CELL_DELIMITER);
				}
				csvContent.append(FormatUtil.getString("am.webclient.historydata.totaldown.text")).append(CELL_DELIMITER).
				append(FormatUtil.getString("am.webclient.reports.total.uptime.text")).append(CELL_DELIMITER).
				append(FormatUtil.getString("am.webclient.historydata.capmttr.text")).append(CELL_DELIMITER).
				append(FormatUtil.getString("am.webclient.historydata.capmtbf.text")).append(CELL_DELIMITER).
				append(FormatUtil.getString("am.webclient.historydata.uptime.text")).append(" %").append(NEW_LINE_DELIMITER);
				for(int i=0;i<data.size();i++){
					Properties row = (java.util.Properties) data.get(i);
					csvContent.append(StringEscapeUtils.escapeCsv(row.getProperty("Name"))).append(CELL_DELIMITER);
					if(isLvl2){
						csvContent.append(StringEscapeUtils.escapeCsv(row.getProperty("monitorName"))).append(CELL_DELIMITER);
						csvContent.append(StringEscapeUtils.escapeCsv(row.getProperty("IPADDRESS"))).append(CELL_DELIMITER);
					}
					csvContent.append(row.getProperty("totaldowntime")).append(CELL_DELIMITER).
					append(row.getProperty("uptime")).append(CELL_DELIMITER).
					append(row.getProperty("mttr")).append(CELL_DELIMITER).
					append(row.getProperty("mtbf")).append(CELL_DELIMITER).
					append(row.getProperty("available")).append(NEW_LINE_DELIMITER);
				}
				// new line to put gap between datasets
				csvContent.append(NEW_LINE_DELIMITER);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return csvContent;
	}

	/**
	 * Headers is written as the first line unescaped. Each profile is a list of cell values
	 * matched by index to the property names in ActionProps, and every row ends with a trailing
	 * delimiter. A profile that throws is logged and skipped, but cells already appended for it
	 * stay in the output.
	 */
	private StringBuilder generateActionsReport(Map data, StringBuilder csvContent) {
		try {
			String headers = (String) data.get("Headers");
			csvContent.append(headers).append(NEW_LINE_DELIMITER);
			List profiles = (List) data.get("ActionProfiles");
			List headersList = (List) data.get("ActionProps");
			String profileName="";
			if (profiles != null) {
				for (int i = 0; i < profiles.size(); i++) {
					try{
						List details = (List)profiles.get(i);
						// The first cell is kept only so the log message can name the failing
						// profile.
						profileName = (String)details.get(0);
						for (int j = 0; j < details.size(); j++) {
							String value = (String) details.get(j);
							// For free-text columns, line breaks become a literal backslash
							// followed by n, so "a\r\nb" becomes a four-character value and each
							// profile stays on one line. If ActionProps is shorter than a profile,
							// the index lookup throws and the per-profile catch handles it.
							if((headersList.get(j).equals("MESSAGE")) ||(headersList.get(j).equals("CUSTOM_PARAMETERS")) ||
									(headersList.get(j).equals("DETAIL_MESSAGE")) || (headersList.get(j).equals("USER_AGENT"))){
								if (value != null) {
									value = value.replaceAll("\\r?\\n","\\\\n");
								}
							} 
							csvContent.append(escapeCsvField(value)).append(CELL_DELIMITER);
						}
						csvContent.append(NEW_LINE_DELIMITER);
					}catch(Exception e){
						AMLog.debug("GenerateCSV : generateActionsReport : Exception occurred while parsing the actions profile : "+profileName+", Error :"+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("GenerateCSV : generateActionsReport : Exception occurred while parsing Actions data : "+e.getMessage());
		}
		return csvContent;
	}

	/**
	 * A null field becomes an empty cell. The first-character check ignores surrounding
	 * whitespace, but the quote is prefixed to the untrimmed value. For example, "=SUM(A1)"
	 * becomes "'=SUM(A1)" and "-42" is unchanged, but " -42" becomes "' -42" because the pattern
	 * is matched against the untrimmed value. The result is then CSV-escaped as usual.
	 */
	private static String escapeCsvField(String field) {
		if (field == null)
			return "";
		String trimmed = field.trim();
		if (!trimmed.isEmpty() && "=+-@\t\r\n".indexOf(trimmed.charAt(0)) >= 0) {
			if (!NEGATIVE_NUMBER.matcher(field).matches()) {
				field = "'" + field;
			}
		}
		return StringEscapeUtils.escapeCsv(field);
	}

	/**
	 * Column order comes from headerOrder, labels come from the key/value pairs in headers with
	 * the raw key as fallback, and a missing cell is written empty. The file is always UTF-8, with
	 * no trailing delimiter on rows. A null headerOrder leaves the created file empty.
	 */
	public String generateQueryReportCSV(Map<String, Object> reportData, String filepath, String directoryPath)
			throws Exception {
		List<String> headerOrder = (List<String>) reportData.get("headerOrder");
		List<Map<String, String>> headers = (List<Map<String, String>>) reportData.get("headers");
		List<Map<String, String>> dataRows = (List<Map<String, String>>) reportData.get("dataRows");

		Map<String, String> keyToLabel = new java.util.LinkedHashMap<>();
		if (headers != null) {
			for (Map<String, String> h : headers) {
				// If two header entries share a key, the later label wins; insertion order is kept
				// but not used for output order.
				keyToLabel.put(h.get("key"), h.get("value"));
			}
		}

		File requestedFile = new File(filepath);
		Path baseDir = new File(directoryPath).getCanonicalFile().toPath();
		// Both paths are canonicalized first, resolving ".." and links. Path.startsWith compares
		// whole name elements, so "/data/reports2/a.csv" is rejected for base "/data/reports". The
		// check runs before any file is created.
		if (!requestedFile.getCanonicalFile().toPath().startsWith(baseDir)) {
			throw new SecurityException("Invalid file path: " + filepath);
		}
		// The file actually written is the one createUniqueFile returns, and its absolute path is
		// what this method returns.
		File csvFile = FileDirUtil.createUniqueFile(requestedFile);
		try (BufferedWriter writer = Files.newBufferedWriter(csvFile.toPath(), StandardCharsets.UTF_8)) {
			if (headerOrder != null) {
				for (int i = 0; i < headerOrder.size(); i++) {
					String label = keyToLabel.getOrDefault(headerOrder.get(i), headerOrder.get(i));
					writer.write(escapeCsvField(label));
					if (i < headerOrder.size() - 1) {
						writer.write(CELL_DELIMITER);
					}
				}
				writer.write(NEW_LINE_DELIMITER);

				if (dataRows != null) {
					for (Map<String, String> row : dataRows) {
						for (int i = 0; i < headerOrder.size(); i++) {
							// An absent key gives an empty string here; a key present with a null
							// value gives null, which escapeCsvField also turns into an empty
							// cell.
							String val = row.getOrDefault(headerOrder.get(i), "");
							writer.write(escapeCsvField(val));
							if (i < headerOrder.size() - 1)
								writer.write(CELL_DELIMITER);
						}
						writer.write(NEW_LINE_DELIMITER);
					}
				}
			}
		}
		return csvFile.getAbsolutePath();
	}
}
