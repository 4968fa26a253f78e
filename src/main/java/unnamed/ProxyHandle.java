package unnamed;

public final class ProxyHandle implements Handle
{
	public Handle delegate;
}
