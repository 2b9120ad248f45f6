/*
 * Builds one quest from a DataTable row, using the quest id as the row index. It sets up zeroed
 * counters beside the targets and items parsed from columns 4 and 5.
 */
package unnamed;

/**
 * A quest of /data/quests.txt: 0 title, 1 giver, 2 description (with the progress marks #, @ and
 * *), 3 finish text, 4 targets as id:required pairs, 5 item ids, comma-separated
 * or empty. progress and itemProgress count what is done.
 */
public class Quest {

    public int id;
    public String title;
    public String giver;
    public String description;
    public String finishText;
    public boolean completed;
    public int targetCount;
    public int[][] targets;
    public int[] progress;
    public int[] required;
    public int itemCount;
    public int[] itemIds;
    public int[] itemProgress;

    public Quest(DataTable table, int id) {
        this.id = id;
        String[] row = table.row(id);
        this.title = row[0];
        this.giver = row[1];
        this.description = row[2];
        this.finishText = row[3];
        int[][] pairs = pairs(row[4]);
        this.targetCount = pairs.length;
        this.targets = pairs;
        this.progress = new int[pairs.length];
        this.required = new int[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            // required repeats the second number of each target pair, while targets keeps the
            // pairs whole.
            this.required[i] = pairs[i][1];
        }
        pairs = pairs(row[5]);
        this.itemCount = pairs.length;
        this.itemIds = new int[pairs.length];
        this.itemProgress = new int[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            // Only the first number of each item entry is kept.
            this.itemIds[i] = pairs[i][0];
        }
    }

    private static int[][] pairs(String text) {
        // A blank column gives no entries.
        if (text.trim().length() == 0) {
            return new int[0][];
        }
        String[] items = Util.split(text, ',');
        int[][] result = new int[items.length][];
        for (int i = 0; i < items.length; i++) {
            // For example, "3:5,7:2" gives {{3,5},{7,2}}: each piece is split at ':' and converted
            // by Util.toIntArray.
            result[i] = Util.toIntArray(Util.split(items[i], ':'));
        }
        return result;
    }
}
