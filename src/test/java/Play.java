import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's Headless emulator inside the test JVM and plays it by keys. */
final class Play {
    static final int TITLE = 8, SPLASH = 0, MENU = 1, GAME = 2, HELP = 3, RANK = 4, OVER = 5, AGAIN = 6, NAME = 7, ABOUT = 9;
    static Game game;
    static GameView view;

    static void start(String jad) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Game", "--propertiesjad", jad});
        game = (Game) MIDletBridge.getCurrentMIDlet();
        until(() -> Display.getDisplay(game).getCurrent() instanceof GameView);
        view = (GameView) Display.getDisplay(game).getCurrent();
    }

    /** A first run: FIRE on the title (sound on), then a key past the splash to the main menu. */
    static void toMenu() throws Exception {
        start("Game.jad");
        key(Canvas.FIRE);
        until(() -> (Boolean) get("assetsLoaded"));
        key(Canvas.FIRE);
        until(() -> state() == MENU);
    }

    /** From the main menu's first item: picks the mode with RIGHT and starts a game. */
    static void newGame(int mode) {
        if (GameView.difficulty != mode) {
            key(Canvas.RIGHT);
        }
        key(Canvas.FIRE);
        until(() -> state() == GAME);
    }

    static void key(int action) {
        view.keyPressed(view.getKeyCode(action));
    }

    static void keys(int action, int times) {
        for (int i = 0; i < times; i++) {
            key(action);
        }
    }

    /** A soft key, negated as the device sends it. */
    static void soft(int n) {
        view.keyPressed(n == 1 ? -6 : -7);
    }

    static int state() {
        return (Integer) get("state");
    }

    static Object get(String name) {
        try {
            return field(name).get(view);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(view, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = GameView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
