/*
 * Runs six checks on the two ignored-feature classes and prints a pass or fail line for each, then
 * a tally. Each check builds its inputs with the benchmark's static builders and calls
 * computeIgnored. It then reads back the returned set or the public comparisons counter. Failures
 * are counted rather than thrown, so every check runs, and the process exits with status 1 when
 * any failed.
 */
package defects.libvirt.unit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unit tests for libvirt-0001: virCPUx86UpdateLive addedFeatures O(F×A) vs O(F).
 *
 * Test classes:
 *   testDefectiveCountsCorrectly          — 1+2+3 + 7×3 = 27 comparisons at F=10, A=3
 *   testFixedCountsCorrectly              — 10 at F=10
 *   testBothFindSameIgnoredSet            — both identify same features to ignore
 *   testNullAddedFeatures                 — null addedFeatures → no ignored features
 *   testExplicitFeaturesNotIgnored        — explicit features are never ignored
 *   testOpRatioAbove30xAtF500             — defect/fixed >= 30× at F=500 (50× theoretical)
 */
public class Libvirt0001Test {

    /**
     * Shared tallies updated by assertTrue and read by main after all checks have run.
     */
    static int passed = 0;
    static int failed = 0;

    /**
     * Records the outcome instead of throwing, so one failed check never stops the ones after it.
     */
    static void assertTrue(String name, boolean cond) {
        if (cond) { System.out.println("  PASS: " + name); passed++; }
        else      { System.out.println("  FAIL: " + name); failed++; }
    }

    public static void main(String[] args) {
        System.out.println("libvirt-0001 unit tests");
        System.out.println("=".repeat(50));
        testDefectiveCountsCorrectly();
        testFixedCountsCorrectly();
        testBothFindSameIgnoredSet();
        testNullAddedFeatures();
        testExplicitFeaturesNotIgnored();
        testOpRatioAbove30xAtF500();
        System.out.println();
        System.out.printf("Result: %d passed, %d failed%n", passed, failed);
        // A nonzero exit status lets a caller that runs this class detect failure.
        if (failed > 0) System.exit(1);
    }

    static void testDefectiveCountsCorrectly() {
        System.out.println("\n--- testDefectiveCountsCorrectly ---");
        int f = 10, a = 3;
        var fm   = Libvirt0001CpuUpdateLiveAlgorithm.buildFeatureMap(f);
        var arr  = Libvirt0001CpuUpdateLiveAlgorithm.buildAddedArray(fm, a);
        var d = new Libvirt0001CpuUpdateLiveAlgorithm.DefectiveUpdateLive();
        d.computeIgnored(fm, arr, new HashSet<>());
        assertTrue("Defective comparisons = 27 at F=" + f + ", A=" + a + ": " + d.comparisons,
            d.comparisons == 27);
    }

    static void testFixedCountsCorrectly() {
        System.out.println("\n--- testFixedCountsCorrectly ---");
        int f = 10, a = 3;
        var fm  = Libvirt0001CpuUpdateLiveAlgorithm.buildFeatureMap(f);
        var set = Libvirt0001CpuUpdateLiveAlgorithm.buildAddedSet(fm, a);
        var fx  = new Libvirt0001CpuUpdateLiveAlgorithm.FixedUpdateLive();
        // The fixed class counts one lookup per map entry, explicit or not, so the expected value
        // is f rather than a.
        fx.computeIgnored(fm, set, new HashSet<>());
        assertTrue("Fixed comparisons = F = " + f + ": " + fx.comparisons, fx.comparisons == f);
    }

    static void testBothFindSameIgnoredSet() {
        System.out.println("\n--- testBothFindSameIgnoredSet ---");
        int f = 50, a = 15;
        var fm   = Libvirt0001CpuUpdateLiveAlgorithm.buildFeatureMap(f);
        var arr  = Libvirt0001CpuUpdateLiveAlgorithm.buildAddedArray(fm, a);
        var set  = Libvirt0001CpuUpdateLiveAlgorithm.buildAddedSet(fm, a);
        // feat-0 and feat-5 lie inside the first 15 added names, so both must drop out; the
        // expected set is feat-1 to feat-14 without feat-5, 13 names.
        Set<String> explicit = new HashSet<>(List.of("feat-0", "feat-5"));

        var defIgnored = new Libvirt0001CpuUpdateLiveAlgorithm.DefectiveUpdateLive()
            .computeIgnored(fm, arr, explicit);
        var fixIgnored = new Libvirt0001CpuUpdateLiveAlgorithm.FixedUpdateLive()
            .computeIgnored(fm, set, explicit);

        // Set.equals compares contents, so the two HashSets match regardless of the order names
        // were added.
        assertTrue("Both produce same ignored set", defIgnored.equals(fixIgnored));
        assertTrue("Explicit feat-0 not ignored", !defIgnored.contains("feat-0"));
        assertTrue("Explicit feat-5 not ignored", !fixIgnored.contains("feat-5"));
        assertTrue("feat-1 (added, non-explicit) is ignored", defIgnored.contains("feat-1"));
    }

    static void testNullAddedFeatures() {
        System.out.println("\n--- testNullAddedFeatures ---");
        var fm = Libvirt0001CpuUpdateLiveAlgorithm.buildFeatureMap(5);
        var d = new Libvirt0001CpuUpdateLiveAlgorithm.DefectiveUpdateLive();
        // With a null array the defective loop continues before any scan, so its counter stays 0;
        // the fixed class below still counts 5.
        var ignored = d.computeIgnored(fm, null, new HashSet<>());
        assertTrue("Null added → no ignored (defective): " + ignored.size(), ignored.isEmpty());
        var f = new Libvirt0001CpuUpdateLiveAlgorithm.FixedUpdateLive();
        var ignored2 = f.computeIgnored(fm, null, new HashSet<>());
        assertTrue("Null added → no ignored (fixed): " + ignored2.size(), ignored2.isEmpty());
    }

    static void testExplicitFeaturesNotIgnored() {
        System.out.println("\n--- testExplicitFeaturesNotIgnored ---");
        // Hand-written names keep the expected result small enough to state exactly: a and b are
        // added, a is explicit, c and d are in neither.
        var fm = List.of("a", "b", "c", "d");
        String[] arr = {"a", "b"};
        var set = new HashSet<>(List.of("a", "b"));
        Set<String> explicit = new HashSet<>(List.of("a"));
        var ignored = new Libvirt0001CpuUpdateLiveAlgorithm.DefectiveUpdateLive()
            .computeIgnored(fm, arr, explicit);
        assertTrue("Only 'b' ignored (a is explicit): ignored=" + ignored,
            ignored.equals(Set.of("b")));
        var fixIgnored = new Libvirt0001CpuUpdateLiveAlgorithm.FixedUpdateLive()
            .computeIgnored(fm, set, explicit);
        assertTrue("Only 'b' ignored by fixed (a is explicit): ignored=" + fixIgnored,
            fixIgnored.equals(Set.of("b")));
    }

    static void testOpRatioAbove30xAtF500() {
        System.out.println("\n--- testOpRatioAbove30x at F=500, A=50 ---");
        int f = 500, a = 50;
        var fm   = Libvirt0001CpuUpdateLiveAlgorithm.buildFeatureMap(f);
        var arr  = Libvirt0001CpuUpdateLiveAlgorithm.buildAddedArray(fm, a);
        var set  = Libvirt0001CpuUpdateLiveAlgorithm.buildAddedSet(fm, a);
        var d = new Libvirt0001CpuUpdateLiveAlgorithm.DefectiveUpdateLive();
        d.computeIgnored(fm, arr, new HashSet<>());
        var fx = new Libvirt0001CpuUpdateLiveAlgorithm.FixedUpdateLive();
        fx.computeIgnored(fm, set, new HashSet<>());
        // Worked numbers: defective costs 1+…+50 = 1275 for the matched names plus 450×50 = 22500
        // for the rest, 23775 in all, against 500, a ratio near 47.6.
        double ratio = (double) d.comparisons / Math.max(fx.comparisons, 1);
        System.out.printf("  defective=%d, fixed=%d, ratio=%.1f×%n",
            d.comparisons, fx.comparisons, ratio);
        assertTrue("Op-count ratio >= 30× at F=500, A=50: " + ratio, ratio >= 30.0);
    }
}
