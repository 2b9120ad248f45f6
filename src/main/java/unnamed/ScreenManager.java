/*
 * Creates the game's three screens once and swaps which one GameCanvas shows. init builds the
 * pause menu, the game and the title menu in that order, then enters the title. switchScreen
 * always hides and releases the current screen before choosing the next one by target, and
 * openGameMenu and openShop put the pause menu in front. World.loaded is the shared flag: the
 * title clears it, and the game starts a new world only while it is false.
 */
package unnamed;

/**
 * Holds the screens and switches between them. Target 1 is the title menu's item list; 0, and the
 * pause menu's other targets (7 talisman done, 16 shop closed, 19 note closed), the game.
 */
public class ScreenManager {

    static MenuScreen menu;
    static GameMenuScreen gameMenu;
    static GameScreen game;
    static GameCanvas canvas;

    static void init(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        gameMenu = new GameMenuScreen(w, h, canvas);
        gameMenu.setPanelSize(176, 200);
        gameMenu.loadResources();
        game = new GameScreen(w, h);
        // The menu script is read in MenuScreen's constructor.
        MenuScreen.subMenuPath = "/gamess/menu.s";
        menu = new MenuScreen(w, h);
        switchScreen(0, 1, 0, "");
        // The program starts on the title, before the item list.
        menu.state = 1;
    }

    public static void switchScreen(int screenId, int target, int arg, String text) {
        BaseScreen from = GameCanvas.getCurrentScreen();
        if (from != null) {
            from.onHide();
            from.release();
        }
        if (target == 1) {
            // Leaving for the title ends the game; the next one is new or loaded there.
            World.loaded = false;
            menu.load();
            GameCanvas.setCurrentScreen(menu);
        } else {
            // Returning from the pause menu keeps the loaded game, since only the title clears the
            // flag.
            if (!World.loaded) {
                World.newGame();
            }
            game.show();
            GameCanvas.setCurrentScreen(game);
        }
    }

    /** The pause menu on its main grid; the caller may open a sub-screen on it. */
    static GameMenuScreen openGameMenu() {
        // Set before show so the menu opens on its main grid.
        GameMenuScreen.currentState = 1;
        gameMenu.show();
        GameCanvas.setCurrentScreen(gameMenu);
        return gameMenu;
    }

    static void openShop(int category, int minGrade, int maxGrade) {
        openGameMenu().openShop(category, minGrade, maxGrade);
    }
}
