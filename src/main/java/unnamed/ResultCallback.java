package unnamed;

/**
 * Owner of an AttachmentStore. Its implementers share no method.
 */
public interface ResultCallback
{
}
