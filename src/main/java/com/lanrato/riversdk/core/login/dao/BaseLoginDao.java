package com.lanrato.riversdk.core.login.dao;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.AccountRecord;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.PreferenceKeys;
import com.lanrato.riversdk.core.model.UserInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stored login state: the session of the logged-in user (read back by LoginStorage and UserInfo),
 * the last account and login type for auto login, the saved accounts and the role entered.
 */
public abstract class BaseLoginDao {
    public static final String TAG = "BaseLoginDao";

    /**
     * Login ids that have logged in on this device, comma separated.
     */
    private static final String KEY_LOGIN_IDS = "PREF_LOGIN_IDS";

    /**
     * The file LoginStorage reads.
     */
    protected String prefFileName = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";

    /**
     * Stores the session of a successful login from the server's data (ID, LOGIN_ACCOUNT,
     * GAME_TOKEN, TIMESTAMP), marks the user logged in and lets the next start log in again.
     */
    public void saveUserInfo(Context context, UserType userType, JSONObject data) {
        // optString gives "" for missing fields, so a partial response stores empty values instead
        // of failing.
        String userId = data.optString("ID");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");

        setString(context, PreferenceKeys.KEY_USER_ID, userId);
        setString(context, PreferenceKeys.KEY_LOGIN_ACCOUNT, loginAccount);
        // The same game token goes under both token keys, and LoginStorage.getLoginToken reads
        // KEY_LOGIN_TOKEN.
        setString(context, PreferenceKeys.KEY_LOGIN_TOKEN, gameToken);
        setString(context, PreferenceKeys.KEY_GAME_TOKEN, gameToken);
        setString(context, PreferenceKeys.KEY_LOGIN_TIMESTAMP, data.optString("TIMESTAMP"));
        // The type of this session, separate from KEY_USER_TYPE, which keeps the last login type
        // for auto login.
        setString(context, PreferenceKeys.KEY_CURRENT_USER_TYPE, userType.name());
        setBool(context, PreferenceKeys.KEY_LOGON_STATUS, true);
        setAutoLogin(context, true);

        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setUserType(userType);
        userInfo.setAccountId(userId);
        // The server token holds the login account name, matching LoginStorage.getServerToken.
        userInfo.setServerToken(loginAccount);
        userInfo.setLoginToken(gameToken);
        userInfo.setGameToken(gameToken);
        userInfo.setLoggedIn(true);
    }

    /**
     * Remembers the account of a login for auto login and the saved-account list.
     */
    public abstract void saveLoginUserInfo(Context context, String user, String password, UserType loginType);

    /**
     * The role the player entered; LoginStorage and UserInfo read it back.
     */
    public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel) {
        setString(context, PreferenceKeys.KEY_SERVER_CODE, serverId);
        setString(context, PreferenceKeys.KEY_ROLE_ID, roleId);
        setString(context, PreferenceKeys.KEY_ROLE_NAME, roleName);
        setString(context, PreferenceKeys.KEY_ROLE_LEVEL, roleLevel);

        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setServerCode(serverId);
        userInfo.setRoleId(roleId);
        // The role level is kept only in the preferences and is not set on UserInfo here.
        userInfo.setRoleName(context, roleName);
    }

    public String getRoleId(Context context) {
        return getString(context, PreferenceKeys.KEY_ROLE_ID, "");
    }

    public void setLastUserName(Context context, String userName) {
        setString(context, PreferenceKeys.KEY_USERNAME, userName);
    }

    public void setLastPassword(Context context, String password) {
        setString(context, PreferenceKeys.KEY_PASSWORD, password);
    }

    public String getLoginAccount(Context context) {
        return getString(context, PreferenceKeys.KEY_USERNAME, "");
    }

    public String getLoginPwd(Context context) {
        return getString(context, PreferenceKeys.KEY_PASSWORD, "");
    }

    /**
     * Same key as setLastLoginType; getLastLoginType reads it.
     */
    public void setLastUserType(Context context, UserType userType) {
        setLastLoginType(context, userType);
    }

    public void setLastLoginType(Context context, UserType userType) {
        setString(context, PreferenceKeys.KEY_USER_TYPE, userType.name());
    }

    /**
     * The UserType name of the last login, "" when none; UserType.toUserType parses it.
     */
    public String getLastLoginType(Context context) {
        return getString(context, PreferenceKeys.KEY_USER_TYPE, "");
    }

    public void setHasLogin(Context context, boolean hasLogin) {
        setBool(context, PreferenceKeys.KEY_LOGON_STATUS, hasLogin);
    }

    public void clearLoginState(Context context) {
        // Only the logged-on flag is cleared. Tokens and ids stay until LoginStorage.clearUser
        // removes them.
        setHasLogin(context, false);
    }

    public boolean isAutoLogin(Context context) {
        return getBool(context, PreferenceKeys.KEY_AUTO_LOGON_FLAG, false);
    }

    public void setAutoLogin(Context context, boolean isAutoLogin) {
        setBool(context, PreferenceKeys.KEY_AUTO_LOGON_FLAG, isAutoLogin);
    }

    /**
     * Puts the account first in the saved list, replacing an older entry of the same name.
     */
    public void saveAccount(Context context, String userName, String password) {
        List<AccountRecord> accounts = getAccounts(context);
        // Removing first keeps names unique. Saving B into [A, B, C] gives [B, A, C], with B's new
        // password.
        removeRecord(accounts, userName);
        accounts.add(0, new AccountRecord(userName, password));
        setString(context, PreferenceKeys.KEY_ACCOUNTS, GsonHelper.getGson().toJson(accounts));
    }

    public void removeAccount(Context context, String userName) {
        List<AccountRecord> accounts = getAccounts(context);
        removeRecord(accounts, userName);
        setString(context, PreferenceKeys.KEY_ACCOUNTS, GsonHelper.getGson().toJson(accounts));
    }

    /**
     * Saved accounts, the latest first; empty when none or the stored list cannot be read.
     */
    public ArrayList<AccountRecord> getAccounts(Context context) {
        String json = getString(context, PreferenceKeys.KEY_ACCOUNTS, "");
        ArrayList<AccountRecord> accounts = null;
        if (StringUtils.isNotEmpty(json)) {
            try {
                // A list that cannot be parsed is logged and read as empty, and the next save
                // overwrites it.
                accounts = GsonHelper.getGson().fromJson(json, new TypeToken<ArrayList<AccountRecord>>() {
                }.getType());
            } catch (Exception e) {
                LogHelper.e(TAG, "getAccounts error:" + e.toString());
            }
        }
        // Gson also returns null for a stored JSON null, which this covers.
        return accounts == null ? new ArrayList<AccountRecord>() : accounts;
    }

    public boolean isLoginIdUsed(Context context, String loginId) {
        String loginIds = getString(context, KEY_LOGIN_IDS, "");
        // The stored text starts with a comma, as in ",a,b", and the empty first piece is skipped.
        for (String id : loginIds.split(",")) {
            if (StringUtils.isNotEmpty(id) && id.equals(loginId)) {
                return true;
            }
        }
        return false;
    }

    public void saveLoginId(Context context, String loginId) {
        if (StringUtils.isEmpty(loginId) || isLoginIdUsed(context, loginId)) {
            return;
        }
        // Appends after a comma even when the list is empty, giving ",a" and then ",a,b".
        setString(context, KEY_LOGIN_IDS, getString(context, KEY_LOGIN_IDS, "") + "," + loginId);
    }

    public void setBool(Context context, String key, boolean value) {
        // All access goes through prefFileName, which subclasses may change. LoginStorage reads
        // only the default file.
        PreferenceUtils.putBoolean(context, prefFileName, key, value);
    }

    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, prefFileName, key, defaultValue);
    }

    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, prefFileName, key, defaultValue);
    }

    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, prefFileName, key, value);
    }

    private static void removeRecord(List<AccountRecord> accounts, String userName) {
        Iterator<AccountRecord> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            // Names compare exactly, case included, so "Abc" and "abc" are kept as two records.
            if (iterator.next().getAccountName().equals(userName)) {
                iterator.remove();
            }
        }
    }
}
