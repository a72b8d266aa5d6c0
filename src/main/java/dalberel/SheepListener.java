package dalberel;

/**
 * Told by SheepField.drawSheep and drawPlayer when a wolf hops and when the red wolf passes its
 * drop time; EffectsLayer answers with a bullet and a fruit.
 */
public interface SheepListener {

    /**
     * A hopping wolf fires a bullet.
     */
    public void spawnFlash(SpriteState sprite, int unused);

    /**
     * The red wolf drops a fruit.
     */
    public void spawnSheep(SpriteState sprite);
}
