/*
 * Template tag that replaces a string resource name with its text in the phone's current language,
 * looked up through the app context.
 */
package com.torbelio.wifi.jangod.lib.tag;

import android.content.Context;

import com.torbelio.record.RecordApp;

import net.asfun.jangod.interpret.InterpretException;
import net.asfun.jangod.interpret.JangodInterpreter;
import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.tree.NodeList;

/**
 * {% rstr name %}: the app's string resource of that name, so the pages speak the phone's language.
 */
public class ResStrTag implements Tag {

    @Override
    public String interpreter(NodeList carries, String helpers, JangodInterpreter interpreter) throws InterpretException {
        Context context = RecordApp.getContext();
        // An id of 0 means no string has that name; throwing stops the render rather than leaving
        // a blank.
        int id = context.getResources().getIdentifier(helpers, "string", context.getPackageName());
        if (id == 0) {
            throw new InterpretException("no string resource " + helpers);
        }
        return context.getString(id);
    }

    @Override
    public String getEndTagName() {
        // There is no end tag name, so the tag takes no body.
        return null;
    }

    @Override
    public String getName() {
        return "rstr";
    }
}
