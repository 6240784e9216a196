package app.core.ext

import java.security.MessageDigest

/** A stable key safe in file and preference names: the hex MD5 of the text. */
fun String.encodeKey(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
