/**
 * One named script variable or predicate: local selects equality (true) or inequality (false)
 * when used as a predicate.
 */
final class Cell {
    public boolean local;
    public String name;
    public int value;
}
