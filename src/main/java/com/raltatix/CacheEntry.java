package com.raltatix;

import java.io.File;
import java.util.ArrayList;

/** Blocks read from one cache file, with the first and last bitmap slot they came from. */
final class CacheEntry {
	
	protected File file;
	/**
	 * blockRange is {first, last} slot, both included, so {4, 6} covers 3 slots.
	 */
	protected int[] blockRange;
	/**
	 * The elements are byte arrays, as getSize casts them.
	 */
	private ArrayList blocks;
	
	protected CacheEntry(File file, ArrayList blocks, int[] blockRange) {
		this.file = file;
		this.blocks = blocks;
		this.blockRange = blockRange;
	}
	
	// bytes of the compressed blocks
	protected final int getSize() {
		int size = 0;
		for(int i=0; i<blocks.size(); i++)
			size += ((byte[]) blocks.get(i)).length;
		return size;
	}
	
	// only when every slot of the range was read, so no unread block is freed
	protected final boolean isReleasable() {
		return blocks.size() == blockRange[1]-blockRange[0]+1;
	}

}
