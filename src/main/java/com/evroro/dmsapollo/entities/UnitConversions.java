/*
 * Maps one unit conversion rule for a product: a from unit, a to unit, multDiv and cnvtFact, all
 * kept as the strings the JSON holds. No arithmetic happens here, so applying a rule means parsing
 * cnvtFact and reading multDiv at the call site.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class UnitConversions {

    @SerializedName("ProductCode")
    private String productCode;

    @SerializedName("FromUnit")
    private String fromUnit;

    @SerializedName("ToUnit")
    private String toUnit;

    @SerializedName("MultDiv")
    private String multDiv;

    @SerializedName("CnvtFact")
    private String cnvtFact;

    public UnitConversions() {
    }

    /**
     * All five parameters are String, so a swapped pair such as fromUnit and toUnit still compiles
     * but reverses the rule; the no-argument constructor leaves every field null.
     */
    public UnitConversions(String productCode, String fromUnit, String toUnit, String multDiv, String cnvtFact) {
        this.productCode = productCode;
        this.fromUnit = fromUnit;
        this.toUnit = toUnit;
        this.multDiv = multDiv;
        this.cnvtFact = cnvtFact;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getFromUnit() {
        return fromUnit;
    }

    public void setFromUnit(String fromUnit) {
        this.fromUnit = fromUnit;
    }

    public String getToUnit() {
        return toUnit;
    }

    public void setToUnit(String toUnit) {
        this.toUnit = toUnit;
    }

    public String getMultDiv() {
        return multDiv;
    }

    public void setMultDiv(String multDiv) {
        this.multDiv = multDiv;
    }

    public String getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(String cnvtFact) {
        this.cnvtFact = cnvtFact;
    }
}
