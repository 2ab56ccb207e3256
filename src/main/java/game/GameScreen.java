/*
 * Runs one level of a tower defence game on a 32-unit tile grid: loadLevel reads a TMX map into
 * entity lists by tile id, update turns touches into defender placement and apple pickup, step
 * advances enemies, defenders, waves, apple drops and the end banner, and draw paints it all
 * through one SpriteBatch. These methods share the entity arrays and the gold, lives, wave and
 * selection fields, and the caller reads the public wantsMenu and wantsNextLevel flags to leave
 * the screen. The caller must assign viewport before create, because the Stage is built from it.
 * It must also assign clickSound before any button is pressed, run create before loadLevel, and
 * call dispose once at the end.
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
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import app.view.Viewport;

import java.util.Comparator;

/**
 * The main in-game screen for the Tower Defense game.
 * Handles tower placement, enemy management, wave spawning, fast-forward,
 * and all rendering of the game world including sprites, tiles, and UI.
 */
public class GameScreen {
    /** Time interval between coin spawns in seconds. */
    private final float spawnDelayReset = 10;
    
    /** Delay between individual enemies within a single wave in seconds. */
    private final float waveSpawnDelay = 2;
    
    /** Delay between waves in seconds. */
    private final float waveDelayReset = 40;

    // Animations
    private Animation<TextureRegion> grassAnim;
    /**
     * Each monster animation holds the first two 64-pixel cells of its sheet at one second per
     * frame, and draw picks a frame from the monster's moveTimer.
     */
    private Animation<TextureRegion> goblinAnim;
    private Animation<TextureRegion> orcAnim;
    private Animation<TextureRegion> ogreAnim;
    private Animation<TextureRegion> trollAnim;
    private Animation<TextureRegion> bossAnim;
    private Animation<TextureRegion> guardianAnim;
    private Animation<TextureRegion> elfAnim;
    private Animation<TextureRegion> dwarfAnim;
    private Animation<TextureRegion> dwarfAxeAnim;
    private Animation<TextureRegion> bardAnim;

    // Textures
    private Texture grassTexture;
    private Texture roadTexture;
    private Texture treeTexture;
    private Texture appleTreeTexture;
    private Texture appleTexture;
    private Texture castleTexture;

    // Monster textures
    private Texture goblinTexture;
    private Texture orcTexture;
    private Texture ogreTexture;
    private Texture trollTexture;
    private Texture bossTexture;

    // Defender textures
    private Texture guardianTexture;
    private Texture elfTexture;
    private Texture dwarfTexture;
    private Texture dwarfAxeTexture;
    private Texture bardTexture;

    private Texture tableTexture;
    private Texture evilTexture;

    /**
     * Overwritten by every layer in loadLevel, so these hold the size of the last layer read.
     */
    private int mapWidth;
    private int mapHeight;
    /**
     * Null until the first loadLevel, and kept so disposeLevel can release the previous map.
     */
    private TiledMap map;

    // Level entities
    private Array<Vegetation> grassTiles;
    /**
     * Road tiles; each step passes this list to Monster.move, and isBuildable treats them as
     * occupied.
     */
    private Array<Wall> roads;
    private Array<Obstacle> trees;
    private Array<LeavesActor> appleTrees;
    /**
     * Apples lying on the map, each dropped at an apple tree's position and collected by touching
     * it in update.
     */
    private Array<Wanderer> coins;
    private Array<Decoration> castles;
    /**
     * Collected apples flying toward the gold counter; each is removed once moveTowardTarget
     * returns false.
     */
    private Array<Chaser> popups;
    /**
     * Enemy entry points, each placed one tile outside its marker tile and carrying the direction
     * new monsters face.
     */
    private Array<Marker> spawnPoints;
    private Array<ShopSlot> shopSlots;

    /**
     * Size of one map cell in world units, used to convert tile indices, snap the cursor and size
     * most sprites.
     */
    private Vector2 tileSize;
    /**
     * Last touch point in world coordinates, offset by half a tile; set to zero whenever the
     * screen is not touched.
     */
    private Vector2 touchPos;
    /**
     * Tile-snapped spot where a selected defender would be placed and where its preview and range
     * circle are drawn.
     */
    private Vector2 cursorPos;

    // Rendering
    private SpriteBatch batch;

    // Fonts
    private GlyphLayout glyphLayout;
    /**
     * Used only inside create and disposed there once both fonts exist; the generated fonts stay
     * usable afterwards.
     */
    private FreeTypeFontGenerator fontGenerator;
    private FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;
    private BitmapFont largeFont;
    private BitmapFont smallFont;

    // UI Buttons
    private Texture buttonTexture;
    private Texture rectButtonTexture;
    private Texture circleTexture;
    private Texture redCircleTexture;
    /**
     * Set from outside and used to lay out the top HUD row and centre the end banner.
     */
    public float screenWidth;
    public float screenHeight;
    public Stage stage;
    /**
     * Must be assigned before create, since create builds the Stage from it.
     */
    public Viewport viewport;
    private ImageButton menuButton;
    private ImageButton speedButton;
    /**
     * Raised by the menu button or ten seconds after a loss; nothing in this class lowers it
     * again.
     */
    public boolean wantsMenu;
    public boolean wantsNextLevel;
    /**
     * While true, step multiplies deltaTime by four, speeding up every timer, movement and the
     * stage.
     */
    private boolean fastForward;
    /**
     * maxLives and lives both start at the level's health value; lives only counts down.
     */
    private int maxLives;
    private int lives;
    private Array<Monster> enemies;
    /**
     * Countdown to the next spawn action, reset to waveDelayReset after a wave runs dry and to
     * waveSpawnDelay between enemies.
     */
    private float waveDelay;
    /**
     * One LevelLoader per wave, each handing out monster types through hasNext and nextType.
     */
    private Array<LevelLoader> waves;
    private Array<Unit> defenders;
    /**
     * Refilled with a full copy of defenders before each Unit.update call, so each update gets its
     * own full list.
     */
    private Array<Unit> defenderScratch;
    /**
     * One-based number of the wave now spawning; 0 until the first wave starts, so
     * waves.get(waveIndex - 1) is the current wave.
     */
    private int waveIndex;
    private int gold;
    /**
     * Defender type picked in the shop and waiting to be placed; None when nothing is selected.
     */
    private Unit.UnitType selectedType;

    /**
     * Game time since the level loaded, scaled by fast forward; it only drives the grass
     * animation.
     */
    private float elapsed;
    /**
     * When true, the next spawn action moves waveIndex on to a new wave before spawning.
     */
    private boolean waveReady;
    /**
     * Countdown to the next apple drop from all apple trees.
     */
    private float spawnDelay;

    /**
     * Vertical offset of the end banner from the top of the world; it falls and bounces in step.
     */
    private float bannerY;
    private boolean levelWon;
    private boolean levelLost;
    private float endTimer;
    private final CharSequence winMessage = "The Level\nCompleted!";
    private final CharSequence loseMessage = "Game Over!";
    private final float bannerMaxWidth = 128;
    /**
     * bannerSpeed only grows while it is below this value, which roughly caps the banner's fall
     * speed.
     */
    private final float bannerLimit = 512;

    /**
     * Positive values move the banner down, since step subtracts bannerSpeed times deltaTime from
     * bannerY.
     */
    private float bannerSpeed;

    // Audio
    public Sound clickSound;
    private Sound spawnSound;
    private Sound hitSound;
    private Sound victorySound;
    private Sound buildSound;

    /**
     * Constructor initializes state values and counters.
     */
    public GameScreen(){
        // Sets the same starting values that loadLevel sets again for each level; no assets are
        // loaded until create.
        this.wantsMenu = false;
        this.wantsNextLevel = false;

        // The first wave starts only after a full waveDelayReset (40 s) countdown.
        this.waveDelay = this.waveDelayReset;

        this.gold = 0;
        this.waveIndex = 0;
        this.spawnDelay = this.spawnDelayReset;
        this.maxLives = 0;
        this.lives = 0;
        this.fastForward = false;

        this.waveReady = true;

        // 96 puts the banner above the top edge of the world at first.
        this.bannerY = 96;
        this.bannerSpeed = 0;
        this.levelWon = false;
        this.levelLost = false;
        // Seconds the end banner stays up before wantsNextLevel or wantsMenu is raised.
        this.endTimer = 10;
    }


    /**
     * Checks if a position on the map is buildable (not occupied by any entity).
     *
     * @param pos the position to check
     * @return true if the position is buildable, false if occupied
     */
    private boolean isBuildable(Vector2 pos){
        // A new list of every blocking entity is built on each call; draw calls this once a frame
        // while a defender type is selected.
        Array<Entity> occupied = new Array<Entity>();
        for (Obstacle tree : this.trees){ occupied.add(tree); }
        for (Wall road : this.roads){ occupied.add(road); }
        for (LeavesActor appleTree : this.appleTrees){ occupied.add(appleTree); }
        for (Unit defender : this.defenders){ occupied.add(defender); }
        for (Decoration castle : this.castles){ occupied.add(castle); }

        // Exact float comparison, so pos must sit on the same tile multiple as the entities; a
        // cursor snapped to 32 matches map positions.
        for (Entity item : occupied){ if (item.position.x == pos.x && item.position.y == pos.y){ return false; } }

        // A free tile still needs grass under it; bare or unknown tiles fall through to false.
        for (Vegetation grass : this.grassTiles){
            if (grass.position.x == pos.x && grass.position.y == pos.y){ return true; }
        }

        return false;
    }


    /**
     * Comparator for ordering entities by position (for rendering depth).
     *
     * @param a first vector
     * @param b second vector
     * @return comparison result: -1 if a is above b, 1 if below, 0 if equal
     */
    private int comparePosition(Vector2 a, Vector2 b){
        // Higher y sorts first, then lower x. For example, (0,64) against (32,32) gives -1, and
        // (64,32) against (32,32) gives 1.
        if (a.y > b.y){ return -1; }
        if (a.y < b.y){ return 1; }
        if (a.x > b.x){ return 1; }
        if (a.x < b.x){ return -1; }
        return 0;
    }


    /**
     * Loads every texture, animation, font, button and sound and allocates the arrays that
     * loadLevel later clears and fills.
     */
    public void create(){
        this.tileSize = new Vector2(32, 32);

        this.grassTiles = new Array<Vegetation>();
        this.roads = new Array<Wall>();
        this.trees = new Array<Obstacle>();
        this.castles = new Array<Decoration>();
        this.appleTrees = new Array<LeavesActor>();
        this.spawnPoints = new Array<Marker>();

        // Environment textures
        this.grassTexture = new Texture("Environment/grass.png");
        int grassStep = 64;
        // Only row 0 of each split grid is used; the sheet is cut into square cells of the given
        // step.
        TextureRegion[][] grassFrames = TextureRegion.split(this.grassTexture, grassStep, grassStep);
        TextureRegion[] grassVariants = {grassFrames[0][0], grassFrames[0][1]};
        // One second per frame; draw wraps elapsed with % 2 so these two frames loop.
        this.grassAnim = new Animation<TextureRegion>(1, grassVariants);
        this.roadTexture = new Texture("Environment/road.png");
        this.treeTexture = new Texture("Environment/tree.png");
        this.appleTreeTexture = new Texture("Environment/appleTree.png");
        this.appleTexture = new Texture("apple.png");
        this.castleTexture = new Texture("Environment/castle.png");

        // Monster textures
        this.goblinTexture = new Texture("Monsters/goblin.png");
        this.orcTexture = new Texture("Monsters/orc.png");
        this.ogreTexture = new Texture("Monsters/ogre.png");
        this.trollTexture = new Texture("Monsters/troll.png");
        this.bossTexture = new Texture("Monsters/Boss.png");

        // The same 64-pixel cell size is reused for the defender sheets below.
        int monsterStep = 64;
        TextureRegion[][] goblinFrames = TextureRegion.split(this.goblinTexture, monsterStep, monsterStep);
        TextureRegion[] goblinVariants = {goblinFrames[0][0], goblinFrames[0][1]};
        this.goblinAnim = new Animation<TextureRegion>(1, goblinVariants);

        TextureRegion[][] orcFrames = TextureRegion.split(this.orcTexture, monsterStep, monsterStep);
        TextureRegion[] orcVariants = {orcFrames[0][0], orcFrames[0][1]};
        this.orcAnim = new Animation<TextureRegion>(1, orcVariants);

        TextureRegion[][] ogreFrames = TextureRegion.split(this.ogreTexture, monsterStep, monsterStep);
        TextureRegion[] ogreVariants = {ogreFrames[0][0], ogreFrames[0][1]};
        this.ogreAnim = new Animation<TextureRegion>(1, ogreVariants);

        TextureRegion[][] trollFrames = TextureRegion.split(this.trollTexture, monsterStep, monsterStep);
        TextureRegion[] trollVariants = {trollFrames[0][0], trollFrames[0][1]};
        this.trollAnim = new Animation<TextureRegion>(1, trollVariants);

        TextureRegion[][] bossFrames = TextureRegion.split(this.bossTexture, monsterStep, monsterStep);
        TextureRegion[] bossVariants = {bossFrames[0][0], bossFrames[0][1]};
        this.bossAnim = new Animation<TextureRegion>(1, bossVariants);

        // Defender textures
        this.guardianTexture = new Texture("Defenders/guardian.png");
        this.elfTexture = new Texture("Defenders/elf.png");
        this.dwarfTexture = new Texture("Defenders/dwarf.png");
        this.dwarfAxeTexture = new Texture("Defenders/dwarfAxe.png");
        this.bardTexture = new Texture("Defenders/bard.png");

        TextureRegion[][] guardianFrames = TextureRegion.split(this.guardianTexture, monsterStep, monsterStep);
        TextureRegion[] guardianVariants = {guardianFrames[0][0], guardianFrames[0][1]};
        this.guardianAnim = new Animation<TextureRegion>(1, guardianVariants);

        TextureRegion[][] elfFrames = TextureRegion.split(this.elfTexture, monsterStep, monsterStep);
        TextureRegion[] elfVariants = {elfFrames[0][0], elfFrames[0][1]};
        this.elfAnim = new Animation<TextureRegion>(1, elfVariants);

        TextureRegion[][] dwarfFrames = TextureRegion.split(this.dwarfTexture, monsterStep, monsterStep);
        // Five frames of 0.5 s give a 2.5 s cycle, matching the % 2.5f used for dwarves in draw.
        TextureRegion[] dwarfVariants = {dwarfFrames[0][0], dwarfFrames[0][1], dwarfFrames[0][2], dwarfFrames[0][3], dwarfFrames[0][4]};
        this.dwarfAnim = new Animation<TextureRegion>(0.5f, dwarfVariants);

        int axeStep = 192;
        // The axe sheet uses 192-pixel cells, and draw shows them at 96×96 over three tiles.
        TextureRegion[][] axeFrames = TextureRegion.split(this.dwarfAxeTexture, axeStep, axeStep);
        TextureRegion[] axeVariants = {axeFrames[0][0], axeFrames[0][1], axeFrames[0][2], axeFrames[0][3]};
        // Four frames of 0.5 s span 2 s, which fills the part of the 2.5 s dwarf cycle after its
        // first 0.5 s.
        this.dwarfAxeAnim = new Animation<TextureRegion>(0.5f, axeVariants);

        TextureRegion[][] bardFrames = TextureRegion.split(this.bardTexture, monsterStep, monsterStep);
        TextureRegion[] bardVariants = {bardFrames[0][0], bardFrames[0][1], bardFrames[0][2]};
        // Three one-second frames, matching the % 3 used for bards in draw.
        this.bardAnim = new Animation<TextureRegion>(1, bardVariants);

        // UI textures
        this.tableTexture = new Texture("table.png");
        this.evilTexture = new Texture("evil.png");

        // Font setup
        FileHandle fontFile = Gdx.files.internal("OpenSans-Semibold.ttf");
        this.fontGenerator = new FreeTypeFontGenerator(fontFile);
        this.fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The same parameter object is reused, so size is set just before each generateFont call:
        // 18 for small text, 48 for the banner.
        this.fontParameter.size = 18;
        this.smallFont = this.fontGenerator.generateFont(this.fontParameter);
        this.fontParameter.size = 48;
        this.largeFont = this.fontGenerator.generateFont(this.fontParameter);
        this.fontGenerator.dispose();
        this.glyphLayout = new GlyphLayout();

        // Button textures
        this.buttonTexture = new Texture("UI/button.png");
        this.rectButtonTexture = new Texture("UI/rectButton.png");

        // Built on this.viewport, so the viewport must be assigned before create.
        this.stage = new Stage(this.viewport);
        SpriteDrawable background = new SpriteDrawable(new Sprite(this.buttonTexture));

        this.menuButton = new ImageButton(background);
        // Align.center makes (480,800) the button's centre, not its corner.
        this.menuButton.setPosition(480, 800, Align.center);
        this.menuButton.setSize(128, 32);
        this.menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only raises the flag; the caller reacts to it.
                wantsMenu = true;
                clickSound.play();
            }
        });
        this.stage.addActor(this.menuButton);

        SpriteDrawable rectBackground = new SpriteDrawable(new Sprite(this.rectButtonTexture));
        this.speedButton = new ImageButton(rectBackground);
        // Without an alignment argument this is the button's lower-left corner.
        this.speedButton.setPosition(416, 704);
        this.speedButton.setSize(64, 64);
        this.speedButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The speed toggle is ignored once the level is won or lost, but the click still
                // plays.
                if (!levelWon && !levelLost) { fastForward = !fastForward; }
                clickSound.play();
            }
        });
        this.stage.addActor(this.speedButton);

        this.circleTexture = new Texture("circle.png");
        this.redCircleTexture = new Texture("redCircle.png");

        this.batch = new SpriteBatch();

        this.coins = new Array<Wanderer>();
        this.popups = new Array<Chaser>();
        this.shopSlots = new Array<ShopSlot>();
        // No shop selection at start, so draw shows no cursor preview.
        this.selectedType = Unit.UnitType.None;
        this.cursorPos = new Vector2(0, 0);
        this.defenders = new Array<Unit>();
        this.defenderScratch = new Array<Unit>();
        this.waves = new Array<LevelLoader>();
        this.enemies = new Array<Monster>();
        this.touchPos = new Vector2();

        // Audio
        this.spawnSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/Retro Event Acute 11.ogg"));
        this.buildSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/Retro Event Acute 08.ogg"));
        this.hitSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/Retro Explosion Swoshes 04.ogg"));
        this.victorySound = Gdx.audio.newSound(Gdx.files.internal("Sounds/Victory SoundFX2.ogg"));
    }


    /**
     * Disposes all textures, sounds, and other resources.
     */
    public void dispose(){
        // Releases every asset loaded in create, then the level resources, so it must run only
        // once and nothing may be drawn after it.
        this.grassTexture.dispose();
        this.roadTexture.dispose();
        this.treeTexture.dispose();
        this.appleTreeTexture.dispose();
        this.appleTexture.dispose();
        this.castleTexture.dispose();

        this.goblinTexture.dispose();
        this.orcTexture.dispose();
        this.ogreTexture.dispose();
        this.trollTexture.dispose();
        this.bossTexture.dispose();

        this.guardianTexture.dispose();
        this.elfTexture.dispose();
        this.dwarfTexture.dispose();
        this.bardTexture.dispose();

        this.tableTexture.dispose();
        this.evilTexture.dispose();

        this.smallFont.dispose();
        this.largeFont.dispose();

        this.spawnSound.dispose();
        this.buildSound.dispose();
        this.hitSound.dispose();
        this.victorySound.dispose();

        this.dwarfAxeTexture.dispose();
        this.buttonTexture.dispose();
        this.rectButtonTexture.dispose();
        this.circleTexture.dispose();
        this.redCircleTexture.dispose();
        this.batch.dispose();
        this.stage.dispose();

        // The level entities and map are released last; disposeLevel does not use the batch or
        // stage.
        this.disposeLevel();
    }


    /**
     * Disposes the loaded level's map and the sounds of its apple trees, defenders and enemies.
     */
    private void disposeLevel(){
        // Called by loadLevel before its lists are cleared and by dispose. Apple trees, defenders
        // and enemies each release their own resources.
        for (LeavesActor appleTree : this.appleTrees){ appleTree.dispose(); }
        for (Unit defender : this.defenders){ defender.dispose(); }
        for (Monster enemy : this.enemies){ enemy.dispose(); }
        // map stays null until the first loadLevel, so the check keeps dispose working when no
        // level was loaded.
        if (this.map != null){ this.map.dispose(); }
    }


    /**
     * Renders all game entities, UI elements, and tiles to the screen.
     */
    public void draw(){
        // Paints back to front: later draws cover earlier ones, so units sit over terrain and the
        // HUD, shop, popups and banner sit over the map.
        ScreenUtils.clear(Color.BLACK);
        this.viewport.apply();
        // The batch uses the viewport camera, so every coordinate below is in world units.
        this.batch.setProjectionMatrix(this.viewport.getCamera().combined);
        this.batch.begin();

        // Render grass tiles
        for (Vegetation vegetation : this.grassTiles) {
                switch (vegetation.kind) {
                    case Grass:
                        // Animation's default play mode holds the last frame, so elapsed % 2 makes
                        // the two one-second frames loop; for example, 3.4 s gives 1.4 s and frame
                        // 1.
                        this.batch.draw(this.grassAnim.getKeyFrame(this.elapsed % 2), vegetation.position.x, vegetation.position.y, this.tileSize.x, this.tileSize.y);
                        break;
                }
        }

        // Render road tiles
        for (Wall road : this.roads) {
             this.batch.draw(this.roadTexture, road.position.x, road.position.y, this.tileSize.x, this.tileSize.y);
        }

        // Render trees
        for (Obstacle tree : this.trees) {
            switch (tree.type) {
                case Tree:
                    this.batch.draw(this.treeTexture, tree.position.x, tree.position.y, this.tileSize.x, this.tileSize.y);
                    break;
            }
        }

        // Render apple trees
        for(LeavesActor leaves : this.appleTrees){
            this.batch.draw(this.appleTreeTexture, leaves.position.x, leaves.position.y, this.tileSize.x, this.tileSize.y); 
        }

        // Render castles
        for (Decoration castle : this.castles) {
            this.batch.draw(this.castleTexture, castle.position.x, castle.position.y, this.tileSize.x, this.tileSize.y);
        }

        // Render enemies
        for (Monster enemy : this.enemies){
            // A negative width flips the sprite horizontally. Moving the origin right by one tile
            // keeps the flipped image on the same tile: x 64 facing Left draws from 96 with width
            // -32, covering 64 to 96.
            float tile = this.tileSize.x;
            int mirror = 1;
            float offset = enemy.position.x;
            if (enemy.facing == Monster.Direction.Left){
                offset += tile;
                mirror = -1;
            }
            
            // Select animation based on monster type
            switch (enemy.type) {
                case Goblin:
                    // moveTimer is the monster's own state time, which step advances by deltaTime.
                    this.batch.draw(this.goblinAnim.getKeyFrame(enemy.moveTimer), offset, enemy.position.y, tile*mirror, tile);
                    break;
                case Orc:
                    this.batch.draw(this.orcAnim.getKeyFrame(enemy.moveTimer), offset, enemy.position.y, tile*mirror, tile);
                    break;
                case Ogre:
                    this.batch.draw(this.ogreAnim.getKeyFrame(enemy.moveTimer), offset, enemy.position.y, tile*mirror, tile);
                    break;
                case Troll:
                    this.batch.draw(this.trollAnim.getKeyFrame(enemy.moveTimer), offset, enemy.position.y, tile*mirror, tile);
                    break;
                case Boss:
                    this.batch.draw(this.bossAnim.getKeyFrame(enemy.moveTimer), offset, enemy.position.y, tile*mirror, tile);
                    break;
            }
        }

        // Render defenders
        for (Unit defender : this.defenders){
            switch (defender.type) {
                case Guardian:
                    // Each defender's frame comes from its own attackTimer, wrapped to the length
                    // of its animation cycle.
                    this.batch.draw(this.guardianAnim.getKeyFrame(defender.attackTimer % 2), defender.position.x, defender.position.y, this.tileSize.x, this.tileSize.y);
                    break;
                case Elf:
                    this.batch.draw(this.elfAnim.getKeyFrame(defender.attackTimer % 2), defender.position.x, defender.position.y, this.tileSize.x, this.tileSize.y);
                    break;
                case Dwarf:
                    // 2.5 s wraps the five 0.5 s dwarf frames.
                    this.batch.draw(this.dwarfAnim.getKeyFrame(defender.attackTimer % 2.5f), defender.position.x, defender.position.y, this.tileSize.x, this.tileSize.y);
                    break;
                case Bard:
                    this.batch.draw(this.bardAnim.getKeyFrame(defender.attackTimer % 3), defender.position.x, defender.position.y, this.tileSize.x, this.tileSize.y);
                    break;
            }
        }

        // Render dwarf axe
        for (Unit defender : this.defenders){
            // The axe appears for the last 2 s of each 2.5 s dwarf cycle and is drawn one tile
            // left and down at 96×96, centring it on the dwarf. For example, attackTimer 3.2 gives
            // 0.7 ≥ 0.5, then (2.7) % 2.5 = 0.2, which is axe frame 0.
            if (defender.type == Unit.UnitType.Dwarf && defender.attackTimer % 2.5f >= 0.5f){
                this.batch.draw(this.dwarfAxeAnim.getKeyFrame((defender.attackTimer - 0.5f) % 2.5f), defender.position.x - 32, defender.position.y - 32, 96, 96);
            }
        }

        // Render coins
        for (Wanderer coin : this.coins) {
            this.batch.draw(this.appleTexture, coin.position.x, coin.position.y, 32, 32);
        }

        // Render cursor item
        switch (this.selectedType) {
            case Guardian:
                this.batch.draw(this.guardianAnim.getKeyFrame(0), this.cursorPos.x, this.cursorPos.y, this.tileSize.x, this.tileSize.y);
                break;
            case Elf:
                this.batch.draw(this.elfAnim.getKeyFrame(0), this.cursorPos.x, this.cursorPos.y, this.tileSize.x, this.tileSize.y);
                break;
            case Dwarf:
                this.batch.draw(this.dwarfAnim.getKeyFrame(0), this.cursorPos.x, this.cursorPos.y, this.tileSize.x, this.tileSize.y);
                break;
            case Bard:
                this.batch.draw(this.bardAnim.getKeyFrame(0), this.cursorPos.x, this.cursorPos.y, this.tileSize.x, this.tileSize.y);
                break;
        }

        // Render range circle if applicable
        float radius = Unit.getRange(this.selectedType);
        if (radius > 0){
            if (!this.isBuildable(this.cursorPos) || this.gold < Unit.getCost(this.selectedType)){
                // The circle is centred on the tile centre. For radius 64 and cursor (64,64) it is
                // drawn at (16,16) with size 128, so its centre is (80,80). It is red when the
                // spot is not buildable or gold is below the price from Unit.getCost.
                this.batch.draw(this.redCircleTexture, this.cursorPos.x - radius + 16, this.cursorPos.y - radius + 16, radius * 2, radius * 2);
            }
            else{
                this.batch.draw(this.circleTexture, this.cursorPos.x - radius + 16, this.cursorPos.y - radius + 16, radius * 2, radius * 2);
            }
        }

        // UI table background
        this.batch.draw(this.tableTexture, 0, this.screenHeight - this.tableTexture.getHeight(), this.screenWidth, this.tableTexture.getHeight());

        // Gold display
        this.batch.draw(this.appleTexture, 0, this.screenHeight - 32, 32, 32);
        String goldText = Integer.toString(this.gold);
        this.glyphLayout.setText(this.smallFont, goldText);
        // Text is placed 48 units in, with its vertical midpoint 16 units below the top; half the
        // glyph height is added because the y passed is the text's top.
        TextRenderer.drawText(this.batch, this.smallFont, goldText, 16 * 3, this.screenHeight - 16 + this.glyphLayout.height/2, 1);

        // Wave display
        this.batch.draw(this.evilTexture, 16*8, this.screenHeight - 32, 32, 32);
        // Shows the current wave out of the total, for example 2/5; it reads 0/5 before the first
        // wave starts.
        String waveText = Integer.toString(this.waveIndex) + "/" + Integer.toString(this.waves.size);
        this.glyphLayout.setText(this.smallFont, waveText);
        TextRenderer.drawText(this.batch, this.smallFont, waveText, 176, this.screenHeight - 16 + this.glyphLayout.height/2, 1);

        // Lives display
        this.batch.draw(this.castleTexture, 16*16, this.screenHeight - 32, 32, 32);
        String livesText = Integer.toString(this.lives) + "/" + Integer.toString(this.maxLives);
        this.glyphLayout.setText(this.smallFont, livesText);
        TextRenderer.drawText(this.batch, this.smallFont, livesText, 304, this.screenHeight - 16 + this.glyphLayout.height/2, 1);

        // Draw UI buttons
        TextRenderer.drawButton(this.batch, this.smallFont, this.menuButton, this.glyphLayout, "To Menu");
        String speedText = ">";
        if (this.fastForward){ speedText = ">>"; }
        // One arrow at normal speed and two while fast forward is on.
        TextRenderer.drawButton(this.batch, this.smallFont, this.speedButton, this.glyphLayout, speedText);

        // Shop buttons
        for (ShopSlot item : this.shopSlots){
            item.button.draw(this.batch, 1);
            String costText = Integer.toString(Unit.getCost(item.type));
            this.glyphLayout.setText(this.smallFont, costText);
            // Right-aligns the price: x is the button's right edge minus the text width minus 4.
            TextRenderer.drawText(this.batch, this.smallFont, costText, item.button.getX() + item.button.getWidth() - this.glyphLayout.width - 4, item.button.getY() + this.glyphLayout.height + 4, 1);
        }

        // Coin popups
        for (Chaser coin : this.popups){
            this.batch.draw(this.appleTexture, coin.position.x, coin.position.y, 32, 32);
        }

        // Win/Lose banners
        if (this.levelWon){
            this.glyphLayout.setText(this.largeFont, this.winMessage);
            // bannerY starts at 96, so the banner first appears above the top edge and falls into
            // view as step lowers bannerY.
            TextRenderer.drawText(this.batch, this.largeFont, this.winMessage, this.screenWidth/2 - this.glyphLayout.width/2, this.viewport.getWorldHeight() + this.bannerY + this.glyphLayout.height/2, 2);
        }
        else if (this.levelLost){
            // Uses the same falling bannerY as the win message, so both banners bounce the same
            // way.
            this.glyphLayout.setText(this.largeFont, this.loseMessage);
            TextRenderer.drawText(this.batch, this.largeFont, this.loseMessage, this.screenWidth/2 - this.glyphLayout.width/2, this.viewport.getWorldHeight() + this.bannerY + this.glyphLayout.height/2, 2);
        }

        this.batch.end();
    }


    /**
     * Updates game logic based on user input.
     *
     * @param deltaTime time since last frame in seconds
     */
    public void update(float deltaTime){
        // While the screen is held, the cursor follows the finger. On release, a pending defender
        // is placed or dropped.
        if (Gdx.input.isTouched()){
            // Screen y grows downward, so after unprojection this moves the point half a tile left
            // and down, assuming screen pixels match world units. Rounding then acts like flooring
            // to the tile under the finger: world (70,70) becomes (54,54), which rounds to tile
            // (64,64).
            this.touchPos.set(Gdx.input.getX() - 16, Gdx.input.getY() + 16);
            this.viewport.unproject(this.touchPos);
            this.cursorPos.set(this.touchPos);
            // Snaps the cursor to a tile multiple, so isBuildable's exact position match can
            // succeed.
            this.cursorPos.set(Math.round(this.cursorPos.x/this.tileSize.x) * this.tileSize.x, Math.round(this.cursorPos.y/this.tileSize.y) * this.tileSize.y);
        }
        else{
            // Gold is checked again at release, and the selection is cleared whether or not
            // placement succeeds.
            if (this.selectedType != Unit.UnitType.None){
                int cost = Unit.getCost(this.selectedType);
                if (this.gold >= cost && this.isBuildable(this.cursorPos)){
                    // A copy is stored so later cursor moves do not drag the placed defender.
                    Unit defender = new Unit(this.selectedType, this.cursorPos.cpy());
                    this.defenders.add(defender);
                    this.gold -= cost;
                    this.buildSound.play();
                }
                this.selectedType = Unit.UnitType.None;
            }
            // With no touch this frame, the apple check below tests the point (0,0).
            this.touchPos.setZero();
        }

        // Each touched apple adds one gold and spawns a popup flying to the gold icon in the
        // top-left corner. removeIndex(i--) keeps the loop index pointing at the element that slid
        // into the removed slot.
        for (int i = 0; i < this.coins.size; i++){
            Wanderer coin = this.coins.get(i);
            if (coin.isInside(this.touchPos)){
                this.spawnSound.play();
                this.gold += 1;
                Vector2 target = new Vector2(0, this.viewport.getWorldHeight() - 32);
                this.popups.add(new Chaser(coin.position.cpy(), target));
                this.coins.removeIndex(i--);
            }
        }
    }


    /**
     * Loads a level from a TMX file and initializes all game entities.
     *
     * @param levelFile    path to the TMX level file
     * @param enterGold    starting gold amount
     * @param allowed      list of allowed unit types
     * @param enterWaves   list of level loaders for waves
     * @param health       initial player health
     */
    public void loadLevel(String levelFile, int enterGold, Array<Unit.UnitType> allowed, Array<LevelLoader> enterWaves, int health){
        // Clearing every list keeps entities from a previous level out of the new one. create must
        // have run first, because it allocates these arrays. The sounds and map of the previous
        // level are released first.
        this.disposeLevel();
        this.grassTiles.clear();
        this.roads.clear();
        this.trees.clear();
        this.appleTrees.clear();
        this.castles.clear();
        this.spawnPoints.clear();
        this.coins.clear();
        this.popups.clear();
        this.defenders.clear();
        this.enemies.clear();

        this.elapsed = 0;

        // Loads the level's TMX map; the previous map was already released by disposeLevel above.
        this.map = new TmxMapLoader().load(levelFile);

        // Parse map tiles
        for (int layerIndex = 0; layerIndex < this.map.getLayers().getCount(); layerIndex++) {
            // Every layer is cast to a tile layer, so the map may contain only tile layers.
            TiledMapTileLayer layer = (TiledMapTileLayer) this.map.getLayers().get(layerIndex);
            this.mapWidth = layer.getWidth();
            this.mapHeight = layer.getHeight();

            for (int x = 0; x < this.mapWidth; x++) {
                for (int y = 0; y < this.mapHeight; y++) {
                    TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                    if (cell != null) {
                        TiledMapTile tile = cell.getTile();
                        // Converts the tile index to world units, so tile (3,2) becomes (96,64).
                        Vector2 worldPos = new Vector2(x * this.tileSize.x, y * this.tileSize.y);

                        // The tile id chooses the entity: 1 grass, 2 tree, 3 apple tree, 4 castle,
                        // 5 road, and 6 to 9 spawn markers facing right, up, left and down.
                        switch (tile.getId()) {
                            case 1: this.grassTiles.add(new Vegetation(Vegetation.Kind.Grass, worldPos)); break;
                            case 2: this.trees.add(new Obstacle(Obstacle.ObstacleType.Tree, worldPos)); break;
                            case 3: this.appleTrees.add(new LeavesActor(worldPos)); break;
                            case 4: this.castles.add(new Decoration(worldPos)); break;
                            case 5: this.roads.add(new Wall(worldPos)); break;
                            // Each spawn point sits one tile behind its marker, against its
                            // direction. A right-facing marker at (128,96) spawns at (96,96), so
                            // monsters walk onto the marker tile. add changes worldPos in place.
                            case 6: this.spawnPoints.add(new Marker(worldPos.add(new Vector2(-this.tileSize.x, 0)), Monster.Direction.Right)); break;
                            case 7: this.spawnPoints.add(new Marker(worldPos.add(new Vector2(0, -this.tileSize.y)), Monster.Direction.Up)); break;
                            case 8: this.spawnPoints.add(new Marker(worldPos.add(new Vector2(this.tileSize.x, 0)), Monster.Direction.Left)); break;
                            case 9: this.spawnPoints.add(new Marker(worldPos.add(new Vector2(0, this.tileSize.y)), Monster.Direction.Down)); break;
                        }
                    }
                }
            }
        }

        // Initialize level state
        this.gold = enterGold;
        this.waveIndex = 0;
        this.waves.clear();
        // The wave list is refilled from the caller's array, so later changes to that array do not
        // alter this level's waves.
        this.waves.addAll(enterWaves);
        this.spawnDelay = this.spawnDelayReset;
        this.waveDelay = this.waveDelayReset;

        this.maxLives = health;
        this.lives = health;
        this.fastForward = false;

        this.waveReady = true;

        this.selectedType = Unit.UnitType.None;
        // Removes the previous level's shop buttons from the stage so their listeners stop firing.
        for (ShopSlot slot : this.shopSlots){ slot.button.remove(); }
        this.shopSlots.clear();

        this.bannerY = 96;
        this.bannerSpeed = 0;
        this.levelWon = false;
        this.levelLost = false;
        this.endTimer = 10;

        // Shop buttons
        for (int i = 0; i < allowed.size; i++){
            Unit.UnitType type = allowed.get(i);
            ImageButton slot;
            switch (type) {
                case Guardian:
                    slot = new ImageButton(new SpriteDrawable(new Sprite(this.guardianAnim.getKeyFrame(0))));
                    break;
                case Elf:
                    slot = new ImageButton(new SpriteDrawable(new Sprite(this.elfAnim.getKeyFrame(0))));
                    break;
                case Dwarf:
                    slot = new ImageButton(new SpriteDrawable(new Sprite(this.dwarfAnim.getKeyFrame(0))));
                    break;
                case Bard:
                    slot = new ImageButton(new SpriteDrawable(new Sprite(this.bardAnim.getKeyFrame(0))));
                    break;
                // Any other type gets the guardian image.
                default:
                    slot = new ImageButton(new SpriteDrawable(new Sprite(this.guardianAnim.getKeyFrame(0))));
                    break;
            }
            slot.setPosition(i * 64, 704);
            slot.setSize(64, 64);
            slot.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (gold >= Unit.getCost(type)){
                        selectedType = type;
                        // Puts the preview at the origin until the next touch moves the cursor.
                        cursorPos.set(0, 0);
                        clickSound.play();
                    }
                    return false;
                }
            });
            this.stage.addActor(slot);
            this.shopSlots.add(new ShopSlot(slot, type));
        }
    }


    /**
     * Step function called each frame to update game state.
     *
     * @param deltaTime time since last frame in seconds
     */
    public void step(float deltaTime){
        // Fast forward scales this frame's time for every system below, including the stage's
        // actions.
        if (this.fastForward){ deltaTime *= 4; }
        this.stage.act(deltaTime);
        this.elapsed += deltaTime;

        // Sort and update enemies
        this.enemies.sort(new EnemyOrder());
        for (int e = 0; e < this.enemies.size; e++){
            Monster enemy = this.enemies.get(e);
            // A castle hit sets health to 0. Such an enemy is dropped here at the start of the
            // following step.
            if (enemy.health <= 0){
                enemy.dispose();
                this.enemies.removeIndex(e--);
                continue;
            }
            // Monsters move only along the road tiles, and moveTimer advances by the same scaled
            // time for animation.
            enemy.move(deltaTime, this.roads);
            enemy.moveTimer += deltaTime;

            for (Decoration castle : this.castles){
                // health > 0 is checked again here, so an enemy touching several castles costs
                // only one life.
                if (enemy.health > 0 && enemy.getBounds().overlaps(castle.getBounds())){
                    enemy.health = 0;
                    this.hitSound.play();
                    // A hit removes a life while any remain; a hit with zero lives left ends the
                    // level, so with 1 life the second hit loses.
                    if (this.lives > 0){
                        this.lives -= 1;
                    }
                    else if (!this.levelWon){
                        this.levelLost = true;
                        this.fastForward = false;
                    }
                }
            }
        }

        // Update defenders
        this.defenders.sort(new DefenderOrder());
        for (Unit defender : this.defenders){
            this.defenderScratch.clear();
            this.defenderScratch.addAll(this.defenders);
            defender.update(deltaTime, this.enemies, this.defenderScratch);
        }

        // Wave spawning
        if (this.waveDelay > 0){
            this.waveDelay -= deltaTime;
        }
        else if (this.waveIndex <= this.waves.size){
            if (this.waveReady){
                this.waveIndex += 1;
                this.waveReady = false;
            }
            LevelLoader wave = this.waves.get(this.waveIndex - 1);
            if (wave.hasNext()){
                Monster.MonsterType type = wave.nextType();
                for (Marker spawn : this.spawnPoints){
                    Vector2 startPos = spawn.position.cpy();
                    // One monster of the chosen type appears at every spawn point at once, tagged
                    // with the current wave number.
                    this.enemies.add(new Monster(type, startPos, spawn.direction, this.waveIndex));
                }
                this.waveDelay = this.waveSpawnDelay;
            }
            else{
                this.waveDelay = this.waveDelayReset;
                if (this.waveIndex < this.waves.size){
                    // waveReady is raised only if another wave is left, so after the last wave
                    // waveIndex stays at waves.size.
                    this.waveReady = true;
                }
            }
        }

        // Coin spawning
        if (this.spawnDelay > 0){
            this.spawnDelay -= deltaTime;
        }
        else{
            for (LeavesActor leaves : this.appleTrees){
                leaves.play();
                this.coins.add(new Wanderer(leaves.position.cpy()));
            }
            this.spawnDelay = this.spawnDelayReset;
        }

        // Update coins
        this.coins.sort(new ItemOrder());
        for (Wanderer coin : this.coins){
            coin.update(deltaTime);
        }

        // Update coin popups
        for (int i = 0; i < this.popups.size; i++){
            Chaser coin = this.popups.get(i);
            // removeIndex(i--) revisits the index that now holds the next popup.
            if (!coin.moveTowardTarget(deltaTime)){
                this.popups.removeIndex(i--);
            }
        }

        // Check win condition
        if (!this.levelWon && !this.levelLost){
            if (this.waveIndex >= this.waves.size && this.enemies.size == 0 && !this.waves.get(this.waveIndex - 1).hasNext()){
                this.levelWon = true;
                this.victorySound.play();
                this.fastForward = false;
            }
        }
        else{
            // End banner bounce. Downward speed grows by 128 per second while below bannerLimit.
            // When bannerY drops under -worldHeight/2 it is clamped there and the speed is
            // reversed at half strength. For example, 200 becomes -100, which lifts the banner
            // before it falls again. Once the speed at the floor is 1 or less, it stops.
            if (this.bannerSpeed < this.bannerLimit){
                this.bannerSpeed += 128 * deltaTime;
            }
            // The banner's floor is half the world height below the top edge.
            float minY = -this.viewport.getWorldHeight()/2;
            if (this.bannerY < minY){
                if (this.bannerSpeed > 1){
                    this.bannerSpeed = -this.bannerSpeed / 2;
                }
                else{
                    this.bannerSpeed = 0;
                }
                this.bannerY = minY;
            }
            this.bannerY -= this.bannerSpeed * deltaTime;

            // After the end state has lasted endTimer seconds, the matching flag is raised and
            // then stays raised on every later step.
            if (this.endTimer > 0){
                this.endTimer -= deltaTime;
            }
            else if (this.levelWon){
                this.wantsNextLevel = true;
            }
            else if (this.levelLost){
                this.wantsMenu = true;
            }
        }
    }


    /**
     * Comparator for sorting enemies by position.
     */
    private class EnemyOrder implements Comparator<Monster> {
        public EnemyOrder(){}

        @Override
        public int compare(Monster o1, Monster o2){
            // Enemies sort top row first, then left to right, the same order used for defenders
            // and apples.
            return comparePosition(o1.position, o2.position);
        }
    }

    /**
     * Comparator for sorting defenders by position.
     */
    private class DefenderOrder implements Comparator<Unit> {
        public DefenderOrder(){}

        @Override
        public int compare(Unit o1, Unit o2){
            // Gives defenders the same top-to-bottom, left-to-right order as enemies.
            return comparePosition(o1.position, o2.position);
        }
    }

    /**
     * Comparator for sorting items by position.
     */
    private class ItemOrder implements Comparator<Wanderer> {
        public ItemOrder(){}

        @Override
        public int compare(Wanderer o1, Wanderer o2){
            // Orders apples the same way before their update pass.
            return comparePosition(o1.position, o2.position);
        }
    }

    /**
     * Slot for shop UI containing the button and unit type.
     */
    private class ShopSlot{
        /** The image button for this shop slot. */
        public ImageButton button;
        /** The unit type associated with this slot. */
        public Unit.UnitType type;

        /**
         * Constructor for ShopSlot.
         *
         * @param button the ImageButton UI element
         * @param type   the unit type for this slot
         */
        public ShopSlot(ImageButton button, Unit.UnitType type){
            // Pairs each shop button with its type so draw can show its price and loadLevel can
            // remove it from the stage.
            this.button = button;
            this.type = type;
        }
    }

}
