/*
 * Runs the game's title menu. create loads the textures, fonts and credits, and puts scene2d
 * buttons on a Stage built from the public viewport. update advances the stage, the cloud drift
 * and the animation clock; render draws the scenery and then the buttons and text for the current
 * menu state; dispose frees what was loaded. The Play and Back listeners switch between the main
 * page and the level page by setting menuState and button visibility. Level buttons write the
 * chosen level into selectedLevel, and unlockedLevels decides which levels can be picked.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import app.view.Viewport;

public class MainMenuScreen {

    /**
     * Main shows the title, Play and Quit; LevelSelect shows the level buttons and Back. Listeners
     * check this value, so clicks on the page not shown are ignored.
     */
    private static enum MenuState {
        Main,
        LevelSelect
    }

    /**
     * Pairs a level number with its button and reads the outer unlockedLevels, rectButton and
     * grayRectButton, so it can only be set up after create has loaded those textures.
     */
    private class LevelButton {

        public int level;
        public ImageButton button;

        /**
         * Level n is open when n <= unlockedLevels + 1. With unlockedLevels 0 only level 1 is
         * open; with 2, levels 1 to 3 are open.
         */
        private boolean isUnlocked() { return (unlockedLevels + 1) >= level; }

        public void setup(int level, float x, float y) {
            this.level = level;

            // The texture is fixed at setup, while the click check below reads unlockedLevels
            // live. After unlockedLevels changes, buildLevelButtons must run again to update the
            // look.
            if(isUnlocked())
                this.button = new ImageButton(new SpriteDrawable(new Sprite(rectButton)));
            else
                this.button = new ImageButton(new SpriteDrawable(new Sprite(grayRectButton)));

            this.button.setPosition(x,y);
            this.button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Level buttons stay on the stage in both states, so this check keeps clicks
                    // on the main page from selecting a level. A locked level still plays the
                    // click but leaves selectedLevel unchanged.
                    if(menuState == MenuState.LevelSelect) {
                        if(isUnlocked())
                            selectedLevel = level;
                        clickSound.play();
                    }
                }
            });
        }
    }

    /**
     * Must be assigned before create, which builds the Stage from it; render applies it and uses
     * its camera.
     */
    public Viewport viewport;
    public Stage stage;

    /**
     * World size used to lay out scenery and text and to wrap the clouds; the caller must set it
     * before render or update.
     */
    public float width;
    public float height;

    private ImageButton playButton;
    private ImageButton quitButton;
    private ImageButton backButton;

    private Texture rectButton;
    private Texture grayRectButton;
    private Texture buttonTexture;
    private Array<LevelButton> levelButtons;

    private SpriteBatch batch;
    private MenuState menuState;

    /**
     * Played by the listeners and disposed in dispose, but assigned from outside, so it must be
     * set before either of them runs.
     */
    public Sound clickSound;
    /**
     * Holds -1 after create and takes the level number once an unlocked level button is clicked
     * during LevelSelect.
     */
    public int selectedLevel;
    public int unlockedLevels = 0;

    private Texture backgroundTexture;
    private Texture grassTexture;
    private Texture sunTexture;
    private Texture cloudTexture;
    private Texture treeTexture;
    private Texture castleTexture;
    private Texture towerTexture;
    private Animation<TextureRegion> grassAnimation;

    private FreeTypeFontGenerator fontGenerator;
    private FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;
    private BitmapFont titleFont;
    private BitmapFont buttonFont;
    private BitmapFont smallFont;
    private GlyphLayout glyphLayout;
    private Array<CharSequence> credits;

    private final CharSequence title = "Castle Defense";
    private final CharSequence subtitle = "by examplegames";
    private final CharSequence levelPrompt = "Select a level:";
    private final CharSequence versionText = "version: 0.5.1";

    private float elapsed;
    /**
     * Grid unit for placing scenery and grass tiles; it is also the cloud drift speed at scale 1.
     */
    private final float tileSize = 64f;

    private Array<Sprite> clouds;

    /**
     * Must run once before update, render or dispose. buildLevelButtons needs the stage and the
     * button textures made earlier in this method. The Play and Back listeners use buttons created
     * later, which works because they only run on a click.
     */
    public void create() {
        menuState = MenuState.Main;

        backgroundTexture = new Texture("MainMenu/backGradient.png");

        grassTexture = new Texture("Environment/grass.png");
        // Splits the grass sheet into 64x64 cells; the first two cells of the top row become a
        // two-frame animation at one second per frame.
        TextureRegion[][] grassTiles = TextureRegion.split(grassTexture, (int)tileSize, (int)tileSize);
        grassAnimation = new Animation<TextureRegion>(1f, grassTiles[0][0], grassTiles[0][1]);

        sunTexture = new Texture("MainMenu/sun.png");
        cloudTexture = new Texture("MainMenu/cloud.png");
        treeTexture = new Texture("Environment/tree.png");
        castleTexture = new Texture("Environment/castle.png");
        towerTexture = new Texture("tower.png");

        elapsed = 0f;

        clouds = new Array<Sprite>();

        // Places seven clouds at random spots in the upper band, each scaled 0.25 to 0.5. The
        // origin is the texture centre, so scaling shrinks each cloud around its middle.
        for(int i = 0; i < 7; ++i) {
            Sprite cloudSprite = new Sprite(cloudTexture);
            cloudSprite.setOrigin(cloudTexture.getWidth() / 2, cloudTexture.getHeight() / 2);
            cloudSprite.setPosition(MathUtils.random(0, 480), MathUtils.random(352, 528));
            cloudSprite.setScale(MathUtils.random(0.25f, 0.5f));
            clouds.add(cloudSprite);
        }

        FileHandle fontFileHandle = Gdx.files.internal("OpenSans-Semibold.ttf");
        fontGenerator = new FreeTypeFontGenerator(fontFileHandle);
        // One parameter object is reused, and each generateFont call takes the size set just
        // before it, giving 48, 36 and 18. The generator is disposed once all three fonts exist;
        // the fonts themselves are disposed in dispose.
        fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 48;
        titleFont = fontGenerator.generateFont(fontParameter);
        fontParameter.size = 36;
        buttonFont = fontGenerator.generateFont(fontParameter);
        fontParameter.size = 18;
        smallFont = fontGenerator.generateFont(fontParameter);
        fontGenerator.dispose();
        glyphLayout = new GlyphLayout();

        credits = new Array<CharSequence>();
        credits.add("Music by composer.example");
        credits.add("Sounds by composer.example (also)");
        credits.add("FilmCow");
        credits.add("and Pixelwright");
        credits.add("Font (Open-Sans) by Ascender Fonts");

        buttonTexture = new Texture("UI/button.png");
        rectButton = new Texture("UI/rectButton.png");
        grayRectButton = new Texture("UI/grayRectButton.png");

        // The stage routes input to the buttons. render never calls stage.draw; each button is
        // drawn by TextRenderer.drawButton instead.
        stage = new Stage(viewport);

        playButton = new ImageButton(new SpriteDrawable(new Sprite(buttonTexture)));
        // Play and Quit are centred at x 240. Back takes Quit's spot at y 176, and visibility
        // decides which of the two receives clicks.
        playButton.setPosition(240, 256, Align.center);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                menuState = MenuState.LevelSelect;

                playButton.setVisible(false);
                quitButton.setVisible(false);
                backButton.setVisible(true);

                clickSound.play();
            }
        });
        stage.addActor(playButton);

        quitButton = new ImageButton(new SpriteDrawable(new Sprite(buttonTexture)));
        quitButton.setPosition(240, 176, Align.center);
        quitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Quit is already hidden on the level page; this state check also keeps any click
                // that still reaches it from exiting.
                if(menuState == MenuState.Main)
                    Gdx.app.exit();
            }
        });
        stage.addActor(quitButton);

        backButton = new ImageButton(new SpriteDrawable(new Sprite(buttonTexture)));
        backButton.setPosition(240, 176, Align.center);
        backButton.setVisible(false);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                menuState = MenuState.Main;

                backButton.setVisible(false);
                playButton.setVisible(true);
                quitButton.setVisible(true);

                clickSound.play();
            }
        });
        stage.addActor(backButton);

        levelButtons = new Array<LevelButton>();
        buildLevelButtons();

        batch = new SpriteBatch();
        // Set last, so the selection starts empty each time create runs.
        selectedLevel = -1;
    }

    /**
     * Can run again after unlockedLevels changes. The old buttons are first removed from the stage
     * so actors don't pile up, then four new ones are built with fresh textures. Needs create to
     * have made stage and levelButtons.
     */
    public void buildLevelButtons() {
        for(LevelButton levelButton : levelButtons)
            levelButton.button.remove();
        levelButtons.clear();

        for(int i = 0; i < 4; ++i) {
            LevelButton levelButton = new LevelButton();
            // Levels 1 to 4 sit in one row at y 608. x = (i % 4) * 96 + 64 gives 64, 160, 256 and
            // 352. i / 4 is 0 for all four, so the row term never shifts them.
            levelButton.setup(i + 1, (i % 4) * 96 + 64, 608 - (i / 4) * 96);
            stage.addActor(levelButton.button);
            levelButtons.add(levelButton);
        }

        // Leaves the array ordered 4, 3, 2, 1, which is the order render draws them in.
        levelButtons.reverse();
    }

    /**
     * Frees everything create made plus clickSound; fontGenerator is left out because create
     * already disposed it.
     */
    public void dispose() {
        batch.dispose();
        stage.dispose();

        backgroundTexture.dispose();
        grassTexture.dispose();
        sunTexture.dispose();
        cloudTexture.dispose();
        treeTexture.dispose();
        castleTexture.dispose();
        towerTexture.dispose();

        buttonTexture.dispose();
        rectButton.dispose();
        grayRectButton.dispose();

        titleFont.dispose();
        buttonFont.dispose();
        smallFont.dispose();
        clickSound.dispose();
    }

    public void render() {
        ScreenUtils.clear(Color.BLACK);

        // The viewport is applied before the projection is set, so the batch draws in the
        // viewport's world coordinates.
        viewport.apply();
        batch.setProjectionMatrix(viewport.getCamera().combined);
        batch.begin();

        batch.draw(backgroundTexture, 0, 0, width, height);

        batch.draw(sunTexture, tileSize * 5, tileSize * 8.5f);

        for(Sprite cloud : clouds)
            cloud.draw(batch);

        // Grass fills every 64-unit column across the width and six rows from y 320 down to 0.
        // elapsed % 2 stays inside the animation's two seconds; for example, elapsed 3.4 becomes
        // 1.4, which gives frame 1.
        for(float x = 0f; x < width; x += tileSize)
            for(float y = tileSize * 5f; y >= 0f; y -= tileSize)
                batch.draw(grassAnimation.getKeyFrame(elapsed % 2f), x, y);

        batch.draw(treeTexture, tileSize, tileSize * 5f);
        // The castle is right-aligned with one tile of margin and sits on the grass top at y 320.
        batch.draw(castleTexture, width - tileSize - castleTexture.getWidth(), tileSize * 5f);

        switch (menuState) {
            case Main:
            {
                // Buttons and their labels are drawn here. glyphLayout is shared, so each text is
                // measured right before its width is used.
                TextRenderer.drawButton(batch, buttonFont, playButton, glyphLayout, "Play!");
                TextRenderer.drawButton(batch, buttonFont, quitButton, glyphLayout, "Quit");

                // The title is centred using half its measured width and placed three and a
                // quarter tiles below the top.
                glyphLayout.setText(titleFont, title);
                TextRenderer.drawText(batch, titleFont, title,
                        width / 2f - glyphLayout.width / 2f, height - tileSize * 3.25f, 2);

                glyphLayout.setText(buttonFont, subtitle);
                TextRenderer.drawText(batch, buttonFont, subtitle,
                        width / 2f - glyphLayout.width / 2f, height - tileSize * 4.125f, 2);

                batch.draw(towerTexture, width / 2f - tileSize, height - tileSize * 3f, tileSize * 2f, tileSize * 2f);
            }
            break;

            case LevelSelect:
            {
                glyphLayout.setText(buttonFont, levelPrompt);
                TextRenderer.drawText(batch, buttonFont, levelPrompt,
                        width / 2f - glyphLayout.width / 2f, height - tileSize / 2f, 2);

                // Draws in levelButtons order, 4 down to 1, each button labelled with its number.
                for(LevelButton levelButton : levelButtons) {
                    TextRenderer.drawButton(batch, buttonFont, levelButton.button, glyphLayout, Integer.toString(levelButton.level));
                }

                TextRenderer.drawButton(batch, buttonFont, backButton, glyphLayout, "Back");
            }
            break;
        }

        // Running y offset: each credit line is drawn at offset + its height + 8, and the next
        // line is raised by its height + 12, so the lines stack up from the bottom-left corner.
        float heightOffset = 0f;

        // Lines are stacked upwards, so draw them in reverse and restore the order afterwards.
        credits.reverse();
        for(CharSequence line : credits) {
            glyphLayout.setText(smallFont, line);
            TextRenderer.drawText(batch, smallFont, line, 8f, heightOffset + glyphLayout.height + 8f, 1);
            heightOffset += glyphLayout.height + 12f;
        }
        credits.reverse();

        // The version text sits in the bottom-right corner, right-aligned 8 units from the edge.
        glyphLayout.setText(smallFont, versionText);
        TextRenderer.drawText(batch, smallFont, versionText,
                width - glyphLayout.width - 8f, glyphLayout.height + 8f, 1);

        batch.end();
    }

    public void resize(float aspectRatio) {

    }

    /**
     * Advances stage actions and the clock behind the grass animation, and drifts the clouds left.
     */
    public void update(float deltaTime) {
        stage.act(deltaTime);

        elapsed += deltaTime;

        for(Sprite cloud : clouds) {
            // A cloud moves left at scale * 64 units per second (scale 0.5 gives 32) until it is
            // past the left edge by its unscaled width. It then jumps to x = width and keeps its
            // y.
            if(cloud.getX() > -cloud.getWidth())
                cloud.translate(cloud.getScaleX() * -tileSize * deltaTime, 0f);
            else
                cloud.setX(width);
        }
    }
}
