/*
 * Tests IFIXBlocking by writing a zipped pak.properties into the paks folder of a temporary
 * install location, then evaluating it for an offering ID through the EvaluateSelection host
 * context. The tests expect three things. A BASE IFIX PAK with an empty IM_FIXID gives an ERROR
 * for the BASE and BASETRIAL v70 offerings, while other offerings pass. The
 * disableIfixBlockingCheck system property makes the check pass. A location that once passed still
 * passes after such a PAK appears.
 */
package com.ibm.ws.ifix.blocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext;

import host.EvaluateSelection;

public class IFIXBlockingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // an install location whose paks/ holds a BASE IFIX PAK with the given IM fix ID
    private File locationWithPak(File location, String imFixId) throws IOException {
        File paks = new File(location, "paks");
        paks.mkdirs();
        // The PAK name is always PI12345.pak, so a second call on the same location overwrites the
        // earlier PAK instead of adding one.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(paks, "PI12345.pak")))) {
            zip.putNextEntry(new ZipEntry("pak.properties"));
            // Properties.load reads an InputStream as ISO 8859-1, so this encoding matches. An
            // empty imFixId writes "IM_FIXID=", which PakUtils reads back as "".
            zip.write(("PRODUCT_ID=BASE\nTYPE=IFIX\nIM_FIXID=" + imFixId + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        return location;
    }

    private IStatus evaluate(File location, String offeringId) {
        // The host Context adapts to an IProfile that returns this path and an IOffering whose
        // identity returns offeringId.
        return new IFIXBlocking().evaluate(new EvaluateSelection.Context(location.getAbsolutePath(), offeringId));
    }

    @Test
    public void blocksIfixPakWithoutIMFixIdUntilItHasOne() throws IOException {
        File location = locationWithPak(tmp.newFolder(), "");
        IStatus status = evaluate(location, "com.ibm.websphere.BASE.v70");
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("com.ibm.ws.ifix.blocking", status.getPlugin());
        assertEquals(Messages.ifix_blocking_remove_pak_file, status.getMessage());
        // Checks that the Messages constant was filled from its bundle and is not an unresolved
        // placeholder.
        assertFalse(status.getMessage().startsWith("NLS missing message"));

        // The location failed above, so it is evaluated again and now passes with a non-empty fix
        // ID.
        locationWithPak(location, "8.5.5.0-WS-WAS-IFPI12345");
        assertTrue(evaluate(location, "com.ibm.websphere.BASE.v70").isOK());
        // a context without a profile has no install location to check
        assertTrue(new IFIXBlocking().evaluate(new EvaluationContext() {}).isOK());
    }

    @Test
    public void mapsTrialOfferingToItsProductAndPassesOtherOfferings() throws IOException {
        assertEquals(IStatus.ERROR,
                evaluate(locationWithPak(tmp.newFolder(), ""), "com.ibm.websphere.BASETRIAL.v70").getSeverity());
        File location = locationWithPak(tmp.newFolder(), "");
        assertTrue(evaluate(location, "com.ibm.other.BASE.v70").isOK());
        assertTrue(evaluate(location, "com.ibm.websphere.v85").isOK());
        // A pass for an unrelated offering does not stop the same location from failing for the
        // BASE one.
        assertEquals(IStatus.ERROR, evaluate(location, "com.ibm.websphere.BASE.v70").getSeverity());
    }

    @Test
    public void switchTurnsTheCheckOff() throws IOException {
        // setProperty returns the previous value, which the finally block restores so the other
        // tests in the same JVM still run the check.
        String old = System.setProperty("disableIfixBlockingCheck", "true");
        try {
            assertTrue(evaluate(locationWithPak(tmp.newFolder(), ""), "com.ibm.websphere.BASE.v70").isOK());
        } finally {
            if (old == null) {
                System.clearProperty("disableIfixBlockingCheck");
            } else {
                System.setProperty("disableIfixBlockingCheck", old);
            }
        }
    }

    @Test
    public void locationThatPassedIsNotCheckedAgain() throws IOException {
        File location = tmp.newFolder();
        // With no paks folder, the evaluation passes. The PAK added next has an empty fix ID,
        // which would give an ERROR in a fresh location.
        assertTrue(evaluate(location, "com.ibm.websphere.BASE.v70").isOK());
        locationWithPak(location, "");
        assertTrue(evaluate(location, "com.ibm.websphere.BASE.v70").isOK());
    }
}
