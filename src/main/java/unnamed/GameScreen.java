/*
 * Each step, update reads Input and either moves the player one tile on the World grid with a
 * repeat delay or runs the keeper's script. paint then draws the grid around the player, the
 * keeper, the ground items, the player and the weapon, and queues the HUD. Tiles and sprites given
 * a Graphics are drawn at once, in painting order. The HUD goes through Render's queue at the UI
 * key and so lands on top. The player's position lives in World.player; this screen keeps only
 * facing, the repeat counter and the sprites that show loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game itself: the current map in plain colours, the items on the ground, the shop keeper and
 * the player, who walks a tile a step where the world allows. FIRE toward the shop keeper runs its
 * script, key 3 opens the map, the right soft key the pause menu. While World.drawHud a HUD shows
 * life, money and the four shortcuts.
 */
public class GameScreen extends BaseScreen {

    static final int TILE = 16;
    /** Steps between two moves while an arrow is held. */
    static final int MOVE_DELAY = 3;
    /** Facing: the actor sprite's actions. */
    static final int DOWN = 0;
    static final int LEFT = 1;
    static final int RIGHT = 2;
    static final int UP = 3;

    private AnimatedSprite actor;
    private AnimatedSprite keeper;
    private AnimatedSprite weapon;
    private int facing = DOWN;
    private int moveDelay;

    public GameScreen(int width, int height) {
        super(width, height);
    }

    public void show() {
        World.drawHud = true;
        this.actor = Render.loadSprite("/actor1.sprite", "/actor1.png");
        this.keeper = Render.loadSprite("/actor1.sprite", "/actor1.png");
        this.keeper.drawMode = Render.DIMMED;
        // The weapon sprite is picked when the screen is shown, so a weapon changed later appears
        // only after the next show.
        this.weapon = World.player.weapon == null ? null : Render.loadWeaponSprite(World.player.weapon);
        this.moveDelay = 0;
    }

    public void update() {
        PlayerStats player = World.player;
        if (World.shakeFrames > 0) {
            World.shakeFrames--;
        }
        // 0x80000 is the right soft key and 16 is key 3 (bit 3 + 1); each one leaves the step at
        // once, so the player does not also move.
        if (Input.isPressed(0x80000)) {
            ScreenManager.openGameMenu();
            return;
        }
        if (Input.isPressed(16)) {
            ScreenManager.openGameMenu().showMap(World.mapName());
            return;
        }
        int dx = 0;
        int dy = 0;
        // Each mask is an arrow game action together with its digit: 8200 = UP|key 2, 16896 =
        // DOWN|key 8, 32800 = LEFT|key 4, 65664 = RIGHT|key 6. Only one direction applies in a
        // step, tested in the order up, down, left, right.
        if (Input.isDown(8200)) {
            dy = -1;
            this.facing = UP;
        } else if (Input.isDown(16896)) {
            dy = 1;
            this.facing = DOWN;
        } else if (Input.isDown(32800)) {
            dx = -1;
            this.facing = LEFT;
        } else if (Input.isDown(65664)) {
            dx = 1;
            this.facing = RIGHT;
        } else {
            this.moveDelay = 0;
        }
        if (dx != 0 || dy != 0) {
            this.actor.setAction(this.facing);
            // The first step of a hold moves at once, then the counter waits MOVE_DELAY steps, so
            // a held arrow moves a tile every 4 steps, 200 ms at 50 ms a step. Facing turns even
            // when the move is blocked.
            if (this.moveDelay > 0) {
                this.moveDelay--;
            } else {
                this.moveDelay = MOVE_DELAY;
                if (World.isWalkable(player.x + dx, player.y + dy)) {
                    player.x += dx;
                    player.y += dy;
                }
            }
        } else if (Input.isPressed(131136)) {
            talk();
        }
    }

    /** Runs the shop keeper's script when the player faces the keeper. */
    private void talk() {
        PlayerStats player = World.player;
        int x = player.x + (this.facing == LEFT ? -1 : this.facing == RIGHT ? 1 : 0);
        int y = player.y + (this.facing == UP ? -1 : this.facing == DOWN ? 1 : 0);
        String[] rows = World.grid();
        // Bounds are checked before charAt, so facing past the grid's edge or past the end of a
        // short row does nothing.
        if (y >= 0 && y < rows.length && x >= 0 && x < rows[y].length() && rows[y].charAt(x) == 'K') {
            // Column 3 of the current map's row names the script. It starts at its main label with
            // the canvas as listener, which is how it reaches openShop.
            Render.loadScript(World.maps.get(player.mapIndex, 3), ScreenManager.canvas).run("main");
        }
    }

    public void paint(Graphics g) {
        PlayerStats player = World.player;
        int shakeX = World.shakeFrames > 0 ? Util.random(-World.shakeX, World.shakeX) : 0;
        int shakeY = World.shakeFrames > 0 ? Util.random(-World.shakeY, World.shakeY) : 0;
        // The view follows the player, who stands in the middle of the screen.
        int left = this.width / 2 - player.x * TILE - TILE / 2 + shakeX;
        // For example, with width 240 and player x 5, left = 120 - 80 - 8 = 32, so the player's
        // tile spans 112 to 128 around the centre at 120.
        int top = this.height / 2 - player.y * TILE - TILE / 2 + shakeY;
        String[] rows = World.grid();
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                char c = rows[row].charAt(col);
                g.setColor(c == '#' ? 0x5A5A5A : 0x3A7D2C);
                g.fillRect(left + col * TILE, top + row * TILE, TILE, TILE);
                if (c == 'K') {
                    this.keeper.paint(left + col * TILE + TILE / 2, top + row * TILE + TILE, 0, g);
                }
            }
        }
        for (int i = 0; i < World.items.size(); i++) {
            Unit unit = (Unit) World.items.elementAt(i);
            // The third argument is the draw key, here the tile's top edge in pixels, since Render
            // sorts world sprites by y.
            unit.draw(left + unit.x * TILE + TILE / 2, top + unit.y * TILE + TILE, top + unit.y * TILE);
        }
        int px = left + player.x * TILE + TILE / 2;
        int py = top + player.y * TILE + TILE;
        this.actor.paint(px, py, 0, g);
        if (this.weapon != null) {
            this.weapon.setAction(this.facing);
            this.weapon.paint(px, py, 0, g);
        }
        if (World.drawHud) {
            drawHud();
        }
    }

    /** Life and money at the top, the four shortcuts (up, down, left, right) at the bottom. */
    private void drawHud() {
        PlayerStats player = World.player;
        Render.fillRect((byte) 1, 0, 0, this.width, GameCanvas.fontHeight + 4, true, 20, 0x202020, Render.UI);
        Render.drawString("HP " + player.hp + "/" + player.maxHp, 4, 2, 20, 0xFF6060, Render.UI);
        Render.drawString("$ " + Unit.money, this.width - 4, 2, 24, 0xFFD700, Render.UI);
        String[] keys = {"2", "8", "4", "6"};
        for (int i = 0; i < 4; i++) {
            // Four 24 px boxes 26 px apart, centred on the screen: a width of 240 puts them at x
            // 68, 94, 120 and 146.
            int x = this.width / 2 - 52 + i * 26;
            int y = this.height - 26;
            Render.fillRect((byte) 1, x, y, 24, 24, true, 20, 0x202020, Render.UI);
            Render.drawString(keys[i], x + 1, y, 20, 0xFFFFFF, Render.UI);
            int[] shortcut = World.shortcuts[i];
            if (shortcut == null) {
                continue;
            }
            // A shortcut is {kind, index}. Kind 1 is a bag slot, drawn only while the slot holds
            // an item. Kind 2 is a skill, drawn from the shared icon sprite at the skill's icon
            // row, with drawMode reset so it shows undimmed.
            if (shortcut[0] == 1 && Unit.bag[shortcut[1]] != null) {
                Unit.bag[shortcut[1]].draw(x + 12, y + 22, Render.UI);
            } else if (shortcut[0] == 2) {
                SkillData.iconSprite.drawMode = 0;
                SkillData.iconSprite.setAction(GameMenuScreen.skills[shortcut[1]].icon);
                SkillData.iconSprite.paint(x + 12, y + 22, Render.UI, null);
            }
        }
    }
}
