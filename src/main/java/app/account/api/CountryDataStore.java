/*
 * Caches country lists as JSON text files in the app cache directory, one per language, and loads
 * them back. When no cached text is found, it falls back to CountryData.makeCountryData. The
 * static methods do the blocking file work, and the repository methods run them on a new thread
 * per call. Data saved under its first country's language is found on load only when that language
 * matches the language string resource.
 */
package app.account.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

import contract.CountryDataRepository;

import app.common.res.StringRes;

import net.ApiCallback;

import velbelor.PalmIdConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class CountryDataStore implements CountryDataRepository {

    private static final String LOG_TAG = "com.palm.id.log";

    /**
     * Does nothing for null data or an empty country list. The file name comes from the first
     * country's language, so language "en" gives <cacheDir>/en.txt, and the whole object is
     * serialized with Gson.
     */
    public static void saveCountryData(CountryData countryData, Context context){
        if (countryData != null && countryData.countries != null && countryData.countries.size()>0){
            Gson gson = new Gson();
            String saveFilePath = context.getCacheDir().getAbsolutePath();
            String saveFileName = countryData.countries.get(0).language + ".txt";
            String content = gson.toJson(countryData);

            // Failures creating the directory or file are only logged, so the write below still
            // runs and reports its own error.
            try{
                File filePath = new File(saveFilePath);
                if(!filePath.exists()){
                    filePath.mkdir();
                }
            }catch(Exception e){
                Log.d(LOG_TAG, ""+e);
            }

            try{
                File file = new File(saveFilePath + "/" + saveFileName);
                if(!file.exists()){
                    file.createNewFile();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            String path = saveFilePath + "/"+ saveFileName ;
            try {
                // Repeats the existence check with mkdirs, so the parent chain is created if the
                // earlier steps failed silently.
                File targetFile = new File(path);
                if(!targetFile.exists()){
                    targetFile.getParentFile().mkdirs();
                    targetFile.createNewFile();
                }

                // Mode "rwd" writes file content synchronously to the device. setLength(0)
                // truncates first, so a shorter JSON does not leave trailing bytes of the previous
                // one. getBytes uses the platform default charset.
                RandomAccessFile raf = new RandomAccessFile(targetFile, "rwd");
                try {
                    raf.setLength(0);
                    // Write your text to raf. It's String content, later will be converted to byte[].
                    raf.write(content.getBytes());
                } finally {
                    raf.close();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG,"Error on write File:" + e);
            }

        }

    }

    /**
     * The result goes to apiCallback.postSuccess or handleFailure. File read errors are only
     * logged and end up as an empty string, which selects the bundled data.
     */
    public static void loadCountryData(Context context, ApiCallback apiCallback) {
        CountryListReq req = new CountryListReq();
        req.appId = PalmIdConfig.Holder.INSTANCE.appName;
        req.language = context.getResources().getString(StringRes.languageRes);//语言=国际化编号
        // The path follows saveCountryData's naming but takes the language from the string
        // resource rather than from the data.
        String loadFileName = context.getCacheDir().getAbsolutePath() + "/" + req.language + ".txt";

        StringBuilder jsonString = new StringBuilder();
        File f = new File(loadFileName);
        // A directory at that path is treated as missing. A missing file surfaces as
        // FileNotFoundException from the stream constructor and is logged the same way.
        if (!f.isDirectory()) {
            try {
                InputStream fis = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line;
                try {
                    // Lines are joined without separators. This keeps JSON intact, since line
                    // breaks there are only whitespace outside strings.
                    while ((line = br.readLine()) != null) {
                        jsonString.append(line);
                    }
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                Log.d(LOG_TAG, loadFileName + ",The File doesn't not exist.");
            } catch (IOException ex) {
                Log.d(LOG_TAG, ex.getMessage());
            }
        } else {
            Log.d(LOG_TAG, loadFileName + ",The File doesn't not exist.");
        }
        String jsonStr = jsonString.toString();
        CountryData oldData = null;

        //没有缓存数据就读本地资源文件，否则解析缓存数据。
        if (TextUtils.isEmpty(jsonStr)){
            oldData = CountryData.makeCountryData(context);
            apiCallback.postSuccess(oldData);
        }else {
            // Any exception in this block is reported as handleFailure with null arguments. That
            // includes a null parse result reaching the loop and an exception thrown by
            // postSuccess itself.
            try {
                Gson gson = new Gson();
                oldData = gson.fromJson(jsonStr,CountryData.class);
                // Selection flags are cleared so that no country comes back chosen from the saved
                // state.
                for(CountryData.Country multiCountry : oldData.countries){
                    multiCountry.isSelected = false;
                }
                apiCallback.postSuccess(oldData);
            } catch (Exception e) {
                apiCallback.handleFailure(null,null);
            }

        }

    }

    @Override
    public void saveCountryDataAsync(Context context, CountryData data) {
        // Each call starts its own thread, so the write happens after this method has returned.
        new Thread(()->saveCountryData(data,context)).start();
    }

    @Override
    public void loadCountryDataAsync(Context context, ApiCallback callback) {
        // The callback is called from within the new thread's run. Any switch to another thread is
        // up to ApiCallback.
        new Thread(()->loadCountryData(context,callback)).start();
    }
}
