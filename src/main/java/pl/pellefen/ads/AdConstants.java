/*
 * Storage paths under the ads root directory, and the MD5 digest that the bitmap caches use.
 */
package pl.pellefen.ads;

import java.io.File;

import pl.pellefen.commons.b.DigestAlgorithm;

public interface AdConstants {
	String ROOT_DIR = "commons" + File.separator + "ads";
	String CACHE_DIR = ROOT_DIR + "/b";
	String PLI_DIR = ROOT_DIR + "/pli";
	DigestAlgorithm HASH_ALGORITHM = DigestAlgorithm.MD5;
}
