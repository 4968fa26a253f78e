package unnamed;

/**
 * Common base of the config/settings screens and of the store task classes.
 */
public abstract class BaseScreen
{
	/**
	 * The task a subclass runs on a parameter; the base has none.
	 */
	public Object execute(Object param)
	{
		return null;
	}

	/**
	 * Runs the subclass's task on the given name and returns its result.
	 */
	public Object load(String name)
	{
		// The name goes to execute unchanged, so subclasses override execute, not load.
		return execute(name);
	}
}
