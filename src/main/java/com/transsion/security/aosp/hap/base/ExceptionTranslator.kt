package com.transsion.security.aosp.hap.base

/**
 * Turns a failure of a hap manager call into the exception its caller sees.
 */
interface ExceptionTranslator {
    fun translate(t: Exception): Exception
}
