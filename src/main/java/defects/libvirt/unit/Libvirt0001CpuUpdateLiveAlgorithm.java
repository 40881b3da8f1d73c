/*
 * Counts the feature-name comparisons taken by two ways of picking out ignored features, and
 * prints the two counts side by side. Both classes walk the same feature list and skip names in
 * the explicit set. They collect names that also appear among the added features: one scans an
 * array for every name, the other asks a hash set once per name. For each size, main builds shared
 * inputs with the static builders, runs both classes on them and divides one counter by the other.
 */
package defects.libvirt.unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Direct benchmark of libvirt-0001: virCPUx86UpdateLive addedFeatures O(F×A).
 *
 * Defective: for each of F map entries, scans addedFeatures[A] with String.equals.
 *   String.equals on each element: O(1) reference check + O(L) char scan.
 * Fixed: HashSet.contains O(L) per lookup; total O(F).
 */
public class Libvirt0001CpuUpdateLiveAlgorithm {

    public static class DefectiveUpdateLive {
        /**
         * Reset at the start of each call, so after a call it holds only that call's count; main
         * reuses one instance across all sizes.
         */
        public int comparisons;

        public Set<String> computeIgnored(List<String> mapFeatures, String[] addedFeatures,
                                          Set<String> explicitFeatures) {
            comparisons = 0;
            Set<String> ignored = new HashSet<>();
            for (String feature : mapFeatures) {
                // Explicit names are skipped before any comparison is counted, so they add nothing
                // to this counter.
                if (explicitFeatures.contains(feature)) continue;
                if (addedFeatures == null) continue;
                for (String added : addedFeatures) {
                    comparisons++;
                    // The break stops at the first match, so a name found at array position k
                    // costs k+1 comparisons and a missing name costs the whole array length.
                    if (added.equals(feature)) {
                        ignored.add(feature);
                        break;
                    }
                }
            }
            return ignored;
        }
    }

    public static class FixedUpdateLive {
        public int comparisons;

        public Set<String> computeIgnored(List<String> mapFeatures, Set<String> addedFeaturesSet,
                                          Set<String> explicitFeatures) {
            comparisons = 0;
            Set<String> ignored = new HashSet<>();
            for (String feature : mapFeatures) {
                // Counted before the explicit check, so the total equals the map size whatever the
                // explicit set holds.
                comparisons++;
                if (explicitFeatures.contains(feature)) continue;
                if (addedFeaturesSet != null && addedFeaturesSet.contains(feature)) {
                    ignored.add(feature);
                }
            }
            return ignored;
        }
    }

    public static List<String> buildFeatureMap(int f) {
        List<String> map = new ArrayList<>();
        for (int i = 0; i < f; i++) map.add("feat-" + i);
        return map;
    }

    public static String[] buildAddedArray(List<String> featureMap, int a) {
        String[] arr = new String[a];
        // Takes the first a map names, so a must not exceed the map size or get throws; those
        // early names are also the ones the array scan matches cheaply.
        for (int i = 0; i < a; i++) arr[i] = featureMap.get(i);
        return arr;
    }

    public static Set<String> buildAddedSet(List<String> featureMap, int a) {
        Set<String> s = new HashSet<>();
        for (int i = 0; i < a; i++) s.add(featureMap.get(i));
        return s;
    }

    public static void main(String[] args) {
        System.out.println("libvirt-0001: virCPUx86UpdateLive addedFeatures O(F×A) vs O(F)");
        System.out.println("=".repeat(60));

        int[] featureCounts = {100, 300, 500, 800};
        int added = 50;

        DefectiveUpdateLive defective = new DefectiveUpdateLive();
        FixedUpdateLive fixed = new FixedUpdateLive();

        System.out.printf("%-8s  %-8s  %-12s  %-12s  %-8s%n",
            "F", "A", "Defect ops", "Fixed ops", "Ratio");
        for (int f : featureCounts) {
            List<String> fm = buildFeatureMap(f);
            String[] arr = buildAddedArray(fm, added);
            Set<String> set = buildAddedSet(fm, added);
            Set<String> explicit = new HashSet<>();

            defective.computeIgnored(fm, arr, explicit);
            fixed.computeIgnored(fm, set, explicit);
            // Math.max keeps the divisor at least 1 for an empty map; at F=100, A=50 the counts
            // are 1+…+50 + 50×50 = 3775 against 100.
            double ratio = (double) defective.comparisons / Math.max(fixed.comparisons, 1);
            System.out.printf("%-8d  %-8d  %-12d  %-12d  %.1f×%n",
                f, added, defective.comparisons, fixed.comparisons, ratio);
        }
    }
}
