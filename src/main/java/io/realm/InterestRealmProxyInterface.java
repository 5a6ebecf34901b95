/*
 * Declares accessor pairs for four fields: int id, String name, int kind and String imageURL.
 */
package io.realm;

public interface InterestRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$kind();
    public void realmSet$kind(int value);
    public String realmGet$imageURL();
    public void realmSet$imageURL(String value);
}
