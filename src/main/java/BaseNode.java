/**
 * Common base of the script's block entries: kind 0 is a single op (Node), kind 1 a conditional
 * pool (NodePool).
 */
class BaseNode {
    /**
     * No constructor here sets it, so a new entry reads as kind 0 until it is assigned.
     */
    public byte kind;
}
