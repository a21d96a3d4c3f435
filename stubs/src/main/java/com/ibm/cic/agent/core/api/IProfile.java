// Stand-in for IBM Installation Manager's IProfile API: only what IFIXBlocking calls.
package com.ibm.cic.agent.core.api;

public interface IProfile {
    String getInstallLocation();
}
