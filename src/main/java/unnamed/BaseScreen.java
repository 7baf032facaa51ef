/*
 * Shared base for screens that gives empty update and onHide defaults. It also offers static
 * helpers for loading images, turning key codes into bit masks and building sprites.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
        implements Screen {

    protected int keyState = 0; // 按住的按键掩码
    protected int offsetY = 0;
    protected int stepSize = 5;

    public void update() {
    }

    public void onHide() {
    }

    /**
     * Returns null when the resource cannot be read, so callers must handle a missing image.
     */
    public static Image loadImage(String filename) {
        Image image = null;
        try {
            image = Image.createImage(filename);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return image;
    }


    /**
     * Maps each listed key code to a single power-of-two bit, so several held keys can be combined
     * in keyState. For example, both -1 and 116 give 1, and both -5 and 103 give 262144. Codes not
     * listed give 0, which leaves a mask unchanged when ORed in.
     */
    public static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -1:
            case 116: {
                return 1;
            }
            case -2:
            case 98: {
                return 2;
            }
            case -3:
            case 102: {
                return 4;
            }
            case -4:
            case 104: {
                return 8;
            }
            case -5:
            case 103: {
                return 262144;
            }
            case -6: {
                return 2048;
            }
            case -7: {
                return 4096;
            }
            case 117: {
                return 512;
            }
            case 106: {
                return 1024;
            }
            case 121: {
                return 64;
            }
            case 118: {
                return 128;
            }
            case 114: {
                return 32;
            }
            case 110: {
                return 256;
            }
            case 109: {
                return 16;
            }
        }
        return 0;
    }

    public static Sprite createSprite(String name,
                                      Image image, boolean active) {
        // The returned sprite is always marked visible.
        Sprite sprite = new Sprite(name, image);
        sprite.visible = true;
        return sprite;
    }

    public static void drawImage(Graphics graphics,
                                 Image image, int x, int y, int anchor) {
        // MIDP treats anchor 0 as top-left, so x and y place the image's top-left corner.
        graphics.drawImage(image, x, y, 0);
    }
}
