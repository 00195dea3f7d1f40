/*
 * Builds the fixed table of contents: eleven Chapter objects, each holding a title string id, a
 * subtitle array id and an ordered list of per-card string-array ids. BookAdapter creates one
 * instance and pages through its chapters array. ChapterAdapter then pages through one chapter's
 * contents, and ContentCard reads each listed array using the idx_ constants below. The order in
 * chapters is the page order, and each chapter's pos equals its index there.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import cyrevex.food.nutrition.R;

/**
 * 构建基础文档全部内容 的临时数据类
 */

public class ContentsTable {
    /**
     * Positions inside every card's string array: 0 is the title, 1 the brief text or
     * "Requirement_" tag, 2 the label of the extra button and 3 that button's payload. ContentCard
     * reads 2 and 3 only when the array has more than two items.
     */
    public static int idx_title = 0;
    public static int idx_brief = 1;
    public static int idx_more_title = 2;
    public static int idx_more = 3;

    /*章节结构列表*/
    private Chapter zero;       //零章

    /**
     * The fields hold the chapters only so the setup methods can fill them; callers read them
     * through chapters.
     */
    private Chapter general;    //概述
    private Chapter terms;      //术语

    private Chapter protein;    //蛋白质
    private Chapter lipid;      //脂肪

    private Chapter cho;        //碳水化合物

    private Chapter macroEl;    //宏量矿物质元素

    private Chapter microEl;    //微量矿物质元素

    private Chapter vitaminL;   //脂溶性维生素
    private Chapter vitaminW;   //水溶性维生素

    private Chapter others;     //其他类

    //整个章节目录
    Chapter[] chapters;
    /**
     * Each Chapter is created just before its setup method, because the setup method writes
     * straight into that field and would hit a null otherwise.
     */
    ContentsTable(){
        zero = new Chapter();
        setup01Zero();              //零章

        general = new Chapter();
        setup02General();           //概述

        terms = new Chapter();
        setup03Terms();             //术语

        protein = new Chapter();
        setup04Protein();           //蛋白质

        lipid = new Chapter();
        setup05Lipid();             //脂肪


        cho = new Chapter();
        setup06Cho();               //碳水化合物

        macroEl = new Chapter();
        setup07MacroEl();           //宏量矿物质元素

        microEl = new Chapter();
        setup08MicroEl();           //微量矿物质元素

        vitaminL = new Chapter();
        setup09VitaminL();          //维生素——脂溶性维生素

        vitaminW = new Chapter();
        setup10VitaminW();          //维生素——水溶性维生素

        others = new Chapter();
        setup11others();            //其他

        // This order is the ViewPager order and matches the pos values 0 to 10 set in the setup
        // methods. Adding a chapter means updating both, and getPageTitle reads the title by this
        // index.
        chapters = new Chapter[]{zero, general, terms, protein, lipid, cho, macroEl, microEl, vitaminL, vitaminW, others};
    }

    /**
     * Each setup method fills the same three resource fields. The contents order is the swipe
     * order of the cards in the chapter, and its length is the card count ChapterAdapter reports:
     * sixteen here.
     */
    private void setup11others() {
        others.pos = 10;
        others.title = R.string.ch_non_nutrient;
        others.subTitles = R.array.ch_non_nutrient_sub;
        others.contents = new int[]{
                R.array.ch_non_nutrient_sub_0, R.array.ch_non_nutrient_sub_1, R.array.ch_non_nutrient_sub_2, R.array.ch_non_nutrient_sub_3,
                R.array.ch_non_nutrient_sub_4, R.array.ch_non_nutrient_sub_5, R.array.ch_non_nutrient_sub_6, R.array.ch_non_nutrient_sub_7,
                R.array.ch_non_nutrient_sub_8, R.array.ch_non_nutrient_sub_9, R.array.ch_non_nutrient_sub_10, R.array.ch_non_nutrient_sub_11,
                R.array.ch_non_nutrient_sub_12, R.array.ch_non_nutrient_sub_13, R.array.ch_non_nutrient_sub_14, R.array.ch_non_nutrient_sub_15
        };
    }

    private void setup10VitaminW() {
        vitaminW.pos = 9;
        vitaminW.title = R.string.ch_vitamin_water;
        vitaminW.subTitles = R.array.ch_vitamin_water_sub;
        // Ten cards, sub_0 to sub_9.
        vitaminW.contents = new int[]{
                R.array.ch_vitamin_water_sub_0, R.array.ch_vitamin_water_sub_1, R.array.ch_vitamin_water_sub_2, R.array.ch_vitamin_water_sub_3,
                R.array.ch_vitamin_water_sub_4, R.array.ch_vitamin_water_sub_5, R.array.ch_vitamin_water_sub_6, R.array.ch_vitamin_water_sub_7,
                R.array.ch_vitamin_water_sub_8, R.array.ch_vitamin_water_sub_9
        };
    }

    private void setup09VitaminL() {
        vitaminL.pos = 8;
        vitaminL.title = R.string.ch_vitamin_lipid;
        vitaminL.subTitles = R.array.ch_vitamin_lipid_sub;
        // Five cards, sub_0 to sub_4.
        vitaminL.contents = new int[] {
                R.array.ch_vitamin_lipid_sub_0, R.array.ch_vitamin_lipid_sub_1, R.array.ch_vitamin_lipid_sub_2, R.array.ch_vitamin_lipid_sub_3,
                R.array.ch_vitamin_lipid_sub_4
        };
    }

    private void setup08MicroEl() {
        microEl.pos = 7;
        microEl.title = R.string.ch_micro_el;
        microEl.subTitles = R.array.ch_micro_el_sub;
        microEl.contents = new int[]{
                R.array.ch_micro_el_sub_0, R.array.ch_micro_el_sub_1, R.array.ch_micro_el_sub_2, R.array.ch_micro_el_sub_3,
                R.array.ch_micro_el_sub_4, R.array.ch_micro_el_sub_5, R.array.ch_micro_el_sub_6, R.array.ch_micro_el_sub_7,
                R.array.ch_micro_el_sub_8, R.array.ch_micro_el_sub_9
        };
    }

    private void setup07MacroEl() {
        macroEl.pos = 6;
        macroEl.title = R.string.ch_macro_el;
        macroEl.subTitles = R.array.ch_macro_el_sub;
        macroEl.contents = new int[]{
                R.array.ch_macro_el_sub_0, R.array.ch_macro_el_sub_1, R.array.ch_macro_el_sub_2, R.array.ch_macro_el_sub_3,
                R.array.ch_macro_el_sub_4, R.array.ch_macro_el_sub_5, R.array.ch_macro_el_sub_6
        };
    }

    private void setup06Cho() {
        cho.pos = 5;
        cho.title = R.string.ch_cho;
        cho.subTitles = R.array.ch_cho_sub;
        cho.contents = new int[]{
                R.array.ch_cho_sub_0, R.array.ch_cho_sub_1, R.array.ch_cho_sub_2, R.array.ch_cho_sub_3, R.array.ch_cho_sub_4, R.array.ch_cho_sub_5
        };
    }

    private void setup05Lipid() {
        lipid.pos = 4;
        lipid.title = R.string.ch_lipid;
        lipid.subTitles = R.array.ch_lipid_sub;
        lipid.contents = new int[]{
                R.array.ch_lipid_sub_0, R.array.ch_lipid_sub_1, R.array.ch_lipid_sub_2, R.array.ch_lipid_sub_3, R.array.ch_lipid_sub_4
        };
    }

    private void setup04Protein() {
        protein.pos = 3;
        protein.title = R.string.ch_protein;
        protein.subTitles = R.array.ch_protein_sub;
        protein.contents = new int[]{
                R.array.ch_protein_sub_0, R.array.ch_protein_sub_1, R.array.ch_protein_sub_2, R.array.ch_protein_sub_3,
                R.array.ch_protein_sub_4, R.array.ch_protein_sub_5, R.array.ch_protein_sub_6
        };
    }

    private void setup03Terms() {
        terms.pos = 2;
        terms.title = R.string.ch_term;
        terms.subTitles = R.array.ch_term_sub;
        terms.contents = new int[]{
                R.array.ch_term_sub_0, R.array.ch_term_sub_1, R.array.ch_term_sub_2, R.array.ch_term_sub_3,
                R.array.ch_term_sub_4, R.array.ch_term_sub_5, R.array.ch_term_sub_6
        };
    }

    private void setup02General() {
        general.pos = 1;
        general.title = R.string.ch_general;
        general.subTitles = R.array.ch_general_sub;
        general.contents = new int[]{
                R.array.ch_general_sub_0, R.array.ch_general_sub_1, R.array.ch_general_sub_2, R.array.ch_general_sub_3,
                R.array.ch_general_sub_4
        };
    }

    /**
     * Eight cards are listed: sub_0 to sub_4, then sub_7 to sub_9. Page index and numeric suffix
     * part ways after the fifth card, so position 5 shows ch_zero_sub_7.
     */
    private void setup01Zero() {
        zero.pos = 0;
        zero.title = R.string.ch_zero;
        zero.subTitles = R.array.ch_zero_sub;
        zero.contents = new int[]{
                R.array.ch_zero_sub_0, R.array.ch_zero_sub_1, R.array.ch_zero_sub_2, R.array.ch_zero_sub_3,
                R.array.ch_zero_sub_4, R.array.ch_zero_sub_7, R.array.ch_zero_sub_8, R.array.ch_zero_sub_9
        };
    }
}
