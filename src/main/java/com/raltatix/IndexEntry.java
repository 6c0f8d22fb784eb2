package com.raltatix;

import java.io.Serializable;

/** One entry of a CacheIndex, written as short id, int value, byte flag. */
final class IndexEntry implements Serializable {
	
	/**
	 * The fields are declared in the order they are written: id, value, flag.
	 */
	protected short id;
	protected int value;
	protected byte flag;

}
