/*
 * Runs six checks on the two swap-finding strategies in Xen0001CreditBalanceLoadAlgorithm. The
 * checks cover how the comparisons counter scales with list size, bounds on that counter, which
 * VCPU each strategy selects, and null results when nothing can move. Each test builds its own
 * lists, calls findBestSwap, and reads the counter or the result. Results are reported through
 * assertTrue, which prints a PASS or FAIL line and bumps one of two static tallies. main runs the
 * tests in sequence, prints the tallies, and exits with status 1 if any check failed.
 */
package defects.xen.unit;

import java.util.ArrayList;
import java.util.List;

public class Xen0001Test {

    /**
     * Shared by every test in the run and never reset, so main's summary counts all checks
     * together.
     */
    static int passed = 0, failed = 0;

    /**
     * Records a result rather than throwing, so a failing check does not stop the later ones.
     */
    static void assertTrue(String name, boolean cond) {
        if (cond) { System.out.println("  PASS: " + name); passed++; }
        else       { System.out.println("  FAIL: " + name); failed++; }
    }

    public static void main(String[] args) {
        System.out.println("xen-0001 unit tests");
        System.out.println("=".repeat(50));

        testDefectiveIsQuadratic();
        testFixedIsLinear();
        testBothFindSameWinner();
        testNoMigratable();
        testSingleVcpu();
        testLoadRatioAbove50x();

        System.out.println();
        System.out.printf("Result: %d passed, %d failed%n", passed, failed);
        // A non-zero exit status reports failure to whatever launched the run; with no failures,
        // main simply returns.
        if (failed > 0) System.exit(1);
    }

    // -------------------------------------------------------------------- //
    // 1. Defective algorithm comparisons grow quadratically.
    // -------------------------------------------------------------------- //
    static void testDefectiveIsQuadratic() {
        System.out.println("\n--- testDefectiveIsQuadratic ---");
        Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad alg =
            new Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad();

        // All entries are migratable, so the counter is exactly V×V: 100 for V=10 and 400 for
        // V=20. That gives a ratio of 4.0, inside the 3.5 to 4.5 window.
        int small = 10, large = 20;
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> p1 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(small, 100, false);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> q1 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(small,  50, false);
        alg.findBestSwap(p1, q1, Xen0001CreditBalanceLoadAlgorithm.totalLoad(p1), Xen0001CreditBalanceLoadAlgorithm.totalLoad(q1));
        int ops1 = alg.comparisons;

        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> p2 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(large, 100, false);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> q2 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(large,  50, false);
        alg.findBestSwap(p2, q2, Xen0001CreditBalanceLoadAlgorithm.totalLoad(p2), Xen0001CreditBalanceLoadAlgorithm.totalLoad(q2));
        int ops2 = alg.comparisons;

        // doubling V should roughly quadruple comparisons
        double ratio = (double) ops2 / ops1;
        assertTrue("Defective ops grows quadratically (ratio ≈ 4×): " + ratio, ratio >= 3.5 && ratio <= 4.5);
    }

    // -------------------------------------------------------------------- //
    // 2. Fixed algorithm comparisons stay bounded regardless of V.
    // -------------------------------------------------------------------- //
    static void testFixedIsLinear() {
        System.out.println("\n--- testFixedIsLinear ---");
        Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad fix = new Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad();

        int small = 50, large = 100;
        // Sorted lists with every entry migratable stop both scans at their first step, so ops1
        // and ops2 are both 2 and all three checks hold. The first check alone would also accept
        // growth of up to four times.
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> p1 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(small, 100, true);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> q1 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(small,  50, true);
        fix.findBestSwap(p1, q1, Xen0001CreditBalanceLoadAlgorithm.totalLoad(p1), Xen0001CreditBalanceLoadAlgorithm.totalLoad(q1));
        int ops1 = fix.comparisons;

        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> p2 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(large, 100, true);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> q2 = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(large,  50, true);
        fix.findBestSwap(p2, q2, Xen0001CreditBalanceLoadAlgorithm.totalLoad(p2), Xen0001CreditBalanceLoadAlgorithm.totalLoad(q2));
        int ops2 = fix.comparisons;

        assertTrue("Fixed ops does not grow quadratically (ops1=" + ops1 + " ops2=" + ops2 + ")", ops2 <= ops1 * 4);
        assertTrue("Fixed ops is bounded (ops1 <= 4): " + ops1, ops1 <= 4);
        assertTrue("Fixed ops is bounded (ops2 <= 4): " + ops2, ops2 <= 4);
    }

    // -------------------------------------------------------------------- //
    // 3. Both algorithms return a valid swap pair when one exists.
    // -------------------------------------------------------------------- //
    static void testBothFindSameWinner() {
        System.out.println("\n--- testBothFindSameWinner ---");

        // Build a scenario where pushing id=1 (heaviest) is clearly best
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> push = new ArrayList<>();
        push.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(1, 1000, true));   // heavy — should be pushed
        push.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(2,  500, true));
        push.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(3,  200, false));  // pinned — skipped

        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pull = new ArrayList<>();
        pull.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(10, 100, true));
        pull.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(11,  50, true));   // lightest

        // The totals are given directly rather than summed: 1700 includes the pinned 200 entry,
        // and the starting gap is 1550.
        long pushLoad = 1700, pullLoad = 150;

        Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad def = new Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad();
        // This keeps id 1 with id 10 (800 vs 1050, delta 250) over id 1 with id 11 (delta 350) and
        // over id 1 alone (450).
        Xen0001CreditBalanceLoadAlgorithm.SwapPair dPair = def.findBestSwap(push, pull, pushLoad, pullLoad);

        // For fixed, sort so heaviest push is first, lightest pull is last
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pushS = new ArrayList<>(push);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pullS = new ArrayList<>(pull);
        // Both copies are ordered heaviest first, so the second strategy reads id 1 from the head
        // of pushS and id 11 from the tail of pullS.
        pushS.sort((a, b) -> Long.compare(b.avgload, a.avgload));
        pullS.sort((a, b) -> Long.compare(b.avgload, a.avgload));

        Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad fix = new Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad();
        // Only id 1 with id 11 is tried, giving delta 350. It is kept because moving id 1 alone
        // gives 450, so both strategies push id 1 but pair it with different pull VCPUs.
        Xen0001CreditBalanceLoadAlgorithm.SwapPair fPair = fix.findBestSwap(pushS, pullS, pushLoad, pullLoad);

        assertTrue("Both defective and fixed find a swap pair", dPair != null && fPair != null);
        assertTrue("Both push the heaviest VCPU (id=1)", dPair != null && dPair.push.id == 1
                                                      && fPair != null && fPair.push.id == 1);
    }

    // -------------------------------------------------------------------- //
    // 4. No migratable VCPU → no swap, both algorithms return null.
    // -------------------------------------------------------------------- //
    static void testNoMigratable() {
        System.out.println("\n--- testNoMigratable ---");
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> push = new ArrayList<>();
        push.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(1, 500, false));
        push.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(2, 300, false));

        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pull = new ArrayList<>();
        pull.add(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(10, 100, false));

        Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad def = new Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad();
        // The first strategy skips both push entries before its inner loop, so it makes no
        // comparisons and keeps the initial null. The second strategy returns null right after its
        // push scan, with a count of 2.
        Xen0001CreditBalanceLoadAlgorithm.SwapPair dPair = def.findBestSwap(push, pull, 800, 100);

        Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad fix = new Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad();
        Xen0001CreditBalanceLoadAlgorithm.SwapPair fPair = fix.findBestSwap(push, pull, 800, 100);

        assertTrue("No swap when no VCPUs are migratable (defective): pair=null", dPair == null);
        assertTrue("No swap when no VCPUs are migratable (fixed): pair=null",     fPair == null);
    }

    // -------------------------------------------------------------------- //
    // 5. Single-VCPU lists: comparisons are O(1) for defective too.
    // -------------------------------------------------------------------- //
    static void testSingleVcpu() {
        System.out.println("\n--- testSingleVcpu ---");
        // List.of gives fixed-size lists, which is enough because neither strategy modifies its
        // inputs.
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> push = List.of(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(1, 200, true));
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pull = List.of(new Xen0001CreditBalanceLoadAlgorithm.Vcpu(2,  50, true));

        Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad def = new Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad();
        def.findBestSwap(push, pull, 200, 50);
        // One push entry and one pull entry give exactly one inner-loop visit.
        assertTrue("Single VCPU: defective comparisons=1", def.comparisons == 1);

        Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad fix = new Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad();
        fix.findBestSwap(push, pull, 200, 50);
        // The push scan and the tail scan each stop at their only entry, so the count is exactly
        // 2.
        assertTrue("Single VCPU: fixed comparisons <= 2", fix.comparisons <= 2);
    }

    // -------------------------------------------------------------------- //
    // 6. At large V (100), the defective algorithm does at least 50× more
    //    work than the fixed algorithm.
    // -------------------------------------------------------------------- //
    static void testLoadRatioAbove50x() {
        System.out.println("\n--- testLoadRatioAbove50x (V=100) ---");
        int V = 100;

        Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad def = new Xen0001CreditBalanceLoadAlgorithm.DefectiveBalanceLoad();
        Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad fix = new Xen0001CreditBalanceLoadAlgorithm.FixedBalanceLoad();

        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pd = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(V, 100, false);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> qd = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(V,  50, false);
        long pl = Xen0001CreditBalanceLoadAlgorithm.totalLoad(pd), ql = Xen0001CreditBalanceLoadAlgorithm.totalLoad(qd);
        // All 100 entries on both sides are migratable, so this records 100×100 = 10 000
        // comparisons.
        def.findBestSwap(pd, qd, pl, ql);

        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> pf = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(V, 100, true);
        List<Xen0001CreditBalanceLoadAlgorithm.Vcpu> qf = Xen0001CreditBalanceLoadAlgorithm.buildSvcList(V,  50, true);
        // pl and ql were summed from the unsorted lists but equal the sorted lists' totals. This
        // call records 2 comparisons, so the ratio is 5000.
        fix.findBestSwap(pf, qf, pl, ql);

        // Math.max keeps the divisor at least 1 even if the second strategy were to record no
        // comparisons.
        double ratio = (double) def.comparisons / Math.max(fix.comparisons, 1);
        System.out.printf("  defective=%d, fixed=%d, ratio=%.1f×%n",
                          def.comparisons, fix.comparisons, ratio);
        assertTrue("Op-count ratio >= 50× at V=100: " + ratio, ratio >= 50.0);
    }
}
