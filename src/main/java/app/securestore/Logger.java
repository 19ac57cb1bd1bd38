/*
 * Writes messages to Android's log under one tag. The debug, error and info methods all go through
 * the synchronized log method, which joins the arguments with spaces, prefixes an optional
 * [suffix] and the caller's class, method and line, and appends a trailing Throwable's stack
 * trace. Output of 4000 characters or more is split into pieces. Debug output is dropped unless
 * the shared verbose flag is set.
 */
package app.securestore;

import android.util.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    /**
     * Static, so the flag is shared by every Logger; only debug checks it, so error and info calls
     * are always printed.
     */
    public static boolean verbose = false;

    private final String tag;
    private final String suffix;

    public Logger(String tag) {
        this(tag, null);
    }

    /**
     * A non-null suffix is written as [suffix] before the location; for example, suffix db gives
     * "[db] (Class#method:12) text".
     */
    public Logger(String tag, String suffix) {
        this.tag = tag;
        this.suffix = suffix;
    }

    public void debug(Object... txt) {
        log(Log.DEBUG, txt);
    }

    public void error(Object... txt) {
        log(Log.ERROR, txt);
    }

    public void info(Object... txt) {
        log(Log.INFO, txt);
    }

    @SuppressFBWarnings("INFORMATION_EXPOSURE_THROUGH_AN_ERROR_MESSAGE")
    private synchronized void log(int level, Object... txt) {
        if (level == Log.DEBUG && !verbose) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Throwable t = null;

        boolean first = true;
        int len = txt.length;
        for (int i = 0; i < len; i++) {
            Object arg = txt[i];

            // Only the last argument is taken as a Throwable, and it is left out of the joined
            // text; a Throwable anywhere else is printed with toString like any other argument.
            if (i == len - 1 && arg instanceof Throwable) {
                t = (Throwable) arg;
                break;
            }

            if (!first) sb.append(" ");
            // Null arguments show as (null); with no arguments the text part is empty.
            sb.append(arg == null ? "(null)" : arg.toString());
            first = false;
        }

        StringWriter writer = new StringWriter(256);

        // The index counts frames above the stack trace call, so it assumes log is reached
        // directly from debug, error or info; adding a layer between them would report the wrong
        // caller.
        int depth = 4; // From where we were logging

        if (suffix != null) {
            writer.append("[");
            writer.append(suffix);
            writer.append("] ");
        }

        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        // When the stack is shorter than this, the location prefix is left out.
        if (elems.length > depth) {
            StackTraceElement last = elems[depth];
            String lastFile = last.getClassName();
            String lastFunc = last.getMethodName();
            Integer lastLine = last.getLineNumber();

            writer.append("(");
            writer.append(lastFile == null ? "null" : lastFile);
            writer.append("#");
            writer.append(lastFunc == null ? "null" : lastFunc);
            writer.append(":");
            writer.append(lastLine.toString());
            writer.append(") ");
        }

        writer.append(sb.toString());

        if (t != null) {
            writer.append("\n");
            writer.append("Caused by: ");
            PrintWriter pw = new PrintWriter(writer, false);
            t.printStackTrace(pw);
            pw.flush();
        }

        String finalStr = writer.toString();
        int strLen = finalStr.length();

        // Android has a strict bounding on the log size
        if (strLen < 4000) {
            if (level == Log.ASSERT) {
                Log.wtf(tag, finalStr);
            } else {
                Log.println(level, tag, finalStr);
            }
        } else {
            int newLine = -1;
            int beginIndex = 0;
            int endIndex = beginIndex;
            // Each line is cut into pieces of at most 4000 characters; for example, a
            // 9000-character line is printed as 0–4000, 4000–8000 and 8000–9000.
            while (beginIndex < strLen) {
                newLine = finalStr.indexOf('\n', beginIndex);
                if (newLine == -1) {
                    newLine = strLen;
                }

                do {
                    int i = Math.min(newLine, beginIndex + 4000);
                    String finalStrAux = finalStr.substring(beginIndex, i);
                    endIndex = i;

                    if (level == Log.ASSERT) {
                        Log.wtf(tag, finalStrAux);
                    } else {
                        Log.println(level, tag, finalStrAux);
                    }
                    beginIndex = endIndex;
                } while (endIndex < newLine);

                // The +1 skips the newline itself, so it is not printed at the start of the next
                // piece.
                beginIndex = endIndex + 1;
            }
        }
    }
}
