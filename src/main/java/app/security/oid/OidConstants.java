/*
 * Builds a fixed tree of ASN.1 object identifiers under one root arc. Each constant is made by
 * calling branch() on its parent, which appends one or more arcs. Interface fields are implicitly
 * static and final and are initialized in textual order, so every parent must be declared above
 * its children. The ALIAS constants add no new identifiers; they reuse existing objects.
 */
package app.security.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    /**
     * Every other constant descends from this value, so changing it moves the whole tree at once.
     */
    public static final ASN1ObjectIdentifier ROOT_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.22554");
    /**
     * branch() appends the given arcs to the parent, so this is ROOT_OID followed by the arc 1.
     */
    public static final ASN1ObjectIdentifier BRANCH_1 = ROOT_OID.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_1_1 = BRANCH_1.branch("1");
    /**
     * branch() also accepts a multi-arc string. Appending "2.1" to BRANCH_1 gives root.1.2.1
     * without any BRANCH_1_2 constant; that middle arc exists only inside the string.
     */
    public static final ASN1ObjectIdentifier BRANCH_1_2_1 = BRANCH_1.branch("2.1");
    public static final ASN1ObjectIdentifier BRANCH_1_2_2 = BRANCH_1.branch("2.2");
    public static final ASN1ObjectIdentifier BRANCH_1_2_3 = BRANCH_1.branch("2.3");
    public static final ASN1ObjectIdentifier BRANCH_1_2_4 = BRANCH_1.branch("2.4");
    /**
     * Only the parent needs to be declared earlier. A reference by simple name to a parent
     * declared further down would be rejected by the compiler as an illegal forward reference.
     */
    public static final ASN1ObjectIdentifier BRANCH_1_1_1 = BRANCH_1_1.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_1_1_2 = BRANCH_1_1.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_1_2_1_1 = BRANCH_1_2_1.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_1_2_1_2 = BRANCH_1_2_1.branch("2");
    /**
     * Appending "1.2" under BRANCH_1_1_2 yields root.1.1.2.1.2. The constant name spells out the
     * full suffix below the root.
     */
    public static final ASN1ObjectIdentifier BRANCH_1_1_2_1_2 = BRANCH_1_1_2.branch("1.2");
    public static final ASN1ObjectIdentifier BRANCH_1_1_2_1_22 = BRANCH_1_1_2.branch("1.22");
    public static final ASN1ObjectIdentifier BRANCH_1_1_2_1_42 = BRANCH_1_1_2.branch("1.42");
    /**
     * These three use the same trailing arcs as the BRANCH_1_1_2 group above but hang under
     * BRANCH_1_2_1_2, so each pair differs only in its parent.
     */
    public static final ASN1ObjectIdentifier BRANCH_1_2_1_2_1_2 = BRANCH_1_2_1_2.branch("1.2");
    public static final ASN1ObjectIdentifier BRANCH_1_2_1_2_1_22 = BRANCH_1_2_1_2.branch("1.22");
    public static final ASN1ObjectIdentifier BRANCH_1_2_1_2_1_42 = BRANCH_1_2_1_2.branch("1.42");
    public static final ASN1ObjectIdentifier BRANCH_2 = ROOT_OID.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_2_1 = BRANCH_2.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_2_1_1 = BRANCH_2_1.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_2_1_2 = BRANCH_2_1.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_2_1_3 = BRANCH_2_1.branch("3");
    public static final ASN1ObjectIdentifier BRANCH_2_2 = BRANCH_2.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_2_2_1 = BRANCH_2_2.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_2_2_2 = BRANCH_2_2.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_2_2_3 = BRANCH_2_2.branch("3");
    public static final ASN1ObjectIdentifier BRANCH_2_2_4 = BRANCH_2_2.branch("4");
    public static final ASN1ObjectIdentifier BRANCH_2_2_5 = BRANCH_2_2.branch("5");
    public static final ASN1ObjectIdentifier BRANCH_2_2_6 = BRANCH_2_2.branch("6");
    public static final ASN1ObjectIdentifier BRANCH_2_2_7 = BRANCH_2_2.branch("7");
    public static final ASN1ObjectIdentifier BRANCH_2_2_8 = BRANCH_2_2.branch("8");
    public static final ASN1ObjectIdentifier BRANCH_2_3 = BRANCH_2.branch("3");
    public static final ASN1ObjectIdentifier BRANCH_2_3_1 = BRANCH_2_3.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_2_3_2 = BRANCH_2_3.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_2_3_3 = BRANCH_2_3.branch("3");
    public static final ASN1ObjectIdentifier BRANCH_2_3_4 = BRANCH_2_3.branch("4");
    public static final ASN1ObjectIdentifier BRANCH_2_3_5 = BRANCH_2_3.branch("5");
    public static final ASN1ObjectIdentifier BRANCH_2_3_6 = BRANCH_2_3.branch("6");
    public static final ASN1ObjectIdentifier BRANCH_2_3_7 = BRANCH_2_3.branch("7");
    public static final ASN1ObjectIdentifier BRANCH_2_3_8 = BRANCH_2_3.branch("8");
    /**
     * Each alias holds the same object reference as its target. Anything that compares against an
     * alias therefore matches the original identifier too.
     */
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_2_1 = BRANCH_2_2_1;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_2_2 = BRANCH_2_2_2;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_2_3 = BRANCH_2_2_3;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_2_4 = BRANCH_2_2_4;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_3_1 = BRANCH_2_3_1;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_3_2 = BRANCH_2_3_2;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_3_7 = BRANCH_2_3_7;
    public static final ASN1ObjectIdentifier ALIAS_BRANCH_2_3_8 = BRANCH_2_3_8;
    /**
     * The children of this branch jump from arc 5 to arcs 11 and 12; only the listed arcs are
     * defined.
     */
    public static final ASN1ObjectIdentifier BRANCH_2_4 = BRANCH_2.branch("4");
    public static final ASN1ObjectIdentifier BRANCH_2_4_1 = BRANCH_2_4.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_2_4_2 = BRANCH_2_4.branch("2");
    public static final ASN1ObjectIdentifier BRANCH_2_4_3 = BRANCH_2_4.branch("3");
    public static final ASN1ObjectIdentifier BRANCH_2_4_4 = BRANCH_2_4.branch("4");
    public static final ASN1ObjectIdentifier BRANCH_2_4_5 = BRANCH_2_4.branch("5");
    public static final ASN1ObjectIdentifier BRANCH_2_4_11 = BRANCH_2_4.branch("11");
    public static final ASN1ObjectIdentifier BRANCH_2_4_12 = BRANCH_2_4.branch("12");
    /**
     * BRANCH_3 and BRANCH_4 each have exactly one child defined here.
     */
    public static final ASN1ObjectIdentifier BRANCH_3 = ROOT_OID.branch("3");
    public static final ASN1ObjectIdentifier BRANCH_3_1 = BRANCH_3.branch("1");
    public static final ASN1ObjectIdentifier BRANCH_4 = ROOT_OID.branch("4");
    public static final ASN1ObjectIdentifier BRANCH_4_1 = BRANCH_4.branch("1");
}
