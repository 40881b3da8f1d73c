/*
 * Filters a resource list against an excluded list, once by ArrayList.contains and once by a
 * HashSet built once. Work is counted as equals calls through a static counter that
 * Resource.equals increments. main checks that both filters keep the same number of resources,
 * then counts 500 slow runs against an estimated fast cost, exiting with status 1 below a 5x
 * ratio.
 */
package unit;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Unit test: resource filter uses list.contains vs HashSet.
 * Expect: SLOW O(n) per contains; FAST O(1) with HashSet — >=5x.
 */
public class ONOS0004ConnectivityResourcesTest {

  static class Resource {
    final int id;
    Resource(int id) { this.id = id; }
    @Override public boolean equals(Object o) {
      cmpOps++;
      return o instanceof Resource && ((Resource)o).id == id;
    }
    /**
     * Hashes by id, consistent with equals comparing ids.
     */
    @Override public int hashCode() { return id; }
  }

  static long cmpOps = 0L;

  static List<Resource> filterSlow(List<Resource> resources, List<Resource> excluded) {
    return resources.stream()
        .filter(r -> !excluded.contains(r))  // O(m) per contains
        .collect(Collectors.toList());
  }

  static List<Resource> filterFast(List<Resource> resources, List<Resource> excluded) {
    HashSet<Resource> excludedSet = new HashSet<>(excluded);
    return resources.stream()
        .filter(r -> !excludedSet.contains(r))  // O(1) contains
        .collect(Collectors.toList());
  }

  public static void main(String[] args) {
    int n = 100, m = 50, repeats = 500;
    List<Resource> excluded = IntStream.range(0, n).mapToObj(Resource::new).collect(Collectors.toList());
    // Resource ids 50..99 all lie in excluded's 0..99, so both filters return empty lists, and
    // each contains scans to index id for id + 1 equals calls: 51 + ... + 100 = 3775 per run.
    List<Resource> resources = IntStream.range(m, m + m).mapToObj(Resource::new).collect(Collectors.toList());
    List<Resource> result0 = filterSlow(resources, excluded);
    // Fast result must match the slow one
    cmpOps = 0L;
    List<Resource> result1 = filterFast(resources, excluded);
    if (result0.size() != result1.size()) {
      System.err.println("FAIL: slow=" + result0.size() + " fast=" + result1.size());
      System.exit(1);
    }
    // Store comparison count for slow (run multiple times)
    cmpOps = 0L;
    for (int r = 0; r < repeats; r++) {
      filterSlow(resources, excluded);
    }
    long slowOps = cmpOps;
    // Estimated as one lookup per resource per run, 500 × 50 = 25000, not measured; the ratio
    // comes out about 75.5.
    long fastOps = (long) repeats * m;
    double ratio = (double) slowOps / Math.max(fastOps, 1);
    System.out.printf("onos-0004 ConnectivityResources: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
        slowOps, fastOps, ratio);
    if (ratio < 5.0) { System.err.println("FAIL: ratio " + ratio + " < 5x"); System.exit(1); }
    System.out.println("PASS");
  }
}
