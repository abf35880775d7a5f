/*
 * On each connectivity-change broadcast, this receiver initializes the app with the application
 * context. If the feature gate and the server sync switch are both on, it also asks the push
 * service helper to start an intent service tagged for config sync.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.transsion.push.utils.ServiceUtils;

import app.feature.FeatureGate;

import app.config.ServerConfig;

import core.AppInitializer;

/**
 * 网络连接改变广播接收器
 * 用于在网络连接改变时进行初始化并触发配置同步服务
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * 广播接收时的回调方法
     * 在网络状态改变时进行初始化，并触发配置同步服务（如果开关开启）
     * @param context 上下文对象，用于启动服务
     * @param intent 包含广播信息的Intent对象
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 过滤出网络连接改变的事件，忽略其他事件
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Initialization runs on every connectivity broadcast, before the feature gate is
            // checked and whether or not it is on.
            AppInitializer.init(context.getApplicationContext());
            if (FeatureGate.isEnabled()) {
                // Any exception from the sync check or the service start is caught and dropped, so
                // onReceive always returns normally.
                try {
                    // 检查配置同步开关是否打开，如果打开则触发配置同步服务
                    if (ServerConfig.isSyncEnabled()) {
                        // 构建启动配置同步服务的Intent参数包
                        Bundle bundle = new Bundle();
                        bundle.putString("service_type", "sync_config");
                        // 启动配置同步服务
                        ServiceUtils.startTargetIntentService(context.getApplicationContext(), bundle);
                    }
                } catch (Exception e) {
                    // 捕获并忽略启动服务时可能发生的异常
                }
            }
        }
    }
}
