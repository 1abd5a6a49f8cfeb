/*
 * Lets the user rename a saved recording and edit its title and details, keeping the file on disk
 * and its database row in step. onCreate opens a writable database and fills the form from the
 * launching intent, which either carries one recording's values directly or carries a list plus a
 * position. The values read there are kept in static fields that onClick and renameFile later
 * read. Saving builds a new file path from the title, renames the file first and only then updates
 * the matching row, which is found by its creation time.
 */
package com.cydatra.activity.fm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.bean.fm.FMSearchStubItem;
import com.cydatra.bean.fm.MyFmBean;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.fmrecorder.FileUtils;
import com.cydatra.db.MyFmDetailsHelper;

import java.io.File;
import java.util.ArrayList;

public class MyFmRecorderEditActivity extends Activity implements View.OnClickListener {

	private Intent intent = null;
	private EditText et_fm_edit_recoder_title, et_fm_edit_recoder_detail;
	private TextView tv_fm_editrecorder_save;
	private Button btn_fm_edit_recoder_play;

	private ImageButton btn_actionbar_mycenter_editrecorder_back;

	private SQLiteDatabase db_sql;

	/**
	 * The old values describe the recording as it was when the screen opened, the new ones hold
	 * what is being saved, and createTime is the key that selects the database row to update.
	 */
	private static String oldTitle, oldDetails, oldFile_url, newTitle,
			newDetails, newFile_url, createTime;
	private static int position;
	public static Activity instance;

	private ArrayList<MyFmBean> fmArrayList;

	private FMSearchStubItem stubItem;

	private String audioRecordFileName;

	/**
	 * Set from the "flag" extra, where -1 means the extra was absent; the value decides which
	 * extras onCreate reads.
	 */
	private static int Flag;

	private ACache mCache = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm_edit_recorder);


		// This handle stays open while the screen is in use and is closed only after a successful
		// save.
		db_sql = new MyFmDetailsHelper(this).getWritableDatabase();
		instance = this;
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null) {
			FontManager.changeFonts(root);
		}

		tv_fm_editrecorder_save = (TextView) findViewById(R.id.tv_fm_editrecorder_save);
		et_fm_edit_recoder_title = (EditText) findViewById(R.id.et_fm_edit_recoder_title);
		et_fm_edit_recoder_detail = (EditText) findViewById(R.id.et_fm_edit_recoder_detail);
		btn_fm_edit_recoder_play = (Button) findViewById(R.id.btn_fm_edit_recoder_play);
		btn_actionbar_mycenter_editrecorder_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_editrecorder_back);

		btn_actionbar_mycenter_editrecorder_back.setOnClickListener(this);
		tv_fm_editrecorder_save.setOnClickListener(this);
		btn_fm_edit_recoder_play.setOnClickListener(this);

		intent = getIntent();
		if (intent != null) {
			Flag = intent.getIntExtra("flag", -1);
			if (Flag != -1) {
				switch (Flag) {
				// A single recording is passed as plain extras, so no details text is preset and
				// the details field starts empty.
				case 0:
					oldTitle = intent.getStringExtra("title");
					oldFile_url = intent.getStringExtra("file_url");
					createTime = intent.getStringExtra("createTime");
					if (oldTitle != null) {
						et_fm_edit_recoder_title.setText(oldTitle);
						et_fm_edit_recoder_title.setSelection(oldTitle.length());
					}
					break;
				// A list of recordings is passed with an index; for example, position 2 reads the
				// title, path, details and creation time of the third bean.
				case 1:
					fmArrayList = intent.getParcelableArrayListExtra("fmList");
					position = intent.getIntExtra("position", -1);
					if (position != -1) {
						oldTitle = fmArrayList.get(position).getTitle();
						oldFile_url = fmArrayList.get(position).getLocal_path();
						oldDetails = fmArrayList.get(position).getDetails();
						createTime = fmArrayList.get(position).getCreateTime();
					}

					if (oldTitle != null) {
						et_fm_edit_recoder_title.setText(oldTitle);
						et_fm_edit_recoder_title.setSelection(oldTitle.length());
					}
					if (oldDetails != null) {
						et_fm_edit_recoder_detail.setText(oldDetails);
					}
					break;
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Instead of only finishing, this opens the recordings list again so the user returns to
		// it.
		case R.id.btn_actionbar_mycenter_editrecorder_back:
			intent = new Intent(MyFmRecorderEditActivity.this,
					MyFmActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_fm_editrecorder_save:
			// 重新命名文件名和数据库字段

			newTitle = et_fm_edit_recoder_title.getText().toString().trim();
			newDetails = et_fm_edit_recoder_detail.getText().toString().trim();
			// trim() runs first, so a title made only of spaces counts as empty and is rejected.
			if (newTitle != null && !newTitle.equals("")) {
				Log.v("clickrecorder", "------save----");

				// The new path depends only on the title, so two recordings given the same title
				// map to the same path; renameFile refuses a path another file already holds.
				newFile_url = FileUtils.getM4aFilePath(newTitle);

				renameFile(oldFile_url, newFile_url);
			} else {
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btn_fm_edit_recoder_play:
			// Playback uses the path from when the screen opened, so an edit that has not been
			// saved yet does not change what plays.
			if (oldFile_url != null) {
				intent = new Intent(this, MyFmPlayerActivity.class);
				intent.putExtra("file_url", oldFile_url);
				intent.putExtra("title", oldTitle);
				intent.putExtra("TAG", Constants.MP3_FROM_RECORDER_EDIT_FM);
				startActivity(intent);
			} else {
				Toast.makeText(this, "资源异常", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	/**
	 * The file must exist under oldPath, and oldPath must be non-null because File rejects null.
	 * If the file is absent, nothing happens and no message is shown. A newPath that another file
	 * already holds is refused, so that file is not overwritten. The database is written only
	 * after the rename succeeds. If no row matches, the file keeps its new name.
	 */
	public void renameFile(String oldPath, String newPath) {

		Log.v("clickrecorder", "------renameFile----");
		File oldFile = new File(oldPath);
		if (oldFile.exists() && oldFile.isFile()) {

			File newFile = new File(newPath);

			// Saving with an unchanged title gives the same path, so equals() lets that case go on
			// to renameTo; a different path is used only if no file exists there yet.
			if ((newFile.equals(oldFile) || !newFile.exists()) && oldFile.renameTo(newFile)) {

				if (db_sql.isOpen()) {
					ContentValues values = new ContentValues();
					values.put("title", newTitle);
					values.put("details", newDetails);
					values.put("file_url", newFile_url);
					// The row is matched by creation time alone, and count is the number of rows
					// changed, so 0 means no row had that time.
					long count = db_sql.update("fm_details", values,
							"createTime=?", new String[] { createTime });
					if (count > 0) {
						Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
						intent = new Intent(this, MyFmActivity.class);
						startActivity(intent);
						finish();

						// The database is closed only on this path, after the list screen has been
						// started, because this screen does no more work with it.
						db_sql.close();
					} else {
						Toast.makeText(this, "编辑失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "数据库异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "修改失败咯，重新尝试下吧~", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
