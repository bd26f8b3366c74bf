package co.quarevio.hometv.vod;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of buy offers for one video, from the "packages" array.
 */
public class VODPurchasePackage {

    @SerializedName("name")
    private String name;

    @SerializedName("offers")
    private ArrayList<VODPurchaseOffer> offers;

    public String getName() {
        return name;
    }

    public List<VODPurchaseOffer> getOffers() {
        return offers != null ? offers : new ArrayList<VODPurchaseOffer>();
    }

    public static class VODPurchaseOffer {

        @SerializedName("offer_code")
        private String offer;

        @SerializedName("price")
        private String price;

        @SerializedName("label")
        private String label;

        /** The code sent as offer_code when buying. */
        public String getOffer() {
            return offer;
        }

        public String getPrice() {
            return price;
        }

        public String getLabel() {
            return label;
        }
    }
}
