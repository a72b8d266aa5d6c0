package dalberel;

/**
 * Plain state of one sprite: the player's sheep, a wolf, its balloon, a power-up or the red wolf.
 * Positions are screen coordinates; the counters from scores on are the player's.
 */
public final class SpriteState {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int speed;
    /** 0 normal, -1 falling or popped; a wolf is 1 once it climbs and 3 while it carries a bonus. */
    public int state;
    public int type;
    public int lane;
    public int mode;
    public int side;
    public int targetX;
    public int targetY;
    /** 0 until a wolf starts dropping, then 1. */
    public int moveState;
    /** The balloon a wolf hangs from. */
    public SpriteState shadow;
    public int frame;
    public int animTick;
    public int animFrame;
    public int counter;
    /**
     * The counters from here on are kept only for the player's sheep; GameMain.finishGame checks
     * scores, hitTotalNum, hitBooms, useProps and hitFruits against achievements.
     */
    public int scores;
    public int lifeNum;
    public int levelScore;
    public int hitNum;
    public int hitTotalNum;
    public int hitBubble;
    public int hitFruits;
    public int hitRatio;
    public int useProps;
    public int hitBooms;
}
