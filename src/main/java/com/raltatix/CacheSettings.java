package com.raltatix;

/** Library-wide switches. */
final class CacheSettings {
	
	// set, it makes the readers close each file unread
	protected static boolean debug = false;

}
