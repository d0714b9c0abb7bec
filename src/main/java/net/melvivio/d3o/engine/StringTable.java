package net.melvivio.d3o.engine;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class StringTable {
	public static String decode(Object text) {
		return (String) text;
	}

	public static String decodeString(Object text) {
		return (String) text;
	}

	public static String decryptString(Object text) {
		return (String) text;
	}

	/** Policy's decryptor: AES blocks with the given key, PKCS7 padding removed, read in the given charset. */
	public String decrypt(byte[] data, byte[] key, String charsetName) throws UnsupportedEncodingException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(new Pkcs7Padding().unpad(cipher.doFinal(data), 16), charsetName);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public StringTable() { }
}
