/*
 * Runs six checks on the two feature-resolving classes, printing a pass or fail line per check and
 * a final tally. Most checks use the benchmark's builders to make a feature list, its
 * name-to-position map and a CPU list from the list's tail. They then compare the returned
 * positions or the public counters. assertTrue counts failures instead of throwing, so all checks
 * run, and main exits with status 1 if any failed.
 */
package defects.libvirt.unit;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unit tests for libvirt-0002: x86FeatureFind O(C×F) vs O(C).
 *
 * Test classes:
 *   testDefectiveCountsCorrectly          — 27 comparisons at F=10, C=3 (worst case: features at end of map)
 *   testFixedCountsCorrectly              — C comparisons
 *   testBothResolveToSameIndices          — both find the same feature indices
 *   testMissingFeatureHandled             — feature absent from map is skipped
 *   testOpRatioAbove200xAtF500            — defect/fixed >= 200× at F=500, C=100 (theoretical 500×)
 *   testEmptyCpuFeatures                  — no CPU features → empty result
 */
public class Libvirt0002Test {

    /**
     * Tallies shared by every check through assertTrue and printed by main at the end.
     */
    static int passed = 0;
    static int failed = 0;

    /**
     * Never throws, so a failed check does not stop later ones.
     */
    static void assertTrue(String name, boolean cond) {
        if (cond) { System.out.println("  PASS: " + name); passed++; }
        else      { System.out.println("  FAIL: " + name); failed++; }
    }

    public static void main(String[] args) {
        System.out.println("libvirt-0002 unit tests");
        System.out.println("=".repeat(50));
        testDefectiveCountsCorrectly();
        testFixedCountsCorrectly();
        testBothResolveToSameIndices();
        testMissingFeatureHandled();
        testOpRatioAbove200xAtF500();
        testEmptyCpuFeatures();
        System.out.println();
        System.out.printf("Result: %d passed, %d failed%n", passed, failed);
        // The nonzero exit status is how a caller running this class sees a failure.
        if (failed > 0) System.exit(1);
    }

    static void testDefectiveCountsCorrectly() {
        System.out.println("\n--- testDefectiveCountsCorrectly ---");
        int f = 10, c = 3;
        // cpuFeatures = last 3 in map → found at positions 7,8,9 → 8+9+10 = 27 comparisons
        var mapList = Libvirt0002CpuFeatureFindAlgorithm.buildMapFeatureList(f);
        var cpu = Libvirt0002CpuFeatureFindAlgorithm.buildCpuFeatures(mapList, c);
        var d = new Libvirt0002CpuFeatureFindAlgorithm.DefectiveFeatureFind();
        d.resolveFeatures(cpu, mapList);
        assertTrue("Defective comparisons = 27 at F=" + f + ", C=" + c + " (worst case): " + d.comparisons,
            d.comparisons == 27);
    }

    static void testFixedCountsCorrectly() {
        System.out.println("\n--- testFixedCountsCorrectly ---");
        int f = 10, c = 3;
        var mapList = Libvirt0002CpuFeatureFindAlgorithm.buildMapFeatureList(f);
        var featureIndex = Libvirt0002CpuFeatureFindAlgorithm.buildFeatureIndex(mapList);
        var cpu = Libvirt0002CpuFeatureFindAlgorithm.buildCpuFeatures(mapList, c);
        var fx = new Libvirt0002CpuFeatureFindAlgorithm.FixedFeatureFind();
        // Expected count is c, not f: one map lookup per CPU name, here map-feat-7 to map-feat-9.
        fx.resolveFeatures(cpu, featureIndex);
        assertTrue("Fixed comparisons = C = " + c + ": " + fx.comparisons, fx.comparisons == c);
    }

    static void testBothResolveToSameIndices() {
        System.out.println("\n--- testBothResolveToSameIndices ---");
        int f = 50, c = 20;
        var mapList = Libvirt0002CpuFeatureFindAlgorithm.buildMapFeatureList(f);
        var featureIndex = Libvirt0002CpuFeatureFindAlgorithm.buildFeatureIndex(mapList);
        // With f=50 and c=20 the CPU list is map-feat-30 to map-feat-49, so both should return
        // positions 30 to 49.
        var cpu = Libvirt0002CpuFeatureFindAlgorithm.buildCpuFeatures(mapList, c);

        var defResult = new Libvirt0002CpuFeatureFindAlgorithm.DefectiveFeatureFind()
            .resolveFeatures(cpu, mapList);
        var fixResult = new Libvirt0002CpuFeatureFindAlgorithm.FixedFeatureFind()
            .resolveFeatures(cpu, featureIndex);

        // Sorting mutates the returned ArrayLists so the list equality below does not depend on
        // order; both already come back in CPU order.
        Collections.sort(defResult);
        Collections.sort(fixResult);
        assertTrue("Both resolve same indices: def=" + defResult + " fix=" + fixResult,
            defResult.equals(fixResult));
        assertTrue("Resolved count = C = " + c, defResult.size() == c);
    }

    static void testMissingFeatureHandled() {
        System.out.println("\n--- testMissingFeatureHandled ---");
        var mapList = List.of("feat-a", "feat-b", "feat-c");
        var featureIndex = Map.of("feat-a", 0, "feat-b", 1, "feat-c", 2);
        // The middle name is absent: the defective scan spends all 3 comparisons on it before
        // skipping, for 1+3+3 = 7 in total, and the map lookup returns null.
        var cpu = List.of("feat-a", "feat-MISSING", "feat-c");

        var defResult = new Libvirt0002CpuFeatureFindAlgorithm.DefectiveFeatureFind()
            .resolveFeatures(cpu, mapList);
        var fixResult = new Libvirt0002CpuFeatureFindAlgorithm.FixedFeatureFind()
            .resolveFeatures(cpu, featureIndex);

        assertTrue("Missing feature skipped (defective): size=2, got=" + defResult.size(), defResult.size() == 2);
        assertTrue("Missing feature skipped (fixed): size=2, got=" + fixResult.size(), fixResult.size() == 2);
        // contains checks membership only; the size checks above rule out extra entries.
        assertTrue("Both return {0,2}", defResult.contains(0) && defResult.contains(2)
            && fixResult.contains(0) && fixResult.contains(2));
    }

    static void testOpRatioAbove200xAtF500() {
        System.out.println("\n--- testOpRatioAbove200x at F=500, C=100 ---");
        int f = 500, c = 100;
        var mapList = Libvirt0002CpuFeatureFindAlgorithm.buildMapFeatureList(f);
        var featureIndex = Libvirt0002CpuFeatureFindAlgorithm.buildFeatureIndex(mapList);
        // Last c features → worst case for defective
        var cpu = Libvirt0002CpuFeatureFindAlgorithm.buildCpuFeatures(mapList, c);
        var d = new Libvirt0002CpuFeatureFindAlgorithm.DefectiveFeatureFind();
        d.resolveFeatures(cpu, mapList);
        var fx = new Libvirt0002CpuFeatureFindAlgorithm.FixedFeatureFind();
        fx.resolveFeatures(cpu, featureIndex);
        // Worked numbers: the CPU names sit at positions 400 to 499, costing 401+…+500 = 45050
        // comparisons against 100 lookups, a ratio of 450.5.
        double ratio = (double) d.comparisons / Math.max(fx.comparisons, 1);
        System.out.printf("  defective=%d, fixed=%d, ratio=%.1f×%n",
            d.comparisons, fx.comparisons, ratio);
        assertTrue("Op-count ratio >= 200× at F=500, C=100: " + ratio, ratio >= 200.0);
    }

    static void testEmptyCpuFeatures() {
        System.out.println("\n--- testEmptyCpuFeatures ---");
        var mapList = Libvirt0002CpuFeatureFindAlgorithm.buildMapFeatureList(10);
        var featureIndex = Libvirt0002CpuFeatureFindAlgorithm.buildFeatureIndex(mapList);
        // The explicit String type argument makes var infer List<String>; without it the call
        // would infer List<Object>, which the resolveFeatures parameters do not accept.
        var cpu = Collections.<String>emptyList();
        var defResult = new Libvirt0002CpuFeatureFindAlgorithm.DefectiveFeatureFind()
            .resolveFeatures(cpu, mapList);
        var fixResult = new Libvirt0002CpuFeatureFindAlgorithm.FixedFeatureFind()
            .resolveFeatures(cpu, featureIndex);
        // An empty CPU list means the outer loops never run, so both return empty lists and leave
        // their counters at 0.
        assertTrue("Empty CPU features → empty result (defective)", defResult.isEmpty());
        assertTrue("Empty CPU features → empty result (fixed)", fixResult.isEmpty());
    }
}
