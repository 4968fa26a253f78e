package unnamed;

public final class BufferHolder {

    private MessageStore    source;

    public BufferHolder(MessageStore source) {
        this.source = source;
    }

    /**
     * Returns the source's live buffer, not a copy.
     */
    public final StringBuffer getBuffer() {
        return this.source.result;
    }
}
