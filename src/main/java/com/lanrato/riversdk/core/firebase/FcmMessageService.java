/*
 * Receives Firebase Cloud Messaging callbacks and turns a message's notification payload into a
 * system notification. onMessageReceived passes title, body, click action and the data map to
 * showNotification. That method builds an activity intent from the click action or, failing that,
 * the app's launcher activity, and copies the data pairs into its extras. It then wraps the intent
 * in a PendingIntent and posts it on a channel whose id comes from a string resource.
 */
package com.lanrato.riversdk.core.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmMessageService extends FirebaseMessagingService {

    public static final String TAG = FcmMessageService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The refreshed token is only logged here; nothing in this class stores or sends it.
        LogHelper.d(TAG, "onNewToken:" + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part and are ignored by this method.
        if (notification != null) {
            showNotification(this, notification.getTitle(), notification.getBody(), notification.getClickAction(), remoteMessage.getData());
        }
    }

    private void showNotification(Context context, String title, String body, String clickAction, Map<String, String> map) {

        // SINGLE_TOP is added below, so if the target activity is already on top it gets this
        // intent in onNewIntent instead of a new instance being created.
        Intent intent = new Intent();

        //设置响应（点击）动作
        if (!TextUtils.isEmpty(clickAction)) {
            // The click action becomes an implicit intent action; CATEGORY_DEFAULT lets it match
            // activity intent filters that declare that category, which startActivity requires for
            // implicit intents.
            intent.setAction(clickAction);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            // With no click action, a tap opens the app's launcher activity, reusing only its
            // component.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                intent.setComponent(launchIntent.getComponent());
            }
        }
        //增加推送消息类型到intent
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // Each data pair becomes a string extra, so the opened activity reads the push values from
        // its intent extras.
        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        intent.putExtras(bundle);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire once; an untapped
        // one is dropped for the next message by FLAG_CANCEL_CURRENT, so the new one holds only
        // this message's extras. Android 12+ also needs a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = ResourceUtils.getString(context, "r1_firbase_default_notification_channel_id");
        int resId = PackageUtil.getIconResID(context);
        LogHelper.d(TAG, "icon:" + resId);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        // 1 设置小图标
                        .setSmallIcon(resId)
                        // 2 设置主标题
                        .setContentTitle(title)
                        // 3 设置正文消息
                        .setContentText(body)
                        // 4 设置自动取消
                        .setAutoCancel(true)
                        // 5 设置提示音
                        .setSound(defaultSoundUri)
                        // 6 设置通知的点击事件
                        .setContentIntent(pendingIntent);

        // The notification is posted with the fixed id 0, so each new message replaces the one
        // posted before it.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification shows only if its channel exists, so the channel is
            // registered before notify with the same id given to the builder.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // 7 设置通知id，发送通知，通知id不能一样否则会互相覆盖
        notificationManager.notify(0, notificationBuilder.build());
    }

}
