/*
 * Declares accessor pairs for five fields: an int gradientId and four String image or background
 * URLs. Invite and Nomination each hold one Gradient reference.
 */
package io.realm;

public interface GradientRealmProxyInterface {
    public int realmGet$gradientId();
    public void realmSet$gradientId(int value);
    public String realmGet$fullScreenImageUrl();
    public void realmSet$fullScreenImageUrl(String value);
    public String realmGet$cardCircleImageUrl();
    public void realmSet$cardCircleImageUrl(String value);
    public String realmGet$featuredInviteBackground();
    public void realmSet$featuredInviteBackground(String value);
    public String realmGet$tileBackgroundImageUrl();
    public void realmSet$tileBackgroundImageUrl(String value);
}
