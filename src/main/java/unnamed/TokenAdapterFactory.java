package unnamed;

/**
 * Creates a TokenAdapter for a tag schema and its data.
 */
public final class TokenAdapterFactory
{
	public final TokenAdapter createAdapter(TagSchema schema, String data)
	{
		return new TokenAdapter(schema, data);
	}
}
