/*
 * Factory the AudioBuffer pool is given for creating fresh 1024-sample buffers.
 */
package com.solvifen.swiss.player;

final class AudioBufferFactory implements PoolFactory {

    @Override
    public Object create() {
        return createBuffer();
    }

    public AudioBuffer createBuffer() {
        return new AudioBuffer();
    }
}
