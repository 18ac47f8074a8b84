/*
 * The part life cycle an Application drives: initialise, start and ready, finish, shut down, in
 * dependency order worked out by PartUtils, which also rejects a dependency cycle.
 */
package com.solvatro.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Builds parts from RecordingPart, which appends one line per lifecycle step to events. That list
 * is synchronized because run steps can happen on the threads that waitForThreads waits for. The
 * first test chains base, then middle, then top. It expects init and run dependencies first, and
 * shutdown in reverse. The second test links two parts into a cycle and expects dependencyClosure
 * to refuse it.
 */
class ApplicationTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Records each step; runPart reports ready and returns. */
    private final class RecordingPart extends PartDefault {
        RecordingPart(String name, List<Part> dependencies) {
            super(dependencies, name);
        }

        protected boolean do_initialise() {
            events.add("init " + getName());
            return true;
        }

        protected void do_runPart() {
            events.add("run " + getName());
            // Reporting ready here is what makes reachedReady true for every part afterwards.
            setStateReady();
        }

        protected void do_interrupt() {
            events.add("interrupt " + getName());
        }

        protected void do_shutdown() {
            events.add("shutdown " + getName());
        }
    }

    @Test
    void partsGoThroughTheLifeCycleDependenciesFirstAndShutDownInReverse() throws Exception {
        Part base = new RecordingPart("base", List.of());
        Part middle = new RecordingPart("middle", List.of(base));
        Part top = new RecordingPart("top", List.of(middle, base));

        // Only top is given, so base and middle must be reached through its dependencies.
        Application app = new Application(List.of(top), new String[0]);
        app.initApp();
        app.startApp();
        app.waitForThreads();
        assertEquals(5, app.getState());
        app.shutdownApp();

        assertEquals(List.of("init base", "init middle", "init top",
                             "run base", "run middle", "run top",
                             "shutdown top", "shutdown middle", "shutdown base"), events);
        assertEquals(6, app.getState());
        for (Part part : List.of(base, middle, top)) {
            assertEquals(true, part.reachedReady());
            // STATE_TEXT turns the numeric state into its name.
            assertEquals("SHUTDOWN", Part.STATE_TEXT[part.getState()]);
        }
    }

    @Test
    void dependencyClosureRejectsACycle() {
        List<Part> baseDependencies = new ArrayList<>();
        Part base = new RecordingPart("base", baseDependencies);
        Part top = new RecordingPart("top", List.of(base));
        // top can only be added once it exists, so base's list is filled after both parts are
        // built.
        baseDependencies.add(top);

        assertThrows(IllegalArgumentException.class, () -> PartUtils.dependencyClosure(List.of(top)));
    }
}
