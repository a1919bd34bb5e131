package quanovex.biz.vmsoftlib.utils.network;

/**
 * Abstraction over connectivity checks so callers can substitute an implementation.
 */
public interface INetworkInfoProvider
{
    /**
     * Determines if there is internet connection
     * @return true if device connected to internet; otherwise false
     */
    boolean hasInternet();
}
