/*
 * Holds static int arrays of attribute ids, each listing the attributes that one styled-attribute
 * lookup asks for. Most arrays are literal numbers, while loadingBarAttrs and slideBannerAttrs
 * take their entries from fields of the generated R.attr class. None of this has behaviour: a
 * caller passes an array to a lookup such as Android's obtainStyledAttributes and reads each
 * result by its position, so an entry's index in its own array is the index the caller must use.
 * Because the fields are static, each array is one instance that all readers share. The same id
 * often sits at different positions in different arrays, so an index is only valid for the array
 * it was taken from.
 */
package ui.styleable;

/**
 * Arrays of attribute resource ids, one array per styleable declaration.
 */
public final class StyleableIds {
    /**
     * One entry, so 0 is the only index a lookup with this array can serve.
     */
    public static final int[] attrSetA ={
        2130969496
    };
    /**
     * The blank lines between the braces still make a zero-length array, the same as {} on one
     * line, so a lookup with it returns no values and there is no index to read.
     */
    public static final int[] attrSetB ={

    };
    /**
     * The id here also opens attrSetUpperU and attrSetUpperD0, so it reads at index 0 in all three
     * arrays.
     */
    public static final int[] attrSetC ={
        16842931
    };
    /**
     * This id is also at index 9 of attrSetUpperQ and index 3 of attrSetI2, so code that switches
     * from this array to one of those must change its index from 0.
     */
    public static final int[] attrSetD ={
        16843071
    };
    public static final int[] attrSetE ={};
    /**
     * Entries are in ascending numeric order, and position alone decides the index: 2130969008 is
     * the fourth entry, so it reads at index 3.
     */
    public static final int[] attrSetF ={
        2130968643,
        2130968650,
        2130968769,
        2130969008,
        2130969466,
        2130969582
    };
    public static final int[] attrSetG ={
        2130968941,
        2130969065
    };
    public static final int[] attrSetH ={};
    /**
     * Holds the same six ids in the same order as attrSetUpperR1, but as a separate array
     * instance, so Arrays.equals finds the two equal while == does not.
     */
    public static final int[] attrSetI ={
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    public static final int[] attrSetJ ={
        16842960,
        16843161
    };
    /**
     * 16843161 is at index 0 here and in attrSetUpperS1, but at index 1 in attrSetJ.
     */
    public static final int[] attrSetK ={
        16843161,
        16843849,
        16843850,
        16843851
    };
    public static final int[] attrSetL ={

    };
    /**
     * The run skips 2130969452, so index 2 holds 2130969453; the first id plus the index gives the
     * wrong entry.
     */
    public static final int[] attrSetM ={
        2130969450,
        2130969451,
        2130969453,
        2130969454
    };
    public static final int[] attrSetN ={
        2130969183,
        2130969184
    };
    /**
     * The smaller id comes first, so the single 1684… entry is index 0 and the three 2130… entries
     * take indices 1 to 3.
     */
    public static final int[] attrSetO ={
        16843033,
        2130969441,
        2130969570,
        2130969571
    };
    public static final int[] attrSetP ={
        16843074,
        2130969561,
        2130969562,
        2130969563
    };
    /**
     * 16842804 at index 0 also opens attrSetF2, attrSetI2 and attrSetUpperV0. Each array still
     * needs its own index constants for every later entry.
     */
    public static final int[] attrSetQ ={
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    public static final int[] attrSetR ={

    };
    public static final int[] attrSetS ={

    };
    public static final int[] attrSetT ={
        2130969371
    };
    public static final int[] attrSetU ={
        16843534,
        2130969398
    };
    /**
     * Seven entries, so the valid indices run from 0 to 6.
     */
    public static final int[] attrSetV ={
        2130968644,
        2130968654,
        2130968656,
        2130969025,
        2130969252,
        2130969290,
        2130969625
    };
    public static final int[] attrSetW ={

    };
    /**
     * The three ids are consecutive, so here each index happens to equal the id minus 2130968675.
     * That holds only because no value in the run is skipped.
     */
    public static final int[] attrSetX ={
        2130968675,
        2130968676,
        2130968677
    };
    public static final int[] attrSetY ={};
    public static final int[] attrSetZ ={
        2130968681
    };
    public static final int[] attrSetUpperA ={};
    public static final int[] attrSetUpperB ={};
    public static final int[] attrSetUpperC ={
        2130968622
    };
    public static final int[] attrSetUpperD ={};
    /**
     * The three 1684… ids are at indices 0 to 2 and the three 2130… ids at indices 3 to 5.
     */
    public static final int[] attrSetUpperE ={
        16843247,
        16843248,
        16843249,
        2130968890,
        2130969472,
        2130969473
    };
    public static final int[] attrSetUpperF ={};
    /**
     * 2130969400 and 2130969425 are at indices 4 and 6 here but at 1 and 2 in attrSetUpperM0.
     */
    public static final int[] attrSetUpperG ={
        2130968726,
        2130968745,
        2130968746,
        2130968747,
        2130969400,
        2130969423,
        2130969425
    };
    public static final int[] attrSetUpperH ={
        2130969061,
        2130969063,
        2130969064
    };
    public static final int[] attrSetUpperI ={
        2130968758,
        2130968761
    };
    public static final int[] attrSetUpperJ ={
        2130968759,
        2130969233,
        2130969401
    };
    public static final int[] attrSetUpperK ={};
    public static final int[] attrSetUpperL ={
        2130969112,
        2130969113
    };
    /**
     * 16843173 opens this array and attrSetM0, while 16843551 is at index 1 here and also index 1
     * in attrSetX1.
     */
    public static final int[] attrSetUpperM ={
        16843173,
        16843551,
        2130968623
    };
    /**
     * The entry is the R.attr.loadingDrawable field rather than a literal, so the array holds
     * whatever value that field has. It is the only entry, so it reads at index 0.
     */
    public static final int[] loadingBarAttrs ={
        com.milevo.toast.file.R.attr.loadingDrawable
    };
    public static final int[] attrSetUpperO ={
        16843015,
        2130968703,
        2130968710,
        2130968711
    };
    public static final int[] attrSetUpperP ={};
    /**
     * Ninety-one entries, indices 0 to 90. Long runs are not fully consecutive. 2130968968 is at
     * index 21, but 2130968981 is missing, so 2130968982 sits at index 34 rather than 35. Likewise
     * 2130969159 is skipped before 2130969160. Any index has to be counted from this list, not
     * worked out from an id.
     */
    public static final int[] attrSetUpperQ ={
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130968659,
        2130968660,
        2130968661,
        2130968722,
        2130968814,
        2130968817,
        2130968818,
        2130968968,
        2130968969,
        2130968970,
        2130968971,
        2130968972,
        2130968973,
        2130968974,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130968980,
        2130968982,
        2130968983,
        2130968984,
        2130968985,
        2130968986,
        2130969105,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969179
    };
    public static final int[] attrSetUpperR ={
        2130968820,
        2130969331
    };
    public static final int[] attrSetUpperS ={};
    public static final int[] attrSetUpperT ={
        2130969099,
        2130969455
    };
    /**
     * 2130969159, the value skipped in attrSetUpperQ's run, appears here at index 4.
     */
    public static final int[] attrSetUpperU ={
        16842931,
        2130969108,
        2130969109,
        2130969111,
        2130969159,
        2130969170,
        2130969171
    };
    public static final int[] attrSetUpperV ={};
    public static final int[] attrSetUpperW ={};
    public static final int[] attrSetUpperX ={};
    public static final int[] attrSetUpperY ={
        2130968673,
        2130968674,
        2130969006,
        2130969360,
        2130969375,
        2130969545
    };
    public static final int[] attrSetUpperZ ={};
    /**
     * The same id closes attrSetUpperG0 at index 4, but reads at index 0 here.
     */
    public static final int[] attrSetA0 ={
        2130969621
    };
    public static final int[] attrSetB0 ={
        2130968772,
        2130968918,
        2130968951,
        2130969014,
        2130969412,
        2130969420
    };
    /**
     * 2130968662 is at index 0 both here and in attrSetE0, which holds only that id.
     */
    public static final int[] attrSetC0 ={
        2130968662,
        2130968663
    };
    public static final int[] attrSetD0 ={};
    public static final int[] attrSetE0 ={
        2130968662
    };
    public static final int[] attrSetF0 ={
        2130969088,
        2130969191
    };
    public static final int[] attrSetG0 ={
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130968993,
        2130968994
    };
    public static final int[] attrSetH0 ={};
    public static final int[] attrSetI0 ={
        16843017,
        16843264,
        2130968998
    };
    public static final int[] attrSetJ0 ={
        16842755,
        16842960,
        16842961
    };
    /**
     * 16842961 is at index 1 here but at index 2 in attrSetJ0, because attrSetJ0 has 16842960
     * between the two shared ids.
     */
    public static final int[] attrSetK0 ={
        16842755,
        16842961
    };
    public static final int[] attrSetL0 ={};
    public static final int[] attrSetM0 ={
        16843173,
        16844052
    };
    public static final int[] attrSetN0 ={
        2130968618,
        2130968799,
        2130968800,
        2130969300,
        2130969379,
        2130969380,
        2130969619
    };
    public static final int[] attrSetO0 ={};
    /**
     * Ten consecutive ids, so index equals id minus 2130969027; for example, 2130969031 reads at
     * index 4.
     */
    public static final int[] attrSetP0 ={
        2130969027,
        2130969028,
        2130969029,
        2130969030,
        2130969031,
        2130969032,
        2130969033,
        2130969034,
        2130969035,
        2130969036
    };
    /**
     * Eight consecutive ids, indices 0 to 7, with 2130969054 last at index 7.
     */
    public static final int[] attrSetQ0 ={
        2130969047,
        2130969048,
        2130969049,
        2130969050,
        2130969051,
        2130969052,
        2130969053,
        2130969054
    };
    public static final int[] attrSetR0 ={};
    /**
     * 2130969305 is missing, so 2130969306 is at index 1 and 2130969307 at index 2.
     */
    public static final int[] attrSetS0 ={
        2130969304,
        2130969306,
        2130969307
    };
    public static final int[] attrSetT0 ={};
    public static final int[] attrSetU0 ={};
    /**
     * This array and the ones after it up to attrSetUpperA0 are all zero length, whatever brace
     * layout they use.
     */
    public static final int[] attrSetV0 ={

    };
    public static final int[] attrSetW0 ={

    };
    public static final int[] attrSetX0 ={

    };
    public static final int[] attrSetY0 ={};
    public static final int[] attrSetZ0 ={};
    public static final int[] attrSetUpperA0 ={};
    /**
     * Sixty-eight entries that share a long run with attrSetUpperQ. Here, though, 2130969148 is
     * absent and the run starts at index 15 rather than 40. As a result, 2130969149 reads at index
     * 46 here but at index 72 in attrSetUpperQ.
     */
    public static final int[] attrSetUpperB0 ={
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968659,
        2130968660,
        2130968661,
        2130968722,
        2130968817,
        2130968818,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969124,
        2130969125,
        2130969126,
        2130969127,
        2130969128,
        2130969129,
        2130969130,
        2130969131,
        2130969132,
        2130969133,
        2130969134,
        2130969135,
        2130969136,
        2130969137,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969253,
        2130969257,
        2130969261,
        2130969265
    };
    public static final int[] attrSetUpperC0 ={};
    /**
     * 16842931 opens this array as it does attrSetC and attrSetUpperU, and 16842996 and 16842997
     * follow at indices 1 and 2 as they do in attrSetUpperB0.
     */
    public static final int[] attrSetUpperD0 ={
        16842931,
        16842996,
        16842997,
        16843137
    };
    public static final int[] attrSetUpperE0 ={
        2130969058,
        2130969062
    };
    public static final int[] attrSetUpperF0 ={
        16843436,
        16843437
    };
    /**
     * The first four entries match attrSetI1 position for position, and 2130969621 is appended at
     * index 4. Indices 0 to 3 therefore mean the same attributes in both arrays.
     */
    public static final int[] attrSetUpperG0 ={
        16842930,
        16843256,
        2130968932,
        2130968933,
        2130969621
    };
    public static final int[] attrSetUpperH0 ={
        2130968754,
        2130969055,
        2130969056
    };
    public static final int[] attrSetUpperI0 ={
        2130968645,
        2130968646,
        2130968647,
        2130968648
    };
    /**
     * Five consecutive ids, indices 0 to 4.
     */
    public static final int[] attrSetUpperJ0 ={
        2130969210,
        2130969211,
        2130969212,
        2130969213,
        2130969214
    };
    public static final int[] attrSetUpperK0 ={
        16843296
    };
    public static final int[] attrSetUpperL0 ={};
    public static final int[] attrSetUpperM0 ={
        2130968725,
        2130969400,
        2130969425
    };
    public static final int[] attrSetUpperN0 ={};
    public static final int[] attrSetUpperO0 ={};
    public static final int[] attrSetUpperP0 ={};
    public static final int[] attrSetUpperQ0 ={
        2130968710,
        2130969620
    };
    /**
     * Eleven consecutive ids, from 2130969238 at index 0 to 2130969248 at index 10.
     */
    public static final int[] attrSetUpperR0 ={
        2130969238,
        2130969239,
        2130969240,
        2130969241,
        2130969242,
        2130969243,
        2130969244,
        2130969245,
        2130969246,
        2130969247,
        2130969248
    };
    /**
     * Same contents as attrSetUpperQ0 but a distinct array instance.
     */
    public static final int[] attrSetUpperS0 ={
        2130968710,
        2130969620
    };
    public static final int[] attrSetUpperT0 ={
        2130969402,
        2130969405
    };
    public static final int[] attrSetUpperU0 ={
        16843958,
        16844159,
        2130969190
    };
    /**
     * This array shares its entries at indices 1 and 2 with attrSetUpperU0 and differs only at
     * index 0.
     */
    public static final int[] attrSetUpperV0 ={
        16842804,
        16844159,
        2130969190
    };
    public static final int[] attrSetUpperW0 ={
        2130968760,
        2130969098
    };
    public static final int[] attrSetUpperX0 ={
        2130969284
    };
    public static final int[] attrSetUpperY0 ={
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * Four consecutive ids, indices 0 to 3.
     */
    public static final int[] attrSetUpperZ0 ={
        2130969586,
        2130969587,
        2130969588,
        2130969589
    };
    public static final int[] attrSetA1 ={};
    public static final int[] attrSetB1 ={};
    /**
     * Six consecutive ids, with 2130969271 last at index 5.
     */
    public static final int[] attrSetC1 ={
        2130969266,
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271
    };
    public static final int[] attrSetD1 ={
        2130968626,
        2130968899,
        2130969274,
        2130969276,
        2130969319,
        2130969608
    };
    public static final int[] attrSetE1 ={
        2130969293,
        2130969296
    };
    /**
     * 2130969275 is at index 4 here and at index 3 in attrSetX1.
     */
    public static final int[] attrSetF1 ={
        2130968629,
        2130968858,
        2130969105,
        2130969272,
        2130969275,
        2130969413
    };
    public static final int[] attrSetG1 ={
        2130968873,
        2130969106
    };
    public static final int[] attrSetH1 ={
        2130969512,
        2130969513,
        2130969514
    };
    public static final int[] attrSetI1 ={
        16842930,
        16843256,
        2130968932,
        2130968933
    };
    public static final int[] attrSetJ1 ={};
    public static final int[] attrSetK1 ={
        2130968757,
        2130969511
    };
    public static final int[] attrSetL1 ={};
    public static final int[] attrSetM1 ={};
    public static final int[] attrSetN1 ={};
    public static final int[] attrSetO1 ={};
    public static final int[] attrSetP1 ={
        16843126,
        16843465,
        2130969301
    };
    public static final int[] attrSetQ1 ={
        2130969449
    };
    public static final int[] attrSetR1 ={};
    public static final int[] attrSetS1 ={
        16842994,
        16843049,
        16843050,
        2130968620
    };
    /**
     * Identical entries and order to attrSetS1, held in a separate instance.
     */
    public static final int[] attrSetT1 ={
        16842994,
        16843049,
        16843050,
        2130968620
    };
    public static final int[] attrSetU1 ={
        16843239,
        2130969066,
        2130969299
    };
    /**
     * 2130969253 and 2130969257 are at indices 2 and 3 here but at 64 and 65 in attrSetUpperB0.
     */
    public static final int[] attrSetV1 ={
        16843039,
        16843040,
        2130969253,
        2130969257
    };
    public static final int[] attrSetW1 ={};
    public static final int[] attrSetX1 ={
        16842972,
        16843551,
        2130969148,
        2130969275,
        2130969627
    };
    public static final int[] attrSetY1 ={
        2130969233
    };
    public static final int[] attrSetZ1 ={
        2130969263,
        2130969624
    };
    public static final int[] attrSetUpperA1 ={
        2130969303,
        2130969309
    };
    public static final int[] attrSetUpperB1 ={};
    public static final int[] attrSetUpperC1 ={
        2130969067
    };
    public static final int[] attrSetUpperD1 ={
        2130969426
    };
    public static final int[] attrSetUpperE1 ={
        2130969427
    };
    public static final int[] attrSetUpperF1 ={
        2130968669
    };
    public static final int[] attrSetUpperG1 ={};
    public static final int[] attrSetUpperH1 ={
        16842994,
        16843062,
        2130968613,
        2130969260,
        2130969394,
        2130969414,
        2130969617
    };
    /**
     * 2130968845 is skipped, so 2130968846 is at index 5 and the last id, 2130968850, at index 9.
     */
    public static final int[] attrSetUpperI1 ={
        2130968840,
        2130968841,
        2130968842,
        2130968843,
        2130968844,
        2130968846,
        2130968847,
        2130968848,
        2130968849,
        2130968850
    };
    public static final int[] attrSetUpperJ1 ={};
    public static final int[] attrSetUpperK1 ={
        2130968707,
        2130968794,
        2130969382
    };
    /**
     * Both entries are R.attr fields read by name. Index 0 holds slideBannerAutoScrollEnabled and
     * index 1 holds slideBannerAutoScrollInterval, so swapping the lines would swap what a caller
     * reads at each index.
     */
    public static final int[] slideBannerAttrs ={
        com.milevo.toast.file.R.attr.slideBannerAutoScrollEnabled,
        com.milevo.toast.file.R.attr.slideBannerAutoScrollInterval
    };
    public static final int[] attrSetUpperM1 ={};
    public static final int[] attrSetUpperN1 ={
        2130969432,
        2130969433,
        2130969434
    };
    public static final int[] attrSetUpperO1 ={};
    public static final int[] attrSetUpperP1 ={
        16842930,
        16843126,
        16843131,
        16843362,
        2130969337
    };
    public static final int[] attrSetUpperQ1 ={
        16842960,
        2130968819
    };
    /**
     * Holds the same six ids, in the same order, as attrSetI.
     */
    public static final int[] attrSetUpperR1 ={
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    public static final int[] attrSetUpperS1 ={
        16843161
    };
    public static final int[] attrSetUpperT1 ={
        2130968875
    };
    public static final int[] attrSetUpperU1 ={
        2130969456
    };
    public static final int[] attrSetUpperV1 ={
        2130968633,
        2130969310,
        2130969358,
        2130969440,
        2130969568,
        2130969649
    };
    public static final int[] attrSetUpperW1 ={};
    public static final int[] attrSetUpperX1 ={
        2130969620
    };
    public static final int[] attrSetUpperY1 ={};
    public static final int[] attrSetUpperZ1 ={};
    public static final int[] attrSetA2 ={
        16842754,
        16842994,
        16843087
    };
    /**
     * Twenty-six entries with two gaps. 2130969496, attrSetA's only entry, is absent here, so
     * 2130969497 is at index 13. 2130969507 is also absent, so 2130969508 is at index 23 and the
     * last id at index 25.
     */
    public static final int[] attrSetB2 ={
        2130969483,
        2130969484,
        2130969485,
        2130969486,
        2130969487,
        2130969488,
        2130969489,
        2130969490,
        2130969491,
        2130969492,
        2130969493,
        2130969494,
        2130969495,
        2130969497,
        2130969498,
        2130969499,
        2130969500,
        2130969501,
        2130969502,
        2130969503,
        2130969504,
        2130969505,
        2130969506,
        2130969508,
        2130969509,
        2130969510
    };
    public static final int[] attrSetC2 ={};
    public static final int[] attrSetD2 ={
        2130969542
    };
    public static final int[] attrSetE2 ={};
    public static final int[] attrSetF2 ={
        16842804,
        2130968929,
        2130968930
    };
    public static final int[] attrSetG2 ={};
    public static final int[] attrSetH2 ={};
    public static final int[] attrSetI2 ={
        16842804,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968652
    };
    /**
     * Eleven ids; 16843840 at index 10 here is at index 13 in attrSetUpperQ.
     */
    public static final int[] attrSetJ2 ={
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840
    };
    public static final int[] attrSetK2 ={};
    public static final int[] attrSetL2 ={
        2130968819,
        2130969366,
        2130969367,
        2130969368,
        2130969369
    };
    public static final int[] attrSetM2 ={
        16842752,
        16842970,
        2130969305,
        2130969308,
        2130969547
    };
    public static final int[] attrSetN2 ={
        16842964,
        2130968652,
        2130968653
    };
    public static final int[] attrSetO2 ={
        16842948
    };
    public static final int[] attrSetP2 ={
        16842960,
        16842994,
        16842995
    };
    /**
     * Together with attrSetR2 and attrSetS2, this array splits the twelve ids from 2130968801 to
     * 2130968812, and each of those ids lands in exactly one of the three arrays.
     */
    public static final int[] attrSetQ2 ={
        2130968801,
        2130968803,
        2130968804,
        2130968808,
        2130968809,
        2130968811
    };
    public static final int[] attrSetR2 ={
        2130968802,
        2130968806,
        2130968807,
        2130968812
    };
    /**
     * 2130968805 and 2130968810 are the ids from that shared range that the other two arrays do
     * not hold, at indices 0 and 1.
     */
    public static final int[] attrSetS2 ={
        2130968805,
        2130968810
    };
    public static final int[] attrSetT2 ={
        2130969515
    };
    /**
     * Four entries, indices 0 to 3, with the 2130969… ids last because the order is ascending.
     */
    public static final int[] attrSetU2 ={
        2130968720,
        2130968721,
        2130969186,
        2130969374
    };
}
