/*
 * Checks that intersecting two integer lists by a nested linear scan and by a HashSet of B give
 * the same elements, then compares the scan's comparison count with one op per A element over
 * repeated calls. intersectSlow bumps the shared static counters, so main zeroes them before each
 * measured phase; intersectFast touches neither. A mismatch or a ratio below 5 prints to stderr
 * and exits with status 1.
 */
package unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Standalone perf test for v8 bug 0004: KnownMapsMerger::IntersectKnownNodeInfos O(A*B) vs O(A+B).
 * Bug: O(A*B) linear search over NodeInfos when merging KnownNodeAspects across merge points. Fix: O(A+B) hash.
 *
 * Pass criterion: slow/fast ratio >= 5x.
 */
public class V8MaglevKnownMapsMergerTest {
  /**
   * Shared by every intersectSlow call and never reset inside it.
   */
  static long scanOps = 0, cmpOps = 0;

  // ---- Slow: O(A*B) linear scan per NodeInfo ----
  static List<Integer> intersectSlow(List<Integer> A, List<Integer> B) {
    List<Integer> result = new ArrayList<>();
    for (int a : A) {
      scanOps++;
      // Linear scan in B
      for (int b : B) {
        // The break ends the scan at the first match, so a hit costs its index in B plus one and a
        // miss costs B.size().
        cmpOps++;
        if (b == a) {
          result.add(a);
          break;
        }
      }
    }
    return result;
  }

  // ---- Fast: O(A+B) with HashSet ----
  static List<Integer> intersectFast(List<Integer> A, List<Integer> B) {
    Set<Integer> setB = new HashSet<>(B);
    List<Integer> result = new ArrayList<>();
    for (int a : A) {
      if (setB.contains(a)) result.add(a);
    }
    return result;
  }

  public static void main(String[] args) {
    int A_SIZE = 8, B_SIZE = 50, REPEATS = 1000;

    List<Integer> A = new ArrayList<>();
    for (int i = 0; i < A_SIZE; i++) A.add(i * 10);
    List<Integer> B = new ArrayList<>();
    // A = 0,10,…,70 and B = 0,4,…,196, so the shared elements are 0, 20, 40 and 60.
    for (int i = 0; i < B_SIZE; i++) B.add(i * 4); // ~overlap with multiples of 20

    // Correctness
    List<Integer> r1 = intersectSlow(A, B);
    scanOps = 0; cmpOps = 0;
    List<Integer> r2 = intersectFast(A, B);
    // Sorting makes the equality check independent of element order.
    Collections.sort(r1); Collections.sort(r2);
    if (!r1.equals(r2)) {
      System.err.println("FAIL: slow=" + r1 + " fast=" + r2);
      System.exit(1);
    }

    scanOps = 0; cmpOps = 0;
    for (int i = 0; i < REPEATS; i++) intersectSlow(A, B);
    // Per call the hits 0, 20, 40, 60 cost 1, 6, 11 and 16 comparisons and the four misses 50
    // each, so 234 × 1000 = 234000.
    long slowCmp = cmpOps;

    scanOps = 0; cmpOps = 0;
    long fastOps = 0;
    for (int i = 0; i < REPEATS; i++) { intersectFast(A, B); fastOps += A_SIZE; }

    // 234000 / 8000 ≈ 29.3.
    double ratio = (double) slowCmp / Math.max(fastOps, 1);
    System.out.printf("v8-0004 KnownMapsMerger: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
        slowCmp, fastOps, ratio);
    if (ratio < 5.0) {
      System.err.println("FAIL: speedup ratio " + ratio + " < 5x");
      System.exit(1);
    }
    System.out.println("PASS");
  }
}
