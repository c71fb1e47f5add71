/*
 * Text helpers: one reads a whole stream into a string, the other picks the packages of one type
 * out of a white/black list string.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TextUtil {
	/**
	 * The whole stream as UTF-8 text; "" for a null stream or a read error.
	 */
	public static String inputStream2String(InputStream in) {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int iLen;
		try {
			// The stream is left open, so the caller must close it.
			while ((iLen = in.read(buffer)) > 0) {
				out.write(buffer, 0, iLen);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The list holds comma-separated "W:package" (white) and "B:package" (black) entries; returns
	 * the packages of the asked type.
	 */
	public static ArrayList<String> parseWBlist(Context context, String strList, String strType) {
		ArrayList<String> listPkg = new ArrayList<String>();
		for (String strEntry : strList.split(",")) {
			// Limit 2 keeps any later colons in the package part; an entry with no colon, such as
			// the "" that an empty list yields, is skipped.
			String[] arrPart = strEntry.trim().split(":", 2);
			// The type must match exactly: with "W", the list "W:com.a, B:com.b" gives [com.a],
			// and "w:com.c" is not taken.
			if (arrPart.length == 2 && arrPart[0].equals(strType)) {
				listPkg.add(arrPart[1]);
			}
		}
		return listPkg;
	}
}
