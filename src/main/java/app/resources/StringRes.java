package app.resources;

/**
 * Holds only static int fields, and being abstract it cannot be instantiated directly. No field is
 * final, so the compiler does not inline these values, every read goes through the field, and any
 * code can reassign one at run time.
 */
public abstract class StringRes {

	/**
	 * Within each group the values rise with the letter order, and no two fields in this class
	 * share a value. stringResA is 2131951938, one above stringResLowerZ at 2131951937. Gaps
	 * elsewhere vary, for example stringResF 2131951943 then stringResG 2131951945.
	 */
	public static int stringResA=2131951938;
	public static int stringResB=2131951939;

	public static int stringResC=2131951940;
	public static int stringResD=2131951941;
	public static int stringResE=2131951942;
	public static int stringResF=2131951943;
	public static int stringResG=2131951945;
	public static int stringResH=2131951947;
	public static int stringResI=2131951951;

	public static int stringResJ=2131951955;
	public static int stringResK=2131951958;
	public static int stringResL=2131951959;
	public static int stringResM=2131951963;
	public static int stringResN=2131951964;
	public static int stringResO=2131951965;
	public static int stringResP=2131951967;
	public static int stringResQ=2131951971;
	public static int stringResR=2131951976;
	public static int stringResS=2131951978;
	public static int stringResT=2131951979;
	public static int stringResU=2131951993;
	public static int stringResV=2131951994;

	public static int stringResW=2131951995;
	public static int stringResX=2131951997;
	public static int stringResY=2131951998;
	public static int stringResZ=2131952000;

	/**
	 * This lowercase group holds the smallest values, 2131951853 through 2131951937, although it
	 * is declared after the uppercase group.
	 */
	public static int stringResLowerA=2131951853;
	public static int stringResLowerB=2131951857;
	public static int stringResLowerC=2131951858;
	public static int stringResLowerD=2131951859;
	public static int stringResLowerE=2131951860;
	public static int stringResLowerF=2131951861;
	public static int stringResLowerG=2131951862;
	public static int stringResLowerH=2131951863;
	public static int stringResLowerI=2131951864;
	public static int stringResLowerJ=2131951865;
	public static int stringResLowerK=2131951866;
	public static int stringResLowerL=2131951872;
	public static int stringResLowerM=2131951875;
	public static int stringResLowerN=2131951914;
	public static int stringResLowerO=2131951916;
	public static int stringResLowerP=2131951918;
	public static int stringResLowerQ=2131951919;

	public static int stringResLowerR=2131951923;
	public static int stringResLowerS=2131951926;
	public static int stringResLowerT=2131951931;
	public static int stringResLowerU=2131951932;
	public static int stringResLowerV=2131951933;
	public static int stringResLowerW=2131951934;
	public static int stringResLowerX=2131951935;
	public static int stringResLowerY=2131951936;
	public static int stringResLowerZ=2131951937;

	/**
	 * The lowercase 0 and 1 fields are declared in pairs, but each suffix forms its own ascending
	 * run. The 0 values go from 2131952001 to 2131952230, and the 1 values from 2131952268 to
	 * 2131952322.
	 */
	public static int stringResLowerA0=2131952001;
	public static int stringResLowerA1=2131952268;

	public static int stringResLowerB0=2131952002;
	public static int stringResLowerB1=2131952269;

	public static int stringResLowerC0=2131952005;
	public static int stringResLowerC1=2131952271;

	public static int stringResLowerD0=2131952047;
	public static int stringResLowerD1=2131952272;

	public static int stringResLowerE0=2131952110;
	public static int stringResLowerE1=2131952273;

	public static int stringResLowerF0=2131952112;
	public static int stringResLowerF1=2131952274;

	public static int stringResLowerG0=2131952113;
	public static int stringResLowerG1=2131952275;

	public static int stringResLowerH0=2131952116;
	public static int stringResLowerH1=2131952276;

	public static int stringResLowerI0=2131952121;
	public static int stringResLowerI1=2131952277;

	public static int stringResLowerJ0=2131952161;
	public static int stringResLowerJ1=2131952278;

	public static int stringResLowerK0=2131952167;
	public static int stringResLowerK1=2131952279;
	public static int stringResLowerL0=2131952171;
	public static int stringResLowerL1=2131952280;
	
	public static int stringResLowerM0=2131952176;
	public static int stringResLowerM1=2131952281;

	public static int stringResLowerN0=2131952177;

	public static int stringResLowerN1=2131952283;

	public static int stringResLowerO0=2131952179;

	public static int stringResLowerO1=2131952284;

	public static int stringResLowerP0=2131952190;

	public static int stringResLowerP1=2131952291;

	public static int stringResLowerQ0=2131952191;
	public static int stringResLowerQ1=2131952309;

	public static int stringResLowerR0=2131952209;
	public static int stringResLowerR1=2131952310;

	public static int stringResLowerS0=2131952211;
	public static int stringResLowerS1=2131952313;

	public static int stringResLowerT0=2131952212;
	public static int stringResLowerT1=2131952314;

	public static int stringResLowerU0=2131952220;
	public static int stringResLowerU1=2131952315;

	public static int stringResLowerV0=2131952225;
	public static int stringResLowerV1=2131952316;

	public static int stringResLowerW0=2131952227;

	public static int stringResLowerW1=2131952317;

	public static int stringResLowerX0=2131952228;
	public static int stringResLowerX1=2131952318;

	public static int stringResLowerY0=2131952229;

	public static int stringResLowerY1=2131952319;

	public static int stringResLowerZ0=2131952230;

	public static int stringResLowerZ1=2131952322;

	/**
	 * The uppercase 0 run continues straight on from stringResLowerZ0 (2131952230), starting at
	 * 2131952231 and ending at stringResZ0, 2131952267.
	 */
	public static int stringResA0=2131952231;

	/**
	 * The uppercase 1 run covers only A through G, 2131952323 to 2131952344; H through Z have just
	 * a 0 field.
	 */
	public static int stringResA1=2131952323;


	public static int stringResB0=2131952232;

	public static int stringResB1=2131952324;

	public static int stringResC0=2131952233;
	public static int stringResC1=2131952335;

	public static int stringResD0=2131952234;
	public static int stringResD1=2131952336;

	public static int stringResE0=2131952236;
	public static int stringResE1=2131952338;

	public static int stringResF0=2131952237;
	public static int stringResF1=2131952342;

	public static int stringResG0=2131952238;
	public static int stringResG1=2131952344;

	public static int stringResH0=2131952239;

	public static int stringResI0=2131952240;

	public static int stringResJ0=2131952241;

	public static int stringResK0=2131952243;

	public static int stringResL0=2131952244;

	public static int stringResM0=2131952246;

	public static int stringResN0=2131952247;

	public static int stringResO0=2131952248;

	public static int stringResP0=2131952251;

	public static int stringResQ0=2131952252;

	public static int stringResR0=2131952254;
	public static int stringResS0=2131952255;

	public static int stringResT0=2131952256;
	public static int stringResU0=2131952258;
	public static int stringResV0=2131952259;
	public static int stringResW0=2131952262;
	
	public static int stringResX0=2131952263;

	public static int stringResY0=2131952265;
	public static int stringResZ0=2131952267;

}
