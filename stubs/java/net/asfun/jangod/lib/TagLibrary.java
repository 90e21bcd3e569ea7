// Stand-in for the Jangod template engine's tag registry (net.asfun.jangod): the built-in for and if
// tags, and those an application adds.
package net.asfun.jangod.lib;

import net.asfun.jangod.lib.tag.ForTag;
import net.asfun.jangod.lib.tag.IfTag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TagLibrary {

    private static final Map<String, Tag> tags = new ConcurrentHashMap<>();

    static {
        // Only for and if exist here; Jangod also has tags such as include and set.
        addTag(new ForTag());
        addTag(new IfTag());
    }

    public static void addTag(Tag tag) {
        tags.put(tag.getName(), tag);
    }

    public static Tag getTag(String name) {
        return tags.get(name);
    }
}
