/*
 * Wraps the ThemeSdk singleton and sets its max task count to five at setup. The constructor tries
 * to get the client; if that throws, the client stays null and getTheme returns null. getClient
 * retries the setup on each call until it succeeds, and may still return null.
 */
package app.recycler2;

import android.util.Log;

import app.download.DownloadItem;
import app.download.ThemeSdk;
import app.util.DebugConfig;

public class ThemeDownloadManager{
    private ThemeSdk client;

    public ThemeDownloadManager(){
        try{
            // 初始化客户端
            client = ThemeSdk.getInstance();
            client.getConfig().setMaxTaskCount(5);
        }catch (Exception e){
            if (DebugConfig.debugEnabled) Log.e("ThemeDownloadManager", e.toString());
        }
    }

    public DownloadItem getTheme(String id) {
        return client != null ? client.getDownloadItem(id) : null;
    }

    public ThemeSdk getClient(){
        if(client == null){
           try{
                client = ThemeSdk.getInstance();
                client.getConfig().setMaxTaskCount(5);
            }catch (Exception e){
               if (DebugConfig.debugEnabled) Log.e("ThemeDownloadManager", e.toString());
           }
        }
        return client;
    }
}
