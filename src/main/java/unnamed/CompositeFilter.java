/*
 * Combines LdapFilter operands under AND, OR or NOT, chosen by an int type, into one filter. The
 * constructors that take a count check arity: AND and OR need at least two operands and NOT
 * exactly one. Every constructor throws on any other type. bind returns a new composite of the
 * same type whose operands are each bound with the same table. evaluate combines the operands'
 * results and stops early once the result is known. equals and hashCode depend on the type and on
 * the operands.
 */
package unnamed;

import java.util.Hashtable;

public final class CompositeFilter extends LdapFilter {
  // 0 = AND, 1 = OR, 2 = NOT
  private int type;

  private LdapFilter[] operands;

  public CompositeFilter(int type, ObjectList list) {
    this.type = type;
    int count = list.size();
    switch (type) {
    case 0:
    case 1:
      if (count < 2) {
        throw new IllegalArgumentException();
      }
      operands = new LdapFilter[count];
      for (int i = 0; i < count; ++i) {
        operands[i] = (LdapFilter)list.get(i);
      }
      break;
    case 2:
      if (count != 1) {
        throw new IllegalArgumentException();
      }
      operands = new LdapFilter[1];
      operands[0] = (LdapFilter)list.get(0);
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Takes no count, so AND and OR always get exactly two operands; for NOT, op2 is ignored.
   */
  public CompositeFilter(int type, LdapFilter op1, LdapFilter op2) {
    this.type = type;
    switch (type) {
    case 0:
    case 1:
      operands = new LdapFilter[2];
      operands[0] = op1;
      operands[1] = op2;
      break;
    case 2:
      operands = new LdapFilter[1];
      operands[0] = op1;
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Copies only the first opCount entries, so ops may be longer than opCount; for NOT only ops[0]
   * is kept.
   */
  public CompositeFilter(int type, LdapFilter[] ops, int opCount) {
    this.type = type;
    switch (type) {
    case 0:
    case 1:
      if (opCount < 2) {
        throw new IllegalArgumentException();
      }
      operands = new LdapFilter[opCount];
      System.arraycopy(ops, 0, operands, 0, opCount);
      break;
    case 2:
      if (opCount != 1) {
        throw new IllegalArgumentException();
      }
      operands = new LdapFilter[1];
      operands[0] = ops[0];
      break;
    default:
      throw new IllegalArgumentException();
    }
  }

  @Override
  public LdapFilter bind(Hashtable parms) {
    int count = operands.length;
    LdapFilter[] reduced = new LdapFilter[count];
    for (int i = 0; i < count; ++i) {
      reduced[i] = operands[i].bind(parms);
    }
    // count is the length that was checked when this filter was built, so the array constructor's
    // arity check passes again.
    return new CompositeFilter(this.type, reduced, count);
  }

  @Override
  public boolean evaluate() {
    // Type 0 needs every operand true and stops at the first false one; any other type except 2
    // stops at the first true operand.
    if (type != 2) {
      if (type == 0) {
        for (int i = 0, count = operands.length; i < count; ++i) {
          if (!operands[i].evaluate()) {
            return false;
          }
        }
        return true;
      }
      else {
        for (int i = 0, count = operands.length; i < count; ++i) {
          if (operands[i].evaluate()) {
            return true;
          }
        }
        return false;
      }
    }
    else {
      return !operands[0].evaluate();
    }
  }

  public ObjectList2 toNode() {
    return new ObjectList(operands);
  }

  public int getType() {
    return this.type;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {  // identity
      return true;
    }
    else if (!(obj instanceof CompositeFilter)) {
      return false;
    }
    else {
      CompositeFilter cmp = (CompositeFilter)obj;
      // Operands are compared in order, so AND of (x, y) does not equal AND of (y, x).
      if (cmp.type != this.type || cmp.operands.length != this.operands.length) {
        return false;
      }
      for (int i = 0; i < this.operands.length; ++i) {
        if (!cmp.operands[i].equals(this.operands[i])) {
          return false;
        }
      }
      return true;
    }
  }

  @Override
  public int hashCode() {
    // Type 1 with three operands starts at 256 | 12 = 268 before the operand hashes are XORed in;
    // XOR ignores order, and equal filters still get equal hashes.
    int hash = this.type << 8;
    hash |= this.operands.length << 2;
    for (int i = 0; i < this.operands.length; ++i) {
      hash = hash ^ this.operands[i].hashCode();
    }
    return hash;
  }
}
