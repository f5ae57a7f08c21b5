/*
 * Lifecycle notifications become engine suspend and resume calls unless GameEngine.ignoreNotify is
 * set. Key events go to one handler with a pressed flag, and pointer, paint, resize and command
 * events go to matching engine methods. Because the canvas is Runnable, a thread started on it
 * runs GameEngine.runGameLoop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards lifecycle, input, paint and command events to the engine.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    public GameCanvas() {
        // Full-screen mode lets the engine's paint cover the whole display.
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        // While ignoreNotify is set, hiding the canvas leaves the game running and showing it does
        // not resume it.
        if (!GameEngine.ignoreNotify) {
            GameEngine.suspendGame(true);
        }
    }

    public final void showNotify() {
        if (!GameEngine.ignoreNotify) {
            GameEngine.resumeGame();
        }
    }

    public final void keyPressed(int keyCode) {
        // true marks a press and false a release, so handleKey alone tracks key state.
        GameEngine.handleKey(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        GameEngine.handleKey(keyCode, false);
    }

    public final void pointerDragged(int x, int y) {
        GameEngine.dragPointer(x, y);
    }

    public final void pointerPressed(int x, int y) {
        GameEngine.pressPointer(x, y);
    }

    public final void pointerReleased(int x, int y) {
        GameEngine.releasePointer(x, y);
    }

    public final void paint(Graphics g) {
        GameEngine.paint(g);
    }

    public final void sizeChanged(int w, int h) {
        // Keeps the engine's screen size in step with the canvas after a size change.
        GameEngine.setScreenSize(w, h);
    }

    public final void commandAction(Command cmd, Displayable d) {
        GameEngine.handleCommand(cmd);
    }

    // Runnable interface method — delegates to engine
    public final void run() {
        GameEngine.runGameLoop();
    }
}
