/*
 * Builds items from per-type data tables and manages the shared static bag, equipment and money.
 * create reads a row by id and fills a new Unit. addToBag and tryAddToBag put items into the
 * 30-slot bag, and removeFromBag and refreshBag take them out. equip and use apply items to a
 * PlayerStats, and equip refreshes its derived values. The tables are read lazily and cached per
 * type, while the bag, equipped array and money are process-wide and replaced wholesale by
 * Util.reset.
 */
package unnamed;

/**
 * An item, in the bag, equipped, sold or lying in the world. Types: 0 weapon, 1 armour, 2
 * consumable, 7 head, 8 accessory, and 3, 5 and 6 other items (/data/items.txt). The item tables
 * have the columns 0 id, 1 name, 2 grade, 3 level needed, 4 price, 5 buy price, 6 price type, 7
 * attack, 8 hit, 9 dodge, 10 icon frame, 11 subType, 12 the amount a consumable restores or the
 * weapon's image, 13 description.
 */
public class Unit {

    public static int bagSize = 30;
    public static Unit[] bag = new Unit[bagSize];
    /** Slot 0 takes type 7, 1 type 1, 2 type 8 and 3 type 0, the weapon. */
    public static Unit[] equipped = new Unit[4];
    public static int money;
    public static boolean autoHp;
    public static boolean autoMp;
    /**
     * Indexed by item type 0 to 8; each entry is read on first use and then kept.
     */
    private static DataTable[] tables = new DataTable[9];
    /**
     * -1 until draw registers the item image, which it does only once.
     */
    private static short iconImage = -1;

    public int id;
    public String name;
    public byte type;
    public byte subType;
    public boolean usable;
    public byte count;
    public int level;
    public int price;
    public int buyPrice;
    public int priceType;
    /**
     * Only element 0 is filled, from the attack column.
     */
    public int[] attributes = new int[1];
    public int hitRate;
    public int dodgeRate;
    public int amount;
    public String imagePath;
    public String text;
    public int baseFrame;
    public int frame;
    public int x;
    public int y;
    public short homeX;
    public short homeY;

    public static DataTable weaponTable() {
        return table(0);
    }

    public static DataTable armorTable() {
        return table(1);
    }

    public static DataTable consumableTable() {
        return table(2);
    }

    public static DataTable headTable() {
        return table(7);
    }

    public static DataTable accessoryTable() {
        return table(8);
    }

    /**
     * Types 3 to 6 name the same file but each has its own cache slot, so each reads items.txt on
     * its first use. A type outside 0 to 8 fails on the array index.
     */
    private static DataTable table(int type) {
        String[] files = {"weapons", "armor", "consumables", "items", "items", "items", "items", "head", "accessories"};
        if (tables[type] == null) {
            tables[type] = new DataTable("/data/" + files[type] + ".txt");
        }
        return tables[type];
    }

    public static Unit create(int type, int id, int count) {
        DataTable table = table(type);
        // The row is found through the id column, not by position, so rows may be in any order in
        // the file.
        String[] row = table.row(table.find(id));
        Unit unit = new Unit();
        unit.type = (byte) type;
        unit.id = id;
        unit.count = (byte) count;
        unit.name = row[1];
        unit.level = Integer.parseInt(row[3]);
        unit.price = Integer.parseInt(row[4]);
        unit.buyPrice = Integer.parseInt(row[5]);
        unit.priceType = Integer.parseInt(row[6]);
        unit.attributes[0] = Integer.parseInt(row[7]);
        unit.hitRate = Integer.parseInt(row[8]);
        unit.dodgeRate = Integer.parseInt(row[9]);
        unit.baseFrame = Integer.parseInt(row[10]);
        unit.frame = unit.baseFrame;
        unit.subType = (byte) Integer.parseInt(row[11]);
        // Column 12 is a string path for weapons and a number for every other type. For example, a
        // consumable with 50 there gets amount 50, which use adds to life or mana.
        if (type == 0) {
            unit.imagePath = row[12];
        } else {
            unit.amount = Integer.parseInt(row[12]);
        }
        unit.text = row[13];
        // Only the four equippable types are marked usable; consumables are applied through use.
        unit.usable = type == 0 || type == 1 || type == 7 || type == 8;
        return unit;
    }

    public static void addMoney(int amount) {
        money += amount;
    }

    /** Consumables stack on a stack of the same item; anything else takes a free slot. */
    public static boolean addToBag(Unit unit) {
        // A consumable first joins an existing stack of the same id that is below 99. For example,
        // a stack of 98 becomes 99, and the next one passes it by for another stack or a free
        // slot.
        if (unit.type == 2) {
            for (int i = 0; i < bagSize; i++) {
                if (bag[i] != null && bag[i].type == 2 && bag[i].id == unit.id && bag[i].count < 99) {
                    bag[i].count++;
                    return true;
                }
            }
        }
        for (int i = 0; i < bagSize; i++) {
            if (bag[i] == null) {
                // The bag gets a fresh copy with count 1, never the passed object, so one call
                // adds exactly one item whatever unit.count holds.
                bag[i] = create(unit.type, unit.id, 1);
                return true;
            }
        }
        return false;
    }

    /** The item itself goes into a free slot, keeping its count; false when the bag is full. */
    public static boolean tryAddToBag(Unit unit) {
        for (int i = 0; i < bagSize; i++) {
            if (bag[i] == null) {
                // A count of 0 or less is raised to 1, so the slot never holds an empty stack.
                if (unit.count < 1) {
                    unit.count = 1;
                }
                bag[i] = unit;
                return true;
            }
        }
        return false;
    }

    /** Takes one item of the stack in the slot; the slot empties with the last one. */
    public static void removeFromBag(int slot) {
        Unit unit = bag[slot];
        if (unit == null) {
            return;
        }
        // Works on the stored object, so anything holding the same Unit sees the lower count.
        unit.count--;
        if (unit.count <= 0) {
            bag[slot] = null;
        }
    }

    public static boolean isBagFull() {
        for (int i = 0; i < bagSize; i++) {
            if (bag[i] == null) {
                return false;
            }
        }
        return true;
    }

    /** Empties the slots whose stack ran out. */
    public static void refreshBag() {
        for (int i = 0; i < bagSize; i++) {
            if (bag[i] != null && bag[i].count <= 0) {
                bag[i] = null;
            }
        }
    }

    /** false when the player's level is below the item's. */
    public static boolean equip(PlayerStats player, int slot, Unit unit) {
        // A null unit skips the level check and empties the slot, which is how an item is taken
        // off.
        if (unit != null && unit.level > player.level) {
            return false;
        }
        equipped[slot] = unit;
        // The weapon slot is also mirrored on the player, and refresh recomputes the player's
        // values from the new equipment.
        if (slot == 3) {
            player.weapon = unit;
        }
        player.refresh();
        return true;
    }

    /** A consumable of subType 9 restores life, 8 mana; false for anything else. */
    public static boolean use(PlayerStats player, Unit unit) {
        // Only life or mana change; the item's count is left as it is.
        if (unit.type != 2) {
            return false;
        }
        if (unit.subType == 9) {
            // Capped at the maximum: hp 90 of 100 with amount 50 ends at 100.
            player.hp = Math.min(player.maxHp, player.hp + unit.amount);
        } else if (unit.subType == 8) {
            player.mp = Math.min(player.maxMp, player.mp + unit.amount);
        } else {
            return false;
        }
        return true;
    }

    public String description() {
        // Level 1 and below leave the level out of the text.
        if (this.level > 1) {
            return this.name + ": " + this.text + " (cấp " + this.level + ")";
        }
        return this.name + ": " + this.text;
    }

    /** The icon, bottom-centred on (x, y). */
    public void draw(int x, int y, int key) {
        if (iconImage == -1) {
            iconImage = Render.registerImage("item");
        }
        // Frames sit side by side in one strip of 16 by 16 cells, so frame 3 is cut from x 48.
        Render.queueRegion(iconImage, x, y, this.frame * 16, 0, 16, 16, 33, 0, key);
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
