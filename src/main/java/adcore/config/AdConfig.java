package adcore.config;

import java.util.HashMap;

/** One ad network's ad-position ids, by key (S_POS_ID, Start_POS_ID, ...); a missing key gives null. */
public class AdConfig extends HashMap<String, String> {
}
