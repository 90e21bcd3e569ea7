/*
 * Empty package-private class with no members or behaviour.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

class BluetoothPlaceholder {
}
