/*
 * Builds report books by parsing a configuration, running each placeholder's data fetcher and
 * writing the collected results to a DOCX or Excel file. generateReport is the core path: it
 * validates the request, parses the configuration once, normalizes the output format, settles the
 * output path, fetches data through generateReportData and hands the results to a writer. Failures
 * come back inside the result object rather than being thrown. generateReportAsync queues that
 * same path on a one-thread executor. invokeScheduledReportGeneration loads a stored report,
 * splits the work per resource when needed and calls generateReport once for each resource. A
 * thread-local report-only flag is set around data fetching and is always cleared in a finally
 * block.
 */
package com.adventnet.appmanager.reportbook.invocation;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.dto.ReportBookConfigurationDTO;
import com.adventnet.appmanager.reportbook.export.DocxTemplateProcessor;
import com.adventnet.appmanager.reportbook.export.ReportBookExcelProcessor;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherFactory;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.generation.helpers.AttributeDataFetcherHelper;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.Filter;
import com.adventnet.appmanager.reportbook.model.Placeholder;
import com.adventnet.appmanager.reportbook.model.ReportBook;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.placeholder.PlaceholderType;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.util.ReportBookConfigParser;
import com.adventnet.appmanager.reportbook.util.ReportBookNotificationHandler;
import com.adventnet.appmanager.reportbook.util.ReportBuilderUtils;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members; the one piece of shared state is the executor used for asynchronous
 * runs.
 */
public class ReportBookGenerator {

    /**
     * A single worker thread shared by every caller, so asynchronous reports run one at a time in
     * the order they were submitted, and later requests wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);

    /**
     * Generates a report using the provided data and configuration.
     * 
     * @param reportBookGenerationRequest ReportBookGenerationRequest containing all necessary data and configurations
     * @return the generation result; failures are reported in the result instead of being thrown
     */
    public static ReportBookGenerationResult generateReport(ReportBookGenerationRequest reportBookGenerationRequest) {
        // Taken before validation, so the reported duration also covers runs that fail early.
        long startTime = System.currentTimeMillis();
        // Declared outside the try so the catch block can reach them; the handler stays null if
        // the failure happens before it is created, and then no error notification is sent.
        ReportBookNotificationHandler notificationHandler = null;
        String reportName = "";

    	try {
            
                byte[] configFileData = reportBookGenerationRequest.getConfigFileData();
                Map<String, Object> requestParams = reportBookGenerationRequest.getRequestParams();
                byte[] templateFileData = reportBookGenerationRequest.getTemplateFileData();
                String outputPath = reportBookGenerationRequest.getOutputPath();
                // The name is HTML-encoded once here, and this encoded form is what reaches
                // notifications and the Report Name metadata entry.
                reportName = AMSecurityUtil.encodeHTML(reportBookGenerationRequest.getReportName());
                InAppNotificationUserMappings userMappings = getInAppNotificationUserMappings(reportBookGenerationRequest);


            
            AMLog.debug("Starting report generation for: " + reportName);
            
            // Validate input parameters
            if (configFileData == null || configFileData.length == 0) {
                throw new IllegalArgumentException("Config file data cannot be null or empty");
            }

            
            // Parse report configuration (one-time parse)
            ReportBook reportBook;
            // The configuration is parsed only once, and the same parsed book is used to detect
            // precomputed Excel fetchers before the stream is closed.
            boolean isPrecomputedExcel = false;
            try (InputStream configStream = new ByteArrayInputStream(configFileData)) {
                reportBook = ReportBookConfigParser.parseReportConfig(configStream);
                isPrecomputedExcel = hasPrecomputedExcelFetcher(reportBook);
            }

            String outputFormat = reportBook.getOutputFormat();
            // A missing or blank format defaults to docx, and both xlsx and xls are folded to
            // xlsx; other values pass through unchanged.
            if (outputFormat == null || outputFormat.trim().isEmpty()) {
                outputFormat = "docx";
            } else if ("xlsx".equalsIgnoreCase(outputFormat) || "xls".equalsIgnoreCase(outputFormat)) {
                outputFormat = "xlsx";
            }

            // The comparison is case-sensitive and runs after the normalization above, so "XLS"
            // becomes xlsx and passes, while "DOCX" is rejected.
            if (!"docx".equals(outputFormat) && !"excel".equals(outputFormat) && !"xlsx".equals(outputFormat) && !"xls".equals(outputFormat)) {
                throw new IllegalArgumentException("Unsupported output format: " + outputFormat);
            }

            // Only DOCX output requires a template; Excel output can be produced without one.
            if ("docx".equals(outputFormat) && (templateFileData == null || templateFileData.length == 0)) {
                throw new IllegalArgumentException("Template data cannot be null or empty for DOCX output");
            }
            
            if (outputPath == null || outputPath.trim().isEmpty()) {
                throw new IllegalArgumentException("Output path cannot be null or empty");
            }

            // Prepare output path
            String completePath = outputPath;
            // For scheduled runs this value is set per resource by
            // invokeScheduledReportGeneration, and only when a resource id is present.
            Object haid = requestParams.get("monitorGroupParam");
            // Scheduled requests already carry a complete, unique path, so only ad-hoc requests
            // are decorated here and placed under the base directory.
            if (!reportBookGenerationRequest.isScheduledReport()) {
                
                // Example: output path "Weekly" with a group whose display name is "Web" becomes
                // "Weekly_Web_" plus the file-name timestamp, and is then made unique. Excel
                // output never gets the group name.
                if ("docx".equals(outputFormat) && haid != null && !String.valueOf(haid).isEmpty()) {
                	String monitorGroupName = getMonitorGroupName(String.valueOf(haid));
                	if (!monitorGroupName.isEmpty()) {
                		outputPath = outputPath + "_" + monitorGroupName;
                	}
                }
                outputPath = outputPath + "_" + FormatUtil.getCurrentTimeForFileName();
                outputPath = ReportBuilderUtils.generateUniqueFilePath(outputPath, outputFormat, false);
                // From here on, outputPath holds the relative name and completePath holds the full
                // file location.
                completePath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH + outputPath;
            }
            // Stored in the caller's parameter map before the context is built, so the context and
            // the fetchers receive the final location.
            requestParams.put("outputFilePath", completePath);

            
            // Create report context
            ReportContext context = new ReportContext(reportBook, requestParams);
            
            //Enable report-only mode for this thread
            MyThreadLocal.setReportOnlyCP(true);

            // The first argument is true only for ad-hoc runs; after this point, any failure also
            // sends an error notification.
            notificationHandler = new ReportBookNotificationHandler(!reportBookGenerationRequest.isScheduledReport(), userMappings);
            notificationHandler.notifyInitiated(reportName);
            // The handler is attached before data generation starts, so code that receives the
            // context can reach it.
            context.setNotificationHandler(notificationHandler);

            // Generate report data
            List<ReportResultData<?>> reportData = generateReportData(reportBook, context);

            // Metadata is collected after data generation, so the context's start and end times
            // are already available for the period entry.
            List<ReportMetaProperty> reportMetaProperties = getReportMetaProperties(reportBookGenerationRequest, context);

            // Inserted at index 0 so the report name comes first, ahead of the Monitor Group,
            // Report Period and Generated On entries.
            reportMetaProperties.add(0, new ReportMetaProperty(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportName));

            if ("docx".equals(outputFormat)) {
                DocxTemplateProcessor processor = new DocxTemplateProcessor();
                try (InputStream templateStream = new ByteArrayInputStream(templateFileData)) {
                    processor.processTemplate(templateStream, completePath, reportData);
                }
            } else if (("excel".equals(outputFormat) || "xlsx".equals(outputFormat) || "xls".equals(outputFormat)) && !isPrecomputedExcel) {
                ReportBookExcelProcessor reportBookExcelProcessor = new ReportBookExcelProcessor();
                // An empty template array is treated the same as no template, and null is passed
                // to the writer.
                if (templateFileData != null && templateFileData.length > 0) {
                    try (InputStream templateStream = new ByteArrayInputStream(templateFileData)) {
                        reportBookExcelProcessor.generateExcelReport(reportMetaProperties, reportData, completePath, templateStream);
                    }
                } else {
                    reportBookExcelProcessor.generateExcelReport(reportMetaProperties, reportData, completePath, (InputStream) null);
                }
            } 
            
            long duration = System.currentTimeMillis() - startTime;
            
            // For ad-hoc runs this passes the relative name without the base directory; for
            // scheduled runs it is the full path.
            notificationHandler.notifyGenerationCompleted(reportName, outputPath, duration);

            String message = "Report generated successfully: " + outputPath;

            return new ReportBookGenerationResult(true, message, duration, null);
        } catch (Exception e) {
            long duration = System.currentTimeMillis() - startTime;
            
            String message = e.getMessage();
            AMLog.debug(message, e);
            if (notificationHandler != null) {
                notificationHandler.notifyError(reportName, message);
            }
            return new ReportBookGenerationResult(false, message, duration, e);
        } finally {
        	// Runs on every exit path, so the flag never stays on a reused thread such as the
        	// executor's worker, even when it was never set.
        	MyThreadLocal.removeReportOnlyCP();
        }
    }

    /**
     * Builds the ordered metadata list for Excel output, adding an entry only for the parameters
     * that are present, followed by a generation timestamp that is always added.
     */
    public static List<ReportMetaProperty> getReportMetaProperties(ReportBookGenerationRequest reportBookGenerationRequest, ReportContext context) {
        List<ReportMetaProperty> reportProperties = new ArrayList<>();

        // Get request parameters from the request
        Map<String, Object> requestParams = reportBookGenerationRequest.getRequestParams();
        
        // Check if monitorGroupParam exists
        if (requestParams.containsKey("monitorGroupParam")) {
        	// The presence of the key is what is checked, so a key that is present always produces
        	// a Monitor Group entry.
        	String haid = String.valueOf(requestParams.get("monitorGroupParam"));
        	String monitorGroupName = DBUtil.getDisplaynameforResourceID(haid, true);
            ReportMetaProperty reportMetaProperty = new ReportMetaProperty();
            reportMetaProperty.setName("Monitor Group");
            reportMetaProperty.setValue(monitorGroupName);
            reportProperties.add(reportMetaProperty);
        }

        // Check if period exists to generate Report Period metadata
        if (requestParams.containsKey("period")) {
            // Get start and end time from context
            long startTime = context.getStartTime();
            // These times come from the context, not from the raw period parameter, so the entry
            // shows the range that was actually resolved.
            long endTime = context.getEndTime();

            // Create Report Period metadata
            ReportMetaProperty periodProperty = new ReportMetaProperty();
            periodProperty.setName("Report Period");
            
            // Format the time range using existing utility
            String periodValue = AttributeDataFetcherHelper.formatTimeRange(startTime) + " to " + AttributeDataFetcherHelper.formatTimeRange(endTime);
            periodProperty.setValue(periodValue);
            reportProperties.add(periodProperty);
        }
        
        ReportMetaProperty dateProperty = new ReportMetaProperty();
        dateProperty.setName("Generated On");
        // The timestamp is the moment metadata is built, not the start of generation.
        dateProperty.setValue(FormatUtil.formatDT(String.valueOf(System.currentTimeMillis())));
        reportProperties.add(dateProperty);

        return reportProperties;
    }

    private static String getMonitorGroupName(String haid){
    	// Null and blank display names are both normalized to an empty string, so the caller can
    	// decide with a single isEmpty check whether to append a suffix.
    	String monitorGroupName = DBUtil.getDisplaynameforResourceID(haid, false);
    	if (monitorGroupName == null || monitorGroupName.trim().isEmpty()) {
    		monitorGroupName = "";
    	}
    	return monitorGroupName;
    }

    /**
     * Generates report data without creating a document.
     * Useful for getting the raw data that would be used in the report.
     * 
     * @param reportBookGenerationRequest ReportBookGenerationRequest containing all necessary data and configurations
     * @throws IllegalArgumentException if any required parameter is null or invalid
     */
    public static List<ReportResultData<?>> generateReportDataOnly(ReportBookGenerationRequest reportBookGenerationRequest) throws Exception {
        if (reportBookGenerationRequest == null) {
            throw new IllegalArgumentException("ReportBookGenerationRequest cannot be null");
        }

        // Unlike generateReport, this path needs no template, output path or user; only the
        // configuration is required.
        byte[] configFileData = reportBookGenerationRequest.getConfigFileData();
        if (configFileData == null || configFileData.length == 0) {
            throw new IllegalArgumentException("Config file data cannot be null or empty");
        }

        Map<String, Object> requestParams = reportBookGenerationRequest.getRequestParams();
        if (requestParams == null) {
            // A missing parameter map is replaced with an empty one so the context always has a
            // map to read from.
            requestParams = new HashMap<String, Object>();
        }

        // Parse report configuration
        ReportBook reportBook;
        try (InputStream configStream = new ByteArrayInputStream(configFileData)) {
            reportBook = ReportBookConfigParser.parseReportConfig(configStream);
        }
        
        // Create report context
        ReportContext context = new ReportContext(reportBook, requestParams);
        
        // The flag is set inside the try so the finally block clears it even when a fetcher fails.
        try {
        	//Enable report-only mode for this thread
        	MyThreadLocal.setReportOnlyCP(true);
        	
	        // Generate and return report data
	        return generateReportData(reportBook, context);
        } finally {
        	MyThreadLocal.removeReportOnlyCP();
        }
    }
    
    public static void generateReportAsync(ReportBookGenerationRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("ReportBookGenerationRequest cannot be null");
		}

		// The future is discarded; generateReport reports failures in its result, so the caller of
		// this method learns nothing about the outcome.
		CompletableFuture.runAsync(() -> generateReport(request), EXECUTOR);
	}
    
    private static List<ReportResultData<?>> generateReportData(ReportBook reportBook, ReportContext context) throws Exception {
        List<ReportResultData<?>> reportDataList = new ArrayList<>();
        // Placeholders are processed in configuration order, and the returned list keeps that
        // order minus any skipped entries.
        List<Placeholder> placeholders = reportBook.getPlaceholders();
        if (placeholders == null || placeholders.isEmpty()) {
            AMLog.warning("No placeholders found in report book");
            return reportDataList;
        }
        for (Placeholder placeholder : placeholders) {
            try {
                Fetcher fetcher = placeholder.getFetcher();
                if (fetcher == null) {
                    AMLog.warning("No fetcher found for placeholder: " + placeholder.getName());
                    // A placeholder without a fetcher is skipped with a warning instead of failing
                    // the report.
                    continue;
                }
                // Create the appropriate data fetcher
                DataFetcherStrategy dataFetcher = DataFetcherFactory.create(fetcher);
                if (dataFetcher == null) {
                    // This exception is caught just below and wrapped again with the placeholder
                    // name.
                    throw new Exception("Failed to create data fetcher for: " + fetcher.getClassName());
                }
                // Generate report data
                Object reportResult = dataFetcher.generateReport(context);
                if (reportResult == null) {
                    // A null fetch result adds no entry, so that placeholder simply has no data
                    // for the writer.
                    continue;
                }
                // Create ReportResultData object and add to list
                ReportResultData<?> resultData = new ReportResultData<>(
                    placeholder.getName(),
                    PlaceholderType.fromText(placeholder.getType()),
                    reportResult,
                    placeholder.getLabel()                    
                );  
                reportDataList.add(resultData);
            } catch (Exception e) {
                AMLog.debug("Failed to generate data for placeholder: " + placeholder.getName(), e);
                // The first failing placeholder stops the whole loop; results gathered so far are
                // dropped and the caller sees the wrapped cause.
                throw new Exception("Failed to generate data for placeholder: " + placeholder.getName(), e);
            }
        }
        return reportDataList;
    }

    /**
     * Generates scheduled reports for the requested resources by delegating to generateReport(ReportBookGenerationRequest).
     * Returns a list of generated file paths.
     */
    public static List<String> invokeScheduledReportGeneration(Map<String, Object> requestParams) {
        List<String> generatedFilePaths = new ArrayList<>();
		try {
			// Validate report ID
			String reportId = (String)requestParams.get("reportId");
			// Every failure in this method, including this one, is caught by the outer handler and
			// rethrown as a RuntimeException with a "generation failed" prefix.
			if (reportId == null || reportId.isEmpty()) {
				throw new IllegalArgumentException(
						"ReportBuilder: generation failed -> Report ID cannot be null or empty");
			}
			
			// A non-numeric id throws NumberFormatException here, which ends up in the same outer
			// wrapper.
			long reportIdLong = Long.parseLong(reportId);
			ReportBookConfigurationDTO reportConfig = ReportBuilderUtils.getReportConfigDetails(Long.parseLong(reportId));
			String period = (String) requestParams.get("period");
			String haidsParam = (String) requestParams.get("resourceid");
			String opPath = (String) requestParams.get("opPathBaseDirectory");
			String reportFormat = (String) requestParams.get("reportFormat");
			String reportFileName = reportConfig.getName();
			// A missing base directory falls back to the shared report output directory.
			if (opPath == null || opPath.trim().isEmpty()) {
				opPath = ReportBuilderUtils.REPORT_BOOK_OP_FILE_PATH;
			}
			
			// Read file bytes from disk for report generation
			byte[] configFileData = ReportBuilderUtils.readReportFileBytes(reportIdLong, reportConfig.getConfigurationFileName());
			// The template may be null, for example for Excel books; generateReport enforces a
			// template only for DOCX.
			byte[] templateFileData = ReportBuilderUtils.readReportFileBytes(reportIdLong, reportConfig.getTemplateFileName());
			
			// Validate input parameters
			if (configFileData == null) {
				throw new IllegalArgumentException("Config file data cannot be null or empty");
			}
			
			
			// Parse report configuration to check if it's single-select monitor group type
			ReportBook reportBook;
			try (InputStream configStream = new ByteArrayInputStream(configFileData)) {
				reportBook = ReportBookConfigParser.parseReportConfig(configStream);
			}
			
			// A schedule names no format: the report's own output format decides (an Excel report
			// is written as .xlsx, not as .docx)
			String bookFormat = reportBook.getOutputFormat();
			// Only a blank schedule format is overridden; an explicit format from the schedule is
			// kept even when the book is Excel.
			if (StringUtils.isBlank(reportFormat) && bookFormat != null && ("xlsx".equalsIgnoreCase(bookFormat.trim()) || "xls".equalsIgnoreCase(bookFormat.trim()) || "excel".equalsIgnoreCase(bookFormat.trim()))) {
				reportFormat = "excel";
			}

			// Determine if this report uses single-select monitor group filter
			boolean isMointorGroupSplit = isMonitorGroupSplit(reportBook);
			
			// Resource Id's
			String[] haids = haidsParam != null
					? ("excel".equalsIgnoreCase(reportFormat) && !isMointorGroupSplit ? new String[] { haidsParam } : haidsParam.split(","))
					: new String[] { "" };
			
			AMLog.info("ReportBuilder: Starting scheduled report generation for reportId: " + reportId + " with " + haids.length + " resource(s)");
			AMLog.info("ReportBuilder: Template file: " + reportConfig.getTemplateFileName());
			AMLog.info("ReportBuilder: Config file: " + reportConfig.getConfigurationFileName());

			for (String haid : haids) {
				// Trimming removes spaces left after the comma split, so " 20" is used as "20".
				haid = haid.trim();
				try {
					String reportFormatExtention = "docx";
					String outputFilePath;
					
					// For Excel Report
					if ("excel".equalsIgnoreCase(reportFormat) && !isMointorGroupSplit) {
						// One combined workbook is named after the stored report, not after a
						// resource.
						outputFilePath = opPath + File.separator + reportFileName + "_" + FormatUtil.getCurrentTimeForFileName() + ".xlsx";
						reportFormatExtention = "xlsx";
					} else {	
						// Per-resource report
						String displayName = DBUtil.getDisplaynameforResourceID(haid, false);
						// When the display name is missing or empty, the stored report name is
						// used, so the file name never starts with an empty string.
						displayName = displayName != null && !displayName.isEmpty() ? displayName : reportConfig.getName();
						// "excel" maps to xlsx, a blank format maps to docx, and any other format
						// text is used as the extension as given.
						reportFormatExtention = StringUtils.isNotBlank(reportFormat) ? ("excel".equals(reportFormat) ? "xlsx" : reportFormat) : "docx";
						outputFilePath = opPath + File.separator + displayName + "_" + FormatUtil.getCurrentTimeForFileName() + "." + reportFormatExtention;
					}
					outputFilePath = ReportBuilderUtils.generateUniqueFilePath(outputFilePath, reportFormatExtention);
					

					// Build report generation request
					Map<String, Object> reportGenerationParams = new HashMap<>(requestParams);
					reportGenerationParams.put("resourceid", haid);

					if (period != null) {
						reportGenerationParams.put("period", period);
					}
					if (!haid.isEmpty()) {
						// Left out for an empty id, so generateReport adds no Monitor Group
						// metadata for that run.
						reportGenerationParams.put("monitorGroupParam", haid);
					}
					
					reportGenerationParams.put("reportFormat", reportFormat);
					reportGenerationParams.put("outputFilePath", outputFilePath);

					AMLog.debug("ReportBuilder: Generating report for resourceId: " + haid + " -> Output path: " + outputFilePath);
					AMLog.debug("Starting scheduled report generation for reportId: " + reportId);
					
					// The final true marks the run as scheduled, so generateReport writes to this
					// exact path without adding a timestamp or the base directory.
					ReportBookGenerationRequest reportBookGenerationRequest = new ReportBookGenerationRequest(
							reportFileName, configFileData, reportGenerationParams, templateFileData, outputFilePath, true);

					ReportBookGenerationResult result = generateReport(reportBookGenerationRequest);

					// A failed resource is only logged, and the loop continues with the remaining
					// resources.
					if (!result.isSuccess()) {
						String errorMessage = "ReportBuilder: Scheduled report generation failed for reportId: " + reportId + " and resourceId: " + haid + " - " + result.getMessage();
						AMLog.debug(errorMessage);
					} else {
						generatedFilePaths.add(outputFilePath);
						AMLog.debug("ReportBuilder: Successfully generated scheduled report for reportId: " + reportId + " and resourceId: " + haid + " at: " + outputFilePath + " (took " + result.getExecutionTimeMs() + "ms)");
					}

				} catch (Exception e) {
					AMLog.debug("ReportBuilder: Failed to generate report for resourceId: " + haid + " - " + e.getMessage(), e);
				}
			}
			if (generatedFilePaths.isEmpty()) {
				// This is caught by the outer handler and wrapped again, so its message appears
				// after the "generation failed" prefix.
				throw new RuntimeException("ReportBuilder: No reports were generated successfully");
			}

			AMLog.debug("ReportBuilder: Successfully generated " + generatedFilePaths.size() + " report(s) for reportId: " + reportId);
			return generatedFilePaths;

		} catch (Exception e) {
			String errorMessage = "ReportBuilder: generation failed -> " + e.getMessage();
			AMLog.debug(errorMessage, e);
			throw new RuntimeException(errorMessage, e);
		}
	}
    
    private static InAppNotificationUserMappings getInAppNotificationUserMappings(ReportBookGenerationRequest request) {
        // Targets exactly one user, the requester, with an empty role list.
        InAppNotificationUserMappings userMappings = new InAppNotificationUserMappings();
        
        List<Long> userIds = new ArrayList<>();
        List<String> roles = new ArrayList<>();
        userMappings.setRoles(roles);
        userIds.add(Long.valueOf(request.getUserId()));
        userMappings.setUserIds(userIds);

        return userMappings;
    }

    private static boolean hasPrecomputedExcelFetcher(ReportBook reportBook) {
        if (reportBook == null) {
            return false;
        }
        List<Placeholder> placeholders = reportBook.getPlaceholders();
        if (placeholders == null) {
            return false;
        }
        for (Placeholder placeholder : placeholders) {
            if (placeholder == null) {
                continue;
            }
            Fetcher fetcher = placeholder.getFetcher();
            if (fetcher == null) {
                continue;
            }
            String className = fetcher.getClassName();
            // The match is by class-name suffix only, and the first matching placeholder decides;
            // null placeholders and fetchers are skipped.
            if (className != null && (className.endsWith("DownstreamReportDataFetcher") || className.endsWith("NCIIPCReportDataFetcher"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the report uses single-select monitor group filter.
     * Single-select filters indicate that reports should be split by individual resource.
     * @param reportBook Parsed report configuration
     * @return true if any filter is a single-select-dropdown for monitorGroupParam, false otherwise
     */
    private static boolean isMonitorGroupSplit(ReportBook reportBook) {
		// Both comparisons are exact and case-sensitive; a book with no filter list is never
		// split.
		List<Filter> filters = reportBook.getFilters();
		if (filters != null) {
			for (Filter filter : filters) {
				if (filter != null 
					&& "monitorGroupParam".equals(filter.getFormParamName()) 
					&& "single-select-dropdown".equals(filter.getType())) {
					return true;
				}
			}
		}
		return false;
    }
    
}
