// Stand-in for the Jangod template engine's if tag (net.asfun.jangod): {% if variable %} ... {% endif %}
// renders its body when the variable is set and not false, zero or empty.
package net.asfun.jangod.lib.tag;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.tree.NodeList;

import java.util.Collection;

public class IfTag implements Tag {

    @Override
    public String interpreter(NodeList carries, String helpers, JangodInterpreter interpreter) throws InterpretException {
        Object value = interpreter.retraceVariable(helpers);
        boolean truth = value != null;
        if (value instanceof Boolean) {
            truth = (Boolean) value;
        } else if (value instanceof CharSequence) {
            truth = ((CharSequence) value).length() > 0;
        } else if (value instanceof Collection) {
            truth = !((Collection<?>) value).isEmpty();
        } else if (value instanceof Number) {
            truth = ((Number) value).doubleValue() != 0;
        }
        return truth ? interpreter.render(carries) : "";
    }

    @Override
    public String getEndTagName() {
        return "endif";
    }

    @Override
    public String getName() {
        return "if";
    }
}
