// Stand-in for the serial-port SDK's port finder: lists the serial devices (ttyS*, ttyUSB*) under /dev of this machine.
package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialPortFinder {

	/**
	 * 列出 /dev 下串口设备(ttyS*、ttyUSB*)的完整路径
	 */
	public String[] getAllDevicesPath() {
		List<String> paths = new ArrayList<String>();
		File[] files = new File("/dev").listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith("ttyS") || f.getName().startsWith("ttyUSB")) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
		Collections.sort(paths);
		return paths.toArray(new String[paths.size()]);
	}
}
