/*
 * Mutable holder for five per-level values (two strings, two ints and a flag), each with a plain
 * getter and setter; nothing here checks or links the values, and any field never set reads as
 * null, zero or false.
 */
package dalberel;

public final class LevelInfo
{
    private String title;
    private int count;
    private String label;
    private boolean flag;
    private int level;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String t) {
        this.title = t;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int c) {
        this.count = c;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String l) {
        this.label = l;
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public final void setFlag(boolean f) {
        this.flag = f;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int l) {
        this.level = l;
    }
}
