/*
 * Static helpers that encrypt text to Base64 and back, with a DESede cipher built anew on every
 * call from the fixed key and IV. encode and decode are inverses, so decode(encode(s)) returns s.
 */
package com.yd.config.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES (CBC, PKCS5 padding, Base64 text) between the SDK and its ad server, with the key they
 * share.
 */
public class DES3Utils {
	private static final String KEY = "YOUR_24_BYTE_DES3_KEY___";
	private static final String IV = "01234567";

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// DESedeKeySpec reads the first 24 bytes of the key's UTF-8 form and throws when there are
		// fewer; the IV must be 8 bytes, the DES block size.
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY.getBytes("UTF-8"))),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	public static String encode(String plain) throws Exception {
		// NO_WRAP keeps the output on one line; decode reads DEFAULT Base64, which also accepts
		// it.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decode(String encoded) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.DEFAULT)), "UTF-8");
	}
}
