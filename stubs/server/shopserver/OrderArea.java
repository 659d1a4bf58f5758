// Part of the shop server stand-in: replenishment orders.
package shopserver;

import java.util.Map;

class OrderArea implements ShopServer.Area {
	private final ShopServer server;

	OrderArea(ShopServer server) {
		this.server = server;
	}

	@Override
	public Object answer(String path, Map<String, String> p) {
		switch (path) {
		default:
			return null;
		}
	}
}
