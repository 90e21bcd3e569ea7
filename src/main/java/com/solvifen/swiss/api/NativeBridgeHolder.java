/*
 * Holds the one shared NativeBridge, created when this holder class is first loaded through
 * getInstance.
 */
package com.solvifen.swiss.api;

class NativeBridgeHolder {
    static final NativeBridge INSTANCE = new NativeBridge();

    NativeBridgeHolder() {
    }
}
