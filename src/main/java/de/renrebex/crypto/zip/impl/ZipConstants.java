package de.renrebex.crypto.zip.impl;

/**
 * A interface defining the fields from the arch file's section header
 * 
 */
public interface ZipConstants {
  
  /*
   * Signatures used (and tested) as helper marks in archive sections 
   */
  public static final long LOCSIG = 67324752L; // "PK\003\004"
  /**
   * Each value is the little-endian reading of its four marker bytes; "PK\003\004" gives
   * 0x04034B50 = 67324752.
   */
  public static final long EXTSIG = 134695760L; // "PK\007\010"
  public static final long CENSIG = 33639248L; // "PK\001\002"
  public static final long ENDSIG = 101010256L; // "PK\005\006"
}
