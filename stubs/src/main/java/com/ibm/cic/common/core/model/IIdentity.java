// Stand-in for IBM Installation Manager's IIdentity API: only what IFIXBlocking calls.
package com.ibm.cic.common.core.model;

public interface IIdentity {
    String getId();
}
