/*
 * Models two resolvers that both hold the same list of ambiguity errors, each flagged as a warning
 * or not, and compares how much work each does per finalized import. SlowResolver recounts
 * non-warning errors by walking the whole list, adding one to linearScans per entry. FastResolver
 * keeps nonWarningCount up to date in addError and only reads it, adding one to counterReads per
 * read. run fills both with identical errors, runs the same number of imports on each, and main
 * checks three thresholds on the resulting counts.
 */
package unit;

import java.util.ArrayList;
import java.util.List;

/**
 * UNIT REPRODUCTION: CWE-834 (Excessive Iteration) in rustc finalize_imports.
 *
 * The slow resolver counts non-warning ambiguity errors by scanning the whole
 * error list on every import, so N imports over A errors cost O(N × A).
 * The fast resolver keeps a running counter of non-warning errors, so each
 * import costs O(1).
 */
public class FinalizeImportsAlgorithm {

    static class AmbiguityError {
        final boolean isWarning;
        AmbiguityError(boolean w) { isWarning = w; }
    }

    static class SlowResolver {
        List<AmbiguityError> ambiguityErrors = new ArrayList<>();
        /**
         * Counts list entries visited; finalizeImports resets it, so its return value covers one
         * run only.
         */
        long linearScans = 0L;

        void addError(boolean warning) {
            ambiguityErrors.add(new AmbiguityError(warning));
        }

        // Counts non-warning errors by scanning the whole list.
        int ambiguityErrorsLen() {
            int count = 0;
            // Warnings are visited and counted in linearScans as well, so the cost is the full
            // list length, not the number of non-warning errors.
            for (AmbiguityError e : ambiguityErrors) {
                linearScans++;
                if (!e.isWarning) { count++; }
            }
            return count;
        }

        // Simulates finalize_import:
        void finalizeImport() {
            // The count is taken twice with no errors added in between, so each import scans the
            // list twice: 2×250=500 linearScans with the scenario in main.
            int ambiguityErrorsLen = ambiguityErrorsLen();

            // Re-scan only if the non-warning count changed during this import:
            if (ambiguityErrorsLen() != ambiguityErrorsLen) {
                for (int i = 0; i < 2; i++) {
                    boolean found = false;
                    // Each pass stops at the first non-warning error, so when the list starts with
                    // non-warning errors, as run builds it, a pass costs one visit.
                    for (AmbiguityError e : ambiguityErrors) {
                        linearScans++;
                        if (!e.isWarning) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        // Simulates finalize_imports loop:
        // for import in maybe_unresolved {
        //     self.finalize_import(import, finalize)
        // }
        long finalizeImports(int nImports) {
            linearScans = 0L;
            for (int i = 0; i < nImports; i++) {
                finalizeImport();
            }
            return linearScans;
        }
    }

    static class FastResolver {
        List<AmbiguityError> ambiguityErrors = new ArrayList<>();
        /**
         * Matches the number of non-warning entries in ambiguityErrors only while errors are added
         * through addError.
         */
        int nonWarningCount = 0;
        long counterReads = 0L;

        void addError(boolean warning) {
            ambiguityErrors.add(new AmbiguityError(warning));
            if (!warning) { nonWarningCount++; }
        }

        // Simulates finalize_import with a running non-warning counter:
        void finalizeImport() {
            // Each import does two counter reads whatever the list size, so 500 imports cost 1,000
            // counterReads.
            int ambiguityErrorsLen = nonWarningCount;  // captured at entry
            counterReads++;
            int ambiguityErrorsLenAfter = nonWarningCount;
            counterReads++;

            // Re-check only if the non-warning count changed during this import:
            if (ambiguityErrorsLenAfter != ambiguityErrorsLen) {
                for (int i = 0; i < 2; i++) {
                    boolean hasNonWarning = nonWarningCount > 0;
                    counterReads++;
                }
            }
        }

        long finalizeImports(int nImports) {
            counterReads = 0L;
            for (int i = 0; i < nImports; i++) {
                finalizeImport();
            }
            return counterReads;
        }
    }

    static class Result {
        final long slowOps, fastOps, ratio;
        Result(long s, long f) {
            slowOps = s; fastOps = f;
            // Integer division truncates, so 250,000/1,000 gives 250; a zero fast count yields
            // Long.MAX_VALUE so that the ratio checks still pass.
            ratio = f == 0L ? Long.MAX_VALUE : s / f;
        }
    }

    static Result run(int nImports, int nErrors, int nWarnings) {
        SlowResolver slow = new SlowResolver();
        FastResolver fast = new FastResolver();

        // Non-warning errors go in first, then warnings, in the same order for both resolvers, so
        // they see identical lists.
        for (int i = 0; i < nErrors; i++) { slow.addError(false); fast.addError(false); }
        for (int i = 0; i < nWarnings; i++) { slow.addError(true); fast.addError(true); }

        long sOps = slow.finalizeImports(nImports);
        long fOps = fast.finalizeImports(nImports);
        return new Result(sOps, fOps);
    }

    public static void main(String[] args) {
        System.out.println("=== rustc-0004: finalize_imports ambiguity_errors Vec scan ===");

        // Scenario: 500 imports, 200 non-warning errors, 50 warnings.
        int nImports = 500, nErrors = 200, nWarnings = 50;
        System.out.printf("imports=%d, errors=%d, warnings=%d%n", nImports, nErrors, nWarnings);

        Result r = run(nImports, nErrors, nWarnings);
        System.out.printf("slow ops (Vec scan): %,d%n", r.slowOps);
        System.out.printf("fast ops (counter):  %,d%n", r.fastOps);
        System.out.printf("ratio: %dx%n", r.ratio);

        int passed = 0, total = 3;

        if (r.slowOps > r.fastOps) {
            System.out.println("1/3 PASS — slow > fast");
            passed++;
        } else {
            System.out.printf("1/3 FAIL — expected slow(%d) > fast(%d)%n", r.slowOps, r.fastOps);
        }

        // Holds with a ratio of 250 here.
        if (r.ratio >= 5) {
            System.out.printf("2/3 PASS — ratio %dx >= %dx%n", r.ratio, 5);
            passed++;
        } else {
            System.out.printf("2/3 FAIL — ratio %dx < %dx%n", r.ratio, 5);
        }

        // Slow: 500 imports × 2 scans × 250 entries = 250,000 ops. Fast: 500 × 2 = 1,000 ops.
        long expectedSlowMin = 100_000L;
        if (r.slowOps >= expectedSlowMin) {
            System.out.printf("3/3 PASS — slow ops %,d >= expected min %,d%n", r.slowOps, expectedSlowMin);
            passed++;
        } else {
            System.out.printf("3/3 FAIL — slow ops %,d < expected min %,d%n", r.slowOps, expectedSlowMin);
        }

        System.out.printf("%n%d/%d PASS%n", passed, total);
        // A non-zero exit status signals that at least one of the three checks failed.
        if (passed < total) System.exit(1);
    }
}
