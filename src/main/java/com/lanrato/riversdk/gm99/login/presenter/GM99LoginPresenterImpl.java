/*
 * Login-screen presenter that hands sign-in, registration and activity results to the
 * Gm99LoginManagerImpl singleton, and opens the terms, privacy and password-recovery pages through
 * GM99WebViewUtil; its lifecycle callbacks other than onActivityResult do nothing.
 */
package com.lanrato.riversdk.gm99.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.presenter.IloginPresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.login.manager.Gm99LoginManagerImpl;
import com.lanrato.riversdk.gm99.utils.GM99WebViewUtil;

/**
 * GM99登入界面的Presenter
 */
public class GM99LoginPresenterImpl implements IloginPresenter {

    //进行游戏内登入的业务逻辑处理
    @Override
    public void login(Activity activity,UserType userType,String userName,String Password, RequestCallback callback){
        // Passes false as the second argument on every call from this presenter, with the chosen
        // user type and credentials passed on as received.
        Gm99LoginManagerImpl.getInstance().login(activity,false, userType, userName, Password,callback);
    }

    @Override
    public void doRegisterAction(Activity activity, String userName, String Password, RequestCallback callback){
        Gm99LoginManagerImpl.getInstance().register(activity,userName, Password, callback);
    }

    @Override
    public void showService(Activity activity){
        //启动webview,通过统一webview管理类进行处理
        GM99WebViewUtil.openWebView(activity,"https://support.vendor.example/About/termsofuse");
    }

    @Override
    public void showPrivacy(Activity activity){
        GM99WebViewUtil.openWebView(activity,"https://service.vendor.example/about/privacypolicy.html");
    }

    //找回账号还是走统一的接口
    @Override
    public void showFindPwdDialog(Activity activity){
        // The terms and privacy pages open fixed URLs, but password recovery passes the FIND_PWD
        // web type with null extra parameters and leaves building the address to GM99WebViewUtil.
        GM99WebViewUtil.openWebView(activity,WebViewUtil.WebType.FIND_PWD,null);
    }

    @Override
    public void close(Activity activity){
        // Skips a null activity and one that is already finishing, so a repeated close does not
        // call finish twice.
        if(null != activity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request code, result code and data reach the login manager unchanged; this presenter
        // inspects none of them.
        Gm99LoginManagerImpl.getInstance().handleActivityResult(activity,requestCode,resultCode,data);
    }

}
