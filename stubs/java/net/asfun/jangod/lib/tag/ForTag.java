// Stand-in for the Jangod template engine's for tag (net.asfun.jangod): {% for item in items %} ...
// {% endfor %} renders its body once for each element of an Iterable.
package net.asfun.jangod.lib.tag;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.tree.NodeList;

public class ForTag implements Tag {

    @Override
    public String interpreter(NodeList carries, String helpers, JangodInterpreter interpreter) throws InterpretException {
        String[] parts = helpers.split("\\s+in\\s+");
        if (parts.length != 2) {
            throw new InterpretException("for needs 'item in items': " + helpers);
        }
        Object items = interpreter.retraceVariable(parts[1].trim());
        StringBuilder out = new StringBuilder();
        // Only an Iterable loops in this stub; an array renders nothing, though Jangod's for tag
        // also walks arrays.
        if (items instanceof Iterable) {
            for (Object item : (Iterable<?>) items) {
                interpreter.enterScope();
                try {
                    interpreter.assignRuntimeScope(parts[0].trim(), item);
                    out.append(interpreter.render(carries));
                } finally {
                    interpreter.exitScope();
                }
            }
        }
        return out.toString();
    }

    @Override
    public String getEndTagName() {
        return "endfor";
    }

    @Override
    public String getName() {
        return "for";
    }
}
