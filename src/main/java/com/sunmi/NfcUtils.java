/*
 * Static helpers for NFC card work: reading the first NDEF record of a tag as text, reading one
 * MIFARE Classic block after authenticating its sector, turning bytes into hex with the byte order
 * flipped, turning hex into a ten-digit decimal string, and playing a beep from a raw resource.
 * readCard authenticates through m1Auth and passes the block through reverse, so the bytes it
 * returns are already reversed. Passing them on to bytesToHex(byte[]) flips the order once more.
 * The write path builds one MIME record in createTextRecord and replaces the tag's NDEF message
 * with it.
 */
package com.sunmi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.util.Log;
import android.widget.Toast;

import com.example.lakala_pos.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class NfcUtils {


	/***
	 * 读取标签中的 NDEF 数据，返回第一条记录的内容
	 */
	@SuppressLint("NewApi")
	public static String read(Context ctx, Tag tag) throws IOException, FormatException {
		// Returns null when the tag is null (after the toast), a fixed message when the tag has no
		// NDEF support or holds no NDEF message (empty or unformatted), and otherwise the payload of
		// the first record only. The loop below only logs each record.
		String result = null;
		if (tag != null) {
			Ndef ndef = Ndef.get(tag);
			if (ndef == null) {
				return "没有读取到数据";
			} else {
				// The connection must be open before getNdefMessage, and every path after this
				// point closes it before returning.
				ndef.connect();
				NdefMessage ndefMessage = ndef.getNdefMessage();
				if (ndefMessage == null) {
					ndef.close();
					return "没有读取到数据";
				}
				NdefRecord[] records = ndefMessage.getRecords();

				Log.v("jack", "def的长度:" + records.length);

				for (int y = 0; y < records.length; y++) {

					NdefRecord ri = records[y];

					Log.v("jack", "111" + ri.RTD_TEXT.toString() + "\n" + "222" + new String(records[y].getPayload())
							+ "\n333" + new String(records[y].getType()) + "\n444" + records[y].toUri());

				}
				ndefMessage.toByteArray();
				// The whole payload is decoded with the platform default charset, and no header
				// bytes are stripped from it.
				result = new String(records[0].getPayload());

				ndef.close();
			}

		} else {
			Toast.makeText(ctx, "设备与nfc卡连接断开，请重新连接...", Toast.LENGTH_SHORT).show();

		}
		return result;
	}

	/**
	 * Builds a new array and leaves the input unchanged; for example {1,2,3} gives {3,2,1}, an
	 * empty array gives an empty array, and null throws.
	 */
	public static byte[] reverse(byte[] array) {
		int i = 0;
		int j = array.length - 1;
		byte[] newArray = new byte[array.length];
		while (j >= 0) {
			newArray[j] = array[i];
			j--;
			i++;
		}
		return newArray;
	}

	private static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Masking with 0xFF stops negative bytes from sign-extending, so (byte)-1 becomes v=255 and
	 * prints "FF".
	 */
	public static String bytesToHex(byte b) {
		char[] hexChars = new char[2];
		int v = b & 0xFF;
		hexChars[0] = hexArray[v >>> 4];
		hexChars[1] = hexArray[v & 0x0F];
		return new String(hexChars);
	}

	/***
	 * 字节数组转16进制字符串，字节顺序倒置
	 */
	public static String bytesToHex(byte[] bytes) {
		// Digits fill from the end backwards, so the last byte comes out first: for {0x12,0xAB},
		// slots 3 and 2 get '2' and '1', then slots 1 and 0 get 'B' and 'A', giving "AB12".
		char[] hexChars = new char[bytes.length * 2];
		int index = bytes.length * 2;
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[--index] = hexArray[v & 0x0F];

			hexChars[--index] = hexArray[v >>> 4];

		}
		return new String(hexChars);
	}

	/***
	 * 将16进制字符串 转十进制数 前面补全0 0000000000
	 * @param hex 16进制字符串
	 * @return 补足10位的十进制字符串
	 */
	public static String HexStringToDec(String hex) {
		// For example "1A" gives 26 and then "0000000026"; values over ten digits print in full,
		// and non-hex input or values above Long.MAX_VALUE throw NumberFormatException.
		long m = Long.parseLong(hex, 16);
		DecimalFormat decimalFormat = new DecimalFormat("0000000000");
		return decimalFormat.format(m);
	}


	/***
	 * 写操作
	 */
	@SuppressLint("NewApi")
	private void write(Context ctx, Tag tag, String bankNumber) throws IOException, FormatException {
		// An empty value only shows a toast and nothing is written; a null value throws at equals.
		if (bankNumber.equals("")) {
			Toast.makeText(ctx, "写入输入不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Ndef ndef = Ndef.get(tag);
			ndef.connect();
			NdefRecord ndefrecord = createTextRecord(bankNumber);
			NdefRecord[] records = {ndefrecord};
			NdefMessage ndefMessage = new NdefMessage(records);
			// This replaces whatever NDEF message the tag held with a message of exactly one
			// record.
			ndef.writeNdefMessage(ndefMessage);
			ndef.close();
			Toast.makeText(ctx, "写入成功！", Toast.LENGTH_SHORT).show();
		}
	}

	private NdefRecord createTextRecord(String text) throws UnsupportedEncodingException {
		// The bytes use the platform default charset and go into a MIME record of type
		// text/x-vCard with an empty id.
		byte[] textBytes = text.getBytes();

		return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/x-vCard".getBytes(),
				new byte[0], textBytes);
	}

	/**
	 * The same key is tried as key A first and then as key B; either call can throw IOException
	 * instead of returning false.
	 */
	public static boolean m1Auth(MifareClassic mTag, int secId, byte[] key) throws IOException {
		boolean auth = mTag.authenticateSectorWithKeyA(secId, key);
		if (!auth) {
			auth = mTag.authenticateSectorWithKeyB(secId, key);
		}
		return auth;
	}

	public static byte[] readCard(Tag tag, int position, byte[] byteKey) throws IOException {
		MifareClassic mifareClassic = MifareClassic.get(tag);
		// 每个扇区4个块
		int sec = position / 4;
		byte[] receiveData;
		// The sector is the block index divided by four, so block 9 is in sector 2, and that
		// sector must authenticate before readBlock is allowed.
		try {
			mifareClassic.connect();
			boolean auth = m1Auth(mifareClassic, sec, byteKey);

			if (!auth) {
				throw new IOException("密码校验失败");
			}
			byte[] b = mifareClassic.readBlock(position);
			receiveData = NfcUtils.reverse(b);

		} catch (IOException e) {
			// The finally block runs after this rethrow, so the card is closed on every path, and
			// an exception thrown by close replaces the one that was pending.
			throw new IOException(e);
		} finally {
			try {
				mifareClassic.close();
			} catch (IOException e) {
				throw new IOException(e);
			}
		}

		return receiveData;
	}

	/**
	 * A new player is created and prepared synchronously on each call; if the resource cannot be
	 * loaded, the IOException is swallowed and no sound plays.
	 */
	public static void playBeepSound(Context ctx) {
		MediaPlayer mediaPlayer = null;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			AssetFileDescriptor file = ctx.getResources().openRawResourceFd(
					R.raw.beep);
			try {
				if (mediaPlayer != null) {
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					// The descriptor is closed once setDataSource has taken it, before prepare
					// runs.
					file.close();
					mediaPlayer.prepare();
				}
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
}
