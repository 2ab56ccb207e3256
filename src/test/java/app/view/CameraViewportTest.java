/*
 * Checks FixedViewport for a 480x800 world. After an update with centring, the world is scaled
 * evenly to fit the window and centred between bars, with the camera at the world's middle. Points
 * also map between window and world in both directions.
 */
package app.view;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import game.GameDriver;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CameraViewportTest {
    /**
     * Building one GameDriver first sets the Gdx statics, GL included, that updating a viewport
     * reaches.
     */
    @BeforeAll
    static void gdx() { new GameDriver(); }

    static void assertFits(int width, int height, int x, int y, int fitWidth, int fitHeight) {
        FixedViewport viewport = new FixedViewport(480, 800);
        viewport.update(width, height, true);
        assertEquals(x, viewport.getScreenX());
        assertEquals(y, viewport.getScreenY());
        assertEquals(fitWidth, viewport.getScreenWidth());
        assertEquals(fitHeight, viewport.getScreenHeight());
        assertEquals(240, viewport.getCamera().position.x);
        assertEquals(400, viewport.getCamera().position.y);
    }

    @Test
    void theWorldKeepsItsAspectCentredBetweenBars() {
        assertFits(480, 1000, 0, 100, 480, 800);
        assertFits(960, 1600, 0, 0, 960, 1600);
        assertFits(1001, 800, 260, 0, 480, 800);
        // A 1000x900 window scales by min(1000/480, 900/800) = 1.125 to 540x900, leaving (1000 -
        // 540) / 2 = 230 pixels of bar on the left.
        assertFits(1000, 900, 230, 0, 540, 900);
    }

    @Test
    void windowPointsMapToTheWorldAndBack() {
        FixedViewport viewport = new FixedViewport(480, 800);
        viewport.update(1000, 800, true);
        // Window y grows downward: window (500, 400) minus the 260-pixel bar is world x 240, and
        // world y is 800 - 400 = 400.
        assertEquals(new Vector2(240, 400), viewport.unproject(new Vector2(500, 400)));
        assertEquals(new Vector2(0, 800), viewport.unproject(new Vector2(260, 0)));
        assertEquals(new Vector2(500, 400), viewport.project(new Vector2(240, 400)));
        assertEquals(new Vector2(260, 0), viewport.toScreenCoordinates(new Vector2(0, 800), new Matrix4()));
    }
}
