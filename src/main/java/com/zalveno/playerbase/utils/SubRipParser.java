/*
 * Turns SubRip text into timed entries in one pass. A time line opens an entry, the non-blank
 * lines after it become its text, and a blank line closes it. Null input and input with no entries
 * raise IOException instead of returning an empty list.
 */
package com.zalveno.playerbase.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip (.srt) 文本解析，时间单位毫秒
 */
public class SubRipParser {

    public static class Subtitle {
        public int index;
        public long start;
        public long end;
        public String text;
    }

    /**
     * Captures hours, minutes, seconds and fraction, first for the start and then for the end; the
     * fraction may follow a comma or a dot.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    /**
     * 解析srt文本，返回按出现顺序的字幕条目
     */
    public static List<Subtitle> parse(String srt) throws IOException {
        if (srt == null) {
            throw new IOException("no subtitle text");
        }
        List<Subtitle> subtitles = new ArrayList<Subtitle>();
        BufferedReader reader = new BufferedReader(new StringReader(srt));
        String line;
        Subtitle current = null;
        StringBuilder text = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            Matcher m = TIME_LINE.matcher(line);
            // find, not matches, so content after the end time on the same line still matches.
            if (m.find()) {
                current = new Subtitle();
                // The index counts entries as they are found, starting at 1. The numbers written
                // in the file are never read, because they arrive while no entry is open and are
                // dropped.
                current.index = subtitles.size() + 1;
                current.start = toMillis(m, 1);
                current.end = toMillis(m, 5);
                text.setLength(0);
                subtitles.add(current);
            } else if (line.length() == 0) {
                if (current != null) {
                    current.text = text.toString();
                }
                current = null;
            } else if (current != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
                // Text is stored after each line, so a final entry with no closing blank line
                // keeps its text; an entry with no text lines keeps null text unless a blank line
                // sets it to empty.
                current.text = text.toString();
            }
        }
        if (subtitles.isEmpty()) {
            throw new IOException("no subtitle entries");
        }
        return subtitles;
    }

    private static long toMillis(Matcher m, int group) {
        long h = Long.parseLong(m.group(group));
        long min = Long.parseLong(m.group(group + 1));
        long s = Long.parseLong(m.group(group + 2));
        long ms = Long.parseLong(m.group(group + 3));
        // Example: 01:02:03,456 gives ((1*60+2)*60+3)*1000+456 = 3723456 ms.
        return ((h * 60 + min) * 60 + s) * 1000 + ms;
    }
}
