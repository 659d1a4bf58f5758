/*
 * Drives a barcode scanner and a printer over two serial ports through one lazily created shared
 * instance. The constructor starts a thread that raises GPIO lines, opens each port and sets
 * canScan or canPrint only once that port is ready. scan and both print methods return early until
 * those flags are set. They also share msghandler as a busy marker: a non-null handler rejects a
 * second call, and each path clears it when finished. stop closes the ports and lowers the GPIO
 * lines.
 */
package com.renrario.obm;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class OBM {
	static String LOG_TAG = OBM.class.getSimpleName();
	private static OBM instance;
	/**是否可以扫描枪读取*/
	private boolean canScan = false;
	/**是否可以打印*/
	private boolean canPrint = false;

	public static boolean canPrint(){
		return getInstance().canPrint;
	}
	public static native int nativeSetGPIO(int pin, int level);
	/**
	 * Creates the instance on first call, which also starts port setup; later calls log and return
	 * the same object.
	 */
	public static OBM getInstance(){
		if(instance == null){
			instance =  new OBM();
		}else{
			Log.e(LOG_TAG, "直接返回对像");
		}
		return instance;
	}
	/** GPIO 拉高设置*/
	private static final int LEVEL_HIGH = 1;
	/** GPIO拉低设置*/
	private static final int LEVEL_LOW = 0;
	static{
		// 加载so库
		System.loadLibrary("setGPIO");
	}

	/**初始化串口*/
	private void initPort(){
		// Runs off the caller's thread, so the constructor returns before the ports open. The two
		// try blocks are independent, so a scanner failure still lets the printer initialize.
		new Thread(){
			@Override
			public void run() {
				try {
					System.out.println("初始化扫描功能");
					nativeSetGPIO(9, LEVEL_HIGH);
					scanPort = new SerialPort(new File("/dev/ttyHSL2"), 9600, 8, "None", 1, "None");
					is = scanPort.getInputStream();
					canScan = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					System.out.println("初始化打印功能");
					nativeSetGPIO(88, LEVEL_HIGH);
					printPort = new SerialPort(new File("/dev/ttyHSL1"), 115200, 8, "None", 1, "None");
					os = printPort.getOutputStream();
					// 复位指令
					byte[] restCmd= {0x1b, 0x40, 0x1b, 0x52, 0x00};
					os.write(restCmd,0,restCmd.length);
					// Set only after the reset command was written without an exception.
					canPrint = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	/*扫描枪串口*/
	private SerialPort scanPort;
	public InputStream is;
	/*打印机串口*/
	private SerialPort printPort;
	public OutputStream os;
	public OBM(){
		initPort();
	}
	/**
	 * The null checks let this run even when a port never opened; pins 8, 9 and 88 are all
	 * lowered.
	 */
	public void stop() {
		if (scanPort != null)
			scanPort.close();
		if (printPort != null)
			printPort.close();
		nativeSetGPIO(8, LEVEL_LOW);
		nativeSetGPIO(9, LEVEL_LOW);
		nativeSetGPIO(88,LEVEL_LOW);
		try {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//---扫描枪代码
	byte[] responseData = new byte[1025];
	/**发送消息的Handler*/
	private Handler msghandler = null;
	/**条码*/
	private String barcode = "";
	//获取条码
	public static String getBarCode(){
		return getInstance().barcode;
	}
	/**是正在扫描的标志*/
	private static boolean isScan = true;
	/**最大轮询次数*/
	private int count = 11;

	/**
	 * 扫描条码
	 */
	public static void scan(Handler mHandler){
		if (!getInstance().canScan){
			System.out.println("扫描功能初始化失败");
			return;
		}
		if (getInstance().msghandler != null) {
			System.out.println("不能重复调用");
			return;
		}
		getInstance().barcode = "";
		getInstance().msghandler = mHandler;
		new Thread() {
			@Override
			public void run() {
				// isScan lets only one read run at a time; readscanpdata sets it back to true when
				// done.
				if (isScan) {
					isScan = false;
					getInstance().readscanpdata();
				}
			}
		}.start();
	}
	/**
	 * A code is delivered as message what=1 with the string, after CR and LF are removed; on
	 * timeout no message is sent, but the handler is still cleared.
	 */
	private void readscanpdata() {
		if (is == null) {
			isScan = true;
			msghandler = null;
			System.out.println("初始化失败，不能扫描");
			return;
		}
		String mcode = "";

		Arrays.fill(responseData, (byte)0);

		// Reads once into a scratch buffer to drop bytes already waiting before pin 8 is raised.
		FlushUartBuffer();
		nativeSetGPIO(8,LEVEL_HIGH);
		int readcount = read();

		if (readcount > 0) {
			mcode = new String(responseData, 0, readcount);
		}

		if (msghandler != null) {
			if (mcode.length() > 0) {
				mcode = mcode.replaceAll("\r", "").replaceAll("\n", "");
				barcode = mcode;
				Message msg = new Message();
				msg.what = 1;
				msg.obj = mcode;
				msghandler.sendMessage(msg);
			}
		}

		isScan = true;
		msghandler = null;

		nativeSetGPIO(8,LEVEL_LOW);
	}
	/**
	 * Polls available() up to count (11) times, 150 ms apart, so it waits about 1.65 s at most. It
	 * returns 0 on timeout, or the read() result, which is -1 at end of stream.
	 */
	private int read(){

		int j = 0;
		try{
			for (int i = 0; i < count; i++) {
				Thread.sleep(150L);
				j = is.available();
				if (j > 0) {
					break;
				}
			}

			if (j > 0) {
				// Fills at most responseData's 1025 bytes.
				j = is.read(responseData);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return j;
	}
	private void FlushUartBuffer() {
		byte[] buffer_tmp = new byte[1024];
		try {
			is.read(buffer_tmp);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Releases ports and GPIO lines when the object is collected.
	 */
	@Override
	protected void finalize() {
		Log.e(LOG_TAG, "退出程序");
		stop();
	}

	//打印代码
	/**
	 * 打印方法
	 */
	public static void print(Handler mHandler, String pData){
		// The text is encoded as GBK and written after three command sequences, then flushed; a
		// success sends 3, and an exception sends no message.
		OBM obm = getInstance();
		if (!obm.canPrint){
			System.out.println("扫描功能初始化失败");
			return;
		}
		if (obm.msghandler != null) {
			System.out.println("不能重复调用");
			return;
		}
		getInstance().msghandler = mHandler;
		//判断是否为空
		if (obm.os == null) {
			// -1 tells the caller that no printer stream exists.
			obm.msghandler.sendEmptyMessage(-1);
			obm.msghandler = null;
		}else{
			Log.e("=", pData);
			try {
				//打印
				byte[] data = pData.getBytes("gbk");
				byte[] cmd= {0x1b, 0x32};
				byte[] picmd = {0x10, (byte)0xd1, 0x02};
				byte[] fontcmd = {0x1C, 0x21, 0x00};// 字体设置
				obm.os.write(picmd,0,picmd.length);
				obm.os.write(cmd,0,cmd.length);
				obm.os.write(fontcmd,0,fontcmd.length);
				obm.os.write(data,0,data.length);
				//发送刷新数据
				obm.os.flush();

				if (obm.msghandler != null)
					obm.msghandler.sendEmptyMessage(3);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(LOG_TAG, e.getMessage());
			}finally {
				// Clearing here frees the busy marker even when writing fails.
				obm.msghandler = null;
			}
		}
	}
	public static void print(Handler mHandler, Bitmap bitmap) {
		OBM obm = getInstance();
		if (!obm.canPrint){
			System.out.println("扫描功能初始化失败");
			return;
		}
		if (obm.msghandler != null) {
			System.out.println("不能重复调用");
			return;
		}
		// Returns before taking the handler, so the caller gets no message.
		if (bitmap == null){
			System.out.println("没有要打印的图片");
			return;
		}
		getInstance().msghandler = mHandler;
		//判断是否为空
		if (obm.os == null) {
			obm.msghandler.sendEmptyMessage(-1);
			obm.msghandler = null;
		}else{
			try {

				Log.e("=", "print code");
				//打印
				byte[] cmd = {0x1b, 0x33, 0x00};// 行间隔
				obm.os.write(cmd, 0, cmd.length);
				// Sends 3 only if writeBit returns without throwing.
				PicFromPrintUtils.writeBit(bitmap, obm.os);
				if (obm.msghandler != null)
					obm.msghandler.sendEmptyMessage(3);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(LOG_TAG, e.getMessage());
			}finally {
				obm.msghandler = null;
			}
		}

	}

}
