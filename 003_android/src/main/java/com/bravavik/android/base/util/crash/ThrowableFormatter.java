/*
 * Turns a throwable and its cause chain into a text trace and, as a side effect, records crash
 * data in the SDK cache. formatThrowable gathers the chain and takes each throwable's own frames
 * with getStackTraceLines. removeCommonFrames then trims the frames each one shares with its
 * enclosing throwable, and the joined text goes to saveCrashInfo. Mode 1 stores a crash
 * classification that CrashHandler.init reads; mode 2 stores the trace with a time, so
 * CrashHandler.reportCachedError can limit how often repeats are sent.
 */
package com.bravavik.android.base.util.crash;

import android.text.TextUtils;

import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.cache.SdkCacheHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ThrowableFormatter {
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Needs a non-null throwable, because an empty chain makes the first get fail, and the
     * contains check stops on a cause cycle. For A caused by B, the output is B's toString and the
     * frames B does not share with A, then " Caused by: " with A and all of A's own frames.
     */
    public static String formatThrowable(Throwable throwable, int saveMode) {
        // Walk down the exception chain appending throwables in reverse order (root first)...
        List<Throwable> throwables = new ArrayList<>();
        while (throwable != null && !throwables.contains(throwable)) {
            throwables.add(throwable);
            throwable = throwable.getCause();
        }

        int rootIndex = throwables.size();
        List<String> lines = new ArrayList<>();
        // framesBefore carries the next enclosing throwable's frames between iterations, so
        // getStackTraceLines runs once per throwable.
        List<String> framesBefore = getStackTraceLines(throwables.get(rootIndex - 1));
        while (--rootIndex >= 0) {
            List<String> frames = framesBefore;

            if (rootIndex != 0) {
                // Remove the stack trace lines in common with the enclosing Throwable
                framesBefore = getStackTraceLines(throwables.get(rootIndex - 1));
                removeCommonFrames(frames, framesBefore);
            }

            // Add the exception itself
            if (rootIndex == throwables.size() - 1)
                lines.add(throwables.get(rootIndex).toString());
            else
                lines.add(" Caused by: " + throwables.get(rootIndex).toString());

            // Add filtered stack
            lines.addAll(frames);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String s : lines) {
            stringBuilder.append(s).append(lineSeparator);
        }

        // Saving happens on every call, so formatting in mode 1 or 2 always writes to the cache.
        saveCrashInfo(stringBuilder.toString(), saveMode);

        return stringBuilder.toString();
    }

    /**
     * printStackTrace also prints the causes, so collection stops at the first non-frame line
     * after frames begin, and only this throwable's own frames are kept. A frame is a line whose
     * text before its first "at" is blank, such as a tab followed by "at". StringTokenizer treats
     * the separator as delimiter characters and skips empty lines.
     */
    private static List<String> getStackTraceLines(Throwable t) {
        // Get full stacktrace
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        String trace = sw.toString();

        // Parse stacktrace lines
        StringTokenizer tokenizer = new StringTokenizer(trace, lineSeparator);
        List<String> lines = new ArrayList<>();
        boolean collect = false;

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int atIndex = token.indexOf("at");
            if (atIndex != -1 && token.substring(0, atIndex).trim().isEmpty()) {
                collect = true;
                lines.add(token);
            } else if (collect)
                break;
        }

        return lines;
    }

    /**
     * Mutates causeFrames in place. For cause frames a, x, m, n and enclosing frames b, m, n, the
     * pairs n/n and m/m are removed and x/b is kept, leaving a, x.
     */
    private static void removeCommonFrames(List<String> causeFrames, List<String> enclosingFrames) {
        int causeIndex = causeFrames.size() - 1;
        int enclosingIndex = enclosingFrames.size() - 1;
        // Frames are paired from the bottom of both lists. Equal pairs are removed from the first
        // list, and a mismatch does not stop the scan. Removing at causeIndex shifts only entries already
        // visited.
        while (causeIndex >= 0 && enclosingIndex >= 0) {
            String enclosingLine = enclosingFrames.get(enclosingIndex);
            String causeLine = causeFrames.get(causeIndex);
            if (enclosingLine.equals(causeLine)) {
                causeFrames.remove(causeIndex);
            }
            --causeIndex;
            --enclosingIndex;
        }
    }

    /**
     * Empty text stores nothing, and modes other than 1 and 2 store nothing.
     */
    private static void saveCrashInfo(String crashInfo, int saveMode) {
        if (TextUtils.isEmpty(crashInfo)) {
            return;
        }
        switch (saveMode) {
            case 1:
                // The checks run in this order, so a trace mentioning both packages is type 1.
                if (crashInfo.contains("com.bravavik.android")) {
                    SdkCacheHelper.putCache("tuia_sdk_crash_info_type", "1");
                } else if (crashInfo.contains("com.bun.")) {
                    SdkCacheHelper.putCache("tuia_sdk_crash_info_type", "2");
                } else {
                    SdkCacheHelper.putCache("tuia_sdk_crash_info_type", "-1");
                }

                break;
            case 2:
                // The throwable's first line lands at index 0 and becomes the cache key.
                String[] crashArrays = crashInfo.split("\n");
                saveCrashReport(crashArrays);
                break;
        }
    }

    /**
     * A new entry is the current time, the log head and the trace lines. That layout puts the key
     * line at index 11, after the time and the ten head lines, and the else branch reuses it as
     * the key.
     */
    private static void saveCrashReport(String[] crashArrays) {
        StringBuilder stringBuilder = new StringBuilder();
        String error = SdkCacheHelper.getCache(crashArrays[0]);
        if (TextUtils.isEmpty(error)) {
            stringBuilder.append(System.currentTimeMillis()).append(lineSeparator);
            stringBuilder.append(CrashHandler.buildLogHead());

            for (String line : crashArrays) {
                stringBuilder.append(line).append(lineSeparator);
            }
            SdkCacheHelper.putCache(crashArrays[0], stringBuilder.toString());
        } else {
            // The interval is in minutes: with 5, an entry stored at time T is re-marked once the
            // clock passes T + 300000 ms. An entry already marked -1 is left until
            // reportCachedError sends it, and a non-numeric first line is skipped.
            int interval = FoxBaseSPUtils.getInstance().getInt("tuia_sdk_error_report_interval", -1);
            String[] errorArrays = error.split("\n");
            try {
                // Once the interval (in minutes) has passed, re-store the entry marked with -1
                long storeTime = Long.parseLong(errorArrays[0]);
                if (storeTime != -1 && storeTime + interval * 60 * 1000 < System.currentTimeMillis()) {
                    // The -1 line is prepended and the old time kept as the second line, which
                    // reportCachedError drops along with the marker.
                    stringBuilder.append(-1).append(lineSeparator);

                    for (String line : errorArrays) {
                        stringBuilder.append(line).append(lineSeparator);
                    }
                    SdkCacheHelper.putCache(errorArrays[11], stringBuilder.toString());
                }
            } catch (NumberFormatException e) {
            }
        }
    }
}
