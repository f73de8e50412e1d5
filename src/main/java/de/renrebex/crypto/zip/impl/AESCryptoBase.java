package de.renrebex.crypto.zip.impl;

/**
 * This class encapsulates commonly used values in AES encryption resp. decryption processes
 * 
 */
public class AESCryptoBase {

  // Default count of iterations 
  public static final int ITERATION_COUNT = 1000;
  
  // Default AES encryption key size in bits
  public static final int KEY_SIZE_BIT = 256;
  
  // Default AES encryption key size in bytes
  public static final int KEY_SIZE_BYTE = KEY_SIZE_BIT / 8;
  
  // Key used to encrypt/decrypt data
  protected byte cryptoKeyBytes[];

  // SaltBytes used for encryption/decryption of data
  protected byte saltBytes[];
  
  // Block size in bytes
  protected int blockSize;
  
  // Password verification bytes
  protected byte pwVerificationBytes[];

  // Authentication code bytes
  protected byte authenticationCodeBytes[];
  
  // Special nonce which will be used to encrypt/decrypt data
  protected int nonce;
}
