/*
 * Holds an index header and its entries; writeTo writes them big-endian in a fixed order and
 * returns true only when every write succeeds.
 */
package com.raltatix;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

final class CacheIndex implements Serializable {
	
	protected final Boolean writeTo(DataOutputStream stream) {
		Boolean result = false;
		try { 
			stream.writeByte(version);
				stream.writeShort(flags);
				stream.writeInt(length);
			stream.writeByte(type);
			stream.writeByte(entryCount);
			// Writes entryCount entries, not entries.size(), so the list needs at least that many
			// IndexEntry items.
			for(int i=0; i<entryCount; i++) {
				stream.writeShort(((IndexEntry) entries.get(i)).id);
				stream.writeInt(((IndexEntry) entries.get(i)).value);
				stream.writeByte(((IndexEntry) entries.get(i)).flag);
			}
			result = true;
		} catch (IOException e) {
			
		}
		return result;
	}
	
	private byte version = (byte)2;
	protected short flags = (short)0;
	protected int length = 0;
	protected byte type = (byte)0;
	protected byte entryCount = (byte)0;
	protected ArrayList entries = new ArrayList();

}
