/*
 * Holds the eight-byte signature that begins every PNG file.
 */
package support;

public abstract class PngSignature {
  public static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
}
