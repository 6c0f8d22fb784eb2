package com.raltatix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.zip.GZIPOutputStream;

/**
 * One slot cache file and the codecs its readers and writers share: a bitmap of BITMAP_SIZE
 * bytes (one bit a slot), a four-byte next-slot index, then 1500-byte slots of gzip data.
 */
final class CacheStore {
	
	/**
	 * 100 bytes hold 800 slot bits. The next-slot index takes bytes 100 to 103, and slot n starts
	 * at byte 104 + 1500 n.
	 */
	private static final int BITMAP_SIZE = 100;
	private File file;
	
	protected CacheStore(File file) {
		this.file = file;
	}
	
	// every block goes to the one file; its slot comes from the file's own index
	protected final File getWriteFile(long blkID) {
		return this.file;
	}
	
	// null while nothing has been written
	protected final File getReadFile() {
		return this.file.exists() ? this.file : null;
	}
	
	protected final int getBitmapSize() {
		return BITMAP_SIZE;
	}
	
	protected static BitSet toBitSet(byte[] bytes) {
		// Bit i is bit i % 8 of byte i / 8.
		return BitSet.valueOf(bytes);
	}
	
	// always the whole bitmap, so cleared high bits are written back and the index after it stays put
	protected static byte[] toBytes(BitSet bits) {
		return Arrays.copyOf(bits.toByteArray(), BITMAP_SIZE);
	}
	
	protected static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(data);
		// Closing writes the gzip trailer, and output read before that would be incomplete.
		gos.close();
		return bos.toByteArray();
	}

}
