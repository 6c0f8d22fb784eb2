// Stand-in for Fresco (1.3.0 fails under the SDK 35 host and later versions need native libraries): what a drawee view shows.
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
