package com.dalvitro.sdk.utils;

/**
 * Base64 (RFC 4648, standard alphabet with padding) for platforms without java.util.Base64
 * (Android before API 26).
 */
public final class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final Encoder ENCODER = new Encoder();
	private static final Decoder DECODER = new Decoder();

	private Base64() {
	}

	public static Encoder getEncoder() {
		return ENCODER;
	}

	public static Decoder getDecoder() {
		return DECODER;
	}

	public static final class Encoder {
		private Encoder() {
		}

		public String encodeToString(byte[] src) {
			StringBuilder sb = new StringBuilder((src.length + 2) / 3 * 4);
			for (int i = 0; i < src.length; i += 3) {
				int n = (src[i] & 0xFF) << 16;
				if (i + 1 < src.length) n |= (src[i + 1] & 0xFF) << 8;
				if (i + 2 < src.length) n |= src[i + 2] & 0xFF;
				sb.append(ALPHABET[n >> 18 & 63]).append(ALPHABET[n >> 12 & 63]);
				sb.append(i + 1 < src.length ? ALPHABET[n >> 6 & 63] : '=');
				sb.append(i + 2 < src.length ? ALPHABET[n & 63] : '=');
			}
			return sb.toString();
		}
	}

	public static final class Decoder {
		private Decoder() {
		}

		/**
		 * Line breaks and other whitespace are skipped; padding is optional.
		 *
		 * @throws IllegalArgumentException on a character outside the alphabet
		 */
		public byte[] decode(String src) {
			byte[] out = new byte[src.length() * 3 / 4 + 3];
			int len = 0, bits = 0, count = 0;
			for (int i = 0; i < src.length(); i++) {
				char c = src.charAt(i);
				if (c == '=') break;
				if (Character.isWhitespace(c)) continue;
				int v = c < 128 ? indexOf(c) : -1;
				if (v < 0) throw new IllegalArgumentException("Illegal base64 character " + Integer.toHexString(c));
				bits = bits << 6 | v;
				if (++count == 4) {
					out[len++] = (byte) (bits >> 16);
					out[len++] = (byte) (bits >> 8);
					out[len++] = (byte) bits;
					bits = 0;
					count = 0;
				}
			}
			if (count == 1) throw new IllegalArgumentException("Truncated base64 input");
			if (count == 2) {
				out[len++] = (byte) (bits >> 4);
			} else if (count == 3) {
				out[len++] = (byte) (bits >> 10);
				out[len++] = (byte) (bits >> 2);
			}
			byte[] result = new byte[len];
			System.arraycopy(out, 0, result, 0, len);
			return result;
		}

		private static int indexOf(char c) {
			if (c >= 'A' && c <= 'Z') return c - 'A';
			if (c >= 'a' && c <= 'z') return c - 'a' + 26;
			if (c >= '0' && c <= '9') return c - '0' + 52;
			if (c == '+') return 62;
			if (c == '/') return 63;
			return -1;
		}
	}
}
