/*
 * Acts as a relay that starts another service from a foreground context. Callers use start(),
 * which wraps their intent in the extra "originIntent" and starts this class with
 * startForegroundService. onCreate posts notification 1001 through startForeground, onStartCommand
 * starts the wrapped intent, and a delayed handler message one second later cancels notification
 * 1001 and calls stopSelf.
 */
package com.miui.vsimcore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ForegroundAgentService extends Service {
    private static final String TAG = "VS-FgAgentService";
    private static final int MSG_STOP_SERVICE = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.miui.vsimcore";
            String name = "服务通道";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setContentTitle("服务关闭").setContentText("服务关闭中").setSmallIcon(R.drawable.noti_icon1);
            Notification notification = builder.build();
            // After startForegroundService, the service must call startForeground soon or the
            // system reports an error; the id 1001 must match the one the handler cancels.
            startForeground(1001, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent originIntent = intent.getParcelableExtra("originIntent");
            startService(originIntent);
            Log.i(TAG, "startService " + originIntent);
            // Every start queues another stop message. stopSelf() without a start id stops the
            // service at once, so the first message to fire ends it, even if a later start came in
            // during that second.
            mHandler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, 1000L);
            Log.i(TAG, "send MSG_STOP_SERVICE");
        }
        // If the process dies before stopSelf, the system restarts the service and delivers the
        // last intent again, so the wrapped service gets started a second time.
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Any exception, such as a refused foreground start, is printed and swallowed, so callers get
     * no sign that the relay did not start.
     */
    public static void start(Context context, Intent innerIntent) {
        try {
            Intent intent = new Intent();
            intent.putExtra("originIntent", innerIntent);
            intent.setClass(context, ForegroundAgentService.class);
            context.startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler has no Looper argument, so it binds to the thread that creates the service and
     * runs handleMessage there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOP_SERVICE:
                    Log.i(TAG, "receive MSG_STOP_SERVICE");
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(1001);
                    stopSelf();
                    break;
            }
        }
    };
}
