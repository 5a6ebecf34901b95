/*
 * Holds the app's custom messaging permission name as a compile-time string constant.
 */
package co.pridalor.irl;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "co.pridalor.irl.permission.C2D_MESSAGE";
    }
}
