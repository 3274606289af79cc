package com.galnelin.wrist.util;

import com.galnelin.wrist.libbluetooth.util.BytesUtil;

/**
 * Byte helpers the transit-card readers call; the work is BytesUtil's.
 */
public class Util {

	public static int toInt(byte[] src, int off, int len) {
		return BytesUtil.toInt(src, off, len);
	}

	public static String toHexString(byte[] src, int off, int len) {
		return BytesUtil.bytesToHexString(BytesUtil.subBytes(src, off, len));
	}
}
