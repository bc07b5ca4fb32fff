/*
 * Groups a company code, customer code, salesman code and an image value as plain String fields.
 * With no annotations, Gson's default naming would use the field names, such as "customerCode", as
 * JSON keys; every field is null until set.
 */
package com.evroro.dmsapollo.entities;

public class CustomerImage {

    private String cpnyCode;
    private String customerCode;
    private String salesmanCode;
    private String image;

    public String getCpnyCode() {
        return cpnyCode;
    }

    public void setCpnyCode(String cpnyCode) {
        this.cpnyCode = cpnyCode;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getSalesmanCode() {
        return salesmanCode;
    }

    public void setSalesmanCode(String salesmanCode) {
        this.salesmanCode = salesmanCode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
