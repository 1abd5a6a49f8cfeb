/*
 * Records microphone audio to a raw PCM file and later turns it into an AAC m4a entry. startRecord
 * opens an AudioRecord and starts a thread running writePcm, which appends samples to pcmFile
 * until isRecording goes false. pauseRecord, cancelRecord, stopRecord and saveRecord all begin
 * with stopCapture under lock, so capture has stopped before the file is deleted or encoded.
 * saveRecord sets isSaving, encodes with encodeToM4a, inserts a row with insertRow and posts the
 * start of the edit screen to the main thread. While isSaving is set, no new recording starts, and
 * cancel and stop do not delete the PCM that is being read.
 */
package com.cydatra.common.fmrecorder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cydatra.activity.fm.MyFmRecorderEditActivity;
import com.cydatra.common.Constants;
import com.cydatra.db.MyFmDetailsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音：用 AudioRecord 从麦克风录成 PCM（AUDIO_DIRECTORY/文件名.pcm），暂停后继续录会接在同一个文件后面；
 * 保存时编码成 AAC 写进 m4a（MediaCodec + MediaMuxer），删掉 pcm，在 fm_details 表里加一条记录，
 * 然后打开编辑界面。
 */
public class AudioRecordUtils {
	private static final String TAG = "AudioRecordUtils";

	/**
	 * Shared by capture and encoding: 44100 Hz, mono, 16-bit, so one sample is 2 bytes and one
	 * second is 88200 bytes.
	 */
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final String MIME_AAC = "audio/mp4a-latm";
	private static final int BIT_RATE = 64000;
	/**
	 * 10000 microseconds, so each dequeue call in encodeToM4a waits up to 10 ms.
	 */
	private static final long TIMEOUT_US = 10000;

	private final Context mContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guards audioRecord, recordThread and isSaving. isRecording is volatile instead, because the
	 * capture thread polls it without taking the lock.
	 */
	private final Object lock = new Object();

	/** 录音名，保存时作为标题和 m4a 文件名 */
	private final String fileName;
	private final File pcmFile;

	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording = false;
	/** 正在编码保存，这时不能再录、取消或删除 pcm */
	private boolean isSaving = false;

	public AudioRecordUtils(Context context, String fileName) {
		mContext = context;
		this.fileName = fileName;
		pcmFile = new File(Constants.AUDIO_DIRECTORY, fileName + Constants.PCM_SUFFIX);
	}

	/**
	 * 开始录音；暂停后再调用则继续录在同一段录音后面（取消或保存之后重新开始一段）
	 */
	public void startRecord() {
		synchronized (lock) {
			if (isRecording || isSaving) {
				return;
			}
			File dir = pcmFile.getParentFile();
			// The directory is created before capture starts so writePcm can open the file in
			// append mode.
			if (!dir.exists() && !dir.mkdirs()) {
				showToast("无法创建录音文件夹");
				return;
			}
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
			// Never smaller than 8192 bytes; a device minimum of 3584, or a negative error code
			// from getMinBufferSize, still gives 8192. The same size is used for each read in
			// writePcm.
			final int bufferSize = Math.max(minSize, 8192);
			final AudioRecord record;
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC,
						SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
				// A constructor that does not throw can still leave the recorder uninitialized,
				// for example when recording permission is missing. The state is therefore checked
				// and the object released.
				if (record.getState() != AudioRecord.STATE_INITIALIZED) {
					record.release();
					showToast("无法录音，请检查录音权限");
					return;
				}
				record.startRecording();
			} catch (RuntimeException e) {
				Log.e(TAG, "startRecord: " + e);
				showToast("无法录音，请检查录音权限");
				return;
			}
			// State is set only after startRecording succeeds, so a failed start leaves everything
			// idle and startRecord can be called again.
			audioRecord = record;
			isRecording = true;
			recordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread receives the local record rather than the field, so it keeps
					// reading the same object while stopCapture clears the field.
					writePcm(record, bufferSize);
				}
			}, "AudioRecordUtils");
			recordThread.start();
		}
	}

	/**
	 * 暂停录音（已录的内容保留），没有在录时什么也不做
	 */
	public void pauseRecord() {
		synchronized (lock) {
			stopCapture();
		}
	}

	/**
	 * 取消：丢掉已录的内容，下次 startRecord 重新开始
	 */
	public void cancelRecord() {
		synchronized (lock) {
			stopCapture();
			// While a save is encoding, the PCM file is being read, so it is kept; capture is
			// still stopped.
			if (!isSaving) {
				pcmFile.delete();
			}
		}
	}

	/**
	 * 停止并释放录音（离开录音界面时调用），没保存的内容丢掉；任何状态下都可以调用
	 */
	public void stopRecord() {
		synchronized (lock) {
			stopCapture();
			if (!isSaving) {
				pcmFile.delete();
			}
		}
	}

	/**
	 * 保存（在子线程调用）：生成 m4a，写入数据库，然后在主线程打开编辑界面
	 */
	public void saveRecord() {
		synchronized (lock) {
			// Capture stops first, so the PCM file is complete before its length is checked and it
			// is encoded.
			stopCapture();
			if (isSaving) {
				return;
			}
			if (!pcmFile.exists() || pcmFile.length() == 0) {
				showToast("还没有录音哦~");
				return;
			}
			// isSaving is set under the lock but the encode runs outside it, so calls from other
			// threads are not blocked for the whole encode.
			isSaving = true;
		}
		try {
			// The finally block clears isSaving on this early return too.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				showToast("系统版本过低，无法保存录音");
				return;
			}
			// 同名文件已存在时（同一界面录第二段）在标题后加序号
			String title = fileName;
			File m4aFile = new File(FileUtils.getM4aFilePath(title));
			// Example: if name.m4a exists, name (2) is tried, then name (3), until a free path is
			// found. The chosen title is also what goes into the database row and the intent.
			for (int i = 2; m4aFile.exists(); i++) {
				title = fileName + " (" + i + ")";
				m4aFile = new File(FileUtils.getM4aFilePath(title));
			}
			// A failed encode deletes the partial m4a but keeps the PCM, so saving can be tried
			// again.
			if (!encodeToM4a(pcmFile, m4aFile)) {
				m4aFile.delete();
				showToast("保存失败，请重试");
				return;
			}
			pcmFile.delete();

			final String fileUrl = m4aFile.getAbsolutePath();
			final String createTime = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			// 大小（MB），列表里显示为 "x.xx MB"
			String duration = String.format(Locale.US, "%.2f",
					m4aFile.length() / 1024f / 1024f);
			final String savedTitle = title;
			if (!insertRow(savedTitle, fileUrl, createTime, duration)) {
				showToast("保存失败，请重试");
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, MyFmRecorderEditActivity.class);
					intent.putExtra("flag", 0);
					intent.putExtra("title", savedTitle);
					intent.putExtra("file_url", fileUrl);
					intent.putExtra("createTime", createTime);
					// Starting an activity from a non-activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(mContext instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					mContext.startActivity(intent);
				}
			});
		} finally {
			// Runs on every return path, including the early ones, so a failed save never leaves
			// recording blocked.
			synchronized (lock) {
				isSaving = false;
			}
		}
	}

	/** 录音线程：把麦克风数据追加到 pcm 文件，直到 isRecording 变为 false */
	private void writePcm(AudioRecord record, int bufferSize) {
		byte[] buffer = new byte[bufferSize];
		FileOutputStream out = null;
		try {
			// Append mode makes each resume after pauseRecord continue the same recording.
			out = new FileOutputStream(pcmFile, true);
			while (isRecording) {
				int n = record.read(buffer, 0, buffer.length);
				if (n > 0) {
					out.write(buffer, 0, n);
				} else if (n < 0) {
					Log.e(TAG, "AudioRecord.read: " + n);
					break;
				} else {
					// Nothing was read, so the thread waits briefly instead of spinning.
					Thread.sleep(10);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "write pcm: " + e);
		} catch (InterruptedException e) {
			// 结束录音
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 停止录音线程并释放 AudioRecord（调用时持有 lock） */
	private void stopCapture() {
		if (audioRecord == null) {
			return;
		}
		// Clearing the flag first makes writePcm leave its loop after the read in progress.
		isRecording = false;
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			Log.e(TAG, "stop: " + e);
		}
		if (recordThread != null) {
			try {
				// Waits at most 2 seconds for writePcm to close the file before the recorder is
				// released.
				recordThread.join(2000);
			} catch (InterruptedException e) {
				// Restores the interrupt status for the caller.
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
		audioRecord.release();
		audioRecord = null;
	}

	/** 把 16 位单声道 PCM 编码成 AAC 并封装成 m4a，成功返回 true */
	private boolean encodeToM4a(File pcm, File m4a) {
		MediaCodec codec = null;
		MediaMuxer muxer = null;
		InputStream in = null;
		boolean muxerStarted = false;
		boolean ok = false;
		try {
			// AAC-LC, one channel at SAMPLE_RATE and 64 kbps; the maximum input size matches the
			// 16384-byte chunk used below.
			MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, SAMPLE_RATE, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE,
					MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
			codec = MediaCodec.createEncoderByType(MIME_AAC);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			muxer = new MediaMuxer(m4a.getAbsolutePath(),
					MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

			in = new FileInputStream(pcm);
			byte[] chunk = new byte[16384];
			long samples = 0;
			int track = -1;
			int idle = 0;
			boolean inputDone = false;
			boolean outputDone = false;
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Each pass feeds at most one input buffer and drains at most one output buffer, so
			// neither side stalls the other.
			while (!outputDone) {
				if (!inputDone) {
					int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
					if (inIndex >= 0) {
						ByteBuffer inBuf = codec.getInputBuffer(inIndex);
						inBuf.clear();
						// 每次送整数个采样（2 字节）
						int want = Math.min(chunk.length, inBuf.remaining()) & ~1;
						int n = readFully(in, chunk, want);
						// Timestamps come from the samples fed so far: after 88200 bytes, samples
						// is 44100 and the next buffer starts at 1000000 microseconds.
						long ptsUs = samples * 1000000L / SAMPLE_RATE;
						// At end of file, an empty buffer carrying the end-of-stream flag tells
						// the encoder to flush.
						if (n <= 0) {
							codec.queueInputBuffer(inIndex, 0, 0, ptsUs,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							inBuf.put(chunk, 0, n);
							codec.queueInputBuffer(inIndex, 0, n, ptsUs, 0);
							samples += n / 2;
						}
					}
				}
				int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				// The track is added once the encoder reports its output format. start must come
				// before any writeSampleData.
				if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (track < 0) {
						track = muxer.addTrack(codec.getOutputFormat());
						muxer.start();
						muxerStarted = true;
					}
				} else if (outIndex >= 0) {
					idle = 0;
					ByteBuffer outBuf = codec.getOutputBuffer(outIndex);
					// Codec config data is not written as a sample, because the muxer already has
					// it from the track format.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						// 编码参数已在输出格式里
						info.size = 0;
					}
					if (info.size > 0 && outBuf != null) {
						// Covers encoders that deliver data before a format-change event: the
						// track is added from getOutputFormat at that point.
						if (track < 0) {
							track = muxer.addTrack(codec.getOutputFormat());
							muxer.start();
							muxerStarted = true;
						}
						// The muxer reads from position to limit, so the buffer is narrowed to
						// this output's bytes.
						outBuf.position(info.offset);
						outBuf.limit(info.offset + info.size);
						muxer.writeSampleData(track, outBuf, info);
					}
					codec.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
				} else if (inputDone && ++idle > 500) {
					// 输入已结束，编码器约 5 秒没有输出
					Log.e(TAG, "encoder gave no end of stream");
					outputDone = true;
				}
			}
			// Success requires that the muxer was started; a PCM that produced no output gives
			// false.
			ok = muxerStarted;
		} catch (Exception e) {
			Log.e(TAG, "encode: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (codec != null) {
				try {
					codec.stop();
				} catch (RuntimeException e) {
				}
				codec.release();
			}
			if (muxer != null) {
				try {
					// stop is valid only on a started muxer. A failing stop sets the result to
					// false, so saveRecord deletes the file.
					if (muxerStarted) {
						muxer.stop();
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "muxer stop: " + e);
					ok = false;
				}
				try {
					muxer.release();
				} catch (RuntimeException e) {
				}
			}
		}
		return ok;
	}

	/**
	 * Keeps reading until len bytes or end of stream, because one read may return fewer. Returns
	 * the count, which is 0 at end of file.
	 */
	private static int readFully(InputStream in, byte[] buf, int len) throws IOException {
		int total = 0;
		while (total < len) {
			int n = in.read(buf, total, len - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}

	/** 在 fm_details 表里加一条录音记录 */
	private boolean insertRow(String title, String fileUrl, String createTime,
			String duration) {
		SQLiteDatabase db = null;
		try {
			// Each insert creates a new helper and database handle, and the finally block closes
			// the handle.
			db = new MyFmDetailsHelper(mContext).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("details", "");
			values.put("file_url", fileUrl);
			values.put("createTime", createTime);
			values.put("duration", duration);
			// insert returns -1 on failure, which saveRecord reports as a failed save.
			return db.insert("fm_details", null, values) != -1;
		} catch (RuntimeException e) {
			Log.e(TAG, "insert: " + e);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private void showToast(final String text) {
		// Posted to the main looper because saveRecord runs on a worker thread and a Toast must be
		// shown from the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
