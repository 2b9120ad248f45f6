/*
 * Owns the one game thread, which every 50 ms latches input, steps the current screen and paints
 * before it waits again. Key events from the UI thread reach the screens only through Input.
 * setCurrentScreen resets a screen's phase, so the next paint runs begin first. The static fields
 * hold the state the rest of the game shares: font metrics, the open question and cue, and the
 * fade level of drawImageFading. paint layers its output in a fixed order: black clear, the
 * screen, queued draws, flash, question, cue.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas and the game loop. Each step latches the keys, runs the current screen's update and
 * tick and paints: the screen, the draw queue, then the question and the cue over any screen. It
 * also hands the scripts' commands to the pause menu screen and ends the program when asked.
 */
public class GameCanvas extends Canvas implements Runnable, MenuListener {

    /** Milliseconds per step. */
    static final int STEP = 50;

    public static short screenWidth;
    public static short screenHeight;
    public static Font font;
    public static int fontHeight;
    public static int charWidth;
    public static byte volume = 50;
    public static boolean confirmShown;
    public static boolean dialogShown;
    /** The save store: three slots. */
    public static World storage = new World();
    private static String question;
    private static String cueText;
    private static long cueEnd;
    private static int cueY;
    private static GameCanvas instance;
    private static BaseScreen current;
    /** 0 to 100 while the title image fades in. */
    private static int fade = -1;
    private Thread thread;
    private boolean paused;

    public GameCanvas() {
        instance = this;
        // Full-screen mode is set before the size is read, so the stored size is that of the whole
        // screen.
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        charWidth = font.charWidth('m');
        World.init();
        ScreenManager.init(this);
    }

    public void startGame() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void pauseGame() {
        this.paused = true;
    }

    public void resumeGame() {
        this.paused = false;
    }

    public void run() {
        while (true) {
            // Checked on every pass, even while paused, so link and exit requests from the midlet
            // are served on this thread.
            if (BeginMidlet.urlPending) {
                BeginMidlet.getInstance().launchPlatformRequest();
            }
            if (BeginMidlet.exitRequested) {
                BeginMidlet.getInstance().destroy();
                return;
            }
            if (!this.paused) {
                step();
            }
            // The sleep is fixed, so a step lasts 50 ms plus the time update, tick and painting
            // take; an interrupt ends the loop.
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void step() {
        // Latching first gives update and tick one stable snapshot of this step's presses.
        Input.latch();
        BaseScreen screen = current;
        screen.update();
        screen.tick();
        repaint();
        // serviceRepaints blocks until paint has run, so the frame drawn matches the state just
        // updated and the draw queue is empty before the next update.
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        BaseScreen screen = current;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // setCurrentScreen sets phase 0, so begin runs once, on the first paint after a switch,
        // before anything else is drawn.
        if (screen.phase == 0) {
            screen.begin(g);
        }
        screen.paintBackground(g);
        screen.paint(g);
        Render.flush(g);
        // The flash covers everything drawn so far but not the question or the cue, and it lasts
        // one paint per flashFrames.
        if (World.flashFrames > 0) {
            World.flashFrames--;
            g.setColor(World.flashColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        drawDialog(g);
        if (cueText != null && System.currentTimeMillis() < cueEnd) {
            g.setFont(font);
            g.setColor(0);
            g.fillRect(0, cueY - 2, screenWidth, fontHeight + 4);
            g.setColor(0xFFFF00);
            g.drawString(cueText, screenWidth / 2, cueY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        // Both the raw code and its game action go to Input.mask, which tells digits and soft keys
        // apart from arrows and FIRE.
        Input.press(Input.mask(keyCode, gameAction(keyCode)));
    }

    protected void keyReleased(int keyCode) {
        Input.release(Input.mask(keyCode, gameAction(keyCode)));
    }

    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The script commands of the world and the notes, for the pause menu screen. */
    public void onScriptCall(MenuContext script, String command) {
        if (command.equals("openShop")) {
            // Arguments come off the stack in reverse: the script pushes the shop id, the lowest
            // grade, then the highest, so the highest pops first.
            int maxGrade = script.popInt();
            int minGrade = script.popInt();
            ScreenManager.openShop(script.popInt(), minGrade, maxGrade);
        } else {
            ScreenManager.gameMenu.onScriptCall(script, command);
        }
    }

    public static void setCurrentScreen(BaseScreen screen) {
        current = screen;
        screen.setState(0);
    }

    static BaseScreen getCurrentScreen() {
        return current;
    }

    public static void refresh() {
        instance.repaint();
    }

    public static void resetKeys() {
        Input.clear();
    }

    /** There is no sound in this build; the level is kept for the bars. */
    public static void setVolume(int level) {
        volume = (byte) level;
    }

    /** Asks a yes/no question; the screen that asked reads the answer and calls showConfirm(false). */
    public static void confirm(String text) {
        question = text;
        confirmShown = true;
    }

    public static void showConfirm(boolean shown) {
        confirmShown = shown;
    }

    /** Any key that answers closes a dialog. */
    public static void handleDialog() {
        // 0x40000, 0x80000 and 0x20000 are the two soft keys and FIRE; only dialogShown is
        // cleared, not the question.
        if (Input.isPressed(0x40000 | 0x80000 | 0x20000)) {
            dialogShown = false;
        }
    }

    /** Drawn over every screen while the question is open. */
    public static void drawDialog(Graphics g) {
        if (!confirmShown) {
            return;
        }
        // The box sits 20 px in from each side, is three lines tall and is centred vertically: on
        // a 240x320 screen with a 14 px font it is 200x58 at y 131.
        int w = screenWidth - 40;
        int h = fontHeight * 3 + 16;
        int x = 20;
        int y = (screenHeight - h) / 2;
        g.setColor(0xD7A85F);
        g.fillRect(x, y, w, h);
        g.setColor(0x3C2814);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(question, screenWidth / 2, y + 6, Graphics.TOP | Graphics.HCENTER);
        g.drawString("OK", x + 6, y + h - 4, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Hủy", x + w - 6, y + h - 4, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** Shows text at y for time milliseconds over any screen. */
    public static void showCue(String text, int time, int y) {
        cueText = text;
        cueEnd = System.currentTimeMillis() + time;
        cueY = y;
    }

    /** level: 0 to 100, how much of the image shows through the black. */
    public static void drawImage(Graphics g, int id, int x, int y, int level) {
        Image image = Render.getImage(id);
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        // level becomes the alpha of the black laid over the image: level 40 gives 60*255/100 =
        // 153, and level 100 gives 0, which shade skips.
        Render.shade(g, x, y, image.getWidth(), image.getHeight(), (100 - level) * 255 / 100);
    }

    /**
     * Fades the image in from level start by step each call; false once it is fully shown.
     */
    public static boolean drawImageFading(Graphics g, int id, int x, int y, int step, int start) {
        // fade is -1 only until the first call and nothing in this class sets it back, so once it
        // reaches 100 every later call draws the image fully shown and returns false at once.
        if (fade < 0) {
            fade = start;
        }
        drawImage(g, id, x, y, fade);
        if (fade >= 100) {
            return false;
        }
        // For example start 0 and step 25 draw at 0, 25, 50 and 75 returning true, then at 100
        // returning false.
        fade = Math.min(100, fade + step);
        return true;
    }
}
