package io.realm;

import co.pridalor.irl.models.realm.Gradient;

import java.util.Date;

/**
 * Declares get and set accessors for every field of a suggested invite, covering its id, title,
 * dates, gradient, image paths, state flags and priority.
 */
public interface SuggestedInviteRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * The date is a Date, and two separate String fields further down hold the server date string
     * and human-readable date text.
     */
    public Date realmGet$date();
    public void realmSet$date(Date value);
    /**
     * The gradient is a linked Gradient object, not an embedded value.
     */
    public Gradient realmGet$gradient();
    public void realmSet$gradient(Gradient value);
    public String realmGet$imageURL();
    public void realmSet$imageURL(String value);
    /**
     * Deleted, active and featured are three separate boolean flags, each with its own getter and
     * setter.
     */
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
    public String realmGet$serverDateString();
    public void realmSet$serverDateString(String value);
    /**
     * Three String fields hold image locations: the image URL, an animated image file path and a
     * featured image URL.
     */
    public String realmGet$animatedImageFilePath();
    public void realmSet$animatedImageFilePath(String value);
    public String realmGet$dateInHumanText();
    public void realmSet$dateInHumanText(String value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
    public boolean realmGet$isFeatured();
    public void realmSet$isFeatured(boolean value);
    public String realmGet$featuredImageURL();
    public void realmSet$featuredImageURL(String value);
}
