// Not outside code: the stand-ins' own record of what reached them (the game's messages, analytics and app
// events). Each line is printed after the stand-in's name and kept in order for a run or a test to read.
package standin;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class Record {
    private final String name;
    private final List<String> lines = new ArrayList<>();

    public Record(String name) {
        this.name = name;
    }

    public void add(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        System.out.println(name + " " + line);
    }

    /** The lines kept so far, in order. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }

    /** The parameters as "{key=value, ...}", keys sorted; "{}" for none. */
    public static String params(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        if (bundle != null) {
            String sep = "";
            for (String key : new TreeSet<>(bundle.keySet())) {
                sb.append(sep).append(key).append('=').append(bundle.get(key));
                sep = ", ";
            }
        }
        return sb.append('}').toString();
    }
}
