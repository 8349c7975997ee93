/*
 * Encrypts and decrypts strings with Triple DES keyed from Conf.APP_KEY, passing ciphertext around
 * as Base64 text. A new Cipher is built from the key on each call, and the static helpers wrap one
 * shared instance, logging and returning a caller-supplied default on any failure.
 */
package com.soltatec.lib;

import android.util.Log;

import com.soltatec.config.Conf;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

public class Cifrar {
	private final static Charset CHARSET = Charset.forName("UTF-8");
	private static final Cifrar CIFRAR = new Cifrar();
	public final String llave;
	
    public static byte[] bytes(String s) { return s.getBytes(CHARSET); }
    public static String str(byte[] bytes) { return new String(bytes, CHARSET); }
    
    public Cifrar() {
		llave = Conf.APP_KEY;
	}

	/**
	 * MD5 of the UTF-8 key gives 16 bytes, and copyOf pads them with zeros to 24, the DESede key
	 * length; mode and padding are the provider's defaults for "DESede".
	 */
	public Cipher obtieneCipher(boolean encrypt) throws Exception {
		byte[] keyBytes = Arrays.copyOf(
        		MessageDigest.getInstance("MD5").digest(bytes(llave)), 24);
		SecretKey key = new SecretKeySpec(keyBytes, "DESede");
        Cipher cipher = Cipher.getInstance("DESede");
        if(encrypt)
        	cipher.init(Cipher.ENCRYPT_MODE, key);
        else
        	cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher;
	}

	public byte[] cifra(byte[] plainData) throws Exception {
		return obtieneCipher(true).doFinal(plainData);
	}
	
	public byte[] descifra(byte[] cipherBytes) throws Exception {
		return obtieneCipher(false).doFinal(cipherBytes);
	}

	public String cifraString(String label) throws Exception {
		return Base64.encode(cifra(bytes(label)));
	}
	
	public String descifraString(String encryptedBase64) throws Exception {
		return str(descifra(Base64.decode(encryptedBase64)));
	}
	
	/**
	 * def is returned when any step fails, after the error is logged.
	 */
	public static String cifrar(String label, String def) {
		try {
			return CIFRAR.cifraString(label);
		} catch (Exception ex) {
			Log.e("Cifrar", ex.getMessage(), ex);
			return def;
		}
	}

	/**
	 * Malformed Base64, a different key or damaged data all end in def instead of an exception.
	 */
	public static String descifrar(String encryptedBase64, String def) {
		try {
			return CIFRAR.descifraString(encryptedBase64);
		} catch (Exception ex) {
			Log.e("Cifrar", ex.getMessage(), ex);
			return def;
		}
	}
	
	/**
	 * Round trip: prints the ciphertext, then its decryption, which should equal the input text.
	 */
	public static void main(String... args) throws Exception {
		String encrypted = cifrar("texto-de-prueba", "texto-de-prueba");
		System.out.println(encrypted);
		System.out.println(descifrar(encrypted, encrypted));
	}
}
