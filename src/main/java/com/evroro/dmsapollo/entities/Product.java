/*
 * Holds one product record. Annotated fields are read from and written to JSON under the quoted
 * keys, such as "UnitPrice" into unitPrice, while the unannotated pricing, stock, conversion and
 * promotion fields get their values from the constructors and setters. Most catalogue values,
 * prices included, are Strings, so arithmetic on them needs a parse first; only stkQtyMin,
 * cnvtFact, qtyGift and the four double prices are numeric. Each of the six constructors fills a
 * different subset of fields. Whatever a constructor skips stays null, 0 or 0.0 until a setter
 * runs.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class Product {

    /**
     * Gson pairs this field with the JSON key in the annotation, not with the field name; a key
     * missing from the input leaves the field null.
     */
    @SerializedName("CpnyCode")
    private String  cpnyCode;

    @SerializedName("Code")
    private String  code;

    @SerializedName("Name")
    private String  name;

    @SerializedName("BriefDescr")
    private String briefDescr;

    @SerializedName("Name1")
    private String name1;

    @SerializedName("TotalDescr")
    private String totalDescr;

    /**
     * The price is text here, so an empty or non-numeric value passes through untouched and only
     * fails where something parses it.
     */
    @SerializedName("UnitPrice")
    private String unitPrice;

    @SerializedName("Discount")
    private String discount;

    @SerializedName("ShipPrice")
    private String shipPrice;

    @SerializedName("ProductGroup")
    private String productGroup;

    @SerializedName("TaxCateCode")
    private String  taxCateCode;

    @SerializedName("DfltSOUnit")
    private String  dfltSOUnit;

    @SerializedName("DfltPOUnit")
    private String  dfltPOUnit;

    @SerializedName("DfltStkUnit")
    private String  dfltStkUnit;

    @SerializedName("DfltSiteCode")
    private String  dfltSiteCode;

    @SerializedName("DfltWhseLoc")
    private String  dfltWhseLoc;

    /**
     * The key is "Barcode" while the field and accessors say barCode; renaming the field leaves
     * the key unchanged.
     */
    @SerializedName("Barcode")
    private String barCode;

    @SerializedName("Serial")
    private String  serial;

    @SerializedName("Image")
    private String  image;

    @SerializedName("Sets")
    private String  sets;

    @SerializedName("RelatedType")
    private String relatedType;

    /**
     * status, isNew and the other flags are Strings, not booleans, so tests on them depend on the
     * exact text the JSON carries.
     */
    @SerializedName("Status")
    private String  status;

    @SerializedName("IsNew")
    private String  isNew;

    @SerializedName("WarrantyInfo")
    private String  warrantyInfo;

    @SerializedName("PromotionPrice")
    private String  promotionPrice;

    /**
     * Unlike its neighbours this is an int, so Gson needs a value it can read as an integer; a
     * missing key leaves 0.
     */
    @SerializedName("StkQtyMin")
    private int stkQtyMin;

    @SerializedName("Type")
    private String  type;
    @SerializedName("BottleCode")
    private String  bottleCode;
    /**
     * From here through custCode the fields carry no annotation, so under Gson's default naming
     * they would match only keys spelled exactly like the field names.
     */
    private int cnvtFact;
    private String vat;

    /**
     * Both VAT prices are doubles; they start at 0.0 and are set only by the two longest
     * constructors or their setters.
     */
    private double wholePriceVAT, priceVAT;

    private String salePriceCode;
    private double poPrice;
    private double soPrice;
    /**
     * Text values, filled together by the four-argument constructor.
     */
    private String stock, suggest;
    private String totalQty;
    // for Promotion
    private String lineRef;
    private String discID;
    private String discSeqId;
    /**
     * The only numeric promotion field; it stays 0 until setQtyGift runs.
     */
    private int qtyGift;
    private String custCode;

    //for Palletized
    @SerializedName("PalletCode")
    private String palletCode;
    /**
     * Annotated like palletCode, so both are read from JSON by key, unlike the promotion fields
     * just above.
     */
    @SerializedName("SupplierCode")
    private String supplierCode;

    /**
     * Leaves every field at its default; Gson or the setters fill it afterwards.
     */
    public Product() {
    }

    /**
     * Sets only code and name; every other field stays null or 0.
     */
    public Product(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Adds stock and suggest as Strings to code and name; prices and counts stay 0.
     */
    public Product(String code, String name, String stock, String suggest) {
        this.code = code;
        this.name = name;
        this.stock = stock;
        this.suggest = suggest;
    }

    /**
     * Three Strings in a row, company code, product code, customer code; swapping any two still
     * compiles.
     */
    public Product(String cpnyCode, String code, String custCode) {
        this.cpnyCode = cpnyCode;
        this.code = code;
        this.custCode = custCode;
    }


    /**
     * The parameter order differs from the field order: priceVAT comes before wholePriceVAT and
     * both are doubles, so swapped prices compile without error. stkQtyMin stays 0 here, and the
     * JSON-only fields such as unitPrice stay null.
     */
    public Product(String cpnyCode, String code, String name, String type, String bottleCode, String dfltStkUnit, double priceVAT, double wholePriceVAT, int cnvtFact, String vat) {
        this.cpnyCode = cpnyCode;
        this.code = code;
        this.name = name;
        this.priceVAT = priceVAT;
        this.wholePriceVAT = wholePriceVAT;
        this.dfltStkUnit = dfltStkUnit;
        this.type = type;
        this.bottleCode = bottleCode;
        this.cnvtFact = cnvtFact;
        this.vat =vat;
    }

    /**
     * Repeats every assignment of the ten-argument constructor and adds stkQtyMin, so a field
     * added to one constructor has to be added to the other separately.
     */
    public Product(String cpnyCode, String code, String name, String type, String bottleCode, String dfltStkUnit,
                   double priceVAT, double wholePriceVAT, int cnvtFact, String vat, int stkQtyMin) {
        this.cpnyCode = cpnyCode;
        this.code = code;
        this.name = name;
        this.priceVAT = priceVAT;
        this.wholePriceVAT = wholePriceVAT;
        this.dfltStkUnit = dfltStkUnit;
        this.type = type;
        this.bottleCode = bottleCode;
        this.cnvtFact = cnvtFact;
        this.vat =vat;
        this.stkQtyMin = stkQtyMin;
    }

    /**
     * These accessors, like all those below, read or write one field with no check, default or
     * conversion, so null and negative values pass straight through.
     */
    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public int getQtyGift() {
        return qtyGift;
    }

    public void setQtyGift(int qtyGift) {
        this.qtyGift = qtyGift;
    }

    public String getLineRef() {
        return lineRef;
    }

    public void setLineRef(String lineRef) {
        this.lineRef = lineRef;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    /**
     * Spelled discSeqId here but discSeqID in the promotion classes, which matters to any
     * name-based copying.
     */
    public String getDiscSeqId() {
        return discSeqId;
    }

    public void setDiscSeqId(String discSeqId) {
        this.discSeqId = discSeqId;
    }

    public String getSalePriceCode() {
        return salePriceCode;
    }

    public void setSalePriceCode(String salePriceCode) {
        this.salePriceCode = salePriceCode;
    }

    public double getPoPrice() {
        return poPrice;
    }

    public void setPoPrice(double poPrice) {
        this.poPrice = poPrice;
    }

    /**
     * Returns the stored value as is; no VAT is added or removed here.
     */
    public double getPriceVAT() {
        return priceVAT;
    }

    public void setPriceVAT(double priceVAT) {
        this.priceVAT = priceVAT;
    }

    public double getWholePriceVAT() {
        return wholePriceVAT;
    }

    public void setWholePriceVAT(double wholePriceVAT) {
        this.wholePriceVAT = wholePriceVAT;
    }

    public double getSoPrice() {
        return soPrice;
    }

    public void setSoPrice(double soPrice) {
        this.soPrice = soPrice;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    /**
     * Returns 0 when neither the ten- or eleven-argument constructor nor the setter gave a value,
     * so any division by it needs that case handled.
     */
    public int getCnvtFact() {
        return cnvtFact;
    }

    public void setCnvtFact(int cnvtFact) {
        this.cnvtFact = cnvtFact;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getBriefDescr() {
        return briefDescr;
    }

    public void setBriefDescr(String briefDescr) {
        this.briefDescr = briefDescr;
    }

    public String getTotalDescr() {
        return totalDescr;
    }

    public void setTotalDescr(String totalDescr) {
        this.totalDescr = totalDescr;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getShipPrice() {
        return shipPrice;
    }

    public void setShipPrice(String shipPrice) {
        this.shipPrice = shipPrice;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getStkQtyMin() {
        return stkQtyMin;
    }

    public void setStkQtyMin(int stkQtyMin) {
        this.stkQtyMin = stkQtyMin;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getDfltSOUnit() {
        return dfltSOUnit;
    }

    public void setDfltSOUnit(String dfltSOUnit) {
        this.dfltSOUnit = dfltSOUnit;
    }

    public String getDfltPOUnit() {
        return dfltPOUnit;
    }

    public void setDfltPOUnit(String dfltPOUnit) {
        this.dfltPOUnit = dfltPOUnit;
    }

    public String getDfltStkUnit() {
        return dfltStkUnit;
    }

    public void setDfltStkUnit(String dfltStkUnit) {
        this.dfltStkUnit = dfltStkUnit;
    }

    public String getDfltSiteCode() {
        return dfltSiteCode;
    }

    public void setDfltSiteCode(String dfltSiteCode) {
        this.dfltSiteCode = dfltSiteCode;
    }

    public String getDfltWhseLoc() {
        return dfltWhseLoc;
    }

    public void setDfltWhseLoc(String dfltWhseLoc) {
        this.dfltWhseLoc = dfltWhseLoc;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getSets() {
        return sets;
    }

    public void setSets(String sets) {
        this.sets = sets;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRelatedType() {
        return relatedType;
    }

    public void setRelatedType(String relatedType) {
        this.relatedType = relatedType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTaxCateCode() {
        return taxCateCode;
    }

    public void setTaxCateCode(String taxCateCode) {
        this.taxCateCode = taxCateCode;
    }

    public String getWarrantyInfo() {
        return warrantyInfo;
    }

    public void setWarrantyInfo(String warrantyInfo) {
        this.warrantyInfo = warrantyInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBottleCode() {
        return bottleCode;
    }

    public void setBottleCode(String bottleCode) {
        this.bottleCode = bottleCode;
    }

    /**
     * palletCode is filled from the "PalletCode" key; a product built by any constructor here has
     * it null.
     */
    public String getPalletCode() {
        return palletCode;
    }

    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

}
