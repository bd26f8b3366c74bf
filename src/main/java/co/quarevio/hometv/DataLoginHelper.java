/*
 * Holds the results of the identification call in static fields and copies endpoint templates from
 * them into AppData. saveData looks up named entries in each resource list and writes them to the
 * matching AppData underscore field. AppData's getters later expand the placeholders in those
 * fields through parseUrl. Each list is checked for null first, so a missing list leaves the
 * AppData fields it would fill at their earlier values.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.ResourcesList;
import co.quarevio.hometv.rest.xml.VariablesList;
import co.quarevio.hometv.utilities.BitrateList;
import co.quarevio.hometv.utilities.LanguageList;

public class DataLoginHelper {
    
    public static String deliveryMethod;
    public static String sessionId;
    public static String subscriberID;
    public static String localizationUrl;
    public static String helpData;
    public static String legalData;
    public static String defaultLanguage;
    public static String applicationID;
    public static String epgImgBaseUrl;
    public static String categoryIconBaseUrl;
    public static String genreIconBaseUrl;
    public static String accessToken;
    public static VariablesList variables;
    public static ResourcesList userResources;
    public static ResourcesList vodCatalogResources;
    public static ResourcesList imageResources;
    public static ResourcesList vodResources;
    public static ResourcesList vodRatingResources;
    public static ResourcesList epgResources;
    public static ResourcesList errorResources;
    public static ResourcesList favoriteChannelResources;
    public static ResourcesList playReadyResources;
    public static ResourcesList channelResources;
    public static ResourcesList reminderResources;
    public static ResourcesList purchaseResources;
    public static ResourcesList catchupResources;
    public static BitrateList bitrates;
    public static LanguageList languages;
    public static boolean doestTokenExist;
    public static boolean doesDataExist;
    // app specific
    public static String appUpdateUrl;
    public static String appLatestVersion;
    public static boolean appForceUpdate;
    public static int errorReportingLevel;
    public static int loginRequired;
    
    /**
     * Must run after the resource lists have been filled. The same entry name, such as "list", is
     * read from several lists, and each result goes to a different AppData field.
     */
    public static void saveData(String token) {
        // User endpoints come from IdentifyResponse.userResources, not from this class's own
        // userResources field.
        if (IdentifyResponse.userResources != null) {
            AppData._userLogin = IdentifyResponse.userResources.getValueByName("login");
            AppData._userLogout = IdentifyResponse.userResources.getValueByName("logout");
            AppData._userPasswordRecovery = IdentifyResponse.userResources.getValueByName("password_recovery");
            AppData._userProfile = IdentifyResponse.userResources.getValueByName("profile");
            AppData._userUpdate = IdentifyResponse.userResources.getValueByName("update");
        }
        // Only the "transform" entry is taken from the image list; getImagesBaseUrl and
        // getVodImagesBaseUrl expand it.
        if (imageResources != null) AppData._imageTransform = imageResources.getValueByName("transform");
        // These two entries feed getVodStructureBaseUrl and getVodSearchBaseUrl.
        if (vodCatalogResources != null) {
            AppData._vodCatalogStructure = vodCatalogResources.getValueByName("structure");
            AppData._vodCatalogSearch = vodCatalogResources.getValueByName("search");
        }
        if (vodResources != null) {
            AppData._vodChannel = vodResources.getValueByName("channel");
            AppData._vodList = vodResources.getValueByName("list");
        }
        if (vodRatingResources != null) {
            AppData._vodRatingCreate = vodRatingResources.getValueByName("create");
            AppData._vodRatingList = vodRatingResources.getValueByName("list");
        }
        // Five EPG entries are copied, each under the exact name given here, including
        // "recomended".
        if (epgResources != null) {
            AppData._epgGenre = epgResources.getValueByName("genre");
            AppData._epgLastUpdated = epgResources.getValueByName("last_updated");
            AppData._epgList = epgResources.getValueByName("list");
            AppData._epgProgramCategory = epgResources.getValueByName("program_category");
            AppData._epgRecomended = epgResources.getValueByName("recomended");
        }
        // The error list's "report_exception" entry becomes the error reporting template.
        if (errorResources != null) AppData._errorReporting = errorResources.getValueByName("report_exception");
        // Favourite and reminder lists both supply create, delete and list entries; they are kept
        // apart by writing to separate AppData fields.
        if (favoriteChannelResources != null) {
            AppData._favoriteCreate = favoriteChannelResources.getValueByName("create");
            AppData._favoriteDelete = favoriteChannelResources.getValueByName("delete");
            AppData._favoriteList = favoriteChannelResources.getValueByName("list");
        }
        // The PlayReady entry is requested under the name "licence".
        if (playReadyResources != null) AppData._playReadyLicence = playReadyResources.getValueByName("licence");
        if (channelResources != null) {
            AppData._channelList = channelResources.getValueByName("list");
            AppData._channelHome = channelResources.getValueByName("home");
        }
        if (reminderResources != null) {
            AppData._reminderCreate = reminderResources.getValueByName("create");
            AppData._reminderDelete = reminderResources.getValueByName("delete");
            AppData._reminderList = reminderResources.getValueByName("list");
        }
        // Each purchase entry goes to its own field, so the order of these lines does not matter.
        if (purchaseResources != null) {
            AppData._purchaseContentBuyOptions = purchaseResources.getValueByName("content_buy_options");
            AppData._purchaseCreate = purchaseResources.getValueByName("create");
            AppData._purchaseList = purchaseResources.getValueByName("list");
            AppData._purchaseTransactionLog = purchaseResources.getValueByName("transaction_log");
        }
        // Catch-up supplies only a "list" entry.
        if (catchupResources != null) AppData._catchupList = catchupResources.getValueByName("list");
    }
    
}
