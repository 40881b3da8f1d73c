/*
 * Measures how much shared fallback fonts cost a depth-first walk of a font fallback graph, with
 * and without a visited set. The cycle search returns a pair {found, ops}, and the RID collector
 * appends to a shared list. The count-only walkers mirror the RID collectors but only increment
 * counter[0]. main builds layered graphs in which every font falls back to every font of the layer
 * below, so lower fonts are reachable through many paths. It prints slow and fast costs side by
 * side and checks their ratios with assert statements. Those run only when assertions are enabled,
 * for example with -ea, while the closing messages print either way.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * UNIT REPRODUCTION:
 *
 * UNIT godot-0009 / godot-0010 Font fallback cycle detection — exponential re-traversal
 * CWE-407 Algorithmic Complexity — Font::_is_cyclic() and Font::_update_rids_fb() lack
 *             visited sets, causing O(F^D) growth when font fallback chains
 *             share common intermediate nodes.
 *
 * Targets:
 *   godot-0009: Font::_is_cyclic() — diamond-shaped fallback graph, ~F^D node visits
 *   godot-0010: Font::_update_rids_fb() — duplicate RIDs appended to rids,
 *             O(F^D) nodes visited vs O(N) with visited set
 *
 * A Font has a list of fallbacks. Without a visited set, fonts reachable through
 * several paths are traversed once per path; with a visited set, each font is
 * traversed once per query.
 */
public class GodotFontCyclicTest {
    /**
     * Font does not override equals or hashCode, so HashSet tracks Font objects by identity and
     * two fonts with the same name stay distinct.
     */
    static class Font {
        final String name;
        final List<Font> fallbacks = new ArrayList<>();
        final int rid;
        Font(String name, int rid) { this.name = name; this.rid = rid; }
        void addFallback(Font f) { fallbacks.add(f); }
        @Override
        public String toString() { return name; }
    }

    // UNIT Vulnerable: _is_cyclic without visited set.
    static long[] isCyclicSlow(Font target, Font current, int inc, int MAX_RECURSION) {
        // Exceeding the recursion limit is reported as found, which also ends the search at that
        // point.
        if (inc > MAX_RECURSION) return new long[]{1L, 1L};
        if (current == null) return new long[]{0L, 1L};
        if (current == target) return new long[]{1L, 1L};
        // ops counts this node plus the ops of every subtree searched, so a shared font is counted
        // once per path that reaches it.
        long ops = 1;
        for (Font f : current.fallbacks) {
            long[] result = isCyclicSlow(target, f, inc + 1, MAX_RECURSION);
            ops += result[1];
            if (result[0] == 1L) return new long[]{1L, ops};
        }
        return new long[]{0L, ops};
    }

    // UNIT Fixed: _is_cyclic with visited set.
    static long[] isCyclicFast(Font target, Font current, int inc, int MAX_RECURSION, Set<Font> visited) {
        if (inc > MAX_RECURSION) return new long[]{1L, 1L};
        if (current == null) return new long[]{0L, 1L};
        if (current == target) return new long[]{1L, 1L};
        // The target test comes before the visited test, so reaching the target again still
        // reports found; a repeat visit of any other font adds 0 ops.
        if (visited.contains(current)) return new long[]{0L, 0L};
        visited.add(current);
        long ops = 1;
        for (Font f : current.fallbacks) {
            long[] result = isCyclicFast(target, f, inc + 1, MAX_RECURSION, visited);
            ops += result[1];
            if (result[0] == 1L) return new long[]{1L, ops};
        }
        return new long[]{0L, ops};
    }

    // Build a layered diamond DAG: each font in a layer falls back to every font of the previous layer.
    //   Slow cost: F^depth nodes. Fast cost: N nodes visited once.
    static long setFallbacksOpsSlowDiamond(int numQueries, int numNodes, int depth) {
        Font[] cjk = new Font[numNodes];
        for (int i = 0; i < numNodes; i++) cjk[i] = new Font("leaf" + i, 100 + i);
        Font[] prev = cjk;
        // Layers 1..depth-1 each hold numNodes fonts, and every font in a layer falls back to
        // every font in the layer below, so paths multiply by numNodes per layer.
        for (int d = 1; d < depth; d++) {
            Font[] next = new Font[prev.length];
            for (int i = 0; i < next.length; i++) {
                next[i] = new Font("mid_d" + d + "_" + i, 200 + d * 10 + i);
                for (Font p : prev) next[i].addFallback(p);
            }
            prev = next;
        }
        Font[] langFonts = prev;

        long totalOps = 0;
        // thisFont is never added to the graph, so no search finds it and every query walks the
        // whole reachable graph.
        Font thisFont = new Font("this", 0);
        for (int i = 0; i < numQueries; i++) {
            Font fc = new Font("newFb" + i, 300 + i);
            for (Font lf : langFonts) fc.addFallback(lf);
            // vulnerable cost of running the algorithm on each font

            long[] result = isCyclicSlow(thisFont, fc, 0, 64);
            totalOps += result[1];
        }
        return totalOps;
    }

    /**
     * This builds the same graph as the slow version; each query visits its new root plus 3×6
     * layer fonts once, 19 ops, so 5 queries cost 95.
     */
    static long setFallbacksOpsFastDiamond(int numQueries, int numLeaves, int depth) {
        Font[] cjk = new Font[numLeaves];
        for (int i = 0; i < numLeaves; i++) cjk[i] = new Font("leaf" + i, 100 + i);
        Font[] prev = cjk;
        for (int d = 1; d < depth; d++) {
            Font[] next = new Font[prev.length];
            for (int i = 0; i < next.length; i++) {
                next[i] = new Font("mid_d" + d + "_" + i, 200 + d * 10 + i);
                for (Font p : prev) next[i].addFallback(p);
            }
            prev = next;
        }
        Font[] langFonts = prev;

        long ops = 0;
        Font thisFont = new Font("this", 0);
        for (int i = 0; i < numQueries; i++) {
            Font fc = new Font("newFb" + i, 300 + i);
            for (Font lf : langFonts) fc.addFallback(lf);
            // fixed implementation cost of the algorithm on each font,
            // vs the vulnerable algorithm cost above.

            long[] result = isCyclicFast(thisFont, fc, 0, 64, new HashSet<>());
            ops += result[1];
        }
        return ops;
    }

    // godot-0010 — Font::_update_rids_fb
    // Collects RIDs from the diamond graph. Without visited set, duplicate RIDs
    // are appended and shared nodes are re-visited.

    static List<Integer> updateRidsSlow(Font f, int inc, int MAX_RECURSION) {
        List<Integer> rids = new ArrayList<>();
        updateRidsFbSlow(f, inc, MAX_RECURSION, rids);
        return rids;
    }

    static void updateRidsFbSlow(Font f, int inc, int MAX_RECURSION, List<Integer> rids) {
        if (inc > MAX_RECURSION) return;
        if (f == null) return;
        // Only positive RIDs are collected; thisFont's RID of 0 is never added.
        if (f.rid > 0) rids.add(f.rid);
        for (Font fallback : f.fallbacks) {
            updateRidsFbSlow(fallback, inc + 1, MAX_RECURSION, rids);
        }
    }

    static List<Integer> updateRidsFast(Font f, int inc, int MAX_RECURSION) {
        List<Integer> rids = new ArrayList<>();
        updateRidsFbFast(f, inc, MAX_RECURSION, rids, new HashSet<>());
        return rids;
    }

    static void updateRidsFbFast(Font f, int inc, int MAX_RECURSION, List<Integer> rids, Set<Font> visited) {
        if (inc > MAX_RECURSION) return;
        if (f == null) return;
        // The visited check comes before the RID append, so each font contributes its RID once, in
        // first-visit depth-first order.
        if (visited.contains(f)) return;
        visited.add(f);
        if (f.rid > 0) rids.add(f.rid);
        for (Font fallback : f.fallbacks) {
            updateRidsFbFast(fallback, inc + 1, MAX_RECURSION, rids, visited);
        }
    }

    static Font buildDiamondGraph(int numCfgLeafs) {
        // The root has RID 1, the 4 language fonts RIDs 50..53, and each language font falls back
        // to all numCfgLeafs leaves, so each leaf is reachable through 4 paths.
        Font root = new Font("root", 1);

        Font[] cjk = new Font[numCfgLeafs];
        for (int i = 0; i < numCfgLeafs; i++) {
            cjk[i] = new Font("cjk" + i, 10 + i);
        }

        int numLangs = 4;
        for (int i = 0; i < numLangs; i++) {
            Font lang = new Font("lang" + i, 50 + i);
            for (Font fb : cjk) lang.addFallback(fb);
            root.addFallback(lang);
        }

        return root;
    }

    static void bench(String label, long sOps, long fOps) {
        // 999 stands in for the ratio when the fast count is zero, which would otherwise divide by
        // zero.
        double ratio = fOps > 0 ? (double) sOps / fOps : 999;
        System.out.printf("  %-48s  slow: %,8d ops   fast: %,8d ops   ratio: %.0fx%n",
            label, sOps, fOps, ratio);
    }

    public static void main(String[] args) {
        System.out.println("=== UNIT godot-0009 / godot-0010: Godot Font Fallback CWE-407 ===");
        System.out.println();

        // diamond fallback graph (exponential fan-in).
        System.out.println("godot-0009: Font::_is_cyclic — diamond fallback graph");
        // Here F is the number of queries and fanout is the number of fonts per layer.
        int F = 5;
        int fanout = 3;
        int depth = 6;
        long sOps = setFallbacksOpsSlowDiamond(F, fanout, depth);
        long fOps = setFallbacksOpsFastDiamond(F, fanout, depth);
        bench(String.format("isCyclic(F=%d,fanout=%d,depth=%d)", F, fanout, depth), sOps, fOps);

        // With 4 fonts per layer over 8 layers a query costs 1+4×21,845=87,381 slow ops against 33
        // fast ops, so 4 queries cost 349,524 against 132.
        int F2 = 4, fanout2 = 4, depth2 = 8;
        long sOps2 = setFallbacksOpsSlowDiamond(F2, fanout2, depth2);
        long fOps2 = setFallbacksOpsFastDiamond(F2, fanout2, depth2);
        bench(String.format("isCyclic(F=%d,fanout=%d,depth=%d)", F2, fanout2, depth2), sOps2, fOps2);
        System.out.println();
        assert sOps > fOps * 10 : "godot-0009: expected slow >> fast; slow=" + sOps + " fast=" + fOps;
        assert sOps2 > fOps2 * 100 : "godot-0009 deep: expected slow >> fast; slow=" + sOps2 + " fast=" + fOps2;


        // Duplicate RIDs — shared fonts reached through every language font
        System.out.println("godot-0010: Font::_update_rids_fb — duplicate RIDs in diamond graph");
        int sharedFonts = 8;
        Font root = buildDiamondGraph(sharedFonts);

        // With 8 leaves the slow walk collects 1+4+4×8=37 RIDs and the fast walk 1+4+8=13, so 24
        // duplicates are removed.
        List<Integer> slowRids = updateRidsSlow(root, 0, 64);
        List<Integer> fastRids = updateRidsFast(root, 0, 64);

        System.out.printf("  %-48s  slow rids.size(): %d   fast rids.size(): %d   duplicates eliminated: %d%n",
            String.format("updateRids(sharedFonts=%d, langFonts=4)", sharedFonts),
            slowRids.size(), fastRids.size(), slowRids.size() - fastRids.size());

        // verify no duplicates in fast path
        Set<Integer> fastUnique = new HashSet<>(fastRids);
        assert fastUnique.size() == fastRids.size() : "godot-0010: fast path must have no duplicate RIDs";
        // slow path has duplicates (8 shared leaves × 4 langs = 32 entries, but only 8 unique)
        Set<Integer> slowUnique = new HashSet<>(slowRids);
        assert slowRids.size() > slowUnique.size() : "godot-0010: slow path must produce duplicate RIDs (diamond graph)";

        // node visit counts.
        long[] slowCount = {0};
        long[] fastCount = {0};
        countOpsUpdateRidsSlow(root, 0, 64, slowCount);
        countOpsUpdateRidsFast(root, 0, 64, fastCount, new HashSet<>());
        bench(String.format("updateRids(sharedFonts=%d, langFonts=4)", sharedFonts),
            slowCount[0], fastCount[0]);
        // The node counts equal the RID counts here, 37 and 13, because every font in this graph
        // has a positive RID.
        assert slowCount[0] > fastCount[0] * 2 : "godot-0010: expected slow >> fast; slow=" + slowCount[0] + " fast=" + fastCount[0];
        System.out.println();


        System.out.println("ALL ASSERTIONS PASS");
        System.out.println();
        System.out.println("Summary:");
        System.out.println("  godot-0009: Font::_is_cyclic O(F^D) → O(N) — visited set eliminates");
        System.out.println("             exponential re-traversal of shared fallback fonts");
        System.out.println("  godot-0010: Font::_update_rids_fb — no visited set causes duplicate");
        System.out.println("             RIDs and O(N^2) traversal; fix collects each font once");
    }

    /**
     * Counts every arrival at a font, including repeated arrivals through different parents.
     */
    static void countOpsUpdateRidsSlow(Font f, int inc, int MAX_RECURSION, long[] counter) {
        if (inc > MAX_RECURSION) return;
        if (f == null) return;
        counter[0]++;
        for (Font fallback : f.fallbacks) {
            countOpsUpdateRidsSlow(fallback, inc + 1, MAX_RECURSION, counter);
        }
    }

    /**
     * Counts each font once per visited set, so passing a new set starts the count from scratch.
     */
    static void countOpsUpdateRidsFast(Font f, int inc, int MAX_RECURSION, long[] counter, Set<Font> visited) {
        if (inc > MAX_RECURSION) return;
        if (f == null) return;
        if (visited.contains(f)) return;
        visited.add(f);
        counter[0]++;
        for (Font fallback : f.fallbacks) {
            countOpsUpdateRidsFast(fallback, inc + 1, MAX_RECURSION, counter, visited);
        }
    }

}
