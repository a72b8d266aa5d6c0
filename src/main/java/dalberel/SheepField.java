/*
 * Runs the sheep playfield. The spawn methods fill the sheep vector from stage tables, addPowerUp
 * fills the effects vector, and createPlayer builds the player sprite. On each call, drawSheep,
 * drawEffects and drawPlayer both advance and draw these SpriteState objects, so nothing moves
 * unless they are called. Sheep pass through numbered modes: walking right (3), dropping or rising
 * with a shadow (1 or 0), queuing in a lane (0 on side 0) and walking left (2). Lane flags, bonus
 * play, the bomb pause and the restart request are static DalbeRelLevel fields that these methods
 * read and set, and the SheepListener passed to the draw methods receives hop flashes and timed
 * spawn notices.
 */
package dalberel;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.RandomUtil;
import unnamed.TranslatedGraphics;

public final class SheepField
        implements GameConfig
{
    /**
     * Live sheep, each a SpriteState; drawSheep moves and draws them but never removes any, so
     * only clear empties this vector.
     */
    public Vector sheep = new Vector();
    /**
     * Power-up sprites added by addPowerUp; drawEffects removes each one after its state -1
     * animation ends.
     */
    public Vector effects = new Vector();
    /**
     * Sprite moved by drawPlayer; createPlayer returns a new one without storing it here, so a
     * caller must assign it before drawPlayer runs.
     */
    public SpriteState player;

    /**
     * Target x values at which a walking sheep turns; placeSheep picks from them at random or by
     * the sheep's place in the wave.
     */
    private int[] laneX = {60, 110, 160, 210};
    /**
     * Possible targetY values; each spawned sheep gets one at random, which sets where its hop
     * event fires.
     */
    private int[] laneY = {245, 230, 245, 295, 315, 355, 295, 315};


    /**
     * Whole seconds since the epoch at the last sheep-spawn notice; set by createPlayer and again
     * after each notice in drawPlayer.
     */
    private long lastTime;
    private long currentTime;

    public long powerUpTime;
    public long powerUpNow;


    /**
     * Used as width 45, height 75, scores 200, start y 445 and rise speed 8 for effects and
     * shadows.
     */
    private static int[] sizes = {45, 75, 200, 445, 8};

    /**
     * Start x values for power-ups, one picked at random in addPowerUp.
     */
    private int[] xOffsets = {70, 120, 170, 220};


    /**
     * Sheep width 45, height 56, walk speed 5 and start x -90, which lies left of the screen so
     * that new sheep walk in.
     */
    private static int[] spawnConfig = {45, 56, 5, -90};

    static {
        int[] spareSizes = {35, 45, 100};
    }

    /**
     * Adds one wave of sheep for side player, reading count, type and formation from
     * stageSpawns[index - 1][fenceIndex], so index is 1-based. Every sheep in the wave shares one
     * random pathTable row, which placeSheep uses only for a count of 4 with formation 4.
     */
    public final void spawnWave(int index, int fenceIndex, int player)
    {
        int k = GameConfig.stageSpawns[(index - 1)][fenceIndex][0];
        int start = GameConfig.stageSpawns[(index - 1)][fenceIndex][2];
        int idx = RandomUtil.randomInt(GameConfig.pathTable.length - 1);

        for (int i = 0; i < k; i++) {
            SpriteState s;
            (s = new SpriteState()).state = 0;
            s.moveState = 0;

            // In bonus play, sheep walk at speed 8 instead of 5.
            if (DalbeRelLevel.inBonus) {
                s.speed = (spawnConfig[2] + 3);
            } else
                s.speed = spawnConfig[2];
            s.width = spawnConfig[0];
            s.height = spawnConfig[1];
            // Mode 3 starts each sheep walking right.
            s.mode = 3;
            // The hop event fires on the one step that reaches targetY or passes it by less than
            // a step. For example, at speed 5 a sheep starting at 25 reaches 245 after 44 steps;
            // at the bonus speed 8 it hops at 249.
            s.targetY = laneY[RandomUtil.randomInt(8)];

            // Lane 0 means no lane yet; assignLane picks one later.
            s.lane = 0;
            s.side = player;
            s.scores = sizes[2];
            s.type = GameConfig.stageSpawns[(index - 1)][fenceIndex][1];

            // Side 0 starts at the top and drops down; any other side starts near the bottom at y
            // 460.
            if (s.side == 0)
                s.posY = 25;
            else
                s.posY = 460;
            // Arguments go in as count, formation, sprite, place in the wave and path row.
            placeSheep(k, start, s, i, idx);
            this.sheep.addElement(s);
        }
    }

    /**
     * Same as spawnWave but reads stageRules and ignores the bonus speed.
     */
    public final void spawnFormation(int index, int fenceIndex, int player)
    {
        int k = GameConfig.stageRules[(index - 1)][fenceIndex][0];
        int start = GameConfig.stageRules[(index - 1)][fenceIndex][2];
        // As in spawnWave, all sheep of the formation share one random pathTable row.
        int idx = RandomUtil.randomInt(GameConfig.pathTable.length - 1);

        for (int i = 0; i < k; i++) {
            SpriteState s;
            (s = new SpriteState()).state = 0;
            s.moveState = 0;
            s.speed = spawnConfig[2];
            s.width = spawnConfig[0];
            s.height = spawnConfig[1];
            s.mode = 3;
            s.targetY = laneY[RandomUtil.randomInt(8)];
            s.lane = 0;
            s.side = player;
            s.scores = sizes[2];
            s.type = GameConfig.stageRules[(index - 1)][fenceIndex][1];

            if (s.side == 0)
                s.posY = 25;
            else
                s.posY = 460;
            placeSheep(k, start, s, i, idx);
            this.sheep.addElement(s);
        }
    }

    /**
     * Adds a single sheep that is already in state 1 and moveState 1, at the given position, with
     * the caller's mode and lane instead of a random target.
     */
    public final void addSheep(int x, int y, int behaviour, int lane, int player)
    {
        SpriteState s;
        (s = new SpriteState()).state = 1;
        s.moveState = 1;
        s.speed = spawnConfig[2];
        s.width = spawnConfig[0];
        s.height = spawnConfig[1];
        s.mode = behaviour;
        s.lane = lane;
        s.side = player;
        s.posX = x;
        s.posY = y;
        this.sheep.addElement(s);
    }

    /**
     * Sets start x and targetX for the sheep at place code in a wave. The outer switch is on the
     * wave count (passed as start) and the inner one on the formation (passed as mode). Sheep
     * further back in the wave start further left, so they arrive one after another. A count
     * outside 1 to 4, or a formation with no case, leaves both fields untouched.
     */
    private void placeSheep(int start, int mode, SpriteState s, int code, int n)
    {
        // For count 3 and formation 1, sheep 0, 1 and 2 start at x -90, -225 and -360 and target
        // laneX[2], laneX[1] and laneX[0], that is 160, 110 and 60.
        switch (start) {
            case 1:
                s.posX = spawnConfig[3];
                // A lone sheep takes a random lane target.
                s.targetX = this.laneX[RandomUtil.randomIntBounded(0, 4)];
                break;
            case 2:
                switch (mode) {
                    case 1:
                        s.posX = (spawnConfig[3] - code * 135);
                        s.targetX = this.laneX[(2 - code)];
                        break;
                    case 2:
                        s.posX = (spawnConfig[3] - code * 45);
                        s.targetX = this.laneX[(code + 1)];
                        break;
                    case 3:
                        s.posX = (spawnConfig[3] - code * 90);
                        s.targetX = this.laneX[1];
                }
                break;
            case 3:
                switch (mode) {
                    case 1:
                        s.posX = (spawnConfig[3] - code * 135);
                        s.targetX = this.laneX[(2 - code)];
                        break;
                    case 2:
                        s.posX = (spawnConfig[3] - code * 45);
                        s.targetX = this.laneX[(code + 0)];
                        break;
                    case 3:
                        s.posX = (spawnConfig[3] - code * 90);
                        s.targetX = this.laneX[1];
                }
                break;
            case 4:
                switch (mode) {
                    case 1:
                        s.posX = (spawnConfig[3] - code * 135);
                        s.targetX = this.laneX[(3 - code)];
                        break;
                    case 2:
                        s.posX = (spawnConfig[3] - code * 45);
                        s.targetX = this.laneX[(code + 0)];
                        break;
                    case 3:
                        s.posX = (spawnConfig[3] - code * 90);
                        s.targetX = this.laneX[1];
                        break;
                    case 4:
                        // pathTable entries are 1-based lane numbers, hence the minus one.
                        s.targetX = this.laneX[(GameConfig.pathTable[n][code] - 1)];
                        s.posX = (spawnConfig[3] - code * 90);
                }
        }
    }

    /**
     * The wolf starts at x 300 moving left (mode 2). The notify timer starts here, so the first
     * spawnSheep comes at least five seconds later.
     */
    public final SpriteState createPlayer()
    {
        SpriteState s;
        (s = new SpriteState()).speed = 3;
        s.width = 29;
        s.height = 55;
        s.posX = 300;
        s.posY = 26;
        s.mode = 2;
        this.lastTime = (System.currentTimeMillis() / 1000L);
        return s;
    }

    /**
     * Builds the shadow on the first frame in which a sheep drops or rises, placing it 17 to the
     * right and 38 above the sheep (37 minus height 75); a sheep at y 25 gets a shadow at y -13.
     * The shadow copies the sheep's speed once, so later speed changes don't reach it.
     */
    private static void ensureShadow(SpriteState s)
    {
        if (s.shadow == null) {
            SpriteState shadow;
            (shadow = new SpriteState()).type = s.type;
            shadow.width = sizes[0];
            shadow.height = sizes[1];
            shadow.scores = sizes[2];
            shadow.posX = (s.posX + 17);
            shadow.posY = (s.posY + 37 - shadow.height);
            shadow.speed = s.speed;
            s.shadow = shadow;
        }
    }

    /**
     * Adds one power-up of random type that starts near the bottom at y 445 and rises 8 per call
     * once drawEffects has played its opening frames.
     */
    public final void addPowerUp()
    {
        SpriteState s;
        (s = new SpriteState()).type = GameConfig.typeTable[RandomUtil.randomInt(5)];
        s.state = 0;
        s.width = sizes[0];
        s.height = sizes[1];
        s.scores = sizes[2];
        s.posX = this.xOffsets[RandomUtil.randomInt(4)];
        s.posY = sizes[3];
        s.speed = sizes[4];
        this.effects.addElement(s);
    }

    /**
     * Advances and draws each effect; nothing moves or is drawn while bombActive is set.
     */
    public final void drawEffects(TranslatedGraphics g)
    {
        // Walks backwards so that removing the current element doesn't shift the ones still to be
        // visited.
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            SpriteState p = (SpriteState) this.effects.elementAt(i);
            Image bg = Assets.image(p.type);
            // Effect sheets hold five equal frames side by side.
            int w = bg.getWidth() / 5;
            int h = bg.getHeight();
            if (!DalbeRelLevel.bombActive) {
                if (p.state == 0) {
                    // Frames 0 to 2 play in place first; only after that does the sprite rise.
                    if (p.frame < 2) {
                        p.frame += 1;
                    }
                    else {
                        p.posY -= p.speed;
                    }
                    g.drawRegion(bg, p.frame * w, 0, w, h, 0, p.posX, p.posY, 20);
                } else if (p.state == -1) {
                    if (p.frame < 4) {
                        p.frame += 1;
                        g.drawRegion(bg, p.frame * w, 0, w, h, 0, p.posX, p.posY, 20);
                    } else {
                        this.effects.removeElement(p);
                    }
                }
            }
        }
    }

    /**
     * Advances and draws every sheep according to its side and mode, raises hop flashes through
     * listener, and sets the static lane flags and pendingRestart on DalbeRelLevel. Movement
     * happens only here, so sheep stand still if this isn't called each frame.
     */
    public final void drawSheep(TranslatedGraphics g, SheepListener listener)
    {
        // Clips drawing to width 490; the clip is reset to full screen at the end so that later
        // drawing isn't cut off.
        g.setClip(0, 0, 490, GameConfig.SCREEN_HEIGHT);
        Image walkImg = Assets.image(Assets.SHEEP_WALK);
        Image hopImg = Assets.image(Assets.SHEEP_HOP);
        Image idleImg = Assets.image(Assets.SHEEP_IDLE);
        Image dropImg = Assets.image(Assets.SHEEP_DROP);
        Image deadImg = Assets.image(Assets.SHEEP_DEAD);


        int size = this.sheep.size();
        // Draws from the newest sheep back to the oldest, so older sheep are painted on top.
        for (int i = size - 1; i >= 0; i--) {
            SpriteState s = (SpriteState) this.sheep.elementAt(i);
            if (s.side == 0) {
                // These mode checks run in order on every call and the later ones win. A sheep
                // past targetX is set to drop, but once at y 463 it walks again, and past x 420 it
                // queues in a lane.
                if (s.posX >= s.targetX)
                    s.mode = 1;
                // At the bottom edge the sheep walks right again; state 1 marks it as landed,
                // while a state 3 sheep keeps that state.
                if (s.posY >= 463) {
                    s.mode = 3;
                    if (s.state != 3)
                        s.state = 1;
                }
                if (s.posX >= 420) {
                    if (s.state == 3)
                        s.mode = 3;
                    else {
                        // A lane is taken only while lane is 0, so a sheep keeps its lane on later
                        // calls.
                        s.mode = 0;
                        if (s.lane == 0)
                            assignLane(s);
                    }
                    // In bonus play, once all four lanes are taken, a sheep without a lane keeps
                    // walking instead of queuing.
                    if ((DalbeRelLevel.inBonus) && (DalbeRelLevel.wolfEscaped1) && (DalbeRelLevel.wolfEscaped2) && (DalbeRelLevel.wolfEscaped3) && (DalbeRelLevel.wolfEscaped4) && (s.lane == 0)) {
                        s.mode = 3;
                    }
                }

                Image bonusImg;
                // The bonus icon sheet has three frames side by side.
                int iconW = (bonusImg = Assets.image(Assets.BONUS_ICON)).getWidth() / 3;
                int iconH = bonusImg.getHeight();
                int x = s.posX;
                int y = s.posY;
                if (s.mode == 3) {
                    if (!DalbeRelLevel.bombActive) {
                        // Walking sheep step right by speed and cycle through six walk frames; the
                        // icon frame advances every third call, as animTick counts 0, 1, 2 and
                        // wraps.
                        x += s.speed;
                        s.posX = x;
                        s.frame = ((s.frame + 1) % 6);
                        if (s.animTick < 2) {
                            s.animTick += 1;
                        } else {
                            s.animTick = 0;

                            s.animFrame = ((s.animFrame + 1) % 3);
                        }
                    }
                    // Walk frames are s.width wide, which is 45 for spawned sheep.
                    g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 0, x, y, 20);
                    if (s.state == 3)
                        g.drawRegion(bonusImg, s.animFrame * iconW, 0, iconW, iconH, 0, x, y - 15, 20);
                } else if (s.mode == 1) {
                    // Dropping: the shadow is made once, then the sheep and its shadow fall
                    // together.
                    ensureShadow(s);
                    s.moveState = 1;

                    int shadowX = s.shadow.posX;
                    int shadowY = s.shadow.posY;

                    // The shadow sheet is chosen by the sheep type that was copied into the shadow
                    // when it was made.
                    Image shadowImg = Assets.image(s.shadow.type);

                    if ((s.state == 0) || (s.state == 2)) {
                        if (!DalbeRelLevel.bombActive) {
                            // For the first two calls only the shadow animates; the sheep starts
                            // falling on the third.
                            if (s.shadow.frame < 2) {
                                s.shadow.frame += 1;
                            } else {
                                y += s.speed;
                                s.posY = y;
                                shadowY += s.shadow.speed;
                                s.shadow.posY = shadowY;
                            }
                        }
                        int frameW = hopImg.getWidth() / 3;
                        int frameH = hopImg.getHeight();
                        // typeF sheep never raise the hop event. Others raise it only on the step
                        // that reaches targetY, then play one hop.
                        if ((s.type != GameConfig.typeF) && (s.posY >= s.targetY) && (s.posY < s.targetY + s.speed)) {
                            listener.spawnFlash(s, 1);
                            s.state = 2;
                        }
                        // State 2 shows hop frames 1 then 2 and then returns to state 0. Frame 0
                        // is skipped: a sheep coming from walk frame 2 gives (2 + 1) % 3 = 0,
                        // which is bumped to 1.
                        if (s.state == 2) {
                            s.frame = ((s.frame + 1) % 3);
                            if (s.frame == 0)
                                s.frame = 1;
                            g.drawRegion(hopImg, s.frame * frameW, 0, frameW, frameH, 0, x, y, 20);
                            if (s.frame == 2)
                                s.state = 0;
                        } else {
                            // Outside a hop, the shadow type picks hop frame 0 or frame 1 as the
                            // still pose.
                            if (s.shadow.type == GameConfig.typeF)
                                g.drawRegion(hopImg, 0, 0, frameW, frameH, 0, x, y, 20);
                            else {
                                g.drawRegion(hopImg, frameW, 0, frameW, frameH, 0, x, y, 20);
                            }
                        }
                        // Shadow frames here use the stored width of 45.
                        g.drawRegion(shadowImg, s.shadow.frame * s.shadow.width, 0, s.shadow.width, s.shadow.height, 0, shadowX, shadowY, 20);

                    } else if (s.state == -1) {
                        // The shadow plays its remaining frames up to 4 in place; after that it is
                        // no longer drawn and the sheep moves down by speed on each call.
                        if (s.shadow.frame < 4) {
                            s.shadow.frame += 1;
                            g.drawRegion(shadowImg, s.shadow.frame * s.shadow.width, 0, s.shadow.width, s.shadow.height, 0, shadowX, shadowY, 20);
                        } else {
                            y += s.speed;
                            s.posY = y;
                        }

                        int frameW = dropImg.getWidth() / 2;
                        int frameH = dropImg.getHeight();
                        // The drop image shows frame 0 for two calls and frame 1 for one, as
                        // counter goes 0 to 1, 1 to 2 and then 2 back to 0.
                        if (s.counter < 2) {
                            s.counter += 1;
                            s.frame = 0;
                        } else {
                            s.counter = 0;
                            s.frame = 1;
                        }
                        g.drawRegion(dropImg, s.frame * frameW, 0, frameW, frameH, 0, x, y, 20);
                    }
                } else if (s.mode == 0) {
                    // Queued sheep rise to their lane's stop line: 457, 368, 279 or 190 for lanes
                    // 1 to 4. Because frame is reset to 0 first, a rising sheep draws frame 1 and
                    // a stopped one draws frame 0.
                    s.frame = 0;
                    if (s.lane == 1) {
                        if (y >= 457) {
                            y -= s.speed;
                            s.posY = y;
                            s.frame = ((s.frame + 1) % 2);
                        } else if (s.state == 3) {
                            s.mode = 3;
                        }
                    } else if (s.lane == 2) {
                        if (y >= 368) {
                            y -= s.speed;
                            s.posY = y;
                            s.frame = ((s.frame + 1) % 2);
                        } else if (s.state == 3) {
                            s.mode = 3;
                        }
                    } else if (s.lane == 3) {
                        if (y >= 279) {
                            y -= s.speed;
                            s.posY = y;
                            s.frame = ((s.frame + 1) % 2);
                        } else if (s.state == 3) {
                            s.mode = 3;
                        }
                    } else if (s.lane == 4) {
                        if (y >= 190) {
                            y -= s.speed;
                            s.posY = y;
                            s.frame = ((s.frame + 1) % 2);
                        } else if (s.state == 3) {
                            s.mode = 3;
                        } else if (!DalbeRelLevel.inBonus) {
                            // Outside bonus play, a non-bonus sheep stopped in lane 4 requests a
                            // restart through the static flag.
                            DalbeRelLevel.pendingRestart = true;
                        }
                    }
                    int frameW = idleImg.getWidth() / 2;
                    int frameH = idleImg.getHeight();
                    g.drawRegion(idleImg, s.frame * frameW, 0, frameW, frameH, 0, x, y, 20);
                    if (s.animTick < 2) {
                        s.animTick += 1;
                    } else {
                        s.animTick = 0;

                        s.animFrame = ((s.animFrame + 1) % 3);
                    }
                    if (s.state == 3) {
                        g.drawRegion(bonusImg, s.animFrame * iconW, 0, iconW, iconH, 0, x, y - 15, 20);
                    }
                }
            } else if (s.side == -1) {
                // Side -1 mirrors side 0: mode 0 rises with a shadow, mode 3 walks right, and mode
                // 2 walks left. Here the step that reaches targetX turns the sheep.
                if ((s.posX >= s.targetX) && (s.posX < s.targetX + s.speed))
                    s.mode = 0;
                // At the top edge a normal sheep walks right in state 1 and takes a lane, while a
                // state 3 sheep walks left.
                if (s.posY <= 26) {
                    if (s.state != 3) {
                        s.mode = 3;
                        s.state = 1;
                        if (s.lane == 0)
                            assignLane(s);
                    } else {
                        s.mode = 2;
                    }
                }

                Image bonusImg;
                int iconW = (bonusImg = Assets.image(Assets.BONUS_ICON)).getWidth() / 3;
                int iconH = bonusImg.getHeight();
                int x = s.posX;
                int y = s.posY;
                if (s.mode == 3) {
                    if (s.state == 1) {
                        if (s.lane == 1) {
                            // Lane 1 walks right to x 210 and snaps there.
                            if (x + s.speed < 210) {
                                x += s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 0, x, y + 10, 20);
                            } else {
                                s.posX = 210;
                                if (s.counter < 10) {
                                    s.frame = 0;
                                    s.counter += 1;
                                } else {
                                    s.counter = 0;
                                    s.frame = 1;
                                }
                                // The dead sheet has two frames; frame 0 shows for ten calls and
                                // frame 1 for one.
                                g.drawRegion(deadImg, s.frame * deadImg.getWidth() / 2, 0, deadImg.getWidth() / 2, deadImg.getHeight(), 0, 210, y + 10, 20);
                            }
                        } else if (s.lane == 2) {
                            // Lanes 2 to 4 stop one, two or three sheep widths left of 210, so
                            // with width 45 the stops are x 165, 120 and 75. The sheep walks
                            // right, or mirrored to the left, towards its stop. A sheep less than
                            // one step short of the stop, such as x 162 with stop 165 at speed 5,
                            // neither moves nor passes, and stays where it is.
                            if (x + s.speed < 210 - s.width) {
                                x += s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 0, x, y + 10, 20);
                            } else if (x > 210 - s.width) {
                                x -= s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                // Transform 2 mirrors the walk sheet for leftward movement.
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 2, x, y + 10, 20);
                            } else {
                                if (s.counter < 10) {
                                    s.frame = 0;
                                    s.counter += 1;
                                } else {
                                    s.counter = 0;
                                    s.frame = 1;
                                }
                                g.drawRegion(deadImg, s.frame * deadImg.getWidth() / 2, 0, deadImg.getWidth() / 2, deadImg.getHeight(), 0, x, y + 10, 20);
                            }
                        } else if (s.lane == 3) {
                            if (x + s.speed < 210 - (s.width << 1)) {
                                x += s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 0, x, y + 10, 20);
                            } else if (x > 210 - (s.width << 1)) {
                                x -= s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 2, x, y + 10, 20);
                            } else {
                                if (s.counter < 10) {
                                    s.frame = 0;
                                    s.counter += 1;
                                } else {
                                    s.counter = 0;
                                    s.frame = 1;
                                }
                                g.drawRegion(deadImg, s.frame * deadImg.getWidth() / 2, 0, deadImg.getWidth() / 2, deadImg.getHeight(), 0, x, y + 10, 20);
                            }
                        } else if (s.lane == 4) {
                            if (x + s.speed < 210 - s.width * 3) {
                                x += s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 0, x, y + 10, 20);
                            } else if (x > 210 - s.width * 3) {
                                x -= s.speed;
                                s.posX = x;
                                s.frame = ((s.frame + 1) % 6);
                                g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 2, x, y + 10, 20);
                            } else {
                                if (s.counter < 10) {
                                    s.frame = 0;
                                    s.counter += 1;
                                } else {
                                    s.counter = 0;
                                    s.frame = 1;
                                }
                                g.drawRegion(deadImg, s.frame * deadImg.getWidth() / 2, 0, deadImg.getWidth() / 2, deadImg.getHeight(), 0, x, y + 10, 20);
                                // Each call that finds a state 1 sheep resting at the lane 4 stop
                                // sets the restart request.
                                DalbeRelLevel.pendingRestart = true;
                            }
                        }
                    } else {
                        // Sheep in any other state walk right, pausing while bombActive is set.
                        if (!DalbeRelLevel.bombActive) {
                            x += s.speed;
                            s.posX = x;
                            s.frame = ((s.frame + 1) % 6);
                        }
                        g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 0, x, y + 10, 20);
                    }
                } else if (s.mode == 0) {
                    // Rising uses the same shadow start-up as side 0, but the sheep and its shadow
                    // move up.
                    ensureShadow(s);
                    s.moveState = 1;

                    int shadowX = s.shadow.posX;
                    int shadowY = s.shadow.posY;

                    Image shadowImg = Assets.image(s.shadow.type);

                    if ((s.state == 0) || (s.state == 2)) {
                        if (!DalbeRelLevel.bombActive) {
                            if (s.shadow.frame < 2) {
                                s.shadow.frame += 1;
                            } else {
                                y -= s.speed;
                                s.posY = y;
                                shadowY -= s.shadow.speed;
                                s.shadow.posY = shadowY;
                            }
                        }
                        int frameW = hopImg.getWidth() / 3;
                        int frameH = hopImg.getHeight();
                        // This hop window fires on the step that reaches targetY from below or
                        // passes it by less than one step.
                        if ((s.type != GameConfig.typeF) && (s.posY <= s.targetY) && (s.posY > s.targetY - s.speed)) {
                            listener.spawnFlash(s, 1);
                            s.state = 2;
                        }
                        if (s.state == 2) {
                            s.frame = ((s.frame + 1) % 3);
                            if (s.frame == 0)
                                s.frame = 1;
                            g.drawRegion(hopImg, s.frame * frameW, 0, frameW, frameH, 0, x, y, 20);
                            if (s.frame == 2)
                                s.state = 0;
                        } else {
                            if (s.shadow.type == GameConfig.typeF)
                                g.drawRegion(hopImg, 0, 0, frameW, frameH, 0, x, y, 20);
                            else {
                                g.drawRegion(hopImg, frameW, 0, frameW, frameH, 0, x, y, 20);
                            }
                        }
                        // Here the shadow frame width is a fifth of the image width rather than
                        // the stored width.
                        g.drawRegion(shadowImg, s.shadow.frame * shadowImg.getWidth() / 5, 0, shadowImg.getWidth() / 5, shadowImg.getHeight(), 0, shadowX, shadowY, 20);
                    } else if (s.state == -1) {
                        if (s.shadow.frame < 4) {
                            // The modulo keeps the shadow frame within the five-frame sheet.
                            s.shadow.frame = ((s.shadow.frame + 1) % 5);
                            g.drawRegion(shadowImg, s.shadow.frame * shadowImg.getWidth() / 5, 0, shadowImg.getWidth() / 5, s.shadow.height, 0, shadowX, shadowY, 20);
                        } else {
                            // Once the shadow frames end, the sheep moves down by speed.
                            y += s.speed;
                            s.posY = y;
                        }
                        int frameW = dropImg.getWidth() / 2;
                        int frameH = dropImg.getHeight();
                        if (s.counter < 2) {
                            s.counter += 1;
                            s.frame = 0;
                        } else {
                            s.counter = 0;
                            s.frame = 1;
                        }
                        g.drawRegion(dropImg, s.frame * frameW, 0, frameW, frameH, 0, x, y, 20);
                    }
                } else if (s.mode == 2) {
                    // Walking left goes on every call, mirrored, with the bonus icon drawn over
                    // state 3 sheep.
                    x -= s.speed;
                    s.posX = x;
                    s.frame = ((s.frame + 1) % 6);
                    g.drawRegion(walkImg, s.frame * s.width, 0, s.width, s.height, 2, x, y + 10, 20);
                    if (s.animTick < 2) {
                        s.animTick += 1;
                    } else {
                        s.animTick = 0;
                        s.animFrame = ((s.animFrame + 1) % 3);
                    }
                    if (s.state == 3)
                        g.drawRegion(bonusImg, s.animFrame * iconW, 0, iconW, iconH, 0, x, y - 15, 20);
                }
            }
        }
        g.setClip(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
    }

    /**
     * Gives the sheep the lowest lane whose static flag is still clear and sets that flag; when
     * all four flags are set, the lane stays 0. Both sides and every sheep share these flags, so
     * each lane goes to one sheep, and this method never clears them.
     */
    private static void assignLane(SpriteState s)
    {
        if (!DalbeRelLevel.wolfEscaped1) {
            s.lane = 1;
            DalbeRelLevel.wolfEscaped1 = true;
        } else if (!DalbeRelLevel.wolfEscaped2) {
            s.lane = 2;
            DalbeRelLevel.wolfEscaped2 = true;
        } else if (!DalbeRelLevel.wolfEscaped3) {
            s.lane = 3;
            DalbeRelLevel.wolfEscaped3 = true;
        } else if (!DalbeRelLevel.wolfEscaped4) {
            s.lane = 4;
            DalbeRelLevel.wolfEscaped4 = true;
        }
    }

    /**
     * Moves the player sprite back and forth between x 0 and 300 at its speed, turning at each
     * end. It is drawn facing its direction: transform 0 when moving left and 2 (mirrored) when
     * moving right. The sheet holds two frames that alternate on each call.
     */
    public final void drawPlayer(TranslatedGraphics g, SheepListener listener)
    {
        Image wolf = Assets.image(Assets.WOLF_SPRITE);
        // The bounds are checked before moving, so the sprite can pass an end by up to one step;
        // at speed 3, starting from x 2, it reaches -1 before it turns.
        if (this.player.posX <= 0) {
            this.player.mode = 3;
        }
        if (this.player.posX >= 300) {
            this.player.mode = 2;
        }
        if (!DalbeRelLevel.bombActive) {
            if (this.player.mode == 2)
                this.player.posX -= this.player.speed;
            else {
                this.player.posX += this.player.speed;
            }
            this.player.frame = ((this.player.frame + 1) % 2);
        }
        g.drawRegion(wolf, this.player.frame * wolf.getWidth() / 2, 0, wolf.getWidth() / 2, wolf.getHeight(), this.player.mode == 2 ? 0 : 2, this.player.posX, this.player.posY, 20);


        // notify the listener at most once every five seconds
        this.currentTime = (System.currentTimeMillis() / 1000L);
        // The time is in whole seconds, so the gap is between 4 and 6 real seconds. Nothing fires
        // while paused, and each firing adds one to counter.
        if ((this.currentTime - this.lastTime >= 5L) && (!DalbeRelLevel.bombActive)) {
            listener.spawnSheep(this.player);
            this.player.counter += 1;
            // The timer restarts from the clock rather than adding five, so a late frame also
            // delays the next notice.
            this.lastTime = (System.currentTimeMillis() / 1000L);
        }
    }

    /**
     * Empties both vectors and drops the player, so player must be set again before drawPlayer is
     * called; lastTime and the lane flags on DalbeRelLevel are left as they are.
     */
    public final void clear()
    {
        this.sheep.removeAllElements();
        this.effects.removeAllElements();
        this.player = null;
    }
}
