package com.transsion.security.aosp.hap.base

/**
 * An algorithm name with the key size, in bits, that keys of its type are made with.
 */
class AlgorithmSpec(val name: String, val keySize: Int)
