/*
 * String keys shared by the remote config code. IS_WORK_KEY, SINGLE_KEY, MULTI_KEY and DOLLAR_KEY
 * match the serialized names used in ConditionEvent.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 *
 * RemoteConfig的key值
 */
public class RemoteConfigKeys {

    public static final String CONDITION_KEY = "condition";

    public static final String PREDICTION_FUNC_KEY = "predictionfunc";

    public static final String IS_WORK_KEY = "isWork";

    public static final String SINGLE_KEY = "single";

    public static final String MULTI_KEY = "multi";

    public static final String DOLLAR_KEY = "dollar";

    public static final String WILL_PAY_KEY = "will_pay";

    public static final String PREDICTION_PAYER_KEY = "prediction_payer";

}
