/*
 * Exercises PlayScreen and PauseScreen through the canvas, calling keyPressed, keyReleased and
 * update directly and reading private state such as player, enemyHp and enemies by reflection. The
 * music question is never answered, so the game thread is not started and update runs only when a
 * test calls it. The worked numbers follow PlayScreen's tables: a step of 5, attack 10, and enemy
 * HP of 10 + 10 × level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT_SOFT;
import static unnamed.Phone.RIGHT_SOFT;
import static unnamed.Phone.field;
import static unnamed.Phone.paint;
import static unnamed.Phone.press;

import org.junit.Test;

/** Job 12: the stage screen and the play, driven by the keys and by update() as GameCanvas drives them. */
public class PlayTest {
    /**
     * Raw key codes that the canvas maps to the named actions.
     */
    private static final int WALK_LEFT = 102, WALK_DOWN = 98, ATTACK = 103, SWITCH = 109;
    private static final int SPELL_1 = 114, SPELL_9 = 110;

    /**
     * JUnit makes a new instance per test, so each test gets its own Phone.
     */
    private Phone phone = new Phone();
    private GameCanvas game = phone.game;

    /** A new game at this level, its stage screen passed: the play of that level. */
    private PlayScreen play(int level) throws Exception {
        press(game, FIRE);
        press(game, LEFT_SOFT);
        // Set between confirming and starting, so PlayScreen's constructor builds enemies for this
        // level; at level 20 each has 210 HP.
        game.level = level;
        press(game, LEFT_SOFT);
        return (PlayScreen) phone.screen();
    }

    /** Puts the hero beside the middle enemy, the only one in reach of a blow. */
    private static Sprite besideMiddleEnemy(PlayScreen play) throws Exception {
        Sprite hero = (Sprite) field(play, "player");
        // The middle enemy stands at 280,108, 10 pixels away; the others are 78 pixels off
        // vertically, beyond the reach of 40.
        hero.x = 270;
        hero.y = 108;
        return hero;
    }

    private int blow(PlayScreen play, int key) throws Exception {
        int[] enemyHp = (int[]) field(play, "enemyHp");
        int before = enemyHp[1];
        press(game, key);
        // The damage the middle enemy took from one press.
        return before - enemyHp[1];
    }

    @Test
    public void clearingALevelSavesItAndContinueOpensIt() throws Exception {
        press(game, FIRE);
        press(game, LEFT_SOFT);
        assertEquals("第1关|分数 0|生命 100/100|魔法 50/50|开始|返回|", paint(game));
        press(game, LEFT_SOFT);
        assertTrue(paint(game).startsWith("img16x24@280,30|img16x24@280,108|img16x24@280,186|img16x24@20,108|"));
        // Spell 9 reaches 320 and deals 50, killing all three 20-HP enemies: score 3 × 10 = 30, MP
        // 50 − 20 = 30, and level 2.
        press(game, SPELL_9);
        assertTrue(phone.screen() instanceof PauseScreen);
        assertTrue(paint(game).startsWith("第2关|分数 30|生命 100/100|魔法 30/50|"));

        press(game, RIGHT_SOFT);
        game.level = 0;
        GameCanvas.savedValues[0] = 0;
        // In-memory state is wiped, so the continued values can only come from the saved records.
        PlayScreen.hero = PlayScreen.newHero();
        press(game, DOWN);
        press(game, FIRE);
        assertTrue(paint(game).startsWith("第2关|分数 30|生命 100/100|魔法 30/50|"));
    }

    @Test
    public void heroWalksStopsAtTheEdgeAndLetsGoOnInterruption() throws Exception {
        Sprite hero = (Sprite) field(play(1), "player");
        game.keyPressed(WALK_DOWN);
        game.update();
        // 108 + 5, one step per update.
        assertEquals(113, hero.y);
        hero.y = 214;
        game.update();
        // 214 + 5 = 219 is clamped to 240 − 24 = 216.
        assertEquals(216, hero.y);
        game.keyReleased(WALK_DOWN);
        hero.x = 2;
        game.keyPressed(WALK_LEFT);
        game.update();
        game.update();
        // 2 − 5 would be −3, so it is clamped to 0 and stays 0 on the next update.
        assertEquals(0, hero.x);

        hero.x = 100;
        // Hiding the canvas clears keyState even though WALK_LEFT was never released, so the hero
        // does not move.
        game.hideNotify();
        game.showNotify();
        game.update();
        assertEquals(100, hero.x);
    }

    @Test
    public void chainedBlowsGrowUpToTheTechniqueLengthAndEndAfterAPause() throws Exception {
        // Level-20 enemies have 210 HP, enough that none dies during the test.
        PlayScreen play = play(20);
        besideMiddleEnemy(play);
        assertEquals(18, blow(play, ATTACK));
        assertEquals(26, blow(play, ATTACK));
        assertEquals(34, blow(play, ATTACK));
        // After the third blow the chain wraps to 1: 10 + 8, 10 + 16, 10 + 24, then 18 again.
        assertEquals(18, blow(play, ATTACK));
        // 16 updates make tick − lastHit equal 16, which is more than 15, so the chain ends and
        // the next blow is a first blow.
        for (int i = 0; i < 16; i++) {
            game.update();
        }
        assertEquals(18, blow(play, ATTACK));
    }

    @Test
    public void zeroSwitchesToTheOtherTechnique() throws Exception {
        PlayScreen play = play(20);
        besideMiddleEnemy(play);
        assertTrue(paint(game).contains("连续技:疾风三连|"));
        press(game, SWITCH);
        assertTrue(paint(game).contains("连续技:破军五式|"));
        int[] blows = new int[6];
        for (int i = 0; i < blows.length; i++) {
            blows[i] = blow(play, ATTACK);
        }
        // The second technique adds 4 per blow over five blows, 10 + 4k for k from 1 to 5, and
        // then wraps.
        assertEquals("[14, 18, 22, 26, 30, 14]", java.util.Arrays.toString(blows));
    }

    @Test
    public void spellNeedsItsMagicPoints() throws Exception {
        PlayScreen play = play(20);
        besideMiddleEnemy(play);
        PlayScreen.hero[PlayScreen.MP] = 4;
        // 4 MP is under spell 1's cost of 5, so nothing happens; exactly 5 casts it for 20 damage
        // and leaves 0.
        assertEquals(0, blow(play, SPELL_1));
        assertEquals(4, PlayScreen.hero[PlayScreen.MP]);
        PlayScreen.hero[PlayScreen.MP] = 5;
        assertEquals(20, blow(play, SPELL_1));
        assertEquals(0, PlayScreen.hero[PlayScreen.MP]);
    }

    @Test
    public void attributesPanelPausesThePlay() throws Exception {
        PlayScreen play = play(1);
        press(game, LEFT_SOFT);
        assertTrue(paint(game).contains("属性|等级 1|生命 100/100|魔法 50/50|攻击 10|分数 0|确定|"));
        Sprite enemy = ((Sprite[]) field(play, "enemies"))[0];
        // With the panel open, update returns at once and the enemy stays at 280; after closing,
        // one update moves it one pixel toward the hero at x 20.
        game.update();
        assertEquals(280, enemy.x);
        press(game, LEFT_SOFT);
        game.update();
        assertEquals(279, enemy.x);
    }

    @Test
    public void lostPlayKeepsTheLevelAndRefillsTheHero() throws Exception {
        PlayScreen play = play(1);
        // The stage screen that the canvas returns to on SCREEN_BACK.
        Object stage = field(game, "savedScreen");
        Sprite hero = besideMiddleEnemy(play);
        // Standing on the middle enemy means the eighth update deals the contact damage that takes
        // the last HP.
        hero.x = 280;
        PlayScreen.hero[PlayScreen.HP] = 1;
        for (int i = 0; i < 8; i++) {
            game.update();
        }
        // Losing goes back to the same stage screen, with the level still 1 and HP refilled.
        assertSame(stage, phone.screen());
        assertTrue(paint(game).startsWith("第1关|分数 0|生命 100/100|"));
    }
}
