/*
 * Wraps a DefaultBluetoothSource and forwards listener and start calls to it only after a
 * Checks.isNonNull test on the wrapped source.
 */
package com.solvifen.swiss.sdk.module.bluetooth2;

import com.solvifen.swiss.sdk.util.Checks;

public class SafeBluetoothSource implements BluetoothSource {
    private BluetoothSource source = new DefaultBluetoothSource();

    @Override
    public void setListener(HeadsetListener listener) {
        if (Checks.isNonNull(source)) {
            source.setListener(listener);
        }
    }

    @Override
    public void start() {
        if (Checks.isNonNull(source)) {
            source.start();
        }
    }
}
