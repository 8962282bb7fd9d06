/*
 * Exercises PropertyHelper loading and tier resolution under JUnit 4. Each test sets the JVM-wide
 * application.tier property before building a helper, because the constructor reads it. saveTier
 * and restoreTier wrap every test so that value is put back afterwards. The temporary folder rule
 * supplies throwaway files for the path-based case. assertRejected checks that bad input raises
 * PropertyHelperException with an exact message.
 */
package com.gartedex.application.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyHelperTest {

    private static final String TIER = "application.tier";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String savedTier;

    @Before
    public void saveTier() {
        savedTier = System.getProperty(TIER);
    }

    @After
    public void restoreTier() {
        // Clearing is needed when no tier existed before, because System.setProperty throws on a
        // null value.
        if (savedTier == null) {
            System.clearProperty(TIER);
        } else {
            System.setProperty(TIER, savedTier);
        }
    }

    @Test
    public void tierKeysOverridePlainKeysAndSystemFileOverridesBoth() throws Exception {
        System.setProperty(TIER, "QA");
        // Found relative to the class's package by its bare name, with tiered.system beside it.
        PropertyHelper helper = new PropertyHelper("tiered.properties");

        assertEquals("plain", helper.getProperty("name"));
        // With tier QA, the <QA>.db.url entry is served as db.url, while its prefixed name and
        // keys for other tiers read as null.
        assertEquals("qa", helper.getProperty("db.url"));
        assertNull(helper.getProperty("<QA>.db.url"));
        assertNull(helper.getProperty("db.pass"));
        assertNull(helper.getProperty("<PROD>.db.pass"));
        assertEquals("system", helper.getProperty("db.user"));
        assertNull(helper.getProperty("no.such.key"));
    }

    @Test
    public void plainFilePathWithoutSystemFileIsLoaded() throws Exception {
        System.setProperty(TIER, "PROD");
        File file = folder.newFile("app.properties");
        FileWriter writer = new FileWriter(file);
        writer.write("db.url=plain\n<PROD>.db.url=prod\n");
        writer.close();

        PropertyHelper helper = new PropertyHelper(file.getAbsolutePath());

        // The PROD-prefixed value beats the plain db.url in the same file, and no system file is
        // needed beside it.
        assertEquals("prod", helper.getProperty("db.url"));
    }

    @Test
    public void badNamesMissingTierAndMissingFilesAreRejected() {
        System.setProperty(TIER, "QA");
        assertRejected(null, "Unknown file name.");
        assertRejected("", "Unknown file name.");
        assertRejected("app.txt", "Invalid file name format : app.txt");
        assertRejected("nope.properties", "Unable to find file url.");
        // A .system.properties ending passes the name check and fails only on lookup.
        assertRejected("nope.system.properties", "Unable to find file url.");

        System.clearProperty(TIER);
        // An existing file still fails once the tier is cleared.
        assertRejected("tiered.properties",
                "Application Tier is not defined as a JVM system parameter.");
    }

    private static void assertRejected(String fileName, String message) {
        try {
            new PropertyHelper(fileName);
            // fail throws AssertionError, which this catch does not trap, so a constructor that
            // succeeds fails the test.
            fail("expected PropertyHelperException for " + fileName);
        } catch (PropertyHelperException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
