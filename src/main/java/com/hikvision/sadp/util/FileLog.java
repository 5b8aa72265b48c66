/*
 * Background thread that appends log lines to a file in a fixed folder. Callers on any thread use
 * write, which fills a pooled entry and offers it to a bounded queue; run takes entries in order,
 * writes each one, clears it and returns it to the pool. The constructor opens the file and starts
 * the thread. onDestroy queues a stop entry behind any pending ones, after which the thread closes
 * the writer, empties both queues and ends.
 */
package com.hikvision.sadp.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

public class FileLog extends Thread {
	
	private static final String TAG = FileLog.class.getSimpleName();
	private static final String DECODE_TYPE = "utf-8";
	/**
	 * Size limit in bytes, 10 × 1024 × 1024 = 10,485,760. A write that finds the file at or above
	 * this size rotates it first.
	 */
	private static final long MAX_LOG_FILE = 10 * 1024 * 1024L;//10M
	private static final int MAX_LOG_FILE_NUM = 5;
	private static final int MAX_CACHE_SIZE = 100;
	private String folderPath = LOG_FILE_FOLDER;
	private String lastFileName = DEFAULT_LOG_NAME;
	private BufferedWriter mBufferedWriter;
	private File logFile;
	private boolean mExit = false;
	/**
	 * 日志缓存器
	 */
	private ArrayBlockingQueue<FLogInfo> mCacheLog = new ArrayBlockingQueue<FLogInfo>(
			MAX_CACHE_SIZE);
	/**
	 * 对象缓存器
	 */
	private ArrayBlockingQueue<FLogInfo> mCacheObject = new ArrayBlockingQueue<FLogInfo>(
			MAX_CACHE_SIZE);

	private static final String LOG_FILE_FOLDER = "/log/.dmbdata/.sadp";
	
	public FileLog(String fileName) {
		// Colons become dots in the file name, so "a:b.log" becomes "a.b.log".
		this.lastFileName = fileName.replaceAll(":", ".");
		tagSub = "(" + android.os.Process.myPid() + "): ";
		openLogWriter();
		start();
	}

	private final static String DEFAULT_LOG_NAME = "_dmbsadp.log";

	public static final SimpleDateFormat LOG_TIMER_FORMATE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat LOG_FILE_DATE_FORMATE = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * On any failure, lastFileName and logFile are set to null and mBufferedWriter stays null, so
	 * later writes are skipped.
	 */
	private void openLogWriter() {
		logFile = new File(folderPath, lastFileName);
		if (!logFile.exists()) {
			try {
				File folder = logFile.getParentFile();
				if(!folder.exists()) {
					boolean mkdir = folder.mkdirs();
					Log.d(TAG, "mkdir="+mkdir);
				}
				boolean b = logFile.createNewFile();
				Log.d(TAG, "create file="+b);
			} catch (IOException e) {
				e.printStackTrace();
				lastFileName = null;
				logFile = null;
				return;
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(logFile, true);
			OutputStreamWriter writer = new OutputStreamWriter(fos, DECODE_TYPE);
			mBufferedWriter = new BufferedWriter(writer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			lastFileName = null;
			logFile = null;
		} catch (UnsupportedEncodingException e) {
			lastFileName = null;
			logFile = null;
			e.printStackTrace();
		}
	}

	/**
	 * Unlike write, this uses put, which blocks while the queue is full, so the stop request is
	 * not dropped. It takes effect only after the entries queued ahead of it.
	 */
	public void onDestroy() {
		FLogInfo cache = mCacheObject.poll();
		if (cache == null) {
			cache = new FLogInfo();
		}
		cache.setCommand(FLogInfo.EXT_COMMAND);
		try {
			mCacheLog.put(cache);
		} catch (InterruptedException e) {

		}
	}

	private void closeLogWriter() {
		if (mBufferedWriter != null) {
			try {
				mBufferedWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBufferedWriter = null;
		}
		// Only on exit: a rotation or reopen keeps the queued entries and stop request.
		if (mExit) {
			mCacheLog.clear();
			mCacheObject.clear();
		}
	}

	@Override
	public void run() {
		for (;;) {
			if (mExit) {
				closeLogWriter();
				break;
			}
			try {
				FLogInfo cache = mCacheLog.take();
				if (!cache.isExit()) {
					write(cache);
					cache.clear();
					// If the pool already holds 100 entries, offer drops this one, and a later
					// write simply allocates a new entry.
					mCacheObject.offer(cache);
					continue;
				} else {
					mExit = true;
					closeLogWriter();
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "file log exit");
	}

	private void write(FLogInfo info) {
		if(logFile != null && !logFile.exists()) {
			closeLogWriter();
			openLogWriter();
		}
		if (mBufferedWriter == null) {
			return;
		}
		// Rotation order: close the writer, prune old backups, rename the full file to the current
		// yyyyMMddHHmmss time plus the log name plus .bak, then open a fresh file under the
		// original name.
		if (shouldBackup()) {
			closeLogWriter();
			clearOldLog();
			File bak = new File(folderPath, getTime(LOG_FILE_DATE_FORMATE)
					+ lastFileName + ".bak");
			if (bak.exists()) {
			    boolean b = bak.delete();
			    Log.d(TAG, "backfile="+b);
			}
			boolean b = logFile.renameTo(bak);
			Log.d(TAG, "renam backfile="+b);
			openLogWriter();
			if (mBufferedWriter == null) {
				return;
			}
		}
		try {
			// Each line is the time, level/tag, "(pid): ", then the message. The writer is flushed
			// after every line.
			mBufferedWriter.write(getTime(LOG_TIMER_FORMATE) + " "
					+ info.getLevel() + "/" + info.getTag() + tagSub
					+ info.getExternal());
			mBufferedWriter.newLine();
			mBufferedWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String getTime(SimpleDateFormat format) {
		Date now = new Date();
		return format.format(now);
	}

	private String tagSub;

	/**
	 * 外部调用函数，改写此类后为存消息
	 * 
	 * @param level
	 *            等级
	 * @param tag
	 *            标签
	 * @param external
	 *            数据
	 */
	public void write(String level, String tag, Object external) {
		if(mExit) {
			return;
		}
		FLogInfo cache = mCacheObject.poll();
		if (cache == null) {
			cache = new FLogInfo();
		}
		cache.setLevel(level).setTag(tag).setExternal(external);
		try {
			// When 100 entries are already queued, offer returns false without waiting, so this
			// entry is lost without notice.
			mCacheLog.offer(cache);
		} catch (Exception e) {
			Log.e(TAG, "write log " + mCacheLog.size() + " e:" + e.toString());
		}
	}
	
	private void clearOldLog() {
		File folder = logFile.getParentFile();
		File[] files = folder.listFiles();
		// Counts every file in the folder, not only backups. With 10 files, 10 - 7 = 3 of the
		// oldest .bak files are deleted; with 8 files or fewer nothing is deleted.
		if(files != null && files.length > MAX_LOG_FILE_NUM +2+1) {
			int backupsToDelete = files.length-MAX_LOG_FILE_NUM-2;
			while(backupsToDelete>0) {
				//寻找最早的.bak并删除
				int i = -1;
				// Each pass picks the .bak with the smallest lastModified and skips entries
				// already deleted and set to null.
				for(int s=0; s<files.length; s++) {
					if(files[s] != null && files[s].getName().endsWith(".bak")) {
						if(i<0) {
							i = s;
						} else {
							if(files[s].lastModified() < files[i].lastModified()) {
								i = s;
							}
						}
					}
				}
				if(i<0) {
					return;
				} else {

					boolean success = files[i].delete();
					files[i] = null;
					backupsToDelete--;
					Log.d(TAG, "clear old log="+success);
				}
			}
		}
	}
	
	private boolean shouldBackup() {
		if (logFile == null) {
			return false;
		}
		if (logFile.length() >= MAX_LOG_FILE) {
			return true;
		}
		return false;
	}
}
