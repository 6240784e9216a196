package app.ad;

/** What showing an ad gives back (nothing yet). */
public class AdResult {
}
