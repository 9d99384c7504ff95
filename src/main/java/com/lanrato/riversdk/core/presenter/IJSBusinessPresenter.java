package com.lanrato.riversdk.core.presenter;

/**
 * Base of the presenters behind a page's JS bridge; results of asynchronous work go back to the
 * page through BusinessCallback.
 */
public abstract class IJSBusinessPresenter {

    /**
     * Hands a result to the page's JS function jsMethodName, as a JSON string.
     */
    public interface BusinessCallback {

        void onFinished(String jsMethodName, String resultJson);
    }
}
