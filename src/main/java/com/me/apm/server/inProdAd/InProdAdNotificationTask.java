package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scheduler class for fetching in-product announcement details from Creator.
 * 
 */
public class InProdAdNotificationTask implements Runnable {

    InProdAdNotificationUtil util = null;
    private static InProdAdNotificationTask adTask = null;
    private Scheduler inProdAdSchedular = null;
    String adFilePath = System.getProperty("user.dir", ".") + File.separator + "images" + File.separator + "inProdAd" + File.separator;
    String fileName = "ITOMEvents.jpg";

    public InProdAdNotificationTask() {
        util = InProdAdNotificationUtil.getInstance();
    }

    public static synchronized InProdAdNotificationTask getInstance() {
        if (adTask == null) {
            adTask = new InProdAdNotificationTask();
        }
        return adTask;
    }

    @Override
    public void run() {
        AMLog.debug("InProdAdNotificationTask :: Scheduler :: Starting Scheduler to get details from Creator");
        //Run the task which fetches form values from the Creator
        InProdAdNotifier.getInstance().getInProdAdNotificationsFromCreator();
        //Reschedule the task to run every 60 mints
        inProdAdSchedular = Scheduler.getScheduler("APM_InProductAnnouncements");
        inProdAdSchedular.scheduleTask(this, System.currentTimeMillis() + (1 * 60 * 60 * 1000));
    }

    /**
     * Downloads and saves the image appropriate image locally and returns Properties object with appropriate values set
     * with the creatorProperties provided.
     *
     * @Params Properties creatorProps - Properties object having the relavent field values from Creator and DB
     */
    public Properties downloadImageOrText(Properties creatorProps) {
        long adID = (Long) creatorProps.get("creatorID");
        String hyperLink = (String) creatorProps.get("hyperLink");
        String chineseUrl = (String) creatorProps.get("ChineseUrl");
        String japaneseUrl = (String) creatorProps.get("JapaneseUrl");
        String installLanguage = NmsUtil.language + '_' + NmsUtil.country;
        String chineseText = (String) creatorProps.get("ChineseText");
        String japaneseText = (String) creatorProps.get("JapaneseText");
        String adText = (String) creatorProps.get("AdText");
        Properties props = new Properties();
        props.put("LAST_MODIFIED_TIME", util.getTimeInMillis((String) creatorProps.get("ModifiedTime")));
        props.put("CREATOR_ID", adID);
        props.put("SHOW_CURRENT_AD", Boolean.TRUE);
        props.put("START_TIME", util.getTimeInMillis((String) creatorProps.get("startTime")));
        props.put("END_TIME", util.getTimeInMillis((String) creatorProps.get("endTime")));
        props.put("AD_TYPE", "Text");
        if ("zh_CN".equals(installLanguage) && chineseUrl != null && chineseText != null) {
            props.put("TRANSLATED_TEXT", chineseText);
            setAdLink(chineseUrl, props);
        } else if ("ja_JP".equals(installLanguage) && japaneseUrl != null && japaneseText != null) {
            props.put("TRANSLATED_TEXT", japaneseText);
            setAdLink(japaneseUrl, props);
        } else {
            props.put("AD_TEXT", adText);
            setAdLink(hyperLink, props);
        }

        if (creatorProps.get("adType").equals("Image")) {
            String imageSource = (String) creatorProps.get("adImage");
            boolean isFileDownloaded = String.valueOf(util.isEmpty(imageSource)).equals("true") ? false : downloadImage(imageSource, hyperLink, adID);
            if (!isFileDownloaded) {
                return new Properties();
            }
            props.put("AD_TYPE", "Image");
            String imageName = adFilePath + "ITOMEvents_" + adID + ".jpg";
            props.put("AD_BANNER_PATH", imageName);
            AMLog.debug("InProdAdNotificationTask :: downloadImageOrText() :: Required Image file is downloaded.ImageName:" + imageName);
        }
        if (creatorProps.get("Ad_Property") != null) {
            props.put("AD_PROPERTY", (String) creatorProps.get("Ad_Property"));
        }
        if (creatorProps.get("Country") != null) {
            props.put("COUNTRY", (String) creatorProps.get("Country"));
        }
        AMLog.info("InProdAdNotificationTask :: downloadImageOrText() :: downloaded creator Properties:" + props);
        return props;
    }

    /**
     * Method downloads the Image from Zoho URL and save it locally in the images folder as "ITOMEvents_ID.jpg".
     *
     * @Params imageProp - The Image tag needs to be parsed and ImageURL has to be extracted Params hyperLink - HyperLink to
     * be set for the Image ADSBject (to redirect the click onto image to External link) Params creatorId - CreatorID
     * (Primary key) for the Announcement record
     * @Return Boolean - True if image downloaded, otherwise False.
     */
    public boolean downloadImage(String imageProp, String hyperLink, long creatorId) {
        String imageUrl = getImageUrl(imageProp);
        if (!util.isEmpty(imageUrl) && imageUrl.lastIndexOf("/") >= 0) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                File adFolderFile = new File(adFilePath);
                if (!adFolderFile.exists()) {
                    adFolderFile.mkdir();
                }
                String partOfImage = imageUrl.substring(0, imageUrl.lastIndexOf("/"));
                String publishId = DBUtil.getServerConfigValueasBoolean("am.inprodannouncement.qaForm") ? "YOUR_QA_PUBLISH_KEY"
                        : "YOUR_PUBLISH_KEY";
                String fullURL = "https://creator.zoho.com" + partOfImage + "/" + publishId + imageUrl.substring(imageUrl.lastIndexOf("/"));
                URL url = new URL(fullURL);
                bis = new BufferedInputStream(url.openStream());
                String fileName = adFilePath + "ITOMEvents_" + creatorId + ".jpg";
                AMLog.info("InProdAdNotificationTask :: downloadImage() :: New image fileName:" + fileName);
                bos = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
                byte[] input = new byte[1024];
                boolean eof = false;
                while (!eof) {
                    int length = bis.read(input);
                    if (length == -1) {
                        eof = true;
                        continue;
                    }
                    bos.write(input, 0, length);
                }
                return Boolean.TRUE;
            } catch (IOException e) {
                e.printStackTrace();
                AMLog.debug("InProdAdNotificationTask :: downloadImage() :: Error in downloading image:" + imageUrl);
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Extract the ImageUrl from the Image tag
     *
     * @param imageProp - The Image Tag field from Creator
     * @return String - Extracted Image URL
     */
    public String getImageUrl(String imageProp) {
        String imageUrl = "";
        Pattern p = Pattern.compile("src = \"(.*?)\"");
        Matcher m = p.matcher(imageProp);
        if (m.find()) {
            imageUrl = m.group(1);
        }
        AMLog.info("InProdAdNotificationTask :: getImageUrl() :: ImageURL ::" + imageUrl);
        return imageUrl;
    }

    /**
     * Extract the HyperLink URL from the Url tag and set into the Properties
     *
     * @param hyperLink - The HyperLink tag from the field
     * @param adProps - The Properties object which needs to be set with the HyperLink information
     */
    public void setAdLink(String hyperLink, Properties adProps) {
        String firstHalf = hyperLink.substring(hyperLink.indexOf("\"") + 1);
        int targetIndex = firstHalf.indexOf("\" target");
        String link = targetIndex >= 0 ? firstHalf.substring(0, targetIndex) : firstHalf;
        if (adProps.get("TRANSLATED_TEXT") != null) {
            adProps.put("TRANSLATED_HYPERLINK", link);
        } else {
            adProps.put("AD_HYPERLINK", link);
        }
        AMLog.info("InProdAdNotificationTask :: setAdLink() :: HyperLink set ::" + link);
    }

    /**
     * Method to delete the locally stored images of the given creator IDs.
     *
     * @Params: creatorIdsFromCreator - The list of Images that needs to be deleted.
     */
    public void deleteOlderImages(List<Long> creatorIdsFromCreator) {
        try {
            for (int i = 0; i < creatorIdsFromCreator.size(); i++) {
                Long creatorId = creatorIdsFromCreator.get(i);
                String imageName = adFilePath + "ITOMEvents_" + creatorId + ".jpg";
                File adFolderFile = new File(imageName);
                if (!adFolderFile.exists()) {
                    AMLog.info("InProdAdNotificationTask :: deleteOlderImages() :: ERRORR WHILE DELETING .. Image to delete:" + imageName + " not found.");
                } else {
                    adFolderFile.delete();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotificationTask :: deleteOlderImages() :: ERRORR WHILE DELETING .. creatorIdsFromCreator:" + creatorIdsFromCreator + " Error:" + ex.getMessage());
        }
    }
}
