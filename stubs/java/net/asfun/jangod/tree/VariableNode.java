// Stand-in for the Jangod template engine's parse tree (net.asfun.jangod): {{ variable }}, written
// HTML-escaped, nothing when unset.
package net.asfun.jangod.tree;

import net.asfun.jangod.interpret.JangodInterpreter;

public class VariableNode extends Node {

    private final String variable;

    public VariableNode(String variable) {
        this.variable = variable;
    }

    @Override
    public String render(JangodInterpreter interpreter) {
        Object value = interpreter.retraceVariable(variable);
        if (value == null) {
            return "";
        }
        return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
