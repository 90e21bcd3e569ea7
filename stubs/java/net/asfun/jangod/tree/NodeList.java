// Stand-in for the Jangod template engine's parse tree (net.asfun.jangod): the nodes of a template,
// or of a tag's body.
package net.asfun.jangod.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeList implements Iterable<Node> {

    private final List<Node> nodes = new ArrayList<>();

    public void add(Node node) {
        nodes.add(node);
    }

    @Override
    public Iterator<Node> iterator() {
        return nodes.iterator();
    }
}
