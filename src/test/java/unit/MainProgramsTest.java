/*
 * Runs each listed main class as a separate JVM process and checks the text it prints. Both tests
 * go through run, which starts the child, asserts a zero exit status and returns the merged output
 * for the test to search line by line. Every assertion passes the full output as its message, so a
 * failure shows what the program printed.
 */
package unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Starts each program's main in a child JVM with assertions on, as the README does, and checks
 * that it ends with status 0 and prints no FAIL line.
 */
class MainProgramsTest {

    /**
     * Each string is a fully qualified class name given to the child JVM as its main class, so a
     * new entry needs a main method on the test class path.
     */
    @ParameterizedTest
    @ValueSource(strings = {
        "defects.libvirt.unit.Libvirt0001CpuUpdateLiveAlgorithm",
        "defects.libvirt.unit.Libvirt0001Test",
        "defects.libvirt.unit.Libvirt0002CpuFeatureFindAlgorithm",
        "defects.libvirt.unit.Libvirt0002Test",
        "defects.xen.unit.Xen0001CreditBalanceLoadAlgorithm",
        "defects.xen.unit.Xen0001Test",
        "unit.Artemis0001BindingsTest",
        "unit.CassandraTest",
        "unit.ChefRunListAlgorithm",
        "unit.CockroachDBTest",
        "unit.DartTest",
        "unit.EximSameHosts0001Test",
        "unit.FFmpegCodecTagTest",
        "unit.FinalizeImportsAlgorithm",
        "unit.GodotFontCyclicTest",
        "unit.Gradle0002IncomingEdgesTest",
        "unit.GroovyNamedParamsTest",
        "unit.GstreamerFactoryFilterTest",
        "unit.JSCIntegerRangeLiveAtHeadTest",
        "unit.JuliaReinferVisitedTest",
        "unit.MinimalErasedCandidatesAlgorithm",
        "unit.MpichGroupTest",
        "unit.NetworkXCyclesTest",
        "unit.NetworkXKcutsetsTest",
        "unit.ONOS0004ConnectivityResourcesTest",
        "unit.OmpiGroupTest",
        "unit.OpenVpnNcpCipherTest",
        "unit.PclRegionGrowingGetSegmentTest",
        "unit.Prometheus0002DependenciesTest",
        "unit.PuppetGraphTest",
        "unit.TiDBTest",
        "unit.TraefikAlgorithmTest",
        "unit.TypeORM0004ToposortTest",
        "unit.V8MaglevKnownMapsMergerTest",
        "unit.WiresharkQuicStreamsTest",
    })
    void mainEndsWithStatusZeroAndNoFailLine(String mainClass) throws IOException, InterruptedException {
        String output = run(mainClass);
        // Leading spaces are stripped, so an indented FAIL line still fails the test, while FAIL
        // later in a line does not.
        assertTrue(output.lines().noneMatch(line -> line.strip().startsWith("FAIL")), output);
    }

    /** Each printed line reports the counts of its own runs, not zeros or another line's counts. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "unit.OmpiGroupTest         | group_translate_ranks  N=100  | (6,275 ops)",
        "unit.OmpiGroupTest         | group_overlap disjoint N=4096 | (8,192 ops)",
        "unit.OpenVpnNcpCipherTest  | total-work-fast(n=50,m=50)    | value=2551",
    })
    void reportedLineHoldsItsOwnCount(String mainClass, String lineKey, String count)
            throws IOException, InterruptedException {
        String output = run(mainClass);
        // Key and count must sit on the same line. CsvSource trims the padding around each cell,
        // but inner spaces such as the two before N=100 must match exactly.
        assertTrue(output.lines().anyMatch(line -> line.contains(lineKey) && line.contains(count)), output);
    }

    private static String run(String mainClass) throws IOException, InterruptedException {
        // java.home points at the runtime running the tests, so the child uses that same JVM.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // With -ea on, a failing assert statement ends the child with a nonzero status.
        Process process = new ProcessBuilder(java, "-ea", "-cp", System.getProperty("java.class.path"), mainClass)
                .redirectErrorStream(true)
                .start();
        // Output is drained before waitFor, because a child that fills the pipe buffer would block
        // and never exit.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero status fails either test here, before its line checks run.
        assertEquals(0, process.waitFor(), output);
        return output;
    }
}
