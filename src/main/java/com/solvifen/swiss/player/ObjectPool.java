package com.solvifen.swiss.player;

import java.util.ArrayDeque;

/**
 * Thread-safe pool of reusable objects; acquire() hands out a released one or a new one from the
 * factory.
 */
class ObjectPool<T> {

    private final PoolFactory factory;
    private final String name;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    ObjectPool(PoolFactory factory, String name) {
        this.factory = factory;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    synchronized T acquire() {
        // push and poll both work at the head, so the most recently released object is reused
        // first.
        T item = free.poll();
        // Unchecked cast: the factory must make objects of type T, or the failure shows up at the
        // caller.
        return item != null ? item : (T) factory.create();
    }

    synchronized void release(T item) {
        // Null is dropped. An object released twice is handed out twice.
        if (item != null) {
            free.push(item);
        }
    }

    @Override
    public String toString() {
        return name + " pool, " + free.size() + " free";
    }
}
