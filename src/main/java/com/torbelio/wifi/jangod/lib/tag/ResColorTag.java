/*
 * Template tag that turns a colour resource name into a CSS hex colour.
 */
package com.torbelio.wifi.jangod.lib.tag;

import android.content.Context;

import com.torbelio.record.RecordApp;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.tree.NodeList;

/**
 * {% rcolor name %}: the app's colour resource of that name, as #RRGGBB for the pages' styles.
 */
public class ResColorTag implements Tag {

    @Override
    public String interpreter(NodeList carries, String helpers, JangodInterpreter interpreter) throws InterpretException {
        Context context = RecordApp.getContext();
        // getIdentifier returns 0 when no colour has that name, so a bad name fails the render
        // instead of printing a wrong value.
        int id = context.getResources().getIdentifier(helpers, "color", context.getPackageName());
        if (id == 0) {
            throw new InterpretException("no colour resource " + helpers);
        }
        // The mask drops the alpha byte and %06X pads to six digits: 0xFF3F51B5 gives #3F51B5, and
        // 0xFF00000A gives #00000A.
        return String.format("#%06X", 0xFFFFFF & context.getResources().getColor(id));
    }

    @Override
    public String getEndTagName() {
        return null;
    }

    @Override
    public String getName() {
        return "rcolor";
    }
}
