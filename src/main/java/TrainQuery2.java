/*
 * Looks up a train by its code in fixed-width text resources under /data and shows either its stop
 * list or a list of matching trains. The constructor normalises the key, loads the ccsy index and
 * picks the index file (ccdz or ccdzzm); run, called after it, takes a record range from ccsy,
 * finds matches with findTrips, reads each train with readTrainInfo, fills schedule through
 * loadSchedule, readStopRecord and parseRecord, and collects one summary row per train in results.
 * Every reader skips three leading bytes of its file and prints and swallows its exceptions.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 车号车次查询程序
 */
public final class TrainQuery2 implements Runnable {

    /**
     * Last char of trainCode before a final A or B is stripped; ' ' when trainCode is empty.
     */
    public char suffixLetter;

    /**
     * The whole key upper-cased, including anything after '/'; used for the four-character test in
     * run and for the list title.
     */
    public String trainNumber;
    /**
     * The key upper-cased, cut at the first '/' and without a final A or B; e.g. "1461A/1462"
     * becomes "1461".
     */
    public String trainCode;
    /**
     * Index file name without "/data/" and ".txt"; it only ever holds the literals "", "ccdz" or
     * "ccdzzm", and run relies on that when it compares it with ==, since equal literals are the
     * same interned object.
     */
    public String fileKey = "";
    /**
     * Mode 1 alerts at the first miss; other modes go on to the next letter after a miss, and only
     * mode 2 searching ccdzzm goes on after a hit.
     */
    public int queryMode;
    public Display display;
    public Displayable parentScreen;
    /**
     * 1 when trainCode ended in A or B; a train whose name then holds the key plus that letter
     * replaces all earlier results.
     */
    public int returnTrip = 0;
    /**
     * Grid handed to BusQueryCanvas: the stop list for one result, the summary list for several.
     */
    public String[][] resultRows;
    /**
     * Stays null when the constructor finds no index file, which makes run return at once;
     * otherwise one row per found train: name, first station, last station.
     */
    public Vector results = null;
    /**
     * Stops of the last train loaded, one Vector per stop: sequence number, station name, two
     * HH:MM times and a number from the record.
     */
    public Vector schedule = null;
    /**
     * One 16-char string per ccsy.txt record, in file order; run indexes it by a single digit of
     * the code.
     */
    public Vector stationList = null;

    public TrainQuery2(String queryKey, Displayable parentScreen, Display display,
            int mode) {
        this.trainNumber = queryKey.toUpperCase();
        this.display = display;
        this.parentScreen = parentScreen;
        this.queryMode = mode;

        // Runs before any check, so the ccsy index is read even for a key that is then rejected.
        loadStationList();

        trainCode = queryKey.toUpperCase();

        if (trainCode.indexOf("/")>=0){
            trainCode =
                    trainCode.substring(0, trainCode.indexOf("/"));
        }
        // An empty key, or one starting with '/', has no last letter; it is not found.
        suffixLetter = trainCode.length() > 0 ? trainCode.charAt(trainCode.length() - 1) : ' ';

        // e.g. "1461A" becomes "1461" with returnTrip 1.
        if (suffixLetter == 'A' || suffixLetter == 'B') {
            trainCode = trainCode.substring(0, trainCode.length() - 1);
            returnTrip = 1;
        }
        fileKey = prefixFor(trainCode);

        // Mode 2 chooses by length alone, replacing prefixFor's choice: "1461" uses ccdz, "123"
        // uses ccdzzm.
        if (queryMode == 2) {
            fileKey = (trainCode.length() > 3) ? "ccdz" : "ccdzzm";
        }

        // results stays null on this path, which run checks.
        if (fileKey.length() <= 0) {
            showAlert("查无此车!", parentScreen);
            return;
        }
        System.out.println( "过去了！" + trainCode + "，文件名:" + fileKey);

        results = new Vector();
    }

    /**
     * Returns "ccdzzm" when the first char is one of Togo.initialLetters, "ccdz" when it is a
     * digit, and "" otherwise or for an empty code; the digit test runs last, so a digit listed in
     * initialLetters still gives "ccdz".
     */
    private static String prefixFor(String trainCode) {
        String fileKey = "";
        char first = trainCode.length() > 0 ? trainCode.toUpperCase().charAt(0) : ' ';

        for (int i = 0; i < Togo.initialLetters.length; i++) {
            if (first == Togo.initialLetters[i]) {
                fileKey = "ccdzzm";
                break;
            }
        }

        // 首字是数字时使用 ccdz
        if (first >= '0' && first <= '9') {
            fileKey = "ccdz";
        }
        return fileKey;
    }

    public final void run() {
        // The constructor has shown its alert already when no data file matched.
        if (results == null) {
            return;
        }
        String num4 = "";
        boolean duplicated = false;

        // The loading screen is stopped on every later return, since the early return above never
        // shows it.
        LoadingCanvas lc = new LoadingCanvas("正在查询", true);
        display.setCurrent(lc);

        // Recomputed from trainCode, so in mode 2 it may differ from fileKey: the digit comes from
        // the first char for a ccdz code and from the second otherwise, e.g. "1461" gives 1 and
        // "K123" gives 1.
        String firstPrefix = prefixFor(trainCode);
        int digit = 0;

        try {
            if (firstPrefix == "ccdz") {
                digit = Integer.parseInt(trainCode.substring(0, 1));
            } else {
                digit = Integer.parseInt(trainCode.substring(1, 2));
            }
        } catch (Exception localNumberFormatException) {
            showAlert("查无此车1!", parentScreen);
            lc.stop();
            return;
        }

        // The ccsy entry for the digit holds four 4-digit record numbers; e.g. "0000012301240300"
        // gives ccdz records 0 to 123 and ccdzzm records 124 to 300.
        int[][] arrayBus = new int[2][2];

        arrayBus[0][0] = Integer
                         .parseInt(stationList.elementAt(digit)
                                   .toString().substring(0, 4)); // ccdz 起始记录号
        arrayBus[0][1] = Integer
                         .parseInt(stationList.elementAt(digit)
                                   .toString().substring(4, 8)); // ccdz 终止记录号
        arrayBus[1][0] = Integer
                         .parseInt(stationList.elementAt(digit)
                                   .toString().substring(8, 12)); // ccdzzm 起始记录号
        arrayBus[1][1] = Integer
                         .parseInt(stationList.elementAt(digit)
                                   .toString().substring(12, 16)); // ccdzzm 终止记录号
        int start = 0;
        int end = 0;
        if (fileKey == "ccdz") {
            start = arrayBus[0][0];
            end = arrayBus[0][1];
        } else {
            start = arrayBus[1][0];
            end = arrayBus[1][1];
        }
        // A second pass runs only for a four-character key searched in ccdz; it then repeats the
        // search in the ccdzzm file and range.
        for (int zz = 0; zz < 2; zz++) {
            for (int stationSequence = 0; stationSequence < Togo.initialLetters.length; stationSequence++) {
                String queryKey = trainCode;
                // Only here does the letter loop change the key: each initial letter is prefixed,
                // so "12" is searched as that letter followed by "12".
                if (queryMode == 2 && fileKey == "ccdzzm") {
                    queryKey = String.valueOf(Togo.initialLetters[stationSequence]) + trainCode;
                    queryKey = queryKey.trim();
                }

                String[] findTrain = findTrips(queryKey, fileKey, start, end);

                // A miss is no match at all, an A suffix without a first record, or a B suffix
                // without a second one.
                if ((findTrain[0] == null && findTrain[1] == null) ||
                    (suffixLetter == 'A' && findTrain[0] == null) ||
                    (suffixLetter == 'B' && findTrain[1] == null)) {
                    if (queryMode == 1) {
                        showAlert("查无此车2!", parentScreen);
                        lc.stop();
                        return;
                    }
                    continue;
                }
                // Index 0 is the first matching record, 1 the record right after it when its code
                // is the same.
                for (int idx = 0; idx < 2; idx++) {
                    Vector<String> row;
                    int i, j;

                    if (findTrain[idx] == null) {
                        continue;
                    }
                    int recno = Togo.toInt(findTrain[idx]);
                    String[] info = readTrainInfo(recno);

                    // Fields 3 and 4 bound the stop entries that loadSchedule reads into schedule,
                    // which is replaced for each train.
                    i = Togo.toInt(info[3]);
                    j = Togo.toInt(info[4]);

                    loadSchedule(i, j);

                    duplicated = false;
                    if (returnTrip > 0) {
                        String tailedStationCode = new StringBuffer(queryKey).append(suffixLetter).toString();
                        if (info[0].indexOf(tailedStationCode)>=0){
                            duplicated = true;
                        }
                    }
                    num4 = info[0]; // 车次
                    String s4 = "";
                    s4 = ((Vector) schedule.elementAt(0)).elementAt(1).toString();
                    String s5 = "";
                    s5 = ((Vector) schedule
                         .elementAt(schedule.size() - 1)).elementAt(1).
                         toString();

                    row = new Vector<String>();
                    row.addElement(num4);
                    row.addElement(s4);
                    row.addElement(s5);

                    results.addElement(row);

                    // Keeps only this row and leaves the idx loop; the letter and outer loops may
                    // still add rows after it.
                    if (duplicated){
                        // 只保留最后加入的一条
                        while (results.size() > 1) {
                            results.removeElementAt(0);
                        }
                        break;
                    }
                }
                // Only mode 2 searching ccdzzm moves on to the next letter after a hit.
                if (queryMode == 1 || queryMode == 3 ||
                    (queryMode == 2 && fileKey == "ccdz")) {
                    break;
                }
            }
            // trainNumber includes anything after '/', so "1461/1462" gets no second pass.
            if (!(trainNumber.length() == 4 && fileKey == "ccdz")) {
                break;
            }
            start = arrayBus[1][0];
            end = arrayBus[1][1];
            fileKey = "ccdzzm";
        }

        // With one result, schedule still belongs to that train because it was the last one
        // loaded; its first and last station names form the title.
        if (results.size() == 1) {
            resultRows = ImageUtils.vectorToGrid(schedule);
            String startStation = resultRows[0][1];
            String endStation = resultRows[resultRows.length - 1][1];
            BusQueryCanvas bqc = new BusQueryCanvas(resultRows, display, parentScreen,
                                            new StringBuffer(num4)
                                            .append("|").append(startStation)
                                            .append('-').append(endStation)
                                            .toString(), 2);
            display.setCurrent(bqc);
            lc.stop();
            return;
        }
        if (results.size() > 1) {
            resultRows = ImageUtils.vectorToGrid(results);
            BusQueryCanvas bqc = new BusQueryCanvas(resultRows, display,
                                            parentScreen,
                                            new StringBuffer(trainNumber).
                                            append("相关车次").toString(),
                                            4);
            display.setCurrent(bqc);

            lc.stop();
            return;
        }
        showAlert("查无此车3!", parentScreen);

        lc.stop();
    }

    /**
     * The alert waits to be dismissed; with a parent screen given, that screen is shown after it.
     */
    private void showAlert(String s, Displayable parentScreen) {
        Alert a = new Alert("");
        a.setString(s);
        a.setType(AlertType.INFO);
        a.setTimeout(Alert.FOREVER);

        if (parentScreen == null) {
            display.setCurrent(a);
        }else{
            display.setCurrent(a, parentScreen);
        }
    }

    /**
     * 在索引文件中按记录号范围查找车次。每条记录占 9 字节，前 5 字节为车次，
     * 末 4 字节为记录号。找到后若下一条记录车次相同，也一并返回。
     *
     * @param stationNo String
     * @param file_station String
     * @param first int
     * @param last int
     * @return String[]
     */
    private String[] findTrips(String stationNo, String file_station, int first, int last) {
        // Records are 9 bytes: a 5-char code and a 4-char record number. E.g. first 124 skips 3 +
        // 9 * 124 = 1119 bytes, then reads through record last. Each byte is cast straight to a
        // char. On an exception it returns what it has found so far, so two nulls mean either no
        // match or an unreadable file.
        String[] ss = {
                   null,
                   null
        };
        InputStream is = null;
        try {
            int stationNoLen = 5;
            byte[] r = new byte[stationNoLen + 4];
            StringBuffer sb = new StringBuffer();
            is = getClass().
                 getResourceAsStream(
                         new StringBuffer("/data/").append(file_station).append(
                                 ".txt").toString());
            is.skip(3 + 9 * (first));

            for (int i = 0; i < last - first + 1; i++) {
                is.read(r);

                for (int j = 0; j < r.length; j++) {
                    sb.append((char) r[j]);
                }

                String s1 = sb.toString();
                sb.delete(0, sb.length());

                // The trimmed code must match exactly, so "K12" does not match "K123".
                String stationNo1 = s1.substring(0, stationNoLen).trim();

                if (stationNo1.equals(stationNo)) {
                    ss[0] = s1.substring(s1.length() - 4).trim();

                    // Reads one more record only to see whether the same code follows; the search
                    // ends after the first match either way.
                    if (is.read(r) != -1) {
                        for (int j = 0; j < r.length; j++) {
                            sb.append((char) r[j]);
                        }
                        s1 = sb.toString();
                        sb.delete(0, sb.length());

                        stationNo1 = s1.substring(0, stationNoLen).trim();
                        if (stationNo1.equals(stationNo)) {
                            ss[1] = s1.substring(s1.length() - 4).trim();
                        }
                    }
                    break;
                }
            }
            is.close();
        } catch (Exception e) {
            System.out.println("readUTF Error:" + e.toString());
        }
        return ss;
    }

    /**
     * 从指定车号的列车详细信息文件中读取指定序号的记录。
     *
     * @param findSequence int
     * @return String[]
     */
    private String[] readTrainInfo(int findSequence) {
        String[] ss = new String[6];
        InputStream is = null;

        // Each cc file holds 100 records of 33 bytes: 1234 opens cc12.txt and skips 3 + 33 * 34 =
        // 1125 bytes to reach record 34.
        int start = findSequence / 100;
        int toStart = findSequence % 100;

        try {
            byte[] r = new byte[15+7+5+6];
            StringBuffer sb = new StringBuffer();

            is = this.getClass().
                 getResourceAsStream(
                         new StringBuffer("/data/cc").append(start).append(
                                 ".txt").toString());
            is.skip(3 + r.length * (toStart));
            is.read(r);

            for (int j = 0; j < r.length; j++) {
                sb.append((char) r[j]);
            }

            String s1 = sb.toString();
            sb.delete(0, sb.length());

            // The last 14 chars split 1, 2, 5, 5 and 1 into ss[1] to ss[5], and the trimmed rest
            // before them is ss[0]; on failure the array keeps its nulls.
            int idx = s1.length();
            ss[0] = s1.substring(0, idx - 14).trim();
            s1 = s1.substring(idx-14 );
            ss[1] = s1.substring(0, 1);
            ss[2] = s1.substring(1, 3);
            ss[3] = s1.substring(3, 8);
            ss[4] = s1.substring(8, 13);
            ss[5] = s1.substring(13);
            is.close();
        } catch (Exception e) {
            System.out.println("readUTF Error:" + e.toString());
        }
        return ss;
    }

    /**
     * 读取记录号 i 到 j 的停靠站信息，存入 schedule。记录可能跨越两个文件。
     *
     * @param i int
     * @param j int
     */
    private void loadSchedule(int i, int j) {
        InputStream is = null;

        // Replaced on each call, so only the stops of the last train read remain.
        schedule = new Vector();

        byte[] r = new byte[5];
        StringBuffer sb = new StringBuffer();
        try {
            int start_length = 5;
            // Each cctksy file holds 1000 five-char entries, and each entry is a stop record
            // number passed to readStopRecord.
            int start = i / 1000;
            int toStart = i % 1000;
            int cross = j / 1000;

            if (start == cross) {
                is = getClass().
                     getResourceAsStream(
                             new StringBuffer("/data/cctksy").append(start).
                             append(".txt").toString());
                is.skip(toStart * start_length + 3);

                int len = j - i + 1;

                for (int ii = 0; ii < len; ii++) {
                    is.read(r);
                    for (int j1 = 0; j1 < r.length; j1++) {
                        sb.append((char) r[j1]);
                    }
                    String s1 = sb.toString();
                    sb.delete(0, sb.length());

                    String t = readStopRecord(Integer.parseInt(s1));
                    Vector<String> row = new Vector<String>();
                    String[] rowInfo = parseRecord(t);

                    String scrz_nm = lookupStationName(Integer.parseInt(rowInfo[4])).
                                     trim(); // 车站中文名称
                    row.addElement(String.valueOf(ii + 1)); // 序号
                    row.addElement(scrz_nm);

                    row.addElement(rowInfo[2]);
                    row.addElement(rowInfo[3]);
                    row.addElement(String.valueOf(Togo.toInt(rowInfo[1])));

                    schedule.addElement(row);
                }
            } else {
                System.out.println("在不同的文件中呢");
                is = getClass().
                     getResourceAsStream(
                             new StringBuffer("/data/cctksy").append(start).
                             append(".txt").toString());
                is.skip(toStart * start_length + 3);

                // This reads up to the end of file start. The rest comes from file start + 1,
                // and its stops are numbered on from there.
                int len = (start + 1) * 1000 - i;
                StringBuffer sb2 = new StringBuffer();

                for (int ii = 0; ii < len; ii++) {
                    is.read(r);

                    for (int j1 = 0; j1 < r.length; j1++) {
                        sb2.append((char) r[j1]);
                    }

                    String s2 = sb2.toString();
                    sb2.delete(0, sb2.length());

                    String t = readStopRecord(Integer.parseInt(s2));
                    Vector<String> row = new Vector<String>();
                    String[] rowInfo = parseRecord(t);

                    String scrz_nm = lookupStationName(Integer.parseInt(rowInfo[4])).
                                     trim(); // 车站中文名称
                    row.addElement(String.valueOf(ii + 1)); // 序号
                    row.addElement(scrz_nm);
                    row.addElement(rowInfo[2]);
                    row.addElement(rowInfo[3]);
                    row.addElement(String.valueOf(Togo.toInt(rowInfo[1])));
                    schedule.addElement(row);
                }
                is.close();
                is = getClass().
                     getResourceAsStream(
                             new StringBuffer("/data/cctksy").append(start +
                                     1).append(".txt").toString());
                // Only file start + 1 is read here, so i and j must lie in adjacent files. E.g. i
                // 1990, j 2005 reads 10 entries from cctksy1.txt and 2005 - 2000 + 1 = 6 from
                // cctksy2.txt, 16 = j - i + 1 in all.
                len = j - 1000 * cross + 1;
                is.skip(3);

                StringBuffer sb1 = new StringBuffer();
                for (int ii = 0; ii < len; ii++) {
                    is.read(r);

                    for (int j1 = 0; j1 < r.length; j1++) {
                        sb1.append((char) r[j1]);
                    }
                    String s1 = sb1.toString();
                    sb1.delete(0, sb1.length());

                    String t = readStopRecord(Integer.parseInt(s1));
                    Vector<String> row = new Vector<String>();
                    String[] rowInfo = parseRecord(t);

                    String scrz_nm = lookupStationName(Integer.parseInt(rowInfo[4])).
                                     trim(); // 车站中文名称
                    // Continues numbering from the rows of the first file, so sequence numbers run
                    // 1 to n across the split.
                    row.addElement(String.valueOf(schedule.size() + 1)); // 序号
                    row.addElement(scrz_nm);
                    row.addElement(rowInfo[2]);
                    row.addElement(rowInfo[3]);
                    row.addElement(String.valueOf(Togo.toInt(rowInfo[1])));
                    schedule.addElement(row);
                }
            }
            is.close();
        } catch (Exception e) {
            // A failure ends the reading, leaving schedule with the rows read before it.
            System.out.println("readUTF Error:" + e.toString());
        }
    }

    /**
     * 根据给出的记录号从 cctk 文件中读取停靠记录。
     *
     * @param i int
     * @return String
     */
    private String readStopRecord(int i) {
        String s = null;
        InputStream is = null;
        StringBuffer sb = new StringBuffer();
        byte[] r = new byte[20];
        try {
            // Each cctk file holds 500 records of 20 bytes: 1234 opens cctk2.txt, skips 3 and then
            // 234 * 20 = 4680 bytes. A failed read returns null, which makes parseRecord throw
            // inside loadSchedule.
            int toStart = i / 500;
            int toStart_length = i % 500;
            is = this.getClass().
                 getResourceAsStream(
                         new StringBuffer("/data/cctk").append(toStart).append(
                                 ".txt").toString());
            is.skip(3);
            is.skip(toStart_length * r.length);
            is.read(r);

            for (int j = 0; j < r.length; j++) {
                sb.append((char) r[j]);
            }
            s = sb.toString();
            sb.delete(0, sb.length());
            is.close();
        } catch (Exception e) {
            System.out.println("readUTF Error:" + e.toString());
        }
        return s;
    }

    /**
     * 将 20 字节的记录拆分为 5 个字段，两个时间字段格式化为 HH:MM。
     *
     * @param record String
     * @return String[]
     */
    private static String[] parseRecord(String record) {
        // Needs at least 20 chars; e.g. "00010123083008350042" gives "0001", "0123", "08:30",
        // "08:35" and "0042".
        String[] ret = new String[5];
        ret[0] = record.substring(0, 4);
        ret[1] = record.substring(4, 8);
        ret[2] = new StringBuffer(record.substring(8, 10)) // HH:MM
        .append(":")
        .append(record.substring(10, 12))
        .toString();
        ret[3] = new StringBuffer(record.substring(12, 14)) // HH:MM
        .append(":")
        .append(record.substring(14, 16))
        .toString();
        ret[4] = record.substring(16, 20); // 车站记录号
        return ret;
    }

    /**
     * 按序号取车站名称。
     *
     * @param i int
     * @return String
     */
    private static String lookupStationName(int i) {
        // An index beyond Togo.entries throws, which loadSchedule's catch absorbs.
        return Togo.entries.elementAt(i).toString();
    }

    /**
     * 读取 ccsy.txt 中每条 16 字节的记录号范围索引。
     */
    private void loadStationList() {
        InputStream is = null;
        byte[] r = new byte[16];
        StringBuffer sb = new StringBuffer();
        try {
            int length1;
            // Created before the file is opened, so after a failed read run finds an empty vector
            // rather than null.
            stationList = new Vector();

            is = this.getClass().
                 getResourceAsStream("/data/ccsy.txt");
            length1 = 3;
            is.skip(length1);
            // Each 16-byte read becomes one entry; its position in the vector is what run's digit
            // selects.
            while (is.read(r) != -1) {
                for (int k = 0; k < r.length; k++) {
                    sb.append((char) r[k]);
                }

                String s = sb.toString();
                stationList.addElement(s);
                sb.delete(0, sb.length());
            }
            is.close();
        } catch (Exception e) {
            System.out.println("readUTF Error:" + e.toString());
        }
    }

}
