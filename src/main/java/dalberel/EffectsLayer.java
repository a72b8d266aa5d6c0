/*
 * Runs the short-lived visual effects of the play field: floaters, hit marks, flashes, dust
 * bursts, sheep and sparks. One EffectsLayer owns seven Vectors, and each entry in them is another
 * EffectsLayer whose fields hold that effect's position, speed, frame and state. Each spawn method
 * copies coordinates from a SpriteState into a new entry and appends it. The matching draw method
 * is called once per frame; it walks its list from the end, advances each entry and draws it.
 * DalbeRelLevel flags affect several methods: bombActive freezes falling flashes and moving sheep,
 * while lightningActive, boostPending and boostReady decide whether the badge and combo images
 * appear.
 */
package dalberel;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.RandomUtil;
import unnamed.TranslatedGraphics;

public final class EffectsLayer implements GameConfig, SheepListener {
    private int imageId;
    /**
     * For flashes, 0 means falling and 1 means bursting. For sheep, 0 means moving and any other
     * value plays the removal frames.
     */
    int type;
    int speed;
    int drift;
    /**
     * For floaters, 0 moves along posY and 2 slides along posX by drift. Spawn methods here set 0
     * or 1.
     */
    int state;
    /**
     * Current strip frame. Every draw method advances it before drawing, so a fresh entry first
     * shows frame 1 of its strip.
     */
    private int frame;
    /**
     * Despite the name, this holds the sprite's posX and is passed as the first drawing
     * coordinate. posX likewise receives the sprite's posY.
     */
    int posY;
    int posX;
    /**
     * For dust, this is the visible part of the current frame and grows each call.
     */
    int width;
    int height;
    /**
     * Points attached to flashes (200) and sheep (50 to 500).
     */
    int score;
    /**
     * Set once a hit mark has switched to its small image and been recentred.
     */
    boolean started;
    private int direction;
    int timer;
    public Vector floaters;
    public Vector hitMarks;
    public Vector flashes;
    public Vector dusts;
    private Vector pool;
    public Vector sheepSprites;
    public Vector effectSprites;
    /**
     * Whole seconds since the epoch, written when a hit mark first settles.
     */
    public static long lastTimeA;
    public static long lastTimeB;
    public static int level;
    /**
     * Owned by the layer itself, not by entries. It counts the frames of the combo blink.
     */
    private int blinkCounter;

    static  {
        EffectsLayer.level = 1;
    }

    public EffectsLayer(DalbeRelLevel flags) {
        super();
        this.floaters = new Vector();
        this.hitMarks = new Vector();
        this.flashes = new Vector();
        this.dusts = new Vector();
        this.pool = new Vector();
        this.sheepSprites = new Vector();
        this.effectSprites = new Vector();
    }

    public EffectsLayer() {
        super();
        this.floaters = new Vector();
        this.hitMarks = new Vector();
        this.flashes = new Vector();
        this.dusts = new Vector();
        this.pool = new Vector();
        this.sheepSprites = new Vector();
        this.effectSprites = new Vector();
    }

    /**
     * The new floater takes posX from sprite.posY + 30 and moves at speed 30 in state 0.
     */
    public final void spawnFloater(SpriteState sprite, int unused) {
        EffectsLayer floater = new EffectsLayer();
        floater.state = 0;
        floater.posY = sprite.posX;
        floater.posX = sprite.posY + 30;
        floater.width = 18;
        floater.height = 19;
        floater.speed = 30;
        this.floaters.addElement(floater);
    }

    public final void drawFloaters(TranslatedGraphics graphics) {
        EffectsLayer floater = null;
        int count = this.floaters.size();
        Image image = ImageBank.getImage(ImageBank.floaterSprites);

        // draw position carries over to the next element when its state matches neither branch
        int drawY = 0;
        int drawX = 0;
        int i;
        // Entries are drawn last-added first, so earlier floaters end up on top.
        for(i = count - 1; i >= 0; --i) {
            floater = (EffectsLayer)this.floaters.elementAt(i);
            if(floater.state == 0) {
                drawY = floater.posY;
                drawX = floater.posX;
                // Each state-0 call subtracts speed from posY; for example 200 becomes 170.
                // Floaters are never removed here.
                drawY -= floater.speed;
                floater.posY = drawY;
                // Cycles 0, 1, 2 across three equal frames. A 90-pixel-wide strip gives source x
                // 0, 30 or 60.
                floater.frame = (floater.frame + 1) % 3;
            }
            else if(floater.state == 2) {
                drawY = floater.posY;
                // State 2 keeps posY fixed and adds drift to posX on every call.
                drawX = floater.posX + floater.drift;
                floater.posX = drawX;
            }

            graphics.drawRegion(image, floater.frame * image.getWidth() / 3, 0, image.getWidth() / 3, image.getHeight(), 0, drawY, drawX, 0);
        }

    }

    /**
     * Static, so it needs no layer instance. It draws the whole boom image 27 past sprite.posY,
     * but only while lightningActive is set.
     */
    public static void drawBadge(TranslatedGraphics graphics, SpriteState sprite) {
        Image image = ImageBank.getImage(ImageBank.boomSprite);
        if(DalbeRelLevel.lightningActive) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, sprite.posX, sprite.posY + 27, 20);
        }

    }

    public final void spawnHitMark(SpriteState sprite, int unused) {
        EffectsLayer mark = new EffectsLayer();
        mark.imageId = 1002;
        mark.state = 0;
        // The mark starts 20 before sprite.posX and 45 past sprite.posY, and loses 15 from posY
        // per call while animating.
        mark.posY = sprite.posX - 20;
        mark.posX = sprite.posY + 45;
        mark.width = 13;
        mark.height = 13;
        mark.speed = 15;
        mark.started = false;
        this.hitMarks.addElement(mark);
    }

    public final void drawHitMarks(TranslatedGraphics graphics) {
        EffectsLayer mark = null;
        int count = this.hitMarks.size();
        Image sprites = ImageBank.getImage(ImageBank.hitMarkSprites);
        Image small = ImageBank.getImage(ImageBank.hitMarkSmall);

        for(int i = count - 1; i >= 0; --i) {
            mark = (EffectsLayer)this.hitMarks.elementAt(i);
            // A mark animates while posY is at least 180. Starting at 230, it draws at 215, 200,
            // 185 and 170, and the next call switches to the small image.
            if(mark.posY >= 180) {
                mark.posY -= mark.speed;
                mark.frame = (mark.frame + 1) % 3;
                graphics.drawRegion(sprites, mark.frame * sprites.getWidth() / 3, 0, sprites.getWidth() / 3, sprites.getHeight(), 0, mark.posY, mark.posX, 0);
            }
            else {
                // Takes the small image's size so the recentring below is based on it.
                mark.height = small.getHeight();
                mark.width = small.getWidth();
                // Runs once per mark. It shifts each coordinate by 6 minus half the small image's
                // size (a 12-pixel image gives no shift), sets started and stores the current
                // second in lastTimeA.
                if(!mark.started) {
                    mark.posY = mark.posY + 6 - mark.width / 2;
                    mark.posX = mark.posX + 6 - mark.height / 2;
                    mark.started = true;
                    EffectsLayer.lastTimeA = System.currentTimeMillis() / 1000;
                }

                // A settled mark stays in the list and is redrawn at the same spot each call until
                // clearAll.
                graphics.drawImage(small, mark.posY, mark.posX, 20);
            }
        }

    }

    public final void spawnFlash(SpriteState sprite, int unused) {
        EffectsLayer flash = new EffectsLayer();
        flash.state = 1;
        // posY is the sprite's horizontal centre. For example, posX=100 and width=40 give 120.
        flash.posY = sprite.posX + sprite.width / 2;
        // Both centring offsets use sprite.width.
        flash.posX = sprite.posY + sprite.width / 2;
        flash.height = 22;
        flash.width = 14;
        flash.speed = 10;
        flash.score = 200;
        flash.type = 0;
        this.flashes.addElement(flash);
    }

    public final void drawFlashes(TranslatedGraphics graphics) {
        EffectsLayer flash = null;
        // Drawing is limited to the leftmost 490 pixels. The clip is reset to the full screen at
        // the end.
        graphics.setClip(0, 0, 490, SCREEN_HEIGHT);
        Image image = ImageBank.getImage(ImageBank.flashSprites);
        Image burst = ImageBank.getImage(ImageBank.flashSprites2);
        int drawX = 0;
        int drawY = 0;

        // Walking backwards lets removeElement drop the current entry without shifting any entry
        // still to be visited.
        for(int i = this.flashes.size() - 1; i >= 0; --i) {
            flash = (EffectsLayer)this.flashes.elementAt(i);
            if(flash.type == 0) {
                // A falling flash gains speed (10) on posY per call. While bombActive is set it is
                // still drawn but does not move.
                if(!DalbeRelLevel.bombActive) {
                    flash.posY += flash.speed;
                }

                drawX = flash.posX;
                drawY = flash.posY;
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, drawY, drawX, 20);
            }
            else if(flash.type == 1) {
                drawX = flash.posX;
                drawY = flash.posY;
                // A bursting flash steps its frame before drawing. After switching from type 0
                // with frame 0, it shows frames 1, 2 and 3 of the four-frame strip and is removed
                // on the fourth call.
                if(flash.frame < 3) {
                    ++flash.frame;
                    graphics.drawRegion(burst, flash.frame * burst.getWidth() / 4, 0, burst.getWidth() / 4, burst.getHeight(), 0, drawY, drawX, 20);
                }
                else {
                    this.flashes.removeElement(flash);
                }
            }
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public final void spawnDust(SpriteState sprite, int unused) {
        EffectsLayer dust = new EffectsLayer();
        dust.imageId = 1004;
        dust.state = 0;
        // posX lands 1 below sprite.posY (24 minus 25). width starts at 0, so drawDusts reveals
        // the strip gradually.
        dust.posX = sprite.posY + 24 - 25;
        dust.posY = sprite.posX - 22;
        dust.height = 87;
        dust.speed = 40;
        dust.started = false;
        this.dusts.addElement(dust);
    }

    public final void drawDusts(TranslatedGraphics graphics, SpriteState sprite) {
        EffectsLayer dust = null;
        Image base = ImageBank.getImage(ImageBank.dustSprites);
        Image strip = ImageBank.getImage(ImageBank.dustDigits);
        int drawY = 0;
        int drawX = 0;
        int frameWidth = strip.getWidth() / 8;
        int frameHeight = strip.getHeight();

        for(int i = this.dusts.size() - 1; i >= 0; --i) {
            dust = (EffectsLayer)this.dusts.elementAt(i);
            // The base image follows the passed sprite, not the dust entry, and is drawn once for
            // every dust in the list.
            int baseY = sprite.posX - 34 + 5;
            drawY = sprite.posY;
            graphics.drawImage(base, baseY, drawY + 50 - 20, 20);

            // Each call moves posY back by speed (40) and cycles through all eight frames.
            dust.posY -= dust.speed;
            drawY = dust.posY;
            drawX = dust.posX;
            dust.frame = (dust.frame + 1) % 8;
            dust.height = strip.getHeight();
            // Widens the visible slice by speed, capped at one frame. With 50-pixel frames, width
            // goes 0, 40, 50, 50.
            if(dust.width + dust.speed >= frameWidth) {
                dust.width = frameWidth;
            }
            else {
                dust.width += dust.speed;
            }

            graphics.drawRegion(strip, dust.frame * frameWidth, 0, dust.width, frameHeight, 0, drawY, drawX, 20);
        }

    }

    public final void spawnSheep(SpriteState sprite) {
        EffectsLayer sheep = new EffectsLayer();
        sheep.type = 0;
        sheep.width = 35;
        sheep.height = 45;
        sheep.speed = 3;
        sheep.drift = 10;
        // Coordinates are swapped as in the other spawn methods: posX gets sprite.posY and posY
        // gets sprite.posX.
        sheep.posX = sprite.posY;
        sheep.posY = sprite.posX;
        // Picks the image id at random from GameConfig.typeGroup and maps it to a score: typeG
        // gives 100, typeH 50, typeI 200 and any other id 500.
        sheep.imageId = GameConfig.typeGroup[RandomUtil.randomInt(GameConfig.typeGroup.length)];
        int sheepType = sheep.imageId;
        sheep.score = sheepType == GameConfig.typeG ? 100 : sheepType == GameConfig.typeH ? 50 : sheepType == GameConfig.typeI ? 200 : 500;

        this.sheepSprites.addElement(sheep);
    }

    public final void drawSheep(TranslatedGraphics graphics) {
        EffectsLayer sheep = null;
        graphics.setClip(0, 0, 490, SCREEN_HEIGHT);
        Image image = null;

        for(int i = this.sheepSprites.size() - 1; i >= 0; --i) {
            sheep = (EffectsLayer)this.sheepSprites.elementAt(i);
            // Each sheep's image is a strip of three equal frames.
            image = ImageBank.getImage(sheep.imageId);
            int frameWidth = image.getWidth() / 3;
            int frameHeight = image.getHeight();
            // A moving sheep adds drift (10) to posX and speed (3) to posY per call unless
            // bombActive is set. It always shows frame 0.
            if(sheep.type == 0) {
                if(!DalbeRelLevel.bombActive) {
                    sheep.posX += sheep.drift;
                    sheep.posY += sheep.speed;
                }

                int drawX = sheep.posX;
                graphics.drawRegion(image, 0, 0, frameWidth, frameHeight, 0, sheep.posY, drawX, 20);
            }
            else {
                int drawX = sheep.posX;
                int drawY = sheep.posY;
                // Moving sheep leave frame at 0, so any other type shows frames 1 and 2 on the
                // next two calls and is removed on the third.
                if(sheep.frame < 2) {
                    ++sheep.frame;
                    graphics.drawRegion(image, sheep.frame * frameWidth, 0, frameWidth, frameHeight, 0, drawY, drawX, 20);
                }
                else {
                    this.sheepSprites.removeElement(sheep);
                }
            }
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * posY comes from sprite.posX but posX comes from startX. direction chooses the strip and the
     * drift signs used in drawEffects.
     */
    public final void spawnEffect(SpriteState sprite, int direction, int startX) {
        EffectsLayer effect = new EffectsLayer();
        effect.direction = direction;
        effect.started = false;
        effect.posY = sprite.posX;
        effect.posX = startX;
        effect.height = 32;
        effect.width = 129;
        effect.speed = 15;
        effect.drift = 10;
        effect.timer = 0;
        this.effectSprites.addElement(effect);
    }

    public final void drawEffects(TranslatedGraphics graphics) {
        EffectsLayer effect = null;
        graphics.setClip(0, 0, 490, SCREEN_HEIGHT);

        int frameWidth;
        Image sparks = ImageBank.getImage(ImageBank.sparkSprites);
        Image sparksAlt = ImageBank.getImage(ImageBank.sparkSprites2);
        int frameHeight = 0;
        // Both spark strips are cut using sparksAlt's frame size, a quarter of its width.
        frameWidth = sparksAlt.getWidth() / 4;
        frameHeight = sparksAlt.getHeight();
        for(int i = this.effectSprites.size() - 1; i >= 0; --i) {
            effect = (EffectsLayer)this.effectSprites.elementAt(i);
            // Frame runs 1, 2, 3, 1, and so on. The wrap to 0 is replaced by 1, so strip frame 0
            // never appears here.
            effect.frame = (effect.frame + 1) % 4;
            if(effect.frame == 0) {
                effect.frame = 1;
            }

            // Each effect loses speed (15) from posY per call, and posX moves by drift (10).
            // Direction 0 uses sparksAlt: posX falls while posY is at least 300, then rises. Other
            // directions use sparks with the opposite signs. From posY 330 the first sign applies
            // for 315, 300 and 285, and the second sign from the next call on.
            if(effect.direction == 0) {
                if(effect.posY >= 300) {
                    effect.posY -= effect.speed;
                    effect.posX -= effect.drift;
                    graphics.drawRegion(sparksAlt, effect.frame * frameWidth, 0, frameWidth, frameHeight, 0, effect.posY, effect.posX, 20);
                }
                else {
                    effect.posY -= effect.speed;
                    effect.posX += effect.drift;
                    graphics.drawRegion(sparksAlt, effect.frame * frameWidth, 0, frameWidth, frameHeight, 0, effect.posY, effect.posX, 20);
                }
            }
            else if(effect.posY >= 300) {
                effect.posY -= effect.speed;
                effect.posX += effect.drift;
                graphics.drawRegion(sparks, effect.frame * frameWidth, 0, frameWidth, frameHeight, 0, effect.posY, effect.posX, 20);
            }
            else {
                effect.posY -= effect.speed;
                effect.posX -= effect.drift;
                graphics.drawRegion(sparks, effect.frame * frameWidth, 0, frameWidth, frameHeight, 0, effect.posY, effect.posX, 20);
            }
        }

        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public final void drawCombo(TranslatedGraphics graphics, SpriteState sprite) {
        Image combo = ImageBank.getImage(ImageBank.comboSprite);
        Image sparks = ImageBank.getImage(ImageBank.sparkSprites);
        int frameWidth = sparks.getWidth() / 4;
        int frameHeight = sparks.getHeight();

        // blinkCounter keeps its value when boostPending clears, so a later blink resumes
        // mid-count.
        if(DalbeRelLevel.boostPending) {
            // While boostPending, the combo image is shown for 10 frames. The next call draws
            // nothing and resets the counter, so the image blinks with an 11-frame period.
            if(this.blinkCounter >= 10) {
                this.blinkCounter = 0;
                return;
            }

            ++this.blinkCounter;
            graphics.drawImage(combo, 368, 163, 20);
        }
        else if(DalbeRelLevel.boostReady) {
            graphics.drawRegion(sparks, 0, 0, frameWidth, frameHeight, 0, sprite.posX - 12, sprite.posY + 30, 20);
        }
    }

    /**
     * Empties all seven lists. The static level and time fields keep their values.
     */
    public final void clearAll() {
        this.floaters.removeAllElements();
        this.hitMarks.removeAllElements();
        this.flashes.removeAllElements();
        this.dusts.removeAllElements();
        this.pool.removeAllElements();
        this.sheepSprites.removeAllElements();
        this.effectSprites.removeAllElements();
    }
}
