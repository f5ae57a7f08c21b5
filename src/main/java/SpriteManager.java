/**
 * Interpreter for the level's event script.
 *
 * <p>The script is loaded as bytecode holding named variables, condition and
 * action blocks and per-section branch blocks. A block consists of simple
 * opcodes or conditional node pools; a node pool applies its child operations
 * only when all of its predicates hold against the current variables.
 * {@link #playSection} runs the blocks of the current section and commits the
 * variable changes after each block.</p>
 */
public final class SpriteManager {

    public Cell[] variables;
    public Cell[] savedVariables;
    BaseNode[][] actionBlocks;
    BaseNode[][] conditionBlocks;
    BaseNode[][][] branches;

    // Execution state for the simple operation queue (opcodes)
    Node[] opcodes;
    /**
     * These form a queue over linked nodes: nextOp is the write cursor and currentOp the read
     * cursor. The queue is empty when both are the same node.
     */
    Node currentOp;
    Node nextOp;
    Node pendingOp;

    // Pending variable updates produced during a block execution (committed after the block)
    Cell[] pendingCells;
    int pendingCount;

    public static int section;
    public static boolean[] sectionReady;
    public static int step;
    public static boolean running;
    /** 1 while the end timer runs, 2 once the closing fade has started */
    public static byte phase;
    public static int phaseTimer;
    public static byte[] scores;

    // --- Script execution ---

    /**
     * Runs the blocks of the current section once if it is flagged ready,
     * then advances the step and switches the game to map panning.
     *
     * @return true if the section was run
     */
    public final boolean playSection(boolean screenMode) {
        if (!sectionReady[section]) {
            return false;
        }

        // A zero link leaves the section's previous score in place.
        if (GameState.world.nodeLinks[section][step] != 0) {
            scores[section] = GameState.world.nodeLinks[section][step];
        }

        int i;
        // Execute the branch blocks of the current section
        for (i = 0; i < branches.length; i++) {
            // branches[i] is null when load read a branch count of 0, and it may hold fewer
            // sections than the current one.
            if (branches[i] != null && section < branches[i].length) {
                runBlock(branches[i][section]);
                applyPendingVars();
            }
        }

        // Execute condition blocks
        for (i = 0; i < conditionBlocks.length; i++) {
            runBlock(conditionBlocks[i]);
            applyPendingVars();
        }

        // Execute action blocks
        for (i = 0; i < actionBlocks.length; i++) {
            runBlock(actionBlocks[i]);
            applyPendingVars();
        }

        // Clearing the ready flag keeps the section from replaying. step counts played sections
        // and is compared with world.nodeCount in GameState.
        sectionReady[section] = false;
        step++;
        // MODE_MAP_PAN makes GameState.update drain the deferred op queue one op per frame.
        GameState.setMode(GameState.MODE_MAP_PAN, false);
        return true;
    }

    /**
     * Writes are applied in order, so a later write to the same name wins.
     */
    private void applyPendingVars() {
        for (int i = 0; i < pendingCount; i++) {
            setVariable(pendingCells[i].name, pendingCells[i].value);
        }
        pendingCount = 0;
    }

    /**
     * Only the first variable with a matching name is changed. An unknown name is ignored.
     */
    private void setVariable(String name, int value) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].name.equals(name)) {
                variables[i].value = value;
                return;
            }
        }
    }

    /**
     * -1 means not found, so a variable that holds -1 never satisfies a predicate.
     */
    private int lookupVariable(String name) {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].name.equals(name)) {
                return variables[i].value;
            }
        }
        return -1;
    }

    // --- Opcode interpreter ---

    private void applyOp(Node op) {
        switch (op.kind) {
            case 0: // defer this op to be executed later
                // The op is copied into the existing queue node, and nothing is allocated. The
                // node after nextOp must exist before the next deferral.
                nextOp.copyFrom(op);
                nextOp = nextOp.next;
                break;

            case 1: // mark a variable modification (applied at end of block)
                // Writes go into preallocated cells, so pendingCount must stay below
                // pendingCells.length within one block.
                pendingCells[pendingCount].name = op.cell.name;
                pendingCells[pendingCount].value = op.cell.value;
                pendingCount++;
                break;

            case 2: // set a score: index encodes slot * 10 + value
                // For example, index 37 sets scores[3] to 7. The index is read as a signed byte, so
                // the slot is at most 12.
                int slot = op.index / 10;
                int score = op.index % 10;
                scores[slot] = (byte) score;
                break;
        }
    }

    private void runBlock(BaseNode[] block) {
        for (int i = 0; i < block.length; i++) {
            switch (block[i].kind) {
                case 0: // simple opcode
                    applyOp((Node) block[i]);
                    break;

                case 1: // conditional node pool
                    NodePool np = (NodePool) block[i];
                    boolean satisfied = true;

                    // All local predicates in the node pool must match current variables
                    for (int c = 0; c < np.table.cells.length; c++) {
                        Cell cell = np.table.cells[c];
                        if (cell.mustEqual) {
                            int val = lookupVariable(cell.name);
                            satisfied = val != -1 && val == cell.value;
                        } else {
                            int val = lookupVariable(cell.name);
                            satisfied = val != -1 && val != cell.value;
                        }
                        if (!satisfied) break;
                    }

                    // If all predicates pass, execute the attached ops
                    if (satisfied) {
                        for (int n = 0; n < np.nodes.length; n++) {
                            applyOp(np.nodes[n]);
                        }
                    }
                    break;
            }
        }
    }

    // --- Binary loading ---

    private static Node readOp(byte[] data) {
        Node op = new Node();
        op.kind = LevelMap.readByte(data);
        switch (op.kind) {
            case 0: op.layer = LevelMap.readShort(data); break;
            case 1:
                op.cell.mustEqual = LevelMap.readByte(data) == 1;
                op.cell.name = LevelMap.readString(data);
                op.cell.value = LevelMap.readByte(data);
                break;
            case 2: op.index = LevelMap.readByte(data); break;
        }
        return op;
    }

    /**
     * Type 0 is one op. Type 1 is a predicate count and its predicates, then an op count with a
     * type byte before each op. Counts are signed bytes, so each list holds at most 127 entries.
     */
    private static BaseNode readBlock(byte[] data) {
        byte type = LevelMap.readByte(data);
        switch (type) {
            case 0: return readOp(data);
            case 1:
                NodePool pool = new NodePool();
                pool.kind = 1;
                CellTable predicates = new CellTable();
                byte n = LevelMap.readByte(data);
                predicates.cells = new Cell[n];
                for (int i = 0; i < n; i++) {
                    predicates.cells[i] = new Cell();
                    predicates.cells[i].mustEqual = LevelMap.readByte(data) == 1;
                    predicates.cells[i].name = LevelMap.readString(data);
                    predicates.cells[i].value = LevelMap.readByte(data);
                }
                pool.table = predicates;
                n = LevelMap.readByte(data);
                pool.nodes = new Node[n];
                for (int i = 0; i < n; i++) {
                    type = LevelMap.readByte(data);
                    pool.nodes[i] = readOp(data);
                    // block-level kind, kept apart from the op's own kind
                    pool.nodes[i].kind = type;
                }
                return pool;
        }
        return null;
    }

    /**
     * Load and parse a serialized script resource into this object.
     */
    public final void load(int resId) {
        byte[] data = GameEngine.loadBytes(resId);
        // The LevelMap readers keep their own read position, so it is reset before parsing starts.
        LevelMap.resetReader();
        // Layout: a short variable count and the variables, then condition blocks, action blocks,
        // and per-layer branch blocks indexed by section. A parse error is printed, and fields not
        // yet reached keep their earlier values.
        try {
            short count = LevelMap.readShort(data);
            this.savedVariables = new Cell[count];
            int i;
            for (i = 0; i < count; i++) {
                this.savedVariables[i] = new Cell();
                this.savedVariables[i].mustEqual = LevelMap.readByte(data) == 1;
                this.savedVariables[i].name = LevelMap.readString(data);
                this.savedVariables[i].value = LevelMap.readByte(data);
            }

            byte layers = LevelMap.readByte(data);
            this.conditionBlocks = new BaseNode[layers][];
            for (i = 0; i < layers; i++) {
                byte len = LevelMap.readByte(data);
                this.conditionBlocks[i] = new BaseNode[len];
                for (int n = 0; n < len; n++) {
                    this.conditionBlocks[i][n] = readBlock(data);
                }
            }

            layers = LevelMap.readByte(data);
            this.actionBlocks = new BaseNode[layers][];
            for (i = 0; i < layers; i++) {
                byte len = LevelMap.readByte(data);
                this.actionBlocks[i] = new BaseNode[len];
                for (int n = 0; n < len; n++) {
                    this.actionBlocks[i][n] = readBlock(data);
                }
            }

            layers = LevelMap.readByte(data);
            this.branches = new BaseNode[layers][][];
            for (i = 0; i < layers; i++) {
                byte branchCount = LevelMap.readByte(data);
                if (branchCount > 0) {
                    this.branches[i] = new BaseNode[branchCount][];
                    for (int j = 0; j < branchCount; j++) {
                        byte len = LevelMap.readByte(data);
                        this.branches[i][j] = new BaseNode[len];
                        for (int k = 0; k < len; k++) {
                            this.branches[i][j][k] = readBlock(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reset the internal queue used to evaluate simple ops. */
    final void resetOps() {
        // Empties the queue by placing both cursors on the first node.
        this.currentOp = this.nextOp = this.opcodes[0];
    }

    /**
     * @return true when the op queue has been fully consumed
     */
    public final boolean isFinished() {
        return this.currentOp == this.nextOp;
    }
}
