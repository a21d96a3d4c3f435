// Stand-in for the WebSphere PAK utilities' IPakUtils API: only what IFIXBlocking calls.
package com.ibm.ws.pak.core.utils.api;

public interface IPakUtils {

    // sorted names of the PAKs in <installDir>/paks/ of this product and type
    String[] getInstalledPakNames(String installDir, String productId, String type);

    // the PAK's IM_FIXID, "" when it has none, null when the PAK or its pak.properties is missing
    String getIMFixId(String installDir, String pakName);
}
