/*
 * Decrypts a wrapped stream with a repeating key that is stored at the start of the stream itself.
 * The constructor reads keyLength bytes from the source and builds one index from each byte and
 * its neighbour. Each index then picks a key entry from lookup. After that, both read methods XOR
 * every source byte with key[position % keyLength]. The position counter is shared, so the key
 * keeps cycling across mixed single-byte and array reads.
 */
package art.color.planet.paint.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解密数据流。
 */
public class DecryptingInputStream extends InputStream {

  private static final int[] lookup = {};

  private int position = 0;
  protected volatile InputStream source;
  private int[] key;
  private int keyLength;

  /**
   * 构造方法。
   */
  public DecryptingInputStream(final InputStream source, final int keyLength)
      throws IOException {
    this.source = source;
    this.keyLength = keyLength;
    this.key = readDecryptKey(keyLength);
  }

  /**
   * Each index joins the low nibble of byte i and the high nibble of byte i+1, wrapping at the
   * end, so it is in 0..255. For example, {0x12, 0x34} gives 0x23, then 0x41.
   */
  private int[] deriveIndices(byte[] encrypted) {
    int[] indices = new int[encrypted.length];
    for (int i = 0; i < encrypted.length; i++) {
      int index1 = i;
      int index2 = (i + 1) % encrypted.length;
      indices[index1] = ((encrypted[index1] & 15) << 4) | ((encrypted[index2] & 0xF0) >> 4);
    }
    return indices;
  }

  private int[] readDecryptKey(int keyLength) throws IOException {
    if (source == null) {
      throw new IOException("InputStream is null when getDecryptKey.");
    }
    byte[] encrypted = new byte[keyLength];
    int off = 0;
    // A single read may return fewer bytes than requested, so this loops until the whole key
    // header is filled. If the stream ends first, an IOException is thrown.
    while (off < keyLength) {
      int count = source.read(encrypted, off, keyLength - off);
      if (count == -1) {
        throw new IOException("Data Error when getDecryptKey.");
      }
      off += count;
    }
    int[] indices = deriveIndices(encrypted);
    int[] decrypted = new int[indices.length];
    for (int i = 0; i < indices.length; i++) {
      decrypted[i] = lookup[indices[i]];
    }
    return decrypted;
  }

  @Override
  public void close() throws IOException {
    source.close();
  }

  @Override
  public int read() throws IOException {
    final int b = source.read();
    // position advances on every call, so it must stay in step with the bytes consumed for later
    // XOR offsets to line up.
    byte plain = (byte) ((key[position++ % keyLength]) ^ b);
    // InputStream.read() must return 0..255, so the byte is widened without sign
    return b == -1 ? -1 : plain & 0xFF;
  }

  @Override
  public int read(byte[] b) throws IOException {
    byte[] temp = new byte[b.length];
    // At end of stream byteRead is -1, so the loop does nothing and -1 is passed back.
    int byteRead = source.read(temp);
    for (int i = 0; i < byteRead; i++) {
      b[i] = (byte) (temp[i] ^ key[position++ % keyLength]);
    }
    return byteRead;
  }
}
