/*
 * Keeps the game's static state and turns it into and out of saved records. init reads the maps
 * table and the names of existing saves, and must run before newGame, which uses the spawn points.
 * newGame and loadSlot both start from Util.reset and end by setting loaded, which ScreenManager
 * checks to decide whether a new game is needed. save and loadSlot write and read one record per
 * slot in the same fixed order, so a field added to one must be added at the same place in the
 * other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's state: the player, the maps (/data/maps.txt: 0 name, 1 and 2 the spawn point, 3 the
 * shop keeper's script, 4 the grid rows, comma-separated: '#' blocked, 'K' the shop keeper), the
 * units placed in the world, the quests and the four shortcuts. It is also the save store: slot N
 * is the record store "saveN".
 */
public class World {

    public static PlayerStats player = new PlayerStats();
    /**
     * units and unitStates are parallel: unitStates[i] belongs to units[i].
     */
    public static Unit[] units = new Unit[32];
    public static byte[] unitStates = new byte[32];
    /** Items lying on the ground. */
    public static Vector items = new Vector();
    public static Vector quests = new Vector();
    public static Vector pendingEvents;
    /**
     * True once newGame or loadSlot has finished; reset and ScreenManager set it back to false.
     */
    public static boolean loaded;
    public static boolean drawHud = true;
    /** Slot names; "" is a free slot. */
    public static String[] saveNames = {"", "", ""};
    public static int[][] spawnPoints;
    /** Per direction (0 up, 1 down, 2 left, 3 right): {1, bag slot} or {2, skill index}. */
    public static int[][] shortcuts = new int[4][];
    static int flashFrames;
    static int flashColor;
    static int shakeFrames;
    static int shakeX;
    static int shakeY;
    static DataTable maps;
    private static DataTable questTable;

    /** Reads the maps and the names of the saved slots. */
    static void init() {
        maps = new DataTable("/data/maps.txt");
        // One {x, y} pair per map row, indexed like the table and taken from columns 1 and 2.
        spawnPoints = new int[maps.size()][];
        for (int i = 0; i < maps.size(); i++) {
            spawnPoints[i] = new int[]{maps.getInt(i, 1), maps.getInt(i, 2)};
        }
        // A slot whose store cannot be opened keeps its name as it is, and one whose name cannot
        // be read is marked free.
        for (int slot = 0; slot < saveNames.length; slot++) {
            DataInputStream in = open(slot);
            if (in != null) {
                try {
                    // Only the leading name is read, which is why save writes it first.
                    saveNames[slot] = in.readUTF();
                } catch (IOException e) {
                    saveNames[slot] = "";
                }
            }
        }
    }

    /** A new game from /data/newgame.txt. */
    static void newGame() {
        // reset runs first so the rows below fill a blank game; player here is the new object that
        // reset made.
        Util.reset();
        DataTable start = new DataTable("/data/newgame.txt");
        // Rows are applied in file order. An equip row is checked against player.level as it
        // stands at that point, so a player row placed before it decides which items pass the
        // level check.
        for (int i = 0; i < start.size(); i++) {
            String kind = start.get(i, 0);
            if (kind.equals("player")) {
                player.level = start.getInt(i, 1);
                player.attributePoints = start.getInt(i, 2);
                player.skillPoints = start.getInt(i, 3);
                player.hp = start.getInt(i, 4);
                player.mp = start.getInt(i, 5);
            } else if (kind.equals("money")) {
                Unit.money = start.getInt(i, 1);
            } else if (kind.equals("map")) {
                player.mapIndex = start.getInt(i, 1);
                // The start position is the map's spawn point, so init must already have filled
                // spawnPoints.
                player.x = spawnPoints[player.mapIndex][0];
                player.y = spawnPoints[player.mapIndex][1];
            } else if (kind.equals("equip")) {
                Unit.equip(player, start.getInt(i, 1), Unit.create(start.getInt(i, 2), start.getInt(i, 3), 1));
            } else if (kind.equals("bag")) {
                // tryAddToBag keeps the created count, so a row with count 5 gives one stack of 5.
                // When the bag is full the item is not stored.
                Unit.tryAddToBag(Unit.create(start.getInt(i, 1), start.getInt(i, 2), start.getInt(i, 3)));
            } else if (kind.equals("quest")) {
                quests.addElement(new Quest(questTable(), start.getInt(i, 1)));
            }
        }
        // Derived values are recomputed once all equipment is in place.
        player.refresh();
        loaded = true;
    }

    static DataTable questTable() {
        if (questTable == null) {
            questTable = new DataTable("/data/quests.txt");
        }
        return questTable;
    }

    static String mapName() {
        return maps.get(player.mapIndex, 0);
    }

    /**
     * The grid is split again on each call: row y is the y-th comma-separated part, and x is a
     * character in it.
     */
    static String[] grid() {
        return Util.split(maps.get(player.mapIndex, 4), ',');
    }

    /** Inside the current map, not blocked and not the shop keeper's place. */
    public static boolean isWalkable(int x, int y) {
        String[] rows = grid();
        // Rows may differ in length, so x is checked against row y itself. Anything outside the
        // grid counts as blocked.
        if (y < 0 || y >= rows.length || x < 0 || x >= rows[y].length()) {
            return false;
        }
        char c = rows[y].charAt(x);
        return c != '#' && c != 'K';
    }

    /** Puts the unit in the first free slot of the active units. */
    public static void addUnit(Unit unit) {
        // When all 32 slots are taken the unit is not added.
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                units[i] = unit;
                unitStates[i] = 0;
                return;
            }
        }
    }

    /** An active unit is taken off the ground; one that is not lies on the ground, where it is. */
    public static void refreshUnit(Unit unit, boolean active) {
        // Removing first keeps a unit from appearing twice, and a unit put back goes to the end of
        // the list.
        items.removeElement(unit);
        if (!active) {
            items.addElement(unit);
        }
    }

    /** Puts a bag item (type 1) or a skill (type 2) on the shortcut of direction option. */
    public static void handleSubOption(int option, int type, int index) {
        // Replaces what the direction held before; option must be 0 to 3.
        shortcuts[option] = new int[]{type, index};
    }

    public static void flash(int frames, int color) {
        flashFrames = frames;
        flashColor = color;
    }

    /** Shakes the game's view by up to x and y pixels for the given number of steps. */
    public static void shake(int x, int y, int frames) {
        shakeX = x;
        shakeY = y;
        shakeFrames = frames;
    }

    /** Writes the whole game into slot, under a name that tells level and map. */
    public static void save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The name is rebuilt from the level and current map on each save, and is what init
            // and the slot list show.
            String name = "Cấp " + player.level + " - " + mapName();
            out.writeUTF(name);
            // Fourteen ints in a fixed order, which loadSlot reads back by index; for example,
            // index 8 is hp and 13 is money.
            int[] stats = {player.level, player.exp, player.attributePoints, player.skillPoints, player.constitution, player.spirit,
                    player.strength, player.agility, player.hp, player.mp, player.mapIndex, player.x, player.y, Unit.money};
            for (int i = 0; i < stats.length; i++) {
                out.writeInt(stats[i]);
            }
            out.writeBoolean(Unit.autoHp);
            out.writeBoolean(Unit.autoMp);
            out.writeBoolean(GameMenuScreen.talismanUnlocked);
            writeUnits(out, Unit.bag);
            writeUnits(out, Unit.equipped);
            // One byte per skill slot, 0 for an empty one, so the number of bytes always matches
            // the length of GameMenuScreen.skills.
            for (int i = 0; i < GameMenuScreen.skills.length; i++) {
                out.writeByte(GameMenuScreen.skills[i] == null ? 0 : GameMenuScreen.skills[i].level);
            }
            out.writeInt(quests.size());
            for (int i = 0; i < quests.size(); i++) {
                Quest quest = (Quest) quests.elementAt(i);
                out.writeInt(quest.id);
                out.writeBoolean(quest.completed);
                // Only the progress values are written. Their counts come from the quest's
                // definition, so loadSlot rebuilds the Quest from the table by id to know how many
                // to read.
                for (int j = 0; j < quest.targetCount; j++) {
                    out.writeInt(quest.progress[j]);
                }
                for (int j = 0; j < quest.itemCount; j++) {
                    out.writeInt(quest.itemProgress[j]);
                }
            }
            for (int i = 0; i < shortcuts.length; i++) {
                // An empty shortcut is written as type 0, which loadSlot turns back into null.
                out.writeInt(shortcuts[i] == null ? 0 : shortcuts[i][0]);
                out.writeInt(shortcuts[i] == null ? 0 : shortcuts[i][1]);
            }
            Unit[] ground = new Unit[items.size()];
            items.copyInto(ground);
            // The ground list has no fixed size, so its length goes first; the bag and equipment
            // arrays have fixed lengths and need none.
            out.writeInt(ground.length);
            writeUnits(out, ground);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // A new store gets its first record through addRecord, which has id 1. After that,
            // record 1 is overwritten, so each slot holds one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            // The slot's name changes only after the record has been written.
            saveNames[slot] = name;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /** Reads slot back into the game; false for an empty slot. */
    public boolean loadSlot(int slot) {
        DataInputStream in = open(slot);
        if (in == null) {
            return false;
        }
        try {
            // reset runs first, so the bag, quests and ground items are empty before being filled.
            Util.reset();
            // The stored name is skipped; it is rebuilt on the next save.
            in.readUTF();
            int[] stats = new int[14];
            for (int i = 0; i < stats.length; i++) {
                stats[i] = in.readInt();
            }
            player.level = stats[0];
            player.exp = stats[1];
            player.attributePoints = stats[2];
            player.skillPoints = stats[3];
            player.constitution = stats[4];
            player.spirit = stats[5];
            player.strength = stats[6];
            player.agility = stats[7];
            // hp and mp, at indexes 8 and 9, are held back until the maxima are known.
            player.mapIndex = stats[10];
            player.x = stats[11];
            player.y = stats[12];
            Unit.money = stats[13];
            Unit.autoHp = in.readBoolean();
            Unit.autoMp = in.readBoolean();
            GameMenuScreen.talismanUnlocked = in.readBoolean();
            readUnits(in, Unit.bag);
            readUnits(in, Unit.equipped);
            // The weapon slot is mirrored on the player, as equip does.
            player.weapon = Unit.equipped[3];
            for (int i = 0; i < GameMenuScreen.skills.length; i++) {
                // A byte is read for every slot, even an empty one, to keep the stream in step
                // with save.
                byte level = in.readByte();
                if (GameMenuScreen.skills[i] != null) {
                    GameMenuScreen.skills[i].level = level;
                }
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Quest quest = new Quest(questTable(), in.readInt());
                quest.completed = in.readBoolean();
                for (int j = 0; j < quest.targetCount; j++) {
                    quest.progress[j] = in.readInt();
                }
                for (int j = 0; j < quest.itemCount; j++) {
                    quest.itemProgress[j] = in.readInt();
                }
                quests.addElement(quest);
            }
            for (int i = 0; i < shortcuts.length; i++) {
                int type = in.readInt();
                int index = in.readInt();
                shortcuts[i] = type == 0 ? null : new int[]{type, index};
            }
            // The ground count that save wrote sizes the array that readUnits fills.
            Unit[] ground = new Unit[in.readInt()];
            readUnits(in, ground);
            for (int i = 0; i < ground.length; i++) {
                items.addElement(ground[i]);
            }
            // Life and mana are set once the maximum they are capped by follows the equipment.
            player.refresh();
            player.hp = Math.min(stats[8], player.maxHp);
            player.mp = Math.min(stats[9], player.maxMp);
            loaded = true;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static DataInputStream open(int slot) {
        try {
            // Opening with false fails for a slot that was never saved, and that
            // RecordStoreException becomes null.
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /** Per unit: type (-1 for none), id, count and place. */
    private static void writeUnits(DataOutputStream out, Unit[] list) throws IOException {
        // A present unit takes 14 bytes: the type byte, int id, count byte, int x and int y. An
        // empty entry takes only the -1 byte.
        for (int i = 0; i < list.length; i++) {
            Unit unit = list[i];
            out.writeByte(unit == null ? -1 : unit.type);
            if (unit != null) {
                out.writeInt(unit.id);
                out.writeByte(unit.count);
                out.writeInt(unit.x);
                out.writeInt(unit.y);
            }
        }
    }

    private static void readUnits(DataInputStream in, Unit[] list) throws IOException {
        for (int i = 0; i < list.length; i++) {
            byte type = in.readByte();
            if (type >= 0) {
                // Only type, id, count and place are kept; everything else comes back from the
                // item table through create. Java evaluates arguments left to right, so id is read
                // before count, as written.
                list[i] = Unit.create(type, in.readInt(), in.readByte());
                // x is read before y, in the order writeUnits wrote them.
                list[i].setPosition(in.readInt(), in.readInt());
            }
        }
    }
}
