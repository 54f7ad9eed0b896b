/*
 * Holds one shop image: si_id is the id sent to deleteShopImage, and image is what Picasso loads.
 */
package com.selladex.vendor.myShops;

public class ShopImageModel {
    String si_id, image, shop_id;

    public ShopImageModel(String si_id, String image, String shop_id) {
        this.si_id = si_id;
        this.image = image;
        this.shop_id = shop_id;
    }

    public String getSi_id() {
        return si_id;
    }

    public String getImage() {
        return image;
    }
}
