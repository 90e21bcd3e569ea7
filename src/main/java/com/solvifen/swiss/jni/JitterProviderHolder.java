/*
 * Holds the single JitterProvider, created eagerly when this class initializes.
 */
package com.solvifen.swiss.jni;

class JitterProviderHolder {
    protected static JitterProvider instance = new JitterProvider();
}
