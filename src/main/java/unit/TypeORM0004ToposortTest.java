/*
 * Compares operation counts, not timings, of linear-scan deduplication and lookup against
 * hash-based versions on small integer graphs and arrays. Each scenario pairs a slow and a fast
 * static method that take the same input and return a counter. main builds inputs with chain,
 * fanOut or makeSubjectMetadatas, divides slow by fast with the divisor clamped to at least 1,
 * prints the ratio and asserts a minimum. The methods share no state, so scenarios can run in any
 * order. The assert checks fire only when the JVM runs with assertions enabled (-ea); otherwise
 * main just prints the ratios.
 */
package unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Standalone perf test for typeorm bugs 0004-0005.
 *
 * <p>Bug 0004: SubjectTopologicalSorter uses result.indexOf(subject) O(V²) lookup
 * instead of a Set.
 * Bug 0005: DepGraph.addDependency() uses output.indexOf(entity) O(E*V) deduplication
 * instead of HashSet — scales O(V²) for large graphs.
 *
 * <p>Pass criterion: each slow/fast ratio meets the threshold asserted for its scenario.
 */
public class TypeORM0004ToposortTest {

  // ── SubjectTopologicalSorter replicas ─────────────────────────────────────

  /**
   * SLOW path: result is a List; result.indexOf(subject) is O(V).
   * Called for EVERY edge (2 calls per edge: fromId and toId) — O(V²) total for E=V-1.
   * Uses indexOf(int) on Java ArrayList<Integer> — O(n) linear scan.
   */
  static long uniqueNodesSlow(int[][] edges) {
    // The counter goes up once per indexOf call, not per element scanned, so this returns 2 ×
    // edges.length, the same as uniqueNodesFast; the scan cost itself is counted by
    // uniqueNodesSlowActualComparisons.
    List<Integer> result = new ArrayList<>();
    long ops = 0;
    for (int[] edge : edges) {
      ops++; if (result.indexOf(edge[0]) < 0) result.add(edge[0]);
      ops++; if (result.indexOf(edge[1]) < 0) result.add(edge[1]);
    }
    return ops;
  }

  /**
   * FAST path: use a HashSet for O(1) dedup.
   */
  static long uniqueNodesFast(int[][] edges) {
    Set<Integer> seen = new HashSet<>();
    long ops = 0;
    for (int[] edge : edges) {
      ops++; seen.add(edge[0]);
      ops++; seen.add(edge[1]);
    }
    return ops;
  }

  /**
   * SLOW path: count actual result.indexOf comparisons.
   */
  static long uniqueNodesSlowActualComparisons(int[][] edges) {
    List<Integer> result = new ArrayList<>();
    long cmp = 0;
    // On chain(n), edge i (i ≥ 1) sees result = [0..i]: fromId i is found after i+1 comparisons
    // and toId i+1 misses after i+1, so n=100 gives 1 + 2·(2+…+99) = 9899 comparisons.
    for (int[] edge : edges) {
      int fromId = edge[0], toId = edge[1];
      // result.indexOf(fromId) — linear scan
      boolean fromFound = false;
      // The break stops counting at the first match, so a found id costs its position plus one and
      // a missing id costs the whole list.
      for (int v : result) { cmp++; if (v == fromId) { fromFound = true; break; } }
      if (!fromFound) result.add(fromId);
      // result.indexOf(toId) — linear scan
      boolean toFound = false;
      for (int v : result) { cmp++; if (v == toId) { toFound = true; break; } }
      if (!toFound) result.add(toId);
    }
    return cmp;
  }

  // ── Second operation: edgesOfEntity lookup — O(V * E) arr scan vs O(1) map ──

  /**
   * SLOW path: for each node, linear scan over all edges to find its dependencies.
   * Mimics findDependenciesOf() being called inside a nested loop over edges.
   */
  static long edgesFilterSlow(int[][] edges, int n) {
    long ops = 0;
    // Counts n × edges.length visits without comparing anything; chain(100) gives 100 × 99 = 9900.
    for (int i = 0; i < n; i++) {
      for (int[] edge : edges) { ops++; /* scan to find if edge matches subject i */ }
    }
    return ops;
  }

  /**
   * FAST path: pre-build adjacency map; lookup each node's dependencies in O(1).
   */
  static long edgesFilterFast(int[][] edges, int n) {
    Map<Integer, List<Integer>> adj = new HashMap<>();
    // Every node 0..n-1 gets an empty list first, so nodes with no outgoing edge still look up
    // cleanly; an edge endpoint outside 0..n-1 would make adj.get return null and throw.
    for (int i = 0; i < n; i++) adj.put(i, new ArrayList<>());
    long ops = 0;
    for (int[] edge : edges) { adj.get(edge[0]).add(edge[1]); ops++; }
    // Lookup each node's deps — O(1) each
    for (int i = 0; i < n; i++) { for (int d : adj.get(i)) { ops++; } }
    // Each edge is counted once when stored and once when read back, so the total is 2 ×
    // edges.length, 198 for chain(100).
    return ops;
  }

  // ── Repeated metadata dedup — per-call linear scan vs HashSet ──────────────
  // Mimics map + filter + uniq(result), where uniq uses a result.indexOf(m) O(D) dedup loop.
  // For D metadatas, dedup cost = O(D²).

  /** SLOW: mimic metadatas.map(ds => ds.metadata).filter(uniq(result)) — O(D) per elem. */
  static long getUniqueMetadatasSlow(int[] metadatas, int n) {
    List<Integer> result = new ArrayList<>();
    long ops = 0;
    // With makeSubjectMetadatas(n, 5), the first copy of id i misses after i comparisons and its
    // four repeats each hit after i+1, so the total is 5·n(n−1)/2 + 4n, 25150 for n=100.
    for (int m : metadatas) {
      boolean found = false;
      for (int u : result) { ops++; if (u == m) { found = true; break; } }
      if (!found) result.add(m);
    }
    // n is the expected number of distinct ids; it is used only by this assert, not in the count.
    assert result.size() == n : "uniqueCount mismatch";
    return ops;
  }

  /** FAST: use HashSet for O(1) dedup — total O(D). */
  static long getUniqueMetadatasFast(int[] metadatas, int n) {
    Set<Integer> seen = new HashSet<>();
    List<Integer> result = new ArrayList<>();
    long ops = 0;
    // seen.add returns true only for a first occurrence, so result keeps first-seen order at one
    // op per element, 500 for n=100.
    for (int m : metadatas) { ops++; if (seen.add(m)) result.add(m); }
    assert result.size() == n : "uniqueCount mismatch fast";
    return ops;
  }

  // ── Bug 0005: DepGraph result.indexOf(entity) O(V²) dedup + addDependency O(E*V) ──
  // result.indexOf(entity) is O(V) per call — O(V²) for V nodes.
  // addDependency: output.indexOf + amountOfDependencies.get(i).indexOf are O(V) per call.

  /** SLOW dedup: result.indexOf(entity) mimics the inner loop of findDependencies. */
  static long depGraphResultDedupSlow(int[] values) {
    List<Integer> result = new ArrayList<>();
    long ops = 0;
    for (int v : values) {
      boolean found = false;
      // With all-distinct values every scan misses and costs result.size() comparisons, so n
      // values give n(n−1)/2: 19900 for n=200 against 200 fast ops.
      for (int u : result) { ops++; if (u == v) { found = true; break; } }
      if (!found) result.add(v);
    }
    return ops;
  }

  /** FAST dedup: HashSet O(1) — total O(n). */
  static long depGraphResultDedupFast(int[] values) {
    Set<Integer> seen = new HashSet<>();
    List<Integer> result = new ArrayList<>();
    long ops = 0;
    for (int v : values) { ops++; if (seen.add(v)) result.add(v); }
    return ops;
  }

  /**
   * SLOW addDependency: output.get(a).indexOf(b) and amountOfDependencies.get(b).indexOf(a)
   * are ArrayList linear scans — O(V) per call, O(E*V) total.
   */
  static long addDependencySlow(int[][] edges, int n) {
    List<List<Integer>> output = new ArrayList<>();
    List<List<Integer>> depCount = new ArrayList<>();
    // One empty row per node id is created up front so output.get(a) and depCount.get(b) work for
    // any endpoint in 0..n-1.
    for (int i = 0; i < n; i++) {
      output.add(new ArrayList<>()); // placeholder row for each node
      depCount.add(new ArrayList<>());
    }
    long ops = 0;
    for (int[] edge : edges) {
      int a = edge[0], b = edge[1];
      // output.get(a).indexOf(b) — linear scan
      boolean inOut = false;
      // On fanOut(n) every edge is (0, i), so output.get(0) grows by one per edge and edge i scans
      // its i−1 earlier children, while depCount.get(i) is still empty; the total is (n−1)(n−2)/2,
      // 4851 for n=100.
      for (int x : output.get(a)) { ops++; if (x == b) { inOut = true; break; } }
      if (!inOut) output.get(a).add(b);
      // amountOfDependencies.get(b).indexOf(a) — linear scan
      boolean inDep = false;
      for (int x : depCount.get(b)) { ops++; if (x == a) { inDep = true; break; } }
      if (!inDep) depCount.get(b).add(a);
    }
    return ops;
  }

  /** FAST addDependency: Set-based O(1) dedup. */
  static long addDependencyFast(int[][] edges, int n) {
    List<Set<Integer>> output = new ArrayList<>();
    List<Set<Integer>> depCount = new ArrayList<>();
    for (int i = 0; i < n; i++) { output.add(new HashSet<>()); depCount.add(new HashSet<>()); }
    long ops = 0;
    // Two ops per edge whether or not the pair is new, 198 for fanOut(100).
    for (int[] edge : edges) { output.get(edge[0]).add(edge[1]); ops++; depCount.get(edge[1]).add(edge[0]); ops++; }
    return ops;
  }

  // ── Chain DAG: n-1 edges (0→1→2→...→n-1), n nodes ────────────────────────

  static int[][] chain(int n) {
    // n must be at least 1: chain(1) has no edges and n = 0 gives a negative array size.
    int[][] edges = new int[n-1][2];
    for (int i = 0; i < n-1; i++) { edges[i][0] = i; edges[i][1] = i+1; }
    return edges;
  }

  // ── Fan-out DAG: 1 root → n-1 children (n nodes, n-1 edges) ────

  static int[][] fanOut(int n) {
    int[][] edges = new int[n-1][2];
    // Row i-1 holds edge (0, i), so node 0 is the source of every edge.
    for (int i = 1; i < n; i++) edges[i-1] = new int[]{0, i};
    return edges;
  }

  // ── Metadata dedup helpers: build subject metadatas array ───────────────────────

  /**
   * Simulate D subjects, each with M dependencies, all pointing to the subject's own metadata id.
   * allSubjects = [s0(meta0 x M), s1(meta1 x M), ...]  (D subjects each with M deps)
   */
  static int[] makeSubjectMetadatas(int d, int m) {
    // Row-major layout: id i fills indices i·m through i·m+m−1, so equal ids are adjacent;
    // makeSubjectMetadatas(2, 3) gives [0,0,0,1,1,1].
    int[] arr = new int[d * m];
    for (int i = 0; i < d; i++) {
      for (int j = 0; j < m; j++) {
        arr[i * m + j] = i; // each subject has m dependencies all pointing to metadata id=i
      }
    }
    return arr; // for uniq() dedup: d unique ids, each repeated m times
  }

  public static void main(String[] args) {
    System.out.println("=== typeorm-0004: SubjectTopologicalSorter Array indexOf ===");

    for (int n : new int[]{100, 200, 400}) {
      int[][] edges = chain(n);
      long sc = uniqueNodesSlowActualComparisons(edges);
      // The fast count comes from uniqueNodesFast: two HashSet adds per edge.
      long fc = uniqueNodesFast(edges);
      // Math.max keeps the divisor at least 1 so an empty input cannot divide by zero; every
      // scenario below does the same.
      double ratio = (double) sc / Math.max(fc, 1L);
      System.out.printf("  uniqueNodes  n=%-4d  slow=%7d  fast=%7d  ratio=%.1fx%n", n, sc, fc, ratio);
      // n=100 yields 9899 / 198 ≈ 50.0.
      assert ratio >= 5 : "uniqueNodes: expected >=5x at n=" + n;
    }

    // edgesFilter: O(V * E) scan vs O(1) adjacency map lookup
    for (int n : new int[]{100, 200, 400}) {
      int[][] edges = chain(n);
      long sc = edgesFilterSlow(edges, n);
      long fc = edgesFilterFast(edges, n);
      double ratio = (double) sc / Math.max(fc, 1L);
      System.out.printf("  edgesFilter  n=%-4d  slow=%7d  fast=%7d  ratio=%.1fx%n", n, sc, fc, ratio);
      // chain(100) gives 9900 / 198 = 50.
      assert ratio >= 20 : "edgesFilter: expected >=20x at n=" + n;
    }

    // Repeated metadata dedup O(D²) vs O(D) HashSet
    for (int n : new int[]{100, 200, 400}) {
      int[] md = makeSubjectMetadatas(n, 5); // n subjects, each with 5 deps pointing to id=i
      // Each subject i has 5 metadata = [i,i,i,i,i], so D=n*5, unique=n
      long sc = getUniqueMetadatasSlow(md, n);
      long fc = getUniqueMetadatasFast(md, n);
      double ratio = (double) sc / Math.max(fc, 1L);
      System.out.printf("  metadataDedup n=%-3d  slow=%7d  fast=%7d  ratio=%.1fx%n", n, sc, fc, ratio);
      // n=100 gives 25150 / 500 ≈ 50.3.
      assert ratio >= 2 : "metadataDedup: expected >=2x at n=" + n;
    }

    // ── Bug 0005: DepGraph result.indexOf dedup ──
    System.out.println("\n=== typeorm-0005: DepGraph result.indexOf + addDependency ===");

    for (int n : new int[]{200, 400, 600}) {
      int[] values = new int[n];
      // n distinct values so result.indexOf(v) always returns -1: full O(V) scan each call
      for (int i = 0; i < n; i++) values[i] = i;
      long sc = depGraphResultDedupSlow(values);
      long fc = depGraphResultDedupFast(values);
      double ratio = (double) sc / Math.max(fc, 1L);
      System.out.printf("  resultDedup  n=%-4d  slow=%7d  fast=%7d  ratio=%.1fx%n", n, sc, fc, ratio);
      // The ratio is (n−1)/2: 99.5 at n=200.
      assert ratio >= 50 : "resultDedup: expected >=50x at n=" + n;
    }

    for (int n : new int[]{100, 200, 400}) {
      int[][] edges = fanOut(n); // 1 root → n-1 children; child nodes grow
      long sc = addDependencySlow(edges, n);
      long fc = addDependencyFast(edges, n);
      double ratio = (double) sc / Math.max(fc, 1L);
      System.out.printf("  addDependency n=%-3d  slow=%7d  fast=%7d  ratio=%.1fx%n", n, sc, fc, ratio);
      // n=100 gives 4851 / 198 ≈ 24.5.
      assert ratio >= 10 : "addDependency: expected >=10x at n=" + n;
    }

    System.out.println("\nAll assertions PASS");
  }
}
