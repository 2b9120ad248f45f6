/*
 * Parses a script once into statement lines and a label table, then interprets it with a value
 * stack shared with the listener's commands. run starts at a label. go executes lines until the
 * end, a jump out, or a command that clears done. setDone(true) from outside resumes from the
 * saved line. The running flag stops a resume made inside a command from starting a second loop.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A script read from a data file and run from a label. One statement a line:
 *   :label          a place to run from or jump to
 *   int N / str TEXT / bool true|false   push a value (in TEXT, \n is a line break)
 *   call NAME       the listener's command NAME, which pops its arguments and pushes its results
 *   if N LABEL      pop a number and jump when it is N
 *   iftrue LABEL    pop a boolean and jump when it is true
 *   goto LABEL, end
 * Lines starting with # are comments. A command that calls setDone(false) makes the script wait
 * after it; setDone(true) lets it go on.
 */
public class MenuContext {

    private Vector lines = new Vector();
    private Hashtable labels = new Hashtable();
    private MenuListener listener;
    private Vector stack = new Vector();
    /** The line to run next, -1 when the script has ended. */
    private int next = -1;
    private boolean done = true;
    private boolean running;

    public MenuContext(String path, MenuListener listener) {
        this.listener = listener;
        String[] all = Util.split(Util.readText(path), '\n');
        for (int i = 0; i < all.length; i++) {
            String line = all[i].trim();
            if (line.startsWith(":")) {
                // A label maps to the index the next statement will get, so a label at the end
                // points past the last line and ends the script; a repeated label keeps the later
                // place.
                labels.put(line.substring(1), new Integer(lines.size()));
            } else if (line.length() > 0 && !line.startsWith("#")) {
                lines.addElement(line);
            }
        }
    }

    public void run(String label) {
        // An unknown label fails here, since labels.get gives null.
        next = ((Integer) labels.get(label)).intValue();
        done = true;
        go();
    }

    public void setDone(boolean done) {
        this.done = done;
        // Inside a running command only the flag changes and the loop goes on. From outside, it
        // resumes a waiting script, and it does nothing once the script has ended.
        if (done && !running && next >= 0) {
            go();
        }
    }

    private void go() {
        running = true;
        try {
            while (next >= 0 && next < lines.size() && done) {
                // next is advanced before the line runs, so a command or a jump sees the following
                // line as next, and jump simply overwrites it.
                String line = (String) lines.elementAt(next++);
                int space = line.indexOf(' ');
                String op = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? "" : line.substring(space + 1).trim();
                if (op.equals("int")) {
                    pushInt(Integer.parseInt(arg));
                } else if (op.equals("str")) {
                    // A backslash followed by n in TEXT becomes a line break.
                    pushString(replace(arg, "\\n", "\n"));
                } else if (op.equals("bool")) {
                    pushBoolean(arg.equals("true"));
                } else if (op.equals("call")) {
                    listener.onScriptCall(this, arg);
                } else if (op.equals("if")) {
                    int at = arg.indexOf(' ');
                    // The number is always popped, match or not: with "if 2 shop" a popped 2 jumps
                    // to :shop, and any other value falls through.
                    if (popInt() == Integer.parseInt(arg.substring(0, at))) {
                        jump(arg.substring(at + 1).trim());
                    }
                } else if (op.equals("iftrue")) {
                    if (popBoolean()) {
                        jump(arg);
                    }
                } else if (op.equals("goto")) {
                    jump(arg);
                } else if (op.equals("end")) {
                    next = -1;
                } else {
                    throw new RuntimeException("unknown script line: " + line);
                }
            }
            // Running off the end marks the script as ended, so a later setDone(true) won't
            // restart it.
            if (next >= lines.size()) {
                next = -1;
            }
        } finally {
            // Cleared even when a command throws, so the script can still be resumed or run again.
            running = false;
        }
    }

    private void jump(String label) {
        next = ((Integer) labels.get(label)).intValue();
    }

    private static String replace(String text, String from, String to) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = text.indexOf(from, start)) >= 0) {
            out.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(text.substring(start)).toString();
    }

    private Object pop() {
        // An empty stack throws, as Vector.lastElement does.
        Object value = stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        return value;
    }

    public void pushInt(int value) {
        stack.addElement(new Integer(value));
    }

    public int popInt() {
        return ((Integer) pop()).intValue();
    }

    public void pushString(String value) {
        stack.addElement(value);
    }

    public String popString() {
        return (String) pop();
    }

    public void pushBoolean(boolean value) {
        stack.addElement(value ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean popBoolean() {
        return ((Boolean) pop()).booleanValue();
    }
}
