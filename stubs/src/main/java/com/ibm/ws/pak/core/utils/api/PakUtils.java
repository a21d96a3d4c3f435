// Stand-in for the WebSphere PAK utilities' PakUtils: reads the pak.properties entry of the
// zip files named *.pak in <installDir>/paks/.
package com.ibm.ws.pak.core.utils.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PakUtils implements IPakUtils {

    private static final String PAKS_DIR = "paks";
    private static final String PAK_PROPERTIES = "pak.properties";

    @Override
    public String[] getInstalledPakNames(String installDir, String productId, String type) {
        File[] paks = new File(installDir, PAKS_DIR).listFiles((dir, name) -> name.endsWith(".pak"));
        if (paks == null) {
            return new String[0];
        }
        return Arrays.stream(paks)
                .filter(pak -> {
                    Properties properties = readPakProperties(pak);
                    return properties != null
                            && productId.equals(properties.getProperty("PRODUCT_ID"))
                            && type.equals(properties.getProperty("TYPE"));
                })
                .map(File::getName)
                .sorted()
                .toArray(String[]::new);
    }

    @Override
    public String getIMFixId(String installDir, String pakName) {
        Properties properties = readPakProperties(new File(new File(installDir, PAKS_DIR), pakName));
        return properties == null ? null : properties.getProperty("IM_FIXID", "");
    }

    // the PAK's pak.properties, or null when the PAK cannot be read or holds none
    private static Properties readPakProperties(File pak) {
        try (ZipFile zip = new ZipFile(pak)) {
            ZipEntry entry = zip.getEntry(PAK_PROPERTIES);
            if (entry == null) {
                return null;
            }
            Properties properties = new Properties();
            try (InputStream in = zip.getInputStream(entry)) {
                properties.load(in);
            }
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
