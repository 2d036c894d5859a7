/*
 * Keeps the table of file-transfer sessions keyed by long task keys, routes incoming notifications
 * to them by command id, and reports their progress and status back through the callback given to
 * initial. Two locks guard two structures: taskLock the session map and orderLock the
 * insertion-ordered key list; most loops copy the key list under orderLock and then take taskLock
 * once per key, so a session removed in between is just skipped. Tasks can only be added while a
 * callback is set. unInitial drops it, cancels the periodic report and releases all sessions.
 * After the static stop, most public entry points return 0 without doing anything.
 */
package com.wh2007.fileshare;

import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.base.thread.daemon.DaemonThreadManager;
import com.wh2007.fileshare.inter.IFileShareCallback;
import com.wh2007.fileshare.inter.IFileShareManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件共享事件处理类
 */
public class FileShareManager implements IFileShareManager {
	/**
	 * Static, so stop() halts every instance at once; isStopped reads it under the class monitor.
	 */
	private static volatile boolean stopped = false;

	private volatile boolean notInit = true;

	private HashMap<Long, FileShareSession> tasks = new HashMap<Long, FileShareSession>();
	/**
	 * Each key appears at most once; addTask moves a re-added key to the end, so iteration follows
	 * the order of last addition.
	 */
	private LinkedList<Long> taskOrder = new LinkedList<Long>();
	private ReentrantLock taskLock = new ReentrantLock();
	private ReentrantLock orderLock = new ReentrantLock();

	/** 定时上报任务状态 */
	private ScheduledFuture scheduledTask;

	/**
	 * Reads task key, direction flag and received index in that order; an unknown key is ignored
	 * and still returns 0.
	 */
	private int handleProgress(byte[] data, int dataLen) {
		ProtoBuffer payload = new ProtoBuffer(data, dataLen, true);

		long taskId = payload.readLong();
		boolean bSendDirection = payload.readBool();
		long receivedIndex = payload.readLong();

		taskLock.lock();
		try {
			FileShareSession session = tasks.get(taskId);
			if (session != null) {
				session.setReceivedLength(bSendDirection, receivedIndex);
			}
			return 0;
		} finally {
			taskLock.unlock();
		}
	}

	/**
	 * Builds one record per session in key order and sends it with code 45909; an empty key list
	 * sends a null buffer of length 0.
	 */
	private void reportAllStates() {
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return;
		}
		byte[] msg = null;
		ProtoBuffer payload = null;

		orderLock.lock();
		LinkedList<Long> tasks;
		try {
			tasks = new LinkedList<Long>(taskOrder);
		} finally {
			orderLock.unlock();
		}

		int nSize = tasks.size();
		if (nSize > 0) {
			// Each record is int + long + long + long + int + int = 4+8+8+8+4+4 = 36 bytes; keys
			// whose session vanished are skipped, so getPosition can be less than the buffer
			// length, e.g. 3 keys with one gone sends 72 of 108 bytes.
			msg = new byte[nSize * 36];
			payload = new ProtoBuffer(msg, msg.length, false);
			for (Long key : tasks) {
				taskLock.lock();
				try {
					FileShareSession session = this.tasks.get(key);
					if (session == null) {
						continue;
					}

					session.updateProgress();
					payload.writeInt(cb.checkState());
					payload.writeLong(key);
					payload.writeLong(session.position);
					payload.writeLong(session.receivedLength);
					payload.writeInt(session.phase);
					payload.writeInt(session.status);
				} finally {
					taskLock.unlock();
				}
			}
		}
		if (msg == null) {
			cb.onData(45909, 0, null);
		} else {
			cb.onData(45909, payload.getPosition(), msg);
		}
	}

	private int handleNewTask(byte[] data, int dataLen) {
		ProtoBuffer payload = new ProtoBuffer(data, dataLen, true);

		// The leading int and long are read only to advance past them.
		payload.readInt();
		payload.readLong(); // nc
		long fileId = payload.readLong();
		String nickName = payload.readString(false);
		String fileName = payload.readString(false);
		long nFileSize = payload.readLong();
		long nUploadSize = payload.readLong();
		boolean bLocalFile = payload.readBool();
		short completionToTask = payload.readShort();

		long nPeerId = KeyPacker.lowInt(fileId);
		boolean needBuildTask;
		// findTask also locks taskLock; ReentrantLock lets the same thread take it twice.
		taskLock.lock();
		try {
			needBuildTask = findTask(fileId) == null;
		} finally {
			taskLock.unlock();
		}
		// A local session is created only when the key is unknown and completionToTask is 0, with
		// sending direction on, phase 1 and position 0; the new state is then reported at once.
		if (0 == completionToTask && needBuildTask) {
			addTask(KeyPacker.rebuildKey(fileId), nPeerId, fileName, nickName, null, fileId,
					bLocalFile, true, false, new File(nickName), null, nFileSize, nUploadSize, 0, 1,
					0);
			reportAllStates();
		}
		// The raw notification is forwarded with code 45901 only for unknown keys, and only after
		// the add above; fileId 0 returns -5536 and a missing callback -5494.
		if (needBuildTask) {
			if (0 == fileId) {
				return -5536;
			}

			IFileShareCallback cb = this.callback;
			if (cb == null) {
				return -5494;
			}
			cb.onData(45901, dataLen, data);
		}
		return 0;
	}

	private int handleQuery(byte[] data, int dataLen) {
		ProtoBuffer payload = new ProtoBuffer(data, dataLen, true);

		long taskId = payload.readLong();
		taskLock.lock();
		try {
			FileShareSession session = tasks.get(taskId);
			if (session == null) {
				return 0;
			}
			// The session consumes the rest of the payload; an unknown key returns 0.
			return session.handleReceivedData(payload);

		} finally {
			taskLock.unlock();
		}
	}

	private int handleStateQuery(byte[] data, int dataLen) {
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return -5494;
		}

		ProtoBuffer payload = new ProtoBuffer(data, dataLen, true);
		int seq = payload.readInt();
		long key = payload.readLong();
		long receivedLength = payload.readLong();

		// Output echoes seq, key and receivedLength before the 16 bytes of task state, so it needs
		// at most 36 bytes; sizing by dataLen plus 16 covers that as long as the input carried its
		// 20 bytes.
		byte[] msg = new byte[dataLen + 4 + 8 + 4];
		ProtoBuffer result = new ProtoBuffer(msg, msg.length, false);
		result.writeInt(seq);
		result.writeLong(key);
		result.writeLong(receivedLength);

		// A key whose rebuilt session id matches the callback's belongs to this side.
		boolean bSelfFile = KeyPacker.rebuildKey(key) == cb.getSessionId();
		taskLock.lock();
		try {
			FileShareSession session = tasks.get(key);
			if (session == null) {
				result.writeLong(0);
				// Without a session the reply is position 0, then -1 for our own key or 1
				// otherwise, then 4.
				result.writeInt(bSelfFile ? 0xFFFFFFFF : 1);
				result.writeInt(4);
			} else {
				if (!bSelfFile) {
					// For a peer's task the reported length becomes our position, and reaching
					// totalSize exactly moves the session to phase 3.
					session.position = receivedLength;
					if (receivedLength == session.totalSize) {
						session.phase = 3;
					}
				}

				result.writeLong(session.receivedLength);
				result.writeInt(session.phase);
				result.writeInt(session.status);
			}
		} finally {
			taskLock.unlock();
		}
		cb.onData(45903, result.getPosition(), msg);
		return 0;
	}

	@Override
	public int fileShareDeleteLocal(long key) {
		if (isStopped()) {
			return 0;
		}
		byte[] msg = null;

		taskLock.lock();
		try {
			FileShareSession session = tasks.get(key);
			if (session != null) {
				// The status is set before buildTaskInfo, which may then drop the session
				// depending on the new status.
				session.setStatus(4);
				msg = buildTaskInfo(key, 1, 0);
			}
		} finally {
			taskLock.unlock();
		}

		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return -5494;
		}

		if (msg != null) {
			// The message is only built when a session existed, so an unknown key sends nothing
			// but still returns 0.
			cb.onData(45907, msg.length, msg);
		}
		return 0;
	}

	@Override
	public int fileShareDownload(FileShare task, String downloadPath, String fileName) {
		if (isStopped()) {
			return 0;
		}
		long peer = task.getUserID();
		long fileID = task.getFileID();
		// The download key packs the owner id, the byte 7 and the file id.
		long key = KeyPacker.packKeyWithLong(peer, (byte) 7, fileID);

		// Plain concatenation adds no separator, so downloadPath must already end with one.
		String dstPathName = downloadPath + fileName;
		File dstFile = new File(dstPathName);
		boolean bDownloading = false;
		taskLock.lock();
		try {
			FileShareSession session = findTask(key);
			// An existing session resumes from the record's downloadSize; otherwise a new
			// receiving session is added outside the lock, since addTask locks on its own.
			if (session != null) {
				session.startDownload(task.getDownloadSize(), dstPathName, dstFile);
			} else {
				bDownloading = true;
			}
		} finally {
			taskLock.unlock();
		}

		if (bDownloading) {
			addTask(peer, fileID, task.getNickName(), task.getFileName(), dstPathName, key, true,
					false, true, null, dstFile, task.getFileSize(), task.getFileSize(),
					task.getDownloadSize(), task.getUploadState(), task.getUploadSize());
		}

		// A fixed 1024-byte buffer holds the file id and both strings; only getPosition bytes are
		// sent with code 45902.
		byte[] msg = new byte[1024];
		ProtoBuffer payload = new ProtoBuffer(msg, msg.length, false);
		payload.writeLong(fileID);
		payload.writeString(downloadPath, false);
		payload.writeString(fileName, false);

		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return -5494;
		}
		cb.onData(45902, payload.getPosition(), msg);
		return 0;
	}

	@Override
	public int getStatus(long taskId, int promiseType) {
		if (isStopped()) {
			return 0;
		}

		// Fallback when no session matches: 0 for promiseType 0, else 5.
		int defaultStatus = 0;
		if (promiseType != 0) {
			defaultStatus = 5;
		}

		// 由短任务号查找完整的任务键
		long realTaskId = 0;
		orderLock.lock();
		try {
			for (Long k : taskOrder) {
				// Callers pass the short id; the first key whose low int equals it is used, and
				// with no match the lookup uses 0, so the default comes back unless a session is
				// stored under key 0.
				if (KeyPacker.lowInt(k) == taskId) {
					realTaskId = k;
					break;
				}
			}
		} finally {
			orderLock.unlock();
		}
		taskLock.lock();
		try {
			FileShareSession session = tasks.get(realTaskId);
			return session == null ? defaultStatus : session.getStatus(promiseType);
		} finally {
			taskLock.unlock();
		}
	}

	@Override
	public int initial(IFileShareCallback cb) {
		if (cb == null) {
			throw new NullPointerException("IFileShareCallback can't be null !");
		}

		// The callback is stored even when stopped, so isNotInit turns false either way.
		this.callback = cb;
		this.notInit = false;

		if (isStopped()) {
			return 0;
		}

		// Queues reportAllStates through DaemonThreadManager with 1000L; the returned future is
		// kept so unInitial can cancel it.
		scheduledTask = DaemonThreadManager.queueEvent(new Runnable() {
			@Override
			public void run() {
				reportAllStates();
			}
		}, 1000L);
		return 0;
	}

	@Override
	public boolean isNotInit() {
		return notInit;
	}

	@Override
	public int onNotification(int cmdId, byte[] data, int dataLen) {
		if (isStopped()) {
			return 0;
		}

		// Unknown command ids leave -5489 as the result.
		int nRet = -5489;
		switch (cmdId) {
		case 9051:
			nRet = this.handleQuery(data, dataLen);
			break;
		case 9052:
			nRet = this.handleProgressAck(data, dataLen);
			break;
		case 9053:
			nRet = this.handleProgress(data, dataLen);
			break;
		case 9054:
			nRet = this.handleStateQuery(data, dataLen);
			break;
		case 45000:
		// Both peer events carry the same layout: a long key followed by three shorts.
		case 45003: {
			ProtoBuffer payload;
			payload = new ProtoBuffer(data, dataLen, true);
			long key = payload.readLong();
			short msg = payload.readShort();
			short sub = payload.readShort();
			short reason = payload.readShort();

			if (45000 == cmdId) {
				nRet = onPeerConnected(key, msg, sub, reason);
			} else {
				nRet = onPeerDisconnected(key, msg, sub, reason);
			}
			// Both peer handlers send every session the peer id and return 0; onPeerConnected only
			// acts when the first short is 4.
			break;
		}
		case 45201:
			nRet = reportLocalFiles(new ProtoBuffer(data, dataLen, true).readLong());
			break;
		case 45901:
			nRet = this.handleNewTask(data, dataLen);
			break;
		case 45904:
			nRet = this.handleRemove(data, dataLen);
			break;
		default:
			break;
		}
		return nRet;
	}

	@Override
	public int onSend(short userLoginStatus) {
		if (isStopped()) {
			return 0;
		}

		orderLock.lock();
		LinkedList<Long> tasks = null;
		try {
			tasks = new LinkedList<Long>(taskOrder);
		} finally {
			orderLock.unlock();
		}

		// Every session gets one uploadNext call per onSend; userLoginStatus is not used.
		for (Long key : tasks) {
			taskLock.lock();
			try {
				FileShareSession session = this.tasks.get(key);
				if (session != null) {
					session.uploadNext();
				}
			} finally {
				taskLock.unlock();
			}
		}
		return 0;
	}

	@Override
	public int setStatus(long key, int status) {
		if (isStopped()) {
			return 0;
		}
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return -5494;
		}

		byte[] msg = null;
		ProtoBuffer payload = null;
		boolean modified = false;

		orderLock.lock();
		LinkedList<Long> tasks;
		try {
			tasks = new LinkedList<Long>(taskOrder);
		} finally {
			orderLock.unlock();
		}

		// Only the first key whose low int equals the given short key is changed; the break after
		// the finally block ends the loop there.
		for (Long k : tasks) {
			taskLock.lock();
			try {
				if (KeyPacker.lowInt(k) != key) {
					continue;
				}
				FileShareSession session = this.tasks.get(k);
				if (session == null) {
					continue;
				}

				session.setStatus(status);
				modified = true;
				// Same 36-byte layout as reportAllStates, sent once with code 45905 and only when
				// a session was found.
				msg = new byte[4 + 8 + 8 + 8 + 4 + 4];
				payload = new ProtoBuffer(msg, msg.length, false);
				payload.writeInt(cb.checkState());
				payload.writeLong(k);
				payload.writeLong(session.position);
				payload.writeLong(session.receivedLength);
				payload.writeInt(session.phase);
				payload.writeInt(session.status);
			} finally {
				taskLock.unlock();
			}
			break;
		}
		if (modified) {
			cb.onData(45905, payload.getPosition(), msg);
		}
		return 0;
	}

	@Override
	public void unInitial() {
		// Clearing the callback first makes later notifications and addTask calls see null and do
		// nothing.
		this.callback = null;
		notInit = true;

		if (isStopped()) {
			return;
		}
		if (scheduledTask != null) {
			scheduledTask.cancel(false);
			scheduledTask = null;
		}
		taskLock.lock();
		try {
			Iterator<Map.Entry<Long, FileShareSession>> it = tasks.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Long, FileShareSession> task = it.next();
				if (task == null) {
					it.remove();
					continue;
				}
				FileShareSession session = task.getValue();
				if (session == null) {
					it.remove();
					continue;
				}
				// Each session is released before its entry is removed, all under taskLock.
				session.release();
				it.remove();
			}
		} finally {
			taskLock.unlock();
		}
		orderLock.lock();
		try {
			taskOrder.clear();
		} finally {
			orderLock.unlock();
		}
		if (scheduledTask != null) {
			scheduledTask.cancel(false);
			scheduledTask = null;
		}
	}

	/**
	 * Does nothing without a callback, and never replaces an existing session under the same key.
	 */
	private void addTask(long peerId, long fileId, String nickName, String fileName,
			String dstPath, long taskKey, boolean bLocalFile, boolean bSendDirection,
			boolean needDownload, File maybeDownloaded, File mayBeUploaded, long fileSize,
			long uploadSize, long downloadSize, int phase, long position) {
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return;
		}

		taskLock.lock();
		try {
			if (!tasks.containsKey(taskKey)) {
				FileShareSession task = new FileShareSession(cb, peerId, fileId, nickName, fileName,
						taskKey, bSendDirection, needDownload, bLocalFile, uploadSize,
						downloadSize, fileSize, maybeDownloaded, mayBeUploaded, dstPath, this);
				// Only phases 1 and 3 override the new session's phase and position; other values
				// keep what the session constructor set.
				if (phase == 1 || phase == 3) {
					task.phase = phase;
					task.position = position;
				}
				tasks.put(taskKey, task);
			}
		} finally {
			taskLock.unlock();
		}

		orderLock.lock();
		try {
			// Removing then appending moves an existing key to the end instead of adding a
			// duplicate.
			taskOrder.remove(Long.valueOf(taskKey));
			taskOrder.add(Long.valueOf(taskKey));
		} finally {
			orderLock.unlock();
		}
	}

	private int onPeerDisconnected(long peerId, short mainCmd, short subCmd, short reason) {
		orderLock.lock();
		LinkedList<Long> tasks = null;
		try {
			tasks = new LinkedList<Long>(taskOrder);
		} finally {
			orderLock.unlock();
		}
		for (Long key : tasks) {
			taskLock.lock();
			try {
				FileShareSession session = this.tasks.get(key);
				if (session != null) {
					session.onClose(peerId);
				}
			} finally {
				taskLock.unlock();
			}
		}
		return 0;
	}

	private int onPeerConnected(long peerId, short mainCmd, short subCmd, short reason) {
		if (4 != mainCmd) {
			return 0;
		}

		orderLock.lock();
		LinkedList<Long> tasks = null;
		try {
			tasks = new LinkedList<Long>(taskOrder);
		} finally {
			orderLock.unlock();
		}
		for (Long key : tasks) {
			taskLock.lock();
			try {
				FileShareSession session = this.tasks.get(key);
				if (session != null) {
					session.onSent(peerId);
				}
			} finally {
				taskLock.unlock();
			}
		}
		return 0;
	}

	/**
	 * Package-private hook that reports a phase change with code 45910; buildTaskInfo may remove
	 * the session.
	 */
	void notifyStatusChanged(long taskId, int phase) {
		byte[] msg = buildTaskInfo(taskId, 0, phase);
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return;
		}
		cb.onData(45910, msg.length, msg);
	}

	void notifyRemoved(long removedKey) {
		byte[] msg = buildTaskInfo(removedKey, 0, 0);

		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return;
		}

		cb.onData(45911, msg.length, msg);
	}

	/**
	 * Runs only when the notified session id equals ours, then asks the callback to cancel, by
	 * short id, every task whose rebuilt key is ours.
	 */
	private int reportLocalFiles(long sessionId) {
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return 0;
		}

		long localId = cb.getSessionId();
		if (sessionId != localId) {
			return 0;
		}

		orderLock.lock();
		LinkedList<Long> tasks = null;
		try {
			tasks = new LinkedList<Long>(this.taskOrder);
		} finally {
			orderLock.unlock();
		}

		Iterator<Long> it1 = tasks.iterator();
		long peer = 0;
		long taskId = 0;
		while (it1.hasNext()) {
			Long key = it1.next();
			if (null == key) {
				continue;
			}

			peer = KeyPacker.rebuildKey(key);
			taskId = KeyPacker.lowInt(key);
			if (localId != peer) {
				continue;
			}
			cb.cancel(taskId);
		}
		return 0;
	}

	private synchronized static boolean isStopped() {
		return stopped;
	}

	private int handleRemove(byte[] data, int dataLen) {
		ProtoBuffer payload = new ProtoBuffer(data, dataLen, true);
		// Skips a long, reads the key, skips a short; that second long is used directly as the map
		// and list key.
		payload.readLong();
		long shortTaskId = payload.readLong();
		payload.readShort();
		taskLock.lock();
		try {
			FileShareSession removed = tasks.remove(Long.valueOf(shortTaskId));
			if (removed != null) {
				removed.release();
			}
		} finally {
			taskLock.unlock();
		}
		orderLock.lock();
		try {
			taskOrder.remove(Long.valueOf(shortTaskId));
		} finally {
			orderLock.unlock();
		}
		return 0;
	}

	private int handleProgressAck(byte[] data, int dataLen) {
		ProtoBuffer payload = new ProtoBuffer(data, dataLen, true);

		// Only the task key and the third long are used; the session resumes uploading from that
		// acknowledged position.
		long taskId = payload.readLong();
		payload.readBool();
		payload.readLong();
		long ackPosition = payload.readLong();
		payload.readBool();

		taskLock.lock();
		try {
			FileShareSession session = tasks.get(taskId);
			if (session != null) {
				session.resumeUpload(ackPosition);
			}
		} finally {
			taskLock.unlock();
		}
		return 0;
	}

	private FileShareSession findTask(long taskId) {
		// Key 0 is never looked up and always gives null.
		if (0 == taskId) {
			return null;
		}

		taskLock.lock();
		try {
			return tasks.get(taskId);
		} finally {
			taskLock.unlock();
		}
	}

	/**
	 * Package-private hook sending code 45912; passes 1 so buildTaskInfo checks getStatus(0).
	 */
	void notifyStateChanged(long taskId, int upload) {
		byte[] msg = buildTaskInfo(taskId, 1, upload);
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return;
		}
		cb.onData(45912, msg.length, msg);
	}

	void notifyStarted(long taskId) {
		byte[] msg = this.buildTaskInfo(taskId, 1, 0);
		IFileShareCallback cb = this.callback;
		if (cb == null) {
			return;
		}
		cb.onData(45913, msg.length, msg);
	}

	/**
	 * Returns a 1024-byte buffer that callers send in full; for an unknown key it stays all zeros
	 * and nothing is removed.
	 */
	private byte[] buildTaskInfo(long evenTaskId, int notDeleted, int state) {
		byte[] msg = new byte[1024];
		ProtoBuffer payload = new ProtoBuffer(msg, msg.length, false);

		FileShareSession task;
		boolean bRemove = false;
		taskLock.lock();
		try {
			task = tasks.get(evenTaskId);
			if (task != null) {
				payload.writeInt(state);
				payload.writeLong(evenTaskId);
				payload.writeLong(task.totalSize);
				payload.writeLong(task.position);
				payload.writeLong(task.receivedLength);
				payload.writeInt(task.phase);
				payload.writeInt(task.status);
				if (task.fileName != null) {
					payload.writeString(task.fileName, false);
				}
				// With notDeleted 0 the session is kept only while getStatus(1) is 6 or 7;
				// otherwise it keeps it only while getStatus(0) is 1 or 2, and any other value
				// releases and removes it after the record is written.
				if (notDeleted == 0) { // remove state
					state = task.getStatus(1);

					if (state == 6 || state == 7) {
						bRemove = false;
					} else {
						task = tasks.remove(evenTaskId);
						if (task != null) {
							task.release();
						}
						bRemove = true;
					}
				} else {
					state = task.getStatus(0);
					if (state == 1 || state == 2) {
						bRemove = false;
					} else {
						task = tasks.remove(evenTaskId);
						if (task != null) {
							task.release();
						}
						bRemove = true;
					}
				}
			}
		} finally {
			taskLock.unlock();
		}
		// The key leaves the order list after taskLock is released, so a concurrent snapshot may
		// still hold it and will find no session.
		if (bRemove) {
			orderLock.lock();
			try {
				taskOrder.remove(Long.valueOf(evenTaskId));
			} finally {
				orderLock.unlock();
			}
		}
		return msg;
	}

	public static synchronized void stop() {
		stopped = true;
	}

	private IFileShareCallback callback;
}
