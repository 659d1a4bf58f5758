/*
 * Describes a saleable item as public fields with accessors, plus three derived views: a unit
 * suffix, a flag for whether the price may change, and a name-price string. setSellprice also
 * overwrites sourceSellprice, keeping the starting price in step with the current one. Code that
 * wants a different current price must assign sellprice directly or call setSourceSellprice
 * afterwards. Direct field assignment skips that coupling, as the copying constructor of BillOrder
 * does.
 */
package com.telrevia.bean;

import com.telrevia.utils.StringUtils;

import java.io.Serializable;

public class Goods implements Serializable {
    public int id;
    public String name;
    public int storeid;
    public String code;
    public String helpcode;
    public String shortname;
    public int unitid;
    public double distribprice;
    public double getDistribprice() {
        return distribprice;
    }
    public void setDistribprice(double distribprice) {
        this.distribprice = distribprice;
    }
    public String unitname;
    public int typeid;
    public int brandid;
    public double importprice;
    public double sellprice;
    /**
     * Kept separate from sellprice so that a changed current price can coexist with the starting
     * one; only setSellprice moves both at once.
     */
    public double sourceSellprice;//销售价格
    public double memberprice;
    public double memberprice2;
    public double minprice;
    public int status;
    public int venderid;
    public String valuationtype;
    public String selltype;
    /**
     * Stock is a whole number here, unlike the double quantity on BillOrder.
     */
    public int inventory;
    public String  packcode;//条码
    public double packsellprice;//零售价
    public double packvipprice;//会员价
    public double packminprice;//最低销售价
    public int specification;//价格比率
    /**
     * isCanSaleOff reads this as a text flag rather than a boolean, and any value other than "1"
     * or "on" means no.
     */
    public String changeprice;
    /**
     * Carried over to BillOrder.billno when an order line is built from this item.
     */
    public String billno;

    /**
     * Returns "/" plus the unit name, so unitname "kg" gives "/kg". When StringUtils.isBlank
     * reports the name blank, it returns an empty string instead.
     */
    public String getValuationDes() {
        return StringUtils.isBlank(unitname) ? "" : ("/" + unitname);
    }

    /**
     * Calls equals on the literals, so a null changeprice yields false instead of throwing. The
     * match is case-sensitive, so "ON" gives false.
     */
    public boolean isCanSaleOff() {
        return "1".equals(changeprice) || "on".equals(changeprice);
    }

    /**
     * Concatenates with no separator: name "Tea" and sellprice 3.5 give "Tea3.5", and a null name
     * prints as "null".
     */
    public String toPtrString() {
        return name + sellprice;
    }

    public double getSourceSellprice() {
        return sourceSellprice;
    }

    public void setSourceSellprice(double sourceSellprice) {
        this.sourceSellprice = sourceSellprice;
    }

    public double getMemberprice() {
        return memberprice;
    }

    public void setMemberprice(double memberprice) {
        this.memberprice = memberprice;
    }

    public double getMemberprice2() {
        return memberprice2;
    }

    public void setMemberprice2(double memberprice2) {
        this.memberprice2 = memberprice2;
    }

    public double getMinprice() {
        return minprice;
    }

    public void setMinprice(double minprice) {
        this.minprice = minprice;
    }

    public String getChangeprice() {
        return changeprice;
    }

    public void setChangeprice(String changeprice) {
        this.changeprice = changeprice;
    }

    public int getId() {
        return id;
    }
    
    /**
     * BillOrder's copying constructor does not copy this field, so a promotion id set here does
     * not reach an order line's Goods.
     */
    public int promoid;

    public int getPromoid() {
        return promoid;
    }
    public void setPromoid(int promoid) {
        this.promoid = promoid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackcode() {
        return packcode;
    }

    public void setPackcode(String packcode) {
        this.packcode = packcode;
    }

    public double getPacksellprice() {
        return packsellprice;
    }

    public void setPacksellprice(double packsellprice) {
        this.packsellprice = packsellprice;
    }

    public double getPackvipprice() {
        return packvipprice;
    }

    public void setPackvipprice(double packvipprice) {
        this.packvipprice = packvipprice;
    }

    public double getPackminprice() {
        return packminprice;
    }

    public void setPackminprice(double packminprice) {
        this.packminprice = packminprice;
    }

    public int getSpecification() {
        return specification;
    }

    public void setSpecification(int specification) {
        this.specification = specification;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHelpcode() {
        return helpcode;
    }

    public void setHelpcode(String helpcode) {
        this.helpcode = helpcode;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public int getUnitid() {
        return unitid;
    }

    public void setUnitid(int unitid) {
        this.unitid = unitid;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getBrandid() {
        return brandid;
    }

    public void setBrandid(int brandid) {
        this.brandid = brandid;
    }

    public double getImportprice() {
        return importprice;
    }

    public void setImportprice(double importprice) {
        this.importprice = importprice;
    }

    public double getSellprice() {
        return sellprice;
    }

    /**
     * Also resets sourceSellprice, so after setSellprice(9.9) both fields read 9.9. To record a
     * different current price, assign sellprice directly instead.
     */
    public void setSellprice(double sellprice) {
        this.sellprice = sellprice;
        this.sourceSellprice = sellprice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVenderid() {
        return venderid;
    }

    public void setVenderid(int venderid) {
        this.venderid = venderid;
    }

    public String getValuationtype() {
        return valuationtype;
    }

    public void setValuationtype(String valuationtype) {
        this.valuationtype = valuationtype;
    }

    public String getSelltype() {
        return selltype;
    }

    public void setSelltype(String selltype) {
        this.selltype = selltype;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }
}
