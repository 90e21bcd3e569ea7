// Stand-in for the Jangod template engine's parse tree (net.asfun.jangod): text copied as it is.
package net.asfun.jangod.tree;

import net.asfun.jangod.interpret.JangodInterpreter;

public class TextNode extends Node {

    private final String text;

    public TextNode(String text) {
        this.text = text;
    }

    @Override
    public String render(JangodInterpreter interpreter) {
        return text;
    }
}
