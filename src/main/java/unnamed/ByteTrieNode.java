/*
 * Stores byte runs in a counted trie where each node keeps its children in a singly linked sibling
 * list headed by firstChild. addSequence walks or extends the path for a run, moves each matched
 * child to the front of its list and raises its count, halving a node's child counts once one
 * passes 8192. The query methods read one node's children as cumulative ranges, skipping symbols
 * in a ByteSet, and findSymbolAt maps a target back to the symbol whose range holds it.
 */
package unnamed;

public final class ByteTrieNode {
    public final byte symbol;
    private short count;
    /**
     * Number of children added below this node, halved along with their counts; every total counts
     * it as one block placed after all symbol counts.
     */
    private short childTotal;
    /**
     * The most recently matched child is kept at the head of this list.
     */
    public ByteTrieNode firstChild;
    public ByteTrieNode nextSibling;
    
    private ByteTrieNode(final byte symbol, final ByteTrieNode nextSibling) {
        super();
        this.count = 1;
        this.childTotal = 0;
        this.symbol = symbol;
        this.nextSibling = nextSibling;
    }
    
    public ByteTrieNode(final byte b) {
        this(b, null);
    }
    
    /**
     * Needs at least one child, since a null firstChild throws NullPointerException here.
     */
    public final boolean hasSingleChild() {
        return this.firstChild.nextSibling == null;
    }
    
    public final boolean allChildrenAccepted(final ByteSet set) {
        ByteTrieNode byteTrieNode = this.firstChild;
        while (byteTrieNode != null) {
            if (!set.contains(byteTrieNode.symbol)) {
                return false;
            }
            byteTrieNode = byteTrieNode.nextSibling;
        }
        return true;
    }
    
    public final int sumRejectedCounts(final ByteSet set) {
        int childTotal = this.childTotal;
        ByteTrieNode byteTrieNode = this.firstChild;
        while (byteTrieNode != null) {
            if (!set.contains(byteTrieNode.symbol)) {
                childTotal += byteTrieNode.count;
            }
            byteTrieNode = byteTrieNode.nextSibling;
        }
        return childTotal;
    }
    
    /**
     * Writes low, high and total for byte n. Low sums the non-excluded counts before it, high adds
     * its own count, and total adds childTotal and the non-excluded counts after it. With children
     * A(4), B(3), C(2), none excluded, and childTotal 3, B gives 4, 7, 12. If the byte isn't a
     * non-excluded child, only array[0] is written.
     */
    public final void locate(final int n, final ByteSet set, final int[] array) {
        final byte a = ByteConverter.toByte(n);
        array[0] = 0;
        ByteTrieNode byteTrieNode = this.firstChild;
        while (byteTrieNode != null) {
            if (!set.contains(byteTrieNode.symbol)) {
                if (byteTrieNode.symbol == a) {
                    array[1] = array[0] + byteTrieNode.count;
                    array[2] = array[1] + this.childTotal;
                    ByteTrieNode byteTrieNode2 = byteTrieNode;
                    while ((byteTrieNode2 = byteTrieNode2.nextSibling) != null) {
                        if (!set.contains(byteTrieNode2.symbol)) {
                            array[2] += byteTrieNode2.count;
                        }
                    }
                    break;
                }
                array[0] += byteTrieNode.count;
            }
            byteTrieNode = byteTrieNode.nextSibling;
        }
    }
    
    /**
     * Gives the childTotal block at the top of the total; for the example in locate this is 9, 12,
     * 12.
     */
    public final void computeRange(final ByteSet set, final int[] array) {
        array[2] = (array[1] = this.sumRejectedCounts(set));
        array[0] = array[1] - this.childTotal;
    }
    
    public final boolean hasChild(final int n) {
        return this.containsSymbol(ByteConverter.toByte(n));
    }
    
    private boolean containsSymbol(final byte b) {
        ByteTrieNode byteTrieNode = this.firstChild;
        while (byteTrieNode != null) {
            if (byteTrieNode.symbol == b) {
                return true;
            }
            byteTrieNode = byteTrieNode.nextSibling;
        }
        return false;
    }
    
    /**
     * Adds up non-excluded counts and returns the first symbol whose running sum exceeds n, as an
     * int. A target inside the childTotal block (9 to 11 in the locate example) returns -2.
     */
    public final int findSymbolAt(final int n, final ByteSet set) {
        int n2 = 0;
        ByteTrieNode byteTrieNode = this.firstChild;
        while (byteTrieNode != null) {
            if (!set.contains(byteTrieNode.symbol)) {
                n2 += byteTrieNode.count;
                if (n2 > n) {
                    return ByteConverter.toInt(byteTrieNode.symbol);
                }
            }
            byteTrieNode = byteTrieNode.nextSibling;
        }
        return -2;
    }
    
    // appends the remaining bytes as a single chain of first children
    private void addChain(final byte[] array, int n, int n2) {
        ByteTrieNode node = this;
        while (n2 > 0) {
            ++node.childTotal;
            node = (node.firstChild = new ByteTrieNode(array[n++]));
            --n2;
        }
    }
    
    /**
     * Adds array[n..n+n2-1] below this node, so n2 must be at least 1. An unseen byte becomes the
     * list head with count 1, and the rest of the run is chained below it.
     */
    public final void addSequence(final byte[] array, final int n, final int n2) {
        if (this.firstChild == null) {
            ++this.childTotal;
            this.firstChild = new ByteTrieNode(array[n]);
            if (n2 > 1) {
                this.firstChild.addChain(array, n + 1, n2 - 1);
            }
            return;
        }
        ByteTrieNode previous = null;
        ByteTrieNode child;
        for (child = this.firstChild; child.symbol != array[n]; child = (previous = child).nextSibling) {
            if (child.nextSibling == null) {
                ++this.childTotal;
                this.firstChild = new ByteTrieNode(array[n], this.firstChild);
                if (n2 > 1) {
                    this.firstChild.addChain(array, n + 1, n2 - 1);
                    return;
                }
                return;
            }
        }
        if (n2 > 1) {
            child.addSequence(array, n + 1, n2 - 1);
        }
        // move the matched child to the front of the sibling list
        if (previous != null) {
            previous.nextSibling = child.nextSibling;
            child.nextSibling = this.firstChild;
            this.firstChild = child;
        }
        // Example: a count rising to 8193 halves childTotal with rounding up (5 to 3) and every
        // child's count, so this child drops to 4096.
        if (++child.count > 8192) {
            this.halveCounts();
        }
    }
    
    private void halveCounts() {
        this.childTotal = (short)((this.childTotal + 1) / 2);
        this.firstChild = this.firstChild.decay();
    }
    
    // halves the counts and drops siblings that fall below 128
    private ByteTrieNode decay() {
        // Returns the new head of the remaining list. A dropped child takes its whole subtree with
        // it; for example, 255 halves to 127 and is dropped.
        this.count >>= 1;
        if (this.nextSibling == null) {
            if (this.count < 128) {
                return null;
            }
            return this;
        }
        else if (this.count < 128) {
            return this.nextSibling.decay();
        }
        else {
            this.nextSibling = this.nextSibling.decay();
            return this;
        }
    }
}
