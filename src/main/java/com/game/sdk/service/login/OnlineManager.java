/*
 * Tracks the server-side online session of one logged-in user. startGame records the user and asks
 * the server to start a session. On success, the returned online info is stored on the user and a
 * daemon timer sends heartbeats at the configured interval, each reply replacing that info.
 * stopGame cancels the timer, reports the stop with the session ID and clears the user. The
 * volatile user field is shared by callers, the start callback and the timer thread: the start
 * callback starts the timer only if the same user is still current, and each heartbeat reads the
 * field when it fires.
 */
package com.game.sdk.service.login;

import android.app.Activity;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserOnlineApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UOnlineInfo;
import com.game.sdk.data.UUser;

import java.util.Timer;
import java.util.TimerTask;

public class OnlineManager {
    // 默认的本地计时器检查间隔
    private static final int LOCAL_CHECK_INTERVAL_SECS = 60;

    private static OnlineManager instance;

    public static OnlineManager getInstance() {
        if (instance == null) {
            instance = new OnlineManager();
        }

        return instance;
    }

    private OnlineManager() {
    }

    /**
     * Current session user. The start reply compares against it by identity, and each heartbeat
     * reads it when it fires.
     */
    private volatile UUser user;
    /**
     * Starting a timer stops the previous one and stopping sets this to null, so only the latest
     * timer schedules heartbeats.
     */
    private volatile Timer onlineTimer;


    /**
     * Ignored when either argument is null. The user is stored before the request, so a stopGame
     * or another startGame before the reply changes the field, and that reply then starts no
     * timer.
     */
    public void startGame(final Activity context, final UUser user) {
        if (context == null || user == null) {
            return;
        }

        this.user = user;
        UserOnlineApi.startGame(user.getUid(), new IApiListener<UOnlineInfo>() {
            @Override
            public void onSuccess(final UOnlineInfo onlineInfo) {
                // The online info is stored on the user even when this session has been
                // superseded.
                user.setOnlineInfo(onlineInfo);
                // A stop (or another user's start) made before this answer ends this session.
                if (OnlineManager.this.user != user) {
                    return;
                }
                // 启动正式计时器
                startOnlineTimeClock();
            }

            @Override
            public void onFailed(final int code, final String msg) {
                // After a failed start the user stays set but no timer runs. A later stopGame
                // still reports the stop, with an empty session ID if the user has no online info.
                Log.e("XSDK", "startGame failed.code:" + code + ";msg:" + msg);
            }
        });
    }


    /**
     * No-op without a user or uid. The timer is stopped before the server call, so no heartbeat
     * follows the stop report, and the user is cleared after it, so a start answered later starts
     * no timer. Without online info, an empty session ID is sent.
     */
    public void stopGame() {
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        Log.d("XSDK", "OnlineManager stopGame.");

        // 先停掉计时器，再提交退出游戏
        stopOnlineTimeClock();

        // 调用后台接口
        UserOnlineApi.stopGame(user.getUid(), user.getOnlineInfo() == null ? "" : user.getOnlineInfo().getSessionID(),
                new IApiListener<UOnlineInfo>() {
                    @Override
                    public void onSuccess(final UOnlineInfo onlineInfo) {
                        Log.d("XSDK", "stopGame success.");
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        Log.d("XSDK", "stopGame failed.code:" + code + ";msg:" + msg);
                    }
                });
        user = null;
    }

    /**
     * 发送在线心跳
     */
    private void startOnlineTimeClock() {
        // 判断后台配置是否关闭了在线上报
        if (!GlobalConfig.getInstance().isOnlineReportOpen()) {
            // Without online reporting, or with an interval of zero or less, no timer is created
            // and no heartbeat is sent.
            Log.d("XSDK", "online report is closed");
            return;
        }

        // 后台心跳上报间隔
        int serverOnlineTimerIntervalSecs = GlobalConfig.getInstance().getOnlineReportIntervalSecs();
        // 校验合法性
        if (serverOnlineTimerIntervalSecs <= 0) {
            Log.d("XSDK", "online report interval is invalid." + serverOnlineTimerIntervalSecs);
            return;
        }

        // Cancels any earlier timer, so only the new one schedules heartbeats.
        stopOnlineTimeClock();

        // 启动一个本地计时器，来检查当前的在线时长。
        Log.d("XSDK", "begin start local online timer to check online time.");

        try {
            // The Timer runs on a daemon thread, so it does not keep the process alive. The first
            // heartbeat waits one full interval: a configured 60 seconds gives a 60000 ms delay
            // and period.
            onlineTimer = new Timer(true);
            long intervalMillis = 1000L * serverOnlineTimerIntervalSecs;
            onlineTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Exceptions thrown in a tick are caught here, so the Timer thread survives
                    // and later ticks still run.
                    try {
                        UserOnlineApi.updateTime(user.getUid(), user.getOnlineInfo() == null ? "" :
                                        user.getOnlineInfo().getSessionID(),
                                new IApiListener<UOnlineInfo>() {
                                    @Override
                                    public void onSuccess(final UOnlineInfo onlineInfo) {
                                        // Each reply replaces the online info, so the next
                                        // heartbeat and stopGame send the latest session ID.
                                        user.setOnlineInfo(onlineInfo);
                                    }

                                    @Override
                                    public void onFailed(final int code, final String msg) {
                                        Log.e("XSDK", "online time timer upload failed.code:" + code + ";msg:" + msg);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, intervalMillis, intervalMillis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled and the next start creates a
     * new one. purge drops the cancelled tasks from its queue.
     */
    private void stopOnlineTimeClock() {
        Log.d("XSDK", "begin stop local online timer.");
        if (onlineTimer != null) {
            try {
                onlineTimer.cancel();
                onlineTimer.purge();
                onlineTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
