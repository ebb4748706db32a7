package com.talnero.passworddb;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish encryption of a whole file. The file holds a random 8 byte IV followed by the data
 * encrypted in CBC mode with PKCS5 padding; the key is the password encoded in the charset set
 * by SetEncodingCharSet.
 */
public class ClassBlowfish {
	/*---------------------
	   Definitions
	  --------------------*/
	private static final String BLOWFISH_ALGORITHM = "Blowfish";
	private static final String BLOWFISH_TRANSFORMATION = "Blowfish/CBC/PKCS5Padding";
	private static final int BLOWFISH_BLOCKSIZE = 8;
	//key lengths that Blowfish takes, in bytes
	private static final int BLOWFISH_MINKEYLEN = 4;
	private static final int BLOWFISH_MAXKEYLEN = 56;



	/*---------------------
	   Data members
	  --------------------*/
	private String m_sCharset = ClassTable.TAB_ENCODINGCHARSET;



	/*---------------------
	   Function definitions
	  --------------------*/
	public void SetEncodingCharSet(String sCharset) {
		m_sCharset = sCharset;
	}

	/**
	 * The decoded data is never longer than the file, so a buffer of the file's length holds it.
	 */
	public int GetOutputLength(int iFileLength) {
		return iFileLength;
	}

	public boolean EncodeStreamToFile(byte[] baData, String sFileName, String sKey) {
		try {
			byte[] baIV = new byte[BLOWFISH_BLOCKSIZE];
			new SecureRandom().nextBytes(baIV);
			byte[] baEncoded = CreateCipher(Cipher.ENCRYPT_MODE, sKey, baIV).doFinal(baData);
			byte[] baFile = Arrays.copyOf(baIV, BLOWFISH_BLOCKSIZE + baEncoded.length);
			System.arraycopy(baEncoded, 0, baFile, BLOWFISH_BLOCKSIZE, baEncoded.length);
			return ClassTable.WriteFile(sFileName, baFile);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fills baBuffer with the decoded data, the rest stays zero. A wrong key fails on the padding
	 * in nearly all cases; the table load refuses what passes.
	 */
	public boolean DecodeFileToStream(String sFileName, byte[] baBuffer, String sKey) {
		try {
			byte[] baFile = ClassTable.ReadFile(sFileName);
			if (baFile.length < 2 * BLOWFISH_BLOCKSIZE) {
				return false;
			}
			byte[] baDecoded = CreateCipher(Cipher.DECRYPT_MODE, sKey, Arrays.copyOf(baFile, BLOWFISH_BLOCKSIZE))
					.doFinal(baFile, BLOWFISH_BLOCKSIZE, baFile.length - BLOWFISH_BLOCKSIZE);
			if (baDecoded.length > baBuffer.length) {
				return false;
			}
			System.arraycopy(baDecoded, 0, baBuffer, 0, baDecoded.length);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Blowfish repeats the key bytes over its key schedule, so a short key is repeated up to the
	 * minimum length; bytes past the maximum are not used.
	 */
	private Cipher CreateCipher(int iMode, String sKey, byte[] baIV) throws Exception {
		byte[] baKey = sKey.getBytes(Charset.forName(m_sCharset));
		byte[] baUsedKey = new byte[Math.min(Math.max(baKey.length, BLOWFISH_MINKEYLEN), BLOWFISH_MAXKEYLEN)];
		for (int i = 0; i < baUsedKey.length; i++) {
			baUsedKey[i] = baKey[i % baKey.length];
		}
		Cipher tCipher = Cipher.getInstance(BLOWFISH_TRANSFORMATION);
		tCipher.init(iMode, new SecretKeySpec(baUsedKey, BLOWFISH_ALGORITHM), new IvParameterSpec(baIV));
		return tCipher;
	}
}
