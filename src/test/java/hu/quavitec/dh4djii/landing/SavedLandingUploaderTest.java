package hu.quavitec.dh4djii.landing;

import static org.junit.Assert.assertEquals;

import hu.quavitec.dh4djii.DeviceTestBase;

import io.realm.n;

import java.util.List;

import org.junit.Test;

public class SavedLandingUploaderTest extends DeviceTestBase {

    @Test
    public void aSavedLandingIsSentOnItsFifthTryButNeverAfter() {
        n.b(app);
        SavedLanding fifthTry = new SavedLanding();
        fifthTry.assignFlightId("102");
        fifthTry.assignOutcome("S");
        fifthTry.updateAttempts(4);
        // The store tells landings apart by their creation time.
        waitUntil(() -> System.currentTimeMillis() > fifthTry.readTimestamp());
        SavedLanding spent = new SavedLanding();
        spent.assignFlightId("103");
        spent.assignOutcome("S");
        spent.updateAttempts(5);
        SavedLandingUploader saver = new SavedLandingUploader();
        saver.saveLanding(fifthTry);
        saver.saveLanding(spent);

        new SavedLandingUploader().uploadSavedLandings(app);

        waitUntil(() -> n.r().b(SavedLanding.class).a().size() == 1);
        List<SavedLanding> left = n.r().b(SavedLanding.class).a();
        assertEquals(spent.readTimestamp(), left.get(0).readTimestamp());
        assertEquals(5, left.get(0).readAttempts());
    }
}
