package com.obtelor.android.project.readKids.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reversible encryption of the remembered passwords (DES, the class's own key), as Base64 text.
 */
public final class DESUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "rK#t8w!q".getBytes(UTF8);
	private static final byte[] IV = {3, 1, 4, 1, 5, 9, 2, 6};

	private DESUtils() {
	}

	public static String encode(String data) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
	}

	/** The clear text, or the value as it is when it isn't this class's encryption (never throws). */
	public static String decodeValue(String data) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return data;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(IV));
		return cipher;
	}
}
