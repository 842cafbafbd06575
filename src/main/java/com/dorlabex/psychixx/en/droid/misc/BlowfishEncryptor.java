/*
 * Encrypts a string with Blowfish in CBC mode under a fresh random IV. It returns one URL-safe
 * Base64 string that carries the IV followed by the cipher text.
 */
package com.dorlabex.psychixx.en.droid.misc;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish/CBC/PKCS5Padding keyed by the UTF-8 bytes of the key. The answer is the random 8-byte IV
 * followed by the cipher text, in URL-safe Base64 without padding.
 */
public final class BlowfishEncryptor {

	private static final SecureRandom random = new SecureRandom();

	private BlowfishEncryptor() {
	}

	public static String encrypt(String key, String text) throws InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			UnsupportedEncodingException {
		// Eight bytes, one Blowfish block, as CBC needs; a new IV per call makes equal texts
		// encrypt differently.
		byte[] iv = new byte[8];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
		// The key is the UTF-8 bytes of the key string, used directly with no derivation step.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		// The IV travels in front of the cipher text, so a reader takes the first 8 bytes as the
		// IV and the rest as cipher text.
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		// Size example: "abc" pads to one 8-byte block, so with the IV that is 16 bytes, or 22
		// Base64 characters without padding.
		return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
