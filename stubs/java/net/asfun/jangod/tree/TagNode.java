// Stand-in for the Jangod template engine's parse tree (net.asfun.jangod): a {% tag %} with its body.
package net.asfun.jangod.tree;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.lib.Tag;

public class TagNode extends Node {

    private final Tag tag;
    private final String helpers;
    private final NodeList children = new NodeList();

    public TagNode(Tag tag, String helpers) {
        this.tag = tag;
        this.helpers = helpers;
    }

    public Tag getTag() {
        return tag;
    }

    public NodeList getChildren() {
        return children;
    }

    @Override
    public String render(JangodInterpreter interpreter) throws InterpretException {
        return tag.interpreter(children, helpers, interpreter);
    }
}
