/*
 * Keeps a bid or offer price as text along with its volume, and doubles as a Comparator that
 * orders models by numeric price.
 */
package th.ai.norlenia.ctrl.model;

import java.util.Comparator;

public class BidOfferModel implements Comparator<BidOfferModel> {

	private String bidOffer;
	private long volume;

	public BidOfferModel() {

	}

	public BidOfferModel(String bidOffer, long volume) {
		this.bidOffer = bidOffer;
		this.volume = volume;
	}

	public String getBidOffer() {
		return bidOffer;
	}

	public void setBidOffer(String bidOffer) {
		this.bidOffer = bidOffer;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	@Override
	public int compare(BidOfferModel firstObj, BidOfferModel secondObj) {
		Double first = Double.valueOf(Double.parseDouble(firstObj.getBidOffer()));
		Double second = Double.valueOf(Double.parseDouble(secondObj.getBidOffer()));
		return first.compareTo(second);

	}

}
