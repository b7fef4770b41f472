package com.ibm.eez.utils.plugin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for the automation framework's system utilities: runs an operating system command.
 */
public class SysUtil {

  /**
   * Runs the command line and waits for it. The line is split at blanks; text in double quotes
   * stays one argument (without the quotes).
   *
   * @return { exit code as text, standard output, standard error }
   */
  public static String[] executeCmd(String commandLine) throws IOException, InterruptedException {
    ProcessBuilder builder = new ProcessBuilder(split(commandLine));
    Process process = builder.start();
    process.getOutputStream().close();
    StreamReader errReader = new StreamReader(process.getErrorStream());
    Thread errThread = new Thread(errReader);
    errThread.start();
    String output = read(process.getInputStream());
    int rc = process.waitFor();
    errThread.join();
    return new String[] { String.valueOf(rc), output, errReader.ivText };
  }

  private static ArrayList split(String commandLine) {
    ArrayList args = new ArrayList();
    StringBuffer current = new StringBuffer();
    boolean inQuotes = false;
    boolean hasArg = false;
    for (int i = 0; i < commandLine.length(); i++) {
      char c = commandLine.charAt(i);
      if (c == '"') {
        inQuotes = !inQuotes;
        hasArg = true;
      } else if (c == ' ' && !inQuotes) {
        if (hasArg) {
          args.add(current.toString());
          current = new StringBuffer();
          hasArg = false;
        }
      } else {
        current.append(c);
        hasArg = true;
      }
    }
    if (hasArg) {
      args.add(current.toString());
    }
    return args;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int count;
    while ((count = in.read(buffer)) != -1) {
      out.write(buffer, 0, count);
    }
    in.close();
    return out.toString();
  }

  private static class StreamReader implements Runnable {
    private InputStream ivStream;
    private String ivText = "";

    StreamReader(InputStream stream) {
      ivStream = stream;
    }

    public void run() {
      try {
        ivText = read(ivStream);
      } catch (IOException e) {
        ivText = e.getMessage();
      }
    }
  }
}
