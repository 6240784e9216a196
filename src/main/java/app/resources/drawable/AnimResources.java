/*
 * Exposes the generated R class's animation ids as constants with the same names.
 */
package app.resources.drawable;

import rentebex.activitys.R;

/** Animation ids, as built into R. */
public final class AnimResources {
    public static final int activityclose_anim = R.anim.activityclose_anim;
    public static final int alpha_anim = R.anim.alpha_anim;
    public static final int alpha_anim_in = R.anim.alpha_anim_in;
}
