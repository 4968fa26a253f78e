package unnamed;

public final class BufferHolder {

    private MessageStore    source;

    /**
     * Returns the source's live buffer, not a copy; throws if source is null.
     */
    public final StringBuffer getBuffer() {
        StringBuffer buffer = this.source.result;
        return buffer;
    }
}
