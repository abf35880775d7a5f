/*
 * Gathers int values for view attributes in three groups: literal ints, literal int arrays, and
 * fields copied from the generated com.transsion.theme R.styleable class. In the R.styleable group
 * each int[] field is an attribute array and each int field is an index into one of those arrays,
 * as its R.styleable name shows, the pair Android reads through obtainStyledAttributes and
 * TypedArray. The class has no methods, and every field is set once when the class initializes,
 * but none is final, so any code can reassign them.
 */
package app.resources;

import com.transsion.theme.R;

public abstract class AttrIds {

	/**
	 * attrValueA through attrValueD run from 15 to 18, and attrValueH through attrValueS run from
	 * 1 to 12 with no gaps; fields written without an initializer, such as attrValueG, attrValueU
	 * and attrValueW, hold Java's default of 0.
	 */
	public static int attrValueA =15;
	public static int attrValueB=16;
	public static int attrValueC=17;
	public static int attrValueD=18;
	public static int attrValueG;
	public static int attrValueH=1;
	public static int attrValueI=2;
	public static int attrValueJ=3;
	public static int attrValueK=4;
	public static int attrValueL=5;
	public static int attrValueM=6;
	public static int attrValueN=7;
	public static int attrValueO=8;
	public static int attrValueP=9;
	public static int attrValueQ=10;
	public static int attrValueR=11;
	public static int attrValueS=12;
	public static int attrValueU;
	public static int attrValueW;

	/**
	 * attrValueX, attrValueY, attrValueZ and the Lower A0 to M0 fields count from 1 to 16 in
	 * declaration order, with other fields mixed in between. Values repeat across fields:
	 * attrValueLowerC and attrValueLowerA0 are both 4, so a value does not identify a single
	 * field. attrValueLowerE, LowerH, LowerL, LowerQ0 and LowerS0 have no initializer and are 0.
	 */
	public static int attrValueX=1;
	public static int attrValueY=2;
	public static int attrValueZ=3;
	public static int attrValueLowerA0=4;
	public static int attrValueLowerB0=5;
	public static int attrValueLowerC=4;
	public static int attrValueLowerC0=6;
	public static int attrValueLowerD0=7;
	public static int attrValueLowerE;
	public static int attrValueLowerE0=8;
	public static int attrValueLowerF=3;
	public static int attrValueLowerF0=9;
	public static int attrValueLowerG0=10;
	public static int attrValueLowerH;
	public static int attrValueLowerH0=11;
	public static int attrValueLowerI=1;
	public static int attrValueLowerI0=12;
	public static int attrValueLowerJ=2;
	public static int attrValueLowerJ0=13;
	public static int attrValueLowerK0=14;
	public static int attrValueLowerL;
	public static int attrValueLowerL0=15;
	/**
	 * attrValueLowerM through attrValueLowerZ count from 1 to 14, while attrValueLowerT0 to
	 * attrValueLowerV0 start again at 1 and end at 3.
	 */
	public static int attrValueLowerM=1;
	public static int attrValueLowerM0=16;
	public static int attrValueLowerN=2;
	public static int attrValueLowerO=3;
	public static int attrValueLowerP=4;
	public static int attrValueLowerQ=5;
	public static int attrValueLowerQ0;
	public static int attrValueLowerR=6;
	public static int attrValueLowerS=7;
	public static int attrValueLowerS0;
	public static int attrValueLowerT=8;
	public static int attrValueLowerT0=1;
	public static int attrValueLowerU=9;
	public static int attrValueLowerU0=2;
	public static int attrValueLowerV=10;
	public static int attrValueLowerV0= 3;
	public static int attrValueLowerW=11;
	public static int attrValueLowerX=12;
	public static int attrValueLowerY=13;
	public static int attrValueLowerZ=14;
	
	
	/**
	 * Every literal array here lists its values in ascending order, and most of them are runs of
	 * consecutive numbers.
	 */
	public static int[] attrIdsA={
		2130969499,
		2130969500,
	};
	public static int[] attrIdsB={
		2130969116,
		2130969117,
		2130969118,
		2130969119,
		2130969120,
		2130969121,
		2130969122,
		2130969123,
		2130969124,
	};
	public static int[] attrIdsD={
		2130969217,
		2130969276,
		2130969394,
		2130970233,
	};
	public static int[] attrIdsG={
		2130969874,
		2130969875,
		2130969876,
	};
	/**
	 * attrIdsK holds 19 consecutive values that end at 2130969873, and attrIdsG, declared above,
	 * continues at 2130969874, so together the two arrays form one run of 22 values.
	 */
	public static int[] attrIdsK={
		2130969855,
		2130969856,
		2130969857,
		2130969858,
		2130969859,
		2130969860,
		2130969861,
		2130969862,
		2130969863,
		2130969864,
		2130969865,
		2130969866,
		2130969867,
		2130969868,
		2130969869,
		2130969870,
		2130969871,
		2130969872,
		2130969873,

	};
	/**
	 * attrIdsE ends at 2130970139 and attrIdsO0 starts at 2130970140, so these two arrays are
	 * adjacent in value even though they are declared far apart.
	 */
	public static int[] attrIdsE={
		2130970138,
		2130970139,
	};
	/**
	 * attrIdsF starts with 16843037, far below its other values. A consecutive run from 2130969901
	 * to 2130969911 follows, and the last value, 2130969914, skips 2130969912 and 2130969913.
	 */
	public static int[] attrIdsF={
		16843037,
		2130969901,
		2130969902,
		2130969903,
		2130969904,
		2130969905,
		2130969906,
		2130969907,
		2130969908,
		2130969909,
		2130969910,
		2130969911,
		2130969914,
	};
	public static int[] attrIdsT={2130968601,
	};
	public static int[] attrIdsV={2130968968,
			2130968983,
			2130968984,
			2130968985,
			2130969216,
			2130969253,
			2130969850,
			2130969851,
			2130969884,
			2130970143,
			2130970144,
			2130970145,
			2130970146,
			2130970175,
			2130970183,
			2130970224,
			2130970232,
	};
	public static int[] attrIdsN0={2130969004,
	};
	public static int[] attrIdsO0={2130970140,
			2130970141,
	};
	public static int[] attrIdsP0={2130970239,
	};
	public static int[] attrIdsR0={2130968596,
			2130968597,
			2130968598,
			2130968599,
	};

	/**
	 * flowLayout holds the same array object as R.styleable.flowLayout, not a copy, so changing an
	 * element through either field changes both. The int fields that follow copy index values, and
	 * those copies stay as they are if R.styleable is reassigned later.
	 */
	public static int[] flowLayout = R.styleable.flowLayout;
	public static int flowLayoutHorizontalSpacing = R.styleable.flowLayout_flowLayoutHorizontalSpacing;
	public static int flowLayoutVerticalSpacing = R.styleable.flowLayout_flowLayoutVerticalSpacing;
	public static int sortDrawable = R.styleable.wallpaperSortView_sortDrawable;
	public static int sortTitle = R.styleable.wallpaperSortView_sortTitle;
	public static int sortTitleTextColor = R.styleable.wallpaperSortView_sortTitleTextColor;
	public static int sortTitleTextSize = R.styleable.wallpaperSortView_sortTitleTextSize;
	public static int[] themeCoverView = R.styleable.themeCoverView;
	public static int themeCoverViewCornerRadius = R.styleable.themeCoverView_themeCoverViewCornerRadius;
	public static int themeCoverViewCover = R.styleable.themeCoverView_themeCoverViewCover;
	public static int themeCoverViewInfoRightMargin = R.styleable.themeCoverView_themeCoverViewInfoRightMargin;
	public static int themeCoverViewOverlay = R.styleable.themeCoverView_themeCoverViewOverlay;
	public static int themeCoverViewPraiseNumber = R.styleable.themeCoverView_themeCoverViewPraiseNumber;
	public static int themeCoverViewPraiseTextColor = R.styleable.themeCoverView_themeCoverViewPraiseTextColor;
	public static int themeCoverViewPraiseTextSize = R.styleable.themeCoverView_themeCoverViewPraiseTextSize;
	public static int themeCoverViewPriceBelow = R.styleable.themeCoverView_themeCoverViewPriceBelow;
	public static int themeCoverViewPriceInline = R.styleable.themeCoverView_themeCoverViewPriceInline;
	public static int themeCoverViewPriceText = R.styleable.themeCoverView_themeCoverViewPriceText;
	public static int themeCoverViewPriceTextColor = R.styleable.themeCoverView_themeCoverViewPriceTextColor;
	public static int themeCoverViewPriceTextSize = R.styleable.themeCoverView_themeCoverViewPriceTextSize;
	public static int themeCoverViewShowInfo = R.styleable.themeCoverView_themeCoverViewShowInfo;
	public static int themeCoverViewStartMargin = R.styleable.themeCoverView_themeCoverViewStartMargin;
	public static int themeCoverViewTitle = R.styleable.themeCoverView_themeCoverViewTitle;
	public static int themeCoverViewTitleTextColor = R.styleable.themeCoverView_themeCoverViewTitleTextColor;
	public static int themeCoverViewTitleTextSize = R.styleable.themeCoverView_themeCoverViewTitleTextSize;
	public static int[] topicCarouselView = R.styleable.topicCarouselView;
	public static int topicCarouselViewMode = R.styleable.topicCarouselView_topicCarouselViewMode;
	public static int[] wallpaperSortView = R.styleable.wallpaperSortView;
}
