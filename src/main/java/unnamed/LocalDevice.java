/*
 * Lazily creates a single LocalDevice under a class lock, gives it a ServiceRegistry and binds a
 * LocalDeviceImpl to it. Any failure clears the instance and surfaces as a DecodeException, so the
 * next call tries again.
 */
package unnamed;

import com.sun.kvem.jsr082.bluetooth.LocalDeviceImpl;

public class LocalDevice
{
	private static LocalDevice instance;
    private static LocalDeviceImpl localDevice;
    public ServiceRegistry registry;

	private LocalDevice()
	{

    }

	public static LocalDevice getInstance() throws DecodeException
    {
        synchronized(LocalDevice.class)
        {
            if(instance == null)
                try
                {
                    instance = new LocalDevice();
                    if(instance.registry == null)
                        instance.registry = new ServiceRegistry();
                    localDevice = new LocalDeviceImpl(instance);
                }
                catch(DecodeException e)
                {
                    instance = null;
                    throw e;
                }
                catch(Throwable throwable) { 
                    instance = null;
                    throw new DecodeException(throwable.toString());
                }
        }
        return instance;
    }

    /**
     * Goes straight to the impl set up by getInstance, so that call must have succeeded first.
     */
    public static boolean setDiscoverableMode(int i) throws DecodeException
    {
        return localDevice.setDiscoverable(i);
    }

}
