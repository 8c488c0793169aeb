/*
 * Derives repository-level counters from the per-image rows of the "ImageDetails" table and writes
 * them as strings into the shared configMetrics map. callMain runs getCounterMetrics, which counts
 * the rows, sums ImageSize, sorts each image by tag count, and counts images pushed after a cutoff
 * of last collection time minus one poll interval. Blank or "N.D" values count as zero or as
 * untagged. A failure on one image is logged and skipped, so the other images still count. The
 * constructor's maps are written in place, so the caller reads the results from them after
 * callMain returns.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DifferentialPollingUtil;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Java class to implement custom pre processor for Amazon ECR Public Repository.
 */
public class AmazonECRPublicRepositoryUtil {

    /**
     * Key of the table read from tabularMetrics; it is also passed to DifferentialPollingUtil as
     * the table name for the last-collection and interval lookups.
     */
    private static final String IMAGE_DETAILS = "ImageDetails";
    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private long resourceID;
    private String monitorType;

    public AmazonECRPublicRepositoryUtil(Map<String, String> configMetrics,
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

        // Any exception escaping getCounterMetrics is only logged; values already put into
        // configMetrics before the failure stay there.
        try {
            getCounterMetrics();
        }catch (Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(AmazonECRPublicRepositoryUtil.class.getSimpleName()+"::callMain::"+"Error"+e.getMessage());
        }
        return null;
    }

    private void getCounterMetrics() {

        // Counters are local to each call, so repeated polls never add to earlier totals.
        long taggedImageCount = 0,untaggedImageCount = 0, imageCount = 0,pushCount = 0,singleTagImageCount = 0,multiTagImageCount = 0;
        double repositoryStorage= 0;
        Map<String, Map<String, String>> imageTabularData = tabularMetrics.get(IMAGE_DETAILS);
        // Without the table, no counter metric is written, not even ImageCount, so earlier values
        // in configMetrics are left as they were.
        if(imageTabularData == null){
            AMLog.logCloudMonitorInfo(AmazonECRPublicRepositoryUtil.class.getSimpleName()+"::getCounterMetrics::"+"No tabular data found for "+IMAGE_DETAILS);
            return;
        }
        // Counts every row, including rows whose value is null and which the loop skips, so tagged
        // plus untagged can be less than ImageCount.
        imageCount = imageTabularData.size();
        configMetrics.put("ImageCount", String.valueOf(imageCount));

        long lastPolledTime = getLastPolledTime();

        if(!imageTabularData.isEmpty()){
            for(Map.Entry<String, Map<String, String>> entry : imageTabularData.entrySet()){

                try {

                    Map<String, String> imageData = entry.getValue();
                    if(imageData != null){

                        long imagePushedTime = parseImagePushedTime(imageData.get("__ImagePushedEpoch"),entry.getKey());
                        // Both sides are epoch milliseconds; an image with no usable push time
                        // parses to 0 and so counts only if the cutoff is negative. Example: last
                        // collection 1,700,000,300,000 with a 5-minute interval gives cutoff
                        // 1,700,000,000,000, so a push at 1,700,000,100,000 counts.
                        if(imagePushedTime >lastPolledTime){
                            pushCount++;
                        }

                        String imageSizeStr = imageData.get("ImageSize");
                        if(StringUtils.isNotBlank(imageSizeStr)){
                            try{
                                // Sizes are summed in whatever unit the rows carry; an unparsable
                                // size is logged and left out, while the image is still sorted by
                                // tags below.
                                repositoryStorage += Double.parseDouble(imageSizeStr);
                            }catch (NumberFormatException e){
                                AMLog.logCloudMonitorDebug(AmazonECRPublicRepositoryUtil.class.getSimpleName()+"::getCounterMetrics::"+"Error parsing ImageSize for image "+ entry.getKey() + ". Value: "+imageSizeStr+". Message: "+ e.getMessage());
                            }
                        }

                        // One or more tags makes an image tagged, exactly one makes it single-tag,
                        // two or more multi-tag; zero or unknown makes it untagged.
                        long imageTagsCount = getImageTagsCount(entry.getKey(), imageData);
                        if(imageTagsCount > 0){
                            taggedImageCount++;
                            if(imageTagsCount == 1){
                                singleTagImageCount++;
                            }else{
                                multiTagImageCount++;
                            }
                        }else{
                            untaggedImageCount++;
                        }
                    }
                }catch (Exception e){
                        e.printStackTrace();
                        AMLog.logCloudMonitorDebug(AmazonECRPublicRepositoryUtil.class.getSimpleName()+"::getCounterMetrics()::"+"Error processing image "+ entry.getKey() + ". Message: "+e.getMessage());
                }
            }
        }

        configMetrics.put("UntaggedImageCount", String.valueOf(untaggedImageCount));
        configMetrics.put("TaggedImageCount", String.valueOf(taggedImageCount));
        configMetrics.put("SingleTagImageCount", String.valueOf(singleTagImageCount));
        configMetrics.put("MultiTagImageCount", String.valueOf(multiTagImageCount));
        configMetrics.put("UntaggedImagePercentage", getPercentage(untaggedImageCount,imageCount));
        configMetrics.put("RepositoryStorage",String.valueOf(repositoryStorage));
        configMetrics.put("PushCount",String.valueOf(pushCount));
    }

    /**
     * Returns the push-count cutoff in epoch milliseconds. With no earlier collection the current
     * time is used, and with no stored interval the "pollintervalinmin" property is used; if
     * anything throws, such as a missing or non-numeric property, the cutoff is the current time.
     */
    private long getLastPolledTime() {
        try {
            String resourceIdStr = monitorProps.getProperty("resourceid");
            long lastCollectedTime = DifferentialPollingUtil.getLastCollectedTime(resourceIdStr, IMAGE_DETAILS);
            if (lastCollectedTime <= 0) {
                lastCollectedTime = System.currentTimeMillis();
            }
            int pollIntervalInMin = DifferentialPollingUtil.getPollingIntervalForId(resourceIdStr, IMAGE_DETAILS);
            if (pollIntervalInMin <= 0) {
                pollIntervalInMin = Integer.parseInt(monitorProps.getProperty("pollintervalinmin"));
            }
            // The 1000L makes the product a long. Example: 5 minutes gives 300,000 ms taken off
            // the last collection time.
            return lastCollectedTime - (pollIntervalInMin * 60 * 1000L);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(AmazonECRPublicRepositoryUtil.class.getSimpleName() + "::getLastPolledTime()::Error resolving the last polled time. Message: " + e.getMessage());
            return System.currentTimeMillis();
        }
    }

    /**
     * Turns epoch seconds, possibly fractional, into milliseconds. Example: "1700000000.5" gives
     * 1,700,000,000,500; blank, "N.D" or unparsable text gives 0.
     */
    private long parseImagePushedTime(String imagePushedTime,String imageDigest){
        if(StringUtils.isBlank(imagePushedTime) || "N.D".equals(imagePushedTime)){
            return 0;
        }
        try{
            return (long)(Double.parseDouble(imagePushedTime.trim()) * 1000);
        }catch (NumberFormatException e){
            AMLog.logCloudMonitorDebug(AmazonECRPublicRepositoryUtil.class.getSimpleName() + "::parseImagePushedTime()::Error parsing imagePushedAt for image " + imageDigest + ". Value: " + imagePushedTime + ". Message: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Prefers the numeric ImageTagsCount field. If that is blank, "N.D" or unparsable, it falls
     * back to whether ImageTags has any value, which can only give 1 or 0, so such an image can
     * never land in the multi-tag count.
     */
    private long getImageTagsCount(String imageIdentifier,Map<String, String> imageData){
        String imageTagsCount = imageData.get("ImageTagsCount");
        if(StringUtils.isNotBlank(imageTagsCount) && !"N.D".equals(imageTagsCount)){
            try{
                return Long.parseLong(imageTagsCount);
            }catch (NumberFormatException e){
                AMLog.logCloudMonitorDebug(AmazonECRPublicRepositoryUtil.class.getSimpleName() + "::getImageTagsCount()::Error parsing ImageTagsCount for image " + imageIdentifier + ". Value: " + imageTagsCount + ". Message: " + e.getMessage());
            }
        }
        String imageTags = imageData.get("ImageTags");
        return isImageTagged(imageTags)?1:0;
    }

    /**
     * Percentage rounded to two decimals. Example: 1 of 3 gives 10000/3 = 3333.33, rounded to
     * 3333, then 33.33. A zero total returns "0", while other results have a decimal point, such
     * as "0.0".
     */
    private String getPercentage(long mainCount, long totalCount) {
        if (totalCount <= 0) {
            return "0";
        }
        return String.valueOf(Math.round((mainCount * 10000.0)/totalCount) / 100.0);
    }

    private boolean isImageTagged(String imageTagsStr){
        if(StringUtils.isBlank(imageTagsStr) || "N.D".equals(imageTagsStr)){
            return false;
        }
        return true;
    }
}
