/*
 * Looks up train connections between two named stations by reading fixed-width text tables bundled
 * as resources, and shows the matches in a list screen. The constructor stores the stations and
 * shows a loading screen. run then maps each station name to a range in an index table, loads that
 * station's train records, keeps the trains that serve both stations, and drops those that reach
 * the destination before the origin. For each remaining train it reads the train record, derives
 * fares from the mileage with string-based decimal arithmetic, and builds a 12-field row.
 * computeFare leaves its 2% surcharge in the surcharge field for computeSeatFares, so the two must
 * be called in that order.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class TrainTicketQuery implements Runnable {
	/**
	 * Static, so every instance shares these; each new query overwrites them, and run reads them
	 * later.
	 */
	public static String fromStation;
	public static String toStation;
	public Display display;
	public Displayable backScreen;
	public BusQueryCanvas resultScreen;
	public LoadingCanvas waitScreen = null;
	/**
	 * Written by computeFare with the 2% surcharge amount, or "0" for trips under 20 km, and read
	 * by computeSeatFares when it prices the soft seat.
	 */
	public String surcharge = "";
	/**
	 * Only shows the loading screen. The query itself runs later in run, which replaces or stops
	 * that screen.
	 */
	public TrainTicketQuery(String fromName, String toName, String date,
			int refreshType, Display disp, Displayable backCanvas) {
		try{System.out.println("A");
		}catch(Exception e){Togo.logError(e);	}

		fromStation = fromName;
		toStation = toName;
		display = disp;
		backScreen = backCanvas;
		
		waitScreen =  new LoadingCanvas("正在查询", true);
		display.setCurrent(waitScreen);
	}

	
	//线程
	public final void run() {
		String[][] resStr;

		// Each result is {start, end} of the station's records in the train table; {0,0} means the
		// name was not found.
		int[] fromTrainInfo1 = lookupStationRange(fromStation, Togo.unusedCounter);
		int[] toTrainInfo1 = lookupStationRange(toStation, Togo.unusedCounter);
		//记录列车车次在索引表中的起始和结束位置
		String errorFlag = "";
		// The checks run in this order so that a later match overrides an earlier one: when both
		// stations are missing, the combined message wins.
		if (fromTrainInfo1[1] == 0)
			errorFlag = "起始站";
		if (toTrainInfo1[1] == 0)
			errorFlag = "终点站";
		if (fromTrainInfo1[1] == 0 && toTrainInfo1[1] == 0)
			errorFlag = "起始站和终点站";
		if (errorFlag.length() > 0) {
			waitScreen.stop();
			showAlert(new StringBuffer("你输入的").append(errorFlag).append(
					"有误!").toString(), backScreen);
			return;
		}
		
		Vector resultVector = new Vector();//最终结果
		
		// Each result is a pair of parallel vectors: 4-character train keys in [0] and the
		// matching 16-character stop data in [1].
		Vector[] firstStationTrainInfo = loadRecordRange(
				fromTrainInfo1[0], fromTrainInfo1[1]);
		Vector[] toStationTrainInfo1 = loadRecordRange(
				toTrainInfo1[0], toTrainInfo1[1]);
		
		System.gc();
		
		/*找寻连接车次*/
		Vector[] conTrainInfo = intersectRecords(firstStationTrainInfo,
				toStationTrainInfo1);//起点和终点交集车次
		
		System.out.println("asdfadddddOKKKKKKKKK");
		// conTrainInfo already holds its own entries for the destination side, so the destination
		// vectors can be emptied to free memory.
		toStationTrainInfo1[0].removeAllElements();
		toStationTrainInfo1[1].removeAllElements();
		
		int counter = 0;
		// The origin list is consumed from the front, so the loop ends once every origin record
		// has been checked exactly once.
		while (firstStationTrainInfo[0].size() > 0) {
			String trainSymbol = firstStationTrainInfo[0].elementAt(0).toString();
			// indexOf returns the first match only. Duplicate keys are paired in order because
			// matched entries are removed further down.
			int tempIndex = conTrainInfo[0].indexOf(trainSymbol);
			if (tempIndex > -1) {
				String[] fromStationInfo = splitTrainFields(firstStationTrainInfo[1]
						.elementAt(0).toString(), false);
				String[] toStationInfo = splitTrainFields(conTrainInfo[1]
						.elementAt(tempIndex).toString(), false);
				// Field 0 is a cumulative distance along the route. A train is kept only when the
				// origin's value is smaller, meaning it reaches the origin first.
				if (Togo.toInt(fromStationInfo[0]) < Togo
						.toInt(toStationInfo[0])) {
					
					String[] dataBuf2 = readTrainInfo(Togo.toInt(trainSymbol));
					// The mileage between the stops is the difference of the two distance fields,
					// e.g. "0250" at the destination minus "0120" at the origin gives 130 km.
					int km = Integer.parseInt(toStationInfo[0])
							- Integer.parseInt(fromStationInfo[0]);
					
					// The string passed here puts field 1 at character 0, field 5 at character 1
					// and field 2 at characters 2–3, which are the positions computeSeatFares
					// reads.
					String[] result2 = computeSeatFares(computeFare(km),
							new StringBuffer(String.valueOf(dataBuf2[1])).append(
									dataBuf2[5]).append(dataBuf2[2]).append("1")
									.toString(), km);
					String trainInfo = new StringBuffer(String
							.valueOf(dataBuf2[1])).append(dataBuf2[5]).toString();
					// buildRecord takes the second time of the origin stop as the start time and
					// the first time of the destination stop as the arrival time.
					String[] startTime = { fromStationInfo[1],
							fromStationInfo[2] };
					String[] endTime = { toStationInfo[1], toStationInfo[2] };
					resultVector
							.addElement(buildRecord(dataBuf2[0].trim(),
									trainInfo, km, startTime, endTime,
									result2, fromStationInfo[3],
									toStationInfo[3]));
				}
				// Removing the matched destination entry makes a repeated train key in the origin
				// list find the next occurrence instead of the same one.
				conTrainInfo[0].removeElementAt(tempIndex);
				conTrainInfo[1].removeElementAt(tempIndex);
			}
			firstStationTrainInfo[0].removeElementAt(0);
			firstStationTrainInfo[1].removeElementAt(0);
			//每隔20次,清理废掉的字符串变量
			if(counter % 20 == 0){
				// counter starts at 0, so collection runs on the first pass and then on every 20th
				// pass.
				System.gc();
			}
			counter++;
		}
		
		System.gc();
		
		//显示查询结果
		if (resultVector.size() > 0) {
			// Each row of resultVector is itself a Vector of 12 strings from buildRecord.
			resStr = ImageUtils.vectorToGrid(resultVector);
			resultVector.removeAllElements();
			
			// The title shows origin→destination with the row count, e.g. "A→B(3)".
			resultScreen = new BusQueryCanvas(resStr, display, backScreen,new StringBuffer(String
					.valueOf(fromStation)).append("→").append(toStation).append("(")
					.append(resStr.length).append(")").toString(), 1);
			
			display.setCurrent(resultScreen);
		} else {
			showAlert("对不起,没有您查询的结果!", backScreen);
		}
		waitScreen.stop();
		waitScreen = null;
	}

	/**
	 * Fields in order: symbol, type text, start time, arrival time, km, hard seat, soft seat, two
	 * extra fares, sleeper triple, sleeper pair, and stop indices.
	 */
	private static Vector buildRecord(String trainSymbol, String trainInfo,
			int mileage, String[] startTime, String[] endTime,
			String[] fares, String fromStationIndex, String toStationIndex) {
		Vector resultVector = new Vector(); 
		
		String result[] = new String[12];
		//车次
		result[0] = trainSymbol;
		//车种
		result[1] = trainInfo;
		//起始时间
		result[2] = startTime[1];
		//到达时间
		result[3] = endTime[0];
		//公里数
		result[4] = String.valueOf(mileage);
		
		//硬座
		result[5] = fares[0];
		//软座
		result[6] = fares[1];
		// Index 8 goes before index 7. For types D, 8 and G only these two slots are filled and
		// the other fare slots hold empty strings.
		result[7] = fares[8];
		result[8] = fares[7];
		//硬卧
		result[9] = new StringBuffer(String.valueOf(fares[2])).append("/")
				.append(fares[3]).append("/").append(fares[4]).toString();
		// For types D, 8 and G these joins produce just "//" and "/", because their berth slots
		// are empty.
		result[10] = new StringBuffer(String.valueOf(fares[5])).append("/").append(
				fares[6]).toString();
		result[11] = new StringBuffer(String.valueOf(fromStationIndex))
				.append("-").append(toStationIndex).toString();
		
		for(int i = 0;i < 12;i++){
			resultVector.addElement(result[i]);
		}
		return resultVector;
	}

	/**
	 * With no timeout the alert stays until the user dismisses it. Passing view sets the screen
	 * shown after dismissal.
	 */
	private void showAlert(String showText, Displayable view) {
		Alert alert = new Alert("提醒");
		alert.setString(showText);
		alert.setTimeout(Alert.FOREVER);

		if (view != null) {
			display.setCurrent(alert, view);
		} else {
			display.setCurrent(alert);
		}
	}

	/**
	 * Rounds the distance to the midpoint of its bracket, then prices it in tapered bands. Returns
	 * {rounded total with 2% surcharge, unrounded base fare} and sets surcharge as a side effect.
	 */
	private String[] computeFare(int num) { 

		String[] result = new String[2];
		int realKM = num;

		// Trips under 20 km skip the band pricing: e.g. num=19 gives (19/10)*10+5=15 <20, which
		// returns fixed fares of 1 with no surcharge.
		if (num <= 200) {
			realKM = ((int) (num / 10)) * 10 + 5;
			if (realKM < 20) {
				result[0] = "1";
				result[1] = "1";
				surcharge = "0";
				return result;
			}
		}

		// Bracket examples: num=57 gives 5+(56/10)*10=55; num=350 gives 210+(149/20)*20=350;
		// num=20 gives 15.
		if (num <= 200) {
			realKM = 5 + (((num - 1) / 10) * 10);
		} else if (num >= 201 && num <= 400) {
			realKM = 210 + (((num - 201) / 20) * 20);
		} else if (num >= 401 && num <= 700) {
			realKM = 415 + (((num - 401) / 30) * 30);
		} else if (num >= 701 && num <= 1100) {
			realKM = 720 + (((num - 701) / 40) * 40);
		} else if (num >= 1101 && num <= 1600) {
			realKM = 1125 + (((num - 1101) / 50) * 50);
		} else if (num >= 1601 && num <= 2200) {
			realKM = 1630 + (((num - 1601) / 60) * 60);
		} else if (num >= 2201 && num <= 2900) {
			realKM = 2235 + (((num - 2201) / 70) * 70);
		} else if (num >= 2901 && num <= 3700) {
			realKM = 2940 + (((num - 2901) / 80) * 80);
		} else if (num >= 3701 && num <= 4600) {
			realKM = 3745 + (((num - 3701) / 90) * 90);
		} else if (num >= 4601) {
			realKM = 4650 + (((num - 4601) / 100) * 100);
		}

		String tempFare = "";
		String[] feeingAlgorithm = {"0.05861","11.722", "27.5473", "27.5476",
				"50.9907", "71.5042", "106.6702"};
		// e.g. realKM=55: 55×0.05861=3.22355. realKM=350: (150×0.05861)×0.9+11.722=19.634350.
		if (realKM <= 200) {
			tempFare = multiplyDecimal(String.valueOf(realKM), feeingAlgorithm[0]);
		}
		if (realKM >= 201 && realKM <= 500) {
			tempFare = multiplyDecimal(
					String.valueOf(realKM - 200), feeingAlgorithm[0]);
			tempFare = multiplyDecimal(tempFare, "0.9");
			tempFare = addDecimal(feeingAlgorithm[1], tempFare);
		}
		if (realKM >= 501 && realKM <= 1000) {
			tempFare = multiplyDecimal(
					String.valueOf(realKM - 500), feeingAlgorithm[0]);
			tempFare = multiplyDecimal(tempFare, "0.8");
			tempFare = addDecimal(feeingAlgorithm[2], tempFare);
			tempFare = multiplyDecimal(
					String.valueOf(realKM - 500), feeingAlgorithm[0]);
			tempFare = multiplyDecimal(tempFare, "0.8");
			tempFare = addDecimal(feeingAlgorithm[3], tempFare);
		}
		if (realKM >= 1001 && realKM <= 1500) {
			tempFare = multiplyDecimal(
					String.valueOf(realKM - 1000), feeingAlgorithm[0]);
			tempFare = multiplyDecimal(tempFare, "0.7");
			tempFare = addDecimal(feeingAlgorithm[4], tempFare);
		}
		if (realKM >= 1501 && realKM <= 2500) {
			tempFare = multiplyDecimal(
					String.valueOf(realKM - 1500), feeingAlgorithm[0]);
			tempFare = multiplyDecimal(tempFare, "0.6");
			tempFare = addDecimal(feeingAlgorithm[5], tempFare);
		}
		if (realKM >= 2501) {
			tempFare = multiplyDecimal(
					String.valueOf(realKM - 2500), feeingAlgorithm[0]);
			tempFare = multiplyDecimal(tempFare, "0.5");
			tempFare = addDecimal(feeingAlgorithm[6], tempFare);
		}
		
		// For 3.22355 the surcharge is 0.0644710, and the total 3.2880210 rounds to "3".
		String tempFare2 = multiplyDecimal(tempFare, "0.02");
		String totalFare = addDecimal(tempFare, tempFare2);
		surcharge = tempFare2;
		result[0] = roundToInteger(totalFare);
		// The base is returned unrounded because the soft-seat, sleeper and add-on fares are all
		// computed from it.
		result[1] = tempFare;

		return result;
	}

	/**
	 * Multiplies two non-negative decimal strings exactly. The dots are removed, the digits are
	 * multiplied as long values, and the dot is put back after the combined number of decimal
	 * places. Trailing zeros are never trimmed, so decimal places add up across chained calls and
	 * the digit count must stay within the range of long.
	 */
	private static String multiplyDecimal(String num1, String num2) {
		String result = null;
		int dot1Pos = 0, dot2Pos = 0;
		int placeAfterDot = 0, placeAfterDot1 = 0, placeAfterDot2 = 0;
		long number1 = 0, number2 = 0;

		// 提取两个乘数的实际值
		dot1Pos = num1.indexOf(".");
		dot2Pos = num2.indexOf(".");
		// "3.22355" becomes 322355 with 5 decimal places. An integer string keeps 0 places.
		if (dot1Pos >= 0) {
			number1 = Long.parseLong(new StringBuffer(String.valueOf(num1
					.substring(0, dot1Pos))).append(
					num1.substring(dot1Pos + 1)).toString());
			placeAfterDot1 = num1.length() - (dot1Pos + 1);
		} else { //如果输入的是整数,则直接转换
			number1 = Long.parseLong(num1);
		}
		if (dot2Pos >= 0) {
			number2 = Long.parseLong(new StringBuffer(String.valueOf(num2
					.substring(0, dot2Pos))).append(
					num2.substring(dot2Pos + 1)).toString());
			placeAfterDot2 = num2.length() - (dot2Pos + 1);
		} else {
			number2 = Long.parseLong(num2);
		}

		// 根据两个乘数的实际值计算其乘积
		placeAfterDot = placeAfterDot2 + placeAfterDot1;
		// e.g. 3.22355×0.02: 322355×2=644710 with 5+2=7 places.
		number1 = number1 * number2;
		if (placeAfterDot > 0) {//乘积带有小数位
			String f = String.valueOf(number1);
			int intPart = 0, i = 0;
			// Pads with zeros until there are placeAfterDot+1 digits, so at least one integer
			// digit remains: 644710 with 7 places becomes "00644710", which gives "0.0644710".
			for (i = 0; i <= placeAfterDot - f.length(); i++) {//将小数点左边添零
				f = new StringBuffer("0").append(f).toString();
			}

			intPart = f.length() - placeAfterDot;
			result = f.substring(0, intPart);
			if (intPart == 0) {
				result = "0";
			}
			result = new StringBuffer(String.valueOf(result)).append(".")
					.append(f.substring(intPart)).toString();
		} else {//两个都是整数,不用处理
			result = String.valueOf(number1);
		}

		return result;
	}

	//用于二数字符串相加(其中任一数是可以带小数点的)。
	private static String addDecimal(String num1, String num2) {
		// Adds two non-negative decimal strings exactly by scaling the operand with fewer decimal
		// places up to the other's scale, adding them as long values and reinserting the dot.
		int placeAfterDot1 = 0, placeAfterDot2 = 0, placeAfterDot = 0, dotPos1 =  0,dotPos2= 0;
		long number1 = 0, number2 = 0;
		String result = null,buf2;

		dotPos1 = num1.indexOf(".");
		dotPos2 = num2.indexOf(".");
		if (dotPos1 >= 0) {
			number1 = Long.parseLong(new StringBuffer(String.valueOf(
					num1.substring(0, dotPos1)))
					.append(num1.substring(dotPos1 + 1)).toString());
			placeAfterDot1 = num1.length() - (dotPos1 + 1);
		} else {
			number1 = Long.parseLong(num1);
		}

		if (dotPos2 >= 0) {
			placeAfterDot2 = num2.length() - (dotPos2 + 1);
			buf2 = new StringBuffer(String.valueOf(num2.substring(0, dotPos2)))
					.append(num2.substring(dotPos2 + 1)).toString();
		} else {
			buf2 = num2;
		}
		number2 = Long.parseLong(buf2);

		// e.g. "11.722" (3 places) plus "7.912350" (6 places): 11722×1000+7912350=19634350, with 6
		// places, gives "19.634350".
		if (placeAfterDot1 == placeAfterDot2) {
			placeAfterDot = placeAfterDot1;
		}
		if (placeAfterDot1 > placeAfterDot2) {
			int placeDistance = placeAfterDot1 - placeAfterDot2;
			int i = 0, f = 1;
			for (i = 0; i < placeDistance; i++) {
				f *= 10;
			}
			number2 *= f;
			placeAfterDot = placeAfterDot1;
		}
		if (placeAfterDot2 > placeAfterDot1) {
			int placeDistance = placeAfterDot2 - placeAfterDot1;
			int i = 0, f = 1;
			for (i = 0; i < placeDistance; i++) {
				f *= 10;
			}
			number1 *= f;
			placeAfterDot = placeAfterDot2;
		}
		String r = String.valueOf(number1 + number2);
		// An empty integer part becomes "0": "0.5" plus "0.3" gives r="8" with 1 place, which
		// becomes "0.8".
		result = String.valueOf(r.substring(0, r.length() - placeAfterDot));
		if (result.trim().length() <= 0) {
			result = "0";
		}
		if (placeAfterDot > 0) {
			result = new StringBuffer(String.valueOf(result)).append(".")
					.append(r.substring(r.length() - placeAfterDot))
					.toString();
		}

		return result;
	}

	/*------------------------------------------------------------------------------
	 * * *
	 * 
	 * 对正数值小数点后的值进行四舍五入.只取到整数位; --------------------------------
	 * ---------------------
	 */
	private static String roundToInteger(String str) {
		// Only the first digit after the dot decides the rounding: "3.49" gives "3" and "2.5"
		// gives "3". Strings without a dot come back unchanged and are not parsed, and the integer
		// part must fit in an int.
		String result = null;
		int dotPos = str.indexOf(".");
		if (dotPos >= 0) {
			int temp = Integer.parseInt(str.substring(dotPos + 1, dotPos + 2));
			result = String.valueOf(Integer.parseInt(str.substring(0, dotPos)));
			if (temp >= 5) {
				result = String.valueOf(Integer.parseInt(str.substring(0,
						dotPos)) + 1);
			}
			return result;
		} else {
			return str;
		}
	}

	//获得车次各种座位的价格
	private String[] computeSeatFares(String[] fares, String extraFare, int distance) {

		// fares[0] is the rounded hard-seat fare and fares[1] is the unrounded base. Character 0
		// of extraFare selects the type rules, character 1 enables the second add-on, and
		// characters 2–3 hold a rate.
		String discount2 = "0", discount3 = "0";
		String result2[] = new String[7];
		String hardSeat = fares[0];
		String softSeat = "2";

		//公里数大于等于20时,按票价的两倍加上附加费计算
		if (distance >= 20) {
			// Soft seat is twice the base plus the surcharge, e.g. 3.22355×2+0.064471=6.511571,
			// which rounds to "7". Below 20 km it stays "2".
			softSeat = roundToInteger(addDecimal(multiplyDecimal(fares[1], "2"), surcharge));
		}

		String seatVal11 = extraFare.substring(0, 1);
		// Every type except "4" gets the first add-on: a flat 1 below 130 km, otherwise 20% of the
		// base.
		if (!seatVal11.equals("4")) {
			discount2 = distance < 130 ? "1" : roundToInteger(multiplyDecimal(fares[1], "0.2"));
		}
		String val001 = extraFare.substring(1, 2);
		// The second add-on applies only when character 1 is "1": a flat 1 below 100 km, otherwise
		// 25% of the base.
		if (val001.equals("1")) {
			discount3 = distance < 100 ? "1" : roundToInteger(multiplyDecimal(fares[1], "0.25"));
		}

		String[] berths = new String[5];
		// From 400 km the five berth add-ons are multiples of the base; shorter trips use fixed
		// amounts.
		if (distance >= 400) {
			berths[0] = roundToInteger(multiplyDecimal(fares[1], "1.1"));
			berths[1] = roundToInteger(multiplyDecimal(fares[1], "1.2"));
			berths[2] = roundToInteger(multiplyDecimal(fares[1], "1.3"));
			berths[3] = roundToInteger(multiplyDecimal(fares[1], "1.75"));
			berths[4] = roundToInteger(multiplyDecimal(fares[1], "1.95"));
		} else {
			berths[0] = "24";
			berths[1] = "27";
			berths[2] = "29";
			berths[3] = "39";
			berths[4] = "43";
		}

		//按车次的浮动比例调整各项价格
		String seatVal = extraFare.substring(2, 4);
		// Digits "50" give the rate 1.50, which scales every component. "01" leaves all prices
		// unchanged.
		if (!seatVal.equals("01")) {
			String rate = new StringBuffer("1.").append(seatVal).toString();
			hardSeat = roundToInteger(multiplyDecimal(hardSeat, rate));
			softSeat = roundToInteger(multiplyDecimal(softSeat, rate));
			for (int i = 0; i < 5; i++) {
				berths[i] = roundToInteger(multiplyDecimal(berths[i], rate));
			}
			discount2 = roundToInteger(multiplyDecimal(discount2, rate));
			// After scaling, the first add-on is also doubled unless the type character is "3".
			if (!seatVal11.equals("3")) {
				discount2 = roundToInteger(multiplyDecimal(discount2, "2"));
			}
			discount3 = roundToInteger(multiplyDecimal(discount3, rate));
		}

		// The sums usually have no dot, so roundToInteger passes them through. Trips over 200 km
		// add 1 to the hard seat.
		int hardSeatFare = Integer.parseInt(roundToInteger(addDecimal(addDecimal(hardSeat, discount2), discount3)));
		int softSeatFare = Integer.parseInt(roundToInteger(addDecimal(addDecimal(softSeat, discount2), discount3)));
		if (distance > 200) {
			hardSeatFare++;
		}

		String berthBase = hardSeat;
		String berthExtra = "0";
		if (distance > 200) {
			berthExtra = "1";
		}
		String roundingStep = "1";
		// Cheap hard-seat fares (5 or less) use a half-unit step, which also shows up as the ".5"
		// suffix below.
		if (hardSeatFare <= 5) {
			roundingStep = "0.5";
		}
		// Berths 0–2 start from the hard seat and berths 3–4 from the soft seat. Each adds both
		// add-ons and 10, the first three add berthExtra, and every berth adds roundingStep. e.g.
		// hard 3, add-on 1, berth 24: 3+1+24+0+10+0+0.5="38.5".
		for (int i = 0; i < 5; i++) {
			if (i >= 3) {
				berthBase = softSeat;
			}
			String berthFare = addDecimal(addDecimal(addDecimal(addDecimal(berthBase, discount2), berths[i]), discount3), "10");
			if (i < 3) {
				berthFare = addDecimal(berthFare, berthExtra);
			}
			berths[i] = berthFare;
			berths[i] = addDecimal(berths[i], roundingStep);
		}

		String softSeatText;
		// In that example the hard-seat fare of 4 is at most 5, so hard and soft become "4.5" and
		// "8.5" instead of being incremented.
		if (hardSeatFare > 5) {
			hardSeatFare++;
			softSeatFare++;
			softSeatText = String.valueOf(softSeatFare);
			result2[0] = String.valueOf(hardSeatFare);
		} else {
			result2[0] = new StringBuffer(String.valueOf(hardSeatFare)).append(".5").toString();
			softSeatText = new StringBuffer(String.valueOf(softSeatFare)).append(".5").toString();
		}
		result2[1] = softSeatText;
		for (int i = 0; i < 5; i++) {
			result2[i + 2] = berths[i];
		}

		// Nine slots: 0–6 hold the seat and berth fares for ordinary types, and 7–8 hold the two
		// per-km fares for types D, 8 and G.
		String[] fareTable = {"", "", "", "", "", "", "", "", ""};
		String km = String.valueOf(distance);
		// Type D: e.g. 100 km gives 100×0.3366×1.1=37.026, which rounds to "37", and
		// 100×0.2805×1.1=30.855, which rounds to "31".
		if (seatVal11.equals("D")) {
			fareTable[7] = roundToInteger(multiplyDecimal(multiplyDecimal(km, "0.3366"), "1.1"));
			fareTable[8] = roundToInteger(multiplyDecimal(multiplyDecimal(km, "0.2805"), "1.1"));
		} else {
			// Types other than D, 8 and G return here with slots 7–8 left empty.
			if (!seatVal11.equals("8") && !seatVal11.equals("G")) {
				for (int i = 0; i < 7; i++) {
					fareTable[i] = result2[i];
				}
				return fareTable;
			}
			fareTable[7] = roundToInteger(multiplyDecimal(multiplyDecimal(km, "0.48"), "1.2"));
			fareTable[8] = roundToInteger(multiplyDecimal(km, "0.48"));
		}
		return fareTable;
	}

	/**
	 * The station's position in Togo.entries is used as its row number in the index table. A name
	 * that isn't found returns {0,0}, which run reports as a wrong station.
	 */
	private int[] lookupStationRange(String stationName, int type) {
		int[] buf = new int[2];

		stationName = stationName.trim();
		int firstIndex = Togo.entries.indexOf(stationName);
		if (firstIndex < 0) {
			return buf;
		}

		buf = readIndexEntry(firstIndex);
		return buf;
	}

	/**
	 * Entries are 10 bytes with 400 per file. e.g. index 1234 is in file 3, row 34, at byte offset
	 * 3+340.
	 */
	private int[] readIndexEntry(int trainIndex) {
		
		int entryLength = 10;
		int fileNum = trainIndex / 400;
		int sRow = trainIndex % 400;

		InputStream stream = null;
		byte[] buf = new byte[entryLength];
		String buf1 = null;
		int[] index = new int[2];
		StringBuffer tempBuffer = new StringBuffer();
		try {
			// Each file begins with 3 bytes that are skipped before the fixed-width rows.
			stream = this.getClass().getResourceAsStream(new StringBuffer("/data/zmhzsy2").append(fileNum).append(".txt").toString());
			stream.skip(3);
			stream.skip(sRow * entryLength);
			stream.read(buf);

			int i = 0;
			while (true) {
				if(i >= entryLength) break;
				tempBuffer.append((char)buf[i]);
				i++;
			}
			buf1 = tempBuffer.toString();
			tempBuffer.delete(0,tempBuffer.length());
			// The first 5 characters are the first record and the last 5 the last record, both
			// inclusive. If reading fails before this point, {0,0} is returned.
			index[0] = Integer.parseInt(buf1.substring(0, 5));
			index[1] = Integer.parseInt(buf1.substring(5));
			stream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer("readUTF Error:").append(e.toString()).toString());
		}
		return index;
	}

	/**
	 * Reads records startIndex..endIndex inclusive. Each record is 20 bytes and each file holds
	 * 500, so a range may span several files. Each byte becomes one char, so the data must be
	 * single-byte text.
	 */
	private Vector[] loadRecordRange(int startIndex, int endIndex) {
		int sRow = 0, sLine = 0;
		int fileNum = 0, recordCount = 20;

		InputStream stream = null;
		byte[] temp = new byte[recordCount];
		String buf0 = null;
		Vector[] dataBuf = new Vector[2];
		dataBuf[0] = new Vector();
		dataBuf[1] = new Vector();
		
		try {
			sLine = startIndex / 500;//起始记录所在的文件
			sRow = startIndex % 500;//每个文件最多500行
			fileNum = endIndex / 500;
			StringBuffer tempBuffer = new StringBuffer();
			// e.g. 1234..1240 all lie in file 2, so seven records are read starting at row 234.
			if (sLine == fileNum) {
				stream = this.getClass().getResourceAsStream(new StringBuffer("/data/cctk").append(sLine).append(".txt").toString());
				stream.skip(3);
				stream.skip(sRow * recordCount);
				int tRow = endIndex - startIndex + 1;
				
				//起止记录在同一个文件中
				int j = 0,i = 0;
				while (true) {
					if(j >= tRow)
						break;
					stream.read(temp);
					i = 0;
					while (true) {
						if(i >= recordCount) break;
						tempBuffer.append((char)temp[i]);
						i++;
					}
					buf0 = tempBuffer.toString();
					tempBuffer.delete(0,tempBuffer.length());
					dataBuf[0].addElement(buf0.substring(0, 4));
					dataBuf[1].addElement(buf0.substring(4));
					j++;
				}
				stream.close();
				return dataBuf;
			}

			stream = this.getClass().getResourceAsStream(new StringBuffer("/data/cctk").append(sLine).append(".txt").toString());
			stream.skip(sRow * recordCount + 3);//因为文件开始会有三个无用的符
			
			// For a range like 480..1020 this first file yields 500−480=20 records (rows 480–499).
			int tRow = 500 * (sLine + 1) - startIndex;
			//读出本文件中剩余的有效数据
			int i = 0;
			StringBuffer tempBuffer1 = new StringBuffer();
			while (true) {
				if(i >= tRow)
					break;
				stream.read(temp);
				int j = 0;
				while (true) {
					if(j >= recordCount) break;
					tempBuffer1.append((char)temp[j]);
					j++;
				}
				buf0 = tempBuffer1.toString();
				tempBuffer1.delete(0,tempBuffer1.length());
				dataBuf[0].addElement(buf0.substring(0, 4));
				dataBuf[1].addElement(buf0.substring(4));
				i++;
			}
			stream.close();
			
			//如果startIndex和endIndex不在一个文件中下面开始读出接下去的几个文件中的数据
			tRow = endIndex - startIndex - tRow + 1;
			// The remaining 1020−480−20+1=521 records take two more files: 521/500=1, and the
			// remainder of 21 adds a second file.
			int rCounter = tRow / 500;
			int dr = tRow % 500;
			if (dr > 0) {
				rCounter++;
			}
			//只读取有效的字节
			int s = 1;
			while (true) {
				if(s > rCounter) break;
				sRow = 500;
				if (s == rCounter && dr > 0) {
					sRow = dr;
				}
				// Every file after the first is read from row 0. Only the last one stops early, at
				// dr rows (21 in the example).
				stream = this.getClass().getResourceAsStream(new StringBuffer("/data/cctk").append(sLine + s).append(".txt").toString());
				stream.skip(3);

				StringBuffer tempBuffer2 = new StringBuffer();
				i = 0;
				while (true) {
					if(i >= sRow) break;
					stream.read(temp);
					int j = 0;
					while (true) {
						if(j >= recordCount)
							break;
						tempBuffer2.append((char)temp[j]);
						j++;
					}
					buf0 = tempBuffer2.toString();
					tempBuffer2.delete(0,tempBuffer2.length());
					dataBuf[0].addElement(buf0.substring(0, 4));
					dataBuf[1].addElement(buf0.substring(4));
					i++;
				}
				stream.close();
				s++;
			}

		} catch (Exception e) {
			System.out.println(new StringBuffer("readUTF Error:").append(e.toString()).toString());
		} finally {
			System.gc();
		}
		return dataBuf;
	}

	/**
	 * Records are 33 bytes with 100 per file. e.g. 257 is in file 2 at byte offset 57×33+3=1884.
	 */
	private String[] readTrainInfo(int recordNum) {
		int entryLength = 33;
		int fileNum = recordNum / 100,sRow = recordNum % 100;
		
		InputStream inputStream = null;
		
		byte[] buffer = new byte[entryLength];
		String buf0 = null;
		String buf1[] = new String[6];
		
		StringBuffer tempBuffer = new StringBuffer();
		
		try {

			inputStream = this.getClass().getResourceAsStream(new StringBuffer("/data/cc").append(fileNum).append(".txt").toString());
			inputStream.skip(sRow * entryLength + 3);
			inputStream.read(buffer);
			
			int i = 0;
			while (true) {
				if(i >= entryLength) break;
				tempBuffer.append((char)buffer[i]);
				i++;
			}
			buf0 = tempBuffer.toString();
			tempBuffer.delete(0,tempBuffer.length());
			
			int dr = buf0.length();
			// The last 14 characters split into widths 1, 2, 5, 5 and 1. Everything before them,
			// trimmed, is the train symbol shown in results.
			buf1[0] = buf0.substring(0, dr - 14).trim();
			buf0 = buf0.substring(dr - 14);
			buf1[1] = buf0.substring(0, 1);
			buf1[2] = buf0.substring(1, 3);
			buf1[3] = buf0.substring(3, 8);
			buf1[4] = buf0.substring(8, 13);
			buf1[5] = buf0.substring(13);
			inputStream.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer("readUTF Error:").append(e.toString()).toString());
		}
		return buf1;
	}

	/**
	 * With isAffiliate false, a 16-character stop record is split into distance, two HH:MM times
	 * and a 4-character station index, e.g. "0123083008351234" gives "0123", "08:30", "08:35",
	 * "1234".
	 */
	private static String[] splitTrainFields(String str, boolean isAffiliate) {
		String[] result = null;
		if (isAffiliate) {
			result = new String[5];
			result[0] = str.substring(0, 4);
			result[1] = str.substring(4, 8);
			result[2] = new StringBuffer(String.valueOf(str.substring(8, 10))).append(":").append(str.substring(10, 12)).toString();
			result[3] = new StringBuffer(String.valueOf(str.substring(12, 14))).append(":").append(str.substring(14, 16)).toString();
			result[4] = str.substring(16, 20);
		} else {
			result = new String[4];
			result[0] = str.substring(0, 4);
			result[1] = new StringBuffer(String.valueOf(str.substring(4, 6))).append(":").append(str.substring(6, 8)).toString();
			result[2] = new StringBuffer(String.valueOf(str.substring(8, 10))).append(":").append(str.substring(10, 12)).toString();
			result[3] = str.substring(12, 16);
		}
		return result;
	}

	/**
	 * Maps a type code to its label and keeps unknown codes as given (trimmed). Air-conditioned
	 * trains get the "新空" prefix, except the three high-speed types.
	 */
	public static String trainTypeName(String type, String airConditioned) {
		String resultStr = type.trim();
		if (resultStr.equals("1"))
			resultStr = "直达";
		else if (resultStr.equals("A"))
			resultStr = "快速";
		else if (resultStr.equals("2"))
			resultStr = "特快";
		else if (resultStr.equals("3"))
			resultStr = "普快";
		else if (resultStr.equals("4"))
			resultStr = "普客";
		else if (resultStr.equals("D"))
			resultStr = "动车组";
		else if (resultStr.equals("8"))
			resultStr = "城际高速";
		else if (resultStr.equals("G"))
			resultStr = "高速动车";

		if (airConditioned.trim().equals("1")) {
			if (!resultStr.equals("动车组") && !resultStr.equals("城际高速") && !resultStr.equals("高速动车")) {
				resultStr = new StringBuffer("新空").append(resultStr).toString();
			}
		}
		return resultStr;
	}

	/**
	 * For each key in the first list that also appears in the second, copies the second list's
	 * first entry for that key, so the result carries destination-side data in origin order.
	 */
	private static Vector[] intersectRecords(Vector[] firstDTPkt, Vector[] conDTPkt) {
		int i = 0, tempIndex = 0;

		Vector[] d1Dtp = null;
		d1Dtp = new Vector[2];
		d1Dtp[0] = new Vector();
		d1Dtp[1] = new Vector();

		String tempStr = "";
		for (; i < firstDTPkt[0].size(); i++) {
			tempStr = firstDTPkt[0].elementAt(i).toString();
			tempIndex = conDTPkt[0].indexOf(tempStr);
			if (tempIndex >= 0) {
				d1Dtp[0].addElement(conDTPkt[0].elementAt(tempIndex).toString());
				d1Dtp[1].addElement(conDTPkt[1].elementAt(tempIndex).toString());
			}
		}
		return d1Dtp;
	}
}
