package unnamed;

import org.bouncycastle.crypto.CipherParameters;

public final class ProxyHandle implements CipherParameters
{
	public CipherParameters delegate;
}
