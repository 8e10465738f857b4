/*
 * Scrambles and restores files in place by XORing up to their first 128 bytes with the repeating
 * KEY bytes. XOR applied twice restores the original, so flipLock both locks and unlocks, and the
 * other file methods call it. isOpen on the single instance records whether the files passed to
 * openLockAll are currently restored, so openLockAll and lockAll each flip only when that state
 * changes.
 */
package com.solmemex.xfnba.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

public class FileEnDecryptManager {

	private static final int LOCK_LENGTH = 128;

	private static final byte[] KEY = "xfnba-secret-video-lock".getBytes();

	private static FileEnDecryptManager instance;

	/**
	 * Held only in memory, so it starts false whenever the instance is created.
	 */
	private boolean isOpen = false;

	private FileEnDecryptManager() {
	}

	public synchronized static FileEnDecryptManager getInstance() {
		if (instance == null) {
			instance = new FileEnDecryptManager();
		}
		return instance;
	}

	public boolean initLock(String path) {
		return flipLock(path);
	}

	public synchronized void openLockAll(List<File> list) {
		if (isOpen) {
			return;
		}
		isOpen = true;
		for (File file : list) {
			flipLock(file.getPath());
		}
	}

	public synchronized void lockAll(List<File> list) {
		if (!isOpen) {
			return;
		}
		isOpen = false;
		for (File file : list) {
			flipLock(file.getPath());
		}
	}

	/**
	 * When the files are marked locked, this flips the given file and returns whether that worked.
	 * When they are marked open, it only checks that the file can be read and written.
	 */
	public synchronized boolean canOpenLockSuccess(String path) {
		if (!isOpen) {
			return flipLock(path);
		}
		File file = new File(path);
		return file.isFile() && file.canRead() && file.canWrite();
	}

	public boolean cleanLock(String path) {
		return flipLock(path);
	}

	private synchronized boolean flipLock(String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "rw");
			// Files shorter than 128 bytes are flipped in full; an empty file reads zero bytes and
			// still returns true.
			byte[] head = new byte[(int) Math.min(LOCK_LENGTH, raf.length())];
			raf.readFully(head);
			for (int i = 0; i < head.length; i++) {
				// KEY repeats, so byte i uses KEY[i % KEY.length].
				head[i] ^= KEY[i % KEY.length];
			}
			raf.seek(0);
			raf.write(head);
			return true;
		} catch (Exception e) {
			TagUtil.TagError("lock " + path + " failed: " + e.toString());
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					TagUtil.TagError(e.toString());
				}
			}
		}
	}
}
