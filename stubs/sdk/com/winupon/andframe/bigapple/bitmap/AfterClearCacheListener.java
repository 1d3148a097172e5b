// Stand-in for the bigapple framework's cache-clearing listener. The app only passes it through, so it has no methods.
package com.winupon.andframe.bigapple.bitmap;

public interface AfterClearCacheListener {
}
