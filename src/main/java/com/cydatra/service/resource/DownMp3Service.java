/*
 * Downloads an MP3 described by the MusicResource passed as the "song" extra. When external
 * storage is mounted it writes to a BuDing folder there; otherwise it writes to the app's private
 * files directory. onHandleIntent picks the target and, for external storage, checks that the file
 * name stays inside the folder. One of two download methods then streams the HTTP body in 2 KB
 * chunks and broadcasts the saved path and title. Only external-storage downloads also record the
 * resource, with its path, in the "download" cache under its title.
 */
package com.cydatra.service.resource;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.cydatra.AppApplication;
import com.cydatra.bean.resource.MusicResource;
import com.cydatra.common.ACache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownMp3Service extends IntentService{
	
	private boolean isExist = false;
	private String downloadUrl;
	private static int flag = 0;
	private static final String CACHE_NAME = "download";
	/**
	 * Holds MusicResource entries keyed by title, written only after a successful download to
	 * external storage.
	 */
	private ACache mCache = ACache.get(AppApplication.mContext, CACHE_NAME);
	private ACache mDownLoad = ACache.get(AppApplication.mContext, CACHE_NAME+"_num");
	private String title;
	private MusicResource musicResource;
	
	public DownMp3Service() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			musicResource = (MusicResource)intent.getParcelableExtra("song");
			downloadUrl = musicResource.getFile_url();
			title = musicResource.getTitle();
			
			Log.v("down", "-----service--------downloadUrl--------------"+downloadUrl);
			File dir_sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BuDing/");	
			if(!dir_sd.exists()){
				
				dir_sd.mkdir();
				
			}
			File file_sd = new File(dir_sd,title+".mp3");				
			if(!(ExistSDCard())){
				Toast.makeText(getApplicationContext(), "SD存储卡不存在！下载内容将会保存到设备内存中", Toast.LENGTH_LONG).show();
				if(downloadUrl!=null){
					downLoadFileToDevice(downloadUrl, title+".mp3");
					Log.v("isSd", "-------no--------");
					
				}
			}else{
				if((downloadUrl!=null)&&(file_sd!=null)){
					// Abandons the request without any download or broadcast when the resolved
					// file would land outside the BuDing folder.
					if(!isInsideDir(dir_sd, file_sd)){
						Log.e("down", "下载文件名无效:" + title);
						return;
					}
					downLoadFileToSD(downloadUrl, file_sd);		
					Log.v("isSd", "-------yes--------");
				}
			}				
		}
	}

	/**
	 * 下载文件并保存到SD卡中
	 * @param downloadUrl 下载的地址
	 * @param file 下载文件保存的地址
	 */
	private void downLoadFileToSD(String downloadUrl, File file) {
		FileOutputStream fos = null;
		InputStream is= null;
		Log.v("down", "----开始下载------");
		try {
			
			URL url;
			url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			int code=conn.getResponseCode();
			// Only status 200 counts as success; any other code, such as 404, is logged and
			// nothing is written or broadcast.
			if (code == 200) {
				fos = new FileOutputStream(file);
				is = conn.getInputStream();
				byte[] buff = new byte[2048];
				int len = 0;
				// read returns -1 at end of stream, and only len bytes are written, so a short
				// final chunk is copied exactly.
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
				}
				
				//发送广播，告知下载完成
				Intent intent = new Intent("com.cydatra.android.downmp3.BROADCAST");
				String save_path = file.getPath();
				intent.putExtra("com.cydatra.android.downmp3.PATH", save_path);
				if(title!=null){
					intent.putExtra("com.cydatra.android.downmp3.TITLE", title);
				}				
				sendBroadcast(intent);
				if(musicResource!=null){
					musicResource.setDownloadPath(save_path);
					mCache.put(title, musicResource);
				}
				Log.v("down", "-----service----下载完成---");
			} else {
				Log.e("down", "服务器返回码:" + code);
			}
		} catch (ProtocolException e1) {
			
			e1.printStackTrace();
			Log.v("down", "------------ProtocolException-----------------"+e1.getMessage());
		} catch (MalformedURLException e1) {
		
			e1.printStackTrace();
			Log.v("down", "------------MalformedURLException-----------------"+e1.getMessage());
		}catch (FileNotFoundException e) {
			
			Log.e("down", "找不到保存下载文件的目录");
			e.printStackTrace();
		}catch (IOException e) {
			
			e.printStackTrace();
			Log.v("down", "------------IOException-----------------"+e.getMessage());
		}finally{
			// Runs on success and on every caught failure, closing whichever streams were opened
			// before the failure.
			try {
				if (fos != null) {
					fos.close();
				}
				
				if(is!=null)
				{
					is.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("down", "------------IOException-----------------"+e.getMessage());
			}
		}
	}
	/**
	 * 下载文件，并保存到设备中
	 * @param downloadUrl 下载的地址
	 * @param name 下载文件的名称
	 */
	private void downLoadFileToDevice(String downloadUrl, String name) {
		URL url;
		try {
			url = new URL(downloadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int code=conn.getResponseCode();
			FileOutputStream fos = null;
			InputStream is=null;
			if (code == 200) {
				is = conn.getInputStream();
				// MODE_PRIVATE replaces any existing file of the same name in the app's files
				// directory, and getFileStreamPath below resolves that same location.
				fos = openFileOutput(name,MODE_PRIVATE);
				byte[] buff = new byte[2048];
				int len = 0;
				while ((len = is.read(buff)) != -1) {
					fos.write(buff, 0, len);
				}
				//发送广播，告知下载完成
				Intent intent = new Intent("com.cydatra.android.downmp3.BROADCAST");
				intent.putExtra("com.cydatra.android.downmp3.PATH", getFileStreamPath(name).getPath());
				if(title!=null){
					intent.putExtra("com.cydatra.android.downmp3.TITLE", title);
				}	
				
				sendBroadcast(intent);
				Log.v("down", "---------------sendBroadCast------------");
			} else {
				Log.e("down", "服务器返回码:" + code);
			}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * 判断文件是否位于指定目录中
	 * @param dir 目录
	 * @param file 文件
	 * @return true位于目录中
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Canonical paths resolve "..". For base /sdcard/BuDing, a title "../x" gives
			// /sdcard/x.mp3, which is rejected. The appended separator stops a sibling such as
			// /sdcard/BuDingX/a.mp3 from matching.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 判断SD卡是否存在
	 * @return true存在false不存在
	 */
	private  boolean ExistSDCard() {
		// Only MEDIA_MOUNTED counts as present; read-only or unmounted states send downloads to
		// device storage.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获得sd卡剩余容量，即可用大小M
	 * @return SD卡可用大小M
	 */
	@SuppressWarnings("deprecation")
	public long getSDFreeSize(){ 
        File path = Environment.getExternalStorageDirectory(); 
        StatFs stat = new StatFs(path.getPath()); 
        long blockSize = stat.getBlockSize(); 
        long availableBlocks = stat.getAvailableBlocks(); 
        // Integer division truncates: 1000 blocks of 4096 bytes is 4,096,000 bytes, giving 4000 KB
        // and then 3 MB.
        return availableBlocks * blockSize/1024/1024; 
}

}
