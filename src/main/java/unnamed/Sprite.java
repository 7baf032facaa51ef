/*
 * Holds an image with its top-left position and a visibility flag; sprites start hidden and paint
 * nothing until visible is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵：一张图片及其在场景中的位置。
 */
public final class Sprite {

    public Image image;
    public int x = 0;
    public int y = 0;
    public boolean visible = false;

    public Sprite(String name, Image image) {
        this.image = image;
    }

    public final void paint(Graphics g) {
        if (visible) {
            g.drawImage(image, x, y, 0);
        }
    }
}
