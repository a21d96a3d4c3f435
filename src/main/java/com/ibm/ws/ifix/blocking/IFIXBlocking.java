package com.ibm.ws.ifix.blocking;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.logging.Logger;
import com.ibm.ws.pak.core.utils.api.IPakUtils;
import com.ibm.ws.pak.core.utils.api.PakUtils;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Install-time selection check that fails when the target install directory holds IFIX PAKs for
 * the offering's product whose IM fix ID is blank.
 */
public class IFIXBlocking implements ISelectionExpression {
    // Constants for PLUGIN_ID
    private final String PLUGIN_ID = "com.ibm.ws.ifix.blocking";

    // product IDs, each paired with its trial variant
    private final String[] BASE_PRODUCT_ID_MAP = { "BASE", "BASETRIAL" };
    private final String[] EXPRESS_PRODUCT_ID_MAP = { "EXPRESS", "EXPRESSTRIAL" };

    // Constants for offering ID
    private final String OFFERING_ID_PREFIX = "com.ibm.websphere.";
    private final String OFFERING_VERSION_CHAR = ".v";

    // Constants for PAK metadata
    private final String IFIX_TYPE = "IFIX";
    // install location that last passed the check
    private static String m_sInstallLocation = null;

    //Property
    private final String S_DISABLE_IFIX_BLOCKING_CHECK = "disableIfixBlockingCheck";

    @Override
    public IStatus evaluate(EvaluationContext context) {
    	Logger.getGlobalLogger().debug(this.getClass().getName()+" - evaluate()");
    	IProfile profile = getProfile(context);

	    // Boolean.valueOf is true only for "true" in any case, so an unset property keeps the
	    // check on.
	    if (skipChecking()) {
	    	return Status.OK_STATUS;				
		} else {
	        if (profile!=null && profile.getInstallLocation()!=null) {
	            // The cache is static, so every instance skips the rescan for a location that
	            // already passed.
	            if (m_sInstallLocation!=null && profile.getInstallLocation().equals(m_sInstallLocation)) {
	                return Status.OK_STATUS;
	            } else {
	                // Never null here, because a non-null profile means the context is IAdaptable.
	                String offeringId = getOfferingId(context);
	                String productId = retrieveProductId(offeringId);
	                // Offerings outside the expected ID pattern are not checked, and the cache is
	                // cleared.
	                if (productId.equals("")) {
	                    m_sInstallLocation = null;
	                	return Status.OK_STATUS;
	                }
	                
                    IStatus status = detectISMPIfixAndBlock(productId, profile.getInstallLocation()) ;
            		// Only a passing result is cached; after a block the next evaluation scans
            		// again.
            		if (status.equals(Status.OK_STATUS)) {
            			m_sInstallLocation = profile.getInstallLocation();
            		} else {
            			m_sInstallLocation = null;
            		}
                    return status;
	            }
	        } else {
	            return Status.OK_STATUS;
	        }
		}
    }

    // Block when installed IFIX PAKs of the product have no IM fix ID
    private IStatus detectISMPIfixAndBlock(String productId, String installLocation) {
    	Logger.getGlobalLogger().debug(this.getClass().getName()+" - findIfixAndBlock()");
        if (installLocation != null) {
            File installDir = new File(installLocation);
            // valid install directory
            if (!installDir.exists()) {
                return Status.OK_STATUS;
            } else {
                Logger.getGlobalLogger().debug("findIfixAndBlock() - installLocation: " + installDir.getAbsolutePath());
                IPakUtils pakUtils = new PakUtils();
                // Get PAK zip file from installation location that the current selection is about to install.
                String[] installedPaks = pakUtils.getInstalledPakNames(installDir.getAbsolutePath(), productId, IFIX_TYPE);
                String pakName = null;
                String imFixId = null;
                
                // Collect the PAK zip files whose IM_FIXID is empty; these have to be removed.
                Vector<String> vFiles = new Vector<String>();
                for (int i=0; i<installedPaks.length; i++) {
                    pakName = installedPaks[i];
                    imFixId = pakUtils.getIMFixId(installDir.getAbsolutePath(), pakName);
                    // A null fix ID only logs a warning; only an empty or whitespace-only ID
                    // blocks.
                    if (imFixId==null) {
                        String message = Messages.bind(Messages.ifix_blocking_pak_not_exist, 
                                new Object[] {pakName, installLocation});
                        Logger.getGlobalLogger().warning(message);                        	
                    } else {
                        if (imFixId.trim().equals("")) { 
                            vFiles.add(pakName);
                        }
                    }
                }
                
                // Log the PAK zip files to be removed and block
                if (vFiles.size()>0) {
                    String message = Messages.bind(Messages.ifix_blocking_remove_pak_file_log, 
                                                    installDir.getAbsolutePath());
                    // One PAK name per line, appended after the log message.
                    String fileList = "";
                    for (int i=0; i<vFiles.size(); i++) {
                        fileList += vFiles.get(i) + "\n";
                    }
                    Logger.getGlobalLogger().error(message+fileList);
                    // The status carries only the generic message; the file list goes to the log.
                    return new Status(IStatus.ERROR, PLUGIN_ID, 0, Messages.ifix_blocking_remove_pak_file, null);
                }
            }
        }
        return Status.OK_STATUS;
    }

    // get the installed profile out of the context
    private IProfile getProfile(EvaluationContext context) {
        if (!(context instanceof IAdaptable))
            return null;
        Object obj = ((IAdaptable) context).getAdapter(IProfile.class);
        if (!(obj instanceof IProfile))
            return null;
        return (IProfile) obj;
    }

    // get the offering id of offering to be installed based on the expression context
    private String getOfferingId(EvaluationContext context) {
        if (!(context instanceof IAdaptable))
            return null;
        String id = null;
        IOffering offering = ((IAdaptable) context).getAdapter(IOffering.class);
        if (offering == null) {
        	Logger.getGlobalLogger().debug(this.getClass().getName()+" - Offering is INVALID!");
		} else {
			id = offering.getIdentity().getId();
		}
        Logger.getGlobalLogger().debug(this.getClass().getName() + " Offering Id is: " + id);
        // Mapped to "" so that retrieveProductId can call startsWith without a null check.
        if (id == null) {
        	return "";        	
        } else {
        	return id;
        }
    }

    // get the product ID from the offeringId
    private String retrieveProductId(String offeringId) {
	    // A missing ".v" gives -1 and fails this test, so the substring bounds are valid. For
	    // example, "com.ibm.websphere.BASETRIAL.v85" gives edition "BASETRIAL", which is returned
	    // as "BASE".
	    if (offeringId.startsWith(OFFERING_ID_PREFIX) && offeringId.indexOf(OFFERING_VERSION_CHAR) >= OFFERING_ID_PREFIX.length()) {
	        String edition = offeringId.substring(OFFERING_ID_PREFIX.length(), offeringId.indexOf(OFFERING_VERSION_CHAR));
	        
			// offerings are defined as basetrial or expresstrial for licensed product versions
			// WAS IFIX PAK is specified for either Base or Express.  Need to map from *trial to base / express
			if (edition.equals(BASE_PRODUCT_ID_MAP[1])) {
				   return BASE_PRODUCT_ID_MAP[0];
			} else if (edition.equals(EXPRESS_PRODUCT_ID_MAP[1])) {
			    return EXPRESS_PRODUCT_ID_MAP[0];
			}
			return edition;
	    } 
	
	    Logger.getGlobalLogger().warning(this.getClass().getName() + "Invalid offering id is detected: " + offeringId);
	    return "";
	}
    
    private boolean skipChecking() {
    	Logger.getGlobalLogger().debug(this.getClass().getName()+" - skipChecking()");
    	String property = System.getProperty(S_DISABLE_IFIX_BLOCKING_CHECK);
    	boolean skipCheck = Boolean.valueOf(property).booleanValue();
    	Logger.getGlobalLogger().debug("System.getProperty(\""+S_DISABLE_IFIX_BLOCKING_CHECK+"\"): " + property);
    	Logger.getGlobalLogger().debug("Boolean.valueOf(property).booleanValue(): " + skipCheck);
    	return skipCheck;
    }
}
