package de.renrebex.crypto.zip.impl;

/**
 * AESDecrypter is an interface that specifies the basic behaviour of classes that decrypt AES encrypted archive file data.
 * 
 */
public interface AESDecrypter {

  /**
   * Decrypt encrypted and compressed source data
   * 
   * @param buffer Left encrypted compressed data at runtime but returns decrypted compressed data
   * @param lengthToRead  Length to decrypt
   */
  void decrypt(byte[] buffer, int lengthToRead);

  /**
   * Retrieve final authentication bytes
   */
  byte[] getFinalAuthentication();

}
