/*
 * Constant tables of drawable resource ids for the bundled stamp images: a set of six thumbnails,
 * a default set of sixteen, and five more sets of twelve. Each id set has a string array of the
 * same length, and the string at each index spells out the matching image's resource reference
 * plus ".png". The two arrays are matched only by position, so they must be edited together.
 */
package jp.lorvavo.nagisa.himitools.ui.image.common;

import jp.lorvavo.nagisa.himitools.R;

/**
 * 画像リソースを扱うクラス。
 */
public class DefaultImages {

    /**
     * Six ids, thumbnail01 to 06. The count equals the number of id sets below, but nothing in
     * this class ties an entry to a particular set.
     */
    public static final Integer[] thumbNailIds = {R.drawable.stamp_thumbnail01, R.drawable.stamp_thumbnail02, R.drawable.stamp_thumbnail03,
            R.drawable.stamp_thumbnail04, R.drawable.stamp_thumbnail05, R.drawable.stamp_thumbnail06
    };

    // references to our images
    public static final Integer[] mThumbDefaultIds = {
            R.drawable.stamp_default01, R.drawable.stamp_default02, R.drawable.stamp_default03,
            R.drawable.stamp_default04, R.drawable.stamp_default05, R.drawable.stamp_default06,
            R.drawable.stamp_default07, R.drawable.stamp_default08, R.drawable.stamp_default09,
            R.drawable.stamp_default10, R.drawable.stamp_default11, R.drawable.stamp_default12,
            R.drawable.stamp_default13, R.drawable.stamp_default14, R.drawable.stamp_default15,
            R.drawable.stamp_default16
    };

    /**
     * Twelve ids in numeric order, so index 0 is stamp_yoshida01 and index 11 is stamp_yoshida12;
     * mThumbYoshidaNames follows the same order.
     */
    public static final Integer[] thumbYoshidaIds = {
            R.drawable.stamp_yoshida01, R.drawable.stamp_yoshida02, R.drawable.stamp_yoshida03,
            R.drawable.stamp_yoshida04, R.drawable.stamp_yoshida05, R.drawable.stamp_yoshida06,
            R.drawable.stamp_yoshida07, R.drawable.stamp_yoshida08, R.drawable.stamp_yoshida09,
            R.drawable.stamp_yoshida10, R.drawable.stamp_yoshida11, R.drawable.stamp_yoshida12};

    /**
     * Twelve ids, paired by index with mThumbSoutouNames. Inserting an id here without the
     * matching string there shifts every later pairing by one.
     */
    public static final Integer[] thumbSoutouIds = {
            R.drawable.stamp_soutou01, R.drawable.stamp_soutou02, R.drawable.stamp_soutou03,
            R.drawable.stamp_soutou04, R.drawable.stamp_soutou05, R.drawable.stamp_soutou06,
            R.drawable.stamp_soutou07, R.drawable.stamp_soutou08, R.drawable.stamp_soutou09,
            R.drawable.stamp_soutou10, R.drawable.stamp_soutou11, R.drawable.stamp_soutou12};
    /**
     * Twelve ids, paired by index with mThumbLeoNames; for example, index 4 is stamp_leo05 in both
     * arrays.
     */
    public static final Integer[] thumbLeoIds = {
            R.drawable.stamp_leo01, R.drawable.stamp_leo02, R.drawable.stamp_leo03,
            R.drawable.stamp_leo04, R.drawable.stamp_leo05, R.drawable.stamp_leo06,
            R.drawable.stamp_leo07, R.drawable.stamp_leo08, R.drawable.stamp_leo09,
            R.drawable.stamp_leo10, R.drawable.stamp_leo11, R.drawable.stamp_leo12};
    /**
     * Twelve ids, paired by index with mThumbDxNames in the same 01 to 12 order.
     */
    public static final Integer[] thumbDxIds = {
            R.drawable.stamp_dx01, R.drawable.stamp_dx02, R.drawable.stamp_dx03,
            R.drawable.stamp_dx04, R.drawable.stamp_dx05, R.drawable.stamp_dx06,
            R.drawable.stamp_dx07, R.drawable.stamp_dx08, R.drawable.stamp_dx09,
            R.drawable.stamp_dx10, R.drawable.stamp_dx11, R.drawable.stamp_dx12};
    /**
     * Twelve ids, paired by index with mThumbBosatsuNames in the same 01 to 12 order.
     */
    public static final Integer[] thumbBosatsuIds = {
            R.drawable.stamp_bosatsu01, R.drawable.stamp_bosatsu02, R.drawable.stamp_bosatsu03,
            R.drawable.stamp_bosatsu04, R.drawable.stamp_bosatsu05, R.drawable.stamp_bosatsu06,
            R.drawable.stamp_bosatsu07, R.drawable.stamp_bosatsu08, R.drawable.stamp_bosatsu09,
            R.drawable.stamp_bosatsu10, R.drawable.stamp_bosatsu11, R.drawable.stamp_bosatsu12};

    /**
     * Sixteen strings, one for each entry of mThumbDefaultIds at the same index. They are plain
     * text, not resource references, so renaming a drawable leaves them unchanged and the compiler
     * does not flag the mismatch.
     */
    public static final String[] mThumbDefaultNames = {
            "R.drawable.stamp_default01.png", "R.drawable.stamp_default02.png", "R.drawable.stamp_default03.png",
            "R.drawable.stamp_default04.png", "R.drawable.stamp_default05.png", "R.drawable.stamp_default06.png",
            "R.drawable.stamp_default07.png", "R.drawable.stamp_default08.png", "R.drawable.stamp_default09.png",
            "R.drawable.stamp_default10.png", "R.drawable.stamp_default11.png", "R.drawable.stamp_default12.png",
            "R.drawable.stamp_default13.png", "R.drawable.stamp_default14.png", "R.drawable.stamp_default15.png",
            "R.drawable.stamp_default16.png"
    };
    /**
     * Twelve strings matching thumbYoshidaIds by index; index 0 reads
     * "R.drawable.stamp_yoshida01.png".
     */
    public static final String[] mThumbYoshidaNames = {
            "R.drawable.stamp_yoshida01.png", "R.drawable.stamp_yoshida02.png", "R.drawable.stamp_yoshida03.png",
            "R.drawable.stamp_yoshida04.png", "R.drawable.stamp_yoshida05.png", "R.drawable.stamp_yoshida06.png",
            "R.drawable.stamp_yoshida07.png", "R.drawable.stamp_yoshida08.png", "R.drawable.stamp_yoshida09.png",
            "R.drawable.stamp_yoshida10.png", "R.drawable.stamp_yoshida11.png", "R.drawable.stamp_yoshida12.png"
    };
    /**
     * Twelve strings matching thumbSoutouIds by index, each the resource reference text with
     * ".png" appended.
     */
    public static final String[] mThumbSoutouNames = {
            "R.drawable.stamp_soutou01.png", "R.drawable.stamp_soutou02.png", "R.drawable.stamp_soutou03.png",
            "R.drawable.stamp_soutou04.png", "R.drawable.stamp_soutou05.png", "R.drawable.stamp_soutou06.png",
            "R.drawable.stamp_soutou07.png", "R.drawable.stamp_soutou08.png", "R.drawable.stamp_soutou09.png",
            "R.drawable.stamp_soutou10.png", "R.drawable.stamp_soutou11.png", "R.drawable.stamp_soutou12.png"
    };
    /**
     * Twelve strings matching thumbLeoIds by index; the two arrays must stay the same length.
     */
    public static final String[] mThumbLeoNames = {
            "R.drawable.stamp_leo01.png", "R.drawable.stamp_leo02.png", "R.drawable.stamp_leo03.png",
            "R.drawable.stamp_leo04.png", "R.drawable.stamp_leo05.png", "R.drawable.stamp_leo06.png",
            "R.drawable.stamp_leo07.png", "R.drawable.stamp_leo08.png", "R.drawable.stamp_leo09.png",
            "R.drawable.stamp_leo10.png", "R.drawable.stamp_leo11.png", "R.drawable.stamp_leo12.png"
    };
    /**
     * Twelve strings matching thumbDxIds by index, in the same 01 to 12 order.
     */
    public static final String[] mThumbDxNames = {
            "R.drawable.stamp_dx01.png", "R.drawable.stamp_dx02.png", "R.drawable.stamp_dx03.png",
            "R.drawable.stamp_dx04.png", "R.drawable.stamp_dx05.png", "R.drawable.stamp_dx06.png",
            "R.drawable.stamp_dx07.png", "R.drawable.stamp_dx08.png", "R.drawable.stamp_dx09.png",
            "R.drawable.stamp_dx10.png", "R.drawable.stamp_dx11.png", "R.drawable.stamp_dx12.png"
    };
    /**
     * Twelve strings matching thumbBosatsuIds by index; index 11 reads
     * "R.drawable.stamp_bosatsu12.png".
     */
    public static final String[] mThumbBosatsuNames = {
            "R.drawable.stamp_bosatsu01.png", "R.drawable.stamp_bosatsu02.png", "R.drawable.stamp_bosatsu03.png",
            "R.drawable.stamp_bosatsu04.png", "R.drawable.stamp_bosatsu05.png", "R.drawable.stamp_bosatsu06.png",
            "R.drawable.stamp_bosatsu07.png", "R.drawable.stamp_bosatsu08.png", "R.drawable.stamp_bosatsu09.png",
            "R.drawable.stamp_bosatsu10.png", "R.drawable.stamp_bosatsu11.png", "R.drawable.stamp_bosatsu12.png"
    };

}
