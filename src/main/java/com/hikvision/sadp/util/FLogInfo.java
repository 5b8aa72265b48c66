/*
 * Reusable log entry passed through FileLog's queue. It carries a level, tag and message or, when
 * its command is EXT_COMMAND, a request for the writer thread to stop. Setters return this for
 * chaining, and clear resets an entry to a normal command before it goes back to the pool.
 */
package com.hikvision.sadp.util;

public class FLogInfo {
	
	public final static int NORMAL_COMMAND = 1;
	public final static int EXT_COMMAND = 2;

	private int mCommand = 0;
	private String mLevel;
	private String mTag;
	private Object mExternal;
	
	public FLogInfo() {
		mCommand = NORMAL_COMMAND;
	}

	public FLogInfo(int command) {
		mCommand = command;
	}

	public boolean isExit() {
		return mCommand == EXT_COMMAND;
	}
	
	public FLogInfo setCommand(int command) {
		mCommand = command;
		return this;
	}

	public String getLevel() {
		return mLevel;
	}

	public FLogInfo setLevel(String level) {
		mLevel = level;
		return this;
	}

	public String getTag() {
		return mTag;
	}
	public FLogInfo setTag(String tag) {
		mTag = tag;
		return this;
	}

	public Object getExternal() {
		return mExternal;
	}
	public FLogInfo setExternal(Object external) {
		mExternal = external;
		return this;
	}

	public void clear() {
		mCommand = NORMAL_COMMAND;
		mLevel = null;
		mTag = null;
		mExternal = null;
	}
}
