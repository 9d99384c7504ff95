/*
 * Repeats BaseRequest's call, tagging each try with a "retry" parameter. It stops when a result
 * carries data or the third try has been made.
 */
package com.lanrato.riversdk.core.resupply.request;

import com.lanrato.riversdk.core.purchase.PurchaseService;
import com.lanrato.riversdk.core.resupply.model.ResupplyRecord;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

public class RetryRequest extends BaseRequest{
    private static final int MAX_RETRIES = 3;
    private int retryCount = 1;

    public RetryRequest(ResupplyRecord record) {
        super(record);
        // Marks every retry request disabled through BaseRequest's flag as soon as it is built.
        disable();
    }

    @Override
    public ResupplyResult execute(PurchaseService service) {
        addParam("retry", String.valueOf(retryCount));
        ResupplyResult result = super.execute(service);
        // If every try lacks data, the call runs with retry 1, 2 and then 3, and the third result
        // is returned. Invalid-parameter results also lack data, so they are retried too.
        if(!result.hasData() && retryCount != MAX_RETRIES){
            retryCount++;
            result = execute(service);
        }
        return result;
    }
}
