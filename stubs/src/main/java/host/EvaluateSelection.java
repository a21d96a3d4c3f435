// Stand-in for IBM Installation Manager: builds the context that IM hands to a selection
// expression, evaluates IFIXBlocking and prints the status.
// Usage: EvaluateSelection <installLocation> <offeringId>
package host;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext;
import com.ibm.ws.ifix.blocking.IFIXBlocking;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

public class EvaluateSelection {

    // the context of an offering that is about to be installed into a profile's install location
    public static class Context implements EvaluationContext, IAdaptable {
        private final IProfile profile;
        private final IOffering offering;

        public Context(String installLocation, String offeringId) {
            profile = () -> installLocation;
            offering = () -> () -> offeringId;
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            if (adapter == IProfile.class) {
                return adapter.cast(profile);
            }
            if (adapter == IOffering.class) {
                return adapter.cast(offering);
            }
            return null;
        }
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("Usage: EvaluateSelection <installLocation> <offeringId>");
            System.exit(2);
        }
        IStatus status = new IFIXBlocking().evaluate(new Context(args[0], args[1]));
        String severity = status.isOK() ? "OK"
                : status.getSeverity() == IStatus.ERROR ? "ERROR" : "SEVERITY " + status.getSeverity();
        System.out.println(severity + ": " + status.getMessage());
        System.exit(status.isOK() ? 0 : 1);
    }
}
