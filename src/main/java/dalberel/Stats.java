/*
 * Holds three int counters, time, lives and kills, with plain getters and setters; ShopMenu uses
 * kills as each item's purchase count.
 */
package dalberel;

/**
 * 统计类
 * 
 */
public final class Stats {
    
    private int time;

    private int lives;

    private int kills;

    public final int getTime() {
        return time;
    }

    public final void setTime( int time ) {
        this.time = time;
    }

    public final int getLives() {
        return lives;
    }

    public final void setLives( int lives ) {
        this.lives = lives;
    }

    public final int getKills() {
        return kills;
    }

    public final void setKills( int kills ) {
        this.kills = kills;
    }
}
