/*
 * Buffers StoredMessage entries by tag, up to 20000 characters of tag plus payload, and appends
 * them to reports as one MPSH block. PERSISTENT entries are also written to a file with one record
 * per tag. A thread started by the constructor loads that file and consumes it. After each
 * appendTo, only TO_EACH_MESSAGE entries remain, and the file is rewritten to match.
 */
package com.tm.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.tm.monitoring.RoMonitor;
import config.RemoteConfig;

/**
 * Thread safe cache of external data entries that are appended to reports and optionally persisted to a file.
 */
public class SharedMessageBuffer {

	/**
	 * add ignores every message unless the remote config reports ext data enabled. Loading runs on
	 * a new thread, so persisted entries may appear after the constructor returns.
	 */
	public SharedMessageBuffer(Context context) {
		this.context = context;
		RemoteConfig config = RoMonitor.getPermissions();
		if (config != null) {
			enabled = config.isExtData();
		}
		startLoading();
	}

	private void addToList(StoredMessage msg) {
		synchronized (lock) {
			messages.add(msg);
			totalSize += msg.size();
		}
	}

	/**
	 * In each record, byte 0 is the SendMode ordinal, followed by the payload in the platform
	 * charset. loadPersisted reads records back in this layout.
	 */
	private void persistToFile(StoredMessage msg) {
		byte[] payloadBytes = msg.payload.getBytes();
		byte sendMode = (byte) msg.sendMode.ordinal();
		byte[] combined = new byte[payloadBytes.length + 1];
		combined[0] = sendMode;
		System.arraycopy(payloadBytes, 0, combined, 1, payloadBytes.length);

		RoMonitor.saveAsync(FILENAME, msg.tag, combined);
	}

	private StoredMessage findByTag(String tag) {
		synchronized (lock) {
			for (StoredMessage stored : (List<StoredMessage>) messages) {
				if (stored.tag.equals(tag)) {
					return stored;
				}
			}
		}

		return null;
	}

	/**
	 * Never returns false. When the total would exceed MAX_CAPACITY, for example 19990 stored plus
	 * 20 more, it throws a checked Exception through sneakyThrow without declaring it.
	 */
	private boolean checkCapacity(int extraSize) {
		try {
			if (extraSize + totalSize > MAX_CAPACITY) {
				throw new Exception("Maximum sharepoint capacity reached.");
			}
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private void loadPersisted() {
		try {
			// The file is removed as it is read, so each record is loaded only once. Entries that
			// fail to decode are logged and skipped one at a time.
			byte[] fileBytes = ByteFileStore.readAndDelete(FILENAME);
			if (fileBytes != null && fileBytes.length > 0) {
				HashMap entries = ByteFileStore.readEntries(fileBytes);
				if (entries != null) {
					Iterator iterator = entries.entrySet().iterator();

					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						try {
							StoredMessage message = new StoredMessage();
							message.persistence = StoredMessage.Persistence.PERSISTENT;
							message.tag = (String) entry.getKey();
							ByteArrayOutputStream stream = (ByteArrayOutputStream) entry.getValue();
							byte[] buffer = stream.toByteArray();
							byte sendModeValue = buffer[0];
							message.sendMode = StoredMessage.SendMode.values()[sendModeValue];
							byte[] payloadBytes = new byte[buffer.length - 1];
							System.arraycopy(buffer, 1, payloadBytes, 0, payloadBytes.length);
							message.payload = new String(payloadBytes);
							synchronized (lock) {
								messages.add(message);
								totalSize += message.size();
							}
						} catch (Exception e) {
							RoMonitor.logException(e);
						}
					}
				}
			}
		} catch (Exception e) {
			RoMonitor.logException(e);
		}
	}

	/**
	 * Rewrites the file from scratch with each PERSISTENT entry, dropping records for removed or
	 * non-persistent entries.
	 */
	private void persistAll() {
		deleteStorage();
		for (StoredMessage message : (List<StoredMessage>) messages) {
			if (message.persistence == StoredMessage.Persistence.PERSISTENT) {
				persistToFile(message);
			}
		}
	}

	private void removeByTag(StoredMessage msg) {
		synchronized (lock) {
			// Java monitors are reentrant, so findByTag can take the same lock again here.
			StoredMessage match = findByTag(msg.tag);
			if (match != null) {
				messages.remove(match);
				totalSize -= match.size();
			}
		}
	}

	private void startLoading() {
		new Thread(() -> loadPersisted()).start();
	}

	/**
	 * Produces MPSH{v{1}, then each entry's tag{Base64 payload}, then a closing brace. It returns
	 * an empty string when nothing is buffered.
	 */
	private String buildPayload() {
		if (!messages.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			builder.append("MPSH{");
			builder.append("v{1}");
			for (StoredMessage body : (List<StoredMessage>) messages) {
				builder.append(body.serialize());
			}
			builder.append("}");
			return builder.toString();
		}
		return "";
	}

	private void replaceMessage(StoredMessage newMsg, StoredMessage existingMsg) {
		// Only growth is checked against capacity, so a replacement that is the same size or
		// smaller always passes.
		int additionalSize = newMsg.size() - existingMsg.size();
		additionalSize = Math.max(additionalSize, 0);
		if (checkCapacity(additionalSize)) {
			synchronized (lock) {
				removeByTag(existingMsg);
				addToList(newMsg);
				persistAll();
			}
		}
	}

	/**
	 * A tag that is already present is replaced rather than duplicated. A new persistent entry is
	 * appended to the file without rewriting the existing records.
	 */
	void add(StoredMessage newMsg) {
		if (!enabled) {
			return;
		}
		synchronized (lock) {
			StoredMessage existingMsg = findByTag(newMsg.tag);
			if (existingMsg != null) {
				replaceMessage(newMsg, existingMsg);
			} else if (checkCapacity(newMsg.size())) {
				addToList(newMsg);
				if (newMsg.persistence == StoredMessage.Persistence.PERSISTENT) {
					persistToFile(newMsg);
				}
			}
		}

	}

	public void appendTo(StringBuilder builder) {
		synchronized (lock) {
			if (builder != null) {
				String payload = buildPayload();
				if (!TextUtils.isEmpty(payload)) {
					builder.append(payload);
				}
				// Runs even when the payload is empty, so every call removes the ONLY_ONCE
				// entries.
				flushToEachMessage();
			}
		}
	}

	/**
	 * Keeps only TO_EACH_MESSAGE entries, with their total size recomputed. The file is deleted,
	 * and persistAll restores the kept entries that are PERSISTENT.
	 */
	void flushToEachMessage() {
		if (!messages.isEmpty()) {
			List eachMessage = new ArrayList();
			int totalEachMessageSize = 0;
			for (StoredMessage message : (List<StoredMessage>) messages) {
				if (message.sendMode == StoredMessage.SendMode.TO_EACH_MESSAGE) {
					eachMessage.add(message);
					totalEachMessageSize += message.size();
				}
			}
			deleteStorage();
			messages.clear();
			totalSize = 0;
			if (!eachMessage.isEmpty()) {
				messages = eachMessage;
				totalSize = totalEachMessageSize;
				persistAll();
			}
		}
	}

	void deleteStorage() {
		context.deleteFile(FILENAME);
	}

	// Throws any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Static, so every instance synchronizes on the same object.
	 */
	private static final Object lock = new Object();
	private static final String FILENAME = "ro_extmeta.dat";
	private static final int MAX_CAPACITY = 20000;

	private final Context context;
	List messages = new ArrayList();
	int totalSize = 0;
	boolean enabled = false;
}
