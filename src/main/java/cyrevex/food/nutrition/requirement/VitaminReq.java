/*
 * Registers each vitamin, plus choline, as an enum constant holding a Container built once from
 * the VitaminData tables. Each Container is built from a key string, a label, the unit and the
 * period array, then chained setters attach its tables. getVitaminByName finds a constant by the
 * Container's keyName, and two fixed lists split the constants into a group of four and a group of
 * ten.
 */
package cyrevex.food.nutrition.requirement;

public enum VitaminReq {

    /**
     * ByGender setters receive the two-dimensional gender tables and the plain setters the flat
     * arrays; the constructor stores whatever the last setter in the chain returns.
     */
    VB1(new Container("vitamin_b1", "硫胺素", VitaminData.vb1_unit, VitaminData.vb1_period)
            .setEarByGender(VitaminData.vb1_ear)
            .setRniByGender(VitaminData.vb1_rni)),

    VB2(new Container("vitamin_b2", "核黄素", VitaminData.vb2_unit, VitaminData.vb2_period)
            .setEarByGender(VitaminData.vb2_ear)
            .setRniByGender(VitaminData.vb2_rni)),

    /**
     * Registered under the key vitamin_b3, the same key VitaminData.getName maps for this vitamin.
     */
    VPP(new Container("vitamin_b3", "烟酸", VitaminData.vpp_unit, VitaminData.vpp_period)
            .setEarByGender(VitaminData.vpp_ear)
            .setRniByGender(VitaminData.vpp_rni)
            .setUl(VitaminData.vpp_ul)),

    VB5(new Container("vitamin_b5", "泛酸", VitaminData.vb5_unit, VitaminData.vb5_period)
            .setAi(VitaminData.vb5_ai)),

    VB6(new Container("vitamin_b6", "维生素B6", VitaminData.vb6_unit, VitaminData.vb6_period)
            .setEar(VitaminData.vb6_ear)
            .setRni(VitaminData.vb6_rni)
            .setUl(VitaminData.vb6_ul)),

    VB7(new Container("vitamin_b7", "维生素B7", VitaminData.vb7_unit, VitaminData.vb7_period)
            .setAi(VitaminData.vb7_ai)),

    VB12(new Container("vitamin_b12", "维生素B12", VitaminData.vb12_unit, VitaminData.vb12_period)
            .setEar(VitaminData.vb12_ear)
            .setRni(VitaminData.vb12_rni)),

    VC(new Container("vitamin_c", "维生素C", VitaminData.vc_unit, VitaminData.vc_period)
            .setEar(VitaminData.vc_ear)
            .setRni(VitaminData.vc_rni)
            .setUl(VitaminData.vc_ul)
            .setPi(VitaminData.vc_pi)),

    VM(new Container("vitamin_m", "叶酸", VitaminData.vm_unit, VitaminData.vm_period)
            .setEar(VitaminData.vm_ear)
            .setRni(VitaminData.vm_rni)
            .setUl(VitaminData.vm_ul)),

    CHOLINE(new Container("choline", "胆碱", VitaminData.choline_unit, VitaminData.choline_period)
            .setAiByGender(VitaminData.choline_ai)
            .setUl(VitaminData.choline_ul)),

    VA(new Container("vitamin_a", "维生素A", VitaminData.va_unit, VitaminData.va_period)
            .setEarByGender(VitaminData.va_ear)
            .setRniByGender(VitaminData.va_rni)
            .setUl(VitaminData.va_ul)),

    VD(new Container("vitamin_d", "维生素D", VitaminData.vd_unit, VitaminData.vd_period)
            .setEar(VitaminData.vd_ear)
            .setRni(VitaminData.vd_rni)
            .setUl(VitaminData.vd_ul)),

    VE(new Container("vitamin_e", "维生素E", VitaminData.ve_unit, VitaminData.ve_period)
            .setAi(VitaminData.ve_ai)
            .setUl(VitaminData.ve_ul)),

    VK(new Container("vitamin_k", "维生素K", VitaminData.vk_unit, VitaminData.vk_period)
            .setAi(VitaminData.vk_ai));

    /**
     * Public and not final, so assigning it replaces the tables every later lookup of this
     * constant sees.
     */
    public Container data;

    VitaminReq(Container data) {
        this.data = data;
    }

    /**
     * Scans in declaration order and returns the first constant whose keyName equals name; it
     * returns null when none matches, so callers have to handle null.
     */
    public static VitaminReq getVitaminByName(String name) {

        for (VitaminReq item : values()) {
            if (item.data.keyName.equals(name)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds a new array on each call, so a caller may change it without affecting later calls.
     */
    public static VitaminReq[] getLiposolubleOnes() {
        return new VitaminReq[]{
                VA, VD, VE, VK
        };
    }

    /**
     * Ten constants; with the four above, every constant appears in exactly one of the two lists.
     */
    public static VitaminReq[] getWaterSolubleOnes() {
        return new VitaminReq[]{
                VB1, VB2, VPP, VB5, VB6, VB7, VB12, VC, VM, CHOLINE
        };
    }
}
