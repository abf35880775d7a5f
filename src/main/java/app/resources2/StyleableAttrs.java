/*
 * Holds integer constants and integer arrays as public static fields, with no methods that read or
 * combine them. The arrays are built once, in a static initializer that runs when the class is
 * first initialized. Each array is a fixed, ordered run of positive values, and many values recur
 * across several arrays, so an array works as a group of values rather than a set of unique keys.
 * No field is final, so any code can replace a field or change an element, and every later reader
 * sees that change.
 */
package app.resources2;

/**
 * Abstract but with no abstract methods and no instance state, so it cannot be created with new
 * and is used only through the class name. Because every member is static, the whole program
 * shares one copy of each field.
 */
public abstract class StyleableAttrs {

    /**
     * mode_one and mode_single both start at 1, so comparing against either name matches the same
     * value. They are still two separate fields: reassigning one leaves the other at 1.
     */
    public static int mode_one = 1;
    /**
     * Has no initializer, so Java gives it the default 0 when the class is prepared. That sets it
     * apart from the two fields holding 1, and nothing in the class assigns it later.
     */
    public static int mode_none;
    public static int mode_single = 1;
    /**
     * From here to mode_septet each name matches its value, 3 up to 7. No int field in the class
     * holds 2.
     */
    public static int mode_triple = 3;
    public static int mode_quad = 4;
    public static int mode_quint = 5;
    public static int mode_sextet = 6;
    public static int mode_septet = 7;
    /**
     * Also left at the default 0, the same value as mode_none, so a test against the value alone
     * cannot tell the two names apart.
     */
    public static int unsetIndex;


    /**
     * Every int[] field starts as null and gets its array only in the static initializer. Reading
     * a static field from another class triggers class initialization first, so such reads
     * normally see the filled arrays.
     */
    public static int[] primaryAttrIds;
    /**
     * Its single value, 16842931, also appears in cardAttrIds, headerAttrIds and materialAttrIds,
     * so finding that value does not point back to one array.
     */
    public static int[] dialogAttrIds;
    /**
     * The single value 16843071 is shared with animationAttrIds, ellipsisAttrIds and fullAttrIds.
     */
    public static int[] checkableAttrIds;

    /**
     * Receives a zero-length array, not null. Code can take its length (0) or loop over it without
     * a null check, and such a loop runs zero times.
     */
    public static int[] emptyAttrIds;

    /**
     * Five of its six values also appear in primaryAttrIds; only 2130968847 is not in that array.
     */
    public static int[] compactAttrIds;
    public static int[] pairAttrIds;
    public static int[] listItemAttrIds;

    /**
     * colorAttrIds and scrimAttrIds hold the same six values in the same order, yet they are
     * distinct array objects. Writing an element of one leaves the other unchanged, and == between
     * them is false while Arrays.equals is true.
     */
    public static int[] colorAttrIds;
    /**
     * Its second value, 16843161, is also the first value of borderAttrIds and the only value of
     * lineAttrIds.
     */
    public static int[] textAttrIds;
    public static int[] borderAttrIds;
    public static int[] paddingAttrIds;

    public static int[] iconAttrIds;
    public static int[] tintAttrIds;

    public static int[] gravityAttrIds;
    /**
     * Its first value, 16843074, also appears in videoAttrIds.
     */
    public static int[] marginAttrIds;

    public static int[] layoutAttrIds;
    public static int[] frameAttrIds;
    public static int[] viewAttrIds;

    public static int[] sizeAttrIds;
    public static int[] fontAttrIds;
    /**
     * 16843072 recurs in animationAttrIds, gradientAttrIds and ellipsisAttrIds, as well as here.
     */
    public static int[] shadowAttrIds;

    public static int[] overlayAttrIds;
    public static int[] rippleAttrIds;
    public static int[] scrollAttrIds;
    public static int[] animationAttrIds;
    public static int[] transitionAttrIds;
    public static int[] visibilityAttrIds;
    public static int[] menuAttrIds;
    public static int[] chipAttrIds;
    public static int[] switchAttrIds;
    public static int[] sliderAttrIds;
    public static int[] badgeAttrIds;
    public static int[] cardAttrIds;
    public static int[] drawerAttrIds;
    public static int[] tabAttrIds;
    public static int[] toolbarAttrIds;
    public static int[] spinnerAttrIds;
    public static int[] pickerAttrIds;
    public static int[] calendarAttrIds;
    public static int[] progressAttrIds;
    public static int[] searchAttrIds;
    public static int[] navigationAttrIds;
    public static int[] bottomSheetAttrIds;
    public static int[] segmentedAttrIds;
    public static int[] fabAttrIds;
    public static int[] appBarAttrIds;
    public static int[] collapsingAttrIds;
    public static int[] stateAttrIds;
    public static int[] insetAttrIds;
    public static int[] surfaceAttrIds;
    public static int[] headerAttrIds;
    public static int[] contentAttrIds;
    public static int[] strokeAttrIds;
    public static int[] cornerAttrIds;
    public static int[] actionAttrIds;
    public static int[] groupAttrIds;
    public static int[] footerAttrIds;
    public static int[] headlineAttrIds;
    public static int[] bodyAttrIds;
    public static int[] captionAttrIds;
    public static int[] hintAttrIds;
    public static int[] errorAttrIds;
    public static int[] helperAttrIds;
    public static int[] counterAttrIds;
    public static int[] prefixAttrIds;
    public static int[] suffixAttrIds;
    public static int[] editTextAttrIds;
    public static int[] autoCompleteAttrIds;
    public static int[] materialAttrIds;
    public static int[] dividerAttrIds;
    public static int[] barrierAttrIds;
    public static int[] flowAttrIds;
    public static int[] guidelineAttrIds;
    public static int[] constraintAttrIds;
    public static int[] constraintSetAttrIds;
    public static int[] motionAttrIds;
    public static int[] keyFrameAttrIds;
    public static int[] onClickAttrIds;
    public static int[] carouselAttrIds;
    public static int[] stepAttrIds;
    public static int[] timelineAttrIds;
    public static int[] gridAttrIds;
    public static int[] stackAttrIds;
    public static int[] wrapAttrIds;
    public static int[] ribbonAttrIds;
    public static int[] rangeAttrIds;
    public static int[] radioAttrIds;
    public static int[] checkboxAttrIds;
    public static int[] toggleAttrIds;
    public static int[] ratingAttrIds;
    public static int[] tooltipAttrIds;
    public static int[] popupAttrIds;
    public static int[] pagerAttrIds;
    public static int[] tabLayoutAttrIds;
    public static int[] sliderTrackAttrIds;
    public static int[] cardViewAttrIds;
    public static int[] chipGroupAttrIds;
    public static int[] dropdownAttrIds;
    public static int[] expandableAttrIds;
    public static int[] recyclerAttrIds;
    public static int[] swipeAttrIds;
    public static int[] nestedScrollAttrIds;
    public static int[] coordinatorAttrIds;
    public static int[] scrimAttrIds;
    public static int[] lineAttrIds;
    public static int[] shapeAttrIds;
    public static int[] videoAttrIds;
    public static int[] mediaAttrIds;
    public static int[] imageAttrIds;
    public static int[] themeAttrIds;
    public static int[] colorSchemeAttrIds;
    public static int[] typographyAttrIds;
    public static int[] fullAttrIds;
    public static int[] flexAttrIds;
    public static int[] gradientAttrIds;
    public static int[] ellipsisAttrIds;
    public static int[] alignAttrIds;
    public static int[] offsetAttrIds;
    public static int[] baselineAttrIds;
    public static int[] weightAttrIds;
    public static int[] orderAttrIds;
    public static int[] spacingAttrIds;
    public static int[] anchorAttrIds;

    static {
        // Assigns each array field exactly once. No array expression reads another field, so the
        // order of assignments, which differs from the order of declarations, does not change any
        // result. These 29 values run in ascending order. Positions 3 to 8 (counting from 0) are
        // the consecutive values 2130968932 to 2130968937, and that same run also sits in
        // gradientAttrIds.
        primaryAttrIds = new int[] {
                2130968681, 2130968688, 2130968689, 2130968932, 2130968933, 2130968934, 2130968935,
                2130968936, 2130968937, 2130968979, 2130969008, 2130969009, 2130969040, 2130969196,
                2130969204, 2130969212, 2130969213, 2130969219, 2130969238, 2130969265, 2130969413,
                2130969563, 2130969839, 2130969853, 2130969854, 2130970025, 2130970029, 2130970171,
                2130970187,
        };

        // Empty braces create a length-0 array. Java allows the trailing commas used elsewhere,
        // and they add no element, so for example primaryAttrIds holds 29 entries, not 30.
        emptyAttrIds = new int[] {

        };
        compactAttrIds = new int[] {
                2130968681, 2130968688, 2130968847, 2130969196, 2130970029, 2130970187,
        };
        pairAttrIds = new int[] {
                2130969069, 2130969244,
        };
        dialogAttrIds = new int[] {
                16842931,
        };
        checkableAttrIds = new int[] {
                16843071,
        };
        // The leading 16842994 is shared with imageAttrIds and orderAttrIds. The smaller,
        // eight-digit values come before the larger ones, as they do in primaryAttrIds and
        // frameAttrIds.
        listItemAttrIds = new int[] {
                16842994, 2130968756, 2130968759, 2130969400, 2130969401, 2130969559, 2130969958,
                2130969968,
        };
        colorAttrIds = new int[] {
                16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
        };
        textAttrIds = new int[] {
                16842960, 16843161,
        };
        // Positions 1 to 3 hold the consecutive values 16843849, 16843850 and 16843851.
        borderAttrIds = new int[] {
                16843161, 16843849, 16843850, 16843851,
        };

        // Holds the consecutive run 2130969366 to 2130969368 in the middle. 2130969040 also
        // appears in primaryAttrIds, fontAttrIds, toolbarAttrIds and several other arrays.
        paddingAttrIds = new int[] {
                16842964, 16843919, 16844096, 2130969040, 2130969070, 2130969366, 2130969367,
                2130969368, 2130970013,
        };
        // The four values form two consecutive pairs, 2130970004 and 2130970005, then 2130970009
        // and 2130970010.
        iconAttrIds = new int[] {
                2130970004, 2130970005, 2130970009, 2130970010,
        };
        tintAttrIds = new int[] {
                2130969362, 2130969363, 2130969364,
        };

        marginAttrIds = new int[] {
                16843074, 2130970162, 2130970163, 2130970164,
        };
        gravityAttrIds = new int[] {
                16843033, 2130969993, 2130970168, 2130970169,
        };

        // Contains two consecutive runs: 16843117 to 16843120 and 16843666 to 16843667.
        layoutAttrIds = new int[] {
                16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
        };
        // Starts with 16842804, which is also the first value of layoutAttrIds, transitionAttrIds,
        // counterAttrIds, cardViewAttrIds, flexAttrIds and ellipsisAttrIds. The rest ascends
        // through runs such as 2130968675 to 2130968679.
        frameAttrIds = new int[] {
                16842804, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130969021,
                2130969022, 2130969023, 2130969024, 2130969026, 2130969027, 2130969028, 2130969029,
                2130969044, 2130969113, 2130969160, 2130969170, 2130969291, 2130969393, 2130970073,
                2130970128,
        };
        // The longest array here. After two eight-digit values it climbs through many short
        // consecutive runs, so the position of a value, not just its presence, separates one entry
        // from the next.
        viewAttrIds = new int[] {
                16842839, 16842926, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611,
                2130968612, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618,
                2130968619, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968626,
                2130968627, 2130968628, 2130968629, 2130968630, 2130968631, 2130968632, 2130968633,
                2130968634, 2130968635, 2130968636, 2130968637, 2130968638, 2130968639, 2130968647,
                2130968650, 2130968651, 2130968652, 2130968653, 2130968673, 2130968729, 2130968748,
                2130968749, 2130968750, 2130968751, 2130968752, 2130968761, 2130968762, 2130968793,
                2130968804, 2130968860, 2130968861, 2130968862, 2130968864, 2130968865, 2130968866,
                2130968867, 2130968892, 2130968894, 2130968916, 2130968948, 2130968998, 2130969002,
                2130969003, 2130969011, 2130969016, 2130969033, 2130969034, 2130969037, 2130969038,
                2130969039, 2130969212, 2130969232, 2130969396, 2130969397, 2130969398, 2130969399,
                2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
                2130969409, 2130969410, 2130969813, 2130969814, 2130969815, 2130969837, 2130969840,
                2130969883, 2130969886, 2130969887, 2130969888, 2130969926, 2130969931, 2130969932,
                2130969933, 2130969978, 2130969979, 2130970037, 2130970096, 2130970098, 2130970099,
                2130970100, 2130970102, 2130970103, 2130970104, 2130970105, 2130970116, 2130970117,
                2130970191, 2130970192, 2130970194, 2130970195, 2130970234, 2130970250, 2130970251,
                2130970252, 2130970253, 2130970254, 2130970255, 2130970256, 2130970257, 2130970258,
                2130970259,
        };
        // 2130968692 to 2130968706 appear with 2130968697 skipped, so the positions after that
        // point sit one lower than the numeric offset from 2130968692 would suggest.
        sizeAttrIds = new int[]{
                2130968682, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968698,
                2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705,
                2130968706, 2130969214, 2130969215, 2130969486, 2130969576, 2130969578, 2130970230,
                2130970231,
        };
        // Positions 3 to 9 are the seven consecutive values 2130969094 to 2130969100.
        fontAttrIds = new int[]{
                2130968649, 2130968690, 2130969040, 2130969094, 2130969095, 2130969096, 2130969097,
                2130969098, 2130969099, 2130969100, 2130969205, 2130969496, 2130969562, 2130969806,
                2130969808, 2130969809, 2130969898,
        };
        shadowAttrIds = new int[] {
                16843072, 2130968922, 2130969259,
        };
        // Contains all seven values of insetAttrIds as one run in the same order, from 2130969435
        // to 2130969812.
        overlayAttrIds = new int[] {
                16843039, 16843040, 16843840, 2130968690, 2130968715, 2130968716, 2130968717,
                2130968718, 2130968719, 2130968721, 2130968722, 2130968723, 2130968724, 2130969190,
                2130969435, 2130969436, 2130969437, 2130969806, 2130969808, 2130969809, 2130969812,
                2130969938, 2130969946, 2130969950,
        };
        rippleAttrIds = new int[] {
                2130968654,
        };
        scrollAttrIds = new int[] {
                2130969882, 2130969949,
        };
        // Holds 2130968939, 940, 942, 943 and 945. expandableAttrIds holds the full run 2130968939
        // to 2130968945, including 941 and 944.
        animationAttrIds = new int[] {
                16843071, 16843072, 2130968766, 2130968767, 2130968768, 2130968770, 2130968771,
                2130968772, 2130968939, 2130968940, 2130968942, 2130968943, 2130968945,
        };
        // Ascends from 16842804 to 2130970133. Its tail shares 2130969938 and 2130969946 with
        // errorAttrIds.
        transitionAttrIds = new int[] {
                16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968796,
                2130968797, 2130968801, 2130968802, 2130968805, 2130968806, 2130968807, 2130968809,
                2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968820,
                2130968821, 2130968822, 2130968824, 2130968840, 2130968841, 2130968842, 2130968843,
                2130968844, 2130968845, 2130968846, 2130969056, 2130969202, 2130969220, 2130969224,
                2130969900, 2130969938, 2130969946, 2130969955, 2130970118, 2130970133,
        };


        visibilityAttrIds = new int[] {
                2130968795, 2130968816, 2130968817, 2130968818, 2130969935, 2130969969, 2130969970,
        };
        // Positions 5 to 12 are the eight consecutive values 2130969072 to 2130969079.
        menuAttrIds = new int[] {
                2130968851, 2130968852, 2130968853, 2130968946, 2130969072, 2130969073, 2130969074,
                2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969093, 2130969184,
                2130969489, 2130969919, 2130969921, 2130970014, 2130970171, 2130970173, 2130970174,
                2130970182, 2130970186, 2130970190,
        };
        chipAttrIds = new int[] {
                2130969300, 2130969301,
        };
        // 16843173 also leads stateAttrIds.
        switchAttrIds = new int[] {
                16843173, 16843551, 16844359, 2130968655, 2130969287,
        };
        // Three of its four values (16843015, 2130968753 and 2130968763) also appear in
        // captionAttrIds; 2130968764 does not.
        sliderAttrIds = new int[] {
                16843015, 2130968753, 2130968763, 2130968764,
        };
        badgeAttrIds = new int[] {
                2130969286, 2130970012,
        };
        cardAttrIds = new int[] {
                16842931, 2130969297, 2130969298, 2130969299, 2130969348, 2130969358, 2130969359,
        };
        drawerAttrIds = new int[] {
                2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969719,
        };
        tabAttrIds = new int[] {
                2130968669, 2130968670, 2130968707, 2130968859, 2130969025, 2130969188, 2130969977,
                2130970147,
        };
        toolbarAttrIds = new int[] {
                2130968850, 2130969040, 2130969086, 2130969087, 2130969202, 2130969955, 2130969961,
        };
        // Its first value, 2130968713, is the only value of calendarAttrIds.
        spinnerAttrIds = new int[] {
                2130968713, 2130968714,
        };

        pickerAttrIds = new int[] {
                16842766, 2130968690, 2130968691, 2130968728, 2130969040, 2130969056, 2130969101,
                2130969102, 2130969202, 2130969218, 2130969488, 2130969849, 2130969900, 2130969938,
                2130969946, 2130969955, 2130970226,
        };
        calendarAttrIds = new int[] {
                2130968713,
        };
        // Nine consecutive values, 2130969116 to 2130969124, so the value at position i is
        // 2130969116 + i. For example, position 4 holds 2130969120.
        progressAttrIds = new int[] {
                2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
                2130969123, 2130969124,
        };

        searchAttrIds = new int[] {
                2130969217, 2130969276, 2130969394, 2130970233,
        };

        // Seven consecutive values, 2130969162 to 2130969168.
        navigationAttrIds = new int[] {
                2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168,
        };


        bottomSheetAttrIds = new int[] {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130969159, 2130969169, 2130969170,
                2130969171, 2130970223,
        };
        // Twelve consecutive values, 2130969172 to 2130969183, followed by a thirteenth,
        // 2130969248, that breaks the run.
        segmentedAttrIds = new int[] {
                2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
                2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969248,
        };
        fabAttrIds = new int[] {
                2130968784, 2130968785, 2130968786, 2130969497, 2130969502, 2130969799, 2130969800,
                2130969801, 2130970188,
        };
        appBarAttrIds = new int[] {
                16843017, 16843264, 2130969186,
        };
        collapsingAttrIds = new int[] {
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051,
        };
        stateAttrIds = new int[] {
                16843173, 16844052,
        };
        // The same seven values, in the same order, as the run inside overlayAttrIds.
        insetAttrIds = new int[] {
                2130969435, 2130969436, 2130969437, 2130969806, 2130969808, 2130969809, 2130969812,
        };
        surfaceAttrIds = new int[] {
                16842927, 16842948, 16843046, 16843047, 16843048, 2130969009, 2130969014, 2130969494,
                2130969954,
        };
        headerAttrIds = new int[] {
                16842931, 16842996, 16842997, 16843137,
        };
        contentAttrIds = new int[] {
                16843436, 16843437,
        };
        // strokeAttrIds (2130968683 to 2130968686) and cornerAttrIds (2130969438 to 2130969443)
        // are both single consecutive runs.
        strokeAttrIds = new int[] {
                2130968683, 2130968684, 2130968685, 2130968686,
        };

        cornerAttrIds = new int[] {
                2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443,
        };
        actionAttrIds = new int[] {
                16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968690, 2130968691,
                2130968956, 2130969040, 2130969219, 2130969221, 2130969222, 2130969223, 2130969225,
                2130969226, 2130969900, 2130969938, 2130969946, 2130970016, 2130970017, 2130970189,
        };
        groupAttrIds = new int[] {
                16842766, 2130968794, 2130969935, 2130969970,
        };
        // Ends with 2130970262, the largest value in the class. It stays below Integer.MAX_VALUE
        // (2147483647) by 16513385, so these int literals need no long type.
        footerAttrIds = new int[] {
                16843277, 2130968986, 2130968987, 2130968988, 2130968989, 2130969574, 2130969885,
                2130970260, 2130970261, 2130970262,
        };
        // Its first four values, 16843191 to 16843194, also appear, in the same order, inside
        // actionAttrIds.
        headlineAttrIds = new int[] {
                16843191, 16843192, 16843193, 16843194, 2130969257, 2130969269, 2130969270,
                2130969277, 2130969278, 2130969282,
        };
        bodyAttrIds = new int[] {
                16843237, 2130968769, 2130968796, 2130968798, 2130968799, 2130968800, 2130968801,
                2130969900, 2130969938, 2130969946, 2130970006, 2130970016, 2130970017,
        };
        captionAttrIds = new int[] {
                16843015, 2130968753, 2130968755, 2130968757, 2130968758, 2130968763, 2130968787,
                2130968803, 2130969059, 2130969066, 2130970228,
        };
        // Both values also appear in captionAttrIds, and 2130970228 alone makes up mediaAttrIds.
        hintAttrIds = new int[] {
                2130968763, 2130970228,
        };
        // These two values recur in many arrays, including overlayAttrIds, transitionAttrIds,
        // pickerAttrIds, actionAttrIds, bodyAttrIds, materialAttrIds, expandableAttrIds,
        // nestedScrollAttrIds and fullAttrIds.
        errorAttrIds = new int[] {
                2130969938, 2130969946,
        };
        // helperAttrIds and counterAttrIds share their last two values and differ only in the
        // first.
        helperAttrIds = new int[] {
                16843958, 16844159, 2130969393,
        };
        counterAttrIds = new int[] {
                16842804, 16844159, 2130969393,
        };
        prefixAttrIds = new int[] {
                2130969114, 2130969115, 2130969927, 2130969928, 2130970018,
        };
        // Five of these six values also appear in editTextAttrIds. 16843232 does not, because
        // editTextAttrIds goes from 16843231 straight to 16843233.
        suffixAttrIds = new int[] {
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
        };
        editTextAttrIds = new int[] {
                16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968620, 2130968640, 2130968642,
                2130968656, 2130968931, 2130969225, 2130969226, 2130969577, 2130969952, 2130970197,
        };
        // Positions 1 to 6 are the consecutive values 16843052 to 16843057.
        autoCompleteAttrIds = new int[] {
                16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969848,
                2130970019,
        };
        materialAttrIds = new int[] {
                16842931, 16842964, 16842973, 16843039, 2130968731, 2130969012, 2130969013,
                2130969031, 2130969040, 2130969195, 2130969256, 2130969258, 2130969260, 2130969261,
                2130969262, 2130969263, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
                2130969273, 2130969274, 2130969275, 2130969279, 2130969282, 2130969283, 2130969495,
                2130969938, 2130969946, 2130970020, 2130970021, 2130970022, 2130970023, 2130970198,
        };
        dividerAttrIds = new int[] {
                2130969828,
        };
        barrierAttrIds = new int[] {
                2130968792,
        };
        flowAttrIds = new int[] {
                2130969717, 2130969718,
        };
        guidelineAttrIds = new int[] {
                2130969720, 2130969721, 2130969722,
        };
        // Covers 2130969660 to 2130969664. constraintSetAttrIds continues straight on from
        // 2130969665 to 2130969684 (20 values, since 9684 - 9665 + 1 = 20), so the two arrays
        // together cover one unbroken range.
        constraintAttrIds = new int[] {
                2130969660, 2130969661, 2130969662, 2130969663, 2130969664,
        };
        constraintSetAttrIds= new int[] {
                2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671,
                2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678,
                2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684,
        };
        // From 2130969590 up to 2130969630, consecutive values are split across motionAttrIds,
        // keyFrameAttrIds, carouselAttrIds, stepAttrIds, timelineAttrIds, stackAttrIds,
        // weightAttrIds, wrapAttrIds and ribbonAttrIds, so each value in that range sits in just
        // one of them.
        motionAttrIds = new int[] {
                16842766, 2130969590, 2130969591, 2130969592,
        };
        keyFrameAttrIds= new int[] {
                2130969593, 2130969594, 2130969595, 2130969596, 2130969597,
        };
        onClickAttrIds = new int[]{
                2130969738, 2130969739, 2130969740,
        };
        carouselAttrIds = new int[]{
                2130969246, 2130969254, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602,
                2130969741,
        };
        stepAttrIds = new int[] {
                16842766, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607,
        };
        timelineAttrIds = new int[] {
                16842766, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969613,
                2130969614, 2130969615,
        };
        // Its three values fall in the gaps of chipGroupAttrIds: 2130969765, 9767 and 9769 sit
        // between that array's 9760, 9766, 9768 and 9770.
        gridAttrIds = new int[]{
                2130969765, 2130969767, 2130969769,
        };
        // stackAttrIds and weightAttrIds interleave. Stack holds 2130969616, 9618 and 9619, and
        // weight holds 9617, 9620 and 9621.
        stackAttrIds = new int[]{
                2130969589, 2130969616, 2130969618, 2130969619,
        };
        wrapAttrIds = new int[] {
                2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627,
        };
        ribbonAttrIds = new int[] {
                16842766, 2130969628, 2130969629, 2130969630,
        };
        rangeAttrIds = new int[] {
                2130968999, 2130969000, 2130969001, 2130969005, 2130969006, 2130969571, 2130969844,
        };
        radioAttrIds = new int[] {
                2130969057, 2130969058,
        };
        checkboxAttrIds = new int[] {
                2130969837, 2130969838,
        };
        toggleAttrIds = new int[] {
                2130969490, 2130969575, 2130969934,
        };
        // 16843126 also appears in coordinatorAttrIds.
        ratingAttrIds = new int[] {
                16843126, 16843465, 2130969803,
        };
        tooltipAttrIds = new int[]{
                2130970003,
        };

        popupAttrIds = new int[]{
                2130969805, 2130969811,
        };

        pagerAttrIds = new int[]{
                16842948, 16842987, 16842993, 2130969103, 2130969104, 2130969105, 2130969106,
                2130969107, 2130969296, 2130969899, 2130969976, 2130969994,
        };

        tabLayoutAttrIds = new int[]{
                2130969245,
        };
        sliderTrackAttrIds = new int[]{
                2130968720,
        };
        cardViewAttrIds = new int[]{
                16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968660,
                2130968661, 2130968674, 2130968840, 2130968921, 2130968992, 2130969191, 2130969195,
                2130969203, 2130969227, 2130969293, 2130969880, 2130969881, 2130969923, 2130969924,
                2130969925, 2130970024, 2130970033, 2130970227, 2130970241,
        };
        chipGroupAttrIds = new int[] {
                2130969759, 2130969760, 2130969766, 2130969768, 2130969770,
        };
        // Runs 2130968951 to 2130968961 with 2130968956 left out; that value appears in
        // actionAttrIds.
        dropdownAttrIds = new int[] {
                2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958,
                2130968959, 2130968960, 2130968961,
        };

        expandableAttrIds = new int[] {
                2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945,
                2130969938, 2130969946, 2130970016, 2130970017,
            };

           // Ascends from 16842766, the value that also leads motionAttrIds, stepAttrIds,
           // timelineAttrIds and ribbonAttrIds.
           recyclerAttrIds = new int[] {
           16842766, 16842788, 16843078, 16843486, 16843487, 2130969193, 2130969194, 2130969288,
           2130969289, 2130969505, 2130970148, 2130970149, 2130970153, 2130970154, 2130970155,
           2130970159, 2130970160, 2130970161, 2130970165, 2130970166, 2130970167, 2130970203,
           2130970204, 2130970205, 2130970210,
        };

        swipeAttrIds = new int[] {
                2130969973, 2130969974, 2130969975,
        };

        nestedScrollAttrIds= new int[] {
                16843039, 2130968641, 2130968664, 2130968687, 2130968690, 2130968691, 2130969040,
                2130969484, 2130969938, 2130969946,
        };
        coordinatorAttrIds = new int[] {
                16842930, 16843126, 16843131, 16843362, 2130969839,
        };
        scrimAttrIds = new int[] {
                16843036,
                16843156,
                16843157,
                16843158,
                16843532,
                16843533,
        };
        lineAttrIds = new int[] {
                16843161,
        };
        shapeAttrIds = new int[] {
                2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
        };
        videoAttrIds = new int[]{
                16843044, 16843045, 16843074, 2130969957, 2130969987, 2130970035, 2130970036,
                2130970038, 2130970156, 2130970157, 2130970158, 2130970202, 2130970212, 2130970213,
        };
        mediaAttrIds = new int[] {
                2130970228,
        };
        imageAttrIds = new int[] {
                16842754,
                16842994,
                16843087,
        };
        // Positions 4 to 25 are the consecutive values 2130970039 to 2130970060. The tail then
        // skips 2130970061 and 2130970064.
        themeAttrIds = new int[]{
                2130968590, 2130968591, 2130969247, 2130969922, 2130970039, 2130970040, 2130970041,
                2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047, 2130970048,
                2130970049, 2130970050, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055,
                2130970056, 2130970057, 2130970058, 2130970059, 2130970060, 2130970062, 2130970063,
                2130970065, 2130970066, 2130970067,
        };
        colorSchemeAttrIds = new int[] {
                16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165, 2130969160, 2130969170, 2130970073,
                2130970128,
        };
        typographyAttrIds = new int[] {
                2130970123,
        };
        // After seven eight-digit values, it holds runs such as 2130968736 to 2130968746, eleven
        // values.
        fullAttrIds = new int[] {
                16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968736,
                2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743,
                2130968744, 2130968745, 2130968746, 2130968962, 2130968963, 2130968964, 2130968965,
                2130968966, 2130968967, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050,
                2130969051, 2130969052, 2130969053, 2130969060, 2130969061, 2130969062, 2130969063,
                2130969064, 2130969065, 2130969067, 2130969068, 2130969071, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969206, 2130969207, 2130969208, 2130969209, 2130969816,
                2130969817, 2130969818, 2130969819, 2130969820, 2130969831, 2130969832, 2130969833,
                2130969845, 2130969846, 2130969847, 2130969938, 2130969946, 2130969996, 2130969997,
                2130969998, 2130969999, 2130970000, 2130970001, 2130970002, 2130970030, 2130970031,
                2130970032,
        };
        flexAttrIds = new int[] {
                16842804, 2130969054, 2130969055,
        };
        // Contains 2130968932 to 2130968937, the same six consecutive values found in
        // primaryAttrIds.
        gradientAttrIds = new int[] {
                16842927, 16843072, 2130968754, 2130968848, 2130968849, 2130968932, 2130968933,
                2130968934, 2130968935, 2130968936, 2130968937, 2130969413, 2130969415, 2130969485,
                2130969495, 2130969560, 2130969561, 2130969839, 2130970025, 2130970027, 2130970028,
                2130970171, 2130970176, 2130970177, 2130970178, 2130970179, 2130970180, 2130970181,
                2130970184, 2130970185,
        };
        ellipsisAttrIds = new int[] {
                16842804,
                16842904,
                16842965,
                16842998,
                16843071,
                16843072,
                16843087,
                2130968690,
        };
        alignAttrIds = new int[] {
                16842752,
                16842970,
                2130969807,
                2130969810,
                2130970142,
        };
        offsetAttrIds = new int[] {
                16842964,
                2130968690,
                2130968691,
        };
        // The single value 16842948 also appears in surfaceAttrIds and pagerAttrIds.
        baselineAttrIds = new int[] {
                16842948,
        };
        weightAttrIds = new int[] {
                2130969617,
                2130969620,
                2130969621,
        };
        orderAttrIds = new int[] {
                16842960,
                16842994,
                16842995,
        };
        // Nine consecutive values, 2130969700 to 2130969708, so position 8 holds 2130969708.
        spacingAttrIds = new int[] {
                2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706,
                2130969707, 2130969708,
        };
        anchorAttrIds = new int[] {
                2130969108,
                2130969109,
        };
    }

}
