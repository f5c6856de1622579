/*
 * Digest algorithms that can be chosen through FileCache.setHashAlgorithm.
 */
package pl.pellefen.commons.b;

public enum DigestAlgorithm {
    MD5,
    SHA,
    SHA_256,
    SHA_384,
    SHA_512
}
