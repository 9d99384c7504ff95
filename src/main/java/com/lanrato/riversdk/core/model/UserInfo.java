/*
 * Caches the signed-in user's login, role and purchase details in one process-wide object. The
 * first time a getter finds its field at a sentinel (empty, null, -1, 0 or -99), it reads the
 * value from LoginStorage or PurchaseDao. Some setters change only the cached field, while others
 * also write through to storage, so a value set the first way is lost when the process restarts.
 * resetUserInfo and clearSession clear most login fields in memory and through
 * LoginStorage.clearUser, and deepLinkURL is never stored. The Context used for storage comes from
 * init or else from the current activity.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginStorage;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * SignIn account information
 * 用户信息单例管理类
 */

public class UserInfo {
    public static final String TAG = "UserInformation";
    /**
     * This is double-checked locking over the volatile instance, with the empty array used only as
     * the monitor.
     */
    private static volatile UserInfo instance;
    private static byte[] instanceLock = new byte[0];

    // App context of SDK
    private Context appContext = null;
    private boolean initialized = false;

    //<!-------------- login related information --------------!>	
    private UserType userType = null; // Current userType
    /**
     * A tri-state cache: -1 means storage has not been read yet, so isLoggedIn consults
     * LoginStorage once and afterwards answers from memory.
     */
    private int loggedIn = -1; // Login状态标志：-1-未读取，0-登出，1-登录
    private String userAccount = "";

    private String accountId = "";
    /**
     * Uses the same -1/0/1 scheme as loggedIn and is read lazily by isBound.
     */
    private int bound = -1;  // Login账号绑定状态
    private String loginToken = "";
    private String gameToken = "";
    private String roleId = ""; // 游戏服务器的角色ID
    private String serverToken = "";
    private String serverCode = ""; // 服务器ID
    private String deviceToken = ""; // token
    private String nickname = ""; // 昵称
    private String email = ""; // 邮箱
    private String appLanguage = "";

    private LoginStorage loginStorage = new LoginStorage();


    /**
     * Zero doubles as the unread marker, so a stored count of 0 makes getLoginCount read storage
     * on every call.
     */
    private int loginCount = 0;
    //bind account
    private String bindAccount = "";

    //用户登陆后选中的游戏服务器ID
    private int serverId = -1;
    //用户登陆后选中的角色名
    private String roleName = "";
    //角色等级
    private String roleLevel = "";
    /**
     * -99 marks the level as not yet read. Any other value, including -1 or 0, is returned from
     * memory.
     */
    private int vipLevel = -99;

    //账号等级
    private int accountLevel = -1;

    /**
     * -1 means unread, 0 not purchased, and 1 purchased.
     */
    private int purchased = -1;

    private PurchaseDao purchaseStorage = new PurchaseDao();

    /**
     * Null until it is read from PurchaseDao or set. clearStorePurchaseData returns it to null, so
     * the next read goes to storage.
     */
    private StorePurchaseData storePurchaseData;

    /**
     * Data URI of the last deep link that opened an activity, kept for this process only.
     */
    private String deepLinkURL;

    private UserInfo() {
    }


    public static UserInfo getInstance() {
        // double lock
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the first application context it is given and ignores later ones. It also makes sure
     * both storage objects exist.
     */
    public void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        //初始化时，强制初始化存取对象
        getLoginStorage();

        getPurchaseStorage();

        if (!initialized) {
        }
    }

    public Context getContext() {
        // Fall back to the current activity's application context; avoiding Activity context leaking
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    /**
     * Recreates the storage object when the field is null, so every getter below can use it
     * without a null check.
     */
    public LoginStorage getLoginStorage() {
        if (loginStorage == null) {
            loginStorage = new LoginStorage();
        }
        return loginStorage;
    }

    public PurchaseDao getPurchaseStorage() {
        if (purchaseStorage == null) {
            purchaseStorage = new PurchaseDao();
        }
        return purchaseStorage;
    }

    /**
     * Only the fields assigned here are cleared. roleName, serverId, accountLevel, vipLevel,
     * loginCount, bindAccount, appLanguage and the purchase fields keep their cached values.
     */
    public void resetUserInfo() {
        // clear UserInfo
        userType = UserType.NULL_TYPE;
        loggedIn = -1;
        // Nulled string fields are reloaded from LoginStorage by their getters when
        // StringUtils.isEmpty reports them empty. userAccount has no such fallback and reads back
        // as null.
        serverToken = null;
        accountId = null;
        userAccount = null;
        bound = -1;
        loginToken = null;
        gameToken = null;
        roleId = null;
        serverCode = null;
        nickname = null;
        deviceToken = null;
        email = null;

        // Clears the persisted user after the in-memory fields, using getContext, so a context
        // must already have come from init or an activity.
        getLoginStorage().clearUser(getContext());
    }

    /**
     * Get current UserType;
     */
    public UserType getUserType() {
        if (userType == null) {
            userType = getLoginStorage().getUserType(getContext());
        }
        return userType;
    }

    /**
     * Set current UserType;
     */
    public void setUserType(UserType type) {
        userType = type;
    }

    /**
     * Accessor for LoginState;
     */
    public boolean isLoggedIn() {
        if (loggedIn == -1) {
            loggedIn = getLoginStorage().isLoggedIn(getContext()) ? 1 : 0;
        }
        return loggedIn == 1;
    }

    /**
     * Accessor for LoginState;
     */
    public void setLoggedIn(boolean isLoggedIn) {
        // Changes only the cache. Unlike setBound, it writes nothing to storage, so the stored
        // login state stays whatever LoginStorage last saved.
        loggedIn = isLoggedIn ? 1 : 0;
    }


    public String getAccountId() {
        if (StringUtils.isEmpty(accountId)) {
            accountId = getLoginStorage().getAccountId(getContext());
        }
        return accountId;
    }

    /**
     * Like setServerToken, setLoginToken, setRoleId, setServerCode, setDeviceToken, setNickname
     * and setEmail, this only updates memory. The getter's storage fallback applies only while the
     * field is empty.
     */
    public void setAccountId(String uid) {
        this.accountId = uid;
    }


    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getServerToken() {
        if (StringUtils.isEmpty(serverToken)) {
            serverToken = getLoginStorage().getServerToken(getContext());
        }
        return serverToken;
    }

    public void setServerToken(String token) {
        this.serverToken = token;
    }

    public boolean isBound() {
        if (bound == -1) {
            bound = getLoginStorage().isBound(getContext()) ? 1 : 0;
        }
        return bound == 1;
    }

    /**
     * Writes the cache and storage together, so the bound state is kept across a restart.
     */
    public void setBound(boolean isBound) {
        bound = isBound ? 1 : 0;
        getLoginStorage().setBound(getContext(), isBound);
    }


    public String getLoginToken() {
        if (StringUtils.isEmpty(loginToken)) {
            loginToken = getLoginStorage().getLoginToken(getContext());
        }
        return loginToken;
    }

    public void setLoginToken(String token) {
        this.loginToken = token;
    }

    public String getGameToken() {
        if (StringUtils.isEmpty(gameToken)) {
            gameToken = getLoginStorage().getLoginToken(getContext());
        }
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getRoleId() {
        if (StringUtils.isEmpty(roleId)) {
            roleId = getLoginStorage().getRoleId(getContext());
        }
        return roleId;
    }

    public void setRoleId(String id) {
        roleId = id;
    }

    public String getServerCode() {
        if (StringUtils.isEmpty(serverCode)) {
            serverCode = getLoginStorage().getServerCode(getContext());
        }
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public String getDeviceToken() {
        if (StringUtils.isEmpty(deviceToken)) {
            deviceToken = getLoginStorage().getDeviceToken(getContext());
        }
        return deviceToken;
    }

    public void setDeviceToken(String token) {
        this.deviceToken = token;
    }

    public String getNickname() {
        if (StringUtils.isEmpty(nickname)) {
            nickname = getLoginStorage().getNickname(getContext());
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        if (StringUtils.isEmpty(email)) {
            email = getLoginStorage().getEmail(getContext());
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getLoginStorage().getAppLanguage(getContext());
        }
        return appLanguage;
    }

    /**
     * This setter, like setLoginCount, setBindAccount, setAccountLevel, setServerId, setRoleName
     * and setVipLevel, writes memory first and then LoginStorage.
     */
    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        getLoginStorage().setAppLanguage(getContext(), this.appLanguage);
    }

    public int getLoginCount() {
        if (loginCount == 0) {
            loginCount = getLoginStorage().getLoginCount(getContext());
        }
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
        getLoginStorage().setLoginCount(getContext(), this.loginCount);
    }

    public String getBindAccount() {
        if (StringUtils.isEmpty(bindAccount)) {
            bindAccount = getLoginStorage().getBindAccount(getContext());
        }
        return bindAccount;
    }

    public void setBindAccount(String accountName) {
        this.bindAccount = accountName;
        getLoginStorage().setBindAccount(getContext(), this.bindAccount);
    }

    public int getAccountLevel() {
        // After clearSession sets the level to 0, this returns 0 without consulting storage,
        // because only -1 triggers a reload.
        if (accountLevel == -1) {
            accountLevel = getLoginStorage().getAccountLevel(getContext());
        }
        return accountLevel;
    }

    public void setAccountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
        getLoginStorage().setAccountLevel(getContext(), this.accountLevel);
    }

    public int getServerId() {
        if (serverId == -1) {
            serverId = getLoginStorage().getServerId(getContext());
        }
        return serverId;
    }

    public void setServerId(Context context, int serverId) {
        this.serverId = serverId;
        getLoginStorage().setServerId(getContext(), this.serverId);
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getLoginStorage().getRoleName(getContext());
        }
        return roleName;
    }

    public void setRoleName(Context context, String roleName) {
        this.roleName = roleName;
        getLoginStorage().setRoleName(getContext(), this.roleName);
    }

    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getLoginStorage().getRoleLevel(getContext());
        }
        return roleLevel;
    }

    public int getVipLevel() {
        if (vipLevel == -99) {
            vipLevel = getLoginStorage().getVipLevel(getContext());
        }
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        getLoginStorage().setVipLevel(getContext(), this.vipLevel);
    }

    // 清除session_token，gametoken，roleId，serverCode
    public void clearSession(Context context) {
        resetUserInfo();
        // Runs only when no role name is cached. For example, a cached roleName of "" leads to
        // server id 0 and an empty role name being saved, while a cached non-empty name leaves
        // both as they are.
        if (StringUtils.isEmpty(roleName)) {
            setServerId(context, 0);
            setRoleName(context, "");

        }
        // Stores 0 whether or not the branch above ran.
        setAccountLevel(0);
    }

    /**
     * Writes both the cached flag and PurchaseDao.
     */
    public void setPurchased(boolean isPurchased) {
        purchased = isPurchased ? 1 : 0;
        getPurchaseStorage().setPurchased(getContext(), isPurchased);

    }

    public boolean isPurchased() {
        if (purchased == -1) {
            purchased = getPurchaseStorage().isPurchased(getContext()) ? 1 : 0;
        }
        return purchased == 1;
    }

    /**
     * Negates PurchaseDao.hasStoredPurchase directly, without looking at the cached
     * storePurchaseData.
     */
    public boolean hasNoStoredPurchase() {
        return !getPurchaseStorage().hasStoredPurchase(getContext());
    }


    /**
     * Caches the object and hands it to PurchaseDao for storage.
     */
    public void setStorePurchaseData(StorePurchaseData data) {
        storePurchaseData = data;
        getPurchaseStorage().setStorePurchaseData(getContext(), data);
    }


    public StorePurchaseData getStorePurchaseData() {
        if (storePurchaseData == null) {
            storePurchaseData = getPurchaseStorage().getStorePurchaseData(getContext());
        }
        return storePurchaseData;
    }

    public void clearStorePurchaseData() {
        storePurchaseData = null;
        getPurchaseStorage().clearStorePurchaseData(getContext());
    }

    /**
     * Held in memory only. Nothing here saves it, so it is null after a restart until it is set
     * again.
     */
    public String getDeepLinkURL() {
        return deepLinkURL;
    }

    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
    }
}
