/*
 * Title and main-menu screen run as a byte state machine: 1 is the title with a blinking prompt, 2
 * the main-menu sprite, 3 three save slots, 4 a text panel, 5 an exit confirmation, 6 and 7 link
 * prompts and 8 a volume bar. update reads keys for the current state and paint draws it, with an
 * accelerating horizontal slide between states that draws the old and new views together. The menu
 * choices come from a script loaded through Render.loadScript, which calls back into onScriptCall
 * to read the selection and set states, texts and links.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseScreen implements MenuListener {

    /**
     * 0 after closeMenu, which no case of update handles; 1 to 8 as handled in update and paint.
     */
    public byte state;
    public static byte menuStateCounter = 0;
    /**
     * Counts paint calls in the title state; update waits for it to pass 6 before accepting the
     * confirm key, and paint uses it for the blink.
     */
    byte animTick = 0;
    /**
     * Set by the script through setMenuNum; it bounds selectedIndex to 0..itemCount-1.
     */
    short itemCount;
    private byte selectedIndex;
    private byte slotIndex;
    /**
     * Loaded on first use and nulled by load and closeMenu, so the next openSubMenu loads the
     * script again.
     */
    private MenuContext currentSubMenu;
    public static String subMenuPath;
    private String helpText;
    /**
     * Horizontal offset of the main-menu sprite: 0 shows it centred and -screenWidth pushes it one
     * screen to the left, where the other states' panels, drawn at scrollX + screenWidth, come
     * into place.
     */
    private short scrollX;
    private boolean transitioning;
    /**
     * True when sliding back to the menu (scrollX rises to 0), false when sliding away from it
     * (scrollX falls to -screenWidth).
     */
    private boolean slideLeft;
    /**
     * Keeps the outgoing state drawn during a slide; reset to 0 when the slide ends.
     */
    private byte previousState;
    private byte slideSpeed;
    private String moreUrl;
    private String exitUrl;
    private AnimatedSprite menuSprite;
    private AnimatedSprite menuSpriteShadow;
    private IniPanel uiPanel;
    /**
     * While set, the title state ignores the confirm key.
     */
    public static boolean blocked = false;

    public MenuScreen(int width, int height) {
        // subMenuPath must be set before construction, since the init entry of the script runs
        // here.
        super(width, height);
        this.openSubMenu("init");
    }

    public void load() {
        // Returns straight to the main menu without a slide. Both sprites come from the same
        // files: the shadow copy stays on the last action, while the other follows selectedIndex.
        this.selectedIndex = 0;
        this.state = 2;
        this.currentSubMenu = null;
        this.scrollX = 0;
        Render.preloadImage(55);
        this.menuSprite = Render.loadSprite("/mainmenu.sprite", "/mainmenu.png");
        this.menuSpriteShadow = Render.loadSprite("/mainmenu.sprite", "/mainmenu.png");
        this.menuSpriteShadow.setAction(this.menuSpriteShadow.getActionCount() - 1);
        this.uiPanel = new IniPanel();
        this.uiPanel.load("/ui/k3.ini");
        this.animTick = 0;
    }

    public void update() {
        // No input while a slide runs, so a key cannot change state mid-animation.
        if (this.transitioning) {
            return;
        }

        switch (this.state) {
            case 1:
                if (!blocked && this.animTick > 6 && Input.isPressed(131136)) {
                    this.state = 2;
                    Input.keyState = 0;
                    GameCanvas.refresh();
                }
                break;

            case 2:
                if (Input.isPressed(16896)) {
                    // The selection stops at both ends instead of wrapping; with itemCount 0 or 1
                    // it stays at 0.
                    if (this.selectedIndex < this.itemCount - 1) {
                        this.selectedIndex++;
                    }
                    this.menuSprite.setAction(this.selectedIndex);
                } else if (Input.isPressed(8200)) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    }
                    this.menuSprite.setAction(this.selectedIndex);
                } else if (Input.isPressed(393280)) {
                    // The script's main entry decides what the selection does; it reads
                    // selectedIndex back through getSelect.
                    this.openSubMenu("main");
                }
                break;

            case 3:
                // While the slot popup is open, keys go to GameMenuScreen; on confirm in sub-mode
                // 0, option 0 loads the highlighted slot and leaves the menu, option 1 starts a
                // new game, and openPopup(null, 0) then runs whatever the option.
                if (GameMenuScreen.popupOpen) {
                    GameMenuScreen.handleOptionInput();
                    if (Input.isPressed(393280)) {
                        if (GameMenuScreen.subMode == 0) {
                            if (GameMenuScreen.optionIndex == 0) {
                                GameCanvas.storage.loadSlot(this.slotIndex);
                                this.closeMenu();
                            }

                            if (GameMenuScreen.optionIndex == 1) {
                                openSubMenu("newGame");
                            }

                            GameMenuScreen.openPopup(null, 0);
                        }
                    } else if (Input.isPressed(524288)) {
                        GameMenuScreen.openPopup(null, 0);
                    }
                } else if (Input.isPressed(16896)) {
                    // Wraps over the three slots 0..2, the same three that paint() draws and that
                    // index World.saveNames.
                    if (this.slotIndex < 2) {
                        this.slotIndex++;
                    } else {
                        this.slotIndex = 0;
                    }
                } else if (Input.isPressed(8200)) {
                    if (this.slotIndex > 0) {
                        this.slotIndex--;
                    } else {
                        this.slotIndex = 2;
                    }
                } else if (Input.isPressed(393280)) {
                    // An empty save name marks a free slot, which goes straight to a new game; a
                    // used slot opens the popup whose options 0 and 1 are handled above.
                    if (World.saveNames[this.slotIndex].equals("")) {
                        this.openSubMenu("newGame");
                    } else {
                        GameMenuScreen.openPopup(new int[]{12, 13, 1}, 0);
                    }
                } else if (Input.isPressed(524288)) {
                    // Back slides toward the menu (slideLeft true); cases 4, 5, 6 and 8 return the
                    // same way.
                    this.setState(2, true);
                }
                break;

            case 4:
                if (Input.isPressed(524288)) {
                    this.setState(2, true);
                }
                break;

            case 5:
                if (Input.isPressed(262144)) {
                    BeginMidlet.setExitFlag();
                } else if (Input.isPressed(524288)) {
                    this.setState(2, true);
                }
                break;

            case 6:
                if (Input.isPressed(262144)) {
                    BeginMidlet.setPlatformUrl(this.moreUrl, true);
                } else if (Input.isPressed(524288)) {
                    this.setState(2, true);
                }
                break;

            case 7:
                // Confirming passes the exit link on and also requests exit; back only exits.
                if (Input.isPressed(262144)) {
                    BeginMidlet.setPlatformUrl(this.exitUrl, true);
                } else if (Input.isPressed(524288)) {
                    BeginMidlet.setExitFlag();
                }
                break;

            case 8:
                // isDown repeats every update while the key is down. The volume moves in steps of
                // 5 and is clamped to 0..100.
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
                } else if (Input.isPressed(524288)) {
                    this.setState(2, true);
                }
                break;
        }
    }

    public void openSubMenu(String subMenu) {
        // The script comes from subMenuPath with this screen as its listener; run then starts the
        // named entry, such as init, main or newGame.
        if (this.currentSubMenu == null) {
            this.currentSubMenu = Render.loadScript(subMenuPath, this);
        }

        this.currentSubMenu.run(subMenu);
    }

    public void closeMenu() {
        // With menuSprite null, paint skips the menu sprite until load runs again; state 0 matches
        // no case in update, so keys are ignored.
        this.currentSubMenu = null;
        this.menuSprite = null;
        ScreenManager.switchScreen(screenId, 0, 0, "");
        this.state = 0;
        GameCanvas.refresh();
        // Frees image 55 preloaded by load and the title image 104 drawn by paint, along with 51.
        Render.unloadImage(51);
        Render.unloadImage(55);
        Render.unloadImage(104);
    }

    public void onHide() {
    }

    public void paintBackground(Graphics g) {
    }

    public void paint(Graphics g) {
        if (this.state == 1) {
            // The first paint in this state ends any slide and starts the counter at 1.
            if (this.animTick == 0) {
                this.transitioning = false;
                this.animTick = 1;
            }

            int w = Render.getImageWidth(104);
            if (!GameCanvas.drawImageFading(g, 104, GameCanvas.screenWidth / 2 - w / 2, 0, 15, 0)) {
                // While drawImageFading returns false the counter climbs to 50 and then drops by
                // 40, so after the first pass it cycles 10..50, e.g. 49, 50, 10, 11.
                if (this.animTick < 50) {
                    ++this.animTick;
                } else {
                    this.animTick -= 40;
                }
            }

            // The prompt is hidden for the first frames and, after that, whenever the counter ends
            // in 0 or 1, so it blinks off 2 frames in every 10.
            if (this.animTick > 2 && this.animTick % 10 > 1) {
                int sp = 10;
                String text = "Nhấn nút OK để vào game";
                // Four copies offset by one pixel in colour 0 outline the text before the white
                // copy is drawn on top.
                Render.drawString(text, GameCanvas.screenWidth / 2 - 1, GameCanvas.screenHeight - sp, 33, 0, Render.UI);
                Render.drawString(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - sp - 1, 33, 0, Render.UI);
                Render.drawString(text, GameCanvas.screenWidth / 2 + 1, GameCanvas.screenHeight - sp, 33, 0, Render.UI);
                Render.drawString(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - sp + 1, 33, 0, Render.UI);
                Render.drawString(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - sp, 33, 16777215, Render.UI);
            }
        } else {
            int titleW = Render.getImageWidth(104);
            GameCanvas.drawImage(g, 104, GameCanvas.screenWidth / 2 - titleW / 2, 0, 90);
            // Accelerating slide between the previous and the new state
            if (this.transitioning) {
                // slideSpeed starts at 10 and grows by 10 each frame, so the offset moves 10, 30,
                // 60, 100, 150, 210, 280: on a 240-pixel screen a forward slide ends after the
                // seventh frame, clamped at -240.
                this.scrollX = (short) (this.scrollX + (this.slideLeft ? this.slideSpeed : -this.slideSpeed));
                this.slideSpeed = (byte) (this.slideSpeed + 10);
                if (this.slideLeft) {
                    if (this.scrollX >= 0) {
                        this.scrollX = 0;
                        this.transitioning = false;
                        this.previousState = 0;
                    }
                } else if (this.scrollX < -GameCanvas.screenWidth) {
                    this.scrollX = (short) (-GameCanvas.screenWidth);
                    this.transitioning = false;
                    this.previousState = 0;
                }
            }

            // The menu sprite is also drawn during any slide, so it can scroll in or out, but its
            // animation is frozen until the slide ends.
            if ((this.state == 2 || this.transitioning) && this.menuSprite != null && this.menuSpriteShadow != null) {
                if (!this.transitioning) {
                    this.menuSprite.update();
                    this.menuSpriteShadow.update();
                }

                this.menuSprite.paint(GameCanvas.screenWidth / 2 + this.scrollX, GameCanvas.screenHeight - 30, Render.UI, null);
                this.menuSpriteShadow.paint(GameCanvas.screenWidth / 2 + this.scrollX, GameCanvas.screenHeight - 30, Render.UI, null);
            }

            int offsetX;
            int offsetY;
            int panelX;
            if (this.state == 3 || this.previousState == 3) {
                // Panels are 176 wide and centred; during a slide they sit one screen to the right
                // of the menu, e.g. with screenWidth 240, offsetX is 32 and scrollX -120 puts the
                // panel at x 152.
                offsetX = (GameCanvas.screenWidth - 176) / 2;
                offsetY = 56;
                panelX = offsetX;
                if (this.transitioning) {
                    panelX = offsetX + this.scrollX + GameCanvas.screenWidth;
                }

                GameMenuScreen.drawPanelBackground(g, panelX, offsetY + 3, 176, 208);

                // Slots are 61 pixels apart from offsetY + 14, so they start at y 70, 131 and 192;
                // the highlighted one gets the panel background and white text.
                for (int i = 0; i < 3; ++i) {
                    int slotX = panelX + 11;
                    int slotY = offsetY + 14 + i * 61;
                    int textColor = 14270591;
                    if (this.slotIndex == i) {
                        this.uiPanel.draw(slotX - 2, slotY, 159, 59);
                        textColor = 16777215;
                    } else {
                        GameMenuScreen.drawBox(158, 10703421, slotX, slotY, 154, 59);
                    }

                    // An empty name shows the fixed new-game label, drawn with a one-pixel shadow
                    // in colour 0 like the saved name below it.
                    if (World.saveNames[i].equals("")) {
                        Render.drawString("Trò chơi mới", slotX + 74, slotY + 21, 17, 0, Render.UI);
                        Render.drawString("Trò chơi mới", slotX + 73, slotY + 20, 17, textColor, Render.UI);
                    } else {
                        Util.drawWrappedText(World.saveNames[i], slotX + 21, slotY + 9, 150, 20, 0);
                        Util.drawWrappedText(World.saveNames[i], slotX + 20, slotY + 8, 150, 20, textColor);
                    }
                }

                GameMenuScreen.drawPopup(g);
                Render.drawImage(169, 2, GameCanvas.screenHeight - 2, 36);
                Render.drawImage(170, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
            }

            if (this.state == 4 || this.previousState == 4) {
                offsetX = (GameCanvas.screenWidth - 176) / 2;
                offsetY = 56;
                panelX = offsetX;
                if (this.transitioning) {
                    panelX = offsetX + this.scrollX + GameCanvas.screenWidth;
                }

                this.uiPanel.draw(panelX, offsetY, 176, 208);
                Util.drawTextBox(this.helpText, panelX + 10, offsetY + 10, 156, 188, 20, 16777215);
                Render.drawImage(170, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
            }

            if (this.state == 6 || this.previousState == 6) {
                offsetX = 0;
                if (this.transitioning) {
                    offsetX = this.scrollX + GameCanvas.screenWidth;
                }

                Util.drawTextBox("Được kết nối vào / n trong trò chơi", GameCanvas.screenWidth / 2 + offsetX, GameCanvas.screenHeight / 2, GameCanvas.screenWidth, GameCanvas.screenHeight, 33, 16777215);
                this.drawTextShadow("OK", 5 + offsetX, GameCanvas.screenHeight - 5, 36, 16777215, Render.UI, 0);
                this.drawTextShadow("Trỏ lại", GameCanvas.screenWidth - 5 + offsetX, GameCanvas.screenHeight - 5, 40, 16777215, Render.UI, 0);
            }

            if (this.state == 8 || this.previousState == 8) {
                offsetX = (GameCanvas.screenWidth - 176) / 2;
                offsetY = 56;
                panelX = offsetX;
                if (this.transitioning) {
                    panelX = offsetX + this.scrollX + GameCanvas.screenWidth;
                }

                this.uiPanel.draw(panelX, offsetY, 176, 208);
                GameMenuScreen.drawVolumeBar(panelX + 77, GameCanvas.screenHeight / 2 - 55);
                // panelX - offsetX is the slide offset alone, so the back label moves with the
                // panel.
                this.drawTextShadow("Trỏ lại", GameCanvas.screenWidth - 5 + panelX - offsetX, GameCanvas.screenHeight - 5, 40, 16777215, Render.UI, 0);
            }

            if (this.state == 5 || this.previousState == 5) {
                offsetX = (GameCanvas.screenWidth - 176) / 2;
                offsetY = 56;
                panelX = offsetX;
                if (this.transitioning) {
                    panelX = offsetX + this.scrollX + GameCanvas.screenWidth;
                }

                this.uiPanel.draw(panelX, offsetY, 176, 208);
                Render.drawString("OK để thoát ra", GameCanvas.screenWidth / 2 + panelX - offsetX, GameCanvas.screenHeight / 2, 33, 16777215, Render.UI);
                Render.drawImage(169, 2, GameCanvas.screenHeight - 2, 36);
                Render.drawImage(170, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
            }

            if (this.state == 7) {
                offsetX = 0;
                if (this.transitioning) {
                    offsetX = this.scrollX + GameCanvas.screenWidth;
                }

                this.drawTextShadow("Thêm Trò chơi miễn phí tốt nhất", GameCanvas.screenWidth / 2 + offsetX, GameCanvas.screenHeight / 2 - GameCanvas.fontHeight / 2, 33, 16777215, Render.UI, 0);
                this.drawTextShadow("Hãy chắc chắn để vào ứng dụng", GameCanvas.screenWidth / 2 + offsetX, GameCanvas.screenHeight / 2 + GameCanvas.fontHeight / 2 + 2, 33, 16777215, Render.UI, 0);
                this.drawTextShadow("Xác nhận", 5 + offsetX, GameCanvas.screenHeight - 5, 36, 16777215, Render.UI, 0);
                this.drawTextShadow("Thoát", GameCanvas.screenWidth - 5 + offsetX, GameCanvas.screenHeight - 5, 40, 16777215, Render.UI, 0);
            }

        }
    }

    public void onScriptCall(MenuContext ctx, String action) {
        // Arguments are popped from the script's stack, so for setMore the script pushes the link
        // before the ask flag: with the flag set the prompt state 6 opens, otherwise the link is
        // queued with exit requested at once.
        if (action.equals("setMore")) {
            boolean askFirst = ctx.popBoolean();
            this.moreUrl = ctx.popString();
            if (askFirst) {
                this.setState(6, false);
            } else {
                BeginMidlet.setPlatformUrl(this.moreUrl, true);
            }
        } else if (action.equals("getSelect")) {
            ctx.pushInt(this.selectedIndex);
        } else if (action.equals("clearMenu")) {
            this.closeMenu();
        } else if (action.equals("setState")) {
            this.setState(ctx.popInt(), false);
        } else if (action.equals("getState")) {
            ctx.pushInt(this.state);
        } else if (action.equals("setMenuNum")) {
            this.itemCount = (short) ctx.popInt();
        } else if (action.equals("setText")) {
            this.setState(4, false);
            this.helpText = ctx.popString();
        } else if (action.equals("setHelp")) {
            this.helpText = ctx.popString();
            HelpData.text = this.helpText;
        } else if (action.equals("isChuMo")) {
            ctx.pushBoolean(false);
        } else if (action.equals("setExitUrl")) {
            this.exitUrl = ctx.popString();
        }

    }

    private void setState(int st, boolean slideLeft) {
        // The previous state stays drawn until the slide ends; scrollX is not reset, so the slide
        // continues from wherever the last one stopped.
        this.previousState = this.state;
        this.state = (byte) st;
        this.slideLeft = slideLeft;
        this.transitioning = true;
        this.slideSpeed = 10;
    }

    private void drawTextShadow(String text, int x, int y, int anchor, int color, int key, int shadowColor) {
        // The shadow is drawn one pixel to the right first, so the text covers it.
        Render.drawString(text, x + 1, y, anchor, shadowColor, key);
        Render.drawString(text, x, y, anchor, color, key);
    }
}
