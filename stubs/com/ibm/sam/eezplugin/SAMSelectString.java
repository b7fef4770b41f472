package com.ibm.sam.eezplugin;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Stand-in for the resource manager's select string handling: parses a select string and tells
 * whether a resource of the stand-in domain store matches it.
 *
 * Accepted form: comparisons "Attr op literal" with op one of ==, =, !=, <, >, <=, >=, like, not like
 * (% and _ as wildcards in like), "Attr in {lit,...}" and "Attr not in {...}", joined with &&, ||,
 * ! and parentheses. Literals are 'single' or "double" quoted strings, numbers or plain words.
 * Attributes: Name, NodeName, NodeNameList, ResourceType and every attribute the store keeps for
 * the resource. An empty string selects everything.
 */
class SAMSelectString {

  private static final String[] PUNCTUATION = { "(", ")", "{", "}", ",", "&&", "||", "!", "<", ">", "=", "==", "!=",
      "<=", ">=" };

  private static final int OR = 0, AND = 1, NOT = 2, CMP = 3, TRUE = 4;

  private static class Node {
    int kind;
    Node left;
    Node right;
    String attr;
    String op;
    ArrayList values = new ArrayList();
  }

  private String ivText;
  private ArrayList ivTokens = new ArrayList();
  private int ivPos = 0;
  private Node ivRoot;

  SAMSelectString(String text) throws RemoteException {
    ivText = text == null ? "" : text;
    tokenize();
    if (ivTokens.isEmpty()) {
      ivRoot = new Node();
      ivRoot.kind = TRUE;
    } else {
      ivRoot = parseOr();
      if (ivPos < ivTokens.size())
        fail("unexpected '" + ivTokens.get(ivPos) + "'");
    }
  }

  boolean matches(SAMDomainStore.Rsrc r) {
    return eval(ivRoot, r);
  }

  // ------------------------------------------------------------------- tokens

  /** Tokens are operators, parentheses, braces, commas, words and quoted literals ("\u0000" prefix). */
  private void tokenize() throws RemoteException {
    String s = ivText;
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '\'' || c == '"') {
        int end = s.indexOf(c, i + 1);
        if (end < 0)
          fail("missing closing quote");
        ivTokens.add("\u0000" + s.substring(i + 1, end));
        i = end + 1;
      } else if (s.startsWith("&&", i) || s.startsWith("||", i) || s.startsWith("==", i) || s.startsWith("!=", i)
          || s.startsWith("<=", i) || s.startsWith(">=", i)) {
        ivTokens.add(s.substring(i, i + 2));
        i += 2;
      } else if ("()!<>=,{}".indexOf(c) >= 0) {
        ivTokens.add(String.valueOf(c));
        i++;
      } else {
        int start = i;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "()!<>=,{}&|'\"".indexOf(s.charAt(i)) < 0)
          i++;
        if (i == start)
          fail("unexpected character '" + c + "'");
        ivTokens.add(s.substring(start, i));
      }
    }
  }

  private void fail(String why) throws RemoteException {
    throw new RemoteException("invalid select string \"" + ivText + "\": " + why);
  }

  private String peek() {
    return ivPos < ivTokens.size() ? (String) ivTokens.get(ivPos) : null;
  }

  private String next() throws RemoteException {
    if (ivPos >= ivTokens.size())
      fail("unexpected end");
    return (String) ivTokens.get(ivPos++);
  }

  private static boolean isWord(String t, String w) {
    return t != null && t.equalsIgnoreCase(w);
  }

  // ------------------------------------------------------------------- parser

  private Node parseOr() throws RemoteException {
    Node n = parseAnd();
    while ("||".equals(peek()) || isWord(peek(), "or")) {
      next();
      Node o = new Node();
      o.kind = OR;
      o.left = n;
      o.right = parseAnd();
      n = o;
    }
    return n;
  }

  private Node parseAnd() throws RemoteException {
    Node n = parseUnary();
    while ("&&".equals(peek()) || isWord(peek(), "and")) {
      next();
      Node o = new Node();
      o.kind = AND;
      o.left = n;
      o.right = parseUnary();
      n = o;
    }
    return n;
  }

  private Node parseUnary() throws RemoteException {
    String t = peek();
    if ("!".equals(t) || isWord(t, "not")) {
      next();
      Node o = new Node();
      o.kind = NOT;
      o.left = parseUnary();
      return o;
    }
    if ("(".equals(t)) {
      next();
      Node n = parseOr();
      if (!")".equals(next()))
        fail("missing ')'");
      return n;
    }
    return parseCompare();
  }

  private Node parseCompare() throws RemoteException {
    String attr = next();
    if (attr.startsWith("\u0000") || !Character.isLetter(attr.charAt(0)))
      fail("attribute name expected instead of '" + attr + "'");
    Node n = new Node();
    n.kind = CMP;
    n.attr = attr;
    String op = next();
    if (isWord(op, "not")) {
      String op2 = next();
      if (!isWord(op2, "like") && !isWord(op2, "in"))
        fail("'like' or 'in' expected after 'not'");
      op = "not " + op2.toLowerCase();
    } else if (isWord(op, "like") || isWord(op, "in")) {
      op = op.toLowerCase();
    } else if (op.equals("=") && "=".equals(peek())) {
      next();
      op = "==";
    } else if (op.equals("<") && ">".equals(peek())) {
      next();
      op = "!=";
    } else if (!(op.equals("=") || op.equals("==") || op.equals("!=") || op.equals("<") || op.equals(">")
        || op.equals("<=") || op.equals(">="))) {
      fail("unknown operator '" + op + "'");
    }
    n.op = op;
    if (op.endsWith("in")) {
      if (!"{".equals(next()))
        fail("'{' expected after 'in'");
      if ("}".equals(peek())) {
        next();
      } else {
        while (true) {
          n.values.add(literal(next()));
          String sep = next();
          if (sep.equals("}"))
            break;
          if (!sep.equals(","))
            fail("',' or '}' expected");
        }
      }
    } else {
      n.values.add(literal(next()));
    }
    return n;
  }

  private String literal(String t) throws RemoteException {
    if (t.startsWith("\u0000"))
      return t.substring(1);
    if (java.util.Arrays.asList(PUNCTUATION).contains(t))
      fail("value expected instead of '" + t + "'");
    return t;
  }

  // ------------------------------------------------------------------- evaluation

  private boolean eval(Node n, SAMDomainStore.Rsrc r) {
    switch (n.kind) {
    case TRUE:
      return true;
    case OR:
      return eval(n.left, r) || eval(n.right, r);
    case AND:
      return eval(n.left, r) && eval(n.right, r);
    case NOT:
      return !eval(n.left, r);
    default:
      return compare(n, r);
    }
  }

  /** The resource's values of an attribute: one value, or the elements of a list attribute. */
  private static ArrayList values(String attr, SAMDomainStore.Rsrc r) {
    ArrayList list = new ArrayList();
    if (attr.equals("Name")) {
      list.add(r.name);
    } else if (attr.equals("NodeName")) {
      list.add(r.node);
    } else if (attr.equals("NodeNameList") && r.get("NodeNameList") == null) {
      if (r.node.length() > 0)
        list.add(r.node);
    } else {
      String v = r.get(attr);
      if (v != null) {
        if (attr.equals("NodeNameList") || attr.equals("MembershipList") || attr.equals("Target"))
          list.addAll(SAMDomainStore.split(v));
        else
          list.add(v);
      }
    }
    return list;
  }

  private static boolean compare(Node n, SAMDomainStore.Rsrc r) {
    ArrayList have = values(n.attr, r);
    if (n.op.equals("in") || n.op.equals("not in")) {
      boolean all = !have.isEmpty();
      for (int i = 0; i < have.size(); i++) {
        if (!n.values.contains(have.get(i)))
          all = false;
      }
      return n.op.equals("in") ? all : !all;
    }
    String want = (String) n.values.get(0);
    boolean negative = n.op.equals("!=") || n.op.equals("not like");
    boolean any = false;
    for (int i = 0; i < have.size(); i++) {
      String v = (String) have.get(i);
      boolean hit;
      if (n.op.endsWith("like"))
        hit = like(v, want);
      else if (negative)
        hit = v.equals(want);
      else
        hit = order(v, want, n.op);
      if (hit)
        any = true;
    }
    return negative ? !any : any;
  }

  private static boolean order(String v, String want, String op) {
    int c;
    try {
      c = Double.compare(Double.parseDouble(v), Double.parseDouble(want));
    } catch (NumberFormatException e) {
      c = v.compareTo(want);
    }
    if (op.equals("=") || op.equals("=="))
      return c == 0;
    if (op.equals("<"))
      return c < 0;
    if (op.equals(">"))
      return c > 0;
    if (op.equals("<="))
      return c <= 0;
    return c >= 0;
  }

  /** SQL-style pattern: % any run, _ any one character. */
  private static boolean like(String v, String pattern) {
    StringBuffer re = new StringBuffer();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '%')
        re.append(".*");
      else if (c == '_')
        re.append('.');
      else
        re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    return v.matches(re.toString());
  }
}
