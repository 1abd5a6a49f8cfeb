/*
 * Lets a logged-in user edit an avatar and a short introduction. On creation it reads the login
 * uid and token pair from shared preferences. When a cached Baby exists, it fills the avatar and
 * intro from the local cache, then asks the server for the user name and phone, plus the avatar
 * and intro when nothing is cached. A new avatar comes from the gallery or the camera, passes
 * through a crop activity and lands in the bitmap field. Save compresses that bitmap to a
 * temporary file and posts it with the intro. The upload callback updates the cache and, through
 * the handler, closes the progress dialog and on success returns to the main screen.
 */
package com.cydatra.activity.mycenter.softwaresetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.loginregister.ChangePassWordActivity;
import com.cydatra.bean.Baby;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.widget.CustomPopupWindow;
import com.cydatra.widget.SmallDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoSettingActivity extends Activity implements View.OnClickListener {

	// 调用照相机返回图片文件
	private static final int NONE = 0;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult: PHOTO_GRAPH
	 * for the camera capture, PHOTO_RESOULT for the crop step and PHOTO_REQUEST_GALLERY for the
	 * gallery pick.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Fixed name of the compressed avatar written under the external storage root on Save, so
	 * every save overwrites the same file; recycle() deletes it when the screen finishes.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 10;
	private static final int PHOTO_REQUEST_GALLERY = 11;
	private static final int PHOTO_REQUEST_CUT = 12;

	private RelativeLayout layout_mycenter_accountinfosetting_skiploadpic;
	private RelativeLayout layout_mycenter_accountinfosetting_changepassword;
	private ImageButton btn_actionbar_mycenter_accountinfosetting_back;
	private TextView tv_mycenter_accountinfosetting_username;
	private TextView tv_mycenter_accountinfosetting_phonenumber;
	private TextView tv_action_mycenter_accountinfosetting_save;
	private EditText et_mycenter_accountinfosetting_introduce;
	private ImageView iv_mycenter_accountinfosetting_pic;

	// 弹窗
	private CustomPopupWindow popUp;

	/**
	 * The credentials are static, so every instance shares them and they outlive the activity;
	 * getToken() overwrites them on each onCreate.
	 */
	private static String uid_login;
	private static String oauth_token_secret;
	private static String oauth_token;
	/**
	 * Set from the server's avatar_big field, and only when no Baby was found in the cache.
	 */
	private static String avatar_small;
	private SharedPreferences sharedPreferences;
	private File face = null;
	private Intent intent = null;
	/**
	 * Path of the image being edited: the camera output file chosen in onClick, or the resolved
	 * path of a gallery pick; the camera result branch reads it back.
	 */
	private String imgPath = "";
	/**
	 * Stays null until a bitmap has been picked and Save pressed, which lets the upload leave out
	 * the file part.
	 */
	private File tempFile = null;
	private static String picturePath;
	private ACache mCache = null;
	private SmallDialog dialog;
	private Baby baby;
	/**
	 * Latest avatar, first from a gallery decode and then replaced by the cropped result; it feeds
	 * both the upload file and the cached photo after a successful save.
	 */
	private Bitmap bitmap;
	/**
	 * Upload results arrive here one second late so the dialog text can be read: what 0 only
	 * closes the dialog, while what 1 also opens MainActivity with FLAG and current set to 3 and
	 * finishes this screen. The dismiss at the end runs for every message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				Intent intent = new Intent(AccountInfoSettingActivity.this,
						MainActivity.class);
				// If MainActivity is already in the task, CLEAR_TOP removes the activities above
				// it instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("FLAG", 3);
				intent.putExtra("current", 3);
				startActivity(intent);
				finish();
				break;
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_accountinfosetting);

		ViewGroup rootView = (ViewGroup) findViewById(R.id.main);
		if (rootView != null) {
			FontManager.changeFonts(rootView);
		}
		// This cache namespace holds the serialized Baby, while the photo lives in a second
		// namespace read in setBabyInfo and written after upload, so the two must be kept in step.
		mCache = ACache.get(this, "budingBaby");
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);

		layout_mycenter_accountinfosetting_skiploadpic = (RelativeLayout) findViewById(R.id.layout_mycenter_accountinfosetting_skiploadpic);
		layout_mycenter_accountinfosetting_changepassword = (RelativeLayout) findViewById(R.id.layout_mycenter_accountinfosetting_changepassword);

		btn_actionbar_mycenter_accountinfosetting_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_accountinfosetting_back);
		tv_mycenter_accountinfosetting_username = (TextView) findViewById(R.id.tv_mycenter_accountinfosetting_username);
		tv_mycenter_accountinfosetting_phonenumber = (TextView) findViewById(R.id.tv_mycenter_accountinfosetting_phonenumber);
		tv_action_mycenter_accountinfosetting_save = (TextView) findViewById(R.id.tv_action_mycenter_accountinfosetting_save);
		et_mycenter_accountinfosetting_introduce = (EditText) findViewById(R.id.et_mycenter_accountinfosetting_introduce);

		layout_mycenter_accountinfosetting_skiploadpic.setOnClickListener(this);
		layout_mycenter_accountinfosetting_changepassword
				.setOnClickListener(this);
		btn_actionbar_mycenter_accountinfosetting_back.setOnClickListener(this);
		tv_action_mycenter_accountinfosetting_save.setOnClickListener(this);

		iv_mycenter_accountinfosetting_pic = (ImageView) findViewById(R.id.iv_mycenter_accountinfosetting_pic);
		iv_mycenter_accountinfosetting_pic.setOnClickListener(this);

		sharedPreferences = getSharedPreferences("login_token",
				Context.MODE_PRIVATE);
		getToken();

		// Only a complete, non-empty credential set starts loading; if any value is empty, the
		// fields stay blank and no request is sent.
		if (uid_login != null && oauth_token_secret != null && oauth_token != null 
				&& !uid_login.equals("") && !oauth_token_secret.equals("") && !oauth_token.equals("")) {
			setBabyInfo();
		}
	}

	/**
	 * Shows the cached avatar and intro first so the screen fills without waiting for the network,
	 * then always requests the server copy, which replaces avatar and intro only when no Baby was
	 * cached.
	 */
	private void setBabyInfo() {
		baby = (Baby) mCache.getAsObject("baby");
		if (baby != null) {
			Bitmap photo = ACache.get(this, "buding").getAsBitmap("baby_photo");
			String intro = baby.getIntro();
			iv_mycenter_accountinfosetting_pic.setImageBitmap(photo);
			et_mycenter_accountinfosetting_introduce.setText(baby.getIntro());
			Spannable span = et_mycenter_accountinfosetting_introduce
					.getText();
			// Puts the cursor at the end of the intro so typing appends to it.
			Selection.setSelection(span, intro.length());
		}
		if (uid_login != null && oauth_token != null && oauth_token_secret != null) {
			getUserInfoAsyncHttpClientPost(uid_login, oauth_token_secret, oauth_token);
		} else {
			Toast.makeText(this, "异常，请检查信息", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_actionbar_mycenter_accountinfosetting_back:
			finish();
			break;
		case R.id.tv_action_mycenter_accountinfosetting_save:
			String intro = et_mycenter_accountinfosetting_introduce.getText().toString().trim();
			// Only a newly picked bitmap is written to a file; without one, tempFile keeps its
			// earlier value (null on a first save) and only the description is sent.
			if (bitmap != null) {
				// getSDPath already ends with a slash, so the file sits directly in the storage
				// root.
				tempFile = new File(getSDPath() + PHOTO_FILE_NAME);
				Utils.compressBmpToFile(bitmap, tempFile);
			}
			if (tempFile==null && intro==null) {// 未作任何修改操作
				Toast.makeText(this, "异常，请检查信息", Toast.LENGTH_SHORT).show();
			} else {
				upLoadUserInfoAsyncHttpClientPost(tempFile, intro);
			}
			break;
		case R.id.layout_mycenter_accountinfosetting_skiploadpic:
			// The popup is built once and reused; its three buttons report back to this same
			// onClick through the listener passed last.
			if (popUp == null) {
				popUp = new CustomPopupWindow(this,
						R.layout.pop_up_pick_photo, new int[] {
								R.id.take_photo, R.id.pick_photo,
								R.id.pop_cancel }, this);
			}
			popUp.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// 跳转修改密码界面
		case R.id.layout_mycenter_accountinfosetting_changepassword:
			Intent intent = new Intent(AccountInfoSettingActivity.this, ChangePassWordActivity.class);
			startActivity(intent);
			break;
		// 从相册选择图片
		case R.id.pick_photo:
			Utils.getImgFromGallery(this, PHOTO_REQUEST_GALLERY);
			// These popup button cases can rely on popUp being non-null, since the buttons exist
			// only inside the popup created above.
			popUp.dismiss();
			break;
		// 拍照
		case R.id.take_photo:
			Intent takePhotoIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// A millisecond timestamp gives each capture its own file name, such as <millis>.jpg.
			String fileName = System.currentTimeMillis() + ".jpg";
			try {
				// 创建文件目录
				imgPath = saveFilePaht(fileName);
				File saveMyBitmapFile = new File(imgPath);
				Uri uri = Uri.fromFile(saveMyBitmapFile);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("AccountInfoSettingActivity", "take photo error:" + e.toString());
			}
			startActivityForResult(takePhotoIntent, PHOTO_GRAPH);
			popUp.dismiss();
			break;
		case R.id.pop_cancel:
			popUp.dismiss();
			break;
		default:
			break;
		}

	}

	// 获取SD卡
	public static String getSDPath() {
		// Builds the external storage root with a trailing slash, used as the base for both the
		// capture file and the upload file; the directory is read only when storage is mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString() + "/";
	}

	// 保存的目录
	public static String saveFilePaht(String fileName)
			throws FileNotFoundException {
		// Creates the storage root if it is missing, then appends fileName to the same base.
		File file = new File(getSDPath());
		if (!file.exists()) {
			file.mkdirs();
		}
		return getSDPath() + fileName;
	}

	@Override
	public void finish() {
		// Runs on every way out, including the back button and the handler's what 1 path, so the
		// bitmap and temp file are always released before the screen closes.
		recycle();
		super.finish();
	}

	private void recycle() {
		// The isRecycled check and the nulling keep a second finish() from recycling the same
		// bitmap twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
			tempFile = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop returns without touching state, so the previous avatar
		// remains.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 如果是直接从相册获取
		case PHOTO_REQUEST_GALLERY:
			if (data == null || "".equals(data)) {
				return;
			}
			// The picked file is decoded into bitmap so a save still has an image if the crop is
			// cancelled; a failure to resolve or decode is only logged, and cropping still starts
			// with the original uri.
			Uri uri = data.getData();
			try {
				
				String path = getRealPathFromURI(uri);
				File file = new File(path);
				bitmap = compressPicToBitmap(file);
				if (bitmap != null) {
				    imgPath = path;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startPhotoZoom(uri);
			break;
		// 如果是调用相机拍照时
		case PHOTO_GRAPH:
			// Depends on imgPath having been set in onClick before the capture started.
			File picture = new File(imgPath);
			if (picture != null) {
				Log.v("picture", "----------picture.getPath------------"
						+ picture.getPath());

				startPhotoZoom(Uri.fromFile(picture));
			} else {
				System.out.println("-------------");
				Log.v("picture", "----------picture.getPath==null------------"
						+ picture.getPath());
			}
			break;
		// 取得裁剪后的图片
		case PHOTO_RESOULT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// With return-data set, the crop activity returns the 300x300 bitmap in the
					// data extra; it replaces bitmap and is shown at once.
					bitmap = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					iv_mycenter_accountinfosetting_pic.setImageBitmap(bitmap);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a content uri to a file path through the MediaStore DATA column of the first row;
	 * throws NullPointerException when the query gives no cursor, which the gallery branch
	 * catches.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String result = contentUri.toString();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri,proj,null,null,null);
		if(cursor==null){
			throw new NullPointerException("reader file field");
		}
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
			try{
				// The cursor is closed here only below API level 14, and any error while checking
				// the version is ignored.
				if(Integer.parseInt(Build.VERSION.SDK)  < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}catch(Exception e) {
			}
		}
		return result;
	}

	public static Bitmap compressPicToBitmap(File file) throws Exception{
		// The first decode reads only the dimensions. The loop finds the smallest shift that
		// brings both sides to 1024 or less, and 2 to that power becomes the sample size. For
		// example, 4000x3000 shifted by 1 gives 2000x1500 and by 2 gives 1000x750, so inSampleSize
		// is 4. It throws when the real decode returns null.
		BitmapFactory.Options opt = new BitmapFactory.Options();  
			 opt.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(file.getPath(), opt);
			// Calculate inSampleSize   
	        int inSampleSize = 0;  
	        while((opt.outWidth>>inSampleSize)>1024 || (opt.outHeight>>inSampleSize)>1024){  
	        	inSampleSize++;  
	        }  
	        opt.inSampleSize = (int) Math.pow(2,inSampleSize);
	        opt.inJustDecodeBounds = false;
	 		Bitmap localBitmap = BitmapFactory.decodeFile(file.getPath(),opt);
			if(localBitmap==null) throw new Exception("load image error");
			return localBitmap;
	}
	
	/**
	 * 调用图片剪辑程序
	 * 
	 * @param uri
	 *            ；包含图片路径
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square region scaled to 300x300 and returned inside the
		// result intent, which comes back under PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);

		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	public void getUserInfoAsyncHttpClientPost(String uid,
			String oauth_token_secret, String oauth_token) {
		// Sends the action name and credentials as form fields. On status 200, name and phone are
		// always filled, but avatar and intro only when setBabyInfo found no cached Baby. Other
		// success codes show a network toast, and failures are only logged.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.babyapp.example/index.php?";
		RequestParams params = new RequestParams();
		params.put("app", "api");
		params.put("mod", "User");
		params.put("act", "getUserInfo");
		params.put("uid", uid);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("oauth_token", oauth_token);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject object = new JSONObject(
								byteToString(responseBody));
						Log.v("changeinfo",
								"-----object personalinfo-----");

						// optString gives an empty string for absent keys, so missing fields show
						// as blank text instead of throwing.
						String uname = object.optString("uname");
						String phone = object.optString("phone");
						if (baby == null) {
							String intro = object.optString("intro");
							avatar_small = object.optString("avatar_big");
							// The avatar loads asynchronously with the launcher icon as a
							// placeholder; RGB_565 uses two bytes per pixel instead of four.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.ic_launcher)
									.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
									.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
							ImageLoader.getInstance().displayImage(avatar_small,iv_mycenter_accountinfosetting_pic, options);
							et_mycenter_accountinfosetting_introduce.setText(intro);
							Spannable span = et_mycenter_accountinfosetting_introduce
									.getText();
							Selection.setSelection(span, intro.length());
						}
						tv_mycenter_accountinfosetting_username.setText(uname);
						tv_mycenter_accountinfosetting_phonenumber
								.setText(phone);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("changeinfo", "------------e-----"
								+ e.getMessage());
					}
				} else {
					Toast toast = Toast
							.makeText(
									AccountInfoSettingActivity.this,
									"网络异常",
									Toast.LENGTH_SHORT);
					toast.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.v("changeinfo", "------------onFailure-----" + error);
			}

		});
	}

	public void upLoadUserInfoAsyncHttpClientPost(final File photo,
			final String description) {
		dialog.setContent("请稍后...");
		dialog.show();
		// Unlike the user-info request, this one puts the action, the Utils token string, the uid
		// and the URL-encoded description in the query string, and the body carries only the
		// optional file.
		String url = "https://api.babyapp.example/index.php?app=api&mod=User&act=faceUpdate"
				+ Utils.getTokenString(this)+"&uid="+Utils.getUid(this)+"&description="
				+ URLEncoder.encode(description);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Without a photo the post has no file part; if the file cannot be opened, the request is
		// never sent and the dialog closes after a second.
		if(photo != null) {
			try {
				params.put("file", photo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dialog.setContent("图像未找到");
				mHandler.sendEmptyMessageDelayed(0, 1000);
				return;
			}
		}

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.setContent("网络连接失败");
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					//0失败，1成功
					int status = object.optInt("status");
					if (status != 1) {
						dialog.setContent("保存失败");
						mHandler.sendEmptyMessageDelayed(0,1000);
					} else {
						dialog.setContent("保存成功");
						// On success the cache is updated so the next visit shows the new intro;
						// the photo cache gets the in-memory bitmap, not the file, and only when a
						// file was sent.
						Baby baby = (Baby) mCache.getAsObject("baby");
						if (baby == null) {
							baby = new Baby();
						}
						baby.setIntro(description);
						mCache.put("baby", baby);
						if (photo != null) {
							ACache.get(AccountInfoSettingActivity.this, "buding").put("baby_photo", bitmap);
						}
						// Waits one second so the success text is visible, then returns to
						// MainActivity; the cache write above runs before finish() recycles the
						// bitmap.
						mHandler.sendEmptyMessageDelayed(1, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.setContent("数据解析错误");
					mHandler.sendEmptyMessageDelayed(0,1000);
				}
			}
		});
	}

	public String byteToString(byte[] responseBody) {
		String strRead = null;
		try {
			// Decodes the response as UTF-8 and returns null only if that charset is unsupported.
			strRead = new String(responseBody, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}

	public void getToken() {
		// Each value defaults to an empty string, so none of the three is null after this call; it
		// must run after sharedPreferences is assigned in onCreate.
		uid_login = sharedPreferences.getString("uid", "");
		oauth_token_secret = sharedPreferences.getString("oauth_token_secret",
				"");
		oauth_token = sharedPreferences.getString("oauth_token", "");
	}

}
