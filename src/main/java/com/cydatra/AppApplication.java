/*
 * Sets up process-wide state when the app starts. onCreate stores the instance and application
 * context in statics, copies a bundled SQLite database from assets into the app's databases folder
 * if it is not there yet, opens that database through FinalDb, and configures the shared image
 * loader. The copy runs before FinalDb.create, so the bundled file is already in place when that
 * name is opened. The static getters and preference helpers return what onCreate stored, so they
 * depend on it having run first.
 */
package com.cydatra;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cydatra.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.tsz.afinal.FinalDb;

public class AppApplication extends Application {
    public String uid;
    public String oauth_token;
    public String oauth_token_secret;
    private static FinalDb helper;

    private static AppApplication instance;
    public static Context mContext;
    /**
     * Used both as the asset name under db/ and as the target file name. onCreate passes the same
     * name to FinalDb.create as a literal, so the two must be kept equal.
     */
    public static String DBFILE = "BuDingCacheManager";
    public static int duration = 0;
    public static int position = 0;
    public static int position_fm = 0;
    /**
     * Stays null until onCreate builds it, so getOptions returns null before then.
     */
    public static DisplayImageOptions options;

    public static FinalDb getHelper() {
        return helper;
    }

    public static DisplayImageOptions getOptions() {
        return options;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        // 复制数据库
        copyDB(getApplicationContext());
        helper = FinalDb.create(getApplicationContext(), "BuDingCacheManager");
        // The launcher icon is shown while an image loads, and images are cached in memory and on
        // disk. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap
        // memory but drops transparency.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // A default configuration. init must run before any other code asks ImageLoader to display
        // an image.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                this).build();
        ImageLoader.getInstance().init(configuration);

    }

    public static AppApplication getInstance() {
        if (instance == null) {
            instance = new AppApplication();
        }
        return instance;
    }

    // 复制数据库
    public void copyDB(Context context) {
        // Builds the app's databases folder. With "/data" as the data directory and a package
        // named com.cydatra, this gives "/data/data/com.cydatra/databases".
        String databasepath = Environment.getDataDirectory().getAbsolutePath()
                + "/data/"
                + context.getApplicationContext().getPackageName()
                + "/databases";
        // For example, "/data/data/com.cydatra/databases/BuDingCacheManager".
        String targetDB = databasepath + "/" + DBFILE;
        // Only the first start copies the bundled database; later starts keep the data stored since.
        if (new File(targetDB).exists()) {
            return;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The asset is opened before the folder is made, so a missing asset throws here and
            // nothing is created or written.
            inputStream = context.getAssets().open("db/" + DBFILE);
            makeDirIfMissing(databasepath);

            outputStream = new FileOutputStream(targetDB);
            byte[] buffer = new byte[1024];
            int length;

            // read returns how many bytes it filled, up to 1024, or -1 at the end. Only that many
            // are written, so a 2500-byte asset is copied as 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, length);

            Log.v("exception", "--------------复制成功-----------");
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("exception",
                    "--------------" + e.getMessage() + "-----------");
        } finally
        // 必须关流
        {
            try {
                if (inputStream != null)
                    inputStream.close();

                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mkdirs also creates any missing parent folders.
     */
    public void makeDirIfMissing(String path) {
        File mFile = new File(path);
        if (!mFile.exists()) {
            mFile.mkdirs();

            Log.v("exception", "-------------文件夹创建成功-----------");
        }
    }

    // 获取wifi设置的值
    public static boolean isWifiDownload() {
        return Utils.getBoolean(mContext, "wifi_download");
    }

    // 获取是否接收推送消息值
    public static boolean isPushMessage() {
        return Utils.getBoolean(mContext, "push_message");
    }
}
