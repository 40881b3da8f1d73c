/*
 * Builds a synthetic segmentation of N points into C equal clusters, then answers a
 * segment-of-point query for every point in two ways. One scans every cluster's members; the other
 * does a single lookup in a point-to-cluster label array built once in advance. The shared static
 * counters slowOps and fastOps total the inner steps of each approach. main then uses assert
 * statements to check that both approaches return the same member set and that the step ratio is
 * at least 1000. Those assert statements run only when the JVM has assertions enabled with -ea.
 */
package unit;

import java.util.Arrays;

/**
 * Tests for pcl-0003: RegionGrowing::getSegmentFromPoint O(C*S) linear scan.
 *
 * This test verifies that a precomputed point-to-cluster index reduces the
 * number of inner-loop steps needed to answer getSegmentFromPoint(queryIndex)
 * queries from O(C * S) to O(1), and that both approaches return the same segment.
 */
public class PclRegionGrowingGetSegmentTest {

    // -----------------------------------------------------------------------
    // Scenario modeling:
    //   N  total points in the point cloud (one query per point)
    //   C  number of segments (clusters)
    //   S  number of points per segment  (C * S = N)
    //
    // Slow model: outer loop iterates C clusters; inner loop iterates S points
    //             to find queryIndex.  Cost per query: O(C * S).
    //
    // Fast model: precomputed pointLabels[N] maps each point index to its
    //             cluster index.  Cost per query: O(1).
    // -----------------------------------------------------------------------

    static final int N = 100_000;
    static final int C = 500;
    /**
     * Because C divides N exactly, C × S = N, so every queried point 0..N-1 belongs to a cluster.
     */
    static final int S = N / C;   // 200 points/segment

    // -----------------------------------------------------------------------
    // inner counter: number of comparison steps executed
    // -----------------------------------------------------------------------
    static long slowOps = 0;
    /**
     * Both counters accumulate across calls and are reset only at the start of main, so the final
     * totals also include the extra worst-case query.
     */
    static long fastOps = 0;

    // -----------------------------------------------------------------------
    // Build a synthetic segmentation:
    //   clusters[c] = int[S]  (point indices assigned to cluster c)
    // -----------------------------------------------------------------------
    static int[][] buildClusters(int C, int S) {
        // Cluster c holds the consecutive indices c × S to c × S + S - 1; with S = 200, point
        // 12,345 falls in cluster 61 at position 145.
        int[][] clusters = new int[C][S];
        for (int c = 0; c < C; c++)
            for (int i = 0; i < S; i++)
                clusters[c][i] = c * S + i;  // bijective: point p → cluster p/S
        return clusters;
    }

    // -----------------------------------------------------------------------
    // Slow model: getSegmentFromPoint(int queryIndex, int[] seg_label)
    //   O(C * S) — linear scan over all clusters and their members
    // -----------------------------------------------------------------------
    static int[] getSegmentFromPointSlow(int[][] clusters, int queryIndex) {
        // A query's step count is its 1-based position in cluster-by-cluster order, which in this
        // layout is queryIndex + 1, so the last point costs N = 100,000 steps. A copy of the
        // matching cluster is returned, so callers can sort it without reordering clusters. An
        // index found in no cluster costs C × S steps and yields an empty array.
        for (int[] cluster : clusters) {
            for (int pt : cluster) {
                slowOps++;
                if (pt == queryIndex)
                    return cluster.clone();
            }
        }
        return new int[0];
    }

    // -----------------------------------------------------------------------
    // Fast model: getSegmentFromPoint(int queryIndex, int[] seg_label)
    //   O(1) — use precomputed pointLabels[N]
    // -----------------------------------------------------------------------
    static int[] getSegmentFromPointFast(int[][] clusters, int[] pointLabels,
                                         int queryIndex) {
        fastOps++;
        int lbl = pointLabels[queryIndex];
        // This bounds test turns the -1 that buildPointLabels leaves for unassigned indices, or
        // any out-of-range label, into an empty result rather than an exception; queryIndex itself
        // must lie within pointLabels.
        if (lbl >= 0 && lbl < clusters.length)
            return clusters[lbl].clone();
        return new int[0];
    }

    // -----------------------------------------------------------------------
    // Build the pointLabels array (one-time cost, outside hot path)
    // -----------------------------------------------------------------------
    static int[] buildPointLabels(int[][] clusters) {
        // The label array is sized by the total member count, so every listed point index must be
        // below that total. Indices never listed keep -1, and an index listed in several clusters
        // ends up with the last cluster's number.
        int total = 0;
        for (int[] c : clusters) total += c.length;
        int[] lbl = new int[total];
        Arrays.fill(lbl, -1);
        for (int c = 0; c < clusters.length; c++)
            for (int p : clusters[c])
                lbl[p] = c;
        return lbl;
    }

    public static void main(String[] args) {
        int[][] clusters  = buildClusters(C, S);
        int[]   pointLabels = buildPointLabels(clusters);

        // ----------------------------------------------------------------
        // Measure ops for both models over every point
        // ----------------------------------------------------------------
        slowOps = 0;
        fastOps = 0;
        int[] resultSlow = null;
        int[] resultFast = null;
        // Over all N queries the slow steps sum to 1 + 2 + ... + N = 5,000,050,000, while the fast
        // steps total 100,000. Only the results of the last query, q = N - 1, survive the loop for
        // the checks below.
        for (int q = 0; q < N; q++) {
            resultSlow = getSegmentFromPointSlow(clusters, q);
            resultFast = getSegmentFromPointFast(clusters, pointLabels, q);
        }

        // ----------------------------------------------------------------
        // Verify correctness: both methods return the same segment
        // ----------------------------------------------------------------
        assert resultSlow != null && resultFast != null;
        assert resultSlow.length == resultFast.length
            : "result length mismatch: slow=" + resultSlow.length
              + " fast=" + resultFast.length;
        // Sorting makes the comparison independent of member order; it sorts the returned copies,
        // not the clusters.
        Arrays.sort(resultSlow);
        Arrays.sort(resultFast);
        assert Arrays.equals(resultSlow, resultFast)
            : "result content mismatch";

        // ----------------------------------------------------------------
        // Verify exact match on a specific query
        // ----------------------------------------------------------------
        int q0 = N - 1;  // last point, worst case for slow scan
        int[] segSlow = getSegmentFromPointSlow(clusters, q0);
        int[] segFast = getSegmentFromPointFast(clusters, pointLabels, q0);
        Arrays.sort(segSlow);
        Arrays.sort(segFast);
        assert Arrays.equals(segSlow, segFast) : "worst-case query mismatch";

        // ----------------------------------------------------------------
        // Verify speedup threshold (expect >= 1000x)
        // ----------------------------------------------------------------
        long ratio = slowOps / Math.max(fastOps, 1L);
        System.out.printf("N=%d  C=%d  S=%d%n", N, C, S);
        System.out.printf("slowOps (O(C×S) per query) : %,d%n", slowOps);
        System.out.printf("fastOps (O(1)  per query)  : %,d%n", fastOps);
        System.out.printf("ratio                      : %,d×%n", ratio);
        // ratio uses integer division. After the extra worst-case query the totals are
        // 5,000,150,000 slow and 100,001 fast, giving 50,000, well above 1000.
        assert ratio >= 1000
            : "Expected >=1000x speedup, got " + ratio + "x";

        System.out.println("PASS");
    }
}
