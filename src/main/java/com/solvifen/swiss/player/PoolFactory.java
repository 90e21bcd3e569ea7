package com.solvifen.swiss.player;

/**
 * Makes a new object when an ObjectPool has none to hand out.
 */
interface PoolFactory {
    /**
     * Each call must return a new object of the pool's element type.
     */
    Object create();
}
