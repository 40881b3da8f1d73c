/*
 * Counts the comparisons taken by two ways of turning CPU feature names into positions in a
 * feature list, and prints the counts per list size. One class walks the list for each name; the
 * other asks a name-to-position map built from that list. Both keep the CPU order and skip names
 * they cannot find. For each size, main builds the list, the map and a CPU list from the list's
 * tail, then divides one counter by the other.
 */
package defects.libvirt.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Direct benchmark of libvirt-0002: x86FeatureFind O(C×F).
 *
 * Defective: for each of C cpu->features, scans featureNames[F] with String.equals.
 *   C calls × F map entries × O(L) per string comparison = O(C×F×L).
 * Fixed: HashMap<String,Integer> lookup = O(L) per feature; total O(C×L).
 */
public class Libvirt0002CpuFeatureFindAlgorithm {

    public static class DefectiveFeatureFind {
        /**
         * Reset on every call and left holding that call's total; main reads it after each call on
         * a reused instance.
         */
        public int comparisons;

        // Returns indices of each cpuFeature found in featureNames
        public List<Integer> resolveFeatures(List<String> cpuFeatures, List<String> featureNames) {
            comparisons = 0;
            List<Integer> result = new ArrayList<>();
            for (String cpuFeat : cpuFeatures) {
                int idx = -1;
                for (int j = 0; j < featureNames.size(); j++) {
                    comparisons++;
                    // Ends the scan at the first equal name, so a name at position j costs j+1
                    // comparisons and an absent one costs the full list size.
                    if (featureNames.get(j).equals(cpuFeat)) { idx = j; break; }
                }
                if (idx >= 0) result.add(idx);
            }
            return result;
        }
    }

    public static class FixedFeatureFind {
        public int comparisons;

        public List<Integer> resolveFeatures(List<String> cpuFeatures,
                                              Map<String, Integer> featureIndex) {
            comparisons = 0;
            List<Integer> result = new ArrayList<>();
            for (String cpuFeat : cpuFeatures) {
                // One count per CPU name, whether or not the map has it.
                comparisons++;
                Integer idx = featureIndex.get(cpuFeat);
                if (idx != null) result.add(idx);
            }
            return result;
        }
    }

    public static List<String> buildMapFeatureList(int f) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < f; i++) list.add("map-feat-" + i);
        return list;
    }

    public static Map<String, Integer> buildFeatureIndex(List<String> featureList) {
        Map<String, Integer> map = new HashMap<>();
        // If a name repeats, the later put overwrites the earlier one, so the map keeps the last
        // position while a linear scan stops at the first.
        for (int i = 0; i < featureList.size(); i++) map.put(featureList.get(i), i);
        return map;
    }

    // A CPU whose features are the LAST c entries in the map (worst case for defective)
    public static List<String> buildCpuFeatures(List<String> mapList, int c) {
        List<String> cpu = new ArrayList<>();
        // Take from end of map to force worst-case scan depth
        int start = Math.max(0, mapList.size() - c);
        for (int i = start; i < mapList.size(); i++) cpu.add(mapList.get(i));
        return cpu;
    }

    public static void main(String[] args) {
        System.out.println("libvirt-0002: x86ModelFromCPU x86FeatureFind O(C×F) vs O(C)");
        System.out.println("=".repeat(60));

        int[] featureSizes = {100, 300, 500, 800};
        int cpuFeatures = 100;

        DefectiveFeatureFind defective = new DefectiveFeatureFind();
        FixedFeatureFind fixed = new FixedFeatureFind();

        System.out.printf("%-8s  %-8s  %-12s  %-12s  %-8s%n",
            "F", "C", "Defect ops", "Fixed ops", "Ratio");
        for (int f : featureSizes) {
            List<String> mapList = buildMapFeatureList(f);
            Map<String, Integer> featureIndex = buildFeatureIndex(mapList);
            List<String> cpu = buildCpuFeatures(mapList, cpuFeatures);
            defective.resolveFeatures(cpu, mapList);
            fixed.resolveFeatures(cpu, featureIndex);
            // At F=100 all 100 names are taken, giving 1+…+100 = 5050 against 100, a ratio of
            // 50.5; larger F pushes each match deeper into the list.
            double ratio = (double) defective.comparisons / Math.max(fixed.comparisons, 1);
            System.out.printf("%-8d  %-8d  %-12d  %-12d  %.1f×%n",
                f, cpuFeatures, defective.comparisons, fixed.comparisons, ratio);
        }
    }
}
