// Stand-in for the Jangod template engine's tag interface (net.asfun.jangod): a {% name helpers %} tag,
// with a body up to its end tag when getEndTagName() is not null.
package net.asfun.jangod.lib;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.tree.NodeList;

public interface Tag {

    /**
     * @param carries the nodes between this tag and its end tag (empty for a tag without one)
     * @param helpers what follows the tag's name inside {% %}, trimmed
     */
    String interpreter(NodeList carries, String helpers, JangodInterpreter interpreter) throws InterpretException;

    String getEndTagName();

    String getName();
}
