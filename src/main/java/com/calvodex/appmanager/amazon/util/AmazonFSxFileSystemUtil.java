/*
 * Adds derived metrics to cwMetrics for an FSx file system, choosing branches by the
 * "FileSystemType" value in configMetrics. callMain first derives free or used storage from the
 * configured capacity, then counts volumes by lifecycle (and, for OPENZFS, by compression and copy
 * strategy), then counts storage virtual machines for ONTAP. Each step catches its own exceptions,
 * so a failure in one leaves the later steps to run. A missing or unrecognised type matches no
 * branch, and cwMetrics is left as it was.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Java class to implement custom pre process for Amazon FSx File System
 */
public class AmazonFSxFileSystemUtil {

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private long resourceID;
    private String monitorType;

    public AmazonFSxFileSystemUtil(Map<String, String> configMetrics,
                                   Map<String, String> cwMetrics,
                                   Map<String, Map<String, Map<String, String>>> tabularMetrics,
                                   Map<String, Set<String>> tableHeaders,
                                   ErrorBuilder errorBuilder,
                                   Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    /**
     * Main method used to perform custom logic.
     * @return always null.
     */
    public String callMain(){

        // Long.parseLong throws on a missing or non-numeric id, and nothing here catches it, so
        // none of the steps below run.
        this.resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        this.monitorType = monitorProps.getProperty("RESOURCETYPE");

        // May be null; every comparison below calls equals on the constant, so a null type just
        // matches no branch.
        String storageType = configMetrics.get("FileSystemType");
        calculateStorageMetrics(storageType);

        aggregateVolumeStatus(storageType);
        aggregateSVMStatus(storageType);
        return null;
    }

    /// Method to populate the additional widget metrics by aggregating SVM status.
    private void aggregateSVMStatus(String storageType) {

        if("ONTAP".equals(storageType)){
            try{
                int totalSVMs = 0, availableSVMs = 0,failedSVMs = 0,misconfiguredSVMs = 0,pendingSVMs = 0;
                // A missing table makes get return null; the resulting exception is caught below,
                // and no SVM metric is written.
                for(Map.Entry<String, Map<String, String>> entry : tabularMetrics.get("StorageVirtualMachines").entrySet()){
                    totalSVMs++;
                    Map<String, String> row = entry.getValue();
                    String status = row.get("SvmLifecycle");
                    // Lifecycle values outside the listed ones count only toward the total, so the
                    // buckets can add up to less than TotalSvm.
                    if("CREATED".equals(status)){
                        availableSVMs++;
                    } else if ("FAILED".equals(status)) {
                        failedSVMs++;
                    }else if ("MISCONFIGURED".equals(status)) {
                        misconfiguredSVMs++;
                    }else if ("PENDING".equals(status) || "CREATING".equals(status) || "DELETING".equals(status)) {
                        pendingSVMs++;
                    }
                }
                // Written only after the whole loop ends, so an exception in any row leaves every
                // SVM metric unwritten.
                cwMetrics.put("TotalSvm",String.valueOf(totalSVMs));
                cwMetrics.put("AvailableSvm",String.valueOf(availableSVMs));
                cwMetrics.put("FailedSvm",String.valueOf(failedSVMs));
                cwMetrics.put("MisconfiguredSvm",String.valueOf(misconfiguredSVMs));
                cwMetrics.put("PendingSvm",String.valueOf(pendingSVMs));
            }catch (Exception e){
                e.printStackTrace();
                AMLog.logCloudMonitorDebug(AmazonFSxFileSystemUtil.class.getSimpleName()+"::aggregateVolumeStatus()::"+resourceID+"::Exception occurred while aggregating volume status: " + e.getMessage());
            }
        }
    }

    /// Method to populate the additional widget metrics by aggregating volume status.
    private void aggregateVolumeStatus(String storageType) {

        if("OPENZFS".equals(storageType) || "ONTAP".equals(storageType)){
            try{
                int totalVolumes = 0,availableVolumes = 0,failedVolumes = 0,misconfiguredVolumes = 0,pendingVolumes = 0,
                        noneDataCompressions = 0,zstdCompressions = 0,lz4Compressions = 0,
                        cloneCopyStrategy = 0,fullCopyStrategy= 0,incrementalCopyStrategy = 0;
                //Need to consider all possible values in Lifecycle for both ONTAP / OPENZFS
                for(Map.Entry<String, Map<String, String>> entry : tabularMetrics.get("Volumes").entrySet()){
                    // Every row counts toward the total whatever its status. A missing Volumes
                    // table or a null row throws, and the exception is caught below.
                    totalVolumes++;
                    Map<String, String> row = entry.getValue();
                    String status = row.get("VolumeLifecycle");
                    // Either value counts as available, so the same buckets serve both file system
                    // types.
                    if("AVAILABLE".equals(status) || "CREATED".equals(status)){
                        availableVolumes++;
                    } else if ("FAILED".equals(status)) {
                        failedVolumes++;
                    }else if ("MISCONFIGURED".equals(status)) {
                        misconfiguredVolumes++;
                    }else if ("PENDING".equals(status) || "CREATING".equals(status) || "DELETING".equals(status)) {
                        pendingVolumes++;
                    }
                    // Compression and copy strategy are read only for OPENZFS; ONTAP rows are
                    // counted by lifecycle alone. Unlisted values fall in no bucket.
                    if("OPENZFS".equals(storageType)){
                        String dataCompression = row.get("__CompressionType");
                        if("NONE".equals(dataCompression)){
                            noneDataCompressions++;
                        } else if ("ZSTD".equals(dataCompression)) {
                            zstdCompressions++;
                        }else if ("LZ4".equals(dataCompression)) {
                            lz4Compressions++;
                        }
                        String copyStrategy = row.get("__CopyStrategy");
                        if("CLONE".equals(copyStrategy)){
                            cloneCopyStrategy++;
                        } else if ("FULL_COPY".equals(copyStrategy)) {
                            fullCopyStrategy++;
                        }else if ("INCREMENTAL_COPY".equals(copyStrategy)) {
                            incrementalCopyStrategy++;
                        }
                    }
                }
                // As with SVMs, nothing is put until every row has been read, so a failure part
                // way writes none of these counts.
                cwMetrics.put("TotalVolumes",String.valueOf(totalVolumes));
                cwMetrics.put("AvailableVolumes",String.valueOf(availableVolumes));
                cwMetrics.put("FailedVolumes",String.valueOf(failedVolumes));
                cwMetrics.put("MisconfiguredVolumes",String.valueOf(misconfiguredVolumes));
                cwMetrics.put("PendingVolumes",String.valueOf(pendingVolumes));
                if("OPENZFS".equals(storageType)){
                    cwMetrics.put("NoneCompress",String.valueOf(noneDataCompressions));
                    cwMetrics.put("ZSTDCompress",String.valueOf(zstdCompressions));
                    cwMetrics.put("LZ4Compress",String.valueOf(lz4Compressions));
                    cwMetrics.put("CloneVolumes",String.valueOf(cloneCopyStrategy));
                    cwMetrics.put("FullCopyVolumes",String.valueOf(fullCopyStrategy));
                    cwMetrics.put("IncrementalCopyVolumes",String.valueOf(incrementalCopyStrategy));
                }
            }catch (Exception e){
                e.printStackTrace();
                AMLog.logCloudMonitorDebug(AmazonFSxFileSystemUtil.class.getSimpleName()+"::aggregateVolumeStatus()::"+resourceID+"::Exception occurred while aggregating volume status: " + e.getMessage());
            }
        }
    }

    // Derives the missing storage metrics from the configured StorageCapacity
    private void calculateStorageMetrics(String storageType){

        try {

            // For these types free storage is the measured value, and used storage and free
            // percentage are derived from it.
            if("WINDOWS".equals(storageType) || "LUSTRE".equals(storageType) ){
                //For Windows / Lustre, Free Storage is used to calculate Used Storage.
                String freeStorageStr = cwMetrics.get("FreeStorageCapacity");
                if(StringUtils.isNotBlank(freeStorageStr)){

                    /*
                        While storage will be provided in GiB in configuration request,
                        below used/free storage metrics will be received in Bytes. So, converting it into bytes while calculating storage.
                    */
                    double freeStorageInBytes = Double.parseDouble(freeStorageStr);
                    // StorageCapacity is in GiB; the int product 1024*1024*1024 = 1,073,741,824
                    // fits in an int. Example: 100 GiB is 107,374,182,400 bytes; free
                    // 53,687,091,200 gives used 53,687,091,200 and free percentage 50.0.
                    double totalCapacityInBytes = Double.parseDouble(configMetrics.getOrDefault("StorageCapacity", "0")) * ( 1024 * 1024 * 1024);
                    double usedStorage = totalCapacityInBytes - freeStorageInBytes;
                    double freeStoragePercentage = freeStorageInBytes/totalCapacityInBytes * 100;

                    cwMetrics.put("UsedStorage",String.valueOf(usedStorage));
                    cwMetrics.put("FreeStorageCapacityPercentage",String.valueOf(freeStoragePercentage));
                }else{
                    // Only UsedStorage is marked "N.D"; FreeStorageCapacityPercentage is not
                    // written in this case.
                    cwMetrics.put("UsedStorage","N.D");
                }
            } else if ("OPENZFS".equals(storageType) || "ONTAP".equals(storageType)) {
                //For ONTAP / OPENZFS, Used Storage is used to calculate Free Storage.
                String usedStorageStr = cwMetrics.get("UsedStorage");

                if(StringUtils.isNotBlank(usedStorageStr)){

                    /*
                        While storage will be provided in GiB in configuration request,
                        below used/free storage metrics will be received in Bytes. So, converting it into bytes while calculating storage.
                    */
                    double usedStorageInBytes = Double.parseDouble(usedStorageStr);
                    // Same GiB-to-bytes step as above, here used to derive free storage from
                    // measured usage.
                    double totalCapacityInBytes = Double.parseDouble(configMetrics.getOrDefault("StorageCapacity", "0")) * ( 1024 * 1024 * 1024);
                    double freeStorageInBytes = totalCapacityInBytes - usedStorageInBytes;
                    double freeStoragePercentage = freeStorageInBytes/totalCapacityInBytes * 100;
                    cwMetrics.put("FreeStorageCapacity",String.valueOf(freeStorageInBytes));
                    cwMetrics.put("FreeStorageCapacityPercentage",String.valueOf(freeStoragePercentage));
                    // Utilisation is the complement of the free percentage. Example: capacity 1024
                    // GiB (1,099,511,627,776 bytes) and used 274,877,906,944 give free
                    // 824,633,720,832, free percentage 75.0 and utilisation 25.0.
                    cwMetrics.put("StorageUtilization", String.valueOf(100 - freeStoragePercentage));
                }else{
                    // StorageUtilization is not written when usage is blank, so any earlier value
                    // for it stays.
                    cwMetrics.put("FreeStorageCapacity","N.D");
                    cwMetrics.put("FreeStorageCapacityPercentage","N.D");
                }
            }
        }catch (Exception e){
            // Both parses run before any put in each branch, so unparsable input writes none of
            // that branch's derived metrics.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(AmazonFSxFileSystemUtil.class.getSimpleName()+"::calculateStorageMetrics()::"+resourceID+"::Exception occurred while calculating storage metrics: " + e.getMessage());
        }

    }
}
