package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.MainMidlet;

/** The game as MicroEmulator's Headless mode starts it, with the keys a player presses and what a paint shows. */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2;

    final MainMidlet midlet;
    final GameCanvas game;

    Phone() {
        // Keeps record stores in memory, and loads the MIDlet with the system class loader so
        // tests see the same static fields as the game.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "main.MainMidlet"});
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
    }

    /** Waits for the display to show a screen of this class, as setCurrent takes effect later. */
    Displayable shown(Class type) throws InterruptedException {
        // setCurrent takes effect later, so this polls up to 100 times at 20 ms each. On timeout
        // the current screen is returned anyway and the caller's check fails.
        for (int i = 0; i < 100 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    Object screen() throws Exception {
        return field(game, "currentScreen");
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void press(Object canvas, int key) throws Exception {
        // Pressed then released, so no key stays held in a screen's key state.
        call(canvas, "keyPressed", int.class, new Integer(key));
        call(canvas, "keyReleased", int.class, new Integer(key));
    }

    /** Calls a screen's method as the phone does, though the screen may only inherit it from Canvas. */
    private static void call(Object canvas, String name, Class type, Object argument) throws Exception {
        // A name found in no class ends in a NullPointerException once the search passes Object
        // and getSuperclass returns null.
        for (Class owner = canvas.getClass(); ; owner = owner.getSuperclass()) {
            try {
                Method method = owner.getDeclaredMethod(name, type);
                method.setAccessible(true);
                method.invoke(canvas, argument);
                return;
            } catch (NoSuchMethodException inherited) {
                // look in the class it extends
            }
        }
    }

    /** The strings a paint draws, each followed by '|', and each image as img WIDTHxHEIGHT@X,Y. */
    static String paint(Object canvas) throws Exception {
        Recorder g = new Recorder();
        call(canvas, "paint", Graphics.class, g);
        return g.seen.toString();
    }

    /**
     * Only text and images are recorded. Fills, rectangles and clips do nothing, while font and
     * colour are kept so paint code that reads them back gets them.
     */
    static final class Recorder extends Graphics {
        final StringBuffer seen = new StringBuffer();
        private Font font = Font.getDefaultFont();
        private int color;

        public void drawString(String text, int x, int y, int anchor) {
            seen.append(text).append('|');
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            seen.append("img" + image.getWidth() + "x" + image.getHeight() + "@" + x + "," + y + "|");
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void setClip(int x, int y, int width, int height) {
        }
    }
}
