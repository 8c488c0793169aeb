/*
 * Fetches announcement records on an hourly cycle and turns each record into the property set that
 * the database layer stores. run hands the fetch to InProdAdNotifier, which calls back into
 * downloadImageOrText for each record it judges eligible and newer. That method picks the
 * localized or default text and link. For image ads it also saves a banner file through
 * downloadImage. deleteOlderImages removes banner files by record id, and getInstance hands out
 * one shared instance.
 */
package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InProdAdNotificationTask implements Runnable {
	InProdAdNotificationUtil util = null;
	private static InProdAdNotificationTask adTask = null;
	private Scheduler inProdAdSchedular = null;

	/**
	 * Banner folder under the working directory; the trailing separator lets a file name be
	 * appended directly, as AD_BANNER_PATH does below.
	 */
	String adFilePath = System.getProperty("user.dir", ".") + File.separator + "images" + File.separator + "inProdAd" + File.separator;
	String fileName = "ITOMEvents.jpg";

	public InProdAdNotificationTask() {
		util = InProdAdNotificationUtil.getInstance();
	}

	/**
	 * Creates the shared instance on first use; synchronized so that two concurrent first calls
	 * cannot each create one.
	 */
	public synchronized static InProdAdNotificationTask getInstance() {
		if (adTask == null) {
			adTask = new InProdAdNotificationTask();
		}
		return adTask;
	}

	@Override
	public void run() {
		AMLog.debug("InProdAdNotificationTask :: Scheduler :: Starting Scheduler to get details from Creator");
		InProdAdNotifier.getInstance().getInProdAdNotificationsFromCreator();
		// Each run schedules itself once more, an hour after its fetch finishes (60*60*1000 =
		// 3,600,000 ms), so the cycle goes on only while every run reaches this point.
		inProdAdSchedular = Scheduler.getScheduler("APM_InProductAnnouncements");
		// Run again in one hour
		inProdAdSchedular.scheduleTask(this, System.currentTimeMillis() + (60 * 60 * 1000));
	}

	/**
	 * Maps one record parsed by InProdAdNotifier.getRequiredPropertiesFromCreator to the
	 * column-named properties the DB layer stores. It returns an empty Properties when an image ad
	 * has no usable image, and the caller treats that as a failed download and skips the record.
	 */
	public Properties downloadImageOrText(Properties creatorProps) {
		long adID = (long) creatorProps.get("creatorID");
		String hyperLink = (String) creatorProps.get("hyperLink");
		String chineseUrl = (String) creatorProps.get("ChineseUrl");
		String japaneseUrl = (String) creatorProps.get("JapaneseUrl");
		// Example: language "ja" and country "JP" give "ja_JP", which selects the Japanese branch
		// below.
		String installLanguage = NmsUtil.language + "_" + NmsUtil.country;
		String chineseText = (String) creatorProps.get("ChineseText");
		String japaneseText = (String) creatorProps.get("JapaneseText");
		String adText = (String) creatorProps.get("AdText");
		
		Properties props = new Properties();
		props.put("LAST_MODIFIED_TIME", util.getTimeInMillis((String) creatorProps.get("ModifiedTime")));
		props.put("CREATOR_ID", adID);
		props.put("SHOW_CURRENT_AD", Boolean.TRUE);
		props.put("START_TIME", util.getTimeInMillis((String) creatorProps.get("startTime")));
		props.put("END_TIME", util.getTimeInMillis((String) creatorProps.get("endTime")));
		// Starts as Text and is changed to Image only after a successful banner download.
		props.put("AD_TYPE", "Text");
		// A translation is used only when the locale matches and a localized URL and text exist;
		// otherwise the default text and link are stored.
		if("zh_CN".equals(installLanguage) && chineseUrl != null && chineseText != null) {
			props.put("TRANSLATED_TEXT", chineseText);
			setAdLink(chineseUrl, props);
		}else if("ja_JP".equals(installLanguage) && japaneseUrl != null && japaneseText != null) {
			props.put("TRANSLATED_TEXT", japaneseText);
			setAdLink(japaneseUrl, props);
		}else {
			props.put("AD_TEXT", adText);
			setAdLink(hyperLink, props);
		}
		 		
		if (creatorProps.get("adType").equals("Image")) {
			
			String imageSource = (String) creatorProps.get("adImage");
			// An empty image source counts as a failed download without any network call.
			boolean isFileDownloaded = String.valueOf(util.isEmpty(imageSource)).equals("true") ? false : downloadImage(imageSource, hyperLink, adID);
			if (!isFileDownloaded) {
				return new Properties();
			}			
			props.put("AD_TYPE", "Image");
			// Display path built on the same ITOMEvents_<id>.jpg naming that downloadImage writes.
			String imageName	= adFilePath+"ITOMEvents_"+ adID + ".jpg";
			props.put("AD_BANNER_PATH", imageName);
			AMLog.debug("InProdAdNotificationTask :: downloadImageOrText() :: Required Image file is downloaded.ImageName:"+imageName);
		}
		if(creatorProps.get("Ad_Property") != null) {
			props.put("AD_PROPERTY", (String)creatorProps.get("Ad_Property"));
		}
		if(creatorProps.get("Country") != null) {
			props.put("COUNTRY", (String)creatorProps.get("Country"));
		}
		
		AMLog.info("InProdAdNotificationTask :: downloadImageOrText() :: downloaded creator Properties:"+props);
		return props;
	}
	public boolean downloadImage(String imageProp, String hyperLink, long creatorId) {
		// Every "/api" becomes "/publishapi", e.g. "/api/x" becomes "/publishapi/x".
		// downloadImageOrText screens out empty sources before calling this method.
		String imageUrl = imageProp.replace("/api", "/publishapi");
		if (util.isEmpty(imageUrl) == false) {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				File adFolderFile = new File(adFilePath);
				if (!adFolderFile.exists()) {
					adFolderFile.mkdir();
				}

				// A server config flag chooses between the QA publish key and the regular one.
				String publishId	= DBUtil.getServerConfigValueasBoolean("am.inprodannouncement.qaForm") ?
						InProdAdNotificationUtil.getCreatorInprodadQaReportPublishkey() : InProdAdNotificationUtil.getCreatorInprodadReportPublishkey();
				// The key is joined with "&", so the image path must already carry a query string.
				String fullURL 		= "https://creator.zoho.in"+imageUrl + "&privatelink=" + publishId;
				URL url				= new URL(fullURL);
				bis					= new BufferedInputStream(url.openStream());
				String fileName 	= "ITOMEvents_"+ creatorId+".jpg";
				AMLog.info("InProdAdNotificationTask :: downloadImage() :: New image fileName:" + fileName);
				// There is one file per record id, so downloading the same id again overwrites the
				// earlier banner.
				bos 				= new BufferedOutputStream(new FileOutputStream(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.INPRODAD_FOLDER, fileName)));
				
				byte[] input		= new byte[1024];
				boolean eof			= false;

				// Copies in 1024-byte chunks until read returns -1.
				while(!eof) {
					int length	= bis.read(input);
					if(length==-1){
						eof = true;
					}else {
						bos.write(input, 0, length);
					}
				}

				return Boolean.TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("InProdAdNotificationTask :: downloadImage() :: Error in downloading image:"+imageUrl);
			} finally {
				try {
					if (bis != null) {
						bis.close();
					}
					if(bos != null) {
						bos.flush();
						bos.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Reached for an empty URL, or after any exception while fetching or writing.
		return Boolean.FALSE;

	}

	/**
	 * Returns the first quoted value after "src = " (with the spaces around "="), or an empty
	 * string when nothing matches.
	 */
	public String getImageUrl(String imageProp) {
		String imageUrl = "";
		Pattern p = Pattern.compile("src = \"(.*?)\"");
		Matcher m = p.matcher(imageProp);
		if (m.find()) {
			imageUrl = m.group(1);
		}
		AMLog.info("InProdAdNotificationTask :: getImageUrl() :: ImageURL ::"+imageUrl);
		return imageUrl;
	}
	/**
	 * The key is chosen by whether TRANSLATED_TEXT is already present, so callers must put the
	 * text before the link.
	 */
	public void setAdLink(String hyperLink, Properties adProps) {
		if(adProps.get("TRANSLATED_TEXT") != null) {
			adProps.put("TRANSLATED_HYPERLINK", hyperLink);
		}else {
			adProps.put("AD_HYPERLINK", hyperLink);
		}
		AMLog.info("InProdAdNotificationTask :: setAdLink() :: HyperLink set ::"+hyperLink);
	}

	/**
	 * For each id, deletes ITOMEvents_<id>.jpg under the AD_FOLDER location. A missing file is
	 * only logged, while an exception ends the loop and leaves the remaining ids untouched.
	 */
	public void deleteOlderImages(List<Long> creatorIdsFromCreator) {
		try {
			for(int i=0;i<creatorIdsFromCreator.size();i++) {
				Long creatorId = creatorIdsFromCreator.get(i);
				String imageName = "ITOMEvents_"+ creatorId + ".jpg";
				File adFolderFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AD_FOLDER, imageName);
				if (!adFolderFile.exists()) {
					AMLog.info("InProdAdNotificationTask :: deleteOlderImages() :: ERRORR WHILE DELETING .. Image to delete:"+imageName+" not found.");
				}else {
					adFolderFile.delete();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("InProdAdNotificationTask :: deleteOlderImages() :: ERRORR WHILE DELETING .. creatorIdsFromCreator:"+creatorIdsFromCreator+" Error:"+ex.getMessage());
		}

	}
}
