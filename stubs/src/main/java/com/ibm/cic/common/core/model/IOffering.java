// Stand-in for IBM Installation Manager's IOffering API: only what IFIXBlocking calls.
package com.ibm.cic.common.core.model;

public interface IOffering {
    IIdentity getIdentity();
}
