package com.solvifen.alaya.video.lib.util;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 按宽度把文字分成多行
 */
public class TextWrapper {

    /**
     * Splits the text into lines no wider than maxWidth, breaking after a space where the line has
     * one, else between characters. Each line holds at least one character.
     */
    public static String[] wrapText(String text, Paint paint, float maxWidth) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            // breakText can return 0 when even one character is wider than maxWidth. Taking at
            // least 1 keeps the loop moving.
            int count = Math.max(1, paint.breakText(text, start, text.length(), true, maxWidth, null));
            int end = start + count;
            if (end < text.length()) {
                // The search includes the character at end, the first one that does not fit. For
                // "ab cd" with 3 fitting, end = 3 and the space is at 2, so the line is "ab " and
                // the next starts at "cd".
                int space = text.lastIndexOf(' ', end);
                // Only a space after start counts, so a line is never empty. A word longer than
                // the line is cut between characters.
                if (space > start) {
                    end = space + 1;
                }
            }
            // trim drops the space the line broke after.
            lines.add(text.substring(start, end).trim());
            start = end;
        }
        return lines.toArray(new String[0]);
    }
}
