// Stand-in for IBM Installation Manager's Logger API: writes each message with its level to standard error.
package com.ibm.cic.common.logging;

public class Logger {

    private static final Logger GLOBAL_LOGGER = new Logger();

    public static Logger getGlobalLogger() {
        return GLOBAL_LOGGER;
    }

    public void debug(String message) {
        log("DEBUG", message);
    }

    public void warning(String message) {
        log("WARNING", message);
    }

    public void error(String message) {
        log("ERROR", message);
    }

    private void log(String level, String message) {
        System.err.println(level + ": " + message);
    }
}
