// Part of the shop server stand-in: stock counts and the store's employees.
package shopserver;

import java.util.Map;

class StockArea implements ShopServer.Area {
	private final ShopServer server;

	StockArea(ShopServer server) {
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
