/**
 * Rectangle with a kind and mode; only create can build one, and it sets kind to 1 and leaves mode
 * at 0.
 */
public final class Region {

    public int x;
    public int y;
    public int width;
    public int height;
    public byte kind;
    public int mode;

    public static Region create(int x, int y, int w, int h) {
        Region r = new Region();
        r.x = x;
        r.y = y;
        r.width = w;
        r.height = h;
        r.kind = 1;
        return r;
    }

    private Region() {
    }
}
