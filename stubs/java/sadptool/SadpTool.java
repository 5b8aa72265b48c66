package sadptool;

/**
 * Stand-in for the PC's SADP tool. Its natives live in the stand-in libsadp (stubs/native/sadp.c)
 * and reach the box's SADP state there directly, as the tool would over the network.
 */
public class SadpTool {
    static {
        System.loadLibrary("sadp");
    }

    /**
     * What the tool lists for the box: model, serial, version, dhcp, IP, mask, gateway, port and
     * activated; null while SADP is stopped.
     */
    public static native String search();

    /**
     * Activates the box: 0, or -1 while SADP is stopped or the box is already active.
     */
    public static native int activate(String password);

    /**
     * Changes the box's network: 0, or -1 unless the password is the box's.
     */
    public static native int modifyNet(String password, int dhcp, String ip, String mask, String gateway, int port);
}
