/*
 * Checks CacheFile over a slot file that CacheWriter fills through a shared CacheStore. It covers
 * counting blocks, loading an entry as a range of block indices, releasing it, and dropping the
 * file when it is empty or holds bad data. It also checks the byte layout CacheIndex.writeTo
 * produces and that a failing stream makes it return false.
 */
package com.raltatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheFileTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	// type 3 first, then bytes that do not pack below the 100-byte minimum
	private static byte[] block(long seed) {
		byte[] data = new byte[200];
		new Random(seed).nextBytes(data);
		// The first byte is forced to 3 because, as the next test shows, other types are dropped.
		data[0] = 3;
		return data;
	}
	
	@Test
	public void readsCountsAndReleasesEntries() {
		File file = new File(tmp.getRoot(), "slots");
		CacheStore store = new CacheStore(file);
		CacheWriter writer = new CacheWriter(store);
		for(long id=1; id<=3; id++)
			writer.storeBlock(id, block(id));
		CacheFile cache = new CacheFile(store);
		assertEquals(3, cache.countBlocks());
		// Three blocks are stored; asking for 2 gives indices 0 to 1. Releasing them leaves one
		// block.
		CacheEntry entry = cache.loadEntry(2);
		assertArrayEquals(new int[] {0, 1}, entry.blockRange);
		cache.releaseEntry(entry);
		assertEquals(1, cache.countBlocks());
		// Asking for 5 when only block 2 is left gives just {2, 2}. Releasing that last entry
		// deletes the file.
		entry = cache.loadEntry(5);
		assertArrayEquals(new int[] {2, 2}, entry.blockRange);
		cache.releaseEntry(entry);
		assertFalse(file.exists());
	}
	
	@Test
	public void dropsMissingFileBadTypeAndTinyEntry() {
		File file = new File(tmp.getRoot(), "slots");
		CacheStore store = new CacheStore(file);
		CacheFile cache = new CacheFile(store);
		assertEquals(0, cache.countBlocks());
		assertNull(cache.loadEntry(1));
		// A block of type 5 loads as null and the file is deleted; a two-byte block of type 3 is
		// dropped the same way.
		new CacheWriter(store).storeBlock(1L, new byte[] {5, 0});
		assertNull(cache.loadEntry(1));
		assertFalse(file.exists());
		new CacheWriter(store).storeBlock(1L, new byte[] {3, 0});
		assertNull(cache.loadEntry(1));
		assertFalse(file.exists());
	}
	
	@Test
	public void writesIndexOrReportsWriteError() throws Exception {
		CacheIndex index = new CacheIndex();
		IndexEntry entry = new IndexEntry();
		entry.id = 7;
		entry.value = 300;
		entry.flag = 1;
		index.entries.add(entry);
		index.entryCount = 1;
		index.length = 12;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertTrue(index.writeTo(new DataOutputStream(bytes)));
		// The bytes after the leading 2 and four zeros are: length 12 and count 1 as two-byte
		// big-endian values, id 7 as two bytes, value 300 as four bytes (1*256 + 44), and flag 1
		// as one byte.
		assertArrayEquals(new byte[] {2, 0, 0, 0, 0, 0, 12, 0, 1, 0, 7, 0, 0, 1, 44, 1}, bytes.toByteArray());
		FileOutputStream closed = new FileOutputStream(tmp.newFile());
		closed.close();
		// Writing to a closed FileOutputStream throws an IOException, which writeTo reports as
		// false instead of throwing.
		assertFalse(index.writeTo(new DataOutputStream(closed)));
	}

}
