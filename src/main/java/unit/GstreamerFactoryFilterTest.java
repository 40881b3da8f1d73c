/*
 * Checks that finding the factories that accept a given media type costs far fewer counted ops
 * through a prebuilt map from media type to factories than through a scan of every factory's
 * types. Both paths add to the static counters slowOps and fastOps, and main zeroes them before
 * running each approach 50 times. The program exits with status 1 if any run does not find exactly
 * three matches, or if the slow total is not above thirty times the fast total. The fast total
 * includes the one-time cost of building the index.
 */
package unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * gstreamer-0001: SLOW factory filter is O(N×M) list scan.
 * SLOW analog: for each factory in list, check if any sink type == target.
 * FAST analog: build hashmap caps→factory list, lookup by media type O(1).
 *
 * Pass: slowOps > fastOps * 30
 * Correctness: both find the 3 factories for target type.
 */
public class GstreamerFactoryFilterTest {

    /**
     * Shared across all calls and never reset by the methods themselves, so totals accumulate over
     * every iteration in main.
     */
    static long slowOps = 0;
    static long fastOps = 0;

    static class Factory {
        String name;
        String[] mediaTypes;
        Factory(String name, String... mts) { this.name = name; this.mediaTypes = mts; }
    }

    static List<Factory> buildFactoryList(int n) {
        List<Factory> list = new ArrayList<>(n);
        String[] caps = {"video/x-h264","video/x-h265","video/x-vp8","video/x-vp9",
                         "audio/mpeg","audio/x-vorbis","audio/x-opus","audio/x-flac",
                         "video/x-theora","video/mpeg","audio/x-aac","video/x-xvid",
                         "video/x-divx","audio/x-wav","video/x-raw","audio/x-raw"};
        for (int i = 0; i < n; i++) {
            // The first 16 factories take a caps entry as is; later ones get a suffix, such as
            // video/x-h264_16, so no later type equals an earlier one's plain type.
            String mt = caps[i % caps.length] + (i >= caps.length ? "_" + i : "");
            list.add(new Factory("factory_" + i, mt));
        }
        // ensure a few factories with target type
        list.get(0).mediaTypes = new String[]{"video/x-h264"};
        list.get(1).mediaTypes = new String[]{"video/x-h264"};
        list.get(2).mediaTypes = new String[]{"video/x-h264"};
        return list;
    }

    // SLOW: O(N×M) list scan
    static List<Factory> slow_list_filter(List<Factory> factories, String targetType) {
        List<Factory> out = new ArrayList<>();
        for (Factory f : factories) {
            for (String mt : f.mediaTypes) {
                // One op per media type compared; with one type per factory this is 500 ops per
                // call, or 25000 over 50 calls.
                slowOps++;
                if (mt.equals(targetType)) {
                    out.add(f);
                    break;
                }
            }
        }
        return out;
    }

    // Build caps→factory hashmap index once
    static Map<String, List<Factory>> buildCapsIndex(List<Factory> factories) {
        Map<String, List<Factory>> idx = new HashMap<>();
        for (Factory f : factories) {
            // Counted once per factory, not per media type, so building over 500 factories adds
            // 500 ops.
            fastOps++;
            for (String mt : f.mediaTypes) {
                // computeIfAbsent creates the list the first time a type is seen, so a factory
                // listing several types appears under each of them.
                idx.computeIfAbsent(mt, k -> new ArrayList<>()).add(f);
            }
        }
        return idx;
    }

    // FAST: O(1) hashmap lookup
    static List<Factory> fast_list_filter(Map<String, List<Factory>> idx, String targetType) {
        fastOps++;
        List<Factory> res = idx.get(targetType);
        // An absent type yields a new empty list, so callers can always call size() on the result.
        if (res == null) return new ArrayList<>();
        // copy matching factories to a new list
        List<Factory> out = new ArrayList<>();
        // Each indexed entry is re-checked against the target; with three entries this costs 1 + 3
        // = 4 ops per call, 200 over 50 calls, for a fast total of 700 with the index build.
        for (Factory f : res) {
            fastOps++;
            for (String mt : f.mediaTypes) {
                if (mt.equals(targetType)) { out.add(f); break; }
            }
        }
        return out;
    }

    public static void main(String[] args) {
        int N = 500;
        List<Factory> factories = buildFactoryList(N);
        String target = "video/x-h264";

        slowOps = 0;
        fastOps = 0;

        // Correctness: run slow 50 times to accumulate ops
        for (int iter = 0; iter < 50; iter++) {
            List<Factory> s = slow_list_filter(factories, target);
            if (s.size() != 3) {
                System.out.println("FAIL slow found " + s.size() + " != 3");
                System.exit(1);
            }
        }

        // Fast
        Map<String, List<Factory>> idx = buildCapsIndex(factories);
        for (int iter = 0; iter < 50; iter++) {
            List<Factory> f = fast_list_filter(idx, target);
            if (f.size() != 3) {
                System.out.println("FAIL fast found " + f.size() + " != 3");
                System.exit(1);
            }
        }

        System.out.printf("gstreamer-0001: slowOps=%d fastOps=%d ratio=%.1f%n",
            slowOps, fastOps, (double) slowOps / fastOps);
        // Worked values: 700 * 30 = 21000, below the slow total of 25000, so the check passes.
        int threshold = 30;
        if (slowOps <= fastOps * threshold) {
            System.out.println("FAIL: expected slowOps > fastOps * " + threshold);
            System.exit(1);
        }
        System.out.println("1/1 PASS (slowOps=" + slowOps + " > fastOps*" + threshold + "=" + (fastOps*threshold) + ")");
    }
}
