// Stand-in for the Jangod template engine's parse tree (net.asfun.jangod): one piece of a template.
package net.asfun.jangod.tree;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;

public abstract class Node {

    public abstract String render(JangodInterpreter interpreter) throws InterpretException;
}
