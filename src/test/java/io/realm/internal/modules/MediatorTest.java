/*
 * Tests Realm's CompositeMediator and FilterableMediator over the app's generated mediator. A
 * mediator that reports every class under one name must make the composite fail to build. A filter
 * must keep only the allowed classes that the wrapped mediator actually holds. A composite over
 * that filter must reject a filtered-out class with Realm's own exception.
 */
package io.realm.internal.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.SavedLanding;

import io.realm.DefaultRealmModuleMediator;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.RealmProxyMediator;

import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MediatorTest {

    private static class NotAModelOfTheApp implements RealmModel {
    }

    @Test
    public void theCompositeRefusesNameClashesAndUnheldClassesAndTheFilterKeepsTheAllowedOnes() {
        // Every class is reported as "FlightEvent", so next to the default mediator the names
        // clash.
        RealmProxyMediator allNamedFlightEvent = new DefaultRealmModuleMediator() {
            @Override
            protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
                return "FlightEvent";
            }
        };
        // The clash is detected in the constructor, before any lookup.
        IllegalStateException clash = assertThrows(IllegalStateException.class,
                () -> new CompositeMediator(new DefaultRealmModuleMediator(), allNamedFlightEvent));
        assertTrue(clash.getMessage().contains("share the same internal name 'FlightEvent'"));

        // NotAModelOfTheApp is allowed but not held by the default mediator, so the filter keeps
        // only SavedLanding.
        RealmProxyMediator landingsOnly = new FilterableMediator(new DefaultRealmModuleMediator(), List.of(SavedLanding.class, NotAModelOfTheApp.class));
        assertEquals(Set.of(SavedLanding.class), landingsOnly.getModelClasses());
        assertEquals(Set.of(SavedLanding.class), landingsOnly.getExpectedObjectSchemaInfoMap().keySet());
        // Asked about a class it filtered out, the filter itself throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> landingsOnly.getSimpleClassName(FlightEvent.class));

        RealmProxyMediator store = new CompositeMediator(landingsOnly);
        assertEquals("SavedLanding", store.getSimpleClassName(SavedLanding.class));
        // Through the composite, the same lookup fails with RealmException instead.
        assertThrows(RealmException.class, () -> store.getSimpleClassName(FlightEvent.class));
    }
}
