// Part of the shop server stand-in: sync: user info, categories, goods, promotion plans, the app's version and its download, crash reports.
package shopserver;

import java.util.Map;

class SyncArea implements ShopServer.Area {
	private final ShopServer server;

	SyncArea(ShopServer server) {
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
