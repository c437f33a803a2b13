package com.ls.sjdtbz.stub;

/** Test code only: marks a stand-in server's order paid, as the payment provider would. */
public final class PaidOrders {

	private PaidOrders() {
	}

	/** The payment arrived: the order's user becomes VIP for the tier's days. */
	public static void setPaid(StandInServer server, String orderNo) {
		synchronized (server) {
			StandInServer.Order o = server.orders.get(orderNo);
			if (o == null) throw new IllegalArgumentException("no order " + orderNo);
			if (!o.paid) {
				o.paid = true;
				o.user.vipUntil = Math.max(System.currentTimeMillis(), o.user.vipUntil) + Long.parseLong(o.spec[3]) * StandInServer.DAY;
			}
		}
	}
}
