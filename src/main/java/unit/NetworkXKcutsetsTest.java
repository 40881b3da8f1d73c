/*
 * Counts the work of deduplicating repeated three-element cuts with a list scan and with a hash
 * set keyed by array contents. It exits with status 1 unless both keep the same number of distinct
 * cuts and the scan costs at least 5 times as many operations.
 */
package unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NetworkX k-cutsets: seen.includes? vs HashSet.
 * Expect: defective includes? O(m) per check; fixed O(1).
 */
public class NetworkXKcutsetsTest {

  static boolean seenContainsSlow(List<int[]> seen, int[] cut) {
    for (int[] cs : seen) {
      // cmpOps is a static counter that adds one per stored cut compared, up to the first match.
      cmpOps++;
      if (Arrays.equals(cs, cut)) return true;
    }
    return false;
  }

  // Wrapper for int[] so Arrays.equals/hashCode are used in HashSet
  static class IntArrayKey {
    final int[] arr;
    /**
     * Stores the reference, so the array must not change while the key is in a set, or its hash no
     * longer matches.
     */
    IntArrayKey(int[] a) { this.arr = a; }
    @Override
    public int hashCode() { return Arrays.hashCode(arr); }
    @Override
    public boolean equals(Object o) {
      return o instanceof IntArrayKey && Arrays.equals(arr, ((IntArrayKey) o).arr);
    }
  }

  static long cmpOps = 0L;

  public static void main(String[] args) {
    int iter = 2000, distinct = 200;
    // Pre-build distinct cuts as int[]
    int[][] cuts = new int[distinct][];
    for (int k = 0; k < distinct; k++)
      cuts[k] = new int[]{k, k + 1000, k + 2000};

    // Slow: seen.includes?(cut) with List<int[]>
    List<int[]> seenSlow = new ArrayList<>();
    cmpOps = 0L;
    // The first 200 iterations miss after scanning 0..199 entries (19900), then 1800 hits stop at
    // index k % 200 (9 × 20100), so slowOps is 200800 against 2000 fast ops, a ratio of about
    // 100.4.
    for (int k = 0; k < iter; k++) {
      int[] cut = cuts[k % distinct];
      if (!seenContainsSlow(seenSlow, cut))
        seenSlow.add(Arrays.copyOf(cut, cut.length));
    }
    long slowOps = cmpOps;

    // Fast: HashSet<IntArrayKey>
    Set<IntArrayKey> seenFast = new HashSet<>();
    long fastOps = 0L;
    for (int k = 0; k < iter; k++) {
      int[] cut = cuts[k % distinct];
      IntArrayKey key = new IntArrayKey(cut);
      fastOps++;
      seenFast.add(key);
    }

    double ratio = (double) slowOps / Math.max(fastOps, 1);
    System.out.printf("nx-0002 kcutsets seen: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
        slowOps, fastOps, ratio);
    if (seenSlow.size() != seenFast.size()) {
      System.err.printf("FAIL: distinct cuts slow=%d fast=%d%n", seenSlow.size(), seenFast.size());
      System.exit(1);
    }
    if (ratio < 5.0) { System.err.printf("FAIL: ratio %.1f < 5x%n", ratio); System.exit(1); }
    System.out.println("PASS");
  }
}
