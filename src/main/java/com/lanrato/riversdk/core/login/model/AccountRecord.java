package com.lanrato.riversdk.core.login.model;

/**
 * An account saved on this device after a successful login, shown in the login screen's list.
 */
public class AccountRecord {

    /**
     * Gson writes these field names into the saved list, so renaming them loses the accounts
     * already stored.
     */
    private String accountName;

    private String password;

    public AccountRecord(String accountName, String password) {
        this.accountName = accountName;
        this.password = password;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPassword() {
        return password;
    }
}
