/*
 * Stores the login module's settings and records in one SharedPreferences file through
 * PreferenceUtils. A single instance is created lazily, with double-checked locking over a
 * volatile field. The overridden boolean and string accessors write to PREF_FILE_NAME. Flags are
 * kept as booleans, float-view function info as a Gson JSON string, and opened game ids as one
 * comma-joined string. saveLoginUserInfo decides which credentials reach storage.
 */
package com.lanrato.riversdk.gm99.login.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.dao.BaseLoginDao;
import com.lanrato.riversdk.core.login.model.UserType;

public class Gm99LoginDao extends BaseLoginDao {
    public static final java.lang.String TAG = "GM99LoginDao";

    public static final String PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";

    private volatile static Gm99LoginDao instance = null;
    private Gm99LoginDao(){
    }

    public static Gm99LoginDao getInstance(){
        // The unlocked first check skips synchronisation once the instance exists. The volatile
        // field ensures no thread sees a partly built object.
        if(instance == null){
            synchronized (Gm99LoginDao.class){
                if(instance == null){
                    instance = new Gm99LoginDao();
                }
            }
        }
        return instance;
    }

    public boolean isRecordUserInfo(Context context) {
        // Defaults to true, so credentials are remembered until a caller turns this off.
        return this.getBool(context, "RECORD_RECORD_USER_INFO",
                true);
    }

    public void setRecordUserInfo(Context context, boolean record) {
        this.setBool(context, "RECORD_RECORD_USER_INFO", record);
    }

    public boolean isAgreePrivacy(Context context) {
        // Both privacy flags default to false until they are set.
        return this.getBool(context, "PREF_IS_AGREE_PRIVACY",
                false);
    }

    public void setAgreePrivacy(Context context, boolean isAgree) {
        this.setBool(context, "PREF_IS_AGREE_PRIVACY", isAgree);
    }

    public boolean isShowPrivacy(Context context) {
        return this.getBool(context, "PREF_IS_SHOW_PRIVACY",
                false);
    }

    public void setShowPrivacy(Context context, boolean isShow) {
        this.setBool(context, "PREF_IS_SHOW_PRIVACY", isShow);
    }

    public void setFloatViewUrl(Context context, String url) {
        this.setString(context, "PREF_FLOAT_VIEW_URL", url);
    }

    public String getFloatViewUrl(Context context) {
        return this.getString(context, "PREF_FLOAT_VIEW_URL", "");
    }

    public void saveFloatViewFunInfo(Context context, FunctionInfo funInfo) {

        // A null info is stored as an empty string, which getFloatViewFunInfo reads back as null.
        if (funInfo != null) {
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO",
                    GsonHelper.getGson().toJson(funInfo));
        } else {
            setString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
        }
    }

    public FunctionInfo getFloatViewFunInfo(Context context) {
        // floatViewInfoStr is Json String
        String floatViewInfoStr = getString(context,
                "PREF_FLOAT_VIEW_FUN_INFO", "");

        FunctionInfo funInfo = null;

        // Missing or empty data returns null without parsing. Malformed JSON is logged and also
        // yields null, so callers get null in both cases.
        if (StringUtils.isEmpty(floatViewInfoStr)) {
            return null;
        }

        try {
            funInfo = GsonHelper.getGson().fromJson(floatViewInfoStr,
                    FunctionInfo.class);
        } catch (Exception e) {
            funInfo = null;

            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
        }

        return funInfo;
    }

    @Override
    public void saveLoginUserInfo(Context context, String user, String password, UserType loginType) {
        // The name and password are kept only for NORMAL_TYPE logins, with both values non-empty
        // and recording enabled. The last user type and the logged-in flag are written on every
        // call.
        if (UserType.NORMAL_TYPE == loginType && StringUtils.isNotEmpty(user)
                && StringUtils.isNotEmpty(password)) {
            if (isRecordUserInfo(context)) {
                setLastUserName(context, user);
                setLastPassword(context, password);

                saveAccount(context, user, password);
            }
        }
        setLastUserType(context, loginType);
        setHasLogin(context, true);
    }

    /**
     * 添加已开启的游戏ID
     *
     * @param context
     * @param playId
     */
    public void addFirstPlayId(Context context, String playId) {

        // Ids are joined with commas, and the first one is stored with a leading comma. Example:
        // an empty store plus "A" saves ",A"; adding "B" saves ",A,B"; adding "A" again matches an
        // element and returns without writing.
        if (!StringUtils.isEmpty(playId)) {
            // Reads and writes here go to the inherited prefFileName rather than to
            // PREF_FILE_NAME, which the overridden accessors use.
            String playIds = PreferenceUtils.getString(context, prefFileName, "PREF_FIRST_PLAY", "");
            if (StringUtils.isNotEmpty(playIds)) {
                String[] playIdArray = playIds.split(",");
                if (playIdArray != null && playIdArray.length != 0) {
                    for (int i = 0; i < playIdArray.length; i++) {
                        if (playId.equals(playIdArray[i])) {
                            return;
                        }
                    }
                } else {
                    // A non-empty value made only of commas, such as ",,", splits to an empty
                    // array, and the method then returns without saving.
                    return;
                }

                playIds += "," + playId;
            } else {
                playIds = "," + playId;
            }

            PreferenceUtils.putString(context, prefFileName, "PREF_FIRST_PLAY", playIds);
        }
    }

    /**
     * 是否保存过该游戏ID信息
     *
     * @param context
     * @return
     */
    public boolean hasFirstPlayId(Context context, String playId) {
        boolean rs = false;

        // An empty playId returns false. Splitting ",A,B" gives "", "A" and "B", and an id is
        // found only when it equals a whole element, so "AB" does not match a stored "A".
        if (!StringUtils.isEmpty(playId)) {
            String playIds = PreferenceUtils.getString(context, prefFileName, "PREF_FIRST_PLAY", "");
            if (!StringUtils.isEmpty(playIds)) {
                String[] recordPlayIds = playIds.split(",");
                if (recordPlayIds != null && recordPlayIds.length != 0) {
                    for (int i = 0; i < recordPlayIds.length; i++) {
                        if (playId.equals(recordPlayIds[i])) {
                            rs = true;
                            break;
                        }
                    }
                }
            }
        }

        return rs;
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, PREF_FILE_NAME, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, PREF_FILE_NAME, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, PREF_FILE_NAME, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, PREF_FILE_NAME, key, value);
    }
}
