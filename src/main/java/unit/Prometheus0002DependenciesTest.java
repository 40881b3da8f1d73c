/*
 * Counts node visits for two ways of finding which rules reference each metric. The first scans
 * every rule's reference list once per metric; the second builds a metric-to-rules index in one
 * pass and then queries it per metric. testDependencies builds 200 rules that each reference 10
 * metrics cyclically and runs both counts. It throws AssertionError unless the slow count exceeds
 * five times the fast one.
 */
package unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// prometheus-0002: rule dependency analysis.
//
// Slow model: for each metric, scan every rule's referenced metrics
//   -> O(M * sum(R_i)) node visits
// Fast model: walk all rules once to build a metric -> rules index, then
//   look up each metric -> O(sum(R_i) + M)
//
// Normalised op counts:
//   slow = one node-visit per metric x rule x referenced metric (until a match)
//   fast = one node-visit per referenced metric + one lookup per metric
//          + the number of rules found for it
public class Prometheus0002DependenciesTest {

    static long slowAnalyseRules(Map<Integer, List<Integer>> ruleNodes,
                                  List<Integer> metricIDs) {
        long ops = 0;
        for (int metric : metricIDs) {
            for (var entry : ruleNodes.entrySet()) {
                for (int node : entry.getValue()) {
                    ops++;
                    // break leaves only the current rule's list, so each rule is scanned up to its
                    // match or to its end. In the test data each metric sits in 10 rules at
                    // positions 1 to 10 (55 visits), and the other 190 rules cost 10 each, so the
                    // total is 200 × 1,955 = 391,000.
                    if (node == metric) break;
                }
            }
        }
        return ops;
    }

    static long fastAnalyseRules(Map<Integer, List<Integer>> ruleNodes,
                                  List<Integer> metricIDs) {
        long ops = 0;
        Map<Integer, List<Integer>> metricToRules = new HashMap<>();
        for (var entry : ruleNodes.entrySet()) {
            int rule = entry.getKey();
            for (int node : entry.getValue()) {
                ops++;
                // Rules are appended in HashMap iteration order, which is unspecified; only the
                // list sizes feed the count.
                metricToRules.computeIfAbsent(node, k -> new ArrayList<>()).add(rule);
            }
        }
        // Look up each metric (O(1) each)
        for (int metric : metricIDs) {
            ops++;
            List<Integer> deps = metricToRules.get(metric);
            // Each found rule counts as one visit, so the test data costs 2,000 index-building
            // visits plus 200 lookups and 200 × 10 rule entries, 4,200 in total.
            if (deps != null) ops += deps.size();
        }
        return ops;
    }

    static void testDependencies() {
        // R rules, each referencing D metrics; R metric IDs in total
        int R = 200, D = 10;
        List<Integer> metricIDs = new ArrayList<>(R);
        for (int i = 0; i < R; i++) metricIDs.add(i);

        // Rule r references D metrics: (r+1..r+D) mod R
        Map<Integer, List<Integer>> ruleNodes = new HashMap<>();
        for (int r = 0; r < R; r++) {
            List<Integer> deps = new ArrayList<>(D);
            // The modulus wraps references past R - 1, so rule 195 references 196..199 and 0..5,
            // and every metric is referenced by exactly 10 rules.
            for (int d = 1; d <= D; d++)
                deps.add((r + d) % R);
            ruleNodes.put(r, deps);
        }

        long slowOps = slowAnalyseRules(ruleNodes, metricIDs);
        long fastOps = fastAnalyseRules(ruleNodes, metricIDs);

        // With 391,000 and 4,200 visits, the check is 391,000 > 21,000 and the printed ratio is
        // 93.1x.
        boolean ok = slowOps > fastOps * 5; // require more than 5x fewer ops
        System.out.printf("prometheus-0002 [R=%d D=%d]: slow=%d fast=%d ratio=%.1fx — %s%n",
            R, D, slowOps, fastOps, (double) slowOps / fastOps,
            ok ? "PASS" : "FAIL");
        if (!ok) throw new AssertionError(
            "prometheus-0002 FAIL: slow=" + slowOps + " fast=" + fastOps);
    }

    public static void main(String[] args) {
        testDependencies();
        System.out.println("1/1 PASS");
    }
}
