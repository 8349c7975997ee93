/*
 * Lets a document carry raw bytes as hexadecimal text and writes them unchanged to the printer,
 * with helpers that convert between hex text and byte arrays.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;

import java.io.IOException;
import java.util.Objects;

public class BytesNode extends EscPosNode {

	public static byte[] hexStringToByteArray(String hexString) {
		Objects.requireNonNull(hexString, "The hexadecimal string cannot be null");
		// Only ordinary spaces are removed; a tab or newline left inside makes the length or digit
		// check throw.
		hexString = hexString.replace(" ", "");
		hexString = hexString.toUpperCase();
		if (hexString.length() % 2 != 0) {
			throw new IllegalArgumentException("The hexadecimal string must have an even length to be converted to a byte array. Received string: '" + hexString + "'");
		}
		int len = hexString.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int high = Character.digit(hexString.charAt(i), 16);
			int low = Character.digit(hexString.charAt(i+1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("The hexadecimal string contains a non-hexadecimal character. Received string: '" + hexString + "'");
			}
			// "1D 56 31" becomes "1D5631" and then the bytes 0x1D, 0x56, 0x31; (high << 4) + low
			// is at most 255, and the cast keeps those bits.
			data[i / 2] = (byte) ((high << 4) + low);
		}
		return data;
	}

	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes)
			sb.append(String.format("%02X ", b));
		return sb.toString().trim();
	}

	public static String byteArrayToHexString(String content) {
		// Uses the platform default charset, so non-ASCII text can give different bytes on
		// different systems.
		return BytesNode.byteArrayToHexString(content.getBytes());
	}

	public byte[] getBytes() {
		String c = getContent();
		if (c == null){
			throw new IllegalArgumentException("Content bytes is null");
		}
		return BytesNode.hexStringToByteArray(c);
	}

	@Override
	public void writeTo(EscPos escPos) throws IOException {
		byte[] bytes = getBytes();
		// Empty content gives an empty array, and then nothing is written.
		if(bytes.length > 0) {
			escPos.write(bytes);
		}
	}
}
