/*
 * Full-screen canvas that repaints itself about every 40 ms from its own thread. It builds a
 * StageScreen on the first paint, then forwards painting and key presses to it. It also turns
 * StageScreen.musicEnabled off when constructed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class SplashCanvas
        extends Canvas implements Screen, Runnable {

    private GameCanvas gameCanvas;
    private StageScreen stage;
    private MainMidlet midlet;

    public SplashCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        new Thread(this).start();
        // Relies on MainMidlet having built gameCanvas before this canvas.
        this.gameCanvas = this.midlet.gameCanvas;
        StageScreen.musicEnabled = false;
    }

    public final void update() {
    }

    public final void onHide() {
    }

    public final void keyPressed(int keyCode) {
        // Keys pressed before the first paint are dropped because the stage does not exist yet.
        if (this.stage != null) {
            this.stage.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        if (this.stage == null) {
            this.stage = new StageScreen(this.midlet,
                    this.gameCanvas, this.gameCanvas.gameThread,
                    -6, -7, 320, 240, "audio/midi");
        }
        this.stage.paint(g);
    }

    public final void run() {
        // Sleeps 40 ms, then repaints and waits for the paint to finish, forever.
        do {
            try {
                Thread.sleep(40L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
            this.repaint();
            this.serviceRepaints();
        } while (true);
    }
}
