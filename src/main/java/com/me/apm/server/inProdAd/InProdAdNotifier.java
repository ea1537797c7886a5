package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class responsible for fetching In-product announcements from Creator, processing the details and storing that in DB.
 * Also this maintains the download of images locally along with the DB entries.
 *
 */
public class InProdAdNotifier {

    private static InProdAdNotifier notifier = null;
    InProdAdNotificationUtil util = null;
    InProdAdNotificationDBUtil inProdAdDbUtil = null;

    private InProdAdNotifier() {
        util = InProdAdNotificationUtil.getInstance();
        inProdAdDbUtil = InProdAdNotificationDBUtil.getInstance();
    }

    public static synchronized InProdAdNotifier getInstance() {
        if (notifier == null) {
            notifier = new InProdAdNotifier();
        }
        return notifier;
    }

    /**
     * Fetches the announcements details from Creator by querying the API and checks for appropriate criteria mentioned
     * in the field to decide if to show the announcement or not.
     */
    public void getInProdAdNotificationsFromCreator() {
        if (DBUtil.hasGlobalConfigValue("loginSlider") && !DBUtil.getGlobalConfigValueasBoolean("loginSlider")) {
            AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: In-product Announcements disabled.");
            return;
        }
        try {
            boolean isInternalCheckQA = DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.internalcheck");
            boolean isConditionsMatched = Boolean.TRUE;
            JSONObject inputJSON = readInputFromCreator();
            if (inputJSON != null) {
                Map<Long, Properties> propsMap = getRequiredPropertiesFromCreator(inputJSON);
                Map<Long, Long> dbPropsMap = inProdAdDbUtil.getAllExistingModifiedTime();

                if (propsMap.isEmpty()) {
                    AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: No ad found from Creator.");
                } else {
                    Iterator<Long> it = propsMap.keySet().iterator();
                    while (it.hasNext()) {
                        Long creatorId = it.next();
                        Properties creatorProps = propsMap.get(creatorId);
                        long lastModifiedTimeInCreator = util.getTimeInMillis((String) creatorProps.get("ModifiedTime"));
                        boolean isNewEntry = !dbPropsMap.containsKey(creatorId);
                        long lastModifiedTimeInDB = isNewEntry ? 0 : dbPropsMap.get(creatorId).longValue();
                        boolean isInternalEntry = "Yes".equals((String) creatorProps.get("internalEntry"));
                        boolean isAddToDB = isInternalCheckQA ? Boolean.TRUE : !isInternalEntry;
                        AMLog.info("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: isAddToDB=" + isAddToDB + " for " + creatorProps);
                        if (isAddToDB) {
                            if (lastModifiedTimeInCreator > lastModifiedTimeInDB) {
                                Properties downloadSuccessProps = InProdAdNotificationTask.getInstance().downloadImageOrText(creatorProps);
                                if (!downloadSuccessProps.isEmpty()) {
                                    if (isNewEntry) {
                                        AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: NewEntry found " + creatorId);
                                        inProdAdDbUtil.addInProdAdDetailsInDB(downloadSuccessProps);
                                    } else {
                                        AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: IUpdating db entry for creatorId " + creatorId);
                                        inProdAdDbUtil.updateInProdAdDetailsInDB(downloadSuccessProps);
                                    }
                                } else {
                                    AMLog.debug("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: icould not download image for creatorProps: " + creatorProps);
                                    continue;
                                }
                            }
                        }
                        isConditionsMatched = checkIfCriteriaMatches((String) creatorProps.get("criteria"));
                        inProdAdDbUtil.updateReadyToShowAds(creatorId, isConditionsMatched, creatorProps);
                        dbPropsMap.remove(creatorId);
                    }
                }
                //Delete any old entries in DB and old images downloaded from Creator in the DB
                inProdAdDbUtil.deleteOtherExistingAds(new ArrayList<Long>(dbPropsMap.keySet()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Load the in-product announcement properties.
            inProdAdDbUtil.loadInProdAnnouncementProps();
        }
        AMLog.info("InProdAdNotifier :: getInProdAdNotificationsFromCreator() :: Task Completed.");
    }

    /**
     * Method to fetch Creator Details from OpManager Server.
     *
     * @Return JSONObject
     */
    public JSONObject readInputFromCreator() throws Exception {
        JSONObject inputJSON = util.readFormJSON("/api/json/itom/view/Inprod_Ad_Report", "APPLICATIONSMANAGER");
        return inputJSON;
    }

    /**
     * The criteria fetched from the creator is a JSONObject which will have many JSONObjects. Each of this JSONObject
     * will have the Key, Comparator and Values field. We have to loop through the conditions and call OpManager for
     * getting the Key Value and Match that with User Inputted value. All the conditions will be just ANDed and if all
     * the condition matches that will return True only. This method will process the call of fetching OpManager Details
     * and matching it with the user inputted values.
     *
     * @param criteria. Criteria is fetched from the Creator and should be used to form a Map to get details from OpManager.
     */
    public boolean checkIfCriteriaMatches(String criteria) {
        try {
            JSONObject criteriaObj = new JSONObject(criteria);
            JSONArray conditionArray = (JSONArray) criteriaObj.get("condition");
            for (int i = 0; i < conditionArray.length(); i++) {
                JSONObject conditionObj = (JSONObject) conditionArray.get(i);
                String conditionKey = (String) conditionObj.get("key");
                String conditionValue = (String) conditionObj.get("values");
                String comparator = (String) conditionObj.get("comparator");
                String queriedValue = InProdAdDetailsFetcher.getInstance().fetchProductDetails(conditionKey, conditionValue);
                String keyDataType = util.getConditionDataType(conditionKey);
                String conditionDataType = "notDefined".equals(keyDataType) ? (queriedValue.matches("[0-9]+") ? "Long" : "String") : keyDataType;
                boolean isConditionSuccess = false;
                if (conditionValue.contains("&&") || conditionValue.contains("||")) {
                    isConditionSuccess = util.checkBooleanCondition(comparator, conditionDataType, conditionValue, queriedValue);
                } else {
                    isConditionSuccess = util.isConditionMatched(comparator, conditionDataType, conditionValue, queriedValue);
                }
                if (!isConditionSuccess) {
                    AMLog.info("InProdAdNotifier :: checkIfCriteriaMatches() :: Condition failed for: " + conditionKey);
                    break;
                }
                if (i == conditionArray.length() - 1) {
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    /**
     * Method to convert the JsonObject fetched from Creator into Properties list.
     *
     * @param inputJSON. JSONObject fetched from Creator API call
     * @Return Map<Long, Properties>. Each Form entry in the Creator will be a single entry in the Map
     */
    public Map<Long, Properties> getRequiredPropertiesFromCreator(JSONObject inputJSON) throws Exception {
        Map<Long, Properties> returnMap = new HashMap<>();
        try {
            JSONArray jsonArray = null;
            if (DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.qaForm")) {
                jsonArray = (JSONArray) inputJSON.get("Inprod_Ad_QA");
            } else {
                jsonArray = (JSONArray) inputJSON.get("Inprod_Ad");
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    Properties requiredProps = new Properties();
                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                    Long creatorIDfromCreator = Long.valueOf(jsonObj.getString("ID"));
                    requiredProps.put("ModifiedTime", jsonObj.get("Modified_Time"));
                    requiredProps.put("internalEntry", jsonObj.get("Internal_purpose"));
                    requiredProps.put("creatorID", creatorIDfromCreator);
                    requiredProps.put("criteria", jsonObj.get("Criteria"));
                    requiredProps.put("adType", jsonObj.getString("Ad_type"));
                    requiredProps.put("adImage", jsonObj.getString("Ad_image"));
                    requiredProps.put("hyperLink", jsonObj.getString("Url"));
                    requiredProps.put("AdText", jsonObj.getString("Ad_text"));
                    requiredProps.put("startTime", jsonObj.getString("Start_time"));
                    requiredProps.put("endTime", jsonObj.getString("End_time"));
                    requiredProps.put("Ad_Property", jsonObj.has("Ad_Property") ? jsonObj.getString("Ad_Property") : "");
                    requiredProps.put("Country", jsonObj.has("Country") ? jsonObj.getString("Country").replace("[", "").replace("]", "") : "");
                    if (!util.isEmpty(jsonObj.getString("Chinese_Url"))) {
                        requiredProps.put("ChineseUrl", jsonObj.getString("Chinese_Url"));
                    }
                    if (!util.isEmpty(jsonObj.getString("Japanese_Url"))) {
                        requiredProps.put("JapaneseUrl", jsonObj.getString("Japanese_Url"));
                    }
                    if (!util.isEmpty(jsonObj.getString("Chinese_Text"))) {
                        requiredProps.put("ChineseText", jsonObj.getString("Chinese_Text"));
                    }
                    if (!util.isEmpty(jsonObj.getString("Japanese_Text"))) {
                        requiredProps.put("JapaneseText", jsonObj.getString("Japanese_Text"));
                    }
                    returnMap.put(creatorIDfromCreator, requiredProps);
                }
            }
            AMLog.info("InProdAdNotifier :: getRequiredPropertiesFromCreator() :: JSONObject fetched from creator is :" + returnMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("InProdAdNotifier :: getRequiredPropertiesFromCreator() :: Error occured converting JSONObject into Map" + ex.getMessage());
            throw ex;
        }
        return returnMap;
    }
}
