// Stand-in for the Jangod template engine's interpreter (net.asfun.jangod): renders a template's
// text, {{ variable.key }} (HTML-escaped; keys look into Maps) and tags against nested variable scopes.
package net.asfun.jangod.interpret;

import net.asfun.jangod.parse.TreeParser;
import net.asfun.jangod.tree.Node;
import net.asfun.jangod.tree.NodeList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class JangodInterpreter {

    private final Deque<Map<String, Object>> scopes = new ArrayDeque<>();

    public JangodInterpreter(Map<String, ?> bindings) {
        scopes.push(new HashMap<>(bindings));
    }

    public String render(String template) throws InterpretException {
        return render(TreeParser.parse(template));
    }

    public String render(NodeList nodes) throws InterpretException {
        StringBuilder out = new StringBuilder();
        for (Node node : nodes) {
            out.append(node.render(this));
        }
        return out.toString();
    }

    public void enterScope() {
        scopes.push(new HashMap<>());
    }

    public void exitScope() {
        scopes.pop();
    }

    public void assignRuntimeScope(String name, Object value) {
        scopes.peek().put(name, value);
    }

    /** The value of a name, or of name.key.key... through Maps; null where any part is missing. */
    public Object retraceVariable(String variable) {
        String[] parts = variable.trim().split("\\.");
        Object value = null;
        for (Map<String, Object> scope : scopes) {
            if (scope.containsKey(parts[0])) {
                value = scope.get(parts[0]);
                break;
            }
        }
        for (int i = 1; i < parts.length && value != null; i++) {
            // Only Maps are looked into here; Jangod also reads properties of other objects, where
            // this stub gives null.
            value = value instanceof Map ? ((Map<?, ?>) value).get(parts[i]) : null;
        }
        return value;
    }
}
