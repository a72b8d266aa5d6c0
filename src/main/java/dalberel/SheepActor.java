/*
 * Creates and draws the player sprite. newState builds a fresh SpriteState from defaults and
 * resets the shared life display in DalbeRelLevel, while restoreState rebuilds position, size and
 * speed but reads the counters back from the DalbeRelLevel statics. draw advances two per-instance
 * animation counters on each call. It draws the three-part figure when the state is 0; when the
 * state is -1 it moves the figure down past a floor line and then, with lives left, replaces
 * DalbeRelLevel.player with a restored state.
 */
package dalberel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 喜羊羊角色控制类 包含动画效果
 * 
 */
public final class SheepActor implements GameConfig {
    /**
     * 角色原本的属性
     */
    private static int[] defaults = {365, 300, 40, 50, 8, 3};

    /**
     * 生成喜羊羊的游戏数据
     * 
     * @return 游戏数据
     */
    public static SpriteState newState() {
        // Fresh game: position, size, speed and lives come from defaults, and score, level score
        // and status start at zero.
        SpriteState state;
        state = new SpriteState();
        state.posX = defaults[0];
        state.posY = defaults[1];
        state.width = defaults[2];
        state.height = defaults[3];
        state.speed = defaults[4];
        state.lifeNum = defaults[5];
        // Sets the shared display copy, which restoreState later reads back as the life count.
        DalbeRelLevel.lifeDisplay = state.lifeNum;
        state.scores = 0;
        state.levelScore = 0;
        state.state = 0;
        return state;
    }

    /**
     * 复活时角色的状态重置
     * 
     * @param restart
     *            判断是否是重新游戏
     * @return 游戏数据
     */
    public static SpriteState restoreState(boolean restart) {
        // Rebuilds the sprite at the start position but keeps every counter from the DalbeRelLevel
        // statics, so a revive loses no progress.
        SpriteState state;

        state = new SpriteState();
        state.posX = defaults[0];
        state.posY = defaults[1];
        state.width = defaults[2];
        state.height = defaults[3];
        state.speed = defaults[4];
        state.state = 0;
        state.lifeNum = DalbeRelLevel.lifeDisplay;
        state.scores = DalbeRelLevel.scoreDisplay;
        state.hitTotalNum = DalbeRelLevel.hitTotalDisplay;
        state.levelScore = DalbeRelLevel.levelScoreDisplay;
        state.useProps = DalbeRelLevel.usePropsDisplay;
        state.hitNum = DalbeRelLevel.hitNumDisplay;
        // A restart skips the revive flag; a revive sets it and records the current time in whole
        // seconds.
        if (!restart) {
            DalbeRelLevel.reviving = true;
            DalbeRelLevel.reviveTime = System.currentTimeMillis() / 1000;
        }
        state.hitFruits = DalbeRelLevel.fruitsDisplay;
        state.hitRatio = DalbeRelLevel.hitRatioDisplay;
        state.hitBooms = DalbeRelLevel.boomsDisplay;
        return state;
    }

    /**
     * Draws one frame of the sheep from state; in the falling state it also moves the sprite, and
     * it may swap the shared player for a revived one.
     */
    public final void draw(
    		unnamed.TranslatedGraphics g, 
    		SpriteState state
    ) {
        int bodywidth, bodyheight, scaplewidth, scapleheight, legwidth, legheight;
        Image body = Assets.getImage(Assets.IMG_BODY);
        Image leg = Assets.getImage(Assets.IMG_LEG);
        Image scaple = Assets.getImage(Assets.IMG_SCAPLE);
        
        bodywidth = body.getWidth();
        bodyheight = body.getHeight();
        // The scaple and leg images are each split into two equal columns, one per animation
        // frame.
        scaplewidth = scaple.getWidth() / 2;
        scapleheight = scaple.getHeight();
        legwidth = leg.getWidth() / 2;
        legheight = leg.getHeight();
        
        //独立的动画计数器
        if (legCounter < 8) {
            // The leg shows frame 1 for eight calls and frame 0 on the ninth, when the counter
            // resets, giving a 9-call cycle; the scaple below follows a 7-call cycle.
            legCounter++;
            legFrame = 1;
        } else {
            legFrame = 0;
            legCounter = 0;
        }
        
        if (scapleCounter < 6) {
            scapleCounter++;
            scapleFrame = 1;
        } else {
            scapleFrame = 0;
            scapleCounter = 0;
        }

     
        //羊羊状态: 0正常, -1下落
        if (state.state == 0) {
        	// Draw order layers the scaple under the body and the legs on top, with fixed offsets
        	// from posX and posY.
        	g.drawRegion(scaple,scaplewidth*scapleFrame, 0, scaplewidth, scapleheight, 0, state.posX - 4, state.posY + 36, Graphics.TOP | Graphics.LEFT);                
            g.drawImage(body, state.posX, state.posY, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(leg, legFrame * legwidth, 0, legwidth, legheight, 0, state.posX + 3, state.posY + 20, Graphics.TOP | Graphics.LEFT);
        } else {
            if (state.state == -1) {
                if (state.posY <= 466) {
                    // Falls 4 * speed per call, 32 with the default speed: from 300 the positions
                    // run 332, 364, 396, 428, 460 and 492, and the seventh call takes the revive
                    // branch.
                    state.posY += 4 * state.speed;
                    //scaple
                    g.drawRegion(scaple,scaplewidth, 0, scaplewidth, scapleheight, 1, state.posX - 4, state.posY + 36, Graphics.TOP | Graphics.LEFT);
                    //body
                   g.drawRegion(body, 0, 0, bodywidth, bodyheight, 1, state.posX, state.posY, Graphics.TOP | Graphics.LEFT);
                    //leg
                    g.drawRegion(leg, 0, 0, legwidth, legheight, 1, state.posX + 3, state.posY + 20, Graphics.TOP | Graphics.LEFT);
                } else {
                    // With no lives left nothing is drawn or replaced, and every later call with
                    // this state does nothing.
                    if (state.lifeNum > 0) {
                        System.out.println("玩家复活");
                        // restoreState(false) also sets the revive flag; after this the state
                        // passed in is no longer the shared player.
                        DalbeRelLevel.player = restoreState(false);
                    }
                }
            }
        }

    }

    /**
     * Kept per instance so the animation phase carries over between draw calls.
     */
    private int legCounter;
    private int legFrame;
    private int scapleCounter;
    private int scapleFrame;
}
