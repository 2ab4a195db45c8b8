import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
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

    /** A first run: LEFT and FIRE on the title (sound on), then a key past the splash to the main menu. */
    static void toMenu() throws Exception {
        start("Game.jad");
        key(Canvas.LEFT);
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

    /** Back to the main menu's first item on the event thread, between two paints as a player's key, then a new game. */
    static void restart(int mode) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(game).callSerially(() -> {
            set("state", MENU);
            set("currentMenuItem", 0);
            done.countDown();
        });
        until(() -> done.getCount() == 0);
        newGame(mode);
    }

    /** Moves the cursor over the lower picture onto spot i, in half-cell steps. */
    static void aim(int i) {
        Point spot = ((Point[]) get("tpos"))[i];
        int w = (Integer) get("CELL_W") / 2, h = (Integer) get("CELL_H") / 2;
        moveTo(8 + (spot.x - 8 + w - 1) / w * w, 94 + (spot.y - 94 + h - 1) / h * h);
    }

    /** Moves the cursor over the lower picture to (x, y), a point of its half-cell grid. */
    static void moveTo(int x, int y) {
        int w = (Integer) get("CELL_W") / 2, h = (Integer) get("CELL_H") / 2;
        int dx = (x - (Integer) get("cposX")) / w;
        int dy = (y - (Integer) get("cposY")) / h;
        keys(dx > 0 ? Canvas.RIGHT : Canvas.LEFT, Math.abs(dx));
        keys(dy > 0 ? Canvas.DOWN : Canvas.UP, Math.abs(dy));
    }

    /** Marks all five spots of the picture and waits for the next one. */
    static void findAll() {
        int count = (Integer) get("puzzleCount");
        for (int i = 0; i < 5; i++) {
            aim(i);
            key(Canvas.FIRE);
        }
        until(() -> (Integer) get("puzzleCount") > count);
    }

    /** 7 pressed seven times: the next picture. */
    static void skip() {
        for (int i = 0; i < 7; i++) {
            view.keyPressed(Canvas.KEY_NUM7);
        }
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
        return peek(view, name);
    }

    static Object peek(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value) {
        poke(view, name, value);
    }

    static void poke(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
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
