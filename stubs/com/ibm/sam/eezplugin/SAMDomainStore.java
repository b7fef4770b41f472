/*
 * Replaces the cluster's shared resource data with one in-memory model mirrored to a single local
 * file. Only processes that use the same file see the same domain, whereas in a real cluster the
 * resource managers keep this data in the cluster configuration that all nodes share. refresh
 * reloads the file only when its modification time XOR its length differs from the last stamp.
 * mergeClassAttributes and setActivePolicy save at once, but add, define and undefine change
 * memory only, so their changes reach the file when a later call saves.
 */
package com.ibm.sam.eezplugin;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtRsrcHandle;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtUint32;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Stand-in for the cluster's resource manager data: one in-process store of the domain's resources,
 * class attributes, group memberships, equivalency members, managed relationships, locks and the
 * active policy state. It lives in one readable text file (system property sam.domain.store, default
 * ${java.io.tmpdir}/sam-domain.store) that is rewritten (temp file + rename) after each change, so a
 * later run of the tool sees what an earlier run defined. A missing file is seeded from the domain
 * settings (system property sam.domain.config, else the class path resource SAMDomain.properties).
 *
 * File format (java.util.Properties syntax, one value per line, grouped per resource):
 *   domain=NAME, nextId=N, active.policy=PATH, active.time=T
 *   class.CLASS.ATTR=u32:60 | str:TEXT | handles:ID,ID
 *   resource.ID.class / .name / .node / .online / .aggregate / .memberOf / .mandatory /
 *   .selectFromPolicy / .locked / .attr.NAME
 * Lists inside attribute values are comma separated (node names, resource ids).
 */
class SAMDomainStore {

  static final String STORE_PROPERTY = "sam.domain.store";
  static final String CONFIG_PROPERTY = "sam.domain.config";
  static final String CONFIG_RESOURCE = "SAMDomain.properties";

  /** One resource of the domain. */
  static class Rsrc {
    String id;
    String cls;
    String name;
    String node = "";
    boolean online = true;
    /** id of the floating aggregate for a constituent, else "" */
    String aggregate = "";
    /** id of the group this resource is a member of, else "" */
    String memberOf = "";
    boolean mandatory = true;
    int selectFromPolicy = 0;
    boolean locked = false;
    LinkedHashMap attrs = new LinkedHashMap();

    String get(String attr) {
      return (String) attrs.get(attr);
    }

    boolean isConstituent() {
      return aggregate.length() > 0;
    }

    boolean isFloating() {
      return "1".equals(get("ResourceType")) && !isConstituent();
    }

    public String toString() {
      return cls + ":" + name + ":" + node + "(" + id + ")";
    }
  }

  private static SAMDomainStore cvInstance = null;

  private File ivFile;
  private long ivStamp = -1;
  private String ivDomain = "";
  private int ivNextId = 1;
  private String ivActivePolicy = "";
  private long ivActiveTime = 0;
  private TreeMap ivClassAttrs = new TreeMap();
  private LinkedHashMap ivResources = new LinkedHashMap();

  private SAMDomainStore(File file) {
    ivFile = file;
  }

  /**
   * The store of the file named by sam.domain.store. It is read again when the file changed since
   * this process last read or wrote it.
   */
  static synchronized SAMDomainStore getInstance() {
    String path = System.getProperty(STORE_PROPERTY);
    if (path == null || path.length() == 0)
      path = new File(System.getProperty("java.io.tmpdir"), "sam-domain.store").getPath();
    File file = new File(path);
    if (cvInstance == null || !cvInstance.ivFile.equals(file))
      cvInstance = new SAMDomainStore(file);
    cvInstance.refresh();
    return cvInstance;
  }

  /** Reads the file if it changed, or seeds it if it is missing. */
  synchronized void refresh() {
    if (!ivFile.exists()) {
      seed();
      save();
      return;
    }
    long stamp = ivFile.lastModified() ^ ivFile.length();
    if (stamp == ivStamp)
      return;
    load();
  }

  // ----------------------------------------------------------------------------------------
  // seed, load, save

  private void seed() {
    Properties config = new Properties();
    try {
      String configFile = System.getProperty(CONFIG_PROPERTY);
      InputStream in = null;
      if (configFile != null && configFile.length() > 0)
        in = new FileInputStream(configFile);
      else
        in = SAMDomainStore.class.getResourceAsStream(CONFIG_RESOURCE);
      if (in != null) {
        Reader r = new InputStreamReader(in, "UTF-8");
        try {
          config.load(r);
        } finally {
          r.close();
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("cannot read the domain settings: " + e.getMessage());
    }
    ivDomain = config.getProperty("domain", "sapdomain").trim();
    ivNextId = 1;
    ivActivePolicy = "";
    ivActiveTime = 0;
    ivClassAttrs.clear();
    ivResources.clear();
    ArrayList offline = split(config.getProperty("offline", ""));
    ArrayList nodes = split(config.getProperty("nodes", ""));
    for (int i = 0; i < nodes.size(); i++) {
      String node = (String) nodes.get(i);
      Rsrc r = add("IBM.PeerNode", node, node);
      r.online = !offline.contains(node);
    }
    Rsrc tb = add("IBM.TieBreaker", "Operator", "");
    tb.attrs.put("Type", "Operator");
    tb = add("IBM.TieBreaker", "Fail", "");
    tb.attrs.put("Type", "Fail");
    ArrayList list = split(config.getProperty("networkinterfaces", ""));
    for (int i = 0; i < list.size(); i++) {
      String[] nn = nameAtNode((String) list.get(i));
      add("IBM.NetworkInterface", nn[0], nn[1]);
    }
    list = split(config.getProperty("filesystems", ""));
    for (int i = 0; i < list.size(); i++) {
      String[] nn = nameAtNode((String) list.get(i));
      Rsrc fs = add("IBM.AgFileSystem", nn[0], nn[1]);
      fs.attrs.put("ResourceType", "0");
      fs.attrs.put("NodeNameList", nn[1]);
      fs.attrs.put("UserControl", "No");
    }
    classAttrs("IBM.PeerNode").put("OpQuorumTieBreaker", new CtString("Operator"));
    Map charm = classAttrs("IBM.CHARMControl");
    charm.put("TimeOut", new CtUint32(60));
    charm.put("RetryCount", new CtUint32(3));
    charm.put("ResourceRestartTimeOut", new CtUint32(5));
    charm.put("EnablePublisher", new CtString("RMC"));
    charm.put("ExcludedNodes", new CtArray(21, new CtRsrcHandle[0]));
  }

  private static String[] nameAtNode(String s) {
    int at = s.lastIndexOf('@');
    if (at < 0)
      return new String[] { s, "" };
    return new String[] { s.substring(0, at), s.substring(at + 1) };
  }

  private void load() {
    Properties p = new Properties();
    try {
      Reader r = new InputStreamReader(new FileInputStream(ivFile), "UTF-8");
      try {
        p.load(r);
      } finally {
        r.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("cannot read the domain store " + ivFile + ": " + e.getMessage());
    }
    ivDomain = p.getProperty("domain", "");
    ivNextId = Integer.parseInt(p.getProperty("nextId", "1"));
    ivActivePolicy = p.getProperty("active.policy", "");
    ivActiveTime = Long.parseLong(p.getProperty("active.time", "0"));
    ivClassAttrs.clear();
    ivResources.clear();
    TreeMap sorted = new TreeMap(p);
    for (Iterator it = sorted.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      String key = (String) e.getKey();
      String value = (String) e.getValue();
      if (key.startsWith("class.")) {
        int dot = key.lastIndexOf('.');
        classAttrs(key.substring(6, dot)).put(key.substring(dot + 1), decodeValue(value));
      } else if (key.startsWith("resource.")) {
        int dot = key.indexOf('.', 9);
        String id = key.substring(9, dot);
        String field = key.substring(dot + 1);
        Rsrc r = (Rsrc) ivResources.get(id);
        if (r == null) {
          r = new Rsrc();
          r.id = id;
          ivResources.put(id, r);
        }
        if (field.equals("class"))
          r.cls = value;
        else if (field.equals("name"))
          r.name = value;
        else if (field.equals("node"))
          r.node = value;
        else if (field.equals("online"))
          r.online = Boolean.valueOf(value).booleanValue();
        else if (field.equals("aggregate"))
          r.aggregate = value;
        else if (field.equals("memberOf"))
          r.memberOf = value;
        else if (field.equals("mandatory"))
          r.mandatory = Boolean.valueOf(value).booleanValue();
        else if (field.equals("selectFromPolicy"))
          r.selectFromPolicy = Integer.parseInt(value);
        else if (field.equals("locked"))
          r.locked = Boolean.valueOf(value).booleanValue();
        else if (field.startsWith("attr."))
          r.attrs.put(field.substring(5), value);
      }
    }
    // the attribute order of the file is alphabetical (save writes it so); keep the resources in id order
    ivStamp = ivFile.lastModified() ^ ivFile.length();
  }

  /** Writes the whole store: a temporary file next to the store, then renamed over it. */
  synchronized void save() {
    StringBuffer sb = new StringBuffer();
    sb.append("# Stand-in cluster domain store. Written by the stand-in resource manager after each change.\n");
    line(sb, "domain", ivDomain);
    line(sb, "nextId", Integer.toString(ivNextId));
    line(sb, "active.policy", ivActivePolicy);
    line(sb, "active.time", Long.toString(ivActiveTime));
    for (Iterator it = ivClassAttrs.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      sb.append("\n");
      Map attrs = new TreeMap((Map) e.getValue());
      for (Iterator ai = attrs.entrySet().iterator(); ai.hasNext();) {
        Map.Entry a = (Map.Entry) ai.next();
        line(sb, "class." + e.getKey() + "." + a.getKey(), encodeValue((CtDataType) a.getValue()));
      }
    }
    for (Iterator it = ivResources.values().iterator(); it.hasNext();) {
      Rsrc r = (Rsrc) it.next();
      String k = "resource." + r.id + ".";
      sb.append("\n");
      line(sb, k + "class", r.cls);
      line(sb, k + "name", r.name);
      line(sb, k + "node", r.node);
      if (r.cls.equals("IBM.PeerNode"))
        line(sb, k + "online", String.valueOf(r.online));
      if (r.aggregate.length() > 0)
        line(sb, k + "aggregate", r.aggregate);
      if (r.memberOf.length() > 0) {
        line(sb, k + "memberOf", r.memberOf);
        line(sb, k + "mandatory", String.valueOf(r.mandatory));
        line(sb, k + "selectFromPolicy", Integer.toString(r.selectFromPolicy));
      }
      if (r.locked)
        line(sb, k + "locked", "true");
      for (Iterator ai = new TreeMap(r.attrs).entrySet().iterator(); ai.hasNext();) {
        Map.Entry a = (Map.Entry) ai.next();
        line(sb, k + "attr." + a.getKey(), (String) a.getValue());
      }
    }
    try {
      File dir = ivFile.getAbsoluteFile().getParentFile();
      if (dir != null)
        dir.mkdirs();
      File tmp = new File(dir, ivFile.getName() + ".tmp");
      Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
      try {
        w.write(sb.toString());
      } finally {
        w.close();
      }
      Files.move(tmp.toPath(), ivFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      throw new IllegalStateException("cannot write the domain store " + ivFile + ": " + e.getMessage());
    }
    ivStamp = ivFile.lastModified() ^ ivFile.length();
  }

  private static void line(StringBuffer sb, String key, String value) {
    escape(sb, key, true);
    sb.append('=');
    escape(sb, value == null ? "" : value, false);
    sb.append('\n');
  }

  /** Escapes text the way java.util.Properties reads it back. */
  private static void escape(StringBuffer sb, String s, boolean key) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '\\':
        sb.append("\\\\");
        break;
      case '\n':
        sb.append("\\n");
        break;
      case '\r':
        sb.append("\\r");
        break;
      case '\t':
        sb.append("\\t");
        break;
      case '\f':
        sb.append("\\f");
        break;
      case ' ':
        if (key || i == 0)
          sb.append('\\');
        sb.append(c);
        break;
      case '=':
      case ':':
      case '#':
      case '!':
        if (key)
          sb.append('\\');
        sb.append(c);
        break;
      default:
        sb.append(c);
      }
    }
  }

  private static String encodeValue(CtDataType value) {
    if (value instanceof CtUint32)
      return "u32:" + value.toString();
    if (value instanceof CtArray) {
      CtDataType[] data = ((CtArray) value).getElements();
      StringBuffer sb = new StringBuffer("handles:");
      for (int i = 0; i < data.length; i++) {
        if (i > 0)
          sb.append(",");
        sb.append(data[i]);
      }
      return sb.toString();
    }
    if (value instanceof CtRsrcHandle)
      return "handles:" + value.toString();
    return "str:" + value.toString();
  }

  private static CtDataType decodeValue(String text) {
    if (text.startsWith("u32:"))
      return new CtUint32(Long.parseLong(text.substring(4).trim()));
    if (text.startsWith("handles:")) {
      ArrayList ids = split(text.substring(8));
      CtRsrcHandle[] handles = new CtRsrcHandle[ids.size()];
      for (int i = 0; i < handles.length; i++)
        handles[i] = new CtRsrcHandle((String) ids.get(i));
      return new CtArray(21, handles);
    }
    if (text.startsWith("str:"))
      return new CtString(text.substring(4));
    return new CtString(text);
  }

  /** Splits a comma separated list, dropping empty entries and surrounding braces. */
  static ArrayList split(String text) {
    ArrayList list = new ArrayList();
    if (text == null)
      return list;
    StringTokenizer st = new StringTokenizer(text, "{},");
    while (st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      if (s.length() > 0)
        list.add(s);
    }
    return list;
  }

  static String join(ArrayList list) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      if (i > 0)
        sb.append(",");
      sb.append(list.get(i));
    }
    return sb.toString();
  }

  // ----------------------------------------------------------------------------------------
  // domain, class attributes, active policy

  String getDomainName() {
    return ivDomain;
  }

  synchronized Map classAttrs(String cls) {
    Map m = (Map) ivClassAttrs.get(cls);
    if (m == null) {
      m = new LinkedHashMap();
      ivClassAttrs.put(cls, m);
    }
    return m;
  }

  synchronized McAttribute[] getClassAttributes(String cls) {
    Map m = classAttrs(cls);
    McAttribute[] atts = new McAttribute[m.size()];
    int i = 0;
    for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      atts[i++] = new McAttribute((String) e.getKey(), 0, (CtDataType) e.getValue());
    }
    return atts;
  }

  synchronized void mergeClassAttributes(String cls, McAttribute[] atts) {
    Map m = classAttrs(cls);
    for (int i = 0; atts != null && i < atts.length; i++) {
      if (atts[i] != null)
        m.put(atts[i].getName(), atts[i].getValue());
    }
    save();
  }

  synchronized void setActivePolicy(String path, long time) {
    ivActivePolicy = path;
    ivActiveTime = time;
    save();
  }

  String getActivePolicy() {
    return ivActivePolicy;
  }

  // ----------------------------------------------------------------------------------------
  // resources

  /** Adds a resource without checks and without saving. */
  synchronized Rsrc add(String cls, String name, String node) {
    Rsrc r = new Rsrc();
    // Ids come from a counter formatted as R followed by at least five digits, so 7 gives R00007.
    // The counter only grows, apart from seed, which resets it and also clears every resource. In
    // a real cluster, resource handles are assigned by the resource manager rather than built from
    // a counter.
    r.id = new java.text.DecimalFormat("R00000").format(ivNextId++);
    r.cls = cls;
    r.name = name;
    r.node = node == null ? "" : node;
    ivResources.put(r.id, r);
    return r;
  }

  /** Defines a new resource; a resource with the same class, name and node is an error. */
  synchronized Rsrc define(String cls, String name, String node) throws RemoteException {
    if (name == null)
      throw new RemoteException("no name given for a new resource of class " + cls);
    if (find(cls, name, node) != null)
      throw new RemoteException("resource " + name + " of class " + cls + " already exists"
          + (node == null || node.length() == 0 ? "" : " on node " + node));
    return add(cls, name, node);
  }

  synchronized Rsrc get(String id) {
    return id == null ? null : (Rsrc) ivResources.get(id);
  }

  synchronized Rsrc find(String cls, String name, String node) {
    if (node == null)
      node = "";
    for (Iterator it = ivResources.values().iterator(); it.hasNext();) {
      Rsrc r = (Rsrc) it.next();
      if (r.cls.equals(cls) && r.name.equals(name) && r.node.equals(node))
        return r;
    }
    return null;
  }

  synchronized ArrayList all() {
    return new ArrayList(ivResources.values());
  }

  synchronized ArrayList ofClass(String cls) {
    ArrayList list = new ArrayList();
    for (Iterator it = ivResources.values().iterator(); it.hasNext();) {
      Rsrc r = (Rsrc) it.next();
      if (r.cls.equals(cls))
        list.add(r);
    }
    return list;
  }

  synchronized ArrayList constituents(Rsrc aggregate) {
    ArrayList list = new ArrayList();
    for (Iterator it = ivResources.values().iterator(); it.hasNext();) {
      Rsrc r = (Rsrc) it.next();
      if (r.aggregate.equals(aggregate.id))
        list.add(r);
    }
    return list;
  }

  synchronized ArrayList members(Rsrc group) {
    ArrayList list = new ArrayList();
    for (Iterator it = ivResources.values().iterator(); it.hasNext();) {
      Rsrc r = (Rsrc) it.next();
      if (r.memberOf.equals(group.id))
        list.add(r);
    }
    return list;
  }

  /**
   * Deletes the resource and what depends on it: its constituents, the memberships it takes part
   * in, its place in equivalencies, relationships it is the source of and its place in relationship
   * targets (a relationship left without targets is deleted).
   */
  synchronized void undefine(Rsrc r) {
    if (r == null || !ivResources.containsKey(r.id))
      return;
    ivResources.remove(r.id);
    ArrayList list = all();
    for (int i = 0; i < list.size(); i++) {
      Rsrc o = (Rsrc) list.get(i);
      if (!ivResources.containsKey(o.id))
        continue;
      if (o.aggregate.equals(r.id)) {
        undefine(o);
        continue;
      }
      if (o.memberOf.equals(r.id))
        o.memberOf = "";
      if (o.cls.equals("IBM.Equivalency")) {
        removeId(o, "MembershipList", r.id);
      } else if (o.cls.equals("IBM.ManagedRelationship")) {
        if (r.id.equals(o.get("Source"))) {
          undefine(o);
          continue;
        }
        if (o.get("Target") != null && removeId(o, "Target", r.id) && split(o.get("Target")).isEmpty()
            && o.get("TargetSelect") == null) {
          undefine(o);
          continue;
        }
      }
    }
    // the tie breaker classes attribute names the tie breaker by name; a removed one is replaced
    if (r.cls.equals("IBM.TieBreaker")) {
      CtDataType active = (CtDataType) classAttrs("IBM.PeerNode").get("OpQuorumTieBreaker");
      if (active != null && active.toString().equals(r.name))
        classAttrs("IBM.PeerNode").put("OpQuorumTieBreaker", new CtString("Operator"));
    }
    CtDataType excluded = (CtDataType) classAttrs("IBM.CHARMControl").get("ExcludedNodes");
    if (excluded instanceof CtArray) {
      CtDataType[] data = ((CtArray) excluded).getElements();
      ArrayList keep = new ArrayList();
      for (int i = 0; i < data.length; i++) {
        if (!data[i].toString().equals(r.id))
          keep.add(data[i]);
      }
      if (keep.size() != data.length)
        classAttrs("IBM.CHARMControl").put("ExcludedNodes",
            new CtArray(21, (CtRsrcHandle[]) keep.toArray(new CtRsrcHandle[keep.size()])));
    }
  }

  private static boolean removeId(Rsrc o, String attr, String id) {
    ArrayList ids = split(o.get(attr));
    if (!ids.remove(id))
      return false;
    o.attrs.put(attr, join(ids));
    return true;
  }
}
