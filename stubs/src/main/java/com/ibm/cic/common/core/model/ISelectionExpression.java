// Stand-in for IBM Installation Manager's ISelectionExpression API: only what IFIXBlocking calls.
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

public interface ISelectionExpression {

    // what Installation Manager hands to an expression; it adapts to the profile and the offering
    interface EvaluationContext {
    }

    IStatus evaluate(EvaluationContext context);
}
