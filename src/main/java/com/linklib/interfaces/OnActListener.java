/*
 * Fired when a data scan ends, on the scan's thread, even when the scan failed.
 */
package com.linklib.interfaces;

public interface OnActListener {
    void onGetDataOver();
}
