/*
 * Reads cached blocks back from a file laid out as a bitmap of used slots, then a 4-byte int, then
 * 1500-byte slots. Each slot holds an int size, a long id and gzip data. countBlocks counts set
 * bitmap bits, and loadEntry walks from the first used slot to a slot picked by the hash, wrapping
 * the checked blocks in a CacheEntry. releaseEntry clears that entry's bits and deletes the file
 * once none remain. Each method reopens the shared raf and file fields under the object lock and
 * closes raf before returning; with CacheSettings.debug set it returns at once.
 */
package com.raltatix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.zip.GZIPInputStream;

public final class CacheFile {
	
	private RandomAccessFile raf;
	private File file = null;
	private CacheStore store;
	
	protected CacheFile(CacheStore cs) {
		this.store = cs;
	}
	
	// returns the first byte of the unpacked block
	private static byte decompress(byte[] bytes) {
		byte[] out;
	    out = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			GZIPInputStream gis = new GZIPInputStream(bis);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while( (len = gis.read(buffer, 0, buffer.length)) != -1 ) bos.write(buffer, 0, len);
			out = bos.toByteArray();
			bos.flush(); bos.close(); gis.close(); bis.close();
		} catch (Exception e) {}
		return out[0];
	}
	
	// offset of the last wanted block, moved back until it lies inside the file
	private static int alignOffset(int firstUsedOffset, int length, int bitIndex) {
		// Example: with bitmap size 16 and first used slot 2, firstUsedOffset is 3020; hash 3
		// gives 3020+2*1500=6020, and for a 6000-byte file one step back gives 4520.
		int 
			offset = firstUsedOffset + (bitIndex-1)*1500,
			result = offset;
		while( result >= length ) 
			result -= 1500;
		return result;
	}
	
	/**
	 * Byte offset of the first set bit's slot, past the bitmap and the 4-byte int; stays 0 when no
	 * bit is set.
	 */
	private int firstUsedOffset(BitSet bimap) {
		int firstUsedOffset = 0;
		for( int i=0; i<bimap.length(); i++ )
			if(bimap.get(i)) {
				firstUsedOffset = store.getBitmapSize()+i*1500+4;
				break;
			}
		return firstUsedOffset;
	}
	
	// null as soon as a block has a bad size or an unexpected type
	private ArrayList readBlocks(int offset, int alignedOffset) {
		int sz;
		byte[] block;
		ArrayList blocks = new ArrayList();
		// Inclusive bound, so the slot at alignedOffset is read too; an IOException on one slot
		// skips it and the loop goes on.
		for(int i = offset; i<=alignedOffset; i+=1500 ) {
			try {
				raf.seek(i);
				// Slot header: int size, then the long block id, which is read only to skip past
				// it.
				sz = raf.readInt();
				raf.readLong();
				if( (sz<=0) || (sz>1500) ) return null;
				block = new byte[sz];
				raf.read(block);
				byte tile = decompress(block);
				if( (tile!=3) && (tile!=4) && (tile!=41) ) return null; 
				blocks.add(block);
			} catch (IOException e) {}
		}
		return blocks;
	}
	
	/**
	 * Reads from raf's current position, so it must run right after the file is opened; null on a
	 * read error.
	 */
	private BitSet readBitSet() {
		BitSet bitMap = null;
		byte[] bimap = new byte[store.getBitmapSize()]; 
		try {
			raf.read(bimap);
			bitMap = CacheStore.toBitSet(bimap);
		} catch (IOException e) {
			bitMap = null;
		} 
		return bitMap;
	}
	
	protected final int countBlocks() {
		int count = 0;
		byte[] bimap;
		BitSet bitMap;
		
		synchronized (this) {
			this.file = this.store.getReadFile();
			try {
				if( this.file != null ) {
					raf = new RandomAccessFile(this.store.getReadFile(),"rw");
					bimap = new byte[this.store.getBitmapSize()];
					if(CacheSettings.debug&&(raf!=null)) try { raf.close(); return count; } catch (IOException e) {}
					raf.read(bimap);
					bitMap = CacheStore.toBitSet(bimap);
					// size() is the BitSet's bit capacity, so every loaded bit is checked.
					for( int i=0; i<bitMap.size(); i++ )
						if(bitMap.get(i)) count++;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (NullPointerException e) {
			} finally {
				if(raf!=null) try { raf.close(); } catch (IOException e) {}
			}
			this.file = null;
		}
		return count;
	}
		
	protected final CacheEntry loadEntry(int entryHash) {
		CacheEntry result = null;
		int offset, 
			alignedOffset;
		BitSet bitMap;
		ArrayList entry;
		
		synchronized (this) {
			if(this.store == null) return result;
			
			synchronized(this) {
				this.file = this.store.getReadFile();
				if( file == null ) { 
					return result; 
				}
				try { 
					raf = new RandomAccessFile(file,"rw");
					if(CacheSettings.debug&&(raf!=null)) try { raf.close(); return result; } catch (IOException e) {} 
					bitMap = readBitSet();
					if(bitMap==null) {
						file.delete();
						return result;
					}
					offset = firstUsedOffset(bitMap);
					alignedOffset = alignOffset(offset, (int)file.length(), entryHash);
					entry = readBlocks(offset, alignedOffset);
					if(entry==null) {
						file.delete();
						return result;
					}
					// Turns byte offsets back into slot indices: with bitmap size 16, offsets 3020
					// and 4520 give slots 2 and 3.
					int entryRange[] = { (offset-store.getBitmapSize()-4)/1500, (alignedOffset-store.getBitmapSize()-4)/1500  }; 
					result = new CacheEntry(file, entry, entryRange);
				} catch (FileNotFoundException e) { 
					result = null; 
				} catch (Exception e) { 
					result = null;
				} finally { 
					if(raf!=null) try { raf.close(); } catch (Exception ex) {}
				}
				// A failed load, or an entry whose size is not strictly between 100 and 5242880,
				// deletes the whole file.
				if( (result == null) || ( result.getSize() <= 100 ) || ( result.getSize() >= 5242880 ) ) {
					file.delete();
					file = null;
					result = null;
				}
			}
		}
		return result;
	}
	
	protected final void releaseEntry(CacheEntry cacheEntry) {
		BitSet bimap = null;
		byte[] offsetData;
		File cacheFile;
		
		synchronized (this) {
			synchronized( this ) {
				this.file = cacheEntry.file;
				cacheFile = this.file;
				if( cacheFile == null ) return;
				try {
					raf = new RandomAccessFile(cacheFile,"rw");
					offsetData = new byte[this.store.getBitmapSize()]; 
					if(CacheSettings.debug&&(raf!=null)) try { raf.close(); return; } catch (IOException e) {}
					raf.read(offsetData);
					bimap = CacheStore.toBitSet(offsetData);
					// Only releasable entries clear their bits, both range ends included, and the
					// bitmap is rewritten at offset 0.
					if(cacheEntry.isReleasable()) {
						for(int i=cacheEntry.blockRange[0]; i<=cacheEntry.blockRange[1]; i++ )
							bimap.set(i,false);
						raf.seek(0);
						raf.write(CacheStore.toBytes(bimap));
					}
				} catch( FileNotFoundException e ) { 
				} catch (IOException e) {
				} finally { 
					if(raf!=null) try { raf.close(); } catch (IOException e) {}
				}
				// An empty bitmap means no slot is in use, so the file is removed.
				if(bimap!=null && bimap.isEmpty()) cacheFile.delete();
				this.file = null;
			}
		}
	}

}
