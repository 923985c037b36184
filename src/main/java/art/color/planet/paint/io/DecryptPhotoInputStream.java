/*
 * Reads an n-byte header from the wrapped stream and turns it into an n-entry key. The constructor
 * reads this header right away, so the stream must start at the header. After that, every byte
 * read is XORed with the key, cycling through it. Both read methods share mIndex, so mixing them
 * keeps one running key position.
 */
package art.color.planet.paint.io;

import java.io.IOException;
import java.io.InputStream;

public class DecryptPhotoInputStream extends InputStream {

	//密钥 (placeholder: the real 256-entry substitution table goes here)
	private static final int keyArray[] = new int[256];

	protected volatile InputStream in;

	/**
	 * Holds n values; the byte at read position p is XORed with key[p % n].
	 */
	private int key[];
	private int mIndex = 0;

	/** 密钥长度 */
	private int n;

	/**
	 *
	 * @param in
	 *            输入流，源数据
	 * @param n
	 *            密钥长度
	 * @throws IOException
	 */
	public DecryptPhotoInputStream(InputStream in, int n) throws IOException {
		this.in = in;
		this.n = n;
		this.key = this.getDecryptKey(n);
	}

	/**
	 * Builds each output value from the low nibble of byte i and the high nibble of the next byte,
	 * wrapping to byte 0 for the last one. For example, {0x12, 0x34} gives {0x23, 0x41}. Every
	 * result is in 0..255, so it can index keyArray.
	 */
	private int[] decode_header(byte[] input) {
		int[] output = new int[input.length];
		int j;
		for (int i = 0; i < input.length; i = j) {
			j = i + 1;
			byte right_byte = input[j % input.length];
			byte left_byte = input[i];
			int decode_byte = (left_byte&0xf)<<4;
			decode_byte |= (right_byte&0xf0)>>4;
			output[i] = decode_byte;
		}
		return output;
	}

	// 生成解密密钥
	private int[] getDecryptKey(int n) throws IOException {
		if (this.in == null) {
			throw new IOException("InputStream is null when getDecryptKey.");
		}
		byte buf[] = new byte[n];
		int off = 0;
		// A single read may return fewer bytes than asked for, so this loops until all n header
		// bytes have arrived.
		while (off < n) {
			int count = this.in.read(buf, off, n - off);
			if (count == -1) {
				throw new IOException("Data Error when getDecryptKey.");
			}
			off += count;
		}
		int[] index = decode_header(buf);
		int key[] = new int[index.length];
		for (int i = 0; i < index.length; i++) {
			key[i] = keyArray[index[i]];
		}
		return key;
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}

	@Override
	public int read() throws IOException {
		int inByte = this.in.read();
		byte outByte = (byte) (inByte ^ this.key[(this.mIndex++) % this.n]);
		if (inByte == -1) {
			return -1;
		}

		// Masking keeps results in 0..255, so a decrypted 0xFF byte is not mistaken for end of
		// stream.
		return outByte & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		byte[] a = new byte[b.length];
		// On end of stream the loop does nothing and -1 is returned. Otherwise only the first
		// length bytes of b are written.
		int length = this.in.read(a);
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (a[i] ^ this.key[(this.mIndex++) % this.n]);
		}
		return length;
	}
}
