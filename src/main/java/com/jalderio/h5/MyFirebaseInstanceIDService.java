/*
 * Asks Firebase Instance ID asynchronously for the current registration token and reports the
 * outcome through a caller-supplied callback. On success, the token is also kept in a
 * package-visible static field. On failure, a localized message is looked up by resource name and
 * passed along with code 2. The callback may be null, in which case only the field changes.
 */
package com.jalderio.h5;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MyFirebaseInstanceIDService {
    /**
     * Stays empty until the first successful lookup; each later success overwrites it.
     */
    static String fcmtoken = "";
    public static void getInstanceId(Context context, FirebaseCallback<String> callback) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        String msg = context.getString(ResourceUtils.getStringId(context, "r1_firebase_get_token_failed"));
                        if (callback != null) {
                            callback.onFailed(2, msg);
                        }
                        return;
                    }
                    fcmtoken = task.getResult().getToken();
                    if (callback != null) {
                        callback.onSuccess(fcmtoken);
                    }
                }
        });
    }


    public interface FirebaseCallback<T> {

        void onSuccess(T token);


        void onFailed(int code, String msg);
    }
}
