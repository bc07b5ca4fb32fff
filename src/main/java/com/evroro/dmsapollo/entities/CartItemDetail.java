/*
 * Holds one line of a cart or order as a plain data bean that Gson fills from JSON and writes back
 * to JSON. Annotated fields bind to the capitalised keys given in @SerializedName. The unannotated
 * ones (document discount, available quantity, customer address and promotion fields) use their
 * Java field names under Gson's default naming. Quantities, prices, discounts and rates are kept
 * as Strings, so any arithmetic must parse them first; only total, origAmt, amount, taxAmt, txbAmt
 * and lineDiscInput are doubles. The accessors do no validation, and getBottleCode is the only one
 * that can return something other than the stored field.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

public class CartItemDetail {

    @SerializedName("Code")
    private String code;
    @SerializedName("Name")
    private String name;
    @SerializedName("SiteCode")
    private String siteCode;
    @SerializedName("OrderCode")
    private String orderCode;
    @SerializedName("CpnyCode")
    private String cpnyCode;
    @SerializedName("ProductCode")
    private String productCode;
    @SerializedName("ParentProductCode")
    private String parentProductCode;
    /**
     * The field name starts with an upper-case letter, but JSON binding goes by the annotation key
     * "ProductType" and Java code uses getProductType/setProductType, so renaming the field to
     * lower case would change neither.
     */
    @SerializedName("ProductType")
    private String ProductType;
    @SerializedName("PalletCode")
    private String palletCode;
    /**
     * Starts as the empty string. Because the class has a no-argument constructor, Gson runs this
     * initializer, so a JSON object without "BottleCode" leaves it empty rather than null.
     */
    @SerializedName("BottleCode")
    private String bottleCode = "";
    @SerializedName("Note")
    private String note;
    @SerializedName("DiscID")
    private String discID;
    private String docDiscID;
    private String docDiscSeqID;
    private String docDiscManual;
    private String docDiscPercent;
    private String docDisc;
    @SerializedName("DiscSeq")
    private String discSeq;
    /**
     * The Java name differs from the key: qtyBox reads and writes "QtyCS", and qtyOdd below reads
     * and writes "QtyEA", so search by the JSON key when tracing where a value comes from.
     */
    @SerializedName("QtyCS")
    private String qtyBox;
    /**
     * The conversion factor is held as text, so code that multiplies with it must parse it; it is
     * null when the key is absent, since no initializer sets it.
     */
    @SerializedName("CnvtFact")
    private String cnvtfact;
    @SerializedName("Qty")
    private String qty;
    @SerializedName("QtyEA")
    private String qtyOdd;
    @SerializedName("UnitRate")
    private String unitRate;
    @SerializedName("Unit")
    private String unit;
    /**
     * Gson matches keys exactly and case-sensitively, so this field binds only to the literal
     * string "UnitMullDiv", whose spelling differs from the field name.
     */
    @SerializedName("UnitMullDiv")
    private String unitMuldiv;
    @SerializedName("Price")
    private String price;
    @SerializedName("PriceManual")
    private String priceManual;
    /**
     * Upper-case field name; binding goes by the "VAT" key, and the accessors are getVAT/setVAT.
     */
    @SerializedName("VAT")
    private String VAT;
    /**
     * Money fields such as this one are primitive doubles, so an absent key or a JSON null leaves
     * 0.0, whereas the String fields around them stay null in the same case.
     */
    @SerializedName("Total")
    private double total;
    @SerializedName("FreeItem")
    private String freeItem;
    @SerializedName("OrigAmt")
    private double origAmt;
    @SerializedName("Amount")
    private double amount;
    @SerializedName("TaxAmt")
    private double taxAmt;
    @SerializedName("TxbAmt")
    private double txbAmt;
    @SerializedName("WhseLoc")
    private String whseLoc;
    @SerializedName("LineDisc")
    private String lineDisc;
    @SerializedName("LineDiscPercent")
    private String lineDiscPercent;
    @SerializedName("LineDiscPercentManual")
    private String lineDiscPercentManual;
    @SerializedName("PriceVAT")
    private String priceVAT;
    @SerializedName("TaxID")
    private String taxID;
    @SerializedName("LineDiscManual")
    private String lineDiscManual;
    @SerializedName("GroupDisc")
    private String groupDisc;
    /**
     * The four group discount keys from here on begin with a lower-case letter, unlike the other
     * annotated keys; since Gson key matching is case-sensitive, JSON sending "GroupDiscID" would
     * not fill groupDiscID.
     */
    @SerializedName("groupDiscID")
    private String groupDiscID;
    @SerializedName("groupDiscSeq")
    private String groupDiscSeq;
    @SerializedName("groupDiscPercent")
    private String groupDiscPercent;
    @SerializedName("groupDiscManual")
    private String groupDiscManual;
    @SerializedName("Status")
    private String status;
    /**
     * These three available-quantity fields start as empty strings and have no annotation, so they
     * are written and read only under their field names. Unlike getBottleCode, their getters
     * return null unchanged if null is set.
     */
    private String qtyAvail = "";
    private String qtyAvailCS = "";
    private String qtyAvailEA = "";
    private String addr1;
    private String addr2;
    private String custName;
    private String custClassCode;
    private String channel;
    /**
     * A primitive double without annotation: it defaults to 0.0 and travels in JSON as
     * "lineDiscInput", separate from the String lineDisc fields bound to "LineDisc" and its
     * variants.
     */
    private double lineDiscInput;

    private String typePromotion;
    private String descr;// mo ta ve promotion
    private String lineFor; // Mã sản phẩm tặng
    private String lineref; // mã k mãi, CTKM  lấy tại cột LineRef
    /**
     * Upper-case field name with no annotation, so Gson's default naming uses "IsPromotion" as its
     * JSON key. The setter assigns to it without "this." because its parameter is spelled
     * isPromotion.
     */
    private String IsPromotion;

    /**
     * Gson uses this constructor when reading JSON, which is why the empty-string initializers
     * above take effect for absent keys.
     */
    public CartItemDetail() {}

    /**
     * Sets only code and name. Every other String starts null except bottleCode and the three
     * qtyAvail fields, which start as "", and every double starts at 0.0.
     */
    public CartItemDetail(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getDocDiscID() {
        return docDiscID;
    }

    public void setDocDiscID(String docDiscID) {
        this.docDiscID = docDiscID;
    }

    public String getDocDiscSeqID() {
        return docDiscSeqID;
    }

    public void setDocDiscSeqID(String docDiscSeqID) {
        this.docDiscSeqID = docDiscSeqID;
    }

    public String getDocDisc() {
        return docDisc;
    }

    public void setDocDisc(String docDisc) {
        this.docDisc = docDisc;
    }

    public String getDocDiscManual() {
        return docDiscManual;
    }

    public void setDocDiscManual(String docDiscManual) {
        this.docDiscManual = docDiscManual;
    }

    public String getDocDiscPercent() {
        return docDiscPercent;
    }

    public void setDocDiscPercent(String docDiscPercent) {
        this.docDiscPercent = docDiscPercent;
    }

    public String getQtyAvailCS() {
        return qtyAvailCS;
    }

    public void setQtyAvailCS(String qtyAvailCS) {
        this.qtyAvailCS = qtyAvailCS;
    }

    public String getQtyAvailEA() {
        return qtyAvailEA;
    }

    public void setQtyAvailEA(String qtyAvailEA) {
        this.qtyAvailEA = qtyAvailEA;
    }

    /**
     * Returns the field as it is, so callers that format or parse it must still handle null after
     * setQtyAvail(null); the "" default only covers objects never given a value.
     */
    public String getQtyAvail() {
        return qtyAvail;
    }

    public void setQtyAvail(String qtyAvail) {
        this.qtyAvail = qtyAvail;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public String getCustClassCode() {
        return custClassCode;
    }

    public void setCustClassCode(String custClassCode) {
        this.custClassCode = custClassCode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public double getLineDiscInput() {
        return lineDiscInput;
    }

    public void setLineDiscInput(double lineDiscInput) {
        this.lineDiscInput = lineDiscInput;
    }

    public String getTypePromotion() {
        return typePromotion;
    }

    public void setTypePromotion(String typePromotion) {
        this.typePromotion = typePromotion;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getLineFor() {
        return lineFor;
    }

    public void setLineFor(String lineFor) {
        this.lineFor = lineFor;
    }

    public String getLineref() {
        return lineref;
    }

    public void setLineref(String lineref) {
        this.lineref = lineref;
    }

    public String getIsPromotion() {
        return IsPromotion;
    }

    public void setIsPromotion(String isPromotion) {
        IsPromotion = isPromotion;
    }

    public String getPalletCode() {
        return palletCode;
    }

    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }

    /**
     * Maps a null field to "", so callers can concatenate or compare without a null check. For
     * example, after setBottleCode(null) this returns "" while the field itself stays null, and
     * Gson omits it when serializing unless null serialization is enabled.
     */
    public String getBottleCode() {
        return bottleCode == null ? "" : bottleCode;
    }

    public void setBottleCode(String bottleCode) {
        this.bottleCode = bottleCode;
    }

    /**
     * amount, taxAmt, txbAmt and origAmt are stored independently. Nothing here derives one from
     * another or from price and qty, so changing those Strings leaves these values as they were.
     */
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTaxAmt() {
        return taxAmt;
    }

    public void setTaxAmt(double taxAmt) {
        this.taxAmt = taxAmt;
    }

    public double getTxbAmt() {
        return txbAmt;
    }

    public void setTxbAmt(double txbAmt) {
        this.txbAmt = txbAmt;
    }

    public double getOrigAmt() {
        return origAmt;
    }

    public void setOrigAmt(double origAmt) {
        this.origAmt = origAmt;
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

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getParentProductCode() {
        return parentProductCode;
    }

    public void setParentProductCode(String parentProductCode) {
        this.parentProductCode = parentProductCode;
    }

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        ProductType = productType;
    }

    public String getQtyBox() {
        return qtyBox;
    }

    public void setQtyBox(String qtyBox) {
        this.qtyBox = qtyBox;
    }

    public String getCnvtfact() {
        return cnvtfact;
    }

    public void setCnvtfact(String cnvtfact) {
        this.cnvtfact = cnvtfact;
    }

    /**
     * qty binds to "Qty" and is kept apart from qtyBox ("QtyCS") and qtyOdd ("QtyEA"); no accessor
     * here keeps the three consistent with each other or with cnvtfact.
     */
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQtyOdd() {
        return qtyOdd;
    }

    public void setQtyOdd(String qtyOdd) {
        this.qtyOdd = qtyOdd;
    }

    public String getUnitRate() {
        return unitRate;
    }

    public void setUnitRate(String unitRate) {
        this.unitRate = unitRate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitMuldiv() {
        return unitMuldiv;
    }

    public void setUnitMuldiv(String unitMuldiv) {
        this.unitMuldiv = unitMuldiv;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceManual() {
        return priceManual;
    }

    public void setPriceManual(String priceManual) {
        this.priceManual = priceManual;
    }

    public String getVAT() {
        return VAT;
    }

    public void setVAT(String VAT) {
        this.VAT = VAT;
    }

    /**
     * Returns the stored "Total" value as set; it is not recomputed from amount, taxAmt or the
     * quantities.
     */
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getFreeItem() {
        return freeItem;
    }

    public void setFreeItem(String freeItem) {
        this.freeItem = freeItem;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getWhseLoc() {
        return whseLoc;
    }

    public void setWhseLoc(String whseLoc) {
        this.whseLoc = whseLoc;
    }

    public String getLineDisc() {
        return lineDisc;
    }

    public void setLineDisc(String lineDisc) {
        this.lineDisc = lineDisc;
    }

    public String getLineDiscPercent() {
        return lineDiscPercent;
    }

    public void setLineDiscPercent(String lineDiscPercent) {
        this.lineDiscPercent = lineDiscPercent;
    }

    public String getLineDiscPercentManual() {
        return lineDiscPercentManual;
    }

    public void setLineDiscPercentManual(String lineDiscPercentManual) {
        this.lineDiscPercentManual = lineDiscPercentManual;
    }

    public String getPriceVAT() {
        return priceVAT;
    }

    public void setPriceVAT(String priceVAT) {
        this.priceVAT = priceVAT;
    }

    public String getTaxID() {
        return taxID;
    }

    public void setTaxID(String taxID) {
        this.taxID = taxID;
    }

    public String getDiscID() {
        return discID;
    }

    public void setDiscID(String discID) {
        this.discID = discID;
    }

    public String getDiscSeq() {
        return discSeq;
    }

    public void setDiscSeq(String discSeq) {
        this.discSeq = discSeq;
    }

    public String getLineDiscManual() {
        return lineDiscManual;
    }

    public void setLineDiscManual(String lineDiscManual) {
        this.lineDiscManual = lineDiscManual;
    }

    public String getGroupDisc() {
        return groupDisc;
    }

    public void setGroupDisc(String groupDisc) {
        this.groupDisc = groupDisc;
    }

    public String getGroupDiscID() {
        return groupDiscID;
    }

    public void setGroupDiscID(String groupDiscID) {
        this.groupDiscID = groupDiscID;
    }

    public String getGroupDiscSeq() {
        return groupDiscSeq;
    }

    public void setGroupDiscSeq(String groupDiscSeq) {
        this.groupDiscSeq = groupDiscSeq;
    }

    public String getGroupDiscPercent() {
        return groupDiscPercent;
    }

    public void setGroupDiscPercent(String groupDiscPercent) {
        this.groupDiscPercent = groupDiscPercent;
    }

    public String getGroupDiscManual() {
        return groupDiscManual;
    }

    public void setGroupDiscManual(String groupDiscManual) {
        this.groupDiscManual = groupDiscManual;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
