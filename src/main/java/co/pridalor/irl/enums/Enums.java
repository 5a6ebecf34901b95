/*
 * Groups the FriendStatus enum, whose four values name a friendship state.
 */
package co.pridalor.irl.enums;

public class Enums {

    public enum FriendStatus {
        None,
        Friends,
        RequestSent,
        RequestReceived
    }
}
