package com.galrovex.fitness.utils

import java.security.MessageDigest

object MD5Util {
    /** The MD5 digest of the UTF-8 bytes of [s], as 32 lowercase hex digits. */
    fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
