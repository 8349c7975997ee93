/*
 * Turns strings into Base64 ciphertext and back with a symmetric key given as a string. The base
 * class hashes the key with MD5 into a Triple DES key, while AES uses the key's UTF-8 bytes
 * directly in ECB mode with PKCS5 padding. get() returns one shared instance for callers. The
 * ...Or methods turn a null input or any failure into a fallback value, and each operation builds
 * a new Cipher.
 */
package com.soltatec.utils;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

public class Crypto {

	private final static Crypto CIFRAR;
	private final static Charset CHARSET;

	static {
		CIFRAR = new Crypto("CRYPTO_KEY_PLACEHOLDER");
		CHARSET = Charset.forName("UTF-8");
	}

    public final String llave;

    public Crypto(String llave) {
        this.llave = llave;
    }

	public static Crypto get() {
		return CIFRAR;
	}

	public static byte[] bytes(String str) {
		return str.getBytes(CHARSET);
	}

	public static String str(byte[] data) {
		return new String(data, CHARSET);
	}

    public Cipher obtieneCipher(boolean cifrar) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digestOfPassword = md.digest(bytes(llave));
        // Extends the 16-byte digest to the 24 bytes DESede takes; Arrays.copyOf fills the added
        // bytes with zeros.
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
        Cipher cipher = Cipher.getInstance("DESede");
        if(cifrar) {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}
        else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        return cipher;
    }

    public byte[] cifraBytes(byte[] data) throws Exception {
        Cipher cipher = obtieneCipher(true);
        return cipher.doFinal(data);
    }

    public byte[] descifraBytes(byte[] data) throws Exception {
        Cipher cipher = obtieneCipher(false);
        return cipher.doFinal(data);
    }

    /**
     * UTF-8 encodes, encrypts, then Base64 encodes; descifra runs the same steps in reverse.
     */
    public String cifra(String plainText) throws Exception {
		Log.d("Crypto", "cifra");
		byte[] res = cifraBytes(bytes(plainText));
		return Base64.getEncoder().encodeToString(res);
	}

	public String descifra(String deCipherText) throws Exception {
		Log.d("Crypto", "descifra");
		byte[] res = descifraBytes(Base64.getDecoder().decode(deCipherText));
		return str(res);
	}

	/**
	 * A null input returns initialValue without encrypting; any exception is logged and
	 * initialValue is returned.
	 */
	public String cifraOr(String plainText, String initialValue) {
		if(plainText == null) {
			return initialValue;
		}
		try {
			return cifra(plainText);
		} catch (Exception e) {
			Log.e("Crypto", e.getMessage(), e);
		}
		return initialValue;
	}

	public String descifraOr(String deCipherText, String initialValue) {
		if(deCipherText == null) {
			return initialValue;
		}
		try {
			return descifra(deCipherText);
		} catch (Exception e) {
			Log.e("Crypto", e.getMessage(), e);
		}
		return initialValue;
	}

	/**
	 * Round-trip check that prints the ciphertext and then the recovered text.
	 */
	public static void main(String... args) throws Exception {
		String[] strArray = {
				"00:00:5E:00:53:01,b,"
        };

		Crypto cr = Crypto.get();

		String plainText = strArray[0];
        String cifra = cr.cifra(plainText);
        System.out.println(cifra);
        String descifra = cr.descifra(cifra);
        System.out.println(descifra);
        System.out.println("--");
	}

	public static class AES extends Crypto {
    	public AES(String llave) {
			super(llave);
		}

		@Override
		public Cipher obtieneCipher(boolean cifrar) throws Exception {
			// The UTF-8 key must be 16, 24 or 32 bytes long, or Cipher.init throws
			// InvalidKeyException.
			byte[] secretKeyBytes = bytes(llave);
			SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");

			final Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");

			if (cifrar) {
				c.init(Cipher.ENCRYPT_MODE, key);
			} else {
				c.init(Cipher.DECRYPT_MODE, key);
			}
			return c;
		}
	}
}
