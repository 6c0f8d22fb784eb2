/*
 * Reads back the slot file CacheWriter produces. The file holds a 100-byte slot bitmap, then the
 * next slot index as an int, then per block its packed length, its id as a long and its
 * GZIP-compressed bytes. The second test checks two things. The slot index wraps to 0 after the
 * last slot. A stored index that is out of range makes the writer delete the file.
 */
package com.raltatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheWriterTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void appendsCompressedBlocksAndAdvancesIndex() throws Exception {
		File file = new File(tmp.getRoot(), "slots");
		CacheWriter writer = new CacheWriter(new CacheStore(file));
		writer.storeBlock(7L, new byte[] {3, 1, 2});
		writer.storeBlock(8L, new byte[] {4, 5});
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		byte[] bitmap = new byte[100];
		in.readFully(bitmap);
		// After two stores the first bitmap byte is 3, with the two lowest bits set, and the next
		// slot is 2.
		assertEquals(3, bitmap[0]);
		assertEquals(2, in.readInt());
		byte[] packed = new byte[in.readInt()];
		assertEquals(7L, in.readLong());
		in.readFully(packed);
		in.close();
		byte[] data = new byte[3];
		new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(packed))).readFully(data);
		assertArrayEquals(new byte[] {3, 1, 2}, data);
	}
	
	@Test
	public void wrapsIndexAfterLastSlotAndDeletesFileWithBadIndex() throws Exception {
		File file = new File(tmp.getRoot(), "slots");
		// 100 bitmap bytes give 800 slots, so 799 is the last. Filling it sets the top bit of byte
		// 99 (0x80), and the next slot wraps to 0.
		writeHeader(file, 799);
		new CacheWriter(new CacheStore(file)).storeBlock(1L, new byte[] {3});
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		raf.seek(99);
		assertEquals(0x80, raf.read());
		assertEquals(0, raf.readInt());
		raf.close();
		// A next slot of -1 is not a valid index, so the writer deletes the file.
		writeHeader(file, -1);
		new CacheWriter(new CacheStore(file)).storeBlock(2L, new byte[] {3});
		assertFalse(file.exists());
	}
	
	/**
	 * Writes an all-zero bitmap and the next-slot int, with no blocks after them.
	 */
	private static void writeHeader(File file, int nextSlot) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.write(new byte[100]);
		out.writeInt(nextSlot);
		out.close();
	}

}
