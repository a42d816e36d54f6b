package com.elnevan.android.taxi.passenger.util;

/** Shared code values of the older screens. */
public class CommEnum {

	/**
	 * Progress of the current order as the order-socket pushes report it (kept on
	 * TaxiOrder.orderDealStatus, whose default is "0").
	 */
	public enum OrderDealStatus {
		/** created, not yet acknowledged */
		WAIT("0"),
		/** dispatched to drivers (8F02) */
		HAVE_PUBLIC("1"),
		/** being matched to a driver (8F03) */
		IN_DEAL("2"),
		/** passenger in the car (8F06) */
		CONFIRM_GET_ON("3");

		private final String value;

		OrderDealStatus(String value) {
			this.value = value;
		}

		public String getVaule() {
			return value;
		}
	}

	/** kind of SMS code requested (the "type" parameter of Public/SendAuthCode) */
	public enum SMType {
		REGIST(0),
		FORGET_PASSWORD(1);

		private final int value;

		SMType(int value) {
			this.value = value;
		}

		public int getValueInt() {
			return value;
		}
	}
}
