/*
 * Loads localized message text into static string fields, which NLS fills by matching each field
 * name to a bundle key, for IFIXBlocking's logs and error status.
 */
package com.ibm.ws.ifix.blocking;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.ws.ifix.blocking.messages"; //$NON-NLS-1$

    public static String ifix_blocking_pak_not_exist;
    public static String ifix_blocking_remove_pak_file;
    public static String ifix_blocking_remove_pak_file_log;
    
    static {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
