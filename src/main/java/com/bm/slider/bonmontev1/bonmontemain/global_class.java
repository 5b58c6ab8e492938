/*
 * Holds app-wide state in two forms. Public static fields live in memory for the process lifetime:
 * the login flag, partner name and id, referral and registration strings, and banner tags and
 * links. Static helpers read and write named keys in the default SharedPreferences, so login
 * details, the referral id, the store version and the store load flag survive restarts. Setters
 * such as setPartnerName change only memory, while setLoginDetails and clearAll change only
 * preferences, so a caller that needs both must call both, as homeParent's logout does.
 */
package com.bm.slider.bonmontev1.bonmontemain;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class global_class extends Application {
    /**
     * Nonzero means logged in; homeParent uses it to choose the menu and the welcome text, and
     * resets it to 0 on logout.
     */
    public static int loginOkRAM =0;
    public static int StoreId= 0;
    public static int StoreFlag=0;
    public static int BonRcFlag=0;
    public static int SotreVersion=1;
    public static String packageName = "";
    public static String partnerId = "";
    public static String partnerName = "";
    public static String partnerEmail = "";
    /**
     * Preference keys shared by setLoginDetails, the getters and clearAll.
     */
    static final String PARTNER_ID = "partnerId";
    static final String LOGIN_OK = "loginFlag";
    static final String PARTNER_NAME = "partnerName";
    static final String EMAIL_ID= "partnerEmail";
    static final String USER_NAME = "userName";
    public static String storeUrl = "";
    public static String addStr = "                                                                        GET CASH BACK ON EVERY PURCHASE...";
    public static String refferStr = "";
    public static int refferFlag = 0;
    public static int refferFlag1 = 0;
    public static String registerUserName = "";
    public static String registerPhone = "";
    public static int autoValidateFlag=0;
    public static int operType= 0;
    /**
     * Upper bound of the category file numbers that UploadBonus reads.
     */
    public static int categoryCount=16;
    public static String result;
    public static int appVer=0;

    /**
     * Fixed arrays of five slots each.
     */
    public static String[] bannerTag= new String[5];
    public static String[]bannerLink=new String[5];
    /**
     * Every helper goes through the default preferences file, so all keys share one namespace.
     */
    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    public static void setPartnerName(String name, String id){
        partnerName=name;
        partnerId = id;
    }
    public static void setRefferStr(String refStr){
        refferStr=refStr;
    }
    public static void setRegisterUserNameStr(String regStr){
        registerUserName=regStr;
    }
    public static void setRegisterPhoneStr(String regStr){
        registerPhone=regStr;
    }
    public static void setStoreUrl(String Url){
        storeUrl=Url;
    }
    public static String getPartnerId() {
        return partnerId;
    }
    public static String getRefferStrDb(Context ctx) {
        // Returns "" when no referral id has been stored.
        return getSharedPreferences(ctx).getString("refferId", "");
    }
    public static void setRefferStrDb(Context ctx, String refferIdStr) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString("refferId", refferIdStr);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
    public static void setStoreVersion(Context ctx, int ver){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt("storeVer", ver);
        editor.commit();
    }
    public static int getStoreVersion(Context ctx) {
        // Returns 0 until setStoreVersion has stored a value.
        return getSharedPreferences(ctx).getInt("storeVer", 0);
    }
    public static void setStoreLoadFlag(Context ctx, int flag){
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putInt("storeLoadFlag", flag);
        editor.commit();
    }
    public static int getStoreLoadFlag(Context ctx) {
        return getSharedPreferences(ctx).getInt("storeLoadFlag", 0);
    }
    /**
     * All five login keys are written in one commit, so they are stored together.
     */
    public static void setLoginDetails(Context ctx, boolean loginFlag, String partnerId, String partnerName, String userName, String partnerEmail) {
        System.out.println("todb"+partnerId);
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(LOGIN_OK, loginFlag);
        editor.putString(PARTNER_ID, partnerId);
        editor.putString(PARTNER_NAME, partnerName);
        editor.putString(USER_NAME, userName);
        editor.putString(EMAIL_ID, partnerEmail);
        editor.commit();
    }

    public static String getPartnerName(Context ctx) {
        return getSharedPreferences(ctx).getString(PARTNER_NAME, "");
    }
    public static String getPartnerId(Context ctx) {
        return getSharedPreferences(ctx).getString(PARTNER_ID, "");
    }
    public static String getEmailId(Context ctx) {
        return getSharedPreferences(ctx).getString(EMAIL_ID, "");
    }

    /**
     * False until setLoginDetails has stored true.
     */
    public static boolean checkLogin(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(LOGIN_OK, false);
    }
    public static String getUserName(Context ctx) {
        return getSharedPreferences(ctx).getString(USER_NAME, "");
    }

    /**
     * Removes only the five login keys; refferId, storeVer and storeLoadFlag stay stored.
     */
    public static void clearAll(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();

        editor.remove(LOGIN_OK);
        editor.remove(PARTNER_ID);
        editor.remove(PARTNER_NAME);
        editor.remove(USER_NAME);
        editor.remove(EMAIL_ID);
        editor.commit();
    }
}
