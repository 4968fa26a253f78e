package unnamed;

import com.sun.kvem.jsr082.bluetooth.LocalDeviceImpl;

public class bz
{
	private static bz instance;
    private static LocalDeviceImpl localDevice;
    public ServiceRegistry registry;
    public static Class cachedClass;

	private bz()
	{

    }

	/**
	 * Lazily creates the single instance while holding the class lock. A failed creation leaves
	 * the instance null so that a later call can retry.
	 */
	public static bz getInstance() throws DecodeException
    {
        Class lockClass;
        if(cachedClass == null)
        {
            lockClass = loadClass("unnamed.bz");
            cachedClass = lockClass;
        } else
        {
            lockClass = cachedClass;
        }
        synchronized(lockClass)
        {
            if(instance == null)
                try
                {
                    instance = new bz();
                    if(instance.registry == null)
                        instance.registry = new ServiceRegistry();
                    localDevice = new LocalDeviceImpl(instance);
                }
                catch(DecodeException despairingthoughts)
                {
                    instance = null;
                    // DecodeException is rethrown unchanged; every other Throwable is wrapped in
                    // one.
                    throw despairingthoughts;
                }
                catch(Throwable throwable) { 
                    instance = null;
                    throw new DecodeException(throwable.toString());
                }
        }
        return instance;
    }

    /**
     * Requires a successful getInstance first, because localDevice is set only there.
     */
    public static boolean setDiscoverableMode(int i) throws DecodeException
    {
        return localDevice.setDiscoverable(i);
    }

    public static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException _ex)
        {
            throw new NoClassDefFoundError(_ex.getMessage());
        }
    }

}
