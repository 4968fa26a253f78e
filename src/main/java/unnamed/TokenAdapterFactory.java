package unnamed;

/**
 * Creates a TokenAdapter for a choice list and its data.
 */
public final class TokenAdapterFactory
{
	public final TokenAdapter createAdapter(ChoiceList choiceList, String data)
	{
		return new TokenAdapter(choiceList, data);
	}
}
