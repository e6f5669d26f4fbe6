/*
 * Tests that uploading saved landings respects a five-attempt limit. Two landings go into the
 * Realm store: one with 4 attempts, whose upload will be its fifth try, and one with 5 attempts,
 * which is spent. After one upload pass, only the spent landing should remain, with its attempt
 * count unchanged.
 */
package hu.quavitec.dh4djii.landing;

import static org.junit.Assert.assertEquals;

import hu.quavitec.dh4djii.DeviceTestBase;

import io.realm.Realm;

import java.util.List;

import org.junit.Test;

public class SavedLandingUploaderTest extends DeviceTestBase {

    @Test
    public void aSavedLandingIsSentOnItsFifthTryButNeverAfter() {
        Realm.init(app);
        SavedLanding fifthTry = new SavedLanding();
        fifthTry.assignFlightId("102");
        fifthTry.assignOutcome("S");
        // With 4 earlier attempts this upload is the fifth try, which is still allowed.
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

        // A separate uploader instance is used, so the upload reads the landings from the store,
        // not from the object that saved them.
        new SavedLandingUploader().uploadSavedLandings(app);

        // The upload runs asynchronously, so the test polls until the sent landing has been
        // deleted.
        waitUntil(() -> Realm.getDefaultInstance().where(SavedLanding.class).findAll().size() == 1);
        List<SavedLanding> left = Realm.getDefaultInstance().where(SavedLanding.class).findAll();
        // The one left is the spent landing, still at 5, so an exhausted landing is neither sent
        // nor counted again.
        assertEquals(spent.readTimestamp(), left.get(0).readTimestamp());
        assertEquals(5, left.get(0).readAttempts());
    }
}
