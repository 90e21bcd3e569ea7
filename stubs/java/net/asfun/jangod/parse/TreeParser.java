// Stand-in for the Jangod template engine's parser (net.asfun.jangod): splits a template into text,
// {{ variable }} and {% tag helpers %} nodes, a tag with an end tag holding what lies up to it.
package net.asfun.jangod.parse;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.lib.TagLibrary;
import net.asfun.jangod.tree.NodeList;
import net.asfun.jangod.tree.TagNode;
import net.asfun.jangod.tree.TextNode;
import net.asfun.jangod.tree.VariableNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TreeParser {

    private static final Pattern TOKEN = Pattern.compile("\\{\\{(.*?)\\}\\}|\\{%(.*?)%\\}", Pattern.DOTALL);

    public static NodeList parse(String template) throws InterpretException {
        NodeList top = new NodeList();
        Deque<TagNode> open = new ArrayDeque<>();
        Matcher m = TOKEN.matcher(template);
        int last = 0;
        while (m.find()) {
            NodeList current = open.isEmpty() ? top : open.peek().getChildren();
            if (m.start() > last) {
                current.add(new TextNode(template.substring(last, m.start())));
            }
            last = m.end();
            if (m.group(1) != null) {
                // The whole text inside {{ }} becomes the variable path here, so a Jangod filter
                // after | is not applied and makes the lookup find nothing, which then renders as
                // empty text.
                current.add(new VariableNode(m.group(1).trim()));
                continue;
            }
            String[] words = m.group(2).trim().split("\\s+", 2);
            String helpers = words.length > 1 ? words[1] : "";
            if (!open.isEmpty() && words[0].equals(open.peek().getTag().getEndTagName())) {
                open.pop();
                continue;
            }
            Tag tag = TagLibrary.getTag(words[0]);
            if (tag == null) {
                throw new InterpretException("unknown tag: " + words[0]);
            }
            TagNode node = new TagNode(tag, helpers);
            current.add(node);
            if (tag.getEndTagName() != null) {
                open.push(node);
            }
        }
        if (!open.isEmpty()) {
            throw new InterpretException("missing {% " + open.peek().getTag().getEndTagName() + " %}");
        }
        if (last < template.length()) {
            top.add(new TextNode(template.substring(last)));
        }
        return top;
    }
}
