/*
 * Runs one level. update() moves the hero by the held-key bits in keyState, steps every visible
 * enemy one pixel toward him and drains hero HP on contact, while keyPressed() applies blows and
 * spells through hit(). The static hero array outlives the screen and is shared with PauseScreen,
 * and the score lives in GameCanvas.savedValues[0]. Clearing the level and losing both leave by
 * SCREEN_BACK: the first after raising the level and saving progress and attributes, the second
 * after refilling HP and MP.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 一关的战斗：2,4,6,8 行走，5 攻击和连击，1,3,7,9 魔法，0 切换连续技，
 * 左软键属性/确定，右软键返回；敌人全灭即过关并自动保存。
 */
public final class PlayScreen extends BaseScreen {

    // 主角属性数组的下标，数组长度与 GameCanvas.loadIntArray 读取的一致
    public static final int HP = 0;
    public static final int MAX_HP = 1;
    public static final int MP = 2;
    public static final int MAX_MP = 3;
    public static final int ATTACK = 4;
    public static int[] hero; // 主角属性，各关之间保留，由 PauseScreen 设定

    private static final int COMBO_PAUSE = 15;        // 超过这么多帧不按5，连击中断
    private static final int ATTACK_REACH = 40;       // 普通攻击的距离
    private static final String[] TECH_NAMES = {"疾风三连", "破军五式"}; // 连续技
    private static final int[] TECH_LENGTH = {3, 5};  // 连续技的最大连击数
    private static final int[] TECH_POWER = {8, 4};   // 每一击递增的伤害
    private static final int[] SPELL_COST = {5, 10, 15, 20};    // 魔法1,3,7,9消耗
    private static final int[] SPELL_REACH = {60, 90, 120, 320}; // 魔法距离
    private static final int[] SPELL_POWER = {20, 30, 40, 50};  // 魔法伤害

    private GameCanvas app;
    private Sprite player;
    /**
     * enemies and enemyHp are parallel arrays: entry i of one belongs to entry i of the other.
     */
    private Sprite[] enemies = new Sprite[3];
    private int[] enemyHp = new int[3];
    /**
     * Counts updates only while the panel is closed; the combo window and contact damage are
     * measured in it.
     */
    private int tick = 0;
    private int combo = 0;
    private int lastHit = 0;
    /**
     * 0 or 1, an index into the TECH_ arrays.
     */
    private int technique = 0;
    private boolean showAttributes = false;

    public PlayScreen(GameCanvas app) {
        this.app = app;
        player = createSprite("hero", loadImage("/play/hero.png"), true);
        player.x = 20;
        player.y = 108;
        Image enemyImage = loadImage("/play/enemy.png");
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = createSprite("enemy", enemyImage, true);
            enemies[i].x = 280;
            enemies[i].y = 30 + i * 78;
            enemyHp[i] = 10 + 10 * app.level; // 关卡越高敌人越强
        }
    }

    public static int[] newHero() {
        // Only entries 0 to 4 are set; the other 119 stay zero.
        int[] attributes = new int[124];
        attributes[HP] = attributes[MAX_HP] = 100;
        attributes[MP] = attributes[MAX_MP] = 50;
        attributes[ATTACK] = 10;
        return attributes;
    }

    public final void update() {
        // While the panel is open nothing advances, tick included, so the combo window and enemy
        // movement freeze.
        if (showAttributes) {
            return;
        }
        tick++;
        // Bits 1, 2, 4 and 8 move up, down, left and right; opposite keys held together cancel
        // out.
        if ((keyState & 1) != 0) {
            player.y -= stepSize;
        }
        if ((keyState & 2) != 0) {
            player.y += stepSize;
        }
        if ((keyState & 4) != 0) {
            player.x -= stepSize;
        }
        if ((keyState & 8) != 0) {
            player.x += stepSize;
        }
        // Keeps the whole image on the 320x240 screen: a 24-pixel-high image at y 214 stepping 5
        // ends at 216, not 219.
        player.x = Math.max(0, Math.min(320 - player.image.getWidth(), player.x));
        player.y = Math.max(0, Math.min(240 - player.image.getHeight(), player.y));
        // More than COMBO_PAUSE updates since the last attack ends the chain, so 16 quiet updates
        // reset it but 15 do not.
        if (tick - lastHit > COMBO_PAUSE) {
            combo = 0;
        }
        for (int i = 0; i < enemies.length; i++) {
            Sprite enemy = enemies[i];
            if (!enemy.visible) {
                continue;
            }
            // Enemies chase one pixel per axis per update, moving diagonally until one axis lines
            // up.
            enemy.x += sign(player.x - enemy.x);
            enemy.y += sign(player.y - enemy.y);
            // Contact is judged with the hero's image size on both axes and costs one HP only on
            // every eighth tick, so 8 updates inside an enemy cost 1 HP.
            if (tick % 8 == 0 && Math.abs(player.x - enemy.x) < player.image.getWidth()
                    && Math.abs(player.y - enemy.y) < player.image.getHeight()) {
                hero[HP]--;
            }
        }
        if (hero[HP] <= 0) { // 失败：关卡不变，主角恢复后重来
            hero[HP] = hero[MAX_HP];
            hero[MP] = hero[MAX_MP];
            app.switchScreen(GameCanvas.SCREEN_BACK);
        }
    }

    private static int sign(int value) {
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    public final void keyPressed(int key) {
        int mask = keyToMask(key);
        // The bit is set even for keys with a one-shot action; keyReleased clears it again.
        keyState |= mask;
        if (showAttributes) {
            // Only 2048 closes the panel; every other key is swallowed while it is open.
            showAttributes = mask != 2048;
            return;
        }
        switch (mask) {
            case 2048:
                showAttributes = true;
                break;
            case 4096:
                app.switchScreen(GameCanvas.SCREEN_BACK);
                break;
            case 16:
                // Flips between the two techniques and drops the current chain.
                technique = 1 - technique;
                combo = 0;
                break;
            case 262144:
                // combo runs from 1 to the technique length: with technique 0 (length 3, power 8)
                // and attack 10 the blows deal 18, 26, 34 and then wrap back to 18.
                if (combo >= TECH_LENGTH[technique]) {
                    combo = 0;
                }
                combo++;
                lastHit = tick;
                hit(ATTACK_REACH, hero[ATTACK] + combo * TECH_POWER[technique]);
                break;
            case 32:
                castSpell(0);
                break;
            case 64:
                castSpell(1);
                break;
            case 128:
                castSpell(2);
                break;
            case 256:
                castSpell(3);
                break;
        }
    }

    private void castSpell(int spell) {
        // Too little MP does nothing; MP exactly equal to the cost is enough and leaves 0.
        if (hero[MP] < SPELL_COST[spell]) {
            return;
        }
        hero[MP] -= SPELL_COST[spell];
        hit(SPELL_REACH[spell], SPELL_POWER[spell]);
    }

    // 打击距离内的敌人，敌人全灭则过关
    private void hit(int reach, int damage) {
        boolean cleared = true;
        for (int i = 0; i < enemies.length; i++) {
            Sprite enemy = enemies[i];
            // Reach is checked on each axis separately, so it covers a square around the hero.
            if (enemy.visible && Math.abs(player.x - enemy.x) <= reach
                    && Math.abs(player.y - enemy.y) <= reach) {
                enemyHp[i] -= damage;
                if (enemyHp[i] <= 0) {
                    enemy.visible = false;
                    // Each kill scores 10 per level, so three kills at level 1 give 30.
                    GameCanvas.savedValues[0] += 10 * app.level;
                }
            }
            // Enemies already gone count as cleared, so the level ends on the blow that removes
            // the last one.
            cleared &= !enemy.visible;
        }
        if (cleared) { // 过关后自动保存
            // The level is raised before saveProgress, so the record holds the next level.
            // Example: spell 9 at level 1 (reach 320, 50 damage) kills all three 20-HP enemies,
            // which saves level 2, score 30 and MP 30.
            app.level++;
            app.saveProgress();
            GameCanvas.saveIntArray(hero);
            app.switchScreen(GameCanvas.SCREEN_BACK);
        }
    }

    public final void keyReleased(int key) {
        keyState &= ~keyToMask(key);
    }

    public final void onHide() {
        // Held keys are forgotten on hide; otherwise a key whose release never arrived would keep
        // the hero walking after return.
        keyState = 0;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(0x204020);
        g.fillRect(0, 0, 320, 240);
        // Enemies are drawn first so the hero appears over them; invisible ones draw nothing.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].paint(g);
        }
        player.paint(g);
        g.setColor(0xFFFFFF);
        g.setFont(GameCanvas.font);
        g.drawString("生命" + hero[HP] + " 魔法" + hero[MP] + " 连续技:" + TECH_NAMES[technique], 2, 2, Graphics.TOP | Graphics.LEFT);
        // A chain of one blow is not shown.
        if (combo > 1) {
            g.drawString(combo + "连击", 318, 2, Graphics.TOP | Graphics.RIGHT);
        }
        // The panel is drawn last, over the field, with its own confirm label.
        if (showAttributes) {
            g.setColor(0);
            g.fillRect(80, 40, 160, 160);
            g.setColor(0xFFFFFF);
            g.drawRect(80, 40, 160, 160);
            g.drawString("属性", 160, 46, Graphics.TOP | Graphics.HCENTER);
            g.drawString("等级 " + app.level, 90, 70, Graphics.TOP | Graphics.LEFT);
            g.drawString("生命 " + hero[HP] + "/" + hero[MAX_HP], 90, 90, Graphics.TOP | Graphics.LEFT);
            g.drawString("魔法 " + hero[MP] + "/" + hero[MAX_MP], 90, 110, Graphics.TOP | Graphics.LEFT);
            g.drawString("攻击 " + hero[ATTACK], 90, 130, Graphics.TOP | Graphics.LEFT);
            g.drawString("分数 " + GameCanvas.savedValues[0], 90, 150, Graphics.TOP | Graphics.LEFT);
            g.drawString("确定", 0, 240, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
