package com.altarel.mobile.android;

/**
 * Marker for classes that are named only outside the code, such as views in layouts, and must be
 * kept whole when the code is shrunk. It declares no members.
 */
public interface Keep {
}
