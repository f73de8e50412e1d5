package de.renrebex.crypto.zip.impl;

/**
 * Counterpart of AESDecrypter; callers read salt and password verification bytes to write
 * alongside the encrypted data.
 */
public interface AESEncrypter {

  /**
   * Encrypt compressed source data
   * 
   * @param buffer Left compressed data at runtime but returns encrypted compressed data
   * @param lengthToRead  Length to read
   */
  void encrypt(byte[] buffer, int lengthToRead);
  
  /**
   * Retrieve final authentication bytes
   */
  byte[] getFinalAuthentication();
  
  byte[] getSalt();
  
  byte[] getPwVerification();
}
