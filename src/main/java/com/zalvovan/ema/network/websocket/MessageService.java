package com.zalvovan.ema.network.websocket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.NetworkStateChecker;

import java.util.Timer;
import java.util.TimerTask;

import net.zalvovan.m.platform.api.MobilePlatform;

/**
 * Started by NetworkService right after each sign-in connects the talk socket, and keeps that
 * socket alive: every PING_INTERVAL, for a signed-in user on a connected network, a closed socket
 * is reconnected and an open one pinged (sendPing reconnects when no pong has come back 5 s
 * later). Starting it again keeps the one running timer. Started only, never bound.
 */
public class MessageService extends Service {

    private static final String TAG = MessageService.class.getSimpleName();

    private static final long PING_INTERVAL = 60 * 1000;

    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keepAlive();
                }
            }, PING_INTERVAL, PING_INTERVAL);
        }
        // Restarted after the system kills it, so the socket is watched again.
        return START_STICKY;
    }

    private void keepAlive() {
        Context context = getApplicationContext();
        if (MobilePlatform.isSigned(context) && NetworkStateChecker.isOnline(context)) {
            WebSocketManager webSocketManager = WebSocketManager.getInstance();
            if (webSocketManager.isWebSocketAvailable()) {
                webSocketManager.sendPing(context);
            } else {
                Log.print(TAG, "websocket closed, reconnecting");
                webSocketManager.connectWebSocket(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
