/*
 * Loads a whole text resource into memory as rows of string cells, which are read by index or by
 * the number in their first cell.
 */
package unnamed;

import java.util.Vector;

/**
 * A data file of rows, one a line, columns separated by ';'. Blank lines and lines starting with #
 * are skipped.
 */
public class DataTable {

    private Vector rows = new Vector();

    public DataTable(String path) {
        String[] lines = Util.split(Util.readText(path), '\n');
        for (int i = 0; i < lines.length; i++) {
            // Trimming also strips any carriage return left at the end of a line, so files with
            // CRLF line ends read the same.
            String line = lines[i].trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                rows.addElement(Util.split(line, ';'));
            }
        }
    }

    public int size() {
        return rows.size();
    }

    public String[] row(int index) {
        return (String[]) rows.elementAt(index);
    }

    public String get(int row, int col) {
        return row(row)[col];
    }

    public int getInt(int row, int col) {
        return Integer.parseInt(get(row, col).trim());
    }

    /** The row whose column 0 is id, -1 if none. */
    public int find(int id) {
        // A linear scan that parses column 0 of each row in turn; a row whose first cell isn't a
        // number throws before a later match is reached.
        for (int i = 0; i < rows.size(); i++) {
            if (getInt(i, 0) == id) {
                return i;
            }
        }
        return -1;
    }
}
