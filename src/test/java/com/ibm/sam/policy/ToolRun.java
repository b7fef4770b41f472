package com.ibm.sam.policy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Runs XMLPolicyLoadController.main in a child JVM, as a user runs the tool: the first argument is
 * a uname output, the answer to a prompt comes from stdin, and the cluster's stand-in keeps its
 * domain in the store file of this run's folder.
 */
public class ToolRun {
    static final String UNAME = "Linux node01 6.1.0 #1 SMP x86_64 GNU/Linux";
    static final File POLICIES = new File("src/test/resources/policies").getAbsoluteFile();

    static final String XSD_DIR = new File("target/classes/com/ibm/sam/policy").getAbsolutePath();

    final List<String> jvmOptions = new ArrayList<>();
    String uname = UNAME;
    final File dir;
    final File store;
    int rc;
    String out;

    ToolRun() throws Exception {
        dir = Files.createTempDirectory("sampolicy").toFile();
        store = new File(dir, "domain.store");
        for (File f : POLICIES.listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
    }

    /** Writes a copy of a policy in this run's folder with each "from" text replaced by "to". */
    String variant(String policy, String name, String... fromTo) throws Exception {
        String text = Files.readString(new File(dir, policy).toPath());
        for (int i = 0; i < fromTo.length; i += 2) {
            if (!text.contains(fromTo[i])) {
                throw new AssertionError("not in " + policy + ": " + fromTo[i]);
            }
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        Files.writeString(new File(dir, name).toPath(), text);
        return name;
    }

    /** Runs the tool with args after the uname argument; stdin gets the given answer. */
    ToolRun run(String answer, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dpolicy.xsd.dir=" + XSD_DIR, "-Dsam.domain.store=" + store.getAbsolutePath()));
        cmd.addAll(jvmOptions);
        cmd.add("com.ibm.sam.policy.XMLPolicyLoadController");
        cmd.add(uname);
        cmd.addAll(Arrays.asList(args));
        // the output goes to a file, so that a tool that does not end is caught by the time limit
        File log = new File(dir, "tool.out");
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        try (OutputStream in = p.getOutputStream()) {
            if (answer != null) {
                in.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean ended = p.waitFor(120, TimeUnit.SECONDS);
        if (!ended) {
            p.destroyForcibly().waitFor();
        }
        out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        if (!ended) {
            throw new AssertionError("tool did not end: " + out);
        }
        rc = p.exitValue();
        return this;
    }

    /** The stand-in's store as properties. */
    Properties domain() throws Exception {
        Properties p = new Properties();
        if (store.exists()) {
            try (InputStream in = new FileInputStream(store)) {
                p.load(in);
            }
        }
        return p;
    }

    /**
     * The value under key (e.g. "attr.NominalState", "memberOf", "id") of the first resource of
     * that class and name in the stand-in's store (of a floating resource: the aggregate, not a
     * constituent); null when there is no such resource.
     */
    String resource(String cls, String name, String key) throws Exception {
        Properties p = domain();
        for (String k : p.stringPropertyNames()) {
            if (k.endsWith(".name") && name.equals(p.getProperty(k))) {
                String id = k.substring(0, k.length() - ".name".length());
                if (cls.equals(p.getProperty(id + ".class")) && p.getProperty(id + ".aggregate") == null) {
                    return "id".equals(key) ? id.substring(id.indexOf('.') + 1) : p.getProperty(id + "." + key, "");
                }
            }
        }
        return null;
    }

    String storeText() throws Exception {
        return store.exists() ? new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8) : "";
    }
}
