/*
 * Accepts only file names of the form "Nearx_<configId>@<digits>", so callers can pick out every
 * stored version of one config id.
 */
package app.config.update.check

import java.io.File
import java.io.FilenameFilter

class ConfigIdFileFilter(private val configId: String) : FilenameFilter {
    override fun accept(dir: File?, name: String): Boolean {
        return name.matches("^Nearx_$configId@\\d+$".toRegex())
    }
}
