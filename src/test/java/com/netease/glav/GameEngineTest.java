/*
 * Drives GameEngine against Robolectric's paused clock, where each test advances ShadowSystemClock
 * to set how long the player has flown and then reads the score and title from getGameResult. The
 * instance initializer counts finish callbacks in finishes, so each test can check how many times
 * the engine reported its end.
 */
package com.netease.glav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
    private final GameEngine engine = new GameEngine();
    private int finishes;

    {
        engine.setFinishCallback(() -> finishes++);
    }

    @Test
    public void flyingIntoAnObstacleEndsTheGameWithTheScoreOfTheTimeFlown() {
        engine.initObstacle(GameEngine.DEFAULT_OBSTACLE_SIZE);
        // at the top edge, which every obstacle's top part covers
        engine.getFlyBitmapPotison(new float[]{1, 0, 0});
        assertFalse(engine.isGameOver());
        // The asserted score of 16 is measured from the 1600 ms advanced here.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1600));
        engine.getObstacle();
        engine.getFlyBitmapPotison(new float[]{1, 0, 0});
        assertTrue(engine.isGameOver());
        assertEquals(1, finishes);
        assertEquals(16, engine.getGameResult().getScore());
        assertEquals("江湖菜鸟", engine.getGameResult().getTitle());
    }

    @Test
    public void scoresRiseToAHundredAtTwelveSecondsWhenTheGameIsComplete() {
        engine.initObstacle(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        engine.setGameOver(true);
        assertEquals(90, engine.getGameResult().getScore());
        assertEquals("略有小成", engine.getGameResult().getTitle());
        // reset does not restart the timing, so these 2 s add to the earlier 10 s and reach the 12
        // s named in the test.
        engine.reset();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        engine.renderCount();
        engine.renderCount();
        assertTrue(engine.isGameComplete());
        // finishes is still 1 after both the forced game over and the completion, so only one of
        // them reached the callback.
        assertEquals(1, finishes);
        assertEquals(100, engine.getGameResult().getScore());
        assertEquals("睥睨众生", engine.getGameResult().getTitle());
    }
}
