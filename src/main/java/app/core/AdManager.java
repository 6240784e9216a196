package app.core;

/** The ad manager: each network's ad positions. */
public class AdManager {
    public static AdManager instance;
}
