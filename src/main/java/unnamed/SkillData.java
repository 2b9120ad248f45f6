/*
 * Looks up skill rows by id. The table is read on the first get and then kept, while the icon
 * sprite loads when the class is first initialized.
 */
package unnamed;

/**
 * The skill table, /data/skills.txt: 0 id, 1 name, 6 the value and 7 the text of the description,
 * 12 the icon (an action of the icon sprite), 13 the prerequisite ids and 14 the next skills' ids,
 * comma-separated, "0" for none. The other columns are unused by this game.
 */
public class SkillData {

    private static DataTable table;
    public static AnimatedSprite iconSprite = Render.loadSprite("skill", "skill");

    public static String[] get(int id) {
        if (table == null) {
            table = new DataTable("/data/skills.txt");
        }
        return table.row(table.find(id));
    }
}
