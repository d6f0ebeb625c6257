/*
 * Finds every train that serves a named station, using bundled resource files, and shows the
 * trains as a table. run shows a loading screen and maps the name to a record number through
 * Togo.entries. It then reads a start/end pair from an index file and reads each train-number and
 * time record in that inclusive range. Next it reads each train's detail record to get its name
 * and type. Each result row holds name, departure, arrival and type text, and the grid goes to
 * BusQueryCanvas; a {0,0} range shows an alert instead. Every read treats each byte as one
 * character and skips the first three bytes of the file.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 本类提供查询车次的具体运行代码
 */

public final class TrainQuery implements Runnable {

	/**
	 * Static, and each constructor overwrites it, so run reads the name from the most recently
	 * constructed query.
	 */
	public static String stationName = "";// 要查询的车站名

	public Display display;// 活动窗口管理
	public Displayable returnScreen;// 返回的界面
	public Vector results = null;// 存取结果的Vector类，每一项为一个Vector：车次名称、发车时刻、到站时刻、车次类型

	public TrainQuery(String stationName, Display display, Displayable returnScreen) {
		TrainQuery.stationName = stationName;
		this.display = display;
		this.returnScreen = returnScreen;
		results = new Vector();
	}

	/**
	 * 多线程运行函数
	 */
	public final void run() {
		LoadingCanvas lp = new LoadingCanvas("正在查询", true);// 显示load面板
		display.setCurrent(lp);// 显示加载图片
		// 查找此车站位于数据文件中的位置
		int[] range = null;
		// A failed index read also leaves {0,0}, so it is reported the same way as an unknown
		// station.
		range = findStation(stationName, Togo.unusedCounter);
		if (range[0] != 0 || range[1] != 0) {
			
			String[] times = null;
			String[] detail_Status = null;
			String train_Status = null;
			Vector temp=null;
			
			Vector[] allTrains = readTrainRange(range[0], range[1]);
			
			for (int I = 0; I < allTrains[0].size(); I++) {
				// Column 0 holds a four-character index into the detail files. Column 1 holds the
				// 16-character time record at the same position.
				String train_Index = allTrains[0].elementAt(I).toString();// 此车次在总表中的序号
				detail_Status = readTrainInfo(Togo.toInt(train_Index));
				// Short form: times[1] and times[2] are departure and arrival as HH:MM; times[0]
				// and times[3] are not used here.
				times = formatTimeRecord(allTrains[1].elementAt(I).toString(),false);
				train_Status = describeTrainType(detail_Status[1],detail_Status[5]);
				// 记录输出
				temp = new Vector();
				temp.addElement(detail_Status[0]); // 车次名称
				temp.addElement(times[1]);// 发车时刻
				temp.addElement(times[2]);
				temp.addElement(train_Status);
				results.addElement(temp);
			}
			
			String[][] resultg = ImageUtils.vectorToGrid(results);
			BusQueryCanvas ld = new BusQueryCanvas(resultg, display, returnScreen, stationName + " 共(" + resultg.length + ")", 3);
			display.setCurrent(ld);
			// On both paths the loading canvas is stopped only after the next screen has been set.
			lp.stop();
		} else {
			// 弹出无此车站的提示，关闭后返回原来界面
			Alert a = new Alert("提醒");
			a.setString("对不起,没有您查询的车站名。");
			a.setTimeout(Alert.FOREVER);
			display.setCurrent(a, returnScreen);
			lp.stop();
		}
	}
   
	/**
	 * 在数据文件中查找此站对应的车次序号范围
	 * @param statioName
	 * @return int[]
	 */
	private int[] findStation(String statioName, int m) {
		int[] range = new int[2];
		String temp = statioName.trim();
		// The position in Togo.entries is the record number. A missing name returns {0,0}.
		int counter=Togo.entries.indexOf(temp);
		if(counter<0){
			return range;
		}
		range=readIndexRecord(counter);
		if (m >= 1) {
			return range;
		}
		return range;
	}
	private int[] readIndexRecord(int m){
		// Index files hold 400 ten-byte records each. For m 850 this reads file 2, after skipping
		// 3 + 50 * 10 = 503 bytes.
		int fileIndex = m / 400 ;
		int myOffset = m % 400;
		int[] range = new int[2];
		InputStream localStations=null;
		byte[] bs = new byte[10];
		StringBuffer stationNameBuffer = new StringBuffer();// String的可变类
		String temp;
		try {
			localStations = getClass().getResourceAsStream(
							"/data/zmhzsy2" + fileIndex + ".txt");
			localStations.skip(3);
			localStations.skip(myOffset * 10 );
			localStations.read(bs);
			
			for (int i = 0; i < 10; i++) {
				stationNameBuffer.append((char) bs[i]);
			}
			temp = stationNameBuffer.toString();
			stationNameBuffer.delete(0, stationNameBuffer.length());// 清空
			// The ten characters split into a five-digit start record number and a five-digit end
			// record number.
			range[0] = Integer.parseInt(temp.substring(0, 5));
			range[1] = Integer.parseInt(temp.substring(5));
			localStations.close();
		} catch (Exception ex) {
			System.out.println("readUTF Error:" + ex.toString());
		}
		return range;
	}
	/**
	 * 根据找到的车段起止序号，循环读取所有车次序号和发车到站时刻
	 * @param Start
	 * @param End
	 * @return Vector[0]车次序号，1发车到站时刻
	 */
	private Vector[] readTrainRange(int Start, int End) {
		InputStream localStations = null;
		byte[] bs = new byte[20];
		Vector[] o = new Vector[2];
		o[0] = new Vector();
		o[1] = new Vector();
		try {

				// 识别起始和结束文件及所在文件序号
				int bus_startfile_index = Start / 500;// 所在文件序号
				int startposition = Start % 500;// 文件中的起始位置
				int bus_endfile_index = End / 500;// End所在文件序号
				// 中间变量
				String temp;
				StringBuffer stationNameBuffer = new StringBuffer();// String的可变类

				if (bus_startfile_index == bus_endfile_index) {

					// 从头文件读取start个字，然后读出，直至end结束
					localStations = getClass()
							.getResourceAsStream(
							"/data/cctk" + bus_startfile_index+ ".txt");
					localStations.skip(3);
					localStations.skip(startposition * 20);
					// The range is inclusive, so Start 10 and End 12 read three records.
					int counter = End - Start + 1;
					for (int I = 0; I < counter; I++) {
						localStations.read(bs);
						for (int i = 0; i < 20; i++) {
							stationNameBuffer.append((char) bs[i]);
						}
						temp = stationNameBuffer.toString();
						stationNameBuffer.delete(0, stationNameBuffer.length());// 清空
						o[0].addElement(temp.substring(0, 4));
						o[1].addElement(temp.substring(4));
					}
					localStations.close();// 关闭此文件

				} else {// 车次段涉及两个文件以上
					localStations = getClass()
							.getResourceAsStream(
							"/data/cctk" + bus_startfile_index+ ".txt");
					localStations.skip(startposition * 20 + 3);

					// Reads to the end of the start file; Start 480 gives 20 records, slots 480 to
					// 499.
					int counter = (bus_startfile_index + 1) * 500 - Start;
					for (int I = 0; I < counter; I++) {
						localStations.read(bs);
						for (int i = 0; i < 20; i++) {
							stationNameBuffer.append((char) bs[i]);
						}
						temp = stationNameBuffer.toString();
						stationNameBuffer.delete(0, stationNameBuffer.length());// 清空
						o[0].addElement(temp.substring(0, 4));
						o[1].addElement(temp.substring(4));
					}
					localStations.close();

					// The range is inclusive, so End - Start + 1 - counter records are left.
					int middlefileCount = (End - Start - counter + 1) / 500;
					int middle_endposition = (End - Start - counter + 1) % 500;

					if (middle_endposition > 0) {
						middlefileCount++;
					}
					int middleCounter;

					// 循环读取中间?个文件里的内容，包括结尾文件
					for (int I = 1; I <= middlefileCount; I++) {

						// Only the last file is read partly; every file before it is read in full.
						if (I == middlefileCount && middle_endposition > 0) {
							middleCounter = middle_endposition;
						} else {
							middleCounter = 500;

						}
						// 读取该文件
						localStations = getClass()
								.getResourceAsStream(
										"/data/cctk" + (bus_startfile_index + I)
												+ ".txt");
						// Unlike the start file, later files are read from their first record.
						localStations.skip(3);
						for (int j = 0; j < middleCounter; j++) {
							localStations.read(bs);
							for (int i = 0; i < 20; i++) {
								stationNameBuffer.append((char) bs[i]);
							}
							temp = stationNameBuffer.toString();
							stationNameBuffer.delete(0, stationNameBuffer.length());// 清空
							o[0].addElement(temp.substring(0, 4));
							o[1].addElement(temp.substring(4));
						}
						localStations.close();
					}

				}

		} catch (Exception ex) {
			System.out.println("readUTF Error:" + ex.toString());
		}

		// On an exception the vectors keep only the records read before it, possibly none, and run
		// then iterates only those.
		return o;
	}

	/**
	 * 读取指定车次的详细信息
	 * @param index
	 */
	private String[] readTrainInfo(int index) {
		InputStream localStations = null;
		byte[] bs = new byte[33];
		String[] res = new String[6];
		// Detail files hold 100 records of 33 bytes each. Index 257 reads file 2 after skipping 57
		// * 33 + 3 = 1884 bytes.
		int bus_file_index = index / 100;
		int bus_file_offset = index % 100;
		StringBuffer BusStationsBuffer = new StringBuffer();
		String temp;
		try {
			localStations = getClass()
					.getResourceAsStream(
							"/data/cc" + bus_file_index+ ".txt");
			localStations.skip(bus_file_offset * 33 + 3);
			localStations.read(bs);
			for (int i = 0; i < 33; i++) {
				BusStationsBuffer.append((char) bs[i]);
			}
			temp = BusStationsBuffer.toString();
			BusStationsBuffer.delete(0, BusStationsBuffer.length());// 清空
			int index_len = temp.length();
			// The last 14 characters are fixed-width fields, and everything before them, trimmed,
			// is the train name.
			int start_info = index_len - 14;
			res[0] = temp.substring(0, start_info).trim();
			temp = temp.substring(start_info);// 车次详细信息
			res[1] = temp.substring(0, 1);// 车次类别
			res[2] = temp.substring(1, 3);
			res[3] = temp.substring(3, 8);
			res[4] = temp.substring(8, 13);
			res[5] = temp.substring(13);// 为1时表示空调车
			localStations.close();
		} catch (Exception ex) {
			System.out.println("readUTF Error:" + ex.toString());
		}
		return res;
	}

	/**
	 * longt selects the 20-character layout, with times at offsets 8 and 12. The false branch
	 * reads 16 characters with times at offsets 4 and 8, so "0012081509300150" gives "08:15" and
	 * "09:30".
	 */
	private static String[] formatTimeRecord(String raw,boolean longt) {
		String[] res =null;
		if(longt){// 解析为5段，其中第3、4段为HH:MM时刻
			res = new String[5];
			res[0] = raw.substring(0, 4);
			res[1] = raw.substring(4, 8);
			res[2] = raw.substring(8, 10) + ":" + raw.substring(10, 12);// HH:MM
			res[3] = raw.substring(12, 14) + ":" + raw.substring(14, 16);// HH:MM
			res[4] = raw.substring(16, 20);
			
		} else{// 解析为4段，其中第2、3段为HH:MM时刻
			res = new String[4];
			res[0] = raw.substring(0, 4);
			res[1] = raw.substring(4, 6) + ":" + raw.substring(6, 8);
			res[2] = raw.substring(8, 10) + ":" + raw.substring(10, 12);
			res[3] = raw.substring(12, 16);
		}
		return res;
	}
	/**
	 *  返回车次汉字描述
	 * @param type --车次类别
	 * @param iDCtype --空调标志
	 * @return 车次类型描述，未知类别时返回原类别
	 */
     private static String describeTrainType(String type,String iDCtype) {
		// An unknown code falls through and is returned as the trimmed code itself.
		String res = "";
		type=type.trim();
		if (type.equals("1")) {
			res = "直达";
		} else if (type.equals("A") ) {
			res = "快速";
		} else if (type.equals("2")) {
			res = "特快";
		} else if (type.equals("3")) {
			res = "普快";
		} else if (type.equals("4")) {
			res = "普客";
		} else if (type.equals("D")) {
			res = "动车";
		}else if (type.equals("8")) {
			res = "城际";
		}else {
			res = type;
		} 
		iDCtype=iDCtype.trim();
		// The flag "1" adds the air-conditioned prefix to every type except the 动车 and 城际 labels.
		if(iDCtype.equals("1")&&!res.equals("动车")&&!res.equals("城际")){
			res = "空调"+res;
		}
		return res;
	}
}
