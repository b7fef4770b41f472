package com.ibm.sam.policy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs XMLPolicyLoadController.main in a child JVM, as a user runs the tool: the first argument is
 * a uname output, the answer to a prompt comes from stdin, and the cluster's stand-in keeps its
 * domain in the store file of this run's folder.
 */
public class ToolRun {
    static final String UNAME = "Linux node01 6.1.0 #1 SMP x86_64 GNU/Linux";
    static final File POLICIES = new File("src/test/resources/policies");

    final File dir;
    final File store;
    int rc;
    String out;

    ToolRun() throws Exception {
        dir = Files.createTempDirectory("sampolicy").toFile();
        store = new File(dir, "domain.store");
    }

    /** Runs the tool with args after the uname argument; stdin gets the given answer. */
    ToolRun run(String answer, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dpolicy.xsd.dir=" + new File("target/classes/com/ibm/sam/policy").getAbsolutePath(),
                "-Dsam.domain.store=" + store.getAbsolutePath(),
                "com.ibm.sam.policy.XMLPolicyLoadController", UNAME));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            if (answer != null) {
                in.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream o = p.getInputStream()) {
            o.transferTo(buf);
        }
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("tool did not end: " + buf);
        }
        rc = p.exitValue();
        out = buf.toString(StandardCharsets.UTF_8);
        return this;
    }

    /** A policy file of the test data, as an absolute path. */
    static String policy(String name) {
        return new File(POLICIES, name).getAbsolutePath();
    }

    String storeText() throws Exception {
        return store.exists() ? new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8) : "";
    }
}
