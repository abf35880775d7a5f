// Stand-in for the maker's gateway signing algorithms (com.transsion.infra SignAlgorithm); each
// name is the JCA Mac algorithm name.
package com.transsion.infra.gateway.core.sercurity;

public enum SignAlgorithm {
    HmacSHA256
}
