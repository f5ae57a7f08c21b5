/**
 * Script node with state, layer, index and its own Cell; copyFrom copies field values and cell
 * contents but not next, so ring links stay intact.
 */
final class Node extends BaseNode {

    public byte state;
    public int layer;
    public Cell cell;
    public int index;
    public Node next;

    public Node() {
        super.kind = 0;
        this.cell = new Cell();
    }

    public final void copyFrom(Node src) {
        this.state = src.state;
        this.layer = src.layer;
        this.cell.name = src.cell.name;
        this.cell.value = src.cell.value;
        this.index = src.index;
    }
}
