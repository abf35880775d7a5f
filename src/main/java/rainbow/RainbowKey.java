/*
 * Holds a key made of two variable counts and four coefficient arrays (two three-dimensional, one
 * two-dimensional, one flat), with value equality and a matching hash over all of them. The oil
 * count is derived once in the constructor. The arrays are kept as passed in and handed out as
 * they are by the getters.
 */
package rainbow;

import java.util.Arrays;

public class RainbowKey {
    private int vinegarCount;
    private int totalVars;
    private int oilCount;
    private short[][][] quadraticA;
    private short[][][] quadraticB;
    private short[][] linearCoeffs;
    private short[] constants;

    public RainbowKey(byte vinegarCount, byte totalVars, short[][][] quadraticA, short[][][] quadraticB, short[][] linearCoeffs, short[] constants) {
        // The byte counts are read as unsigned, 0 to 255, so a byte of -1 gives 255. The oil count
        // is their difference: 200 total and 120 vinegar give 80, and the result turns negative
        // when vinegar exceeds total.
        this.vinegarCount = (int)vinegarCount & 0xff;
        this.totalVars = (int)totalVars & 0xff;
        this.oilCount = this.totalVars - this.vinegarCount;
        // The arrays are stored without copying, so later writes by the caller show through the
        // getters, equals and hashCode.
        this.quadraticA = quadraticA;
        this.quadraticB = quadraticB;
        this.linearCoeffs = linearCoeffs;
        this.constants = constants;
    }

    public short[][][] getQuadraticA() { return this.quadraticA; }
    public short[][][] getQuadraticB() { return this.quadraticB; }
    public short[] getConstants() { return this.constants; }
    public short[][] getLinearCoeffs() { return this.linearCoeffs; }
    public int getOilCount() { return this.oilCount; }
    /**
     * Compares the counts first, then each array through Arrays. The first mismatch
     * decides the result.
     */
    public boolean equals(Object other) {
        boolean res = false;
        if (other == null) { return false; }
        if (!(other instanceof RainbowKey)) { return false; }
        RainbowKey _o = (RainbowKey)other;
        if (this.vinegarCount != _o.getVinegarCount()) {
            res = false;

        } else if (this.totalVars != _o.getTotalVars()) {
            res = false;
        } else if (this.oilCount != _o.getOilCount()) {
            res = false;
        }

        else if (!Arrays.deepEquals(this.quadraticA, _o.getQuadraticA())) {
            res = false;
        }
        else if (!Arrays.deepEquals(this.quadraticB, _o.getQuadraticB())) {
            res = false;
        } else if (!Arrays.deepEquals(this.linearCoeffs, _o.getLinearCoeffs())) {
            res = false;
        } else if (!Arrays.equals(this.constants, _o.getConstants())) {
            res = false;
        } else {
            res = true;
        }
        return res;
    }
    public int getVinegarCount() { return this.vinegarCount; }
    public int getTotalVars() { return this.totalVars; }
    public int hashCode() {
        // Folds each field in with multiplier 37, wrapping on int overflow. It covers the same
        // fields equals compares, so equal keys hash alike. For example, counts 1, 2, 1 give
        // (1*37+2)*37+1 = 1444 before the arrays are folded in.
        int hash = this.vinegarCount;
        hash *= 37;
        hash += this.totalVars;
        hash *= 37;
        hash += this.oilCount;
        hash *= 37;
        hash += Arrays.deepHashCode(this.quadraticA);
        hash *= 37;
        hash += Arrays.deepHashCode(this.quadraticB);
        hash *= 37;
        hash += Arrays.deepHashCode(this.linearCoeffs);
        hash *= 37;
        hash += Arrays.hashCode(this.constants);
        return hash;
    }
}
