/*
 * Plain holder for one skill and its links. The setters store the given arrays themselves, not
 * copies, and addLevel adds amount to level.
 */
package unnamed;

/**
 * A cell of the skill tree: the skill, its level (0 not learned) and its links.
 */
public class SkillNode {

    public byte id;
    public byte icon;
    public String name;
    public String description;
    public byte index;
    public byte level;
    public byte requiredLevel;
    public SkillNode[] prerequisites;
    public SkillNode[] nextSkills;

    public void addLevel(int amount) {
        this.level += amount;
    }

    public void setPrerequisites(SkillNode[] nodes) {
        this.prerequisites = nodes;
    }

    public void setNextSkills(SkillNode[] nodes) {
        this.nextSkills = nodes;
    }
}
