/*
 * Accepts any file named "Nearx_<id>@<digits>", whatever the id.
 */
package app.config.update.check

import java.io.File
import java.io.FileFilter

object NearxFileFilter : FileFilter {
    override fun accept(pathname: File): Boolean = pathname.name.matches(ConfigStorage.NEARX_PATTERN)
}
