/*
 * Represents one order line made of a Goods copy, a quantity, a line total and a selection flag.
 * The copying constructor starts the line at num 1 with totalprice equal to the item's sellprice.
 * reCalcuate later resets totalprice from num and the copy's sellprice.
 */
package com.telrevia.bean;

import java.io.Serializable;

public class BillOrder implements Serializable {
    public String billno;
    public Goods goods;
    public double num;
    public double totalprice;
    public double distribprice;
    public BillOrder() {
        super();
    }
    
    /**
     * Overwrites totalprice with num times goods.sellprice: num 3 and sellprice 2.5 give 7.5. It
     * needs a non-null goods, which the no-argument constructor does not set.
     */
    public void reCalcuate() {
    	totalprice = num * goods.sellprice;
    }
    
    public BillOrder(Goods _goods){
    	super();
    	// The fields are copied into a fresh Goods, so later edits to _goods never reach this
    	// order. promoid stays unset on the copy.
    	goods = new Goods();
    	// With a null argument the line keeps an empty Goods, with num 0 and totalprice 0.
    	if(_goods != null) {
    		this.billno = _goods.billno;
    		goods .id = _goods.id;
    		goods .name = _goods.name;
    		goods .storeid = _goods.storeid;
    		goods .code = _goods.code;
    		goods .helpcode = _goods.helpcode;
    		goods .shortname = _goods.shortname;
    		goods .unitid = _goods.unitid;
    		goods .unitname = _goods.unitname;
    		goods .typeid = _goods.typeid;
    		goods .brandid = _goods.brandid;
    		goods .importprice = _goods.importprice;
    		goods .distribprice = _goods.distribprice;
    		// Prices are assigned directly rather than through setSellprice, so the copy keeps
    		// sourceSellprice separate from sellprice.
    		goods .sellprice = _goods.sellprice;//当前卖出价
    		goods .sourceSellprice = _goods.sourceSellprice;//商品本来卖出价
    		goods .memberprice = _goods.memberprice;
    		goods .memberprice2 = _goods.memberprice2;
    		goods .minprice = _goods.minprice;
    		goods .status = _goods.status;
    		goods .venderid = _goods.venderid;
    		goods .valuationtype = _goods.valuationtype;
    		goods .selltype = _goods.selltype;
    		goods .inventory = _goods.inventory;
    		goods .packcode = _goods.packcode;
    		goods .packsellprice = _goods.packsellprice;
    		goods .packvipprice = _goods.packvipprice;
    		goods .packminprice = _goods.packminprice;
    		goods .specification = _goods.specification;//价格比率
    		goods .changeprice = _goods.changeprice;
    		this.totalprice = _goods.sellprice;
            this.distribprice = _goods.distribprice;//配送价格
    		this.num = 1;
    	}
    }
    
    public boolean isSelect;

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
    
}
