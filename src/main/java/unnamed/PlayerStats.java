/*
 * Holds all the player's numbers in public fields. The add methods change an attribute and then
 * recompute the derived stats through refresh, which also reads the equipped units.
 */
package unnamed;

/**
 * The player: level and experience, the four attributes and their points, life and mana, the
 * shown stats (which follow level, attributes and equipment), and where the player stands.
 */
public class PlayerStats {

    public int level = 1;
    public int exp;
    public int attributePoints;
    public int skillPoints;
    public int constitution;
    public int spirit;
    public int strength;
    public int agility;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int attack;
    public int defense;
    public int hit;
    public int dodge;
    public Unit weapon;
    public int mapIndex;
    public int x;
    public int y;
    public boolean revived;
    public int reviveTimer;

    public int nextLevelExp() {
        // Grows with the square of the level: level 1 needs 100 and level 3 needs 500.
        return this.level * this.level * 50 + 50;
    }

    public void addConstitution(int amount) {
        this.constitution += amount;
        refresh();
    }

    public void addSpirit(int amount) {
        this.spirit += amount;
        refresh();
    }

    public void addStrength(int amount) {
        this.strength += amount;
        refresh();
    }

    public void addAgility(int amount) {
        this.agility += amount;
        refresh();
    }

    /** A revival the player holds: it brings the player back once after a defeat. */
    public void setRevived(boolean revived) {
        this.revived = revived;
    }

    /** Recomputes the shown stats; life and mana stay within their new maximum. */
    public void refresh() {
        // For example, level 2 with constitution 3 gives maxHp 80+40+30 = 150 and defense 2+2+3 =
        // 7.
        this.maxHp = 80 + this.level * 20 + this.constitution * 10;
        this.maxMp = 30 + this.level * 10 + this.spirit * 10;
        this.attack = 5 + this.level * 2 + this.strength * 2;
        this.defense = 2 + this.level + this.constitution;
        this.hit = 70 + this.agility;
        this.dodge = 5 + this.agility;
        // Equipment adds its first attribute to attack and its rates to hit and dodge; defense and
        // the maxima come from level and attributes alone.
        for (int slot = 0; slot < Unit.equipped.length; slot++) {
            Unit unit = Unit.equipped[slot];
            if (unit != null) {
                this.attack += unit.attributes[0];
                this.hit += unit.hitRate;
                this.dodge += unit.dodgeRate;
            }
        }
        // Only ever lowered: a higher maximum leaves hp and mp where they were.
        this.hp = Math.min(this.hp, this.maxHp);
        this.mp = Math.min(this.mp, this.maxMp);
    }
}
