package cyrevex.food.nutrition.fragment.nutrition;

/**
 * 章节结构体
 *
 * 章节内容的存储结构：
 * 章节序号、章节名、章节内不同子主题、每个子主题的详细内容
 */


public class Chapter {
    /**
     * ContentsTable sets this to the chapter's index in its chapters array.
     */
    public int pos = 0;
    /**
     * title: 章节标题
     * contents: 每节的内容    R.array.ch_*_sub_* 数组的数组
     */
    public int title;
    /**
     * String-array resource id of the sub-titles.
     */
    public int subTitles;
    public int[] contents;
}
