/*
 * Counts the lookups needed to check every argument name against a parameter list, once by
 * scanning the list and once through a HashSet. The program exits with status 1 unless the scan
 * costs at least five times as many ops at every size.
 */
package unit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroovyNamedParamsTest {

    static long slow(List<String> paramList, List<String> argList) {
        long ops = 0;
        for (String arg : argList) {
            boolean found = false;
            // Each arg costs one op per parameter compared until a match, and a full scan when
            // nothing matches.
            for (int j = 0; j < paramList.size(); j++) {
                ops++;
                if (paramList.get(j).equals(arg)) { found = true; break; }
            }
        }
        return ops;
    }

    static long fast(Set<String> paramSet, List<String> argList) {
        long ops = 0;
        for (String arg : argList) {
            // One op per arg, however many parameters the set holds.
            ops++;
            paramSet.contains(arg);
        }
        return ops;
    }

    public static void main(String[] args) {
        int[] sizes = {100, 200, 500, 1000};
        int passCount = 0, total = 0;
        boolean allPass = true;
        for (int n : sizes) {
            List<String> paramList = new ArrayList<>();
            Set<String> paramSet = new HashSet<>();
            for (int k = 0; k < n; k++) {
                String p = "param" + k;
                paramList.add(p);
                paramSet.add(p);
            }
            List<String> argList = new ArrayList<>();
            // Arguments are named argK and parameters paramK, so no argument ever matches and
            // every slow scan runs to the end. That gives slow = n*n and fast = n, so at N = 100
            // the ratio is 10000 / 100 = 100.
            for (int k = 0; k < n; k++) argList.add("arg" + k);
            long s = slow(paramList, argList);
            long f = fast(paramSet, argList);
            double ratio = (double) s / f;
            boolean pass = ratio >= 5.0;
            total++;
            if (pass) passCount++; else allPass = false;
            System.out.printf("N=%4d  slow=%8d  fast=%6d  ratio=%7.1fx  %s%n",
                    n, s, f, ratio, pass ? "PASS" : "FAIL");
        }
        System.out.printf("%d/%d PASS%n", passCount, total);
        if (!allPass) System.exit(1);
    }
}
