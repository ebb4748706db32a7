package com.talnero.passworddb;

import java.security.SecureRandom;

/**
 * Random passwords drawn from the character groups that are ticked.
 */
public class ClassPasswordGenerator {
	/*---------------------
	   Definitions
	  --------------------*/
	public static final String PASSGEN_PASSWORD_CHECK_UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static final String PASSGEN_PASSWORD_CHECK_LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
	public static final String PASSGEN_PASSWORD_CHECK_NUMBERS = "0123456789";
	public static final String PASSGEN_PASSWORD_CHECK_SPECIAL = "!#$%&()*+,-./:;<=>?@[]^_{}~";
	public static final int PASSGEN_PASSWORD_MINLENGTH = BaseApplication.m_ciDefaultPwdLen;



	/*---------------------
	   Function definitions
	  --------------------*/
	/**
	 * A password of iLength characters from the ticked groups; empty when no group is ticked or
	 * the ticked groups hold no characters.
	 */
	public String GeneratePassword(String sUpperCase, boolean bUpperCase, String sLowerCase, boolean bLowerCase,
	                               String sNumbers, boolean bNumbers, String sSpecial, boolean bSpecial, int iLength) {
		//declare variables
		StringBuilder sbCharacters = new StringBuilder();
		StringBuilder sbPassword = new StringBuilder();
		SecureRandom tRandom = new SecureRandom();

		//collect the characters of the ticked groups
		if (bUpperCase) sbCharacters.append(sUpperCase);
		if (bLowerCase) sbCharacters.append(sLowerCase);
		if (bNumbers) sbCharacters.append(sNumbers);
		if (bSpecial) sbCharacters.append(sSpecial);

		if (sbCharacters.length() > 0) {
			for (int i = 0; i < iLength; i++) {
				sbPassword.append(sbCharacters.charAt(tRandom.nextInt(sbCharacters.length())));
			}
		}
		return sbPassword.toString();
	}
}
