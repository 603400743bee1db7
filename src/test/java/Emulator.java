import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, once per test JVM, waits for
 * its menu and drives it as the host does. step() runs one physics substep of the engine the way
 * its run loop does, for tests that keep the engine's own thread stopped (it starts only once the
 * table is shown).
 */
final class Emulator {
    static Pinball pinball;

    static synchronized Pinball start() throws Exception {
        if (pinball == null) {
            Thread host = new Thread(() -> Headless.main(
                    new String[] { "--rms", "memory", "--appclassloader", "system", "Pinball" }));
            host.setDaemon(true);
            host.start();
            waitFor("the menu", () -> MIDletBridge.getCurrentMIDlet() instanceof Pinball
                    && ((Pinball) MIDletBridge.getCurrentMIDlet()).state == 2, 30000);
            pinball = (Pinball) MIDletBridge.getCurrentMIDlet();
            waitFor("the menu in front", () -> current() == pinball.screens[2], 5000);
        }
        return pinball;
    }

    /** The table with a ball just served, for tests that keep the engine's thread stopped. */
    static PinballCanvas serve() throws Exception {
        PinballCanvas table = start().engine;
        table.resetRound();
        return table;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(pinball).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Fires the command on the screen in front, as its soft key does. */
    static void command(Command command) {
        display().commandAction(command, current());
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
        if (!waitUntil(condition, millis)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Waits for the condition at most millis; false if it did not come. */
    static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    /** One substep of the run loop for the active ball: move, the gate once in play, then collisions. */
    static void step(PinballCanvas table) throws Exception {
        table.activeBall.update();
        if (table.ballInPlay) {
            table.ceiling.step();
        }
        call(table, "handleBallCollisions");
    }

    /** Steps until the condition holds, at most max substeps; false if it never did. */
    static boolean stepUntil(PinballCanvas table, int max, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < max; i++) {
            step(table);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Calls every ticker once, as the run loop does each 500 ms. */
    static void tick(PinballCanvas table) {
        for (int i = 0; i < table.tickers.size(); i++) {
            ((Drawable) table.tickers.elementAt(i)).tick();
        }
    }

    /** Calls one of the engine's private steps by name. */
    static void call(PinballCanvas table, String name) throws Exception {
        Method method = PinballCanvas.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(table);
    }

    /** Puts the active ball at a screen position with a fixed-point velocity. */
    static void place(PinballCanvas table, int x, int y, int velocityX, int velocityY) {
        Ball ball = table.activeBall;
        ball.posX = table.toFixedX(x);
        ball.posY = table.toFixedY(y);
        ball.velocityX = velocityX;
        ball.velocityY = velocityY;
        ball.updateCells();
    }
}
