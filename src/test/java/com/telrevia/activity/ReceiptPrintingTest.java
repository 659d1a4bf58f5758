/*
 * Drives each printer type through a full cashier flow and checks what reaches the device. Before
 * each test, `devices` fakes every printer output: a Bluetooth socket whose bytes land in
 * `bluetooth`, bound Lakala and IPosPrinter services, and port files in a temporary folder that
 * `ShadowObmPort` redirects to. `printsEveryReceipt` picks the type on the settings screen, then
 * prints a cash sale, a stored-value sale and a cash-check slip. `copies` reads the print back
 * through `printed` and `clear` empties the buffers between receipts. Every screen that prints
 * must first pass through `device`, so the iboxpay print manager is in place.
 */
package com.telrevia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.lakala_pos.R;
import com.iboxpay.print.PrintManager;
import com.iposprinter.iposprinterservice.IPosPrinterService;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.renrario.obm.SerialPort;
import com.telrevia.ShopTestSupport;
import com.telrevia.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** The sale receipt, the stored-value receipt and the cash-check slip on each device type the settings offer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiptPrintingTest.ShadowObmPort.class)
public class ReceiptPrintingTest extends ShopTestSupport {
	/**
	 * Address typed into the settings' Bluetooth field; `devices` sets up the socket for this same
	 * address, so the app's connection gets the capturing stream.
	 */
	static final String PRINTER = "00:11:22:33:44:55";
	/**
	 * Log tag per machine type, read by `printed`. Types 0 and 4 print to bytes rather than the
	 * log, so their entries are null, and type 6 lies past the end because `printed` handles it
	 * before indexing.
	 */
	static final String[] TAGS = { null, "PrintManager", "AidlPrinter", "AidlUtil", null, "IPosPrinterService" };
	/**
	 * Static because the static shadow class must reach it; `devices` sets it before each test, so
	 * it always points at the current test's folder.
	 */
	static File ports;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Collects every byte the app writes to the Bluetooth socket; `printed(0)` decodes it as GBK.
	 */
	final ByteArrayOutputStream bluetooth = new ByteArrayOutputStream();
	/**
	 * Served as the "iboxpay_print" system service by `device`, so type 1 prints through this
	 * instance.
	 */
	final PrintManager iboxpay = new PrintManager();

	/** The OBM terminal's port opens the file of the same name in the test's folder instead of the device file. */
	@Implements(SerialPort.class)
	public static class ShadowObmPort {
		@RealObject
		SerialPort port;

		@Implementation
		protected void __constructor__(File device, int baudrate, int dataBits, String parity, int stopBits, String flowCon) {
			// Keeps only the device file's name and opens that name inside `ports`, so the OBM
			// port's "ttyHSL1" becomes the empty file made in `devices`, with the other arguments
			// unchanged.
			Shadow.invokeConstructor(SerialPort.class, port, from(File.class, new File(ports, device.getName())), from(int.class, baudrate),
					from(int.class, dataBits), from(String.class, parity), from(int.class, stopBits), from(String.class, flowCon));
		}
	}

	/** The printers the device would have: the Bluetooth printer's socket, the bound services, the port files. */
	@Before
	public void devices() throws Exception {
		// The port files must exist before a screen opens its port, so they are created here,
		// ahead of any screen.
		ports = tmp.getRoot();
		tmp.newFile("ttyHSL1");
		tmp.newFile("ttyHSL2");
		Application app = RuntimeEnvironment.getApplication();
		// Without this permission, using the remote device would be refused.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// Overriding both writes sends the bytes to the buffer and never to a pipe, so the stream
		// works without a connected `PipedInputStream`.
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(int b) {
				bluetooth.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				bluetooth.write(b, off, len);
			}
		});
		// Registering resolve info lets the implicit "lkl_cloudpos_mid_service" intent resolve to
		// this component, and the bind mapping then hands back `AidlDeviceService.SERVICE` as the
		// binder.
		ComponentName lakala = new ComponentName("com.lkl.cloudpos", "com.lkl.cloudpos.DeviceService");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = lakala.getPackageName();
		info.serviceInfo.name = lakala.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("lkl_cloudpos_mid_service"), info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("lkl_cloudpos_mid_service").setComponent(lakala), lakala,
				AidlDeviceService.SERVICE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.iposprinter.iposprinterservice.IPosPrintService").setPackage("com.iposprinter.iposprinterservice"),
				new ComponentName("com.iposprinter.iposprinterservice", "com.iposprinter.iposprinterservice.IPosPrinterService"),
				IPosPrinterService.SERVICE);
	}

	/** The iboxpay terminal's print manager, which the screen fetches as a system service. */
	<T extends Activity> T device(T screen) {
		((ShadowContextImpl) Shadow.extract(screen.getBaseContext())).setSystemService("iboxpay_print", iboxpay);
		// Returns the same screen so calls can be chained, as in `device(next(...))`.
		return screen;
	}

	/** What the device of the type has printed so far. */
	String printed(int type) throws Exception {
		// Type 0 is the Bluetooth printer: decode all bytes written so far.
		if (type == 0) {
			return new String(bluetooth.toByteArray(), "GBK");
		}
		// Types 4 and 6 write to port files: OBM to "ttyHSL1", the generic serial port to "ttyS1",
		// which is the path saved in settings.
		if (type == 4 || type == 6) {
			return new String(Files.readAllBytes(new File(ports, type == 4 ? "ttyHSL1" : "ttyS1").toPath()), "GBK");
		}
		StringBuilder out = new StringBuilder();
		// Every other type logs each printed line under its tag; for example, type 2 joins the
		// "AidlPrinter" messages, one per line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAGS[type])) {
			out.append(item.msg).append('\n');
		}
		return out.toString();
	}

	void clear() throws Exception {
		ShadowLog.clear();
		bluetooth.reset();
		// Opening "ttyS1" for writing empties it, or creates it if absent, so the next count for
		// type 6 starts at zero.
		new FileOutputStream(new File(ports, "ttyS1")).close();
	}

	/** Waits until the device has printed the given number of copies of text, then returns the print. */
	String copies(int type, String text, int copies) throws Exception {
		try {
			// Counts matches by splitting on the text, which is treated as a regex. For example,
			// "x NO:7 y NO:7" splits into three parts, giving 2. The -1 keeps a trailing empty
			// part, so a match at the very end still counts.
			waitFor(() -> printed(type).split(text, -1).length - 1 == copies);
		} catch (AssertionError e) {
			// Rethrows with the whole print so a failure shows what actually came out.
			throw new AssertionError(copies + " x " + text + " expected in:\n" + printed(type));
		}
		// Runs of spaces become one space and full-width colons become ASCII, so the assertions
		// can use plain "总金额:3.00".
		String out = printed(type).replaceAll(" +", " ").replace('：', ':');
		// Clears after reading, so the following receipt's count does not include this one.
		clear();
		return out;
	}

	/** Rings up one of the goods on the sales screen and checks out. */
	OrderAccountActivity checkout(BusinessActivity business, String code) throws Exception {
		((TextView) business.findViewById(R.id.et_business_search)).setText(code);
		// Advances the main looper 700 ms so the search scheduled by the typed code has run before
		// the grid is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		GridView grid = (GridView) business.findViewById(R.id.gv_goods_details);
		// One code should match exactly one goods tile; the first child is then the goods item to
		// tap.
		waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.ll_container).performClick();
		business.findViewById(R.id.iv_account).performClick();
		return device(MemberAccountTest.open(business, OrderAccountActivity.class));
	}

	/**
	 * `type` is both the spinner position and the index used by `printed`.
	 */
	void printsEveryReceipt(int type) throws Exception {
		loginAsCashier();
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_setting).performClick();
		SettingActivity setting = next(home, SettingActivity.class);
		((Spinner) setting.findViewById(R.id.sp_mach_type)).setSelection(type);
		((CheckBox) setting.findViewById(R.id.cb_print)).setChecked(true);
		((TextView) setting.findViewById(R.id.et_print_number)).setText("2");
		((TextView) setting.findViewById(R.id.et_bluetooth)).setText(PRINTER);
		((TextView) setting.findViewById(R.id.et_serialport)).setText(new File(ports, "ttyS1").getPath());
		((TextView) setting.findViewById(R.id.et_baudrate)).setText("9600");
		// The print count is "2" and every device field is filled, so whichever type is chosen
		// finds its settings; `clear` then drops anything written while saving.
		setting.findViewById(R.id.btn_setting_save).performClick();
		clear();

		BusinessActivity business = openSalesScreen();

		OrderAccountActivity sale = checkout(business, "6901002");
		// For OBM, waits until the screen has set its `connect` field before paying, so the
		// receipt is not printed before the port is ready; for other types the condition holds at
		// once.
		waitFor(() -> type != 4 || ReflectionHelpers.getField(sale, "connect") != null);
		ReflectionHelpers.setField(sale, "sleepTime", 0L); // the 3 s pause between copies waits for the paper only
		// Paying 10 in cash for the 3.00 item gives the asserted "找零:7.0" change.
		sale.findViewById(R.id.cash10_img).performClick();
		sale.findViewById(R.id.payment_btn).performClick();
		// the OBM receipt carries no bill number
		String receipt = copies(type, type == 4 ? "总金额:3.00" : "NO:" + sale.billno, 2);
		assertTrue(receipt, receipt.contains("1.可乐\n 1.0 3.0 3.0\n") && receipt.contains("总金额:3.00\n收 款:10.00\n找零:7.0"));

		OrderAccountActivity checkout = checkout(business, "6901004");
		checkout.findViewById(R.id.btn_member_pay).performClick();
		MemberAccount account = device(MemberAccountTest.open(checkout, MemberAccount.class));
		waitFor(() -> type != 4 || ReflectionHelpers.getField(account, "connect") != null);
		((TextView) account.findViewById(R.id.et_vip_code)).setText("M0001");
		account.findViewById(R.id.btn_sure).performClick();
		// The balance field fills only after the member lookup answers; the password is entered
		// after that.
		waitFor(() -> ((TextView) account.findViewById(R.id.et_vip_nowamt)).length() > 0);
		((TextView) account.findViewById(R.id.et_vip_password)).setText("111111");
		account.findViewById(R.id.tv_viprecharge_sure).performClick();
		// The member screen receives the bill number as an intent extra, so the non-OBM receipts
		// are matched on that number.
		receipt = copies(type, type == 4 ? "总金额:6.00" : "NO:" + account.getIntent().getStringExtra("billno"), 2);
		assertTrue(receipt, receipt.contains("1.薯片\n") && receipt.contains("总金额:6.00\n") && receipt.contains("会员号:M0001\n"));

		home.findViewById(R.id.iv_cashcheck).performClick();
		CashCheckActivity check = device(next(home, CashCheckActivity.class));
		waitFor(() -> type != 4 || ReflectionHelpers.getField(check, "connect") != null);
		check.findViewById(R.id.tv_cashier_check).performClick();
		waitFor(() -> ((TextView) check.findViewById(R.id.tv_cashier_check_recharge)).length() > 0);
		check.findViewById(R.id.tv_print).performClick();
		// The slip is expected once even though the print count is 2. Its totals reflect the two
		// sales above: one cash sale of 3.0 and one stored-value sale of 6.0.
		String slip = copies(type, "营业门店:城南便利店", 1);
		assertTrue(slip, slip.contains("现金:\n笔数:1 金额3.0\n") && slip.contains("储值卡:\n笔数:1 金额6.0\n"));
	}

	/**
	 * Each test's argument is the spinner position of its device type.
	 */
	@Test
	public void bluetooth() throws Exception {
		printsEveryReceipt(0);
	}

	@Test
	public void iboxpay() throws Exception {
		printsEveryReceipt(1);
	}

	@Test
	public void lakala() throws Exception {
		printsEveryReceipt(2);
	}

	@Test
	public void sunmi() throws Exception {
		printsEveryReceipt(3);
	}

	@Test
	public void obm() throws Exception {
		printsEveryReceipt(4);
	}

	@Test
	public void iposPrinter() throws Exception {
		printsEveryReceipt(5);
	}

	@Test
	public void serialPort() throws Exception {
		printsEveryReceipt(6);
	}

	/** The IPosPrinter's "printer normal" broadcast while its service is gone (restarting) leaves the screen running. */
	@Test
	public void iposPrinterStatusWhileItsServiceIsGone() throws Exception {
		loginAsCashier();
		// Sets the machine type directly in preferences instead of going through the settings
		// screen.
		SharedPreferencesUtil.putString("MACH_TYPE", "5");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		home.findViewById(R.id.iv_cashcheck).performClick();
		CashCheckActivity check = next(home, CashCheckActivity.class);
		Application app = RuntimeEnvironment.getApplication();
		// Tells every bound connection that the IPosPrinter service has gone, as happens while it
		// restarts.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceDisconnected(new ComponentName("com.iposprinter.iposprinterservice",
					"com.iposprinter.iposprinterservice.IPosPrinterService"));
		}
		app.sendBroadcast(new Intent("com.iposprinter.iposprinterservice.NORMAL_ACTION"));
		// Runs the broadcast's receiver on the main looper before checking that the screen stayed
		// open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(check.isFinishing());
	}
}
