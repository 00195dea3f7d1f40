/*
 * Holds a title grid and a value grid of strings for a nutrient requirement table. They come from
 * a vitamin or element requirement's container, are passed in directly, or are chosen by a type
 * key from static ProteinReq, ChoReq and LipidReq tables. isLipid marks the fat table and is_2_3
 * the LA, ALA and EPA/DHA tables; isNull tells whether either grid is missing.
 */
package cyrevex.food.nutrition.view;

import cyrevex.food.nutrition.requirement.ChoReq;
import cyrevex.food.nutrition.requirement.Container;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.LipidReq;
import cyrevex.food.nutrition.requirement.ProteinReq;
import cyrevex.food.nutrition.requirement.VitaminReq;

public class TableData {
    /**
     * Keys accepted by the String constructor; "fat" selects the general lipid table.
     */
    public static final String PROTEIN="protein";
    public static final String CHO="cho";
    public static final String LIPID="fat";
    public static final String LIPID_EPA="epa";
    public static final String LIPID_DHA="dha";
    public static final String LIPID_LA="la";
    public static final String LIPID_ALA="ala";
    public static final String LIPID_SFA="sfa";

    String[][] attrs;
    String[][] values;
    boolean isLipid=false;
    /**
     * Set only for the LA, ALA and EPA/DHA tables; SFA leaves it false.
     */
    boolean is_2_3=false;
    public TableData(VitaminReq vr){
        handleContainerData(vr.data);
    }
    public TableData(ElementReq er){
        handleContainerData(er.data);
    }
    public TableData(String[][]attrs,String[][]values){
        this.attrs=attrs;
        this.values=values;
    }
    public TableData(String type){
        // An unmatched key leaves both grids null, so isNull returns true; a null key throws
        // NullPointerException from the string switch. EPA and DHA share one table.
        switch (type){
            case PROTEIN:
                handleProtein();
                break;
            case CHO:
                handleCho();
                break;
            case LIPID:
                handleLipid();
                break;
            case LIPID_ALA:
                handleALA();
                break;
            case LIPID_SFA:
                handleSFA();
                break;
            case LIPID_LA:
                handleLA();
                break;
            case LIPID_DHA:
            case LIPID_EPA:
                handleDhaEpa();
        }
    }

    private void handleContainerData(Container container){
        attrs =container.getStringTableTitle();
        values=container.getStringValues();
    }

    private void handleProtein() {
        attrs=ProteinReq.getTitles();
        values=ProteinReq.getStringValues();

    }

    private void handleCho() {
        attrs= ChoReq.getTitles();
        values= ChoReq.getStringValues();
    }

    private void handleLipid() {
        attrs= LipidReq.getTitles();
        values= LipidReq.getStringValues();
        isLipid=true;
    }

    private void handleSFA() {
        attrs= LipidReq.getSfaTitles();
        values= LipidReq.getSfaValues();
    }

    private void handleLA() {
        attrs= LipidReq.getLaTitles();
        values= LipidReq.getLaValues();
        is_2_3=true;
    }

    private void handleALA() {
        attrs= LipidReq.getAlaTitles();
        values= LipidReq.getAlaValues();
        is_2_3=true;
    }

    private void handleDhaEpa() {
        attrs= LipidReq.getEpaDhaTitles();
        values= LipidReq.getEpaDhaValues();
        is_2_3=true;
    }

    /**
     * True when either grid was never filled.
     */
    public boolean isNull(){
        return attrs==null||values==null;
    }

}
