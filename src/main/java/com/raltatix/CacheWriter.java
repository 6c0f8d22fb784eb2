package com.raltatix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;

public final class CacheWriter {
	
	private RandomAccessFile raf;
	private String fileName = "";
	private File file = null;
	private CacheStore store;
	
	protected CacheWriter( CacheStore cs ) {
		this.store = cs;
	}
	
	// file layout: bitmap, next block index, then blocks of 1500 bytes
	protected final synchronized void storeBlock( long blkID, byte[] data ) {
		int numBlocks;
		BitSet bimap;
		byte[] bimapData, encodedData;
		
		this.file = this.store.getWriteFile(blkID); 
		if( this.file == null ) return;
		
		try {
			this.raf = new RandomAccessFile(this.file,"rw");
			bimapData = new byte[this.store.getBitmapSize()];
			// A new or empty file reads -1 and starts at block 0; otherwise the int after the
			// bitmap is the next slot to write.
			numBlocks = raf.read( bimapData ) == -1 ? 0 : this.raf.readInt();
			bimap = CacheStore.toBitSet(bimapData);
			// A negative index or one beyond the bitmap's bit count marks the file corrupt, so it
			// is deleted.
			if( ((store.getBitmapSize()<<3)<(numBlocks<0 ? 0 : numBlocks)) || (numBlocks<0) ) {
				raf.close(); 
				file.delete();
				return;
			}
			// Slot start: bitmap, then the four-byte index, then numBlocks slots of 1500 bytes.
			int offset = this.store.getBitmapSize()+4+numBlocks*1500; 
			raf.seek(offset);
			encodedData = CacheStore.compress(data);
			if( encodedData.length > 1488 ) return;
			raf.writeInt(encodedData.length);
			raf.writeLong( blkID );
			// Compressed data longer than 1488 bytes would spill into the next slot, so it is not
			// stored; readBlocks rejects sizes over 1500.
			raf.write( encodedData );
			bimap.set(numBlocks, true);
			raf.seek( 0 );
			raf.write(CacheStore.toBytes(bimap));
			numBlocks ++;
			// wrap around once every bitmap slot has been used
			if( numBlocks == store.getBitmapSize()<<3  ) 
				numBlocks = 0; 
			raf.writeInt( numBlocks ); 
			if(!fileName.equalsIgnoreCase(file.getName())) {
				fileName = file.getName();
			} 
			file.length();
		} catch ( FileNotFoundException e ) { 
		} catch (IOException e) {
		} finally {
			if(raf!=null) try { raf.close(); } catch (IOException e) {}
		}
		file = null;
	}

}
