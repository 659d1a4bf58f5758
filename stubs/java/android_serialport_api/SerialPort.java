// Stand-in for the serial-port SDK's port: writes what is sent to the file it is opened on; nothing comes back.
package android_serialport_api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		mFileOutputStream = new FileOutputStream(device, true);
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		try {
			mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 对端不回数据：读到的就是流结束 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(new byte[0]);
	}
}
