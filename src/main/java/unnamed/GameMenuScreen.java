/*
 * Runs the in-game menu as a state machine on the static currentState. handleInput and paint both
 * switch on the same values: 1 main menu, 2 attributes, 3 bag, 4 skills, 5 save and options, 7
 * talisman, 10 quests, 11 map, 16 shop and 19 note list. The value 20 marks a pending exit, which
 * paint carries out through ScreenManager.switchScreen. Each open* method sets the state and
 * builds the slotX, slotY, labelX and labelY coordinates that the matching draw* and handle*
 * methods index, so it has to run before that screen is handled or painted. Popups, the message
 * box and the canvas confirm and dialog are checked ahead of the per-state input, and on the bag
 * and shop screens paint picks selectedUnit from the highlighted cell, which input then acts on.
 * The note screen is driven by the /gamess/sms.s script, which calls back into onScriptCall, and
 * an SMS is sent on its own thread whose result tick hands back to that script.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import lavax.microedition.io.Connector;

/**
 * The Runnable side is the SMS sender that startSms hands to a new Thread. Scripts reach this
 * screen through onScriptCall, which reads and writes the same static state the input handlers
 * use.
 */
public class GameMenuScreen extends BaseScreen implements MenuListener, Runnable {

    /**
     * Set by paint once it has switched screens for state 20. While it is true, update, tick and
     * paint all return at once, and show clears it again when the menu is reopened.
     */
    public static boolean exiting = false;
    /**
     * Second argument to ScreenManager.switchScreen when the pending exit runs. exitTo sets it;
     * this class uses 0, 1, 7, 16 and 19.
     */
    public static byte exitTarget;
    /**
     * When false, confirming a slot on save tab 0 shows a message instead of opening the save
     * popup. Loading on tab 1 does not check it.
     */
    public static boolean saveAllowed = true;
    /**
     * Top-left corner of the panel centred by setPanelSize. Nearly every draw call and every open*
     * geometry builder adds it. drawNote swaps in 0,0 and the full screen size while it paints an
     * entry, then restores the saved values.
     */
    public static short panelX;
    public static short panelY;
    /**
     * Panel size from setPanelSize. It is also used to centre popups, size the message box, clamp
     * the map scroll and count visibleRows.
     */
    private static short panelWidth;
    private static short panelHeight;
    /**
     * Highlighted main-menu item, 0 to menuItemCount - 1, which doubles as the menu sprite action.
     * Indices pair up per item: menuIndex / 2 + 2 is the state that confirm opens, so 4 and 5 both
     * open state 4 and 8 and 9 both open state 6.
     */
    private byte menuIndex;
    private byte menuItemCount = 12;
    /**
     * Screen state, readable and writable from other classes. Values handled here: 1 main menu, 2
     * attributes, 3 bag, 4 skills, 5 save and options, 7 talisman, 10 quests, 11 map, 16 shop, 19
     * notes and 20 exit pending. Value 6 only exists briefly while the main menu confirm routes to
     * the note screen.
     */
    public static byte currentState = 1;
    private AnimatedSprite menuSprite;
    private IniPanel k3Panel;
    private static IniPanel k5Panel;
    private static IniPanel k1Panel;
    public static IniPanel k4Panel;
    private IniPanel xtkPanel;
    private IniPanel sxkPanel;
    /**
     * Two arrow flags for the attribute screen. [0] is set while a point is being added with 32800
     * and [1] while one is being taken back with 65664. Both are cleared on a frame when none of
     * the handled keys acts, so drawAttributes shows the pressed arrow images only while a key is
     * held.
     */
    private boolean[] adjusted;
    private IniPanel smlPanel;
    /**
     * Slot coordinates, already offset by the panel, rebuilt by each open* method. On the bag
     * screen, row 0 holds the four equipment slots and row 1 the rows * columns visible bag cells.
     * On the save screen, row 0 holds the three save slots. In the shop, row 0 holds the 12 goods
     * and row 1 the 12 visible bag cells.
     */
    private short[][] slotX;
    private short[][] slotY;
    public static AnimatedSprite fanSprite;
    /**
     * Label anchor points, also rebuilt per screen: 6 stat rows in the bag, 13 entries on the
     * attribute screen, 4 tab labels on the save screen and 10 entries in the shop.
     * handleSaveInput wraps tabIndex over this length.
     */
    private short[] labelX;
    private short[] labelY;
    /**
     * Points moved on the attribute screen, kept as a negative count: each point placed into a
     * stat lowers it by one. drawAttributes shows attributePoints + pointChange as the points
     * left, and confirming adds it to attributePoints.
     */
    public short pointChange;
    /**
     * Pending stat differences. On the bag and shop screens it has 7 entries: [0] hp, [1] attack,
     * [3] defense, [4] hit, [5] dodge, and [6] a flag saying previewEquip has already applied the
     * highlighted item. On the attribute screen it has 4 entries, one per stat row. Replacing it
     * with a new array clears the flag, which makes the next paint recompute the preview.
     */
    public short[] statDelta;
    /**
     * Cursor index whose meaning depends on state and tab: an equipment slot, a bag cell, a save
     * slot, a skill grid cell or an attribute row from 0 to 3.
     */
    private short selection;
    /**
     * Sub-area of the current screen. Bag and shop: 0 equipment slots, 2 bag grid, 3 shop goods.
     * Save: 0 save, 1 load, 2 volume, 3 return prompt. Quests: 0 list, 1 detail. Attributes: 0 the
     * top area, 1 the stat rows.
     */
    private byte tabIndex;
    /**
     * First bag row shown. Bag cell i is drawn at visible slot i - columns * scrollRow, so with 6
     * columns and scrollRow 1, cell 8 uses visible slot 2.
     */
    private byte scrollRow = 0;
    /**
     * Width of the bag and goods grids. rows is 3 on the bag screen and 2 in the shop; openBag and
     * openShop set it.
     */
    private byte columns = 6;
    private byte rows = 3;
    /**
     * Item under the cursor. drawBag, drawShop and the equipment slot loop assign it during paint,
     * so input acts on whatever the last paint highlighted. It is null for empty cells.
     */
    private Unit selectedUnit;
    /**
     * Info bar text on screens other than bag, shop and attributes. drawSkills sets it to the
     * highlighted skill's description, and the main menu paint clears it.
     */
    private String hoverText;
    /**
     * Horizontal offset of the info bar text in pixels. It is 0 or negative while a long text
     * scrolls; textScrollRight says whether it is rising or falling.
     */
    private short textScroll;
    /**
     * Frames left before the info text moves again. A value of -1 means the text fits and does not
     * scroll.
     */
    private byte textDelay;
    private boolean textScrollRight;
    private String infoText;
    /**
     * Previous info text, compared each paint so that a new text restarts scrolling from offset 0.
     */
    private String lastInfoText;
    /**
     * Equipment slot being filled from the bag, or -1. While it is set, the grid only accepts
     * items of pickType, and back returns to that slot.
     */
    private short pickedIndex = -1;
    /**
     * Bag cell whose item waits to be equipped, or -1. When it is set, confirming on tab 0 equips
     * selectedUnit into the selected slot and stores the old item in that cell. Left and right on
     * tab 0 leave selection unchanged while it is set.
     */
    private short pendingSlot = -1;
    /**
     * Unit type the picked equipment slot accepts: slot 0 takes 7, slot 1 takes 1, slot 2 takes 8
     * and slot 3 takes 0. The popup equip code and previewEquip use the same pairing.
     */
    private short pickType;
    /**
     * Meaning of the open popup or confirm. openPopup stores its mode here: the item type or
     * subtype in the bag, 0 for sell or load, 1 for buy or save. openDirectionPopup sets 100. On
     * the skill screen 0 means learn and 1 upgrade; on the attribute screen 0 means apply and 1
     * discard.
     */
    public static short subMode;
    public static boolean popupOpen;
    /**
     * Shared option cursor. Popup rows, direction rows, note options and the talisman choice
     * pushed to scripts all use it. The popup and note openers reset it to 0.
     */
    public static byte optionIndex;
    /**
     * Ids of the popup rows. In drawPopup each id selects a 13 px strip of image 190, and
     * handleOptionInput wraps optionIndex over the array's length.
     */
    private static int[] popupItems;
    private static IniPanel popupPanel;
    /**
     * Popup box: [0] centre x, [1] top y, [2] width, [3] height. The shop quantity box is drawn 3
     * px below it.
     */
    private static short[] popupBounds = new short[4];
    /**
     * True while the four-row direction popup opened from the bag or skills is up. Its confirm
     * goes to World.handleSubOption.
     */
    private boolean directionPopupOpen;
    /**
     * Arguments kept for World.handleSubOption: type 1 for a bag item or 2 for a skill, and the
     * bag cell or skill cell index.
     */
    private byte shortcutType;
    private byte shortcutIndex;
    private PlayerStats player;
    private static GameCanvas gameCanvas;
    /**
     * One-frame offsets set by bag navigation. shakeX and shakeY nudge the highlight, and
     * shakeAmount shifts the items when the view scrolls by a row. drawBag and drawShop reset all
     * three after drawing, so each offset shows for exactly one paint.
     */
    private byte shakeX;
    private byte shakeY;
    private byte shakeAmount;
    /**
     * Goods offered in the shop: 12 cells, with null past the end of the collected list.
     */
    private Unit[] gridUnits;
    /**
     * Text of the modal message box. While messageShown is true, handleInput only waits for 393280
     * to dismiss it.
     */
    private static String messageText;
    private static IniPanel messagePanel;
    public static boolean messageShown;
    /**
     * Script marked done when the message box is dismissed, then cleared.
     */
    MenuContext messageScript;
    /**
     * animTick counts paints while animating is true and stays 0 otherwise. Highlights blink on
     * animTick % 3 or % 2, so while animating is false they are drawn on every paint.
     */
    public static boolean animating;
    private byte animTick;
    public boolean returnToMenu;
    /**
     * Deferred save into slot selection. The next handleInput call runs World.save before checking
     * for a message, so the saving message shown with the request is replaced by the success
     * message.
     */
    private boolean saveRequested;
    public static boolean overlayShown;
    /**
     * Positions of the two soft key labels: 16 and 138 px in from the panel's left edge, 173 px
     * below its top.
     */
    public static short[][] softKeyPositions;
    /**
     * Purchase flags exchanged with scripts through setCanBuy, getCanBuy and getTempCanBuy. This
     * class only stores and returns them.
     */
    public static boolean canBuy = false;
    public static boolean tempCanBuy = true;
    AnimatedSprite actorSprite;
    AnimatedSprite weaponSprite;
    /**
     * Set when the talisman roll starts or when a script sends openTalisman. While it is set, the
     * talisman menu item only shows a message and saving from the save popup is refused.
     */
    public static boolean talismanUnlocked = false;
    /**
     * Set by the notLimit script call. It skips the point deduction on confirm and the player
     * level checks for skills; the skillPoints checks in the selection and popup paths still
     * apply.
     */
    boolean noLimit;
    /**
     * Frames a movement key has been held. A held key acts on the first frame and then on every
     * frame from the tenth, giving a pause before auto-repeat. A frame with no handled key resets
     * it to 0. Being a byte, it wraps past 127, so a very long hold pauses again while it climbs
     * back through the negative values.
     */
    public byte repeatCount;
    /**
     * When false, bag and shop movement and the back key are ignored.
     */
    public static boolean canMove = true;
    /**
     * Repaint request flag. update sets it and then clears it after input on most states; drawNote
     * sets it while a message or dialog covers the note screen.
     */
    public static boolean redraw = true;
    /**
     * World map grid of 8 rows by 6 cells placed 100 px apart. An empty name leaves the cell out.
     * showMap and drawMap match cells by name.
     */
    String[][] mapNames = {{"", "", "", "Ng\u00e0y Jianfeng", "", ""},
            {"", "\u0110\u1ec9nh x\u01b0a", "Linh h\u1ed3n gi\u1ea3m", "Ph\u00e9p Yunling", "", ""},
            {"", "N\u00fai X\u01b0a", "D\u00e3y AQUA", "Nh\u1eefng gi\u1ea5c m\u01a1 th\u1ea7n ti\u00ean", "", ""},
            {"", "Qianxue cao \u0111i\u1ec3m", "Impatiens Ridge", "", "", ""},
            {"", "H\u00e0ng ng\u00e0n Xuefeng", "Thanh ki\u1ebfm \u1edf th\u00e0nh ph\u1ed1 ch\u1ebft", "", "",
            "Th\u1ebf gi\u1edbi Q\u1ee7y"},
            {"Qu\u1ef7", "Th\u1ecb Tr\u1ea5n b\u00ean S\u00f4ng Li", "Ze Yunmeng", "L\u0169 l\u1ee5t",
            "V\u00f9ng thung l\u0169ng m\u1edf r\u1ed9ng", "Yao Xing \u0110\u00e0i Loan"},
            {"Ph\u00e9p Feng Luo", "", "Bi\u1ec3n Dark", "", "Bi\u1ec3n Luo", "Th\u1ecb tr\u1ea5n Qu\u00e1i v\u1eadt"},
            {"L\u00e0ng Fengxia", "Luo Danxia", "Th\u1ecb tr\u1ea5n Hama", "", "", ""}};
    /**
     * Roads drawn from each map cell, one per decimal digit. 2 goes down from the bottom middle, 4
     * goes right from the right middle, and 6 goes down-left from the bottom-left corner. So 26
     * gives one road down and one down-left, 24 one down and one right, and 0 none.
     */
    short[][] mapFlags = {{0, 0, 0, 2, 0, 0}, {0, 2, 26, 2, 0, 0}, {0, 4, 24, 0, 0, 0}, {0, 2, 2, 0, 0, 0},
            {0, 2, 2, 0, 0, 2}, {2, 4, 24, 4, 2, 2}, {2, 0, 2, 0, 4, 0}, {4, 4, 0, 0, 0, 0}};
    /**
     * Map scroll in pixels, 0 or negative. drawMap clamps it so the map area never leaves a gap
     * inside the panel.
     */
    short mapOffsetX;
    short mapOffsetY;
    short mapWidth = 680;
    short mapHeight = 880;
    /**
     * Name of the cell that gets the marker icon in drawMap.
     */
    String currentMap = "";
    /**
     * Selected shop good, 0 to 11, in two rows of six.
     */
    short goodsIndex;
    /**
     * Width of the skill grid; the 28 skills make 7 rows.
     */
    public byte gridColumns = 4;
    /**
     * Skill tree laid out as a 4-wide grid, with null wherever initSkills found id 0.
     */
    public static SkillNode[] skills;
    AnimatedSprite talismanSprite;
    /**
     * Talisman sprite action and state. 1 is the intro, 2 to 6 are the resting choices, 7 to 11
     * and 12 to 16 are moves between choices, 17 and up is the unlock sequence, and 0 ends it and
     * closes the screen.
     */
    byte rollIndex;
    public static MenuContext npcScript;
    /**
     * Set by the startTalisman script call. The next talisman input starts the unlock sequence at
     * action 17 instead of reading keys.
     */
    public static boolean rolling;
    /**
     * One tip per attribute row. drawInfoBar picks it with selection 0 to 3 on the attribute
     * screen.
     */
    public static String[] tipTexts = {"Gengu: t\u0103ng gi\u00e1 tr\u1ecb kh\u00ed huy\u1ebft.",
            "Xian Yuan: t\u0103ng m\u00e1u.", "Road Force: T\u0103ng s\u1ee9c m\u1ea1nh t\u1ea5n c\u00f4ng.",
            "Shenfa: T\u0103ng t\u1ef7 l\u1ec7 n\u00e9 tr\u00e1nh."};
    /**
     * Note entry chosen, which scripts read through getSelect.
     */
    public static byte noteSelect = 0;
    /**
     * Entry ids parallel to noteTitles on the note list, filled by setNoteOption.
     */
    public static byte[] noteIds;
    /**
     * -1 while the note list is shown. Otherwise it holds the entry state from setNoteInfo, and
     * the entry's options and text are shown instead of the list.
     */
    public static byte noteState = -1;
    /**
     * Where closing a note entry goes: 19 goes back to the list, -1 leaves the screen, and any
     * other value is restored as currentState.
     */
    public static byte returnState = 0;
    /**
     * Script that opened the note screen through initNote. Closing finishes it with setDone(true).
     */
    public static MenuContext menuContext;
    /**
     * Titles drawn by drawList, shared by the quest list and the note list. openQuests and
     * setNoteOption each rebuild it.
     */
    Vector noteTitles = new Vector<>();
    byte noteScroll;
    /**
     * Rows that fit in a list, computed by setPanelSize.
     */
    public byte visibleRows;
    /**
     * Context of the SMS script. runNoteScript loads it once; the sendSms call replaces it with
     * the calling script, and tick pushes the send result to it.
     */
    public static MenuContext menuContext2;
    public static boolean revival;
    Quest selectedQuest;
    private String detailText;
    /**
     * State the back key returns to from the save or quest screens, or -1 to leave the screen.
     */
    public byte returnTab;
    /**
     * Quests parallel to noteTitles, so noteCursor indexes both.
     */
    public Vector questList = new Vector<>();
    public static Vector wrapLines = new Vector<>();
    /**
     * Becomes true when the end of an entry's text is visible; only then does 262144 run the
     * script's send label.
     */
    private boolean sendable = false;
    /**
     * Y of the first line of an entry's text. Scrolling moves it by fontHeight; it starts at
     * listTop and only rises above it when scrolled.
     */
    int listY = 0;
    int margin = 0;
    /**
     * Bottom of the last drawn text line plus one line. While it exceeds listStart + listLimit,
     * more text is below and scrolling down is allowed.
     */
    int contentHeight = 0;
    /**
     * Clip rectangle passed to drawClippedString for entry text: x listStart, y listTop, width
     * listSpan and height listLimit. openNotes and initNote set them from the screen size.
     */
    int listStart;
    int listTop;
    int listSpan;
    int listLimit;
    /**
     * Panel geometry saved by drawNote before it switches to full screen, and restored afterwards.
     */
    int savedX;
    int savedY;
    int savedWidth;
    int savedHeight;
    /**
     * Cursor shared by the quest list and the note list. initNote also sets it to the entry index
     * taken from the script.
     */
    private static byte noteCursor;
    /**
     * Count for the shop sell or buy popup. It starts at 1 and is reset to 1 when the popup
     * closes.
     */
    public byte quantity;
    /**
     * Which quantity arrow is shown pressed: 0 none, 1 decreasing, 2 increasing.
     */
    public byte quantityDirection;
    private String smsNumber;
    private String smsText;
    /**
     * Item awaiting a note purchase. The addBuyEquip and getBuyEquipName script calls use it, and
     * buyingNote reports that such a purchase is under way.
     */
    Unit buyUnit;
    public boolean buyingNote;
    /**
     * True from the start of the sender thread until tick hands the result to the script. While it
     * is true and no result exists, handleInput ignores all input.
     */
    public static boolean smsSending;
    /**
     * Set by the returnSend script call. The next tick on the note screen reruns the script's main
     * label.
     */
    public boolean returnSent;
    /**
     * Option labels and texts of the current entry, split on '|'. noteInfos is indexed by
     * optionIndex, so it needs an entry for every option.
     */
    public String[] noteOptions;
    public String[] noteInfos;
    /**
     * Per-option digits derived from the setNoteInfo money value and read back by getNoteMoney.
     */
    public byte[] noteMoney;
    /**
     * SMS outcome: -1 while pending, 1 when sent and closed, 0 on any failure.
     */
    public byte smsResult = -1;
    public static Thread smsThread;

    /**
     * Keeps the canvas in a static field because runNoteScript, which is static, passes it as the
     * host when loading the SMS script.
     */
    public GameMenuScreen(int screenWidth, int screenHeight, GameCanvas canvas) {
        super(screenWidth, screenHeight);
        GameMenuScreen.gameCanvas = canvas;
    }

    /**
     * Centres a panel of the given size. For example, a 240 by 320 screen with a 176 by 200 panel
     * gives panelX 32 and panelY 60.
     */
    public void setPanelSize(int newWidth, int newHeight) {
        panelWidth = (short) newWidth;
        panelHeight = (short) newHeight;
        panelX = (short) ((width - newWidth) / 2);
        panelY = (short) ((height - newHeight) / 2);
        softKeyPositions = new short[][]{{(short) (panelX + 16), (short) (panelY + 173)},
                {(short) (panelX + 138), (short) (panelY + 173)}};
        // Each list row takes fontHeight + 6 px after a 20 px margin. With panelHeight 200 and
        // fontHeight 16, that is 180 / 22 = 8 rows.
        visibleRows = (byte) ((panelHeight - 20) / (GameCanvas.fontHeight + 6));
    }

    public void show() {
        // Reopens at the main menu on the first item. loadResources must already have run, because
        // menuSprite is used here.
        player = World.player;
        menuIndex = 0;
        setState(0);
        animating = false;
        returnState = 0;
        menuSprite.setAction(menuIndex);
        // Jumping to the last frame shows the item settled at once, without replaying its
        // animation.
        menuSprite.setFrame(menuSprite.getFrameCount() - 1);
        exiting = false;
        redraw = true;
    }

    /**
     * Loads the menu sprite and the panel skins that the draw methods use. drawVolumeBar,
     * drawPanelBackground and showMessage can also create k5Panel, k1Panel or messagePanel
     * themselves when they are still null.
     */
    public void loadResources() {
        menuSprite = Render.loadSprite("/ui/menu.sprite", "ui/menu");
        k1Panel = new IniPanel();
        k1Panel.load("/ui/k1.ini");
        k3Panel = new IniPanel();
        k3Panel.load("/ui/k3.ini");
        k4Panel = new IniPanel();
        k4Panel.load("/ui/k4.ini");
        smlPanel = new IniPanel();
        smlPanel.load("/ui/sml.ini");
        xtkPanel = new IniPanel();
        xtkPanel.load("/ui/xtk.ini");
        sxkPanel = new IniPanel();
        sxkPanel.load("/ui/sxk.ini");
        k5Panel = new IniPanel();
        k5Panel.load("/ui/k5.ini");
        messagePanel = new IniPanel(k5Panel);
    }

    public void update() {
        // Input is only read in phase 1, which begin sets, and only once World.loaded is true.
        redraw = true;
        if (!exiting && phase == 1) {
            if (!World.loaded) {
                return;
            }
            handleInput();
            // After input, states 1 and 20 keep redraw true, and so does state 19 while a message
            // or dialog covers it. Every other state clears it until the next update.
            if (currentState != 1 && currentState != 20) {
                if (currentState == 19 && (messageShown || GameCanvas.dialogShown)) {
                    redraw = true;
                    return;
                }
                redraw = false;
            }
            return;
        }
    }

    public void handleInput() {
        // While an SMS is in flight with no result yet, every key is ignored. tick later turns the
        // result into a script return value.
        if (smsSending && smsResult == -1) {
            return;
        }
        // The save runs before the message check on purpose, so it happens on the first input pass
        // after the request even though the saving message is still up.
        if (saveRequested) {
            World.save(selection);
            saveRequested = false;
            showMessage("L\u01b0u th\u00e0nh c\u00f4ng");
            return;
        }
        // A visible message or dialog captures input. The per-state handlers below only run when
        // neither is shown.
        if (!messageShown && !GameCanvas.dialogShown) {
            switch (phase) {
                case 1:
                    switch (currentState) {
                        case 1:
                            // With the canvas confirm up, 262144 accepts and leaves with target 1,
                            // and 524288 just hides it.
                            if (GameCanvas.confirmShown) {
                                if (Input.isPressed(262144)) {
                                    exitTo(1);
                                    GameCanvas.showConfirm(false);
                                    break;
                                }
                                if (Input.isPressed(524288)) {
                                    GameCanvas.showConfirm(false);
                                }
                                break;
                            }
                            if (Input.isPressed(32800)) {
                                // The two keys walk the paired indices differently. Moving back
                                // from an even index steps 1 and from an odd index steps 2, so 4
                                // goes to 3 and 3 goes to 1. Moving forward does the reverse, so 3
                                // goes to 4 and 4 goes to 6. Either way the cursor moves exactly
                                // one item, with the parity recording the direction for the sprite
                                // action. Below 0 it wraps to 11, and from 10 or 11 forward it
                                // wraps to 0.
                                if (menuIndex % 2 == 0) {
                                    menuIndex--;
                                } else {
                                    menuIndex -= 2;
                                }
                                if (menuIndex < 0) {
                                    menuIndex = (byte) (menuItemCount - 1);
                                }
                                menuSprite.setAction(menuIndex);
                                break;
                            }
                            if (Input.isPressed(65664)) {
                                if (menuIndex % 2 == 1) {
                                    menuIndex++;
                                } else {
                                    menuIndex += 2;
                                }
                                if (menuIndex >= menuItemCount) {
                                    menuIndex = 0;
                                }
                                menuSprite.setAction(menuIndex);
                                break;
                            }
                            if (!Input.isPressed(131136) && !Input.isPressed(262144)) {
                                if (Input.isPressed(524288)) {
                                    exitTo(0);
                                }
                                break;
                            }
                            // Pairs of indices share one item, so menuIndex 2 or 3 gives state 3
                            // (bag) and 10 or 11 gives state 7 (talisman).
                            currentState = (byte) (menuIndex / 2 + 2);
                            System.out.println("---------    " + currentState);
                            if (currentState == 2) {
                                openAttributes();
                                break;
                            }
                            if (currentState == 3) {
                                openBag();
                                break;
                            }
                            if (currentState == 5) {
                                // openSave sets returnTab to -1; it is overridden to 1 afterwards
                                // so that back from this save screen returns to the main menu
                                // instead of leaving it.
                                openSave(0);
                                returnTab = 1;
                                break;
                            }
                            if (currentState == 4) {
                                openSkills();
                                break;
                            }
                            if (currentState == 7) {
                                // Once the talisman is unlocked, the item only shows a message and
                                // the menu stays in state 1.
                                if (talismanUnlocked) {
                                    showMessage("\u0110\u00e3 k\u00edch ho\u1ea1t ph\u00e9p");
                                    currentState = 1;
                                    break;
                                }
                                startTalisman();
                                break;
                            }
                            // The note screen is driven by the SMS script. returnToMenu makes
                            // closing the list come back here.
                            if (currentState == 6) {
                                // openNotes sets state 19 right after this, so the 1 here only
                                // matters while the init label runs. returnState ends up as 19,
                                // the note list.
                                currentState = 1;
                                runNoteScript("init");
                                openNotes();
                                optionIndex = 0;
                                noteCursor = 0;
                                noteState = -1;
                                returnState = currentState;
                                returnToMenu = true;
                            }
                            break;
                        case 2:
                            handleAttributeInput();
                            break;
                        case 3:
                            // With no popup open, the bag grid handles the keys. Otherwise the
                            // popup cursor moves and 131136 applies the chosen option according to
                            // subMode.
                            if (!popupOpen && !directionPopupOpen) {
                                handleBagInput();
                                break;
                            }
                            handleOptionInput();
                            if (Input.isPressed(131136)) {
                                if (subMode == 100) {
                                    // subMode 100 belongs to the direction popup, whose choice is
                                    // passed on together with the stored item type and cell.
                                    World.handleSubOption(optionIndex, shortcutType, shortcutIndex);
                                    directionPopupOpen = false;
                                } else if (optionIndex == 0) {
                                    // subMode 0 is an item of type 0, which goes into equipment
                                    // slot 3. The replaced item returns to the item's bag cell,
                                    // and the actor and weapon sprites are reloaded from
                                    // player.weapon so the preview shows the new weapon.
                                    if (subMode == 0) {
                                        Unit current = Unit.equipped[3];
                                        if (Unit.equip(player, 3, selectedUnit)) {
                                            Unit.bag[selection] = current;
                                            actorSprite = Render.loadSprite("/actor1.sprite", "/actor1.png");
                                            weaponSprite = Render.loadSprite("/sword.sprite", player.weapon.imagePath);
                                            // A fresh delta array clears the preview flag, so the
                                            // next paint recomputes the stat comparison.
                                            statDelta = new short[7];
                                        } else {
                                            showMessage("Kh\u00f4ng \u0111\u1ee7 c\u1ea5p");
                                        }
                                    } else if (subMode != 1 && subMode != 7 && subMode != 8) {
                                        if (subMode == 2) {
                                            // Option 0 of the type 2 popup uses the item. When use
                                            // succeeds, one is removed from the bag, and the
                                            // item's World.units entry is cleared once its count
                                            // drops to 0 or below.
                                            if (Unit.use(player, selectedUnit)) {
                                                Unit.removeFromBag(selection);
                                                int index = 0;
                                                while (index < World.units.length) {
                                                    if (World.units[index] != selectedUnit) {
                                                        index++;
                                                        continue;
                                                    }
                                                    if (World.units[index].count <= 0) {
                                                        World.units[index] = null;
                                                    }
                                                    break;
                                                }
                                                selectedUnit = null;
                                            }
                                        } else {
                                            // For other modes, such as subtype 13 or type 3 popups
                                            // whose first row is id 10, option 0 drops the item
                                            // into the world.
                                            dropUnit(selectedUnit);
                                            Unit.removeFromBag(selection);
                                            selectedUnit = null;
                                        }
                                    } else {
                                        int slot = 0;
                                        if (subMode == 1) {
                                            slot = 1;
                                        } else if (subMode == 8) {
                                            slot = 2;
                                        }
                                        Unit current = Unit.equipped[slot];
                                        if (Unit.equip(player, slot, selectedUnit)) {
                                            Unit.bag[selection] = current;
                                            statDelta = new short[7];
                                        } else {
                                            showMessage("Kh\u00f4ng \u0111\u1ee7 c\u1ea5p");
                                        }
                                    }
                                } else if (optionIndex == 1) {
                                    if (subMode == 2) {
                                        // Opening the direction popup and then closing the first
                                        // popup leaves subMode at 100, because openPopup(null, 0)
                                        // only clears popupOpen. Later frames therefore reach the
                                        // subMode 100 branch.
                                        openDirectionPopup(1, selection);
                                    } else if (subMode == 0 || subMode == 1 || subMode == 7 || subMode == 8) {
                                        dropUnit(selectedUnit);
                                        Unit.removeFromBag(selection);
                                        selectedUnit = null;
                                    }
                                } else if (optionIndex == 2) {
                                    if (subMode == 2) {
                                        // Subtype 9 toggles autoHp, subtype 8 toggles autoMp, and
                                        // any other type 2 item switches both on when both are
                                        // off, or both off otherwise.
                                        if (selectedUnit.subType == 9) {
                                            if (Unit.autoHp) {
                                                showMessage("T\u1eaft t\u1ef1 \u0111\u1ed9ng ph\u1ee5c h\u1ed3i m\u00e1u");
                                                Unit.autoHp = false;
                                            } else {
                                                showMessage("B\u1eadt t\u00ednh n\u0103ng t\u1ef1 \u0111\u1ed9ng kh\u00f4i ph\u1ee5c m\u00e1u");
                                                Unit.autoHp = true;
                                            }
                                        } else if (selectedUnit.subType == 8) {
                                            if (Unit.autoMp) {
                                                showMessage("T\u1eaft t\u1ef1 \u0111\u1ed9ng kh\u00f4i ph\u1ee5c M\u00e1u/mana");
                                                Unit.autoMp = false;
                                            } else {
                                                showMessage("K\u00edch ho\u1ea1t t\u1ef1 \u0111\u1ed9ng ph\u1ee5c h\u1ed3i M\u00e1u");
                                                Unit.autoMp = true;
                                            }
                                        } else if (!Unit.autoHp && !Unit.autoMp) {
                                            showMessage("T\u1ef1 \u0111\u1ed9ng kh\u00f4i ph\u1ee5c cho ph\u00e9p");
                                            Unit.autoHp = true;
                                            Unit.autoMp = true;
                                        } else {
                                            showMessage("Ch\u1ee9c n\u0103ng T\u1ef1 \u0111\u1ed9ng ph\u1ee5c h\u1ed3i t\u1eaft");
                                            Unit.autoHp = false;
                                            Unit.autoMp = false;
                                        }
                                    }
                                } else if (optionIndex == 3 && subMode == 2) {
                                    // Row 3 of the five-row type 2 popup drops the item.
                                    dropUnit(selectedUnit);
                                    Unit.removeFromBag(selection);
                                    selectedUnit = null;
                                }
                                // Every confirm closes the popup. An empty choice such as the last
                                // row simply closes it.
                                openPopup(null, 0);
                                break;
                            }
                            // Back closes both popup kinds at once.
                            if (Input.isPressed(524288)) {
                                openPopup(null, 0);
                                directionPopupOpen = false;
                            }
                            break;
                        case 4:
                            handleSkillInput();
                            break;
                        case 5:
                            handleSaveInput();
                            break;
                        case 7:
                            handleTalismanInput();
                            break;
                        case 10:
                            handleQuestInput();
                            break;
                        case 11:
                            handleMapInput();
                            break;
                        case 16:
                            handleShopInput();
                            break;
                        case 19:
                            handleNoteInput();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // The dialog handles its own keys. A message box is dismissed by 393280, which also
        // finishes any script waiting on it.
        if (GameCanvas.dialogShown) {
            GameCanvas.handleDialog();
        } else if (Input.isPressed(393280)) {
            messageShown = false;
            if (messageScript != null) {
                messageScript.setDone(true);
                messageScript = null;
            }
        }
    }

    private void handleMapInput() {
        // Held keys pan the map 20 px per frame. drawMap clamps the result, so panning past an
        // edge has no visible effect.
        if (Input.isDown(8200)) {
            mapOffsetY += 20;
        } else if (Input.isDown(16896)) {
            mapOffsetY -= 20;
        } else if (Input.isDown(32800)) {
            mapOffsetX += 20;
        } else if (Input.isDown(65664)) {
            mapOffsetX -= 20;
        } else if (Input.isPressed(524288) || Input.isPressed(16)) {
            exitTo(0);
        }
    }

    private void handleSaveInput() {
        // The popup on the save screen uses subMode 0 for loading (opened on tab 1) and 1 for
        // saving (opened on tab 0).
        if (popupOpen) {
            handleOptionInput();
            if (Input.isPressed(131136)) {
                if (optionIndex == 0) {
                    if (subMode == 0) {
                        // State is reset before loading the slot. On success the screen switches
                        // to target 0; on failure only the popup closes.
                        Util.reset();
                        if (GameCanvas.storage.loadSlot(selection)) {
                            ScreenManager.switchScreen(screenId, 0, 0, "");
                        }
                    } else if (subMode == 1) {
                        if (talismanUnlocked) {
                            showMessage("Kh\u00f4ng ph\u1ea3i n\u1ed9p trong m\u00f4i tr\u01b0\u1eddng d\u00e0y \u0111\u1eb7c");
                        } else if (World.saveNames[selection].equals("")) {
                            showMessage("L\u01b0u tr\u1eef ...");
                            saveRequested = true;
                        } else {
                            GameCanvas.confirm("Ghi \u0111\u00e8 l\u00ean kho l\u01b0u tr\u1eef");
                        }
                    }
                }
                openPopup(null, 0);
            } else if (Input.isPressed(524288)) {
                openPopup(null, 0);
            }
        } else if (GameCanvas.confirmShown) {
            // Either 262144 or 131136 accepts the overwrite by requesting the deferred save, and
            // 524288 cancels it.
            if (!Input.isPressed(262144) && !Input.isPressed(131136)) {
                if (Input.isPressed(524288)) {
                    GameCanvas.showConfirm(false);
                }
            } else {
                showMessage("L\u01b0u tr\u1eef ...");
                saveRequested = true;
                GameCanvas.showConfirm(false);
            }
        } else {
            // Tabs 2 and 3 have no slot list. Tab 2 changes the volume in steps of 5 per held
            // frame, clamped to 0..100; tab 3 waits for 262144.
            if (tabIndex != 0 && tabIndex != 1) {
                if (tabIndex == 2) {
                    if (Input.isDown(8200)) {
                        GameCanvas.volume += 5;
                        if (GameCanvas.volume > 100) {
                            GameCanvas.volume = 100;
                        }
                        GameCanvas.setVolume(GameCanvas.volume);
                    } else if (Input.isDown(16896)) {
                        GameCanvas.volume -= 5;
                        if (GameCanvas.volume < 0) {
                            GameCanvas.volume = 0;
                        }
                        GameCanvas.setVolume(GameCanvas.volume);
                    }
                } else if (tabIndex == 3 && Input.isPressed(262144)) {
                    // Queued world events are discarded before returning with target 1.
                    if (World.pendingEvents != null) {
                        World.pendingEvents.removeAllElements();
                        World.pendingEvents = null;
                    }
                    exitTo(1);
                }
            } else if (Input.isPressed(8200)) {
                selection--;
                if (selection < 0) {
                    // Tabs 0 and 1 move through the three slots with wrap-around, so going up from
                    // slot 0 lands on slot 2.
                    selection = (short) (slotX[0].length - 1);
                }
            } else if (Input.isPressed(16896)) {
                selection++;
                if (selection > slotX[0].length - 1) {
                    selection = 0;
                }
            }
            if (Input.isPressed(32800)) {
                tabIndex--;
                if (tabIndex < 0) {
                    // Tab changes wrap over the four labels, and arriving on tab 0 puts the cursor
                    // back on slot 0.
                    tabIndex = (byte) (labelX.length - 1);
                }
                if (tabIndex == 0) {
                    selection = 0;
                }
            } else if (Input.isPressed(65664)) {
                tabIndex++;
                if (tabIndex > labelX.length - 1) {
                    tabIndex = 0;
                }
                if (tabIndex == 0) {
                    selection = 0;
                }
            } else if (Input.isPressed(131136)) {
                if (tabIndex == 0) {
                    // Slot 2 only shows a message when chosen on the save tab. Slots 0 and 1 open
                    // the save popup when saving is allowed.
                    if (selection == 2) {
                        showMessage("\u0110\u00e2y l\u00e0 m\u1ed9t kho l\u01b0u tr\u1eef t\u1ef1 \u0111\u1ed9ng");
                    } else if (saveAllowed) {
                        openPopup(new int[]{0, 1}, 1);
                    } else {
                        showMessage("L\u01b0u tr\u1eef hi\u1ec7n kh\u00f4ng c\u00f3 s\u1eb5n");
                    }
                } else if (tabIndex == 1) {
                    // Loading from an empty slot is refused with a message; otherwise the load
                    // popup opens in mode 0.
                    if (World.saveNames[selection].equals("")) {
                        showMessage("Kh\u00f4ng l\u01b0u tr\u1eef");
                    } else {
                        openPopup(new int[]{0, 1}, 0);
                    }
                }
            } else if (Input.isPressed(524288)) {
                // Back leaves with target 0 when no return tab was set, otherwise restores that
                // state, which is 1 when opened from the main menu.
                if (returnTab == -1) {
                    exitTo(0);
                } else {
                    currentState = returnTab;
                }
            }
        }
    }

    private void handleTalismanInput() {
        // A pending roll from the script overrides input: it jumps to action 17 to start the
        // unlock sequence and marks the talisman unlocked.
        if (rolling) {
            rollIndex = 17;
            talismanSprite.setAction(rollIndex);
            talismanUnlocked = true;
            rolling = false;
        } else if (Input.isPressed(8200)) {
            // From a resting choice 2 to 6, this key adds 9 and then maps anything below 12 to 16.
            // So 2 goes to 16, 3 to 12 and 6 to 15. drawTalisman later folds 16 back to 6 and 12
            // to 2, moving the choice back one with wrap-around.
            if (rollIndex > 6) {
                rollIndex--;
            } else {
                rollIndex += 10;
                rollIndex--;
            }
            if (rollIndex < 12) {
                rollIndex = 16;
            }
            talismanSprite.setAction(rollIndex);
        } else if (Input.isPressed(16896)) {
            // From a resting choice this key adds 6, so 2 goes to 8, and anything past 11 becomes
            // 7. drawTalisman folds 8 to 3 and 7 to 2, moving the choice forward one with 6
            // wrapping to 2.
            if (rollIndex > 6) {
                rollIndex++;
            } else {
                rollIndex += 6;
            }
            if (rollIndex > 11) {
                rollIndex = 7;
            }
            talismanSprite.setAction(rollIndex);
        } else if (Input.isPressed(131136)) {
            // Only a resting choice can be confirmed. The choice 0 to 4 goes into optionIndex,
            // where the talisman script reads it through getTalisman.
            if (rollIndex >= 2 && rollIndex < 7) {
                rolling = false;
                optionIndex = (byte) (rollIndex - 2);
                npcScript = Render.loadScript("/npc/talisman.s", this);
                npcScript.run("main");
            }
        } else if (Input.isPressed(524288)) {
            currentState = 1;
        }
    }

    private void handleQuestInput() {
        if (Input.isPressed(8200)) {
            // The list cursor wraps at both ends. Wrapping to the last entry scrolls so the final
            // visibleRows titles show, and wrapping to the first entry resets the scroll.
            if (tabIndex == 0) {
                noteCursor--;
                if (noteCursor < noteScroll) {
                    noteScroll--;
                }
                if (noteCursor < 0) {
                    noteCursor = (byte) (noteTitles.size() - 1);
                    noteScroll = (byte) Math.max(0, noteTitles.size() - visibleRows);
                }
            }
        } else if (Input.isPressed(16896)) {
            if (tabIndex == 0) {
                noteCursor++;
                if (noteCursor - noteScroll >= visibleRows) {
                    noteScroll++;
                }
                if (noteCursor > noteTitles.size() - 1) {
                    noteCursor = 0;
                    noteScroll = 0;
                }
            }
        } else if (Input.isPressed(131136)) {
            if (tabIndex == 0) {
                // noteCursor indexes questList because openQuests fills it in step with
                // noteTitles.
                selectedQuest = (Quest) questList.elementAt(noteCursor);
                Util.pendingText = "";
                if (selectedQuest.completed) {
                    detailText = selectedQuest.finishText;
                } else {
                    // '#', '@' and '*' mark places where the quest's progress numbers are filled in
                    StringBuffer buffer = new StringBuffer(selectedQuest.description);
                    // Placeholders are expanded from the end of the text backwards, so edits at
                    // pos never shift the positions still to be visited.
                    System.out.println(selectedQuest.description);
                    int length = buffer.length();
                    for (int pos = length - 1; pos >= 0; pos--) {
                        if (buffer.charAt(pos) == '#') {
                            buffer.deleteCharAt(pos);
                            if (pos + 1 < length) {
                                // A '#' placeholder is '#', a digit n, n two-digit target ids, one
                                // separator character and a two-digit required count. For
                                // "#103/05" with progress 5 on target 3, the digit and id are
                                // removed, "5" is inserted, and valueLength 2 skips the value and
                                // the '/'. The "05" is then parsed and reinserted as "5", giving
                                // "5/5".
                                int pairCount = Integer.parseInt("" + buffer.charAt(pos));
                                buffer.deleteCharAt(pos);
                                int targetId = Integer.parseInt("" + buffer.charAt(pos) + buffer.charAt(pos + 1));
                                buffer.delete(pos, pos + pairCount * 2);
                                int valueLength = 0;
                                for (int index = 0; index < selectedQuest.targetCount; index++) {
                                    if (selectedQuest.targets[index][0] == targetId) {
                                        buffer.insert(pos, "" + selectedQuest.progress[index]);
                                        valueLength = selectedQuest.progress[index] / 10 > 0 ? 3 : 2;
                                        break;
                                    }
                                }
                                int requiredValue = Integer.parseInt("" + buffer.charAt(pos + valueLength) + buffer.charAt(pos + valueLength + 1));
                                buffer.delete(pos + valueLength, pos + valueLength + 2);
                                buffer.insert(pos + valueLength, requiredValue);
                            }
                        }
                        if (buffer.charAt(pos) == '@') {
                            buffer.deleteCharAt(pos);
                            if (pos + 1 < length) {
                                int itemId = Integer.parseInt("" + buffer.charAt(pos) + buffer.charAt(pos + 1));
                                int valueLength = 0;
                                for (int index = 0; index < selectedQuest.itemCount; index++) {
                                    if (selectedQuest.itemIds[index] == itemId) {
                                        buffer.delete(pos, pos + 2);
                                        buffer.insert(pos, "" + selectedQuest.itemProgress[index]);
                                        // An '@' placeholder is '@', a two-digit item id, one
                                        // separator and a two-digit required count. With
                                        // itemProgress 12 on the matching id, "@07/15" becomes
                                        // "12/15", since valueLength 3 skips the two digits and
                                        // the '/'.
                                        valueLength = selectedQuest.itemProgress[index] / 10 > 0 ? 3 : 2;
                                        break;
                                    }
                                }
                                int requiredValue = Integer.parseInt("" + buffer.charAt(pos + valueLength) + buffer.charAt(pos + valueLength + 1));
                                buffer.delete(pos + valueLength, pos + valueLength + 2);
                                buffer.insert(pos + valueLength, requiredValue);
                            }
                        }
                        if (buffer.charAt(pos) == '*') {
                            buffer.deleteCharAt(pos);
                            if (pos + 1 < length) {
                                // A '*' placeholder drops the two characters after it and writes
                                // the first target as progress/required, for example "3/10".
                                buffer.delete(pos, pos + 2);
                                buffer.insert(pos,
                                        "" + selectedQuest.progress[0] + "/" + selectedQuest.required[0]);
                            }
                        }
                    }
                    detailText = buffer.toString();
                }
                tabIndex = 1;
            }
        } else if (Input.isPressed(524290)) {
            // Back from the detail view returns to the list only when the list has entries. With
            // no quests the detail is the only view, so back leaves: it exits when returnTab is
            // -1, or returns to the calling state with tabIndex 2, which is the bag grid.
            if (tabIndex != 0 && noteTitles.size() != 0) {
                tabIndex = 0;
            } else if (returnTab == -1) {
                exitTo(0);
            } else {
                currentState = returnTab;
                tabIndex = 2;
            }
        }
    }

    private void handleShopInput() {
        if (popupOpen) {
            // Quantity can only change in the sell (0) and buy (1) popups. A held key changes it
            // once and then auto-repeats from the tenth frame; the early return also skips the
            // option cursor for that frame.
            if (subMode == 0 || subMode == 1) {
                if (Input.isDown(32800)) {
                    repeatCount++;
                    if (repeatCount != 1 && repeatCount < 10) {
                        return;
                    }
                    quantityDirection = 1;
                    if (quantity > 1) {
                        quantity--;
                    }
                } else if (Input.isDown(65664)) {
                    repeatCount++;
                    if (repeatCount != 1 && repeatCount < 10) {
                        return;
                    }
                    quantityDirection = 2;
                    // Selling stops at the stack count and buying at 99. Decreasing stops at 1.
                    if (subMode == 0) {
                        if (quantity < selectedUnit.count) {
                            quantity++;
                        }
                    } else if (subMode == 1 && quantity < 99) {
                        quantity++;
                    }
                } else {
                    quantityDirection = 0;
                    repeatCount = 0;
                }
            }
            handleOptionInput();
            if (Input.isPressed(131136)) {
                if (subMode == 0) {
                    if (optionIndex == 0) {
                        // Selling credits price times quantity first, then removes one per unit
                        // sold. The World.units entry is cleared once the stack count is 0 or
                        // below.
                        Unit.addMoney(selectedUnit.price * quantity);
                        for (int count = 0; count < quantity; count++) {
                            Unit.removeFromBag(selection);
                        }
                        int index = 0;
                        while (index < World.units.length) {
                            if (World.units[index] != selectedUnit) {
                                index++;
                                continue;
                            }
                            if (World.units[index].count <= 0) {
                                World.units[index] = null;
                            }
                            break;
                        }
                        selectedUnit = null;
                    }
                } else if (subMode == 1 && optionIndex == 0) {
                    // Buying checks the full price up front but charges per item as each is added.
                    // If the bag fills part way, only the items added are paid for.
                    if (Unit.money >= selectedUnit.buyPrice * quantity) {
                        for (int count = 0; count < quantity; count++) {
                            if (!Unit.addToBag(selectedUnit)) {
                                showMessage("C\u1ed9t v\u1eadt ph\u1ea9m");
                                break;
                            }
                            Unit.addMoney(-selectedUnit.buyPrice);
                        }
                    } else {
                        showMessage("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n");
                        // When the money is short, note entry 1 opens, returning to the shop state
                        // afterwards.
                        openNoteEntry(1, currentState);
                    }
                }
                quantity = 1;
                openPopup(null, 0);
            } else if (Input.isPressed(524288)) {
                quantity = 1;
                openPopup(null, 0);
            }
        } else {
            handleBagInput();
        }
    }

    private void handleSkillInput() {
        // Without a popup open, the skill grid reads keys; otherwise the popup branch at the end
        // handles them.
        if (!popupOpen && !directionPopupOpen) {
            if (GameCanvas.confirmShown) {
                if (!Input.isPressed(262144) && !Input.isPressed(131136)) {
                    if (Input.isPressed(524288)) {
                        GameCanvas.showConfirm(false);
                    }
                } else {
                    // Accepting the confirm spends one point, unless noLimit is set, and raises
                    // the skill one level. subMode 0 and 1 only differ in the message shown. With
                    // no points left and no noLimit, note entry 12 opens instead.
                    if (World.player.skillPoints <= 0 && !noLimit) {
                        openNoteEntry(12, currentState);
                    } else {
                        if (!noLimit) {
                            World.player.skillPoints--;
                        }
                        if (subMode == 0) {
                            skills[selection].addLevel(1);
                            showMessage("H\u1ecdc k\u1ef9 n\u0103ng Th\u00e0nh c\u00f4ng");
                        } else if (subMode == 1) {
                            skills[selection].addLevel(1);
                            showMessage("C\u1ea5p \u0111\u1ec3 n\u00e2ng cao k\u1ef9 n\u0103ng");
                        }
                    }
                    GameCanvas.showConfirm(false);
                }
            } else if (Input.isDown(8200)) {
                repeatCount++;
                if (repeatCount != 1 && repeatCount < 10) {
                    return;
                }
                short previous = selection;
                // Up moves one row, skipping empty cells in the same column. If only empty cells
                // remain up to row 0, the move is undone. For example, from cell 7 the cell above,
                // 3, is empty and in row 0, so selection stays 7; from 8, cell 4 is empty but cell
                // 0 is not, so selection becomes 0. Above row 0 nothing changes.
                selection -= gridColumns;
                if (selection >= 0) {
                    for (int index = selection; index >= 0 && skills[index] == null; index -= gridColumns) {
                        if (index / gridColumns == 0) {
                            selection = previous;
                            return;
                        }
                        selection -= gridColumns;
                    }
                    return;
                }
                selection += gridColumns;
            } else if (Input.isDown(16896)) {
                repeatCount++;
                if (repeatCount != 1 && repeatCount < 10) {
                    return;
                }
                short previous = selection;
                // Down works the same way toward the last row. A column that is empty down to row
                // 6 leaves the selection where it was, and moving past the end is undone.
                selection += gridColumns;
                if (selection <= skills.length - 1) {
                    for (int index = selection; index < skills.length && skills[index] == null; index += gridColumns) {
                        if (index / gridColumns == skills.length / gridColumns - 1) {
                            selection = previous;
                            return;
                        }
                        selection += gridColumns;
                    }
                    return;
                }
                selection -= gridColumns;
            } else if (Input.isDown(32800)) {
                repeatCount++;
                if (repeatCount != 1 && repeatCount < 10) {
                    return;
                }
                short previous = selection;
                // Left steps one cell at a time over empty cells, across row boundaries. From cell
                // 0 it stays at 0, and if only empty cells lie before the selection it does not
                // move.
                selection--;
                if (selection >= 0) {
                    for (int index = selection; index >= 0 && skills[index] == null; index--) {
                        if (index == 0) {
                            selection = previous;
                            return;
                        }
                        selection--;
                    }
                    return;
                }
                selection = 0;
            } else if (Input.isDown(65664)) {
                repeatCount++;
                if (repeatCount != 1 && repeatCount < 10) {
                    return;
                }
                short previous = selection;
                // Right skips empty cells toward the end. If the rest of the grid is empty, the
                // selection stays.
                selection++;
                if (selection <= skills.length - 1) {
                    for (int index = selection; index < skills.length && skills[index] == null; index++) {
                        if (index == skills.length - 1) {
                            selection = previous;
                            return;
                        }
                        selection++;
                    }
                    return;
                }
                selection--;
            } else if (!Input.isPressed(131136) && !Input.isPressed(262144)) {
                if (Input.isPressed(524288)) {
                    currentState = 1;
                } else {
                    repeatCount = 0;
                }
            } else if (skills[selection].level == 0) {
                // Learning needs every prerequisite at level 1 or more. The first unlearned one is
                // named in the message.
                if (skills[selection].prerequisites != null) {
                    for (int index = 0; index < skills[selection].prerequisites.length; index++) {
                        if (skills[selection].prerequisites[index].level == 0) {
                            showMessage(skills[selection].prerequisites[index].name + "Kh\u00f4ng h\u1ecdc");
                            return;
                        }
                    }
                }
                // The required level grows by 5 per grid row, as set in initSkills; noLimit
                // bypasses it.
                if (!noLimit && player.level < skills[selection].requiredLevel) {
                    showMessage("\u0110\u00e1nh gi\u00e1 hi\u1ec7n t\u1ea1i b\u1ea1n kh\u00f4ng th\u1ec3 h\u1ecdc skill n\u00e0y");
                    return;
                }
                if (player.skillPoints == 0) {
                    showMessage("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m \u0111\u1ec3 h\u1ecdc k\u1ef9 n\u0103ng");
                    // The offer of entry 12 follows the message.
                    openNoteEntry(12, currentState);
                    return;
                }
                // All checks passed: the confirm is asked with subMode 0, and the confirm branch
                // above spends the point.
                subMode = 0;
                GameCanvas.confirm("H\u1ecdc k\u1ef9 n\u0103ng?");
            } else {
                // A learned skill opens a three-row popup: upgrade, direction choice and close.
                openPopup(new int[]{2, 5, 1}, 1);
            }
        } else {
            handleOptionInput();
            if (!Input.isPressed(131136) && !Input.isPressed(262144)) {
                if (Input.isPressed(524288)) {
                    openPopup(null, 0);
                    directionPopupOpen = false;
                }
            } else {
                if (subMode == 100) {
                    World.handleSubOption(optionIndex, shortcutType, shortcutIndex);
                    directionPopupOpen = false;
                } else if (optionIndex == 0) {
                    // An upgrade is refused when the player is under the skill's level (unless
                    // noLimit) or has no points. The zero-points message takes priority; with
                    // negative points the level message is shown instead.
                    if (player.level < skills[selection].requiredLevel && !noLimit || player.skillPoints <= 0) {
                        if (player.skillPoints == 0) {
                            showMessage("Thi\u1ebfu \u0111i\u1ec3m k\u1ef9 n\u0103ng");
                        } else {
                            showMessage("Nh\u00e2n v\u1eadt ch\u00ednh kh\u00f4ng \u0111\u00e1p \u1ee9ng \u0111\u01b0\u1ee3c m\u1ee9c \u0111\u1ed9 k\u1ef9 n\u0103ng h\u1ecdc t\u1eadp");
                        }
                    } else if (skills[selection].level == 5) {
                        showMessage("C\u1ea5p k\u1ef9 n\u0103ng \u0111\u00e3 \u0111\u1ee7");
                    } else {
                        subMode = 1;
                        GameCanvas.confirm("C\u00f3 n\u00e2ng c\u1ea5p k\u1ef9 n\u0103ng?");
                    }
                } else if (optionIndex == 1) {
                    // Row 1 opens the direction popup for this skill cell. The popup close right
                    // after it leaves subMode at 100 for the next frames.
                    openDirectionPopup(2, selection);
                }
                openPopup(null, 0);
            }
        }
    }

    private void handleAttributeInput() {
        if (GameCanvas.confirmShown) {
            if (!Input.isPressed(262144) && !Input.isPressed(131136)) {
                if (Input.isPressed(524288)) {
                    GameCanvas.showConfirm(false);
                }
            } else {
                // Applying adds the negative pointChange to the stock and the per-row deltas to
                // the four stats, then clears both for further edits. subMode 1 is the discard
                // confirm, which leaves without applying anything.
                if (subMode == 0) {
                    player.attributePoints += pointChange;
                    player.addConstitution(statDelta[0]);
                    player.addSpirit(statDelta[1]);
                    player.addStrength(statDelta[2]);
                    player.addAgility(statDelta[3]);
                    pointChange = 0;
                    statDelta = new short[4];
                } else {
                    currentState = 1;
                }
                GameCanvas.showConfirm(false);
            }
        } else if (Input.isPressed(8200)) {
            // Up from the first row leaves the rows for tab 0.
            if (selection > 0) {
                selection--;
            } else {
                tabIndex = 0;
            }
        } else if (Input.isPressed(16896)) {
            // Down from tab 0 enters the rows only when points are available; otherwise it moves
            // the row cursor, up to row 3.
            if (tabIndex == 0 && player.attributePoints > 0) {
                tabIndex = 1;
            } else if (selection < 3) {
                selection++;
            }
        } else if (Input.isDown(32800)) {
            repeatCount++;
            if (repeatCount != 1 && repeatCount < 10) {
                return;
            }
            // One point moves into the selected stat while unspent points remain. With 3 points,
            // pointChange goes 0, -1, -2, -3 and then stops.
            if (tabIndex == 1 && pointChange > -player.attributePoints) {
                pointChange--;
                statDelta[selection]++;
                adjusted[0] = true;
            }
        } else if (Input.isDown(65664)) {
            repeatCount++;
            if (repeatCount != 1 && repeatCount < 10) {
                return;
            }
            // Taking back is only possible from a stat that received points on this screen.
            if (tabIndex == 1 && pointChange < player.attributePoints - 1 && statDelta[selection] > 0) {
                pointChange++;
                statDelta[selection]--;
                adjusted[1] = true;
            }
        } else if (!Input.isPressed(131136) && !Input.isPressed(262144)) {
            if (Input.isPressed(524288)) {
                // Back with pending changes asks first and marks the confirm as discard; with no
                // changes it returns to the main menu.
                if (pointChange != 0) {
                    GameCanvas.confirm("Cho d\u00f9 t\u00e0i s\u1ea3n \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eeda \u0111\u1ec3 c\u1ea5p cho");
                    subMode = 1;
                } else {
                    currentState = 1;
                }
            } else {
                for (int index = 0; index < adjusted.length; index++) {
                    adjusted[index] = false;
                }
                repeatCount = 0;
            }
        } else if (tabIndex == 0) {
            // Confirm on tab 0 opens note entry 8.
            openNoteEntry(8, currentState);
        } else if (pointChange != 0) {
            GameCanvas.confirm("T\u0103ng \u0111i\u1ec3m n\u00e0y \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh n\u00f3? ");
            subMode = 0;
        }
    }

    private void handleNoteInput() {
        if (Input.isPressed(8200)) {
            // In list mode this moves the cursor with wrap-around. In entry mode the same key
            // moves the option cursor and scrolls the text up by one line while it is scrolled
            // down.
            if (noteState == -1) {
                noteCursor--;
                if (noteCursor < noteScroll) {
                    noteScroll--;
                }
                if (noteCursor < 0) {
                    noteCursor = (byte) (noteTitles.size() - 1);
                    noteScroll = (byte) Math.max(0, noteTitles.size() - visibleRows);
                }
            } else {
                if (noteOptions != null) {
                    optionIndex--;
                    if (optionIndex < 0) {
                        optionIndex = (byte) (noteOptions.length - 1);
                    }
                }
                if (listY < listTop) {
                    listY += GameCanvas.fontHeight;
                }
            }
        } else if (Input.isPressed(16896)) {
            if (noteState == -1) {
                noteCursor++;
                if (noteCursor - noteScroll >= visibleRows) {
                    noteScroll++;
                }
                if (noteCursor > noteTitles.size() - 1) {
                    noteCursor = 0;
                    noteScroll = 0;
                }
            } else {
                if (noteOptions != null) {
                    optionIndex++;
                    if (optionIndex > noteOptions.length - 1) {
                        optionIndex = 0;
                    }
                }
                // Scrolling down is only allowed while text extends past the bottom of the clip
                // area.
                if (contentHeight > listStart + listLimit) {
                    listY -= GameCanvas.fontHeight;
                }
            }
        } else if (Input.isPressed(131136)) {
            if (noteState == -1) {
                // noteIds maps the list row to the entry id that the script receives.
                noteSelect = noteIds[noteCursor];
                openNoteEntry(noteSelect, currentState);
            }
        } else if (Input.isPressed(524288)) {
            closeNote();
        } else if (Input.isPressed(262144) && noteState != -1 && sendable) {
            // Sending is only possible once the whole text has been scrolled into view, which
            // drawNote records in sendable.
            runNoteScript("send");
        }
    }

    public static void dropUnit(Unit unit) {
        // The item lands on the spawn point of the player's map. If that point is not walkable, up
        // to three other maps' spawn points are tried with a random offset of up to 5 in each
        // axis. If none is walkable, the last tried point is used.
        int x = World.spawnPoints[World.player.mapIndex][0];
        int y = World.spawnPoints[World.player.mapIndex][1];
        if (!World.isWalkable(x, y)) {
            for (int index = 0; index < 3; index++) {
                if (index != World.player.mapIndex) {
                    x = World.spawnPoints[index][0] + Util.random(-5, 5);
                    y = World.spawnPoints[index][1] + Util.random(-5, 5);
                    if (World.isWalkable(x, y)) {
                        break;
                    }
                }
            }
        }
        unit.setPosition(x, y);
        unit.homeX = (short) x;
        unit.homeY = (short) y;
        // After the item is placed and added to the world, the first World.units entry holding the
        // same object is cleared.
        World.addUnit(unit);
        World.refreshUnit(unit, false);
        for (int index = 0; index < World.units.length; index++) {
            if (World.units[index] == unit) {
                World.units[index] = null;
                break;
            }
        }
    }

    private void closeNote() {
        // From the list, back returns to the main menu when the screen was entered from it;
        // otherwise it finishes the opening script and leaves with target 19.
        if (noteState == -1) {
            if (returnToMenu) {
                currentState = 1;
                returnToMenu = false;
            } else {
                if (menuContext != null) {
                    menuContext.setDone(true);
                    menuContext = null;
                }
                exitTo(19);
            }
        } else if (returnState == 19) {
            noteState = -1;
        } else if (returnState == -1) {
            if (menuContext != null) {
                menuContext.setDone(true);
                menuContext = null;
            }
            exitTo(19);
        } else {
            currentState = returnState;
        }
    }

    public static void handleOptionInput() {
        // Static because the popups it serves are static. It wraps optionIndex over the current
        // popupItems; the direction popup installs a four-element array so its cursor wraps over
        // four rows.
        if (Input.isPressed(8200)) {
            optionIndex--;
            if (optionIndex < 0) {
                optionIndex = (byte) (popupItems.length - 1);
            }
        } else if (Input.isPressed(16896)) {
            optionIndex++;
            if (optionIndex >= popupItems.length) {
                optionIndex = 0;
            }
        }
    }

    private void handleBagInput() {
        if (Input.isDown(8200)) {
            // All four movement keys share one pattern: canMove gate, key-repeat gate, then a
            // per-tab move. Each bag or goods move replaces statDelta, so the next paint
            // recomputes the comparison for the new cell.
            if (!canMove) {
                return;
            }
            repeatCount++;
            if (repeatCount != 1 && repeatCount < 10) {
                return;
            }
            if (tabIndex == 2) {
                // From the top bag row, up goes to the equipment slots on the bag screen, unless a
                // slot is being filled, or to the goods grid in the shop.
                if (selection < columns) {
                    if (currentState == 3) {
                        if (pickedIndex == -1) {
                            tabIndex = 0;
                            selection = 0;
                        }
                    } else if (currentState == 16) {
                        tabIndex = 3;
                    }
                } else {
                    selection -= columns;
                    // Moving above the visible rows scrolls up one row and sets shakeAmount for a
                    // one-paint shift; otherwise only the highlight is nudged.
                    if (selection < scrollRow * columns) {
                        scrollRow--;
                        shakeAmount = -10;
                    } else {
                        shakeY = 10;
                    }
                }
                statDelta = new short[7];
            } else if (tabIndex == 0) {
                // Slot 3 sits below the other three, so up from it goes to slot 0.
                if (selection == 3) {
                    selection = 0;
                }
                hoverText = null;
            } else if (tabIndex == 3) {
                if (goodsIndex >= columns) {
                    goodsIndex -= columns;
                }
                statDelta = new short[7];
            }
        } else if (Input.isDown(16896)) {
            if (!canMove) {
                return;
            }
            repeatCount++;
            if (repeatCount != 1 && repeatCount < 10) {
                return;
            }
            if (tabIndex == 0) {
                // Down from slots 0 to 2 goes to slot 3, and down from slot 3 enters the bag grid
                // unless an item is waiting to be equipped.
                if (selection < 3) {
                    selection = 3;
                } else if (selection == 3 && pendingSlot == -1) {
                    tabIndex = 2;
                    selection = 0;
                }
                hoverText = null;
            } else if (tabIndex == 2) {
                selection += columns;
                // Past the last cell, the cursor wraps to the top row one column right. With
                // bagSize 30 and 6 columns, 27 + 6 = 33 gives 33 % 6 + 1 = 4 and scrolls back to
                // row 0. From column 5 the result 6 does not fit, so the cursor lands on the last
                // cell.
                if (selection > Unit.bagSize - 1) {
                    selection = (short) (selection % columns + 1);
                    if (selection > columns - 1) {
                        selection = (short) (Unit.bagSize - 1);
                    } else {
                        scrollRow = 0;
                    }
                } else if (selection >= (rows + scrollRow) * columns) {
                    scrollRow++;
                    shakeAmount = 10;
                } else {
                    shakeY = -10;
                }
                statDelta = new short[7];
            } else if (tabIndex == 3) {
                goodsIndex += columns;
                // Below the second goods row, the cursor returns to good 0 and moves to the bag
                // grid.
                if (goodsIndex > 11) {
                    goodsIndex = 0;
                    tabIndex = 2;
                }
                statDelta = new short[7];
            }
        } else if (Input.isDown(32800)) {
            if (!canMove) {
                return;
            }
            repeatCount++;
            if (repeatCount != 1 && repeatCount < 10) {
                return;
            }
            if (tabIndex == 0) {
                if (pendingSlot == -1) {
                    // Left from slot 3 jumps to slot 0, because slots 0 to 2 form the row above.
                    selection--;
                    if (selection < 0) {
                        selection = 0;
                    } else if (selection == 2) {
                        selection = 0;
                    }
                }
                hoverText = null;
            } else if (tabIndex == 2) {
                selection--;
                if (selection < 0) {
                    selection = 0;
                } else if (selection < scrollRow * columns && selection % columns == columns - 1) {
                    scrollRow--;
                    shakeAmount = -10;
                } else {
                    shakeX = 10;
                }
                statDelta = new short[7];
            } else if (tabIndex == 3) {
                goodsIndex--;
                if (goodsIndex < 0) {
                    goodsIndex = 0;
                }
                statDelta = new short[7];
            }
        } else if (Input.isDown(65664)) {
            if (!canMove) {
                return;
            }
            repeatCount++;
            if (repeatCount != 1 && repeatCount < 10) {
                return;
            }
            if (tabIndex == 0) {
                if (pendingSlot == -1) {
                    selection++;
                    if (selection > 3) {
                        selection = 3;
                    }
                }
                hoverText = null;
            } else if (tabIndex == 2) {
                selection++;
                if (selection > Unit.bagSize - 1) {
                    selection = (short) (Unit.bagSize - 1);
                } else if (selection >= (rows + scrollRow) * columns && selection % columns == 0) {
                    scrollRow++;
                    shakeAmount = 10;
                } else {
                    shakeX = -10;
                }
                statDelta = new short[7];
            } else if (tabIndex == 3) {
                goodsIndex++;
                if (goodsIndex > 11) {
                    goodsIndex = 11;
                }
                statDelta = new short[7];
            }
        } else if (Input.isPressed(393280)) {
            if (tabIndex == 0) {
                // Confirm on an equipment slot starts picking: the cursor moves to bag cell 0 and
                // pickType is set from the slot.
                if (pendingSlot == -1) {
                    pickedIndex = selection;
                    tabIndex = 2;
                    selection = 0;
                    if (pickedIndex == 0) {
                        pickType = 7;
                    } else if (pickedIndex == 1) {
                        pickType = 1;
                    } else if (pickedIndex == 2) {
                        pickType = 8;
                    } else {
                        pickType = 0;
                    }
                } else {
                    Unit current = Unit.equipped[selection];
                    if (Unit.equip(player, selection, selectedUnit)) {
                        Unit.bag[pendingSlot] = current;
                        pendingSlot = -1;
                        weaponSprite = Render.loadWeaponSprite(player.weapon);
                        statDelta = new short[7];
                    } else {
                        showMessage("Kh\u00f4ng \u0111\u1ee7 c\u1ea5p");
                    }
                }
            } else if (tabIndex == 2) {
                if (currentState == 16) {
                    // In the shop, a bag item can be sold when it is type 2 or usable. The popup
                    // opens with the whole stack as the quantity, or 1.
                    if (selectedUnit != null && (selectedUnit.type == 2 || selectedUnit.usable)) {
                        openPopup(new int[]{7, 1}, 0);
                        quantity = selectedUnit.count > 0 ? selectedUnit.count : 1;
                    }
                } else if (pickedIndex != -1) {
                    // While picking, only items of the slot's type are accepted. Others are
                    // ignored without a message.
                    if (selectedUnit == null || selectedUnit.type != pickType) {
                        return;
                    }
                    statDelta = new short[7];
                    Unit current = Unit.equipped[pickedIndex];
                    if (Unit.equip(player, pickedIndex, selectedUnit)) {
                        Unit.bag[selection] = current;
                        selection = pickedIndex;
                        pickedIndex = -1;
                        tabIndex = 0;
                        weaponSprite = Render.loadWeaponSprite(player.weapon);
                        statDelta = new short[7];
                    } else {
                        showMessage("Kh\u00f4ng \u0111\u1ee7 c\u1ea5p");
                    }
                } else if (selectedUnit != null) {
                    if (selectedUnit.type == 2) {
                        // Type 2 items get a popup whose third row shows id 16 when the matching
                        // auto-recovery is on and 15 when it is off. Subtype 13 only gets drop and
                        // close.
                        if (selectedUnit.subType == 13) {
                            openPopup(new int[]{10, 1}, selectedUnit.subType);
                        } else if (selectedUnit.subType == 9) {
                            if (Unit.autoHp) {
                                openPopup(new int[]{4, 5, 16, 10, 1}, 2);
                            } else {
                                openPopup(new int[]{4, 5, 15, 10, 1}, 2);
                            }
                        } else if (selectedUnit.subType == 8) {
                            if (Unit.autoMp) {
                                openPopup(new int[]{4, 5, 16, 10, 1}, 2);
                            } else {
                                openPopup(new int[]{4, 5, 15, 10, 1}, 2);
                            }
                        } else if (!Unit.autoMp && !Unit.autoHp) {
                            openPopup(new int[]{4, 5, 15, 10, 1}, 2);
                        } else {
                            openPopup(new int[]{4, 5, 16, 10, 1}, 2);
                        }
                    } else if (selectedUnit.usable) {
                        openPopup(new int[]{3, 10, 1}, selectedUnit.type);
                    } else if (selectedUnit.type == 5) {
                        openNoteEntry(2, currentState);
                    } else if (selectedUnit.type == 6) {
                        // openQuests sets returnTab to -1, so 3 is set afterwards to make back
                        // return to the bag.
                        openQuests();
                        returnTab = 3;
                    } else if (selectedUnit.type == 3) {
                        if (selectedUnit.subType != 12) {
                            openPopup(new int[]{10, 1}, selectedUnit.type);
                        }
                    } else {
                        openPopup(new int[]{10, 1}, selectedUnit.type);
                    }
                }
            } else if (tabIndex == 3 && selectedUnit != null && selectedUnit.price != 0) {
                buyingNote = false;
                buyUnit = null;
                // A priceType with tens digit 1 is bought through note entry 3. buyUnit and
                // buyingNote let the script query and add the item later. Other goods use the
                // quantity popup in buy mode.
                if (selectedUnit.priceType / 10 == 1) {
                    if (Unit.isBagFull()) {
                        showMessage("C\u1ed9t v\u1eadt ph\u1ea9m");
                    } else {
                        openNoteEntry(3, currentState);
                        buyUnit = selectedUnit;
                        buyingNote = true;
                    }
                } else {
                    openPopup(new int[]{6, 1}, 1);
                    quantity = 1;
                }
            }
        } else if (Input.isPressed(524288)) {
            if (!canMove) {
                return;
            }
            // Back leaves the shop with target 16. In the bag it returns to the menu, or first
            // cancels a pick or a pending equip.
            if (currentState == 16) {
                exitTo(16);
            } else if (pickedIndex == -1 && pendingSlot == -1) {
                currentState = 1;
            } else if (pickedIndex != -1) {
                selection = pickedIndex;
                pickedIndex = -1;
                tabIndex = 0;
                statDelta = new short[7];
            } else if (pendingSlot != -1) {
                selection = pendingSlot;
                pendingSlot = -1;
                tabIndex = 2;
            }
        } else {
            repeatCount = 0;
        }
    }

    public void release() {
        // Clears state that refers to the visit's items, scripts and layouts, so that nothing from
        // this visit carries into the next one. selectedUnit and the layout arrays are null until
        // the next open* rebuilds them.
        pickedIndex = -1;
        pendingSlot = -1;
        animating = false;
        menuContext2 = null;
        lastInfoText = null;
        showMessage(null);
        messageScript = null;
        messageShown = false;
        slotX = null;
        slotY = null;
        labelX = null;
        labelY = null;
        buyUnit = null;
        returnToMenu = false;
        overlayShown = false;
        selectedUnit = null;
        questList.removeAllElements();
        fanSprite = null;
        menuContext2 = null;
    }

    public void exitTo(int target) {
        // Only marks the exit. paint performs the switch after drawing the frame, and then sets
        // exiting.
        exitTarget = (byte) target;
        currentState = 20;
        redraw = true;
    }

    public void tick() {
        if (exiting) {
            return;
        }
        switch (currentState) {
            case 19:
                // tick only has work on the note screen. A returnSend request reruns main, and a
                // finished SMS is pushed to menuContext2 as true for result 1 and false otherwise,
                // then the script is released.
                if (returnSent) {
                    returnSent = false;
                    runNoteScript("main");
                }
                if (smsSending && smsResult != -1) {
                    if (smsResult == 1) {
                        menuContext2.pushBoolean(true);
                    } else {
                        menuContext2.pushBoolean(false);
                    }
                    menuContext2.setDone(true);
                    smsSending = false;
                    smsThread = null;
                }
                break;
            default:
                break;
        }
    }

    public void begin(Graphics graphics) {
        // Entering phase 1 is what lets update start reading input.
        phase = 1;
    }

    public void paint(Graphics graphics) {
        if (exiting) {
            return;
        }
        // Cleared each paint; drawSave and drawNote set it again when they draw a full prompt.
        overlayShown = false;
        if (animating) {
            animTick++;
        } else {
            animTick = 0;
        }
        switch (currentState) {
            case 1:
                {
                    int centerX = width / 2;
                    int centerY = height / 2 + 50;
                    if (menuSprite != null) {
                        // The menu sprite plays until done and then holds its last frame; it is
                        // drawn 50 px below the screen centre.
                        if (!menuSprite.isDone()) {
                            menuSprite.update();
                        }
                        menuSprite.paint(centerX, centerY, Render.UI, null);
                    }
                    infoText = "";
                    hoverText = "";
                    break;
                }
            case 2:
                drawAttributes(graphics);
                break;
            case 3:
                drawBag(graphics);
                break;
            case 4:
                drawSkills(graphics);
                break;
            case 5:
                drawSave(graphics);
                break;
            case 7:
                drawTalisman(graphics);
                break;
            case 10:
                drawQuests(graphics);
                break;
            case 11:
                drawMap();
                break;
            case 16:
                drawShop(graphics);
                break;
            case 19:
                drawNote(graphics);
                break;
            default:
                break;
        }
        if (messageShown) {
            // The box height comes from the text width in panel widths, rounded up. For example,
            // 30 characters at charWidth 8 in a 176 px panel is 240 px: 240 / 176 = 1 plus 1 for
            // the remainder, so the box is two lines plus 10 px tall.
            int lineCount = messageText.length() * GameCanvas.charWidth / panelWidth;
            int extraLine = messageText.length() * GameCanvas.charWidth % panelWidth == 0 ? 0 : 1;
            messagePanel.draw(panelX, panelY + panelHeight / 2 - 24, panelWidth, GameCanvas.fontHeight * (lineCount + extraLine) + 10);
            Util.drawWrappedText(messageText, panelX + panelWidth / 2, panelY + panelHeight / 2 - 20, panelWidth - 4, 17, 16777215);
        }
        // The exit happens after the last frame has been drawn, so the screen switches at the end
        // of this paint.
        if (currentState == 20) {
            exiting = true;
            ScreenManager.switchScreen(screenId, exitTarget, 0, "");
        }
    }

    public void showMap(String mapName) {
        // Switches to the map even when the name is not found, in which case the previous scroll
        // stays.
        currentState = 11;
        this.currentMap = mapName;
        int found = 0;
        for (int row = 0; row < mapNames.length; row++) {
            for (int col = 0; col < mapNames[row].length; col++) {
                if (mapNames[row][col].equals(mapName)) {
                    // Places the cell 60 px in from the panel edge before clamping: cellX = -100 *
                    // col + 20 + 100 * col + 40. The break only leaves the inner loop, so the
                    // found check returns right after.
                    mapOffsetX = (short) (-100 * col + 20);
                    mapOffsetY = (short) (-100 * row + 20);
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                return;
            }
        }
    }

    private void drawMap() {
        drawBackground(null);
        // Keeps the scroll between 0 and -(size - panel). With panelWidth 176 the x offset stays
        // in -504..0, and with panelHeight 200 the y offset stays in -680..0.
        mapOffsetX = (short) Math.min(mapOffsetX, 0);
        mapOffsetY = (short) Math.min(mapOffsetY, 0);
        mapOffsetX = (short) Math.max(mapOffsetX, -mapWidth + panelWidth);
        mapOffsetY = (short) Math.max(mapOffsetY, -mapHeight + panelHeight);
        // Inner clip area of the panel: 3 px at the sides, 10 px at the top and 13 px at the
        // bottom.
        int clipX = 3;
        int clipY = 10;
        int clipWidth = panelWidth - 6;
        int clipHeight = panelHeight - 23;
        int lineColor = 0;
        for (int row = 0; row < mapNames.length; row++) {
            for (int col = 0; col < mapNames[row].length; col++) {
                if (!mapNames[row][col].equals("")) {
                    int cellX = mapOffsetX + 100 * col + 40;
                    int cellY = mapOffsetY + 100 * row + 40;
                    // Roads are tested against the 100 px cell pitch, so a road into the gap is
                    // drawn even when the 80 px box itself is off screen.
                    if (mapFlags[row][col] != 0 && Util.intersects(cellX, cellY, 100, 100, clipX, clipY, clipWidth, clipHeight)) {
                        int left = cellX + panelX;
                        int top = cellY + panelY;
                        int right = cellX + 80 + panelX;
                        int bottom = cellY + 80 + panelY;
                        // each digit of the flag is a road leaving the cell
                        int[] links = {mapFlags[row][col] / 10, mapFlags[row][col] % 10};
                        for (int link = 0; link < links.length; link++) {
                            if (links[link] != 0) {
                                switch (links[link]) {
                                    case 2:
                                        Render.drawClippedLine(left + 40, bottom, left + 40, bottom + 20, clipX + panelX, clipY + panelY, clipWidth, clipHeight, 20, lineColor, Render.UI);
                                        break;
                                    case 4:
                                        Render.drawClippedLine(right, top + 40, right + 20, top + 40, clipX + panelX, clipY + panelY, clipWidth, clipHeight, 20, lineColor, Render.UI);
                                        break;
                                    case 6:
                                        Render.drawClippedLine(left, bottom, left - 20, bottom + 20, clipX + panelX, clipY + panelY, clipWidth, clipHeight, 20, lineColor, Render.UI);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // Each cell box is 80 px square, leaving a 20 px gap for the roads.
                    if (Util.intersects(cellX, cellY, 80, 80, clipX, clipY, clipWidth, clipHeight)) {
                        int left = Math.max(cellX, clipX) + panelX;
                        int top = Math.max(cellY, clipY) + panelY;
                        int right = Math.min(cellX + 80, panelWidth - 3) + panelX;
                        int bottom = Math.min(cellY + 80, panelHeight - 13) + panelY;
                        if (mapNames[row][col].equals(currentMap)) {
                            System.out.println("T\u00ean b\u1ea3n \u0111\u1ed3 2:" + mapNames[row][col]);
                            int iconWidth = Render.getImageSize(34);
                            int iconHeight = Render.getImageSize(34);
                            int iconX = cellX + 15 + panelX;
                            int iconY = cellY + 15 + panelY;
                            // The current-map marker is only drawn when it lies fully inside the
                            // panel.
                            if (iconX > panelX && iconX < panelX + panelWidth - iconWidth && iconY > panelY && iconY < panelY + panelHeight - iconHeight) {
                                Render.drawRegion(34, iconX, iconY, iconX < clipX + panelX ? clipX + panelX - iconX : 0, iconY < clipY + panelY ? 0 + panelY - iconY : 0,
                                        iconX + iconWidth > right ? iconX + iconWidth - right : iconWidth, iconY > bottom ? iconY - bottom : iconHeight, 0);
                            }
                        }
                        Render.drawClippedString(mapNames[row][col], cellX + 40 + panelX, cellY + 72 + panelY, clipX + panelX, clipY + panelY, panelWidth - 8, clipHeight, 33,
                                16711680, Render.UI);
                        // Each border edge is drawn only when it falls inside the panel, so partly
                        // scrolled cells lose their cut-off edges.
                        if (cellY > 0) {
                            Render.drawLine(left, top, right, top, 20, lineColor, Render.UI);
                        }
                        if (cellY + 80 < panelHeight) {
                            Render.drawLine(left, bottom, right, bottom, 20, lineColor, Render.UI);
                        }
                        if (cellX > 0) {
                            Render.drawLine(left, top, left, bottom, 20, lineColor, Render.UI);
                        }
                        if (cellX + 80 < panelWidth) {
                            Render.drawLine(right, top, right, bottom, 20, lineColor, Render.UI);
                        }
                    }
                }
            }
        }
    }

    private void drawShop(Graphics graphics) {
        drawBackground(graphics);
        int topY = 10;
        int bottomY = 92;
        // Top area for the goods and lower area for the bag.
        drawBox(144, 14128230, panelX + 10, panelY + topY, 156, 80);
        drawSection(bottomY, 102);
        k5Panel.draw(panelX + 18, panelY + topY + 3, 140, 53);
        k4Panel.draw(panelX + 18, panelY + bottomY + 4, 140, 49);
        Render.drawRegion(172, labelX[0], labelY[0], 0, 0, 35, 17, 20);
        Render.drawRegion(172, labelX[3], labelY[3], 0, 17, 35, 17, 20);
        // Labels 1 and 2 are the price and money bars, and labels 4 to 9 are the stat bars. Their
        // icons come from strips of image 188.
        for (int index = 1; index < 3; index++) {
            Util.drawBar(labelX[index], labelY[index], 66, 10, new int[]{16765638}, 10703421);
            Render.drawRegion(188, labelX[index], labelY[index] - 5, 0, 13 * (index + 9), 25, 13, 20);
        }
        for (int index = 4; index < labelX.length; index++) {
            Util.drawBar(labelX[index], labelY[index], 66, 10, new int[]{7289646}, 10703421);
            Render.drawRegion(188, labelX[index], labelY[index] - 5, 0, 13 * (index - 4), 25, 13, 20);
        }
        int barX = panelX + 150;
        int barY = panelY + bottomY + 19;
        Render.drawRegion(146, barX, barY, 0, 0, 8, 11, 20);
        Render.drawRegion(146, barX, barY + 10, 0, 28, 8, 9, 20);
        int pages = Unit.bagSize / columns;
        // 6500 / pages / 500 is 13 / pages in integer steps. bagSize 30 gives 5 pages, a 2 px
        // thumb, and an offset of 13 * row / 5.
        int thumbSize = 6500 / pages / 500;
        int thumbOffset = 13 * (selection / columns) / pages;
        Render.drawLine(barX + 3, barY + 3 + thumbOffset, barX + 3, barY + 3 + thumbOffset + thumbSize, 20, 16442843, Render.UI);
        Render.drawLine(barX + 4, barY + 3 + thumbOffset, barX + 4, barY + 3 + thumbOffset + thumbSize, 20, 12495263, Render.UI);
        int topBarY = panelY + topY + 18;
        Render.drawImage(147, barX, topBarY, 20);
        // The goods scrollbar has 12 / 6 = 2 pages, an 8 px thumb, and an offset of 0 on the first
        // row or 8 on the second.
        int topPages = 12 / columns;
        int topThumbSize = 8500 / topPages / 500;
        int topThumbOffset = 17 * (goodsIndex / columns) / topPages;
        Render.drawLine(barX + 3, topBarY + 3 + topThumbOffset, barX + 3, topBarY + 3 + topThumbOffset + topThumbSize, 20, 16442843, Render.UI);
        Render.drawLine(barX + 4, topBarY + 3 + topThumbOffset, barX + 4, topBarY + 3 + topThumbOffset + topThumbSize, 20, 12495263, Render.UI);
        for (int index = 0; index < 12; index++) {
            Render.drawImage(180, slotX[0][index], slotY[0][index], 20);
        }
        for (int index = 0; index < gridUnits.length; index++) {
            // The highlighted good becomes selectedUnit during paint, so the buy branch in
            // handleBagInput acts on it.
            if (tabIndex == 3 && goodsIndex == index) {
                selectedUnit = gridUnits[index];
                if (animTick % 3 == 0) {
                    Render.drawImage(181, slotX[0][index] - 2 + shakeX, slotY[0][index] - 2 + shakeY, 20);
                }
                previewEquip(selectedUnit);
            }
            if (gridUnits[index] != null) {
                gridUnits[index].draw(slotX[0][index] + 10, slotY[0][index] + 18, Render.UI);
            }
        }
        // The style argument is 2 for a drop, 1 for a gain and 0 for no change. Defense uses delta
        // [3] and label 7; delta [2] is not shown.
        Util.drawNumber(statDelta[0] < 0 ? 2 : statDelta[0] == 0 ? 0 : 1, "" + (player.hp + statDelta[0]),
                labelX[4] + 58, labelY[4] - 1, Render.UI);
        Util.drawNumber(statDelta[1] < 0 ? 2 : statDelta[1] == 0 ? 0 : 1, "" + (player.attack + statDelta[1]),
                labelX[5] + 58, labelY[5] - 1, Render.UI);
        Util.drawNumber(statDelta[3] < 0 ? 2 : statDelta[3] == 0 ? 0 : 1, "" + (player.defense + statDelta[3]),
                labelX[7] + 58, labelY[7] - 1, Render.UI);
        Util.drawNumber(statDelta[4] < 0 ? 2 : statDelta[4] == 0 ? 0 : 1, "" + (player.hit + statDelta[4]),
                labelX[8] + 58, labelY[8] - 1, Render.UI);
        Util.drawNumber(statDelta[5] < 0 ? 2 : statDelta[5] == 0 ? 0 : 1, "" + (player.dodge + statDelta[5]),
                labelX[9] + 58, labelY[9] - 1, Render.UI);
        // While scrolling, an extra strip of cells 12 to 17 is drawn for the one-paint shift.
        if (shakeAmount != 0) {
            for (int index = 12; index < 18; index++) {
                Render.drawRegion(179, 28 + index % columns * 19 + panelX, 91 + index / columns * 18 + panelY, 0, 9, 20, 10, 20);
            }
        }
        for (int index = 0; index < slotX[1].length; index++) {
            if (index < Unit.bagSize) {
                Render.drawImage(179, slotX[1][index], slotY[1][index] + (index / columns == 0 ? 0 : -Math.abs(shakeAmount)), 20);
            } else {
                Render.drawImage(178, slotX[1][index], slotY[1][index], 20);
            }
        }
        // The shop shows two bag rows starting at scrollRow, cut at bagSize.
        int end = Math.min(Unit.bagSize, columns * 2 + columns * scrollRow);
        for (int index = columns * scrollRow; index < end; index++) {
            if (tabIndex == 2 && selection == index) {
                selectedUnit = Unit.bag[index];
                if (animTick % 3 == 0) {
                    Render.drawImage(181, slotX[1][index - columns * scrollRow] - 2 + shakeX, slotY[1][index - columns * scrollRow] - 2 + shakeY, 20);
                }
            }
            if (Unit.bag[index] != null) {
                int lift = 0;
                if (selectedUnit == Unit.bag[index]) {
                    if (selectedUnit.type == 5 && index == 0) {
                        Unit.bag[index].setFrame(Unit.bag[index].baseFrame + 1);
                    }
                    lift = -1;
                } else if (index == 0) {
                    Unit.bag[index].setFrame(Unit.bag[index].baseFrame);
                }
                int iconX = slotX[1][index - columns * scrollRow] + 10;
                int iconY = slotY[1][index - columns * scrollRow] + 18 + shakeAmount + lift;
                Unit.bag[index].draw(iconX, iconY, Render.UI);
                if (Unit.bag[index].count > 1) {
                    Util.drawNumber(0, "" + Unit.bag[index].count, iconX + 3, iconY - 5, Render.UI);
                }
            }
        }
        if (selectedUnit != null) {
            // The price shown follows the area: the buy price on the goods tab, the sell price on
            // the bag, both multiplied by the popup quantity.
            Util.drawNumber(0, tabIndex == 3 ? "" + selectedUnit.buyPrice * quantity
                    : "" + selectedUnit.price * quantity, labelX[1] + 58, labelY[1] - 1, Render.UI);
        }
        Util.drawNumber(0, "" + Unit.money, labelX[2] + 58, labelY[2] - 1, Render.UI);
        // Resetting the shake offsets here makes each nudge last exactly one paint.
        if (shakeX != 0) {
            shakeX = 0;
        }
        if (shakeY != 0) {
            shakeY = 0;
        }
        if (shakeAmount != 0) {
            shakeAmount = 0;
        }
        drawInfoBar(graphics);
        drawPopup(graphics);
        // The quantity box sits under the sell or buy popup, with the arrow frames chosen by
        // quantityDirection.
        if (popupOpen && (subMode == 0 || subMode == 1)) {
            popupPanel.draw(popupBounds[0] - popupBounds[2] / 2, popupBounds[1] + popupBounds[3] + 3, popupBounds[2], GameCanvas.fontHeight + 4);
            Render.drawString("" + quantity, popupBounds[0], popupBounds[1] + popupBounds[3] + 5, 17, 16777215, Render.UI);
            Render.drawRegion(156, popupBounds[0] - popupBounds[2] / 2 + 10, popupBounds[1] + popupBounds[3] + 2 + GameCanvas.fontHeight / 2, quantityDirection == 1 ? 6 : 0, 0, 3, 5, 20);
            Render.drawRegion(156, popupBounds[0] + popupBounds[2] / 2 - 13, popupBounds[1] + popupBounds[3] + 2 + GameCanvas.fontHeight / 2, quantityDirection == 2 ? 9 : 3, 0, 3, 5, 20);
        }
    }

    // Shows how the selected item would change the stats compared with the equipped one.
    private void previewEquip(Unit unit) {
        // Works from selectedUnit and only for equipment types 0, 1, 7 and 8, which map to slots
        // 3, 1, 0 and 2. The flag in [6] stops it from adding the same difference on every paint.
        // For example, an equipped item with attack 10 and hit 2, against a highlighted one with
        // attack 15 and hit 1, gives [1] = +5 and [4] = -1.
        if (selectedUnit != null && (selectedUnit.type == 0 || selectedUnit.type == 1 || selectedUnit.type == 7 || selectedUnit.type == 8)) {
            if (statDelta[6] == 0) {
                int slot = 0;
                if (selectedUnit.type == 0) {
                    slot = 3;
                } else if (selectedUnit.type == 1) {
                    slot = 1;
                } else if (selectedUnit.type == 7) {
                    slot = 0;
                } else if (selectedUnit.type == 8) {
                    slot = 2;
                }
                if (Unit.equipped[slot] != null) {
                    statDelta[1] -= Unit.equipped[slot].attributes[0];
                    statDelta[4] -= Unit.equipped[slot].hitRate;
                    statDelta[5] -= Unit.equipped[slot].dodgeRate;
                }
                statDelta[1] += selectedUnit.attributes[0];
                statDelta[4] += selectedUnit.hitRate;
                statDelta[5] += selectedUnit.dodgeRate;
                statDelta[6] = 1;
            }
        } else if (statDelta[6] != 0) {
            // When a non-equipment item is highlighted after a preview, the shown stats fall back
            // to the plain player values.
            statDelta[6] = 0;
            statDelta[0] = 0;
            statDelta[3] = 0;
            statDelta[1] = 0;
            statDelta[4] = 0;
            statDelta[5] = 0;
        }
    }

    private void drawInfoBar(Graphics graphics) {
        // On the bag and shop screens the text is the selected item's description. The attribute
        // screen shows the tip for its row, and other screens show hoverText.
        if (currentState != 3 && currentState != 16) {
            if (currentState == 2) {
                infoText = tipTexts[selection];
            } else {
                infoText = hoverText;
            }
        } else if (selectedUnit != null) {
            infoText = selectedUnit.description();
            hoverText = null;
        }
        int barOffset = 36;
        // The bar sits just below the panel, with a 104 px box starting 36 px in.
        int barY = panelY + panelHeight;
        int barWidth = 104;
        int barHeight = 25;
        Render.drawImage(169, panelX + 18, barY, 20);
        Render.drawImage(170, panelX + 140, barY, 20);
        smlPanel.draw(panelX + barOffset, barY, barWidth, barHeight);
        if (infoText != null) {
            if (!infoText.equals(lastInfoText)) {
                textScroll = 0;
                textScrollRight = false;
                lastInfoText = infoText;
                // Text as wide as the 95 px text area (104 - 9) or wider scrolls. -1 in textDelay
                // means the text stays still.
                if (GameCanvas.font.stringWidth(infoText) >= barWidth - 9) {
                    // Long text waits 10 paints before moving.
                    textDelay = 10;
                } else {
                    textDelay = -1;
                }
            }
            // long texts scroll back and forth, pausing at each end
            if (textDelay >= 0) {
                // After the delay, the text moves 1 px per paint, starting leftwards.
                if (textDelay == 0) {
                    textScroll += textScrollRight ? 1 : -1;
                    textDelay = 0;
                } else {
                    textDelay--;
                }
                // It turns around once the text's end has passed the right edge of the 95 px area,
                // pausing 10 paints at each end. A 135 px text turns at -42 and again at 1.
                if (textScroll < 95 - GameCanvas.font.stringWidth(infoText) - 1) {
                    if (!textScrollRight) {
                        textScrollRight = true;
                        textDelay = 10;
                    }
                } else if (textScroll > 0 && textScrollRight) {
                    textScrollRight = false;
                    textDelay = 10;
                }
            }
            Render.drawClippedString(infoText, panelX + barOffset + 4 + textScroll, barY + 4, panelX + barOffset + 4, barY + 4, barWidth - 9, barHeight, 20, 16777215, Render.UI);
        }
    }

    public static void resetSkills() {
        // Rebuilds the skill tree from scratch. Every unit slot whose state is 2 is set back to 0.
        skills = null;
        initSkills();
        for (int index = 0; index < World.units.length; index++) {
            if (World.unitStates[index] == 2) {
                World.unitStates[index] = 0;
            }
        }
    }

    public static void initSkills() {
        // 28 ids on a 4-wide grid make 7 rows; 0 leaves the cell empty. The nodes are only created
        // when skills is null, while the links below are rebuilt on every call.
        int[] skillIds = {19, 18, 27, 0, 0, 34, 30, 23, 21, 22, 0, 0, 16, 35, 20, 13, 25, 0, 3, 0, 39, 32, 5, 0, 0, 14, 0, 0};
        if (skills == null) {
            skills = new SkillNode[28];
            for (int index = 0; index < skills.length; index++) {
                if (skillIds[index] != 0) {
                    skills[index] = new SkillNode();
                    skills[index].id = (byte) skillIds[index];
                    String[] data = SkillData.get(skillIds[index]);
                    // SkillData columns used: 1 name, 6 a number appended to the text in 7, and 12
                    // the icon action.
                    skills[index].icon = (byte) Integer.parseInt(data[12]);
                    skills[index].description = data[7] + Integer.parseInt(data[6]);
                    skills[index].name = data[1];
                    skills[index].index = (byte) index;
                    // The required level is 5 per row below the first: cell 8 is in row 2 and
                    // needs level 10, while row 0 keeps 0.
                    if (index / 4 > 0) {
                        skills[index].requiredLevel = (byte) (index / 4 * 5);
                    }
                }
            }
        }
        for (int index = 0; index < skillIds.length; index++) {
            if (skillIds[index] != 0) {
                String[] data = SkillData.get(skillIds[index]);
                // Column 13 lists prerequisite ids separated by commas, or "0" for none. Each
                // listed id is matched to the grid cell holding it, in list order, and the scan
                // stops once every entry is accounted for.
                if (!data[13].equals("0")) {
                    int[] links = Util.toIntArray(Util.split(data[13], ','));
                    SkillNode[] nodes = new SkillNode[links.length];
                    int found = 0;
                    for (int other = 0; other < skillIds.length; other++) {
                        if (skillIds[index] != 0) {
                            for (int link = 0; link < links.length; link++) {
                                if (links[link] == 0) {
                                    found++;
                                } else if (nodes[link] == null && skillIds[other] == links[link]) {
                                    nodes[link] = skills[other];
                                    found++;
                                    break;
                                }
                            }
                        }
                        if (found == links.length) {
                            break;
                        }
                    }
                    skills[index].setPrerequisites(nodes);
                }
                // Column 14 lists the skills this one leads to, linked the same way; drawSkills
                // draws lines to them.
                if (!data[14].equals("0")) {
                    int[] links = Util.toIntArray(Util.split(data[14], ','));
                    SkillNode[] nodes = new SkillNode[links.length];
                    int found = 0;
                    for (int other = 0; other < skillIds.length; other++) {
                        if (skillIds[index] != 0) {
                            for (int link = 0; link < links.length; link++) {
                                if (links[link] == 0) {
                                    found++;
                                } else if (nodes[link] == null && skillIds[other] == links[link]) {
                                    nodes[link] = skills[other];
                                    found++;
                                    break;
                                }
                            }
                        }
                        if (found == links.length) {
                            break;
                        }
                    }
                    skills[index].setNextSkills(nodes);
                }
            }
        }
    }

    public void openSkills() {
        // Only resets the cursor; the main menu has already set state 4.
        selection = 0;
    }

    private void drawSkills(Graphics graphics) {
        drawBackground(graphics);
        k5Panel.draw(panelX + 7, panelY + 20, 162, 175);
        Render.drawRegion(189, panelX + 100, panelY + 7, 0, 104, 37, 13, 0);
        Util.drawNumber(0, "" + World.player.skillPoints, panelX + 155, panelY + 10, Render.UI);
        int barX = panelX + 161;
        int barY = panelY + 35;
        int segments = 3;
        Render.drawRegion(146, barX, barY, 0, 0, 8, 34, 20);
        for (int segment = 0; segment < segments; segment++) {
            Render.drawRegion(146, barX, barY + 34 + segment * 30, 0, 3, 8, 30, 20);
        }
        Render.drawRegion(146, barX, barY + 145, 0, 3, 8, 34, 36);
        // The scrollbar spans 138 px over 7 rows: the thumb is 69000 / 7 / 500 = 19 px, and row 3
        // gives an offset of 3 * 138 / 7 = 59.
        int rowCount = skills.length / gridColumns;
        int thumbSize = 69000 / rowCount / 500;
        int thumbOffset = selection / gridColumns * 138 / rowCount;
        Render.drawLine(barX + 3, barY + 3 + thumbOffset, barX + 3, barY + 3 + thumbOffset + thumbSize, 20, 16442843, Render.UI);
        Render.drawLine(barX + 4, barY + 3 + thumbOffset, barX + 4, barY + 3 + thumbOffset + thumbSize, 20, 12495263, Render.UI);
        int gridX = panelX + 23;
        int gridY = panelY + 26;
        // Five rows are shown. From row 3 on, the view keeps the selected row fourth from the top,
        // and it stops at row 2 so the last view is rows 2 to 6. For example, selection 20 gives
        // (20 - 12) / 4 = 2.
        int firstRow = Math.min(Math.max((selection - 12) / gridColumns, 0), skills.length / gridColumns - 5);
        int first = firstRow * gridColumns;
        int last = Math.min((firstRow + 5) * gridColumns, skills.length);
        for (int index = first; index < last; index++) {
            int row = index / gridColumns;
            int cellX = gridX + 34 * (index % gridColumns);
            int cellY = gridY + 33 * (row - firstRow);
            if (skills[index] != null) {
                // Unlearned skills are drawn with the DIMMED mode.
                if (skills[index].level == 0) {
                    SkillData.iconSprite.drawMode = Render.DIMMED;
                } else {
                    SkillData.iconSprite.drawMode = 128;
                }
                Render.fillRect((byte) 1, cellX + 6, cellY + 6, 20, 20, true, 20, 7552304, Render.UI);
                SkillData.iconSprite.setAction(skills[index].icon);
                SkillData.iconSprite.paint(cellX + 14, cellY + 24, Render.UI, null);
                if (selection == index) {
                    Render.drawImage(155, cellX, cellY, 20);
                    hoverText = skills[index].description;
                }
                if (skills[index].level > 0) {
                    Util.drawNumber(0, "" + skills[index].level, cellX + 20, cellY + 20, Render.UI);
                }
                // lines to prerequisites scrolled out above the view
                if (skills[index].prerequisites != null) {
                    for (int link = 0; link < skills[index].prerequisites.length; link++) {
                        if (skills[index].prerequisites[link] != null) {
                            byte nodeIndex = skills[index].prerequisites[link].index;
                            int linkColumn = nodeIndex % gridColumns;
                            int column = index % gridColumns;
                            // A prerequisite in a row above the view gets a line from this cell up
                            // to the top of the grid, on the side its column lies.
                            if (nodeIndex / gridColumns < firstRow) {
                                if (linkColumn == column) {
                                    Render.drawLine(cellX + 14, cellY, cellX + 14, gridY, 20, 14078180, Render.UI);
                                } else if (linkColumn < column) {
                                    Render.drawLine(cellX, cellY + 14, cellX - 3, cellY + 14, 20, 14078180, Render.UI);
                                    Render.drawLine(cellX - 3, cellY + 14, cellX - 3, gridY, 20, 14078180, Render.UI);
                                } else {
                                    Render.drawLine(cellX + 28, cellY + 14, cellX + 31, cellY + 14, 20, 14078180, Render.UI);
                                    Render.drawLine(cellX + 31, cellY + 14, cellX + 31, gridY, 20, 14078180, Render.UI);
                                }
                            }
                        }
                    }
                }
                if (skills[index].nextSkills != null) {
                    for (int link = 0; link < skills[index].nextSkills.length; link++) {
                        if (skills[index].nextSkills[link] != null) {
                            byte nodeIndex = skills[index].nextSkills[link].index;
                            int linkColumn = nodeIndex % gridColumns;
                            int column = index % gridColumns;
                            int linkRow = nodeIndex / gridColumns;
                            // Lines to later skills end at the target's row, capped at the bottom
                            // of the five visible rows (gridY + 162), so targets below the view
                            // get a line to the edge.
                            if (linkColumn == column) {
                                Render.drawLine(cellX + 14, cellY + 28, cellX + 14, Math.min(gridY + 33 * (linkRow - firstRow), gridY + 162), 20,
                                        14078180, Render.UI);
                            } else if (linkColumn < column) {
                                int linkX = gridX + 34 * linkColumn;
                                int linkY = Math.min(gridY + 33 * (linkRow - firstRow), gridY + 162);
                                if (cellY != linkY) {
                                    Render.drawLine(cellX, cellY + 14, cellX - 3, cellY + 14, 20, 14078180, Render.UI);
                                    Render.drawLine(cellX - 3, cellY + 14, cellX - 3, linkY + 14, 20, 14078180, Render.UI);
                                    Render.drawLine(cellX - 3, linkY + 14, linkX + 28, linkY + 14, 20, 14078180, Render.UI);
                                } else {
                                    Render.drawLine(cellX, cellY + 14, linkX + 28, linkY + 14, 20, 14078180, Render.UI);
                                }
                            } else {
                                int linkX = gridX + 34 * linkColumn;
                                int linkY = Math.min(gridY + 33 * (linkRow - firstRow), gridY + 162);
                                if (cellY != linkY) {
                                    Render.drawLine(cellX + 28, cellY + 14, linkX - 3, cellY + 14, 20, 14078180, Render.UI);
                                    Render.drawLine(linkX - 3, cellY + 14, linkX - 3, linkY + 14, 20, 14078180, Render.UI);
                                    Render.drawLine(linkX - 3, linkY + 14, linkX, linkY + 14, 20, 14078180, Render.UI);
                                } else {
                                    Render.drawLine(cellX + 28, cellY + 14, linkX, linkY + 14, 20, 14078180, Render.UI);
                                }
                            }
                        }
                    }
                }
            }
        }
        drawInfoBar(graphics);
        drawPopup(graphics);
        drawDirectionPopup(graphics);
    }

    private void startTalisman() {
        // The sprite starts with its intro action 1; drawTalisman moves on to the resting choice 2
        // when it finishes.
        talismanSprite = Render.loadSprite("jjkq", "jjkq");
        talismanSprite.setAction(1);
        rollIndex = 1;
    }

    private void drawTalisman(Graphics graphics) {
        int centerX = width / 2;
        int centerY = height / 2;
        talismanSprite.update();
        // Frame 17 triggers a white flash through World.flash.
        if (talismanSprite.getFrame() == 17) {
            World.flash(2, 16777215);
        }
        talismanSprite.paint(centerX, centerY, Render.UI, null);
        if (talismanSprite.isDone()) {
            if (rollIndex == 1) {
                talismanSprite.setAction(2);
                rollIndex = 2;
            } else if (rollIndex > 16) {
                rollIndex++;
                if (rollIndex >= talismanSprite.getActionCount()) {
                    rollIndex = 0;
                    World.shake(3, 2, 20);
                }
                talismanSprite.setAction(rollIndex);
            } else if (rollIndex > 6) {
                // Moves 7 to 16 fold back onto the resting choices 2 to 6: 8 gives 3, 12 gives 2
                // and 16 gives 6.
                rollIndex = (byte) ((rollIndex - 2) % 5 + 2);
                talismanSprite.setAction(rollIndex);
            } else if (rollIndex == 0) {
                npcScript.setDone(true);
                exitTo(7);
            }
        }
    }

    /**
     * On the slot tabs (0 and 1) the other tab labels are drawn from 3 down to 0 so lower tabs
     * overlap higher ones. The active tab is drawn last, on top.
     */
    private void drawSave(Graphics graphics) {
        // Tabs 2 and 3 draw their own content, while tabs 0 and 1 draw the three save slots.
        drawBackground(graphics);
        xtkPanel.draw(panelX + 10, panelY + 30, 157, 162);
        if (tabIndex == 2 || tabIndex == 3) {
            drawBox(144, 14128230, panelX + 22, panelY + 40, 132, 146);
        }
        if (tabIndex != 0 && tabIndex != 1) {
            if (tabIndex == 2) {
                drawVolumeBar(panelX + 76, panelY + 57);
                for (int tab = 0; tab <= 3; tab++) {
                    if (tab != tabIndex) {
                        Render.drawImage(184, labelX[tab], labelY[tab], 20);
                        Render.drawRegion(189, labelX[tab] + 11, labelY[tab] + 4, 0, 13 * (4 + tab), 25, 13, 20);
                    }
                }
            } else if (tabIndex == 3) {
                // Setting overlayShown tells other code that a full prompt is on screen.
                overlayShown = true;
                Render.drawString("Quay tr\u1edf l\u1ea1i menu ch\u00ednh?", GameCanvas.screenWidth / 2, panelY + 95, 17, 16777215, Render.UI);
                for (int tab = 0; tab < 3; tab++) {
                    Render.drawImage(184, labelX[tab], labelY[tab], 20);
                    Render.drawRegion(189, labelX[tab] + 11, labelY[tab] + 4, 0, 13 * (4 + tab), 25, 13, 20);
                }
                Render.drawString("OK", panelX + 18, panelY + 190, 36, 16777215, Render.UI);
                Render.drawString("Hu\u1ef7", panelX + 160, panelY + 190, 40, 16777215, Render.UI);
            }
        } else {
            for (int slot = 0; slot < slotX[0].length; slot++) {
                int color = 14128230;
                // The selected slot gets the k3 frame and white text; empty slots show a
                // placeholder text and filled ones the saved name.
                if (selection == slot) {
                    k3Panel.draw(slotX[0][slot] - 2, slotY[0][slot] - 1, 144, 51);
                    color = 16777215;
                } else {
                    drawBox(158, 10703421, slotX[0][slot], slotY[0][slot], 140, 48);
                }
                if (World.saveNames[slot].equals("")) {
                    Render.drawString("Kh\u00f4ng l\u01b0u tr\u1eef", slotX[0][slot] + 70, slotY[0][slot] + 15, 17, color, Render.UI);
                } else {
                    Util.drawWrappedText(World.saveNames[slot], slotX[0][slot] + 20, slotY[0][slot] + 3, 150, 20, color);
                }
            }
            for (int tab = 3; tab >= 0; tab--) {
                if (tab != tabIndex) {
                    Render.drawImage(184, labelX[tab], labelY[tab], 20);
                    Render.drawRegion(189, labelX[tab] + 11, labelY[tab] + 4, 0, 13 * (4 + tab), 25, 13, 20);
                }
            }
        }
        // The active tab is drawn with image 183, 2 px higher, after the others, so it sits on
        // top.
        Render.drawImage(183, labelX[tabIndex], labelY[tabIndex] - 2, 20);
        Render.drawRegion(189, labelX[tabIndex] + 11, labelY[tabIndex] + 3, 0, 13 * (4 + tabIndex), 25, 13, 20);
        drawPopup(graphics);
        GameCanvas.drawDialog(graphics);
    }

    public static void drawVolumeBar(int x, int y) {
        Render.drawImage(149, x - 1, y - 14, 20);
        Render.drawImage(151, x - 1, y + 112, 20);
        // The panel is created here when missing because this static method can run before
        // loadResources.
        if (k5Panel == null) {
            k5Panel = new IniPanel();
            k5Panel.load("/ui/k5.ini");
        }
        k5Panel.drawVertical(x, y, 24, 110, 2);
        if (GameCanvas.volume > 0) {
            byte volume = GameCanvas.volume;
            // The fill is cut from the lower part of a 100 px strip. Volume 40 takes rows 60 to
            // 99, drawn 40 px high up from y + 105, so the bar rises with the volume.
            Render.drawRegion(186, x + 3, y + 105, 0, 100 - volume, 18, volume, 36);
        }
    }

    private void drawBag(Graphics graphics) {
        drawBackground(graphics);
        drawBox(144, 14128230, panelX + 10, panelY + 9, 156, 66);
        drawBox(144, 14128230, panelX + 10, panelY + 77, 156, 120);
        k4Panel.draw(panelX + 18, panelY + 127, 142, 67);
        Render.drawImage(171, panelX + 12, panelY + 12, 20);
        weaponSprite.update();
        weaponSprite.paint(panelX + 40, panelY + 70, Render.UI, null);
        actorSprite.update();
        actorSprite.paint(panelX + 40, panelY + 70, Render.UI, null);
        int barX = panelX + 152;
        int barY = panelY + 142;
        Render.drawImage(146, barX, barY, 20);
        // With bagSize 30 there are 5 pages: the thumb is 15500 / 5 / 500 = 6 px, and row 4 gives
        // an offset of 31 * 4 / 5 = 24.
        int pages = Unit.bagSize / columns;
        int thumbSize = 15500 / pages / 500;
        int thumbOffset = 31 * (selection / columns) / pages;
        Render.drawLine(barX + 3, barY + 3 + thumbOffset, barX + 3, barY + 3 + thumbOffset + thumbSize, 20, 16442843, Render.UI);
        Render.drawLine(barX + 4, barY + 3 + thumbOffset, barX + 4, barY + 3 + thumbOffset + thumbSize, 20, 12495263, Render.UI);
        for (int index = 0; index < labelX.length; index++) {
            Util.drawBar(labelX[index], labelY[index], 66, 10, new int[]{7289646}, 10703421);
            Render.drawImage(153, labelX[index] + 31, labelY[index] - 1, 20);
            Render.drawRegion(188, labelX[index] + 3, labelY[index] - 5, 0, 13 * index, 25, 13, 20);
        }
        for (int index = 0; index < slotX[0].length; index++) {
            // The selected slot, or the slot being filled, is highlighted and becomes
            // selectedUnit.
            if (tabIndex == 0 && selection == index || pickedIndex == index) {
                selectedUnit = Unit.equipped[index];
                Render.drawImage(179, slotX[0][index], slotY[0][index], 20);
                Render.drawImage(181, slotX[0][index] - 2, slotY[0][index] - 2, 20);
            } else {
                Render.fillRect((byte) 1, slotX[0][index] + 1, slotY[0][index] + 1, 20, 19, true, 20, 7552304, Render.UI);
                Render.drawImage(179, slotX[0][index], slotY[0][index], 20);
            }
            if (Unit.equipped[index] != null) {
                Unit.equipped[index].draw(slotX[0][index] + 10, slotY[0][index] + 18, Render.UI);
            }
        }
        if (shakeAmount != 0) {
            int firstSlot = 18;
            if (pickedIndex == -1) {
                for (int index = firstSlot; index < firstSlot + columns; index++) {
                    Render.drawRegion(179, 25 + index % columns * 19 + panelX, 121 + index / columns * 19 + panelY, 0, 0, 20, 10, 20);
                }
            } else {
                for (int index = firstSlot; index < firstSlot + columns; index++) {
                    Render.drawRegion(178, 25 + index % columns * 19 + panelX, 121 + index / columns * 19 + panelY, 0, 0, 20, 10, 20);
                }
            }
        }
        int first = columns * this.scrollRow;
        int last = columns * rows + columns * this.scrollRow;
        // Cells past bagSize get the blocked frame. While picking, cells without an item of
        // pickType are blocked too, and a blocked cell loses the open frame when the next cell is
        // also empty or of another type.
        for (int index = first; index < last; index++) {
            int blocked = 0;
            int open = 1;
            if (index >= Unit.bagSize) {
                blocked = 1;
            } else if (pickedIndex != -1) {
                if (Unit.bag[index] != null) {
                    if (Unit.bag[index].type != pickType) {
                        blocked = 1;
                    }
                } else {
                    blocked = 1;
                }
                if (blocked != 0 && index < Unit.bagSize - 1) {
                    if (Unit.bag[index + 1] != null) {
                        if (Unit.bag[index + 1].type != pickType) {
                            open = 0;
                        }
                    } else {
                        open = 0;
                    }
                }
            }
            if (open != 0) {
                Render.drawImage(179, slotX[1][index - first], slotY[1][index - first] + ((index - first) / columns == 0 ? 0 : -Math.abs(shakeAmount)), 20);
            }
            if (blocked != 0) {
                Render.drawImage(178, slotX[1][index - first], slotY[1][index - first] + ((index - first) / columns == 0 ? 0 : -Math.abs(shakeAmount)), 20);
            }
        }
        int end = Math.min(Unit.bagSize, columns * rows + columns * this.scrollRow);
        for (int index = columns * this.scrollRow; index < end; index++) {
            byte row = this.scrollRow;
            // On the grid, the highlight follows the cursor when not picking, or the cell whose
            // item waits to be equipped.
            if (tabIndex == 2 && pickedIndex == -1 && selection == index || pendingSlot == index) {
                selectedUnit = Unit.bag[index];
                if (animTick % 3 == 0) {
                    Render.drawImage(181, slotX[1][index - columns * row] - 2 + shakeX, slotY[1][index - columns * row] - 2 + shakeY, 20);
                }
                previewEquip(selectedUnit);
            }
            // While picking, the cursor blinks at a different rate, and the preview only applies
            // to items of the right type.
            if (pickedIndex != -1 && selection == index) {
                selectedUnit = Unit.bag[index];
                if (selectedUnit != null && selectedUnit.type == pickType) {
                    previewEquip(selectedUnit);
                }
                if (animTick % 2 == 0) {
                    Render.drawImage(181, slotX[1][index - columns * row] - 2 + shakeX, slotY[1][index - columns * row] - 2 + shakeY, 20);
                }
            }
            if (Unit.bag[index] != null) {
                int lift = 0;
                if (selectedUnit == Unit.bag[index]) {
                    if (selectedUnit.type == 5 && index == 0) {
                        Unit.bag[index].setFrame(Unit.bag[index].baseFrame + 1);
                    }
                    lift = -1;
                } else if (index == 0) {
                    Unit.bag[index].setFrame(Unit.bag[index].baseFrame);
                }
                int iconX = slotX[1][index - columns * row] + 10;
                int iconY = slotY[1][index - columns * row] + 18 + shakeAmount + lift;
                Unit.bag[index].draw(iconX, iconY, Render.UI);
                if (Unit.bag[index].count > 1) {
                    Util.drawNumber(0, "" + Unit.bag[index].count, iconX + 3, iconY - 5, Render.UI);
                }
            }
        }
        if (shakeX != 0) {
            shakeX = 0;
        }
        if (shakeY != 0) {
            shakeY = 0;
        }
        if (shakeAmount != 0) {
            shakeAmount = 0;
        }
        // Same colour rule as in the shop: 2 for a drop, 1 for a gain, 0 for no change.
        Util.drawNumber(statDelta[0] < 0 ? 2 : statDelta[0] == 0 ? 0 : 1, "" + (player.hp + statDelta[0]),
                labelX[0] + 58, labelY[0] - 1, Render.UI);
        Util.drawNumber(statDelta[1] < 0 ? 2 : statDelta[1] == 0 ? 0 : 1, "" + (player.attack + statDelta[1]),
                labelX[1] + 58, labelY[1] - 1, Render.UI);
        Util.drawNumber(statDelta[3] < 0 ? 2 : statDelta[3] == 0 ? 0 : 1, "" + (player.defense + statDelta[3]),
                labelX[3] + 58, labelY[3] - 1, Render.UI);
        Util.drawNumber(statDelta[4] < 0 ? 2 : statDelta[4] == 0 ? 0 : 1, "" + (player.hit + statDelta[4]),
                labelX[4] + 58, labelY[4] - 1, Render.UI);
        Util.drawNumber(statDelta[5] < 0 ? 2 : statDelta[5] == 0 ? 0 : 1, "" + (player.dodge + statDelta[5]),
                labelX[5] + 58, labelY[5] - 1, Render.UI);
        Util.log("\u0110i\u1ec3m thu\u1ed9c t\u00ednhattribute[4]\uff1a" + statDelta[4]);
        drawInfoBar(graphics);
        drawPopup(graphics);
        drawDirectionPopup(graphics);
    }

    private void drawDirectionPopup(Graphics graphics) {
        if (directionPopupOpen) {
            popupPanel.draw(popupBounds[0] - popupBounds[2] / 2, popupBounds[1], popupBounds[2], popupBounds[3]);
            // Four direction rows 15 px apart; each icon is an 8 px strip of image 191.
            Render.fillRect((byte) 1, popupBounds[0] - 5, popupBounds[1] + 5 + 15 * optionIndex, 10, 12, true, 20, 6077169, Render.UI);
            for (int direction = 0; direction < 4; direction++) {
                Render.drawRegion(191, popupBounds[0] - 4, popupBounds[1] + 6 + 15 * direction, direction * 8, 0, 8, 10, 20);
            }
        }
    }

    private void drawSection(int top, int sectionHeight) {
        // An open-topped box: the fill, the top line and the two sides, with rounded top corners
        // only.
        Render.fillRect((byte) 1, panelX + 12, panelY + top + 2, 152, sectionHeight, true, 20, 14128230, Render.UI);
        Render.drawLine(panelX + 12, panelY + top, panelX + 12 + 152, panelY + top, 20, 14128230, Render.UI);
        Render.drawLine(panelX + 10, panelY + top + 2, panelX + 10, panelY + top + sectionHeight + 1, 20, 14128230, Render.UI);
        Render.drawLine(panelX + 10 + 155, panelY + top + 2, panelX + 10 + 155, panelY + top + sectionHeight + 1, 20, 14128230, Render.UI);
        Render.drawRegion(144, panelX + 10, panelY + top, 0, 0, 3, 3, 20);
        Render.drawRegion(144, panelX + 10 + 153, panelY + top, 3, 0, 3, 3, 20);
    }

    private void drawAttributes(Graphics graphics) {
        drawBackground(graphics);
        drawBox(144, 14128230, panelX + 10, panelY + 10, 156, 85);
        drawBox(144, 14128230, panelX + 10, panelY + 100, 156, 96);
        Render.drawImage(171, panelX + 18, panelY + 20, 20);
        actorSprite.update();
        weaponSprite.update();
        weaponSprite.paint(panelX + 45, panelY + 78, Render.UI, null);
        actorSprite.paint(panelX + 45, panelY + 78, Render.UI, null);
        int[] barColors = {16765638};
        // Label 0 is the portrait. 1 to 3 are the level, experience and next-level bars, 4 is the
        // points box, 5 to 8 are the stat rows, and 9 to 12 are the arrow pairs for the stat rows.
        for (int index = 1; index < labelX.length; index++) {
            if (index < 4) {
                Util.drawBar(labelX[index], labelY[index], 80, 10, barColors, 10703421);
                Render.drawRegionTransformed(189, labelX[index] + 5, labelY[index] - 6, 0, 13 * (index - 1), 37, 13, 20, 0, Render.UI);
            } else if (index > 4 && index < 9) {
                Render.drawImage(177, labelX[index], labelY[index], 20);
                Render.drawRegionTransformed(188, labelX[index] + 12, labelY[index] - 4, 0, 13 * (index + 1), 25, 13, 20, 0, Render.UI);
            } else if (index == 4) {
                Render.drawImage(176, labelX[index], labelY[index], 20);
                Render.drawRegionTransformed(176, labelX[index] + 65, labelY[index], 6, 0, 80, 11, 20, 0, Render.UI);
                Render.drawRegionTransformed(189, labelX[index] + 14, labelY[index] - 4, 0, 13 * (index - 1), 37, 13, 20, 0, Render.UI);
            } else {
                Render.drawImage(174, labelX[index], labelY[index], 20);
                // The arrows are only drawn for the selected row while on the rows tab with points
                // to spend, showing the pressed image while its key is held.
                if (player.attributePoints > 0 && tabIndex != 0 && index - 9 == selection) {
                    if (!adjusted[0]) {
                        Render.drawImage(149, labelX[index], labelY[index], 20);
                    } else {
                        Render.drawImage(150, labelX[index], labelY[index], 20);
                    }
                    if (!adjusted[1]) {
                        Render.drawImage(151, labelX[index] + 25, labelY[index], 20);
                    } else {
                        Render.drawImage(152, labelX[index] + 25, labelY[index], 20);
                    }
                }
            }
        }
        Util.drawNumber(0, "" + player.level, labelX[1] + 75, labelY[1] - 3, Render.UI);
        Util.drawNumber(0, "" + player.exp, labelX[2] + 75, labelY[2] - 3, Render.UI);
        Util.drawNumber(0, "" + player.nextLevelExp(), labelX[3] + 75, labelY[3] - 3, Render.UI);
        // The points shown are what is left after the pending moves.
        Util.drawNumber(0, "" + (player.attributePoints + pointChange), labelX[4] + 120, labelY[4], Render.UI);
        Util.drawNumber(statDelta[0] == 0 ? 0 : 1, "" + (player.constitution + statDelta[0]), labelX[5] + 68, labelY[5],
                Render.UI);
        Util.drawNumber(statDelta[1] == 0 ? 0 : 1, "" + (player.spirit + statDelta[1]), labelX[6] + 68, labelY[6],
                Render.UI);
        Util.drawNumber(statDelta[2] == 0 ? 0 : 1, "" + (player.strength + statDelta[2]), labelX[7] + 68, labelY[7],
                Render.UI);
        Util.drawNumber(statDelta[3] == 0 ? 0 : 1, "" + (player.agility + statDelta[3]), labelX[8] + 68, labelY[8],
                Render.UI);
        drawInfoBar(graphics);
        GameCanvas.drawDialog(graphics);
    }

    public static void drawBox(int cornerImage, int color, int x, int y, int boxWidth, int boxHeight) {
        // Fills the inside inset by 2 px, draws the four edges, then takes the corners from the
        // four 3 px quadrants of cornerImage.
        Render.fillRect((byte) 1, x + 2, y + 2, boxWidth - 4, boxHeight - 4, true, 20, color, Render.UI);
        Render.drawLine(x + 2, y, x + boxWidth - 2, y, 20, color, Render.UI);
        Render.drawLine(x, y + 2, x, y + boxHeight - 2, 20, color, Render.UI);
        Render.drawLine(x + boxWidth - 1, y + 2, x + boxWidth - 1, y + boxHeight - 2, 20, color, Render.UI);
        Render.drawLine(x + 2, y + boxHeight - 1, x + boxWidth - 2, y + boxHeight - 1, 20, color, Render.UI);
        Render.drawRegion(cornerImage, x, y, 0, 0, 3, 3, 20);
        Render.drawRegion(cornerImage, x + boxWidth, y, 4, 0, 3, 3, 24);
        Render.drawRegion(cornerImage, x, y + boxHeight, 0, 4, 3, 3, 36);
        Render.drawRegion(cornerImage, x + boxWidth, y + boxHeight, 4, 4, 3, 3, 40);
    }

    public static void drawPopup(Graphics graphics) {
        if (popupOpen) {
            popupPanel.draw(popupBounds[0] - popupBounds[2] / 2, popupBounds[1], popupBounds[2], popupBounds[3]);
            // The cursor marks the row at optionIndex; rows are 20 px apart.
            Render.drawImage(185, popupBounds[0] - 23, popupBounds[1] + 4 + 20 * optionIndex, 20);
            for (int index = 0; index < popupItems.length; index++) {
                Render.drawRegion(190, popupBounds[0] - 19, popupBounds[1] + 6 + 20 * index, 0, popupItems[index] * 13, 37, 13, 20);
            }
        }
    }

    public static void drawBackground(Graphics graphics) {
        drawPanelBackground(graphics, panelX, panelY, panelWidth, panelHeight);
    }

    public static void drawPanelBackground(Graphics graphics, int x, int y, int w, int h) {
        // Created here when missing, so backgrounds can be drawn before loadResources.
        if (k1Panel == null) {
            k1Panel = new IniPanel();
            k1Panel.load("/ui/k1.ini");
        }
        // The frame reaches 4 px beyond the panel on each side.
        k1Panel.draw(x - 4, y - 4, w + 8, h + 2);
    }

    public void openBag() {
        // Builds the bag layout before any bag paint. The grid is 18 cells, 19 by 18 px apart,
        // from (27, 133). The four equipment slots are three in a row at y 19 with the fourth
        // below at (122, 50). The stat labels are two columns of three.
        currentState = 3;
        selection = 0;
        tabIndex = 2;
        scrollRow = 0;
        Unit.refreshBag();
        rows = 3;
        statDelta = new short[7];
        slotX = new short[2][];
        slotY = new short[2][];
        slotX[0] = new short[]{71, 106, 139, 122};
        slotY[0] = new short[]{19, 19, 19, 50};
        for (int index = 0; index < slotX[0].length; index++) {
            slotX[0][index] += panelX;
            slotY[0][index] += panelY;
        }
        slotX[1] = new short[rows * columns];
        slotY[1] = new short[rows * columns];
        for (int index = 0; index < slotX[1].length; index++) {
            slotX[1][index] = (short) (27 + index % columns * 19 + panelX);
            slotY[1][index] = (short) (133 + index / columns * 18 + panelY);
        }
        labelX = new short[6];
        labelY = new short[6];
        for (int index = 0; index < labelX.length; index++) {
            labelX[index] = (short) (panelX + 20 + index / 3 * 72);
            labelY[index] = (short) (panelY + 84 + index % 3 * 15);
        }
        // The actor and weapon sprites are loaded here because drawBag updates both on every
        // paint.
        actorSprite = Render.loadSprite("/actor1.sprite", "/actor1.png");
        weaponSprite = Render.loadSprite("/sword.sprite", player.weapon.imagePath);
    }

    public void openAttributes() {
        // statDelta is sized 4 here, one entry per stat row, unlike the 7 used by the bag.
        selectedUnit = null;
        currentState = 2;
        pointChange = 0;
        selection = 0;
        tabIndex = 1;
        statDelta = new short[4];
        adjusted = new boolean[2];
        // Thirteen anchors, in the order drawAttributes expects.
        labelX = new short[]{14, 75, 75, 75, 19, 19, 19, 19, 19, 107, 107, 107, 107};
        labelY = new short[]{16, 31, 53, 74, 112, 132, 148, 163, 178, 131, 146, 161, 176};
        for (int index = 0; index < labelX.length; index++) {
            labelX[index] += panelX;
            labelY[index] += panelY;
        }
        actorSprite = Render.loadSprite("/actor1.sprite", "/actor1.png");
        weaponSprite = Render.loadSprite("/sword.sprite", player.weapon.imagePath);
    }

    public void openNotes() {
        currentState = 19;
        optionIndex = 0;
        noteCursor = 0;
        noteState = -1;
        returnState = currentState;
        // Geometry for the entry text: 20 px margins and a clip area from y 24 whose height leaves
        // 56 px of the screen for the header and soft keys.
        margin = 20;
        listStart = 20;
        listTop = 24;
        listSpan = GameCanvas.screenWidth - margin * 2;
        listLimit = GameCanvas.screenHeight - 56;
        listY = listTop;
        if (fanSprite == null) {
            fanSprite = Render.loadSprite("fan1.sprite", "fan1");
        }
    }

    /**
     * Rebuilds the quest list from World.quests, skipping quests with an empty title.
     */
    public void openQuests() {
        currentState = 10;
        returnTab = -1;
        selectedQuest = null;
        noteCursor = 0;
        tabIndex = 0;
        noteTitles.removeAllElements();
        noteScroll = 0;
        questList.removeAllElements();
        int size = World.quests.size();
        for (int index = 0; index < size; index++) {
            Quest quest = (Quest) World.quests.elementAt(index);
            if (!quest.title.equals("")) {
                noteTitles.addElement(quest.title);
                questList.addElement(quest);
            }
        }
        // With no titled quests, the detail view opens directly with a placeholder text.
        if (noteTitles.size() <= 0) {
            detailText = "Kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5";
            tabIndex = 1;
        }
    }

    private void drawQuests(Graphics graphics) {
        drawBackground(graphics);
        if (tabIndex == 0) {
            drawList(graphics, panelY);
        } else if (tabIndex == 1) {
            drawBox(158, 10703421, panelX + 15, panelY + 18, 146, 170);
            int textX = panelX + 21;
            int textY = panelY + 21;
            int lineHeight = GameCanvas.fontHeight + 5;
            // The giver header is only drawn when the quest has a giver; the info text then starts
            // lower.
            if (selectedQuest != null && !selectedQuest.giver.equals("")) {
                Render.drawString("Chuy\u1ec3n giao nhi\u1ec7m v\u1ee5 b\u1eb1ng c\u00e1ch:", textX, textY, 20, 16776960, Render.UI);
                int giverY = textY + lineHeight;
                Render.drawString(selectedQuest.giver, textX, giverY, 20, 16777215, Render.UI);
                textY = giverY + (GameCanvas.fontHeight + 15);
            }
            Render.drawString("Th\u00f4ng tin nhi\u1ec7m v\u1ee5", textX, textY, 20, 16776960, Render.UI);
            Util.drawTextBox(detailText, textX, textY + lineHeight, panelWidth - 40, panelY + 190 - textY - lineHeight, 20, 16777215);
        }
    }

    private void drawNote(Graphics graphics) {
        // Nothing is drawn while a message or dialog covers the screen; redraw is kept set
        // instead.
        if (!messageShown && !GameCanvas.dialogShown) {
            savedX = panelX;
            savedY = GameMenuScreen.panelY;
            savedWidth = panelWidth;
            savedHeight = panelHeight;
            // An open entry uses the whole screen, so the panel geometry is swapped here and
            // restored at the end of this method.
            if (noteState != -1) {
                panelX = 0;
                GameMenuScreen.panelY = 0;
                panelWidth = GameCanvas.screenWidth;
                panelHeight = GameCanvas.screenHeight;
            }
            World.drawHud = false;
            int listHeight = (GameCanvas.fontHeight + 6) * noteTitles.size() + 20;
            int top = GameMenuScreen.panelY;
            // A list taller than the panel is shifted up by half the excess.
            if (listHeight > panelHeight) {
                top = GameMenuScreen.panelY - (listHeight - panelHeight) / 2;
            }
            drawPanelBackground(graphics, panelX, GameMenuScreen.panelY, panelWidth, panelHeight);
            if (noteState == -1) {
                listY = listTop;
                sendable = false;
                drawList(graphics, top);
            } else {
                overlayShown = true;
                int rowY = 18;
                // The option boxes only appear when there are at least two options.
                if (noteOptions != null && noteOptions.length > 1) {
                    for (int index = 0; index < noteOptions.length; index++) {
                        int lift = 0;
                        if (optionIndex == index) {
                            lift = -1;
                            k3Panel.draw(panelX + 15 - 2, GameMenuScreen.panelY + rowY - 1, 150, GameCanvas.fontHeight + 4);
                        } else {
                            drawBox(158, 10703421, panelX + 15, GameMenuScreen.panelY + rowY, 146, GameCanvas.fontHeight + 4);
                        }
                        Render.drawString(noteOptions[index], panelX + panelWidth / 2, GameMenuScreen.panelY + rowY + 2 + lift, 17, 16777215, Render.UI);
                        rowY += GameCanvas.fontHeight + 10;
                    }
                }
                drawBox(158, 10703421, panelX + 15, GameMenuScreen.panelY + rowY, panelWidth - 30, panelHeight - 2 * rowY - 10);
                wrapLines.removeAllElements();
                // The info text for the current option is wrapped again on every paint and drawn
                // from listY, clipped to the list area.
                Util.wrapText(wrapLines, noteInfos[optionIndex], panelWidth - margin * 2 - 20);
                for (int line = 0; line < wrapLines.size(); line++) {
                    Render.drawClippedString((String) wrapLines.elementAt(line), panelX + 20, listY + line * GameCanvas.fontHeight + 1, listStart, listTop, listSpan, listLimit, 20,
                            16777215, Render.UI);
                    contentHeight = listY + line * GameCanvas.fontHeight + 1;
                }
                contentHeight += GameCanvas.fontHeight + 2;
                if (fanSprite == null) {
                    fanSprite = Render.loadSprite("fan1.sprite", "fan1");
                }
                // arrows show that the text can still be scrolled
                if (listY < listTop) {
                    if (fanSprite.getAction() != 0) {
                        fanSprite.setAction(0);
                    }
                    fanSprite.update();
                    fanSprite.paint(GameCanvas.screenWidth / 2, GameMenuScreen.panelY + 15, Render.UI, null);
                }
                // When the end of the text is visible, sending becomes possible.
                if (contentHeight > listStart + listLimit) {
                    if (fanSprite.getAction() != 1) {
                        fanSprite.setAction(1);
                    }
                    fanSprite.paint(GameCanvas.screenWidth / 2, GameMenuScreen.panelY + panelHeight - 12, Render.UI, null);
                } else {
                    sendable = true;
                }
                // Each soft key label is drawn twice, 1 px apart, to give it a shadow.
                Render.drawString("Nhu c\u1ea7u", panelX + 8, GameMenuScreen.panelY + panelHeight - 8 + 1, 36, 0, Render.UI);
                Render.drawString("Nhu c\u1ea7u", panelX + 8, GameMenuScreen.panelY + panelHeight - 8, 36, 16711680, Render.UI);
                Render.drawString("Tr\u1edf l\u1ea1i", panelX + panelWidth - 8 + 1, GameMenuScreen.panelY + panelHeight - 8 + 1, 40, 0, Render.UI);
                Render.drawString("Tr\u1edf l\u1ea1i", panelX + panelWidth - 8, GameMenuScreen.panelY + panelHeight - 8, 40, 16777215, Render.UI);
            }
            panelX = (short) savedX;
            GameMenuScreen.panelY = (short) savedY;
            panelWidth = (short) savedWidth;
            panelHeight = (short) savedHeight;
            return;
        }
        redraw = true;
    }

    private void drawList(Graphics graphics, int top) {
        int size = noteTitles.size();
        // Scroll arrows appear only when the list is taller than the panel, one above when
        // scrolled down and one below when more rows follow.
        if ((GameCanvas.fontHeight + 6) * size + 20 > panelHeight) {
            if (this.noteScroll > 0) {
                Render.drawImageTransformed(153, GameCanvas.screenWidth / 2, top + 8, 17, 6, Render.UI);
            }
            if (this.noteScroll + visibleRows < size) {
                Render.drawImageTransformed(153, GameCanvas.screenWidth / 2, top + panelHeight - 14, 33, 5, Render.UI);
            }
        }
        int end = Math.min(this.noteScroll + visibleRows, size);
        for (int index = this.noteScroll; index < end; index++) {
            int rowX = panelX + 11;
            int rowY = 15 + (index - this.noteScroll) * (GameCanvas.fontHeight + 6) + top;
            if (noteCursor == index) {
                k3Panel.draw(rowX - 2, rowY, 159, GameCanvas.fontHeight + 5);
            } else {
                drawBox(158, 10703421, rowX, rowY, 154, GameCanvas.fontHeight + 4);
            }
            String title = (String) noteTitles.elementAt(index);
            int color = 16777215;
            // On the quest screen the first title is drawn in a different colour.
            if (currentState == 10 && index == 0) {
                color = 16773632;
            }
            Render.drawString(title, GameCanvas.screenWidth / 2, rowY + 2, 17, color, Render.UI);
        }
    }

    public static void runNoteScript(String label) {
        // The SMS script is loaded once, with the canvas as its host, and then reused for every
        // label.
        if (menuContext2 == null) {
            menuContext2 = Render.loadScript("/gamess/sms.s", gameCanvas);
        }
        System.out.println("------------------------------------------");
        menuContext2.run(label);
    }

    /**
     * Three slots 50 px apart and four tabs about 30 px apart. returnTab -1 makes back leave the
     * screen unless a caller sets it afterwards.
     */
    public void openSave(int tab) {
        // returnTab is set to -1 here, so callers that want back to return somewhere set it after
        // this call.
        currentState = 5;
        selection = 0;
        tabIndex = (byte) tab;
        returnTab = -1;
        slotX = new short[1][];
        slotY = new short[1][];
        slotX[0] = new short[3];
        slotY[0] = new short[3];
        for (int slot = 0; slot < slotX[0].length; slot++) {
            slotX[0][slot] = (short) (panelX + 19);
            slotY[0][slot] = (short) (37 + slot * 50 + panelY);
        }
        labelX = new short[]{16, 46, 78, 108};
        labelY = new short[]{14, 14, 14, 14};
        for (int index = 0; index < labelX.length; index++) {
            labelX[index] += panelX;
            labelY[index] += panelY;
        }
        Render.preloadImage(189);
    }

    public void collectItems(Vector vector, DataTable table, int minGrade, int maxGrade) {
        // Keeps the ids from column 0 whose grade in column 2 lies in the inclusive range.
        String[] ids = Util.column(table, 0);
        String[] grades = Util.column(table, 2);
        for (int index = 0; index < ids.length; index++) {
            int grade = Integer.parseInt(grades[index]);
            if (grade >= minGrade && grade <= maxGrade) {
                Util.log("\u0110\u00e1nh gi\u00e1 v\u00e2t ph\u1ea9m:" + grade);
                Util.log("V\u1eadt ph\u1ea9m ID: " + ids[index]);
                vector.addElement(ids[index]);
            }
        }
    }

    public void openShop(int category, int minGrade, int maxGrade) {
        selection = 0;
        goodsIndex = 0;
        tabIndex = 2;
        scrollRow = 0;
        rows = 2;
        quantity = 1;
        Vector vector = new Vector<>();
        int firstEnd = 0;
        int secondEnd = 0;
        int thirdEnd = 0;
        int fourthEnd = 0;
        // Single categories take one table, and the category number doubles as the unit type.
        // Categories 5 and 6 concatenate several tables and record where each ends so the type can
        // be chosen per good. Other categories collect nothing, leaving the grid empty.
        switch (category) {
            case 0:
                collectItems(vector, Unit.weaponTable(), minGrade, maxGrade);
                break;
            case 1:
                collectItems(vector, Unit.armorTable(), minGrade, maxGrade);
                break;
            case 2:
                collectItems(vector, Unit.consumableTable(), minGrade, maxGrade);
                break;
            case 5:
                collectItems(vector, Unit.consumableTable(), minGrade, maxGrade);
                firstEnd = vector.size();
                collectItems(vector, Unit.weaponTable(), minGrade, maxGrade);
                secondEnd = vector.size();
                collectItems(vector, Unit.headTable(), minGrade, maxGrade);
                thirdEnd = vector.size();
                collectItems(vector, Unit.armorTable(), minGrade, maxGrade);
                fourthEnd = vector.size();
                collectItems(vector, Unit.accessoryTable(), minGrade, maxGrade);
                break;
            case 6:
                collectItems(vector, Unit.headTable(), minGrade, maxGrade);
                firstEnd = vector.size();
                collectItems(vector, Unit.armorTable(), minGrade, maxGrade);
                secondEnd = vector.size();
                collectItems(vector, Unit.accessoryTable(), minGrade, maxGrade);
                break;
            case 7:
                collectItems(vector, Unit.headTable(), minGrade, maxGrade);
                break;
            case 8:
                collectItems(vector, Unit.accessoryTable(), minGrade, maxGrade);
                break;
            default:
                break;
        }
        int type = category;
        // Up to 12 goods, the slots of the grid. Items beyond that are left out.
        int capacity = 12;
        gridUnits = new Unit[capacity];
        // In category 5, goods before firstEnd are type 2, then 0, 7, 1 and 8 for the later
        // sections. Category 6 uses 7, 1 and 8.
        for (int index = 0; index < capacity && index < vector.size(); index++) {
            if (category == 5) {
                if (index < firstEnd) {
                    type = 2;
                } else if (index < secondEnd) {
                    type = 0;
                } else if (index < thirdEnd) {
                    type = 7;
                } else if (index < fourthEnd) {
                    type = 1;
                } else {
                    type = 8;
                }
            } else if (category == 6) {
                if (index < firstEnd) {
                    type = 7;
                } else if (index < secondEnd) {
                    type = 1;
                } else {
                    type = 8;
                }
            }
            gridUnits[index] = Unit.create(type, Integer.parseInt((String) vector.elementAt(index)), 0);
        }
        // Builds the shop layout: 12 goods cells from y 22 and 12 visible bag cells from y 102,
        // both 19 by 18 px apart, plus 10 labels.
        statDelta = new short[7];
        currentState = 16;
        slotX = new short[2][];
        slotY = new short[2][];
        slotX[0] = new short[12];
        slotY[0] = new short[12];
        slotX[1] = new short[12];
        slotY[1] = new short[12];
        for (int index = 0; index < slotX[0].length; index++) {
            slotX[0][index] = (short) (28 + index % columns * 19 + panelX);
            slotY[0][index] = (short) (22 + index / columns * 18 + panelY);
        }
        for (int index = 0; index < slotX[1].length; index++) {
            slotX[1][index] = (short) (28 + index % columns * 19 + panelX);
            slotY[1][index] = (short) (102 + index / columns * 18 + panelY);
        }
        labelX = new short[]{7, 14, 96, 7, 19, 19, 19, 93, 93, 93};
        labelY = new short[]{6, 75, 75, 85, 153, 169, 185, 153, 169, 185};
        for (int index = 0; index < labelX.length; index++) {
            labelX[index] += panelX;
            labelY[index] += panelY;
        }
        Render.preloadImage(176);
        Render.preloadImage(188);
        Render.preloadImage(146);
        Render.preloadImage(172);
        Render.preloadImage(179);
        Render.preloadImage(181);
    }

    public static void openPopup(int[] items, int mode) {
        // Passing null only closes the popup and leaves subMode and optionIndex as they were; the
        // direction popup flow relies on that.
        animating = false;
        if (items != null) {
            if (popupPanel == null) {
                popupPanel = new IniPanel();
                popupPanel.load("/ui/k3.ini");
            }
            Render.preloadImage(190);
            Render.preloadImage(185);
            subMode = (short) mode;
            optionIndex = 0;
            popupOpen = true;
            GameMenuScreen.popupItems = items;
            // The box is 52 px wide, with 20 px per row plus 8. For 3 items it is 68 px high and
            // centred vertically on the panel.
            popupBounds[0] = (short) (panelX + panelWidth / 2);
            popupBounds[2] = 52;
            popupBounds[3] = (short) (20 * GameMenuScreen.popupItems.length + 8);
            popupBounds[1] = (short) (panelY + panelHeight / 2 - popupBounds[3] / 2);
        } else {
            popupOpen = false;
        }
    }

    public void openDirectionPopup(int type, int index) {
        // subMode 100 routes the next confirm to World.handleSubOption. The four-entry popupItems
        // makes handleOptionInput wrap over four rows.
        directionPopupOpen = true;
        shortcutType = (byte) type;
        shortcutIndex = (byte) index;
        subMode = 100;
        optionIndex = 0;
        popupItems = new int[4];
        Render.preloadImage(191);
        // The panel is only created here when no popup panel exists yet; otherwise the existing
        // one is reused.
        if (popupPanel == null) {
            popupPanel = new IniPanel(k3Panel);
            popupPanel.style = 2;
        }
        popupBounds[0] = (short) (panelX + panelWidth / 2);
        popupBounds[2] = 20;
        popupBounds[3] = 68;
        popupBounds[1] = (short) (panelY + panelHeight / 2 - popupBounds[3] / 2);
    }

    public static void showMessage(String text) {
        // Shows the box on the next paint; handleInput then waits for 393280.
        GameMenuScreen.messageText = text;
        if (messagePanel == null) {
            messagePanel = new IniPanel();
            messagePanel.load("/ui/k5.ini");
        }
        messageShown = true;
    }

    public void onScriptCall(MenuContext script, String command) {
        if (command.equals("setCanBuy")) {
            canBuy = script.popBoolean();
        } else if (command.equals("getCanBuy")) {
            script.pushBoolean(canBuy);
        } else if (command.equals("getTempCanBuy")) {
            script.pushBoolean(tempCanBuy);
        } else if (command.equals("setNoteOption")) {
            // Values come off the script stack: a count, then an id and a title per entry. noteIds
            // is filled from index 0 upward in the order they are popped.
            int count = script.popInt();
            noteIds = new byte[count];
            noteTitles.removeAllElements();
            noteScroll = 0;
            for (int index = count - 1; index >= 0; index--) {
                noteIds[count - index - 1] = (byte) script.popInt();
                noteTitles.addElement(script.popString());
            }
            currentState = 19;
        } else if (command.equals("initNote")) {
            // The script opens the screen itself: the menu is reset, the note geometry set, the
            // screen made current and keys cleared. The return state and entry index are then
            // popped and the entry opened, with the script kept unfinished until closeNote
            // releases it.
            show();
            margin = 20;
            listStart = 20;
            listTop = 24;
            listSpan = GameCanvas.screenWidth - margin * 2;
            listLimit = GameCanvas.screenHeight - 56;
            listY = listTop;
            sendable = false;
            if (GameMenuScreen.fanSprite == null) {
                GameMenuScreen.fanSprite = Render.loadSprite("fan1.sprite", "fan1");
            }
            GameCanvas.setCurrentScreen(this);
            GameCanvas.resetKeys();
            returnState = (byte) script.popInt();
            noteCursor = (byte) script.popInt();
            openNoteEntry(noteCursor, returnState);
            GameMenuScreen.menuContext = script;
            script.setDone(false);
        } else if (command.equals("getSelect")) {
            script.pushInt(noteSelect);
        } else if (command.equals("getNoteState")) {
            script.pushInt(noteState);
        } else if (command.equals("getNoteSelect")) {
            script.pushInt(optionIndex);
        } else if (command.equals("setNoteInfo")) {
            String infos = script.popString();
            String options = script.popString();
            if (options.equals("")) {
                noteOptions = null;
            } else {
                noteOptions = Util.split(options, '|');
            }
            noteInfos = Util.split(infos, '|');
            // The money value is split into per-option digits. 7 gives {7}; 25 gives an array of
            // length 3 starting 2, 5, so option 0 reads 2 and option 1 reads 5.
            int money = script.popInt();
            noteMoney = new byte[money / 10 + 1];
            if (noteMoney.length == 1) {
                noteMoney[0] = (byte) (money % 10);
            } else {
                noteMoney[0] = (byte) (money / 10);
                noteMoney[1] = (byte) (money % 10);
            }
            noteState = (byte) script.popInt();
            currentState = 19;
        } else if (command.equals("updateInfo")) {
            String infos = script.popString();
            String options = script.popString();
            if (options.equals("")) {
                noteOptions = null;
            } else {
                noteOptions = Util.split(options, '|');
            }
            noteInfos = Util.split(infos, '|');
            System.out.println(new StringBuffer().append("noteInfo:").append(noteInfos[0]).toString());
        } else if (command.equals("setCue")) {
            // The first popped value is discarded. Once an SMS result exists, the sending message
            // is hidden so the cue shows.
            script.popBoolean();
            if (smsResult != -1) {
                messageShown = false;
            }
            GameCanvas.showCue(script.popString(), 2000, 200);
        } else if (command.equals("sendSms")) {
            System.out.println(new StringBuffer().append("Th\u00f4ng \u0111i\u1ec7p SMS: ").append(noteState).toString());
            // The script waits: menuContext2 becomes this script, the text and then the number are
            // popped, and the sender thread starts. tick pushes the result and finishes the
            // script.
            script.setDone(false);
            menuContext2 = script;
            smsText = script.popString();
            smsNumber = script.popString();
            startSms();
            showMessage("\u0110ang g\u1eedi ...");
        } else if (command.equals("return")) {
            closeNote();
        } else if (command.equals("setRevival")) {
            revival = script.popBoolean();
            // Revival sets the player's revived flag and a timer of 20.
            if (revival) {
                player.setRevived(true);
                player.reviveTimer = 20;
            }
        } else if (command.equals("getIsBuyNote")) {
            script.pushBoolean(buyingNote);
        } else if (command.equals("addBuyEquip")) {
            // A bought item that does not fit in the bag is dropped into the world instead.
            if (buyUnit != null && !Unit.tryAddToBag(buyUnit)) {
                dropUnit(buyUnit);
            }
        } else if (command.equals("getBuyEquipName")) {
            if (buyUnit != null) {
                script.pushString(buyUnit.name);
            }
        } else if (command.equals("setReturnState")) {
            returnState = (byte) script.popInt();
        } else if (command.equals("getReturnState")) {
            script.pushInt(returnState);
        } else if (command.equals("getNoteMoney")) {
            script.pushInt(noteMoney[optionIndex]);
        } else if (command.equals("returnSend")) {
            returnSent = true;
        } else if (command.equals("getTalisman")) {
            System.out.println("----    " + optionIndex);
            script.pushInt(optionIndex);
        } else if (command.equals("setTalisman")) {
            optionIndex = (byte) script.popInt();
        } else if (command.equals("startTalisman")) {
            rolling = script.popBoolean();
            script.setDone(false);
        } else if (command.equals("notLimit")) {
            noLimit = script.popBoolean();
        } else if (command.equals("openTalisman")) {
            talismanUnlocked = true;
        }
    }

    public void openNoteEntry(int note, int stateToReturn) {
        // Entries opened from the other screens need the note geometry as well.
        openNotes();
        // The caller's state is stored after openNotes, which sets returnState to 19; closing the
        // entry then goes back there.
        returnState = (byte) stateToReturn;
        noteSelect = (byte) note;
        optionIndex = 0;
        runNoteScript("main");
    }

    public void startSms() {
        // The result is reset before the thread starts. run sets smsSending, and input waits until
        // the result is known.
        smsResult = -1;
        smsThread = new Thread(this);
        smsThread.start();
    }

    // Sends the pending SMS; smsResult becomes 1 on success and 0 on failure.
    public void run() {
        smsSending = true;
        MessageConnection connection = null;
        try {
            String address;
            if (this.smsNumber.startsWith("sms://")) {
                address = this.smsNumber;
            } else {
                address = new StringBuffer().append("sms://").append(this.smsNumber).toString();
            }
            connection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) connection.newMessage("text");
            // Without a text message from the connection, the send counts as failed.
            if (connection.newMessage("text") == null || !(connection instanceof MessageConnection)) {
                smsResult = 0;
                return;
            }
            message.setAddress(address);
            message.setPayloadText(smsText);
            connection.send(message);
        } catch (IOException e) {
            // Any failure sets 0 and returns; the finally block then closes the connection.
            smsResult = 0;
            return;
        } catch (Throwable e) {
            smsResult = 0;
            return;
        } finally {
            // A failed send releases its connection as well; a sent one is closed below.
            if (smsResult == 0 && connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        // After a send, closing the connection decides the result: 1 if it closes, 0 if closing
        // throws.
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                smsResult = 0;
                return;
            }
            smsResult = 1;
            return;
        }
        smsResult = 0;
    }
}
