/**
 * Node of kind 1 holding a node array and its own CellTable.
 */
final class NodePool extends BaseNode {

    public Node[] nodes;
    public CellTable table;

    public NodePool() {
        this.kind = 1;
        this.table = new CellTable();
    }
}
