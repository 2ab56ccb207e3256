package game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public class TextRenderer {

    /**
     * Buttons under 48 high get a 1-unit outline, others 2. y adds half the text height because
     * the font draws from the top of the text.
     */
    public static void drawButton(SpriteBatch spriteBatch, BitmapFont font, ImageButton button, GlyphLayout layout, CharSequence text) {
        button.draw(spriteBatch, 1f);
        layout.setText(font, text);
        int outline = (button.getHeight() < 48f) ? 1 : 2;
        float x = button.getX() + (button.getWidth() / 2) - (layout.width / 2);
        float y = button.getY() + (button.getHeight() / 2) + (layout.height / 2);
        drawText(spriteBatch, font, text, x, y, outline);
    }

    /**
     * outline is the outline thickness. Black copies are drawn at every integer offset in [-outline,
     * outline] on both axes, e.g. 25 for 2, then white on top. The font is left white afterwards.
     */
    public static void drawText(SpriteBatch spriteBatch, BitmapFont font, CharSequence text, float x, float y, int outline) {
        for(int xDirection = -outline; xDirection <= outline; ++xDirection) {
            for (int yDirection = -outline; yDirection <= outline; ++yDirection) {
                font.setColor(Color.BLACK);
                font.draw(spriteBatch, text, xDirection + x, yDirection + y);
            }
        }

        font.setColor(Color.WHITE);
        font.draw(spriteBatch, text, x, y);
    }
}
