/*
 * Hashing and storage-state helpers.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.os.Environment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MobiUtils {
	public static byte[] getMD5(byte[] data) {
		try {
			// MD5 is a required algorithm on every Java platform, so this catch is not expected to
			// run; the digest is 16 bytes.
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isHasSDCard() {
		// Only MEDIA_MOUNTED counts, so a card mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
