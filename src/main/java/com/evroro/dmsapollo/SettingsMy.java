/*
 * Keeps the app's session state in static fields and saves part of it to one private
 * SharedPreferences file, which getSettings opens on first use. The active user and the saved data
 * are stored as JSON text through the parser from Utils. Their getters return the cached object
 * when there is one, and otherwise parse the stored text once and cache the result. Tokens, codes
 * and the check-in time are read and written directly as preference entries. Two helpers compare a
 * stored or given time against times obtained from Utils.
 */
package com.evroro.dmsapollo;

import android.content.Context;
import android.content.SharedPreferences;

import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.utils.Utils;

import java.util.Date;

import timber.log.Timber;

public class SettingsMy
{
    private static final String TAG = "SettingsMy";

    // My preferences

    public static final String PREF_ACTIVE_USER = "pref_active_user";

    public static final String PREF_USER_EMAIL = "pref_user_email";


    public static final String PREF_SAVE_DATA = "save_data";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String SENT_USER_CODE_TO_SERVER = "sentUserCodeToServer";

    public static final String SEND_NOTI = "send_noti";

    /**
     * Cached active user: getActiveUser fills it from preferences on first use and setActiveUser
     * replaces it, so assigning it directly changes memory but not the stored copy.
     */
    public static User activeUser;

    private static SharedPreferences sharedPref;

    private static SaveData saveData;

    /**
     * isFirst, position, customer and day_nbrsession live only in memory; nothing in this class
     * writes them to preferences, so they go back to their initial values when the process
     * restarts.
     */
    public static int isFirst = 0;

    public static int position;

    public static Customer customer;

    public static String day_nbrsession = "";

    private SettingsMy()
    {

    }

    public static int getIsFirst() {
        return isFirst;
    }

    public static void setIsFirst(int isFirst) {
        SettingsMy.isFirst = isFirst;
    }

    public static Customer getCustomer() {
        return customer;
    }

    public static void setCustomer(Customer customer) {
        SettingsMy.customer = customer;
    }

    public static String getDay_nbrsession() {
        return day_nbrsession;
    }

    public static void setDay_nbrsession(String day_nbrsession) {
        SettingsMy.day_nbrsession = day_nbrsession;
    }

    /**
     * Returns the saved data, loading it from the preferences when not yet in memory.
     */
    public static SaveData getSaveData()
    {
        if (saveData != null) { return saveData; }

        String json = getSettings().getString(PREF_SAVE_DATA, "");

        // An empty string means the key was never written, and the text null is what a Gson parser
        // produces when the null branch of setSaveData serializes a null object, so both cases
        // mean there is no saved data.
        if (!json.isEmpty() && !"null".equals(json))
        {
            saveData = Utils.getGsonParser().fromJson(json, SaveData.class);
            Timber.d("%s - Returned active user from memory: %s", TAG, saveData.toString());
            return saveData;
        }
        else
        {
            Timber.d("%s - Returned null", TAG);
            return null;
        }
    }

    /**
     * Stores the saved data in memory and in the preferences.
     */
    public static void setSaveData(SaveData saveData) {
        // Null is not removed from the store; the null branch below overwrites the entry with the
        // serialized null, which getSaveData then reads back as null, and apply writes in the
        // background without reporting success, unlike putParam.
        if (saveData != null)
        {
            SettingsMy.saveData = saveData;
            String json = Utils.getGsonParser().toJson(SettingsMy.saveData);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_SAVE_DATA, json);
            editor.apply();
        }
        else
        {
            Timber.d("%s - Deleting active user", TAG);
            SettingsMy.saveData = saveData;
            String json = Utils.getGsonParser().toJson(SettingsMy.saveData);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_SAVE_DATA, json);
            editor.apply();
        }
    }

    public static User getActiveUser()
    {
        if (activeUser != null) {
            Timber.d("%s - Returned active user", TAG);
            return activeUser;
        }

        String json = getSettings().getString(PREF_ACTIVE_USER, "");

        if (!json.isEmpty() && !"null".equals(json))
        {
            activeUser = Utils.getGsonParser().fromJson(json, User.class);
            Timber.d("%s - Returned active user from memory: %s", TAG, activeUser.toString());
            return activeUser;
        }
        else
        {
            Timber.d("%s - Returned null", TAG);
            return null;
        }
    }

    public static void setActiveUser(final User user, String pass)
    {
        if (user != null)
        {
            activeUser = user;
            // The password is cleared only while serializing, so the stored JSON has no password,
            // and afterwards it is set to pass on the in-memory object; because activeUser is the
            // caller's own User, the caller's object ends up holding pass too.
            activeUser.setPassword(null);
            String json = Utils.getGsonParser().toJson(activeUser);
            activeUser.setPassword(pass); // mat khau dang nhap
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_ACTIVE_USER, json);
            editor.apply();
        }
        else
        {
            Timber.d("%s - Deleting active user", TAG);
            activeUser = user;
            String json = Utils.getGsonParser().toJson(activeUser);
            SharedPreferences.Editor editor = getSettings().edit();
            editor.putString(PREF_ACTIVE_USER, json);
            editor.apply();
        }
    }

    public static String getUserEmailHint()
    {
        String email = getSettings().getString(PREF_USER_EMAIL, "");
        Timber.d("%s - Obtained user email: %s", TAG, email);
        return email;
    }

    public static void setUserEmailHint(String email)
    {
        Timber.d("%s - Set user email: %s", TAG, email);
    	putParam(PREF_USER_EMAIL, email);
    }

    public static String getTokenSentToServer()
    {
        String token = getSettings().getString(SENT_TOKEN_TO_SERVER, "");
        Timber.d("%s - Obtained token sent to server: %s", TAG, token);
        return token;
    }

    public static void setTokenSentToServer(String token)
    {
        putParam(SENT_TOKEN_TO_SERVER, token);
    }

    public static String getUserCodeSentToServer()
    {
        String code = getSettings().getString(SENT_USER_CODE_TO_SERVER, "");
        Timber.d("%s - Obtained code sent to server: %s", TAG, code);
        return code;
    }

    public static void setUserCodeSentToServer(String code)
    {
        putParam(SENT_USER_CODE_TO_SERVER, code);
    }

    public static SharedPreferences getSettings()
    {
        if (sharedPref == null)
        {
            // The file is opened once and reused; MyApplication.getInstance() must already return
            // the application, so this cannot run before that object exists.
            sharedPref = MyApplication.getInstance().getSharedPreferences(MyApplication.PACKAGE_NAME, Context.MODE_PRIVATE);
        }

        return sharedPref;
    }

    public static boolean putParam(String key, String value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putString(key,value);
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed back to the caller.
        return editor.commit();
    }
    private static boolean putParam(String key, boolean value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putBoolean(key,value);
        return editor.commit();
    }
    public static boolean putParamInt(String key, int value){
        SharedPreferences.Editor editor = getSettings().edit();
        editor.putInt(key,value);
        return editor.commit();
    }
    /**
     * Missing keys read as 0 here, and as the empty string in getStringParam.
     */
    public static int getParam(String key){
        return getSettings().getInt(key,0);
    }
    public static String getStringParam(String key){
        return getSettings().getString(key,"");
    }
    // Seconds elapsed since the stored check-in time, minus the given number of seconds
    public static long checkTimeCheckout(int seconds) throws Exception {
        // The stored text has its space replaced by T so it matches the T-separated form passed to
        // the same converter; for a stored 10:00:00 and getDay1 giving 10:05:00 the gap is 300
        // seconds, and with seconds = 120 the result is 180, so a positive result means more than
        // seconds have passed.
        Date t1 = Utils.convertStringToDate(getStringParam("CheckinTime").replace(" ","T")) ;
        Date t2 = Utils.convertStringToDate(Utils.getDay1()) ;
        // Integer division by 1000 drops leftover milliseconds, and a parse failure in either
        // conversion propagates as the declared Exception.
        long kq = (t2.getTime() - t1.getTime()) / 1000;
        return kq - seconds;
    }

    public static boolean checkTimeCheckin(String gioCheckIn) throws Exception {
        Date t1 = Utils.convertStringToDate(gioCheckIn) ;

        // The value from getHour is pinned to the date 1900-01-01, so the comparison is by time of
        // day only if gioCheckIn carries that same date; for gioCheckIn 08:30:00 and getHour
        // 08:00:00 the gap is 1800 seconds and the result is true, equal times give 0 and also
        // count as true, and any negative gap returns false.
        Date t2 = Utils.convertStringToDate("1900-01-01T"+Utils.getHour()) ;
        long kq = (t1.getTime() - t2.getTime()) / 1000;
        if(kq < 0) return false;
        else return true;

    }
}
