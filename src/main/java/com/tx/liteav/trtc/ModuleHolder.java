/*
 * Holds a single static ModuleHolder slot that starts as null.
 */
package com.tx.liteav.trtc;

public final class ModuleHolder {
    public static ModuleHolder instance = null;
}
