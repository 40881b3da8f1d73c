/*
 * Counts the work of checking, over 50 passes, which candidate values appear in each block's value
 * list, once with a linear list scan and once with per-block HashSets built before the loop. main
 * builds 20 blocks from a seeded Random and confirms both versions count the same hits. It then
 * reruns the slow version to measure its comparisons, while the fast count is taken as one
 * contains call per candidate per pass. The program exits with status 1 on a mismatch or a ratio
 * below 5.
 */
package unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * jsc-0003: membership checks against a block's values at head inside a
 * fixed-point loop.
 *   SLOW: list contains() linear scan per check → O(vals * iters)
 *   FAST: HashSet per block → O(1) contains per check.
 */
public class JSCIntegerRangeLiveAtHeadTest {

    /**
     * Incremented only by vectorContains, so main must zero it before the measured run to leave
     * out the correctness run.
     */
    static long cmpOps = 0;

    // SLOW: Vector.contains O(n)
    static boolean vectorContains(List<Integer> vector, int node) {
        // A hit at position k costs k+1 comparisons; a miss costs the whole list size.
        for (int v : vector) {
            cmpOps++;
            if (v == node) return true;
        }
        return false;
    }

    // SLOW: fixed-point loop with Vector.contains inside inner loop
    static int fixedPointSlow(List<List<Integer>> valuesAtHead,
                               List<List<Integer>> candidateNodes,
                               List<List<Integer>> blockNodes) {
        int count = 0;
        for (int iter = 0; iter < 50; iter++) {
            // valuesAtHead only sets the number of blocks; its contents are not read here.
            for (int bb = 0; bb < valuesAtHead.size(); bb++) {
                List<Integer> va = blockNodes.get(bb);
                for (int node : candidateNodes.get(bb)) {
                    if (vectorContains(va, node)) count++;
                }
            }
        }
        return count;
    }

    // FAST: HashSet.contains O(1)
    static int fixedPointFast(List<List<Integer>> valuesAtHead,
                               List<List<Integer>> candidateNodes,
                               List<List<Integer>> blockNodesAsList) {
        // pre-build HashSet once per block (outside fixed-point loop)
        List<Set<Integer>> blockSets = new ArrayList<>();
        // Built once per call, before the 50 passes, so set construction is not repeated on each
        // pass.
        for (List<Integer> bns : blockNodesAsList) {
            blockSets.add(new HashSet<>(bns));
        }
        int count = 0;
        for (int iter = 0; iter < 50; iter++) {
            for (int bb = 0; bb < valuesAtHead.size(); bb++) {
                Set<Integer> bs = blockSets.get(bb);
                for (int node : candidateNodes.get(bb)) {
                    if (bs.contains(node)) count++;
                }
            }
        }
        return count;
    }

    public static void main(String[] args) {
        int blocks = 20;
        int nodesPerBlock = 30;
        int blockNodes = 40;
        Random rng = new Random(42);

        List<List<Integer>> valueAtHeadDummy = new ArrayList<>();
        List<List<Integer>> candidateNodes = new ArrayList<>();
        List<List<Integer>> blockNodesList = new ArrayList<>();

        for (int b = 0; b < blocks; b++) {
            valueAtHeadDummy.add(Collections.emptyList());
            List<Integer> cands = new ArrayList<>();
            for (int i = 0; i < nodesPerBlock; i++) {
                // Draws from 0..59 while blocks hold 0..39, so on average about a third of
                // candidates miss and cost a full 40-comparison scan.
                cands.add(rng.nextInt(blockNodes + 20)); // some outside range
            }
            candidateNodes.add(cands);
            List<Integer> bn = new ArrayList<>();
            // Every block holds the same values 0..39, so a candidate v below 40 is found after
            // v+1 comparisons.
            for (int i = 0; i < blockNodes; i++) bn.add(i);
            blockNodesList.add(bn);
        }

        // Correctness
        int r1 = fixedPointSlow(valueAtHeadDummy, candidateNodes, blockNodesList);
        int r2 = fixedPointFast(valueAtHeadDummy, candidateNodes, blockNodesList);
        if (r1 != r2) {
            System.err.printf("FAIL: slow=%d fast=%d%n", r1, r2);
            System.exit(1);
        }

        cmpOps = 0;
        // A second slow run after zeroing, so the count covers exactly one set of 50 passes.
        fixedPointSlow(valueAtHeadDummy, candidateNodes, blockNodesList);
        long slowOps = cmpOps;
        // Equals the number of contains calls fixedPointFast makes: 50 * 20 * 30 = 30000.
        long fastOps = 50L * blocks * nodesPerBlock; // approx HashSet checks
        // Math.max keeps the divisor at least 1 if blocks or nodesPerBlock were zero.
        double ratio = (double) slowOps / Math.max(fastOps, 1);
        System.out.printf("jsc-0003 IntegerRangeOptLiveAtHead: SLOW=%d cmpOps, FAST~=%d ops, ratio=%.1fx%n",
            slowOps, fastOps, ratio);
        if (ratio < 5.0) {
            System.err.println("FAIL: speedup ratio " + ratio + " < 5x");
            System.exit(1);
        }
        System.out.println("PASS");
    }
}
