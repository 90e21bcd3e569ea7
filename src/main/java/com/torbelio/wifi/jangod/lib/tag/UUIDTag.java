/*
 * Template tag with no argument and no body that prints a new random UUID, 36 characters with
 * dashes, on each render.
 */
package com.torbelio.wifi.jangod.lib.tag;

import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.tree.NodeList;

import java.util.UUID;

/**
 * {% uuid %}: a fresh random id each time it is rendered.
 */
public class UUIDTag implements Tag {

    @Override
    public String interpreter(NodeList carries, String helpers, JangodInterpreter interpreter) {
        // Two uses in one page give two different ids.
        return UUID.randomUUID().toString();
    }

    @Override
    public String getEndTagName() {
        return null;
    }

    @Override
    public String getName() {
        return "uuid";
    }
}
