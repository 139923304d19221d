/*
 * An immutable product record of name, code and image, read through plain getters.
 */
package com.zalvitra.message.models;

/**
 * One product as the host app reports it. Gson writes the three fields into the goods list of an
 * event.
 */
public class Goods {

    public final String goodsNm;
    public final String goodsCd;
    public final String goodsImg;

    /**
     * Takes the name, code and image in that order; all three are Strings, so swapped arguments
     * compile without warning.
     */
    public Goods(String goodsNm, String goodsCd, String goodsImg) {
        this.goodsNm = goodsNm;
        this.goodsCd = goodsCd;
        this.goodsImg = goodsImg;
    }

    public String getGoodsNm() {
        return goodsNm;
    }

    public String getGoodsCd() {
        return goodsCd;
    }

    public String getGoodsImg() {
        return goodsImg;
    }
}
