package io.realm.internal.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.SavedLanding;

import io.realm.DefaultRealmModuleMediator;
import io.realm.exceptions.RealmException;
import io.realm.internal.p;
import io.realm.t;

import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MediatorTest {

    private static class NotAModelOfTheApp implements t {
    }

    @Test
    public void theCompositeRefusesNameClashesAndUnheldClassesAndTheFilterKeepsTheAllowedOnes() {
        p allNamedFlightEvent = new DefaultRealmModuleMediator() {
            @Override
            protected String b(Class<? extends t> clazz) {
                return "FlightEvent";
            }
        };
        IllegalStateException clash = assertThrows(IllegalStateException.class,
                () -> new a_2(new DefaultRealmModuleMediator(), allNamedFlightEvent));
        assertTrue(clash.getMessage().contains("share the same internal name 'FlightEvent'"));

        p landingsOnly = new b_2(new DefaultRealmModuleMediator(), List.of(SavedLanding.class, NotAModelOfTheApp.class));
        assertEquals(Set.of(SavedLanding.class), landingsOnly.b());
        assertEquals(Set.of(SavedLanding.class), landingsOnly.a().keySet());
        assertThrows(IllegalArgumentException.class, () -> landingsOnly.a(FlightEvent.class));

        p store = new a_2(landingsOnly);
        assertEquals("SavedLanding", store.a(SavedLanding.class));
        assertThrows(RealmException.class, () -> store.a(FlightEvent.class));
    }
}
