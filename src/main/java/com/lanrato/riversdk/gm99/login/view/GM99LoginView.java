/*
 * Inflates the login layout into itself, prefills the account and password fields from the stored
 * last login, and offers a collapsible list of saved accounts. onClick routes each tapped view.
 * Login and register check for empty input first, then go to the presenter with one shared
 * callback. The terms, privacy and forgot-password views are also handed to the presenter. The
 * close view and the back key both report a cancel to SDKLoginActivity. Every lifecycle call and
 * activity result the host passes in is forwarded unchanged to the presenter.
 */
package com.lanrato.riversdk.gm99.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.AccountRecord;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.gm99.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.gm99.login.dao.Gm99LoginDao;
import com.lanrato.riversdk.gm99.login.presenter.GM99LoginPresenterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * GM99 login screen hosted by SDKLoginActivity: account and password login, register, the saved
 * accounts, and the terms, privacy and forgot-password pages. A login or register that succeeds
 * goes to the game's LOGIN callback and closes the screen; a failure is shown and the screen stays.
 */
public class GM99LoginView extends IView implements View.OnClickListener {
    public static final String TAG = "GM99LoginView";

    /**
     * Must be an SDKLoginActivity, because both resultCallback and cancel cast it to that type to
     * report the result.
     */
    private final Activity activity;

    /**
     * The presenter is created with the view, and every lifecycle method below forwards to it.
     */
    private final IloginPresenter presenter = new GM99LoginPresenterImpl();

    private EditText accountEdit;
    private EditText passwordEdit;
    private ListView accountListView;
    private View accountListButton;
    private View loginButton;
    private View registerButton;
    private View serviceText;
    private View privacyText;
    private View findPwdText;
    private View closeButton;

    /**
     * Loaded once in initView. The adapter's delete callback and the item click both index into
     * this same list by position.
     */
    private ArrayList<AccountRecord> accounts;

    /**
     * Shared by login and register. onFailure and onError only log and toast the message, so the
     * screen stays open for another try.
     */
    private final RequestCallback<Map<String, String>> resultCallback = new RequestCallback<Map<String, String>>() {
        @Override
        public void onSuccess(int statusCode, Map<String, String> data) {
            ((SDKLoginActivity) activity).notifyLoginResult(statusCode, data);
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            LogHelper.w(TAG, "login failed code=" + statusCode + " msg=" + errorMsg);
            ToastUtil.toastByData(activity, errorMsg);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            LogHelper.w(TAG, "login error code=" + errorCode + " msg=" + errorMsg);
            ToastUtil.toastByData(activity, errorMsg);
        }
    };

    public GM99LoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        this.activity = activity;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the layout becomes this view's child and the findViewById calls
        // below search it.
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "a1_sdk_view_login"), this, true);
        accountEdit = (EditText) findViewById(getId("etAccount"));
        passwordEdit = (EditText) findViewById(getId("etPassword"));
        accountListView = (ListView) findViewById(getId("lvAccounts"));
        accountListButton = findViewById(getId("tvAccountList"));
        loginButton = findViewById(getId("btnLogin"));
        registerButton = findViewById(getId("btnRegister"));
        serviceText = findViewById(getId("tvService"));
        privacyText = findViewById(getId("tvPrivacy"));
        findPwdText = findViewById(getId("tvFindPwd"));
        closeButton = findViewById(getId("tvClose"));

        accountListButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Prefills both fields with the last account and password the DAO stored.
        accountEdit.setText(Gm99LoginDao.getInstance().getLoginAccount(activity));
        passwordEdit.setText(Gm99LoginDao.getInstance().getLoginPwd(activity));

        accounts = Gm99LoginDao.getInstance().getAccounts(activity);
        // Delete removes the stored record through the DAO by account name. empty() hides both the
        // list and its toggle.
        accountListView.setAdapter(new AccountListAdapter(activity, accounts, new AccountListAdapter.AccountActionListener() {
            @Override
            public void delete(int position) {
                Gm99LoginDao.getInstance().removeAccount(activity, accounts.get(position).getAccountName());
            }

            @Override
            public void empty() {
                accountListView.setVisibility(View.GONE);
                accountListButton.setVisibility(View.GONE);
            }
        }));
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a saved account only fills both fields and collapses the list; the user
                // still has to press login.
                AccountRecord record = accounts.get(position);
                accountEdit.setText(record.getAccountName());
                passwordEdit.setText(record.getPassword());
                accountListView.setVisibility(View.GONE);
            }
        });
        // The list starts collapsed, and the toggle shows only when at least one account is saved.
        accountListView.setVisibility(View.GONE);
        accountListButton.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves a view id from its resource name at run time.
     */
    private int getId(String name) {
        return ResourceUtils.getResourceId(activity, name);
    }

    @Override
    public void onClick(View v) {
        // Every click is tracked before it is handled, including a click rejected below for empty
        // input.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v == loginButton || v == registerButton) {
            // The account name is trimmed but the password is not, so spaces around a password are
            // sent as typed.
            String userName = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
                ToastUtil.toastByResName(activity, "a1_sdk_login_input_empty");
                return;
            }
            // Login always uses UserType.NORMAL_TYPE; register takes the same name and password.
            if (v == loginButton) {
                presenter.login(activity, UserType.NORMAL_TYPE, userName, password, resultCallback);
            } else {
                presenter.doRegisterAction(activity, userName, password, resultCallback);
            }
        } else if (v == accountListButton) {
            // Each tap flips the saved-account list between shown and hidden.
            accountListView.setVisibility(accountListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == serviceText) {
            presenter.showService(activity);
        } else if (v == privacyText) {
            presenter.showPrivacy(activity);
        } else if (v == findPwdText) {
            presenter.showFindPwdDialog(activity);
        } else if (v == closeButton) {
            cancel();
        }
    }

    /**
     * Closing the screen tells the game the login was cancelled (-1).
     */
    private void cancel() {
        Map<String, String> result = new HashMap<>();
        // The result holds only "msg", set to the localized r1_user_cancel string.
        result.put("msg", ResourceUtils.getString(activity, "r1_user_cancel"));
        ((SDKLoginActivity) activity).notifyLoginResult(-1, result);
    }

    @Override
    public void onCreate(Activity activity) {
        // This and the following lifecycle methods pass the host activity straight to the
        // presenter.
        presenter.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        presenter.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        presenter.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        presenter.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        presenter.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        presenter.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        presenter.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the close view, and super is not called.
        cancel();
    }
}
