/*
 * Holds one order header as exchanged in JSON through Gson. It covers codes, dates, staff,
 * discount, tax and shipping values, and a nested list of line items under "ListOrderDetail".
 * Annotated fields map to the exact JSON keys shown. A handful of fields carry no annotation, and
 * Gson still reads and writes them under their Java field names. The class only stores and returns
 * values: nothing here computes totals, applies discounts or keeps related fields in step.
 */
package com.evroro.dmsapollo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every scalar field is a String, including amounts, quantities and dates, so callers must parse
 * them before doing arithmetic or comparing dates. Any key missing from the JSON stays null.
 */
public class CartItem {
    @SerializedName("Amount")
    private String amount;

    @SerializedName("DocDiscPercent")
    private String DocDiscPercent;

    @SerializedName("BackOrderCode")
    private String backOrderCode;

    @SerializedName("SiteCode")
    private String siteCode;

    @SerializedName("Code")
    private String code;

    @SerializedName("CodeRef")
    private String codeRef;

    @SerializedName("Type")
    private String type;

    /**
     * Dates are kept in whatever text format the JSON carries. No parsing or formatting happens in
     * this class.
     */
    @SerializedName("OrderDate")
    private String orderDate;

    @SerializedName("ReturnDate")
    private String returnDate;

    @SerializedName("Salesman")
    private String salesman;

    @SerializedName("ContractCode")
    private String contractCode;

    @SerializedName("TranType")
    private String tranType;

    /**
     * taxAmt, mapped from "TaxAmt", is a different field from taxAmount further down, which has no
     * annotation. Setting one leaves the other unchanged.
     */
    @SerializedName("TaxAmt")
    private String taxAmt;

    @SerializedName("TxbAmt")
    private String txbAmt;

    @SerializedName("OrigAmt")
    private String origAmt;

    @SerializedName("ReasonCode")
    private String reasonCode;

    @SerializedName("CpnyCode")
    private String cpnyCode;

    @SerializedName("GroupDisc")
    private String groupDisc;

    /**
     * The discount fields are all independent values. totalDisc is not derived from docDisc,
     * lineDisc, groupDisc or orderDisc here, so whoever sets them must keep them consistent.
     */
    @SerializedName("DocDisc")
    private String docDisc;

    @SerializedName("DocDiscSeq")
    private String docDiscSeq;

    @SerializedName("DocDiscID")
    private String docDiscID;

    @SerializedName("LineDisc")
    private String lineDisc;

    @SerializedName("TotalDisc")
    private String totalDisc;

    @SerializedName("OrderDisc")
    private String orderDisc;

    @SerializedName("Shipman")
    private String shipman;

    @SerializedName("Cashier")
    private String cashier;

    @SerializedName("Status")
    private String status;

    /**
     * Gson matches keys case-sensitively. The JSON must say "UserAddressID" for this field to be
     * filled, even though the Java name ends in "Id".
     */
    @SerializedName("UserAddressID")
    private String userAddressId;

    @SerializedName("Note")
    private String note;

    @SerializedName("CustCode")
    private String custCode;

    /**
     * totalQty and totalQtyBottle come from separate keys and are never converted into one another
     * here.
     */
    @SerializedName("TotalQty")
    private String totalQty;

    @SerializedName("TotalQtyBottle")
    private String totalQtyBottle;

    @SerializedName("ShippingFee")
    private String shippingFee;

    @SerializedName("ShipDate")
    private String shipDate;

    @SerializedName("PaymentMethodCode")
    private String paymentMethodCode;

    @SerializedName("ShippingCpnyCode")
    private String shippingCpnyCode;

    @SerializedName("CycleNbr")
    private String cycleNbr;

    @SerializedName("BillDate")
    private String billDate;

    /**
     * The manual discount amount and percent are stored apart from DocDisc and DocDiscPercent.
     * Nothing in this class chooses between the manual and the regular values.
     */
    @SerializedName("DocDiscManual")
    private String docdiscManual;

    @SerializedName("DocDiscPercentManual")
    private String docdiscPercentManual;

    /**
     * Without an annotation, Gson still uses this field under the key "orderFull", and isSync
     * under "isSync", unless the field is made transient.
     */
    private String orderFull;

    /**
     * This is kept as text rather than a boolean, so checks against it need string equality.
     */
    private String isSync;

    public String getOrderFull() {
        return orderFull;
    }

    public void setOrderFull(String orderFull) {
        this.orderFull = orderFull;
    }

    public String getIsSync() {
        return isSync;
    }

    public void setIsSync(String isSync) {
        this.isSync = isSync;
    }

    public String getDocdiscManual() {
        return docdiscManual;
    }

    public String getTotalQtyBottle() {
        return totalQtyBottle;
    }

    public void setTotalQtyBottle(String totalQtyBottle) {
        this.totalQtyBottle = totalQtyBottle;
    }

    public void setDocdiscManual(String docdiscManual) {
        this.docdiscManual = docdiscManual;
    }

    public String getDocdiscPercentManual() {
        return docdiscPercentManual;
    }

    public void setDocdiscPercentManual(String docdiscPercentManual) {
        this.docdiscPercentManual = docdiscPercentManual;
    }

    /**
     * custName has no annotation, so its JSON key is "custName". It is unrelated to custCode,
     * which maps "CustCode".
     */
    private String custName;

    /**
     * Nested line items use the same CartItemDetail type that CartDetailResponse reads under
     * "OrderDetails", so one line class serves both response shapes.
     */
    @SerializedName("ListOrderDetail")
    private List<CartItemDetail> list;

    /**
     * Both have no annotation and map to "totalValue" and "taxAmount". They are separate from
     * amount and taxAmt.
     */
    private String totalValue;
    private String taxAmount;

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getBackOrderCode() {
        return backOrderCode;
    }

    public void setBackOrderCode(String backOrderCode) {
        this.backOrderCode = backOrderCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getTaxAmt() {
        return taxAmt;
    }

    public void setTaxAmt(String taxAmt) {
        this.taxAmt = taxAmt;
    }

    public String getTxbAmt() {
        return txbAmt;
    }

    public void setTxbAmt(String txbAmt) {
        this.txbAmt = txbAmt;
    }

    public String getOrigAmt() {
        return origAmt;
    }

    public void setOrigAmt(String origAmt) {
        this.origAmt = origAmt;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCodeRef() {
        return codeRef;
    }

    public void setCodeRef(String codeRef) {
        this.codeRef = codeRef;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustCode() {
        return custCode;
    }

    public void setCustCode(String custCode) {
        this.custCode = custCode;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(String shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getDocDiscPercent() {
        return DocDiscPercent;
    }

    /**
     * No "this." is needed because the capitalized field and the lowercase parameter differ in
     * case. If the parameter were renamed to DocDiscPercent, the assignment would write the
     * parameter to itself and leave the field unchanged.
     */
    public void setDocDiscPercent(String docDiscPercent) {
        DocDiscPercent = docDiscPercent;
    }

    public String getDocDisc() {
        return docDisc;
    }

    public void setDocDisc(String docDisc) {
        this.docDisc = docDisc;
    }

    public String getGroupDisc() {
        return groupDisc;
    }

    public void setGroupDisc(String groupDisc) {
        this.groupDisc = groupDisc;
    }

    public String getLineDisc() {
        return lineDisc;
    }

    public void setLineDisc(String lineDisc) {
        this.lineDisc = lineDisc;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getDocDiscSeq() {
        return docDiscSeq;
    }

    public void setDocDiscSeq(String docDiscSeq) {
        this.docDiscSeq = docDiscSeq;
    }

    public String getDocDiscID() {
        return docDiscID;
    }

    public void setDocDiscID(String docDiscID) {
        this.docDiscID = docDiscID;
    }

    public String getTotalDisc() {
        return totalDisc;
    }

    public void setTotalDisc(String totalDisc) {
        this.totalDisc = totalDisc;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(String totalValue) {
        this.totalValue = totalValue;
    }

    public String getOrderDisc() {
        return orderDisc;
    }

    public void setOrderDisc(String orderDisc) {
        this.orderDisc = orderDisc;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getContractCode() {
        return contractCode;
    }

    public void setContractCode(String contractCode) {
        this.contractCode = contractCode;
    }

    public String getShipman() {
        return shipman;
    }

    public void setShipman(String shipman) {
        this.shipman = shipman;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(String userAddressId) {
        this.userAddressId = userAddressId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPaymentMethodCode() {
        return paymentMethodCode;
    }

    public void setPaymentMethodCode(String paymentMethodCode) {
        this.paymentMethodCode = paymentMethodCode;
    }

    public String getShippingCpnyCode() {
        return shippingCpnyCode;
    }

    public void setShippingCpnyCode(String shippingCpnyCode) {
        this.shippingCpnyCode = shippingCpnyCode;
    }

    public String getCycleNbr() {
        return cycleNbr;
    }

    public void setCycleNbr(String cycleNbr) {
        this.cycleNbr = cycleNbr;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * item. It returns null when "ListOrderDetail" was absent.
     */
    public List<CartItemDetail> getList() {
        return list;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getList.
     */
    public void setList(List<CartItemDetail> list) {
        this.list = list;
    }
}
