/**
 * Holds one array of Cell entries; each NodePool creates its own.
 */
final class CellTable {
    public Cell[] cells;
}
