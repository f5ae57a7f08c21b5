/**
 * One named script variable or predicate: mustEqual selects equality (true) or inequality (false)
 * when used as a predicate.
 */
final class Cell {
    /**
     * Matters only for predicates; left unset it is false, which selects inequality.
     */
    public boolean mustEqual;
    public String name;
    public int value;
}
