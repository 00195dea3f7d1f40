/*
 * Each tracked mineral gets one enum constant wrapping a Container. The Container is built from
 * the mineral's key name, its Chinese label, and its ElementData unit and period, then given only
 * the reference values that mineral has through chained setters. getElementByName maps a key back
 * to its constant, and getMacroOnes and getMicroOnes split the fifteen constants into two groups.
 */
package cyrevex.food.nutrition.requirement;

public enum ElementReq {
    //宏量元素
    CA(new Container("ca", "钙", ElementData.ca_unit, ElementData.ca_period).setEar(ElementData.ca_ear).setRni(ElementData.ca_rni).setUl(ElementData.ca_ul)),
    P(new Container("p", "磷", ElementData.p_unit, ElementData.p_period).setEar(ElementData.p_ear).setRni(ElementData.p_rni).setUl(ElementData.p_ul)),
    /**
     * Potassium and sodium set AI and PI instead of EAR, RNI and UL, so code reading this
     * Container has to allow for values that differ by mineral.
     */
    K(new Container("k", "钾", ElementData.k_unit, ElementData.k_period).setAi(ElementData.k_ai).setPi(ElementData.k_pi)),
    NA(new Container("na", "钠", ElementData.na_unit, ElementData.na_period).setAi(ElementData.na_ai).setPi(ElementData.na_pi)),
    MG(new Container("mg", "镁", ElementData.mg_unit, ElementData.mg_period).setEar(ElementData.mg_ear).setRni(ElementData.mg_rni)),
    CL(new Container("cl", "氯", ElementData.cl_unit, ElementData.cl_period).setAi(ElementData.cl_ai)),
    //微量元素
    FE(new Container("fe", "铁", ElementData.fe_unit, ElementData.fe_period).setEarByGender(ElementData.fe_ear).setRniByGender(ElementData.fe_rni).setUl(ElementData.fe_ul)),
    I(new Container("i", "碘", ElementData.i_unit, ElementData.i_period).setEar(ElementData.i_ear).setRni(ElementData.i_rni).setUl(ElementData.i_ul)),
    /**
     * Zinc, like iron above it, uses the by-gender setters, so its EAR and RNI come from
     * gender-split data rather than a single value.
     */
    ZN(new Container("zn", "锌", ElementData.zn_unit, ElementData.zn_period).setEarByGender(ElementData.zn_ear).setRniByGender(ElementData.zn_rni).setUl(ElementData.zn_ul)),
    SE(new Container("se", "硒", ElementData.se_unit, ElementData.se_period).setEar(ElementData.se_ear).setRni(ElementData.se_rni).setUl(ElementData.se_ul)),
    CU(new Container("cu", "铜", ElementData.cu_unit, ElementData.cu_period).setEar(ElementData.cu_ear).setRni(ElementData.cu_rni).setUl(ElementData.cu_ul)),
    F(new Container("f", "氟", ElementData.f_unit, ElementData.f_period).setAi(ElementData.f_ai).setUl(ElementData.f_ul)),
    CR(new Container("cr", "铬", ElementData.cr_unit, ElementData.cr_period).setAi(ElementData.cr_ai)),
    MN(new Container("mn", "锰", ElementData.mn_unit, ElementData.mn_period).setAi(ElementData.mn_ai).setUl(ElementData.mn_ul)),
    MO(new Container("mo", "钼", ElementData.mo_unit, ElementData.mo_period).setEar(ElementData.mo_ear).setRni(ElementData.mo_rni).setUl(ElementData.mo_ul));

    /**
     * Public and not final, and held by the single constant instance, so any change to it is seen
     * by every caller.
     */
    public Container data;

    ElementReq(Container data) {
        this.data = data;
    }

    /**
     * Scans the constants in declaration order and compares each Container's keyName with equals.
     * Returns null when nothing matches, so callers must check the result.
     */
    public static ElementReq getElementByName(String keyName) {
        for (ElementReq value : ElementReq.values()) {
            if (value.data.keyName.equals(keyName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Builds a new array on each call, so callers may overwrite it freely. The six macro and nine
     * micro constants together cover every constant exactly once.
     */
    public static ElementReq[] getMacroOnes() {
        return new ElementReq[]{CA, P, K, NA, MG, CL};
    }

    public static ElementReq[] getMicroOnes() {
        return new ElementReq[]{FE, I, ZN, SE, CU, F, CR, MN, MO};
    }
}
